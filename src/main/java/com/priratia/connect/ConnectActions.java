/*
 * Holds the intent action strings for connection start, end and failure, and for WLAN failure and
 * end.
 */
package com.priratia.connect;

/**
 * 连接相关的Action常量。
 */
public class ConnectActions {
    public static String connectStartAction = "com.priratia.vwentrynaviapp.core.connect.START";
    public static String connectEndAction = "com.priratia.vwentrynaviapp.core.connect.END";

    public static String connectFailureAction = "com.priratia.vwentrynaviapp.core.connect.FAILURE";

    public static String wlanFailureAction = "com.priratia.svwentrynaviapp.core.connect.wlan.FAILURE";
    public static String wlanEndAction = "com.priratia.svwentrynaviapp.core.connect.wlan.END";
}
