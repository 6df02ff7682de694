/*
 * Runs a map-update settings screen in which four switches mirror and persist AppPreferences
 * flags. Two panels show the VIN of the car connected now and of the bonded car, and their bond
 * and unbond buttons hand off to BondTokenManager. onCreate binds DownloadService and registers
 * with the MapUpdateManager and ConnectManager singletons, and onDestroy reverses those steps.
 * Bond, connect and WLAN callbacks all lead to updateBondState, which reads the state again from
 * scratch. A skin change applies the drawables again, and a disconnect request closes the screen.
 */
package com.priratia.svwentrynaviapp.mapupload;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.update.DownloadService;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.mapupload.connection.CarConnectionManager;
import com.priratia.svwentrynaviapp.mapupload.token.BondTokenCallback;
import com.priratia.svwentrynaviapp.mapupload.token.BondTokenManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;

public class MapSettingActivity extends BaseActivity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener, MapUpdateManager.MapUpdateListener, ConnectManager.ConnectListenerInterface{

    private ImageView backButton;
    private TextView titleText=null;

    private LinearLayout bondLayout = null;
    private TextView bondVinText = null;
    private TextView bondButton = null;

    private LinearLayout bondedLayout = null;
    private TextView bondedVinText = null;
    private TextView unbondButton = null;

    /**
     * Null until onServiceConnected runs; bindService is asynchronous, so the field is still null
     * straight after onCreate returns.
     */
    private DownloadService downloadService = null;
    //下载开关
    private SwitchButton automaticDeleteSyncSwitch;
    private SwitchButton allowUpdateNotificationSwitch;
    private SwitchButton autoDownloadCollectionSwitch;  //收藏
    private SwitchButton autoDownloadDownloadedSwitch;  //我的更新
    private LinearLayout bgLayout;
    private View titleView;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds because the bind intent targets DownloadService, whose binder is a
            // DownloadBinder.
            DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) iBinder;
            downloadService = downloadBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_update_setting_fragment);

        initViews();
        bindDownloadService();
        // These registrations with shared singletons are paired with removals in onDestroy;
        // without them, callbacks would keep coming to a finished activity.
        MapUpdateManager.getInstance().addListener(this);
        ConnectManager.getInstantiation().addConnectListener(this);
    }

    public void initViews() {
        super.setStatusBarMargin(findViewById(R.id.common_title), this);
        autoDownloadCollectionSwitch = findViewById(R.id.switch_automatic_download_collection);
        autoDownloadDownloadedSwitch = findViewById(R.id.switch_automatic_download_downloaded);
        allowUpdateNotificationSwitch = findViewById(R.id.switch_allow_update_notification);
        automaticDeleteSyncSwitch  = findViewById(R.id.switch_automatic_delete_sync);


        //初始化WIFI环境下自动下载数据的设置
        autoDownloadCollectionSwitch.setChecked(AppPreferences.isAutoDownloadCollectionMapDataInWifi(this));
        autoDownloadDownloadedSwitch.setChecked(AppPreferences.isAutoDownloadDownloadedMapDataInWifi(this));
        //读取同步后自动删除数据设置
        automaticDeleteSyncSwitch.setChecked(AppPreferences.isAutoDeleteMapDataAfterSync(this));
        //读取允许更新通知设置
        allowUpdateNotificationSwitch.setChecked(AppPreferences.isAllowUpdateNotification(this));
        // Listeners are attached only after the switches take their stored values, so that initial
        // setChecked does not fire onCheckedChanged and write the same value back.
        autoDownloadDownloadedSwitch.setOnCheckedChangeListener(this);
        autoDownloadCollectionSwitch.setOnCheckedChangeListener(this);
        automaticDeleteSyncSwitch.setOnCheckedChangeListener(this);
        allowUpdateNotificationSwitch.setOnCheckedChangeListener(this);
        bgLayout = findViewById(R.id.map_setting_bg);

        backButton = findViewById(R.id.ll_common_title_back);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.tv_common_title_text);
        titleText.setText(getResources().getString(R.string.lang_setting_headline));
        titleView= findViewById(R.id.map_setting_title);

        bondLayout = findViewById(R.id.linear_bond);
        bondVinText = findViewById(R.id.tv_setting_vin_bond);
        bondedLayout = findViewById(R.id.linear_bonded);
        bondedVinText = findViewById(R.id.tv_setting_vin_bonded);

        bondButton =  findViewById(R.id.tv_btn_bond);
        bondButton.setOnClickListener(this);
        unbondButton =  findViewById(R.id.tv_btn_unbond);
        unbondButton.setOnClickListener(this);
        // Runs after every bond view is looked up, since it sets their visibility, text and
        // enabled state.
        updateBondState();

        applySkinDrawables();


    }

    /**
     * Each base drawable id goes through resolveSkinResId so the current skin's variant is shown.
     * This runs once from initViews and again on every skinChange.
     */
    public void applySkinDrawables(){
        titleView.setBackgroundResource(resolveSkinResId(R.drawable.bg_common_title));
        backButton.setImageResource(resolveSkinResId(R.drawable.btn_last));
        bgLayout.setBackgroundResource(resolveSkinResId(R.drawable.bg_normal1));
        allowUpdateNotificationSwitch.setThumbDrawableRes(resolveSkinResId(R.drawable.switch_thumb));
        allowUpdateNotificationSwitch.setBackDrawableRes(resolveSkinResId(R.drawable.switch_track));
        automaticDeleteSyncSwitch.setBackDrawableRes(resolveSkinResId(R.drawable.switch_track));
        automaticDeleteSyncSwitch.setThumbDrawableRes(resolveSkinResId(R.drawable.switch_thumb));
        autoDownloadDownloadedSwitch.setBackDrawableRes(resolveSkinResId(R.drawable.switch_track));
        autoDownloadDownloadedSwitch.setThumbDrawableRes(resolveSkinResId(R.drawable.switch_thumb));
        autoDownloadCollectionSwitch.setBackDrawableRes(resolveSkinResId(R.drawable.switch_track));
        autoDownloadCollectionSwitch.setThumbDrawableRes(resolveSkinResId(R.drawable.switch_thumb));
        // The id resolved for tv_click_color is read as a color resource, with no theme given.
        bondButton.setTextColor(this.getResources().getColor(resolveSkinResId(R.drawable.tv_click_color),null));
        unbondButton.setTextColor(this.getResources().getColor(resolveSkinResId(R.drawable.tv_click_color),null));
    }
    /**
     * The connect panel needs both the connected VIN and the stored bonded VIN, while the bonded
     * panel needs only the stored one.
     */
    private void updateBondState(){
        String connectCar=CarConnectionManager.getInstance(this).getCarVin();
        String bondedCar=AppPreferences.getConnectionBondCarCodingValue(this);
        updateConnectState(connectCar,bondedCar);
        updateBondedState(bondedCar);
    }
    private void updateConnectState(String connectCar,String bondedCar){
        CarConnectionManager.logInfo("isConnect:" + ConnectManager.getInstantiation().getWlanState()+"; connectCar:"+connectCar+"; bondedCar"+bondedCar);
        // 102: connected to the car over WLAN
        if(ConnectManager.getInstantiation().getWlanState() == 102 && connectCar!=null ){
            bondLayout.setVisibility(View.VISIBLE);
            bondVinText.setText(getResources().getString(R.string.vin_is) + connectCar);
            // connectCar is non-null here because the outer condition checked it; only bondedCar
            // needs a null check.
            if(bondedCar!=null&&connectCar.equals(bondedCar)) {
                bondButton.setEnabled(false);
            }else{
                bondButton.setEnabled(true);
            }
        }else{
            bondLayout.setVisibility(View.GONE);
        }
    }
    private void updateBondedState(String bondedCar){
        // The bonded panel depends only on the stored VIN, so it stays visible even when no car is
        // connected.
        if(bondedCar!=null) {
            bondedLayout.setVisibility(View.VISIBLE);
            bondedVinText.setText(getResources().getString(R.string.vin_is) + bondedCar);
            // Unbond is enabled only while the token manager reports the car as bonded.
            if(BondTokenManager.getInstance().isBonded()){
                unbondButton.setEnabled(true);
            }else{
                unbondButton.setEnabled(false);
            }


        }else{
            bondedLayout.setVisibility(View.GONE);
        }
    }


    private void unbindDownloadService(){
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }
    private void bindDownloadService(){
        Intent bindIntent = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, and onServiceConnected later
        // delivers the binder.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners here stops callbacks that would touch the views of a destroyed
        // activity.
        unbindDownloadService();
        MapUpdateManager.getInstance().removeListener(this);
        ConnectManager.getInstantiation().removeConnectListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch writes to its own preference the moment it is toggled; there is no separate
        // save step.
        switch (compoundButton.getId()){
            case R.id.switch_automatic_delete_sync:
                //同步后自动删除数据状态转化
                AppPreferences.setAutoDeleteMapDataAfterSync(this,isChecked);
                break;
            case R.id.switch_allow_update_notification:
                //允许更新通知状态转化
                AppPreferences.setAllowUpdateNotification(this,isChecked);
                break;
            case R.id.switch_automatic_download_collection:
                //WIFI下收藏自动下载
                AppPreferences.setAutoDownloadCollectionMapDataInWifi(this,isChecked);
                break;
            case R.id.switch_automatic_download_downloaded:
                //WIFI下已下载更新包自动下载
                AppPreferences.setAutoDownloadDownloadedMapDataInWifi(this,isChecked);
                break;
        }
    }

    @Override
    public void onUpdateStateChanged() {

    }

    @Override
    public void onBondStateChanged(boolean isBonded) {
        updateBondState();
    }

    @Override
    public void onDisconnectRequested(boolean isCarConnection) {
        // The screen closes on any disconnect request, whatever isCarConnection says.
        this.finish();
    }

    @Override
    public void onConnectStateChanged(boolean isCarConnection) {
        updateBondState();
    }

    @Override
    public void onTokenChanged(BondTokenCallback cb) {

    }

    @Override
    public void onClick(View view) {
        // While isUpdateAllowed returns false, every click is ignored, including the back arrow,
        // so the screen cannot be closed this way.
        if(MapUpdateManager.isUpdateAllowed()) {
            switch (view.getId()) {
                case R.id.ll_common_title_back:
                    this.finish();
                    break;
                case R.id.tv_btn_bond:
                    // The activity is passed to the token manager; this screen redraws its panels
                    // only when a bond or connection callback arrives.
                    BondTokenManager.getInstance().bond(this);
                    break;
                case R.id.tv_btn_unbond:
                    BondTokenManager.getInstance().unbond(this);
                    break;
            }

        }
    }

    @Override
    public void onConnectChanged(boolean isConnect, int wlanState) {
        updateBondState();
    }

    @Override
    public void skinChange(boolean isSk) {
        Log.d("skin","BaseActivity");
        // The drawables are applied again so the switches, title and buttons take on the new skin
        // without rebuilding the screen.
        applySkinDrawables();
    }
}
