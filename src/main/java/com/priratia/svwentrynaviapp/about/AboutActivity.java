/*
 * Shows the app's About screen: product name with version, the map content approval number read
 * from a throwaway AMap MapView, and the WLAN auto-download preference, with links to help, legal,
 * terms and feedback screens. onCreate runs initViews (which loads package info and sets the
 * update badge), then showVersionInfo, then initWlanSetting; each of these needs views or fields
 * set by the one before. Update checks go through the shared AppUpdateManager, which reports back
 * via the listener callbacks registered in onCreate and removed in onDestroy. Holding the title
 * for ten seconds opens a passphrase dialog leading to ETMActivity.
 */
package com.priratia.svwentrynaviapp.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.etm.ETMActivity;
import com.priratia.svwentrynaviapp.about.update.AppUpdateManager;
import com.priratia.svwentrynaviapp.about.update.UpdateInfoProvider;
import com.priratia.svwentrynaviapp.about.update.VersionInfo;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.util.WlanSettings;
import com.priratia.svwentrynaviapp.widget.LoadingDialog;
import com.priratia.svwentrynaviapp.widget.LongTouchBtn;
import com.priratia.svwentrynaviapp.widget.dialog.InputDialog;
import com.priratia.svwentrynaviapp.widget.dialog.ListDialog;

public class AboutActivity extends BaseActivity implements View.OnClickListener, AppUpdateManager.AppUpdateListener {
    private LongTouchBtn titleButton;
    private TextView titleText;
    private Context context;
    private TextView productInfoText;
    private TextView mapApprovalText;
    private String mapApprovalNumber;
    private AMap aMap;
    private MapView mapView;
    private WlanSettings wlanSettings;
    private TextView downloadSetText;
    private String versionName;
    private int versionCode;
    private String logTag = "AboutActivityTag";
    private LoadingDialog progressDialog = null;

    //更新检查
    private ImageView newVersionIcon;

    private InputDialog confirmDialog;
    private ListDialog listDialog;
    /**
     * Handles the download-setting list: position 0 turns WLAN auto-download on, position 1 turns
     * it off, and any other position changes nothing but still refreshes the radios and closes the
     * dialog.
     */
    private ListDialog.ListDialogListener itemSelectListener = new ListDialog.ListDialogListener() {
        @Override
        public void onItemSelected(int position) {
            switch (position) {
                case 0:
                    downloadSetText.setText(StringUtil.getString(context, R.string.LANG_ABOUT_Selection_WLAN));
                    wlanSettings.setWlanAutoDownload(true);
                    break;
                case 1:
                    downloadSetText.setText(StringUtil.getString(context, R.string.LANG_ABOUT_Selection_Never));
                    wlanSettings.setWlanAutoDownload(false);
                    break;
                default:
                    break;
            }
            listDialog.refreshRadios();
            StringUtil.dismissDialog(listDialog);
        }
    };
    private ImageView logoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.context = this;

        // The MapView is never shown; it exists only to reach AMap and read its approval number,
        // and is released in onDestroy.
        mapView = new MapView(this);
        aMap = mapView.getMap();
        mapApprovalNumber = aMap.getMapContentApprovalNumber();
        // initViews must run first because showVersionInfo and initWlanSetting write into the
        // TextViews it looks up, and it also loads versionName used by showVersionInfo.
        initViews();
        //版本信息
        showVersionInfo();
        //ZWLAN下载设置
        initWlanSetting();
        // Registered here and removed in onDestroy so the shared manager does not keep calling
        // back into a finished activity.
        AppUpdateManager.getInstance(this).addOnAppUpdateListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the long-touch timer so a press that was under way when the screen left the
        // foreground cannot complete in the background.
        titleButton.stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapApprovalNumber = "";
        aMap = null;
        mapView.onDestroy();

        AppUpdateManager.getInstance(this).removeOnAppUpdateListener(this);
        titleButton.stopTimer();
        // Cleared last so a long-touch Runnable still queued on the UI thread sees null and skips
        // opening the dialog.
        context = null;
    }

    private void initViews() {
        productInfoText = findViewById(R.id.tv_product_information);
        mapApprovalText = findViewById(R.id.tv_map_approvalNumber);

        //title
        titleText = findViewById(R.id.tv_common_title_text);
        titleText.setVisibility(View.GONE);
        titleButton = findViewById(R.id.btn_common_title_text);
        titleButton.setText(StringUtil.getString(context, R.string.LANG_ABOUT_Headline));
        titleButton.setVisibility(View.VISIBLE);

        //下载设置
        downloadSetText = findViewById(R.id.tv_downloadset);
        logoImage=findViewById(R.id.img_about_logo);
        // The logo is also reset in applySkin, so it follows later skin changes.
        logoImage.setImageResource(resolveSkinResId(R.drawable.logo_sqdz));

        //更新检查
        newVersionIcon = findViewById(R.id.img_about_new);

        //设置状态栏高度
        RelativeLayout common_title = findViewById(R.id.common_title);
        setStatusBarMargin(common_title, context);


        //按钮onclick listener
        findViewById(R.id.ll_common_title_back).setOnClickListener(this);
        findViewById(R.id.ll_user_helper).setOnClickListener(this);
        findViewById(R.id.ll_check_updates).setOnClickListener(this);
        findViewById(R.id.tv_legal_notice).setOnClickListener(this);
        findViewById(R.id.tv_service_terms).setOnClickListener(this);
        findViewById(R.id.ll_user_feedback).setOnClickListener(this);
        findViewById(R.id.ll_downloadauto).setOnClickListener(this);
        findViewById(R.id.cb_common_title_all).setVisibility(View.GONE);
        applySkin();

        // The long-touch callback can come from the button's timer, so the dialog is posted to the
        // UI thread and only opened while context is still set (it is nulled in onDestroy).
        titleButton.setOnLongTouchListener(new LongTouchBtn.OnLongTouchListener() {
            @Override
            public void onLongTouch() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            showConfirmDialog();
                        }
                    }
                });
            }
        }, 10 * 1000);
        // Package info is loaded before the badge check because refreshUpdateBadge compares
        // against versionCode.
        loadPackageInfo();
        refreshUpdateBadge();//更新检查

    }

    // 更新版本
    private void refreshUpdateBadge() {
        // Compares the cached remote version with the installed one, e.g. installed 12 and cached
        // 13 shows the badge, cached 12 hides it; with no cached info the badge is hidden.
        VersionInfo info = UpdateInfoProvider.getInstance(this).getVersionInfo();
        if (info != null && this.versionCode < info.getVersionCode()) {
            newVersionIcon.setVisibility(View.VISIBLE);
        } else {
            newVersionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses one LoadingDialog and only updates its text, so repeated calls never stack dialogs;
     * back cancels it.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelOnBack(true);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }//版本信息

    private void showVersionInfo() {
        // Displays as app name, "_v", then versionName; if the package lookup failed versionName
        // is still null at this point.
        productInfoText.setText(StringUtil.getString(context, R.string.app_name) + "_v" + versionName);
        mapApprovalText.setText(mapApprovalNumber);
    }//ZWLAN下载设置

    private void initWlanSetting() {
        wlanSettings = new WlanSettings(context);
        // The label mirrors the stored preference, using the same two strings as the list dialog's
        // selections.
        if (wlanSettings.isDownloadOverWlan()) {
            downloadSetText.setText(StringUtil.getString(context, R.string.LANG_ABOUT_Selection_WLAN));
        } else {
            downloadSetText.setText(StringUtil.getString(context, R.string.LANG_ABOUT_Selection_Never));
        }
    }

    private void loadPackageInfo() {
        try {
            // On NameNotFoundException the fields keep their defaults (null name, code 0), which
            // the badge and version label then use.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.versionName = info.versionName;
            this.versionCode = info.versionCode;
            Logger.debug(logTag, versionCode + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list dialog is created once and reused; its radios are refreshed before each show so
     * they match the current setting.
     */
    private void showListDialog() {
        if (listDialog == null) {
            listDialog = new ListDialog(this, R.style.CommonDialog, true, itemSelectListener);
        }
        listDialog.refreshRadios();
        if (!listDialog.isShowing()) {
            listDialog.show();
        }
    }//点击事件

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_check_updates:
                // The manager is given this activity before the check, and true marks the check as
                // user-started; the callbacks below show progress and toasts only when their
                // explicit argument is true.
                AppUpdateManager.getInstance(this).setActivity(this);
                AppUpdateManager.getInstance(this).checkUpdate(true);
                break;
            case R.id.ll_common_title_back:
                finish();
                break;
            case R.id.tv_legal_notice:
                Intent intentLegal = new Intent();
                // LegalServiceActivity reads this extra: false opens the legal notice, true opens
                // the terms of service.
                intentLegal.putExtra("legser", false);
                intentLegal.setClass(context, LegalServiceActivity.class);
                startActivity(intentLegal);
                break;
            case R.id.tv_service_terms:
                Intent intentService = new Intent();
                intentService.putExtra("legser", true);
                intentService.setClass(context, LegalServiceActivity.class);
                startActivity(intentService);
                break;
            case R.id.ll_user_helper:
                Intent intent = new Intent();
                intent.setClass(context, User_ManualActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_user_feedback:
                Intent intentfeedback = new Intent();
                intentfeedback.setClass(context, UserFeedbackActivity.class);
                startActivity(intentfeedback);
                break;
            case R.id.ll_downloadauto:
                showListDialog();
                break;
            default:

                break;
        }
    }

    private void showConfirmDialog() {
        // Any earlier confirm dialog is dismissed and a new one built each time, so only one is
        // open.
        StringUtil.dismissDialog(confirmDialog);
        confirmDialog = new InputDialog(this, R.style.CommonDialog,
                StringUtil.getString(context, R.string.LANG_ETM_DIALOG_CANCLE),
                StringUtil.getString(context, R.string.LANG_ETM_DIALOG_OK), new InputDialog.InputDialogListener() {
            @Override
            public void onConfirm(String content) {
                // Empty input and a wrong keyword each show their own error toast and leave the
                // dialog open; only a match closes it and starts ETMActivity.
                if (!StringUtil.isEmpty(content)) {
                    if ("entryNavi".equals(content)) {
                        StringUtil.dismissDialog(confirmDialog);
                        Intent intent = new Intent();
                        intent.setClass(context, ETMActivity.class);
                        startActivity(intent);
                    } else
                        StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_ETM_INPUTERROR2));
                } else
                    StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_ETM_INPUTERROR1));
            }

            @Override
            public void onCancel() {
                StringUtil.dismissDialog(confirmDialog);
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onUpdateCheckStart(boolean explicit) {
        if (explicit) {
            showProgress(getResources().getString(R.string.Checking_version_information));
        }
    }

    @Override
    public void onUpdateCheckResult(VersionInfo info, boolean explicit) {
        // The progress dialog is closed for every result, including background checks that never
        // opened it.
        dismissProgress();
        if (explicit) {
            // A null result is reported as a network failure; a remote code no higher than the
            // local one is reported as no update, e.g. local 13 against remote 13.
            if (info == null) {
                StringUtil.showToast(this, getResources().getString(R.string.LANG_NETWORK_CONNECTION_FAILS_TOAST_Text));
            } else {
                if (AppUpdateManager.getInstance(this).getLocalVersionCode(this) >= info.getVersionCode()) {
                    StringUtil.showToast(this, getResources().getString(R.string.LANG_NO_UPDATE_TOAST_Text));
                }
            }
        }
        // The badge is refreshed for both explicit and background checks.
        refreshUpdateBadge();
    }

    //设置皮肤
    private void applySkin(){
        // Called from initViews and on every skin change, so each view and dialog is restyled from
        // the current skin.
        findViewById(R.id.activity_about_back).setBackground(getSkinDrawable(R.drawable.bg_normal2));   //背景
        findViewById(R.id.ll_about_top).setBackground(getSkinDrawable(R.drawable.bg_common_title));
        ((ImageView)findViewById(R.id.ll_common_title_back)).setImageResource(resolveSkinResId(R.drawable.btn_last));
        findViewById(R.id.activity_about_bottom).setBackground(getSkinDrawable(R.drawable.bg_btn_bottom2));
        ((TextView)findViewById(R.id.tv_legal_notice)).setTextAppearance(resolveSkinResId(R.style.big_text_white_click));
        ((TextView)findViewById(R.id.tv_service_terms)).setTextAppearance(resolveSkinResId(R.style.big_text_white_click));
        downloadSetText.setTextAppearance(resolveSkinResId(R.style.common_text_yellow));
        logoImage.setImageResource(resolveSkinResId(R.drawable.logo_sqdz));
        // Dialogs are created lazily, so each is themed only if it already exists; later-created
        // ones are styled when built.
        if (progressDialog != null) {
            progressDialog.setBaseBackground();
        }
        if (confirmDialog != null) {
            confirmDialog.applyTheme(this);
        }
        if (listDialog != null) {
            listDialog.applyTheme(this);
        }

    }

    @Override
    public void skinChange(boolean isSk) {
        //换背景
        applySkin();
        Logger.info("skin", "AboutActivity over");
    }
}
