/*
 * Lists map packages in one ListView that both tabs share. Switching tabs or any change reported
 * by MapUpdateManager refills the shown list from the manager and redraws it. Row buttons carry
 * their package as the view tag, and onClick routes them by id and current tab to a download, a
 * sync over the car link or a confirmed file delete. onCreate initialises the manager, registers
 * for its callbacks, selects tab 0 and asks the server for its list; onDestroy unregisters.
 */
package com.priratia.svwentrynaviapp.mapupload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.update.DownloadService;
import com.priratia.svwentrynaviapp.mapupload.token.BondTokenCallback;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.widget.LoadingDialog;
import com.priratia.svwentrynaviapp.widget.MapUpLoadRadioGroup;
import com.priratia.svwentrynaviapp.widget.dialog.ConfirmDialog;
import com.priratia.svwentrynaviapp.widget.dialog.WarmDialog;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;
import com.priratia.vwentrynaviapp.core.connect.ViwiService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Map update screen: tab 0 the server's map packages (download), tab 1 the downloaded ones (sync
 * to the car, delete).
 */
public class MapUpLoadActivity extends Activity implements View.OnClickListener, MapUpLoadRadioGroup.OnCheckedChangeListener,
        MapUpdateManager.MapUpdateListener, WarmDialog.WarmConfirmListener, WarmDialog.WarmRemindListener {

    private final MapUpdateManager manager = MapUpdateManager.getInstance();

    /**
     * The list the adapter reads. It changes only in onUpdateStateChanged, so the rows match the
     * tab that was current at the last refill.
     */
    private final List<MapUpdateManager.MapPackage> shown = new ArrayList<MapUpdateManager.MapPackage>();

    private MapUpLoadRadioGroup radioGroup;

    private PackageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_upload);
        findViewById(R.id.ll_common_title_back).setOnClickListener(this);
        findViewById(R.id.tv_map_setting).setOnClickListener(this);
        adapter = new PackageAdapter();
        ((ListView) findViewById(R.id.list_map_packages)).setAdapter(adapter);
        // Only the first call ever binds the download service; later screens reuse that binding.
        manager.init(this);
        // Registered before checkUpdate so the answer reaches this screen; a second addListener
        // with the same object is ignored.
        manager.addListener(this);
        radioGroup = findViewById(R.id.radio_map_upload);
        radioGroup.setRightTextLanguageState(StringUtil.isEnglish(this));
        radioGroup.setOnCheckedChangedListener(this);
        radioGroup.select(0);
        // Passing this activity makes the check explicit: a failure shows a toast, and no
        // notification or automatic download follows. The answer refills the list through
        // onUpdateStateChanged.
        manager.checkUpdate(this);
    }

    /** Over the screen's window, until "not remind": the base package comes first. */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The notice reappears each time the window attaches until onConfirm stores the
        // preference.
        if (!AppPreferences.isMapUpdateDownloadBaseRemind(this)) {
            WarmDialog dialog = new WarmDialog(this, R.style.CommonDialog, getString(R.string.map_base_first),
                    getString(R.string.LANG_BASE_PACKAGE_POPUP_Not_remind), getString(R.string.LANG_ViWi_CLOSED_MSG_Okey));
            dialog.setConfirmListener(this);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.removeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the row buttons' tags are used, by the last two cases.
        MapUpdateManager.MapPackage p = (MapUpdateManager.MapPackage) view.getTag();
        switch (view.getId()) {
            case R.id.ll_common_title_back:
                finish();
                break;
            case R.id.tv_map_setting:
                startActivity(new Intent(this, MapSettingActivity.class));
                break;
            case R.id.btn_map_action:
                // The action button means download on tab 0 and sync on tab 1, matching the label
                // getView gave it.
                if (radioGroup.getCurrentPosition() == 0) {
                    manager.download(p);
                } else {
                    sync(p);
                }
                break;
            case R.id.btn_map_delete:
                delete(p);
                break;
        }
    }

    /** Over the HU link with the loading dialog up; not connected, a WarmDialog with help says why not. */
    private void sync(final MapUpdateManager.MapPackage p) {
        ViwiService.ViwiBinder binder = ConnectManager.getInstantiation().getBinder(this);
        // Needs both a binder and WLAN state 102; otherwise only the dialog is shown and nothing
        // is sent.
        if (binder == null || ConnectManager.getInstantiation().getWlanState() != 102) {
            WarmDialog dialog = new WarmDialog(this, R.style.CommonDialog, getString(R.string.LANG_UNCONNECTED_MSG_Text), false,
                    getString(R.string.LANG_ViWi_CLOSED_MSG_Okey), true, getString(R.string.LANG_UNCONNECTED_MSG_Cancel));
            dialog.setConfirmListener(this);
            dialog.setRemindListener(this);
            dialog.show();
            return;
        }
        final LoadingDialog loading = new LoadingDialog(this);
        loading.setMessage(getString(R.string.map_syncing, 0));
        loading.show();
        manager.sync(binder, p, new DownloadService.DownloadListener() {
            @Override
            public void onProgress(long done, long total) {
                // The manager posts these calls on the UI thread, so the dialog is updated
                // directly. Math.max keeps a zero total from dividing by zero; for example, 512 of
                // 2048 bytes gives 25.
                loading.setMessage(getString(R.string.map_syncing, (int) (done * 100 / Math.max(1, total))));
            }

            @Override
            public void onFinished(File file) {
                // onFinished ignores its file, which the manager may already have deleted when
                // auto-delete is on.
                StringUtil.dismissDialog(loading);
                StringUtil.showToast(MapUpLoadActivity.this, getString(R.string.map_synced, p.name));
            }

            @Override
            public void onFailed() {
                StringUtil.dismissDialog(loading);
                StringUtil.showToast(MapUpLoadActivity.this, getString(R.string.map_sync_failed));
            }
        });
    }

    private void delete(final MapUpdateManager.MapPackage p) {
        new ConfirmDialog(this, R.style.CommonDialog, getString(R.string.map_delete_confirm, p.name, p.version),
                getString(R.string.LANG_ETM_DIALOG_CANCLE), getString(R.string.LANG_ETM_DIALOG_OK), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // The file is deleted directly and the list is refilled by hand, since this delete
                // raises no manager callback.
                manager.getFile(p).delete();
                onUpdateStateChanged();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    @Override
    public void onPositionChanged(int position) {
        // A tab switch refills from the other source: tab 0 uses the server list and tab 1 rescans
        // the maps folder.
        onUpdateStateChanged();
    }

    @Override
    public void onUpdateStateChanged() {
        shown.clear();
        // getDownloaded reads the folder on each call, so tab 1 reflects files that were deleted
        // or removed after a sync.
        shown.addAll(radioGroup.getCurrentPosition() == 0 ? manager.getPackages() : manager.getDownloaded());
        adapter.notifyDataSetChanged();
    }

    /** The base package notice: "not remind" keeps it from showing again. */
    @Override
    public void onConfirm(boolean remind) {
        // Only true is stored; with false the notice comes back on the next attach.
        if (remind) {
            AppPreferences.setMapUpdateDownloadBaseRemind(this, true);
        }
    }

    @Override
    public void onRemind(boolean remind) {
    }

    /**
     * Bond, disconnect, connect and token events leave this screen unchanged.
     */
    @Override
    public void onBondStateChanged(boolean isBonded) {
    }

    @Override
    public void onDisconnectRequested(boolean isCarConnection) {
    }

    @Override
    public void onConnectStateChanged(boolean isCarConnection) {
    }

    @Override
    public void onTokenChanged(BondTokenCallback cb) {
    }

    /** Rows: name; version, size (and on tab 0 the state); the tab's buttons. */
    private class PackageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, and every text, state, tag and listener is set again below so a
            // reused row never keeps another package.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_map_package, parent, false);
            }
            MapUpdateManager.MapPackage p = shown.get(position);
            boolean serverTab = radioGroup.getCurrentPosition() == 0;
            String info = getString(R.string.map_version, p.version, Formatter.formatShortFileSize(MapUpLoadActivity.this, p.size));
            Integer percent = manager.getProgress(p);
            boolean downloaded = manager.getFile(p).exists();
            if (serverTab) {
                // Priority is downloading with its percent, then downloaded, then new, then not
                // downloaded. For example, version 5 with held version 4 and no file shows new.
                info += " · " + (percent != null ? getString(R.string.map_state_downloading, percent)
                        : getString(downloaded ? R.string.map_state_downloaded : manager.isNew(p) ? R.string.map_state_new : R.string.map_state_not_downloaded));
            }
            ((TextView) view.findViewById(R.id.tv_map_name)).setText(p.name);
            ((TextView) view.findViewById(R.id.tv_map_info)).setText(info);
            Button action = view.findViewById(R.id.btn_map_action);
            action.setText(serverTab ? R.string.map_download : R.string.map_sync);
            // Always enabled on tab 1. On tab 0 it is enabled only while nothing downloads for
            // that name and no file exists for that name and version.
            action.setEnabled(!serverTab || percent == null && !downloaded);
            action.setTag(p);
            action.setOnClickListener(MapUpLoadActivity.this);
            View delete = view.findViewById(R.id.btn_map_delete);
            delete.setVisibility(serverTab ? View.GONE : View.VISIBLE);
            delete.setTag(p);
            delete.setOnClickListener(MapUpLoadActivity.this);
            return view;
        }
    }

    /**
     * The "_sk" variant of a resource in the sk skin, when there is one.
     */
    public int resolveSkinResId(int id) {
        if (AppPreferences.isSkinSk(this)) {
            // The full resource name plus _sk is looked up; getIdentifier returns 0 when there is
            // no such drawable, which falls back to the given id.
            int skId = getResources().getIdentifier(getResources().getResourceName(id) + "_sk", "drawable", getPackageName());
            if (skId != 0) {
                return skId;
            }
        }
        return id;
    }

    /**
     * A colour resource id; in the sk skin every colour maps to colorBlueN.
     */
    public int resolveSkinColorId(int colorRes) {
        return AppPreferences.isSkinSk(this) ? R.color.colorBlueN : colorRes;
    }
}
