package com.priratia.vwentrynaviapp.core.udpconncet;

import android.app.Activity;

/**
 * Asks for the pairing code that the head unit shows.
 */
public class PassWordActivity extends Activity {
    public static boolean isPassWordActivity = false;
}
