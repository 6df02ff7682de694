package com.priratia.vwentrynaviapp.core.udpconncet;

/**
 * The TCP link to the head unit.
 */
public class TransPort {
    public static String appName = "android_svw";

    public interface TransResultListener {
        void getResult(int result, Object obj);
    }
}
