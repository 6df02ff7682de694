package com.priratia.vwentrynaviapp.core.connect;

import android.content.Context;

/**
 * Registers the phone with the head unit over the open link and keeps the registration state.
 */
public class ConnectViwiMananger {
    public static boolean isNeedSubscribe = false;

    public static int ConnectSate = 104;

    private static ConnectViwiMananger instance;

    public static synchronized ConnectViwiMananger getInstantiation() {
        if (instance == null) {
            instance = new ConnectViwiMananger();
        }
        return instance;
    }

    public void mainDisconnect(Context context) {
    }

    public void registrationProcessStartedCancel() {
    }
}
