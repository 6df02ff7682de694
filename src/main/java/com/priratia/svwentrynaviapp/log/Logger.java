/*
 * Wraps android.util.Log so that every call is dropped unless the app instance exists and the
 * log-print preference is on. The check runs on each call, so switching the preference takes
 * effect at once.
 */
package com.priratia.svwentrynaviapp.log;

import android.util.Log;

import com.priratia.svwentrynaviapp.about.update.MyApp;
import com.priratia.svwentrynaviapp.util.AppPreferences;

/**
 * Log output of the app: d/debug at debug level, i/info/log at info level, only while the
 * engineering mode's log print is on (AppPreferences.isLogPrint).
 */
public class Logger {

    private static boolean isPrinting() {
        // False while MyApp.getInstance is null, so logging before it is set prints nothing.
        return MyApp.getInstance() != null && AppPreferences.isLogPrint(MyApp.getInstance());
    }

    public static void d(String tag, String msg) {
        if (isPrinting()) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isPrinting()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isPrinting()) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (isPrinting()) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (isPrinting()) {
            Log.i(tag, msg);
        }
    }
}
