package com.priratia.svwentrynaviapp.mapupload;

import android.content.Context;

import com.priratia.svwentrynaviapp.mapupload.token.BondTokenCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Map update state: the server's packages, transfers and their listeners.
 */
public class MapUpdateManager {
    private static MapUpdateManager instance;

    private static boolean transferRunning = false;

    private static boolean syncing = false;

    private final List<MapUpdateListener> listeners = new ArrayList<MapUpdateListener>();

    private Context context;

    public interface MapUpdateListener {
        void onUpdateStateChanged();

        void onBondStateChanged(boolean isBonded);

        void onDisconnectRequested(boolean isCarConnection);

        void onConnectStateChanged(boolean isCarConnection);

        void onTokenChanged(BondTokenCallback cb);
    }

    public static synchronized MapUpdateManager getInstance() {
        if (instance == null) {
            instance = new MapUpdateManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void checkUpdate(Context context) {
    }

    public void addListener(MapUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MapUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * False while a package is synced to the car.
     */
    public static boolean isUpdateAllowed() {
        return !syncing;
    }

    /**
     * False while a download or a sync runs.
     */
    public static boolean canSwitchTab() {
        return !transferRunning && !syncing;
    }
}
