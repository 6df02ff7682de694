/*
 * Maps a state code to one dialog activity and starts it from the application context, skipping
 * the start when that activity's own static visibility flag says it is already up. Callers pass
 * one of the constants to showDiaState, or a cause to showDisconnect. showDisconnect opens the
 * disconnect screen and hands the cause along as the "window_state" extra.
 */
package com.priratia.vwentrynaviapp.core.connect;

import android.content.Context;
import android.content.Intent;

import com.priratia.svwentrynaviapp.about.update.MyApp;
import com.priratia.svwentrynaviapp.fromhu.CarModeActivity;
import com.priratia.svwentrynaviapp.fromhu.ConnDisconnectActivity;
import com.priratia.svwentrynaviapp.fromhu.HeartStopActivity;
import com.priratia.svwentrynaviapp.fromhu.HuReject3Activity;
import com.priratia.svwentrynaviapp.fromhu.HuRejectActivity;
import com.priratia.svwentrynaviapp.fromhu.LoadingActivity;
import com.priratia.svwentrynaviapp.fromhu.MapUpStopActivity;
import com.priratia.svwentrynaviapp.fromhu.TimeErroModeActivity;
import com.priratia.svwentrynaviapp.fromhu.WifiStopActivity;
import com.priratia.vwentrynaviapp.core.udpconncet.PassWordActivity;

/**
 * Opens the dialog screen that belongs to a connection state, unless it is showing already.
 */
public class ConnectWindowManager {
    /**
     * These are the state codes that showDiaState and showDisconnect accept. They start at 1
     * because start treats 0 as "no state" and then adds no extra.
     */
    public static final int WIFI_STOP = 1;
    public static final int HEART_STOP = 2;
    public static final int MAP_UP_STOP = 3;
    public static final int HU_REJECT = 4;
    public static final int HU_REJECT3 = 5;
    public static final int CAR_MODE = 6;
    public static final int TIME_ERROR = 7;
    public static final int PASSWORD = 8;
    public static final int LOADING = 9;

    /**
     * Created lazily by getInstantiation. The class keeps no other state, so every call reads the
     * activities' flags afresh.
     */
    private static ConnectWindowManager instance;

    public static synchronized ConnectWindowManager getInstantiation() {
        if (instance == null) {
            instance = new ConnectWindowManager();
        }
        return instance;
    }

    /**
     * Every case passes 0, so these dialogs start without the extra. An unknown code falls to
     * default and opens nothing.
     */
    public void showDiaState(int windowState) {
        switch (windowState) {
            case WIFI_STOP:
                start(WifiStopActivity.class, WifiStopActivity.isShowing, 0);
                break;
            case HEART_STOP:
                start(HeartStopActivity.class, HeartStopActivity.visible, 0);
                break;
            case MAP_UP_STOP:
                start(MapUpStopActivity.class, MapUpStopActivity.isShowing, 0);
                break;
            case HU_REJECT:
                start(HuRejectActivity.class, HuRejectActivity.visible, 0);
                break;
            case HU_REJECT3:
                start(HuReject3Activity.class, HuReject3Activity.visible, 0);
                break;
            case CAR_MODE:
                start(CarModeActivity.class, CarModeActivity.visible, 0);
                break;
            case TIME_ERROR:
                start(TimeErroModeActivity.class, TimeErroModeActivity.isShowing, 0);
                break;
            case PASSWORD:
                start(PassWordActivity.class, PassWordActivity.isPassWordActivity, 0);
                break;
            case LOADING:
                start(LoadingActivity.class, LoadingActivity.isShowing, 0);
                break;
            default:
                break;
        }
    }

    /** ConnDisconnectActivity, whose info button opens the dialog of cause (a state above). */
    public void showDisconnect(int cause) {
        // A cause of 0 starts the screen without the extra. For example,
        // showDisconnect(HEART_STOP) sends window_state 2.
        start(ConnDisconnectActivity.class, ConnDisconnectActivity.visible, cause);
    }

    private void start(Class<?> screen, boolean showing, int windowState) {
        // showing is the value the caller read from the activity's static field at the moment of
        // the call. When it is true, nothing is started.
        if (!showing) {
            Context app = MyApp.getInstance();
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context, not from an activity.
            Intent intent = new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(windowState == 0 ? intent : intent.putExtra("window_state", windowState));
        }
    }
}
