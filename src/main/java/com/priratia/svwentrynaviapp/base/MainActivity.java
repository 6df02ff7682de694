/*
 * Main home screen that keeps a car-connection indicator current and routes the user to the
 * navigation, map-update, schedule and about features. onCreate registers a receiver for
 * connectivity and hotspot broadcasts, adds this activity as a ConnectManager listener and binds
 * DownloadService, whose connection callback starts the update checks. Connection-state changes
 * reach onConnectChanged and are turned into uiHandler messages (what 0) that redraw the icon;
 * popup and dialog work runs through runOnUiThread. The receiver stores its results in
 * ConnectUtil's static WifiConnectState and HotPotConnectState fields and combines both to start
 * UDP, disconnect or stop. onDestroy undoes the listener, receiver and binding in turn.
 */
package com.priratia.svwentrynaviapp.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.AboutActivity;
import com.priratia.svwentrynaviapp.about.User_ManualActivity;
import com.priratia.svwentrynaviapp.about.update.AppUpdateManager;
import com.priratia.svwentrynaviapp.about.update.DownloadService;
import com.priratia.svwentrynaviapp.about.update.MyApp;
import com.priratia.svwentrynaviapp.calendar.CalendarActivity;
import com.priratia.svwentrynaviapp.data.HistoryDbManager;
import com.priratia.svwentrynaviapp.log.CrashHandler;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.fromhu.AutoInfo;
import com.priratia.svwentrynaviapp.fromhu.CarImageHelper;
import com.priratia.svwentrynaviapp.fromhu.CarInfo;
import com.priratia.svwentrynaviapp.fromhu.HuInitializer;
import com.priratia.svwentrynaviapp.fromhu.LastMileController;
import com.priratia.svwentrynaviapp.fromhu.WifiStickActivity;
import com.priratia.svwentrynaviapp.lastmile.LastMileActivity;
import com.priratia.svwentrynaviapp.mapupload.MapUpLoadActivity;
import com.priratia.svwentrynaviapp.mapupload.MapUpdateManager;
import com.priratia.svwentrynaviapp.mapupload.connection.CarConnectionManager;
import com.priratia.svwentrynaviapp.mapupload.token.BondTokenManager;
import com.priratia.svwentrynaviapp.poisendtocar.MapDisplayActivity;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendCallback;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PermissionCodes;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.util.WlanSettings;
import com.priratia.svwentrynaviapp.widget.dialog.ConfirmDialog;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;
import com.priratia.vwentrynaviapp.core.connect.ConnectViwiMananger;
import com.priratia.vwentrynaviapp.core.udpconncet.ConnectUtil;
import com.priratia.vwentrynaviapp.core.udpconncet.PassWordActivity;
import com.priratia.vwentrynaviapp.core.udpconncet.TransPort;
import com.priratia.vwentrynaviapp.core.userbehavi.UserBehaviorManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Acts as the callback target for view clicks, PoiSendManager location updates, ConnectManager
 * connection changes and TransPort results, so every one of these arrives on this instance until
 * onDestroy removes or releases it.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        PoiSendCallback.LocationListener, ConnectManager.ConnectListenerInterface,TransPort.TransResultListener {
    private ImageView connIcon;

    private ImageView aboutButton;

    private PopupWindow connectPopup;

    private RelativeLayout connectPopLayout;

    private ConfirmDialog exitDialog;

    private ConfirmDialog unconnectDialog;

    private RelativeLayout poiSendButton;

    private RelativeLayout lastMileButton;

    private RelativeLayout tripButton;

    private RelativeLayout updateButton;

    private ImageView logoImage;

    private RelativeLayout titleLayout;

    private TextView wlanStatusText;

    private TextView btStatusText;

    private TextView poiText;

    private TextView lastMileText;

    private TextView mapUpdateText;

    private TextView scheduleText;

    /**
     * Holds the car-connection line last formatted in showConnectPopup; it is rebuilt on each
     * popup show while the state is 102.
     */
    private String connectStatusText;

    /**
     * Time in milliseconds of the Back press that last showed the exit toast; set back to 0 after
     * a double press so the next press starts a new window.
     */
    private long lastBackPressTime;

    /**
     * Loaded from wlanSettings only in loadCarAndHuRecords, so it is refreshed on each last-mile
     * click; null means no stored car record.
     */
    private CarInfo carRecord;

    /**
     * Refreshed together with carRecord; null blocks the last-mile screen in every branch of
     * onClick.
     */
    private AutoInfo huRecord;

    private String activityTag = "All_MainActivityTag";

    private Context context;

    /**
     * Stays null until onServiceConnected runs; onServiceDisconnected leaves the last reference in
     * place.
     */
    private DownloadService downloadService = null;

    /**
     * Any non-null obj marks the common WLAN flag on ConnectManager and closes the unconnected
     * dialog; the result code is not read and a null obj changes nothing.
     */
    @Override
    public void onResult(int result, Object obj) {
        if(obj!=null){
            ConnectManager.getInstantiation().setCommonWlan(true);
            StringUtil.dismissDialog(unconnectDialog);
        }
    }

    /**
     * Set true at the end of onCreate setup and false in onDestroy, not on resume or pause;
     * onConnectChanged ignores all events while it is false.
     */
    public static boolean isForeground = false;

    private ImageView centerCarImage;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so icon
     * updates posted from any thread run there; only what 0 is handled and its obj is cast to
     * Integer.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    updateConnectionIcon(((Integer) msg.obj).intValue());
                    break;
            }
        }
    };

    /**
     * Entry point for icon updates from any thread; Message.obtain reuses a pooled message, and
     * callers using what 0 must pass an Integer state as obj.
     */
    public void sendUiMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        uiHandler.sendMessage(msg);

    }

    /**
     * Binding callback that starts the update flow once DownloadService is available; nothing in
     * it runs until bindService in onCreate has completed asynchronously.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) service;
            downloadService = downloadBinder.getService();

            // Marks the coming update check as automatic rather than user-triggered and hands this
            // activity to AppUpdateManager before auto-update is enabled on the service.
            AppUpdateManager.getInstance(MainActivity.this).setManualCheck(false);
            AppUpdateManager.getInstance(MainActivity.this).setActivity(MainActivity.this);
            downloadService.setAutoUpdate(true);
            MapUpdateManager.getInstance().init(MainActivity.this);
            // A timestamp of 0 is set before any map update check so CarConnectionManager starts
            // from a reset value.
            CarConnectionManager.getInstance(MainActivity.this).setTimestamp(0L);
            // The map update check runs only when StringUtil.hasPermission reports the phone-state
            // permissions, passed with request code 103.
            if(StringUtil.hasPermission(MainActivity.this, PermissionCodes.PHONE_STATE_PERMISSIONS, 103)){
                MapUpdateManager.getInstance().checkUpdate(MainActivity.this);
            }
        }
    };

    /**
     * Order matters here: context must be set before initViews, which passes it to
     * setStatusBarMargin, and wlanSettings must exist before the icon messages posted below are
     * handled, because updateConnectionIcon reads the car model from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_yqdz);
        ConnectViwiMananger.isNeedSubscribe = true;
        context = this;
        registerNetworkReceiver();
        initViews();
        setClickListeners();
        HistoryDbManager.getInstance(context);
        Logger.d(activityTag, "CreateDateBase over");
        wlanSettings = new WlanSettings(context);
        initPoiSend();
        registerConnectListener();
        bindDownloadService();
        HuInitializer.init(context);
        isForeground = true;
        // Brings the icon in line with the state ConnectManager already holds; states other than
        // 102, 104 and 101 keep the unconnected drawable set by applySkinBackgrounds.
        if (ConnectManager.getInstantiation().getWlanState() == 102) {
            sendUiMessage(0, 102);
        }else if(ConnectManager.getInstantiation().getWlanState()==104){
            sendUiMessage(0,104);
        }else if(ConnectManager.getInstantiation().getWlanState()==101){
            Logger.d("ConnectViwiMananger state:", "connecting ... ");
            sendUiMessage(0,101);
        }

        checkBatteryPermission();
    }

    /**
     * Asks the system to exempt the app from battery optimisation only when it is not exempt yet;
     * the answer arrives in onActivityResult.
     */
    public void checkBatteryPermission(){
        boolean isIgn = isIgnoringBattery(this);
        Log.d(logTag,"权限1："+isIgn);
        if(!isIgn){
            requestIgnoreBattery(this);
        }
    }

    /**
     * TargetApi marks this as API 23 (M) code for lint only; the method itself performs no version
     * check before calling isIgnoringBatteryOptimizations.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isIgnoringBattery(Activity activity) {
        String packageName = activity.getPackageName();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(packageName);
    }

    /**
     * On API 23 and higher opens the system exemption request for this package with request code
     * 2; any exception, such as no activity handling the intent, is printed and swallowed.
     */
    public static void requestIgnoreBattery(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivityForResult(intent, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs the exemption state, once more for a cancelled request with code 2; no other
     * request code or result triggers any action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag,"权限2："+isIgnoringBattery(this));
        if(resultCode == RESULT_OK){
        }else if(resultCode == RESULT_CANCELED){
            if(requestCode==2){
                Log.d(logTag,"权限3："+isIgnoringBattery(this));
            }
        }
    }


    /**
     * 解绑DownloadService
     */
    private void unbindDownloadService() {
        // Paired with bindDownloadService; downloadConnection is assigned at construction, so
        // unbindService is reached on each call.
        if(downloadConnection != null){
            unbindService(downloadConnection);
        }
    }

    /**
     * 绑定DownloadService
     */
    private void bindDownloadService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the binder is delivered later
        // to downloadConnection.
        Intent intent = new Intent(this, DownloadService.class);
        bindService(intent ,downloadConnection, BIND_AUTO_CREATE);
    }

    /**
     * The listener is set first so a location fix reaches onLocationChanged; location tracking and
     * the crash handler start only when the location permissions are reported with request code
     * 102, while the log-print location starts independently of that.
     */
    private void initPoiSend() {
        PoiSendManager.getInstance(this).setLocationListener(this);
        if (StringUtil.hasPermission(this, PermissionCodes.LOCATION_PERMISSIONS, 102)) {
            registerPoiListener();
            initCrashHandler();
        }
        startLocationIfLogPrintOn();
    }

    private void initCrashHandler() {
        CrashHandler.getInstance().init(this, "VMEntryNavi");
    }

    /**
     * Starts the StringUtil location only when the log-print preference is on; otherwise nothing
     * is started here.
     */
    public void startLocationIfLogPrintOn() {
        if (AppPreferences.isLogPrint(this)) {
            StringUtil.startLocation(context, this);
        }
    }

    /**
     * Starts PoiSendManager location with a false flag and sets this activity as listener again,
     * matching the call in initPoiSend.
     */
    private void registerPoiListener() {
        PoiSendManager.getInstance(this).startLocation(this, false);
        PoiSendManager.getInstance(this).setLocationListener(this);
    }

    /**
     * Must run after setContentView; applySkinBackgrounds at the end sets drawables on the views
     * found here, so it cannot be moved earlier.
     */
    private void initViews() {
        connIcon = findViewById(R.id.img_homedesktop_conn);
        centerCarImage = findViewById(R.id.img_homedesktop_center);
        titleLayout = findViewById(R.id.ll_homedesktop_title);
        setStatusBarMargin(titleLayout, context);
        aboutButton = findViewById(R.id.btn_homedesktop_about_yqdz);
        logoImage = findViewById(R.id.img_homedesktop_logo);
        logoImage.setImageResource(resolveSkinResId(R.drawable.main_logo_sqdz));
        tripButton = findViewById(R.id.btn_homedesktop_trip);
        updateButton = findViewById(R.id.btn_homedesktop_update);
        poiSendButton = findViewById(R.id.btn_homedesktop_poisendtocar);
        lastMileButton = findViewById(R.id.btn_homedesktop_LMN);
        poiText = findViewById(R.id.poi);
        lastMileText = findViewById(R.id.lastmile);
        mapUpdateText = findViewById(R.id.mapupdate);
        scheduleText = findViewById(R.id.sche);
        applySkinBackgrounds();
    }

    private void setClickListeners() {
        connIcon.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        poiSendButton.setOnClickListener(this);
        lastMileButton.setOnClickListener(this);
        tripButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
    }

    /**
     * Back is always consumed. An open unconnected dialog is closed first; otherwise two presses
     * within 2000 ms close the history database and finish. Example: a press at 10000 ms shows the
     * toast and stores 10000, a press at 11500 ms (gap 1500) finishes, one at 12500 ms (gap 2500)
     * shows the toast again. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (unconnectDialog != null && unconnectDialog.isShowing()) {
                StringUtil.dismissDialog(unconnectDialog);
            } else {
                if (exitDialog != null && exitDialog.isShowing()) {
                    HistoryDbManager.getInstance(context).close();
                    finish();
                }
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_HOME_DESKTOP_EXIT_MSG));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    lastBackPressTime = 0;
                    HistoryDbManager.getInstance(context).close();
                    finish();

                }
            }
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * Created in onCreate and read by loadCarAndHuRecords and updateConnectionIcon.
     */
    private WlanSettings wlanSettings;

    private void loadCarAndHuRecords() {
        carRecord = wlanSettings.getCarInfo();
        huRecord = wlanSettings.getAutoInfo();
    }

    /**
     * Dispatches by view id; the ids match those registered in setClickListeners, and ids not
     * listed are ignored.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_homedesktop_update:
                // MapUpLoadActivity opens only when the phone-state permissions are held and
                // BondTokenManager accepts the token; without the permissions a toast is shown
                // instead.
                if(StringUtil.hasPermission(this,PermissionCodes.PHONE_STATE_PERMISSIONS,103)){
                    if (BondTokenManager.getInstance().checkToken(this)) {
                        Intent mapUpLoad = new Intent(this, MapUpLoadActivity.class);
                        startActivity(mapUpLoad);
                    }
                }else {
                    StringUtil.showToast(this,getResources().getString(R.string.no_read_phone_state_permmission));

                }
                break;
            case R.id.btn_homedesktop_poisendtocar:
                intent = new Intent();
                intent.setClass(context, MapDisplayActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_homedesktop_trip:
                intent = new Intent();
                intent.setClass(context, CalendarActivity.class);
                startActivity(intent);
                break;
            case R.id.img_homedesktop_conn:
                onConnectIconClick(view);
                break;
            case R.id.btn_homedesktop_about_yqdz:
                intent = new Intent();
                intent.setClass(context, AboutActivity.class);
                startActivity(intent);
                break;
            // Last-mile entry has three cases: WLAN state 104 needs both records and opens with
            // showType 2; LastMileController state 1 needs only the HU record; any other state
            // needs both and sets the controller state to 2 before starting.
            case R.id.btn_homedesktop_LMN:
                loadCarAndHuRecords();
                if (ConnectManager.getInstantiation().getWlanState() == 104) {
                    if (carRecord == null || huRecord == null) {
                        StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_HOME_TOAST3_Text));
                    } else {
                        intent = new Intent();
                        intent.setClass(context, LastMileActivity.class);
                        intent.putExtra("showType",2);
                        startActivity(intent);
                    }
                    // Returning here keeps the 104 case from falling into the controller-state
                    // checks below.
                    return;
                }
                if(LastMileController.getInstance().getState()== 1){

                    if (huRecord == null) {
                        StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_HOME_TOAST3_Text));
                    } else {
                        intent = new Intent();
                        intent.setClass(context, LastMileActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (carRecord == null || huRecord == null) {
                        StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_HOME_TOAST3_Text));
                    } else {
                        intent = new Intent();
                        intent.setClass(context, LastMileActivity.class);
                        LastMileController.getInstance().setState(2);
                        startActivity(intent);
                    }

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * isForeground is cleared first so later connection callbacks are ignored; then location, the
     * connect listener, the UDP side and the network receiver, and the service binding are
     * released in turn. A showing popup is dismissed, a hidden one is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("ConnectViwiMananger", "MainAcitivity ondestroy");
        isForeground = false;
        MyApp.setMainActivity(null);
        PoiSendManager.getInstance(this).release();
        ConnectManager.getInstantiation().removeConnectListener(this);
        releaseConnections();
        unbindDownloadService();
        if (connectPopup != null) {
            if (connectPopup.isShowing()) {
                connectPopup.dismiss();
            } else {
                connectPopup = null;
            }
        }
    }

    /**
     * Resets the password-dialog counter, stops the UDP timer and receiver, disconnects through
     * ConnectViwiMananger, clears the subscribe flag set in onCreate and unregisters the network
     * receiver.
     */
    public void releaseConnections() {
        Logger.d("ConnectViwiMananger", "main_quit" + ConnectViwiMananger.ConnectSate);
        ConnectUtil.dialogPassWord = 0;
        ConnectUtil.getInstance().stopTimer();
        ConnectUtil.getInstance().stopUdpReceive();
        ConnectViwiMananger.getInstantiation().mainDisconnect(this);
        ConnectViwiMananger.isNeedSubscribe = false;
        unregisterNetworkReceiver();
    }


    /**
     * The car picture and the icon are chosen separately. The model image is shown when status is
     * 102 or a car model is stored, otherwise the placeholder; the icon is connected for 102,
     * connecting for 101 and unconnected for anything else. Example: status 104 with a stored
     * model shows the car image next to the unconnected icon.
     */
    private void updateConnectionIcon(int status) {
        Logger.i(activityTag, "setConnectedStatus " + status + " " + wlanSettings.getCarModel() + "--" + this);
        if (status == 102 || !StringUtil.isEmpty(wlanSettings.getCarModel())) {
            centerCarImage.setBackground(getResources().getDrawable(CarImageHelper.getCarImage(wlanSettings.getCarModel())));
        } else {
            centerCarImage.setBackground(getResources().getDrawable(R.drawable.home_centercar_no));

        }

        if (status == 102) {
            connIcon.setImageResource(resolveSkinResId(R.drawable.home_connect));

        } else if (status == 101) {
            connIcon.setImageResource(resolveSkinResId(R.drawable.home_connect_ing));
        } else {

            connIcon.setImageResource(resolveSkinResId(R.drawable.home_unconnect));

        }

    }

    /**
     * Paired with removeConnectListener in onDestroy.
     */
    private void registerConnectListener() {
        ConnectManager.getInstantiation().addConnectListener(this);

    }

    /**
     * May be called off the main thread: icon changes go through uiHandler and popup or dialog
     * work through runOnUiThread. isConnect is only logged; the state decides everything, and
     * states other than 102, 104 and 101 are ignored.
     */
    @Override
    public void onConnectChanged(boolean isConnect, int wlanState) {
        Logger.i(activityTag, "startReceiveConnect isConnect " + isConnect + " || isWlanConnect " + wlanState);
        if (isForeground) {
            // CarConnectionManager is told about every change while in the foreground, before the
            // state is inspected.
            CarConnectionManager.getInstance(this).onConnectStateChanged();
            if (102 == wlanState) {
                sendUiMessage(0, 102);
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringUtil.dismissDialog(unconnectDialog);
                        if (connectPopup != null && connectPopup.isShowing()) {
                            connectPopup.dismiss();
                        }
                        // The WifiStickActivity prompt depends on the isStick preference and on
                        // the name ConnectUtil holds, which networkReceiver fills from each
                        // connectivity broadcast; it opens again on every 102 event while both
                        // conditions hold.
                        if(!AppPreferences.isStick(MainActivity.this)&& isSvwWifi(ConnectUtil.getInstance().getWifiName())){
                            startActivity(new Intent(MainActivity.this,WifiStickActivity.class));
                        }
                    }
                });

            } else if (104 == wlanState) {
                sendUiMessage(0, 104);
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(connectPopup!=null&&connectPopup.isShowing()){
                            connectPopup.dismiss();
                        }
                    }
                });
            } else if (101 == wlanState) {
                sendUiMessage(0, 101);

            }
        }
    }

    /**
     * Strips the leading quote only when the name is wrapped in quotes; the trailing quote stays
     * but does not affect startsWith. Example: a quoted SVW_1 becomes SVW_1 plus a quote and
     * returns true; null returns false.
     */
    private boolean isSvwWifi(String wifiName) {
        if (wifiName != null) {
            if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
                wifiName = wifiName.substring(1);
            }
            return wifiName.startsWith("SVW");
        }
        return false;
    }

    /**
     * A second tap on the icon while the popup shows only dismisses it. The popup is built once
     * and reused, so the texts are refreshed on every show: an empty ssid shows the personal
     * hotspot label, and the car line uses the head-unit Bluetooth name only in state 102.
     */
    private void showConnectPopup(View view, String ssid) {

        if (connectPopup != null) {
            if (connectPopup.isShowing()) {
                connectPopup.dismiss();
                return;
            }
        } else {

            View contentview = LayoutInflater.from(context).inflate(R.layout.connect_popwindow, null);
            connectPopLayout = contentview.findViewById(R.id.connect_pop);
            connectPopLayout.setBackground(getSkinDrawable(R.drawable.bg_connect_pop));
            wlanStatusText = contentview.findViewById(R.id.tv_wlanstatus);
            btStatusText = contentview.findViewById(R.id.tv_btstatus);
            connectPopup = new PopupWindow(contentview, (int) getResources().getDimension(R.dimen.px470), (int) getResources().getDimension(R.dimen.px195));
            contentview.measure(0, 0);
        }
        int[] viewLocation = new int[2];
        connectPopup.setBackgroundDrawable(new BitmapDrawable());
        if (StringUtil.isEmpty(ssid)) {
            wlanStatusText.setText(StringUtil.getString(context, R.string.LANG_Connection_States_Connection_WiFiName) + StringUtil.getString(context, R.string.LANG_Connection_States_Connection_PersonalHotspot));
        } else {
            wlanStatusText.setText(StringUtil.getString(context, R.string.LANG_Connection_States_Connection_WiFiName) + ssid);
        }
        if (ConnectManager.getInstantiation().getWlanState() == 102) {
            connectStatusText = String.format(getResources().getString(R.string.LANG_Connection_States_Connection_CarConnection), ConnectUtil.getInstance().getHUBluetoothName());
            btStatusText.setText(connectStatusText);
        } else {
            btStatusText.setText(StringUtil.getString(context, R.string.LANG_Connection_States_Connection_CarUnconnection));
        }
        view.getLocationOnScreen(viewLocation);
        // x is the icon's screen x minus its width, 2, half the about button's width and the px30
        // dimension; y is just below the icon. Example: icon at 900 with width 60, about width 80
        // and px30 of 30 gives 900 − 60 − 2 − 40 − 30 = 768.
        connectPopup.showAtLocation(view, Gravity.NO_GRAVITY, viewLocation[0] - view.getWidth() - 2 - aboutButton.getWidth() / 2 - (int) getResources().getDimension(R.dimen.px30), viewLocation[1] + view.getHeight());
    }

    /**
     * Returns null when WifiManager is missing or the SSID is the placeholder "<unknown ssid>" or
     * "0x", the hotspot label for an empty SSID, and otherwise the SSID exactly as WifiInfo
     * reports it, quotes included.
     */
    private String getCurrentWifiSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            Logger.d(activityTag, "getConnectWifiSsid1:" + wifiInfo.toString());
            Logger.d(activityTag, "getConnectWifiSsid2:" + wifiInfo.getSSID());
            if ("<unknown ssid>".equals(wifiInfo.getSSID()) || "0x".equals(wifiInfo.getSSID())) {
                return null;
            }
            if (StringUtil.isEmpty(wifiInfo.getSSID())) {
                return StringUtil.getString(context, R.string.LANG_Connection_States_Connection_PersonalHotspot);
            }
            return wifiInfo.getSSID();
        }
        return null;
    }

    /**
     * With the hotspot on, the popup always shows the hotspot label; without it and with no SSID,
     * any open popup is closed and the unconnected dialog appears, otherwise the popup shows the
     * SSID.
     */
    private void onConnectIconClick(View v) {
        boolean isWifiHotspotEnabled = isHotspotEnabled(context);
        if (isWifiHotspotEnabled) {
            showConnectPopup(v, StringUtil.getString(context, R.string.LANG_Connection_States_Connection_PersonalHotspot));
        } else {
            String connectingWifiName = getCurrentWifiSsid();
            if (StringUtil.isEmpty(connectingWifiName)) {
                if (connectPopup != null && connectPopup.isShowing()) {
                    connectPopup.dismiss();
                }
                showUnconnectDialog();
            } else {
                showConnectPopup(v, connectingWifiName);
            }
        }
    }

    /**
     * 检测wifi热点是否开启
     */
    private boolean isHotspotEnabled(Context context) {
        try {
            // 获取wifi管理器
            WifiManager manager = (WifiManager) context.getSystemService(WIFI_SERVICE);
            if (manager != null) {
                // 获取wifi热点状态的方法 getWifiApState()
                Method getWifiApState = manager.getClass().getDeclaredMethod("getWifiApState");
                // 热点已启动的常量值
                final int WIFI_AP_STATE_ENABLED = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED").getInt(manager);
                // 反射 getWifiApState 方法
                return (Integer) getWifiApState.invoke(manager) == WIFI_AP_STATE_ENABLED;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.i(activityTag, "NoSuchMethodException :" + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.i(activityTag, "IllegalAccessException :" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.i(activityTag, "InvocationTargetException :" + e.getMessage());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Logger.i(activityTag, "NoSuchFieldException :" + e.getMessage());
        }
        return false;
    }

    /**
     * Dismisses any previous dialog before creating a new one, so only one unconnected dialog is
     * shown; confirm opens the user manual and cancel does nothing.
     */
    private void showUnconnectDialog() {
        StringUtil.dismissDialog(unconnectDialog);
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                intent.setClass(context, User_ManualActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        };
        unconnectDialog = new ConfirmDialog(this, R.style.CommonDialog, StringUtil.getString(context, R.string.LANG_UNCONNECTED_MSG_Text), StringUtil.getString(context, R.string.LANG_UNCONNECTED_MSG_Cancel), StringUtil.getString(context, R.string.LANG_UNCONNECTED_MSG_Help), listener);
        unconnectDialog.show();
    }

    boolean checked = false;

    private String logTag = "MainActivity";

    /**
     * Tracks two broadcasts in ConnectUtil's static flags and reacts to the pair. With Wi-Fi
     * connected (1), an active hotspot leads to disconnectForHotspot and otherwise to
     * onWifiConnected; with Wi-Fi disconnected (2), an active hotspot leads to onWifiConnected and
     * otherwise to onWifiDisconnected. Flag 0 leads to no action.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(logTag, "ConnectViwiMananger intent.getAction():wifi" + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null NetworkInfo leaves both flags as they were, yet the decision below still
                // runs on those earlier values.
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    Logger.d(logTag, "info.getTypeName()" + info.getTypeName());
                    Logger.d(logTag, "getSubtypeName()" + info.getSubtypeName());
                    Logger.d(logTag, "getState()" + info.getState());
                    Logger.d(logTag, "getDetailedState()" + info.getDetailedState().name());
                    Logger.d(logTag, "getDetailedState()" + info.getExtraInfo());
                    // Every network type, not only Wi-Fi, overwrites the stored name with its
                    // extra info.
                    ConnectUtil.getInstance().setWifiName(info.getExtraInfo());
                    Logger.d(logTag, "getType()" + info.getType());
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.getTypeName().equals("WIFI")) {// 当然，这边可以更精确的确保网络是可用的
                        Logger.d(logTag, "getType() : connect wifi");
                        ConnectUtil.WifiConnectState = 1;
                    } else if (NetworkInfo.State.DISCONNECTED == info.getState() && info.getTypeName().equals("WIFI")) {
                        Logger.d(logTag, "getType() : close wifi");
                        ConnectUtil.WifiConnectState = 2;
                    } else {
                        // Any non-Wi-Fi network or intermediate state sets 0, so the decision
                        // below does nothing for it.
                        ConnectUtil.WifiConnectState = 0;
                    }
                }

                Logger.d(logTag, "11wifi:" + ConnectUtil.WifiConnectState + "hotpot:" + ConnectUtil.HotPotConnectState);
                if (ConnectUtil.WifiConnectState == 1) {
                    if (ConnectUtil.HotPotConnectState == 1) {
                        disconnectForHotspot();
                    } else {
                        onWifiConnected();
                    }
                } else if (ConnectUtil.WifiConnectState == 2) {
                    if (ConnectUtil.HotPotConnectState == 1) {
                        onWifiConnected();
                    } else {
                        Logger.d(logTag, "close udp ....1");
                        onWifiDisconnected();
                    }
                }
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                // A missing extra defaults to 0, which maps to hotspot state 0 below.
                int apState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Logger.d(logTag, "hotpot state：" + apState);
                if (13 == apState) {// 13、11 是SDK中隐藏的热点开启、关闭状态常量
                    Log.e(logTag, "open hotpot");
                    ConnectUtil.HotPotConnectState = 1;
                } else if (apState == 11) {
                    ConnectUtil.HotPotConnectState = 2;
                    Logger.d(logTag, "close hotpot");
                } else {
                    ConnectUtil.HotPotConnectState = 0;
                }

                Logger.d(logTag, "22wifi:" + ConnectUtil.WifiConnectState + "hotpot:" + ConnectUtil.HotPotConnectState);
                // Mirrors the connectivity branch with the roles swapped: both on disconnects,
                // hotspot on alone counts as connected, and hotspot off falls back to the Wi-Fi
                // flag.
                if (ConnectUtil.HotPotConnectState == 1) {
                    if (ConnectUtil.WifiConnectState == 1) {
                        disconnectForHotspot();
                    } else {
                        onWifiConnected();
                    }
                } else if (ConnectUtil.HotPotConnectState == 2) {
                    if (ConnectUtil.WifiConnectState == 1) {
                        onWifiConnected();
                    } else {
                        Logger.d(logTag, "close udp ....2");
                        onWifiDisconnected();
                    }
                }
            }
        }
    };

    /**
     * Registered in onCreate and unregistered through releaseConnections in onDestroy.
     */
    public void registerNetworkReceiver() {
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(networkReceiver, wifiFilter);
    }

    public void unregisterNetworkReceiver() {
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
    }

    /**
     * With ConnectSate 104 UDP is set up at once; otherwise a 101 state is copied into
     * ConnectManager and reconnect is allowed for any non-104 state.
     */
    public void onWifiConnected() {
        if (ConnectViwiMananger.ConnectSate == 104) {
            Logger.d(logTag, "udp can send 2" + ConnectViwiMananger.ConnectSate);
            ConnectUtil.getInstance().initUDPALL(this);
        } else {//如果连接过程中，直接设置为连接中状态
            if (ConnectViwiMananger.ConnectSate == 101) {
                ConnectManager.getInstantiation().setWlanState(101);
            }
            Logger.d(logTag, "receive one udp 2");
            ConnectUtil.isPermitReconnect = true;
        }
    }

    /**
     * An open PassWordActivity has its registration cancelled; the UDP timer and receiver stop
     * only when ConnectUtil does not allow sending UDP.
     */
    public void onWifiDisconnected() {
        if (PassWordActivity.isPassWordActivity) {
            ConnectViwiMananger.getInstantiation().registrationProcessStartedCancel();
        }
        if (!ConnectUtil.isCanSendUdp) {
            ConnectUtil.getInstance().stopTimer();
            ConnectUtil.getInstance().stopUdpReceive();
        }
    }

    /**
     * Runs when Wi-Fi and hotspot are both on: in state 102 reconnect is blocked and the main
     * connection is dropped; otherwise UDP stops and a toast reports the Wi-Fi/hotspot conflict.
     */
    public void disconnectForHotspot() {
        if (ConnectViwiMananger.ConnectSate == 102) {
            ConnectUtil.isPermitReconnect = false;
            ConnectUtil.dialogPassWord = 14;
            ConnectViwiMananger.getInstantiation().mainDisconnect(this);

        } else {
            Logger.d(logTag, "close udp ....3");
            onWifiDisconnected();
            StringUtil.showToast(context, StringUtil.getString(context,R.string.LANG_CONNECT_TOAST_Text_WlanHotPot));
        }

    }

    /**
     * The location itself is not read: the first fix triggers the map, POI and walk uploads and
     * then stops location, so each start yields one upload round.
     */
    @Override
    public void onLocationChanged(AMapLocation loc) {
        Logger.d(activityTag, "user behave " + toString());
        UserBehaviorManager.getInstance(this).upLoadMap();
        UserBehaviorManager.getInstance(this).upLoadPoi();
        UserBehaviorManager.getInstance(this).upLoadWalk();

        PoiSendManager.getInstance(context).stopLocation(this);
    }

    /**
     * Reloads the four menu labels for the new language and keeps portrait orientation; the popup
     * is dismissed because its texts were built in the old language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(logTag, "change language");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        poiText.setText(StringUtil.getString(this, R.string.LANG_HOME_DESKTOP_POISendtoCar));
        scheduleText.setText(StringUtil.getString(this, R.string.LANG_HOME_DESKTOP_ScheduledDestination));
        lastMileText.setText(StringUtil.getString(this, R.string.LANG_HOME_DESKTOP_LastMileNavigation));
        mapUpdateText.setText(StringUtil.getString(this, R.string.LANG_HOME_DESKTOP_MapUpdate));

        if (connectPopup != null && connectPopup.isShowing()) {
            connectPopup.dismiss();
        }

    }

    /**
     * Called from initViews and skinChange. The popup layout and the dialogs are re-themed only
     * once created. connIcon is reset to the unconnected drawable, so the connected or connecting
     * drawable returns only with the next icon message.
     */
    private void applySkinBackgrounds() {
        findViewById(R.id.ll_homedesktop_alltitle).setBackground(getSkinDrawable(R.drawable.bg_common_title));
        ImageView frame = findViewById(R.id.frame_homedesk_center);
        frame.setBackground(getSkinDrawable(R.drawable.frame_homedesk_centercar));
        findViewById(R.id.ll_homedesk_back).setBackground(getSkinDrawable(R.drawable.bg_normal1));
        logoImage.setImageResource(resolveSkinResId(R.drawable.main_logo_sqdz));
        aboutButton.setImageResource(resolveSkinResId(R.drawable.btn_home_about));

        connIcon.setImageResource(resolveSkinResId(R.drawable.home_unconnect));
        poiSendButton.setBackground(getSkinDrawable(R.drawable.bg_home_menu));
        lastMileButton.setBackground(getSkinDrawable(R.drawable.bg_home_menu));
        updateButton.setBackground(getSkinDrawable(R.drawable.bg_home_menu));
        tripButton.setBackground(getSkinDrawable(R.drawable.bg_home_menu));
        if (connectPopup != null) {
            connectPopLayout.setBackground(getSkinDrawable(R.drawable.bg_connect_pop));
        }
        if (exitDialog != null) {
            exitDialog.applyBaseTheme(this);
        }
        if (unconnectDialog != null) {
            unconnectDialog.applyBaseTheme(this);
        }
    }

    /**
     * Reapplies every skin drawable when the skin switches.
     */
    @Override
    public void skinChange(boolean isSk) {
        applySkinBackgrounds();
        Logger.i("skin", "MainActivity over");
    }

}
