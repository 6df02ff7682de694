/*
 * Tracks the car link for the map update: a single instance holds the VIN that other code sets and
 * the time the car last connected. onConnectStateChanged reads the connection state from
 * ConnectManager and records the connect time. It then logs the VIN and that time, and passes the
 * new state to MapUpdateManager. BondTokenManager reads the VIN from here when it bonds.
 */
package com.priratia.svwentrynaviapp.mapupload.connection;

import android.content.Context;

import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.mapupload.MapUpdateManager;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;

/**
 * The connected car as the map update sees it: its VIN and the connection time.
 */
public class CarConnectionManager {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one object.
     */
    private static CarConnectionManager instance;

    private final Context context;

    private String carVin;

    private long timestamp;

    private CarConnectionManager(Context context) {
        // Keeping only the application context stops the singleton from holding on to an activity
        // that was passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized CarConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new CarConnectionManager(context);
        }
        return instance;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Notes when the car connected and tells the map update listeners. */
    public void onConnectStateChanged() {
        // The car counts as connected only when the WLAN state equals 102; any other value counts
        // as disconnected.
        boolean connected = ConnectManager.getInstantiation().getWlanState() == 102;
        if (connected) {
            // Set only on connect, so after a disconnect the log line still shows the time of the
            // last connection.
            timestamp = System.currentTimeMillis();
        }
        logInfo("connected " + connected + ", VIN " + carVin + ", since " + timestamp);
        MapUpdateManager.getInstance().notifyConnectStateChanged(connected);
    }

    public void setCarVin(String carVin) {
        this.carVin = carVin;
    }

    public String getCarVin() {
        return carVin;
    }

    public static void logInfo(String msg) {
        Logger.info("CarConnectionManager", msg);
    }
}
