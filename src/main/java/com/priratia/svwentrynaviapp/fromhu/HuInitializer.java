/*
 * Registers the given context as the app's main activity and as TransPort's result listener; it
 * must be a MainActivity, or the casts throw ClassCastException.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.content.Context;

import com.priratia.svwentrynaviapp.about.update.MyApp;
import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.vwentrynaviapp.core.udpconncet.TransPort;

/**
 * Hooks the home screen into the head-unit connection.
 */
public class HuInitializer {

    public static void init(Context context) {
        MyApp.setMainActivity((MainActivity) context);
        TransPort.setTransResultListener((MainActivity) context);
    }
}
