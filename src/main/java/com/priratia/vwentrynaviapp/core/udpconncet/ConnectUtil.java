package com.priratia.vwentrynaviapp.core.udpconncet;

import android.content.Context;

/**
 * Finds the head unit on the car's Wi-Fi by UDP and keeps the Wi-Fi and hotspot states.
 */
public class ConnectUtil {
    public static int dialogPassWord = 0;

    public static int WifiConnectState = 0;

    public static int HotPotConnectState = 0;

    public static boolean isPermitReconnect = true;

    public static boolean isCanSendUdp = false;

    private static ConnectUtil instance;

    private String wifiName;

    private String huBluetoothName;

    public static synchronized ConnectUtil getInstance() {
        if (instance == null) {
            instance = new ConnectUtil();
        }
        return instance;
    }

    public void initUDPALL(Context context) {
    }

    public void stopTimer() {
    }

    public void stopUdpReceive() {
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getHUBluetoothName() {
        return huBluetoothName;
    }
}
