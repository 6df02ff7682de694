/*
 * Process-wide singleton that checks the server's "app/version" endpoint through CloudClient and
 * carries a found update through to installation. checkUpdate notifies the listeners and parses
 * the JSON answer into a VersionInfo, which it stores in UpdateInfoProvider. When the version code
 * is above the installed one and a live activity is set, it shows a confirm dialog. Confirming
 * binds DownloadService, downloads the APK into the app's files folder behind a progress dialog,
 * unbinds, and hands the file to the package installer through a FileProvider URI.
 */
package com.priratia.svwentrynaviapp.about.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.util.CloudClient;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.widget.LoadingDialog;
import com.priratia.svwentrynaviapp.widget.dialog.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for a newer app version and offers it.
 */
public class AppUpdateManager {
    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * ignore their context.
     */
    private static AppUpdateManager instance;

    /**
     * Application context, so the singleton holds no activity; dialogs use the separately set
     * activity.
     */
    private final Context context;

    /**
     * Each listener is kept once. checkUpdate iterates over copies, so a listener can add or
     * remove listeners while it is being called.
     */
    private final List<AppUpdateListener> listeners = new ArrayList<AppUpdateListener>();

    private boolean manualCheck;

    /**
     * Host for the update dialog. When it is null or finishing, a newer version is still stored
     * and reported but not offered.
     */
    private Activity activity;

    public interface AppUpdateListener {
        void onUpdateCheckStart(boolean explicit);

        void onUpdateCheckResult(VersionInfo info, boolean explicit);
    }

    private AppUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two threads calling for the first time at once still get a single
     * instance.
     */
    public static synchronized AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager(context);
        }
        return instance;
    }

    public void addOnAppUpdateListener(AppUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnAppUpdateListener(AppUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the server for its app version; listeners hear the start and the result (null when the
     * server could not be reached) on the UI thread. A newer version is kept by UpdateInfoProvider
     * and offered on the set activity.
     */
    public void checkUpdate(final boolean explicit) {
        for (AppUpdateListener listener : new ArrayList<AppUpdateListener>(listeners)) {
            listener.onUpdateCheckStart(explicit);
        }
        CloudClient.request(context, "app/version", null, null, new CloudClient.Callback() {
            @Override
            public void onAnswer(String answer) {
                VersionInfo info = parse(answer);
                if (info != null) {
                    // Only a parsed answer replaces the stored info, so a failed check keeps the
                    // last known version.
                    UpdateInfoProvider.getInstance(context).setVersionInfo(info);
                }
                for (AppUpdateListener listener : new ArrayList<AppUpdateListener>(listeners)) {
                    listener.onUpdateCheckResult(info, explicit);
                }
                // Only a strictly higher version code is offered; with server 42 and installed 42,
                // nothing is shown.
                if (info != null && info.getVersionCode() > getLocalVersionCode(context)
                        && activity != null && !activity.isFinishing()) {
                    offerUpdate(activity, info);
                }
            }
        });
    }

    /**
     * Returns null when there is no answer, or when the JSON lacks versionCode, versionName or url
     * or holds a wrong type. The url is passed through CloudClient.getUrl before it is stored.
     */
    private VersionInfo parse(String answer) {
        if (answer == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(answer);
            VersionInfo info = new VersionInfo();
            info.setVersionCode(json.getInt("versionCode"));
            info.setVersionName(json.getString("versionName"));
            info.setUrl(CloudClient.getUrl(context, json.getString("url")));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    private void offerUpdate(final Activity host, final VersionInfo info) {
        // Cancel only closes the dialog; confirm starts the download on the same host.
        new ConfirmDialog(host, R.style.CommonDialog,
                host.getString(R.string.update_new_version, info.getVersionName()),
                host.getString(R.string.LANG_ETM_DIALOG_CANCLE), host.getString(R.string.LANG_ETM_DIALOG_OK),
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        downloadApk(host, info);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Downloads the APK through DownloadService, showing the progress on the host, then opens it
     * for installing.
     */
    private void downloadApk(final Activity host, final VersionInfo info) {
        final LoadingDialog progress = new LoadingDialog(host);
        // The progress text starts at 0 and is rewritten with each reported percent.
        progress.setMessage(host.getString(R.string.update_downloading, 0));
        progress.show();
        // The APK always goes to the same file, so a new download replaces the previous one;
        // DownloadService creates the update folder.
        final File apk = new File(context.getFilesDir(), "update/update.apk");
        // BIND_AUTO_CREATE creates the service if needed. The download starts only when the binder
        // arrives in onServiceConnected.
        context.bindService(new Intent(context, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The connection keeps a reference to itself so the listener can unbind it however
                // the download ends.
                final ServiceConnection connection = this;
                ((DownloadService.DownloadBinder) service).getService().download(info.getUrl(), apk,
                        new DownloadService.DownloadListener() {
                            @Override
                            public void onProgress(long done, long total) {
                                // The percent is done*100/total in long arithmetic; 3,000,000 of
                                // 12,000,000 bytes gives 25. With an unknown total of -1, it shows
                                // 0.
                                progress.setMessage(host.getString(R.string.update_downloading, total > 0 ? (int) (done * 100 / total) : 0));
                            }

                            @Override
                            public void onFinished(File file) {
                                StringUtil.dismissDialog(progress);
                                // Unbinding on both finish and failure keeps each binding from
                                // outliving its download.
                                context.unbindService(connection);
                                install(file);
                            }

                            @Override
                            public void onFailed() {
                                StringUtil.dismissDialog(progress);
                                context.unbindService(connection);
                                StringUtil.showToast(context, context.getString(R.string.LANG_NETWORK_CONNECTION_FAILS_TOAST_Text));
                            }
                        });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is shared through the "<package>.fileprovider" authority. FileProvider rejects
        // files outside the paths configured for it, so that configuration has to cover the update
        // folder.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK is needed because the
        // application context, not an activity, starts it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public int getLocalVersionCode(Context context) {
        try {
            // Returns 0 when the package is not found, so any server version above 0 then counts
            // as newer.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void setManualCheck(boolean manualCheck) {
        this.manualCheck = manualCheck;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
