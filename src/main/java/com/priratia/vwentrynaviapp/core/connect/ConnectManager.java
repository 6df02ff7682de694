package com.priratia.vwentrynaviapp.core.connect;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the link state to the car's head unit (101 connecting, 102 connected, 104 not connected)
 * and the listeners that are told of each change.
 */
public class ConnectManager {
    private static ConnectManager instance;

    private final List<ConnectListenerInterface> listeners = new ArrayList<ConnectListenerInterface>();

    private int wlanConnected = 104;

    private boolean connected;

    private boolean commonWlan;

    public interface ConnectListenerInterface {
        void isConnect(boolean isConnect, int isWlanConnect);
    }

    public static synchronized ConnectManager getInstantiation() {
        if (instance == null) {
            instance = new ConnectManager();
        }
        return instance;
    }

    public int isWlanConnected() {
        return wlanConnected;
    }

    public void setWlanConnected(int state) {
        wlanConnected = state;
        List<ConnectListenerInterface> copy;
        synchronized (listeners) {
            copy = new ArrayList<ConnectListenerInterface>(listeners);
        }
        for (ConnectListenerInterface listener : copy) {
            listener.isConnect(state == 102, state);
        }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCommonWlan(boolean commonWlan) {
        this.commonWlan = commonWlan;
    }

    public void bindViwiService(Context context) {
    }

    public void unBindViwiService(Context context) {
    }

    public ViwiService.ViwiBinder getBinder(Context context) {
        return null;
    }

    public void addConnectListener(ConnectListenerInterface listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeConnectListener(ConnectListenerInterface listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
