package com.priratia.vwentrynaviapp.core.connect;

/**
 * Opens the dialog screen that belongs to a connection state.
 */
public class ConnectWindowManager {
    private static ConnectWindowManager instance;

    public static synchronized ConnectWindowManager getInstantiation() {
        if (instance == null) {
            instance = new ConnectWindowManager();
        }
        return instance;
    }

    public void showDiaState(int windowState) {
    }
}
