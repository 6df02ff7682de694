package com.priratia.svwentrynaviapp.about.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for a newer app version and offers it.
 */
public class AppUpdateManager {
    private static AppUpdateManager instance;

    private final Context context;

    private final List<AppUpdateListener> listeners = new ArrayList<AppUpdateListener>();

    private boolean manualCheck;

    private Activity activity;

    public interface AppUpdateListener {
        void onUpdateCheckStart(boolean explicit);

        void onUpdateCheckResult(VersionInfo info, boolean explicit);
    }

    private AppUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager(context);
        }
        return instance;
    }

    public void addOnAppUpdateListener(AppUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnAppUpdateListener(AppUpdateListener listener) {
        listeners.remove(listener);
    }

    public void checkUpdate(boolean explicit) {
    }

    public int getLocalVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void setManualCheck(boolean manualCheck) {
        this.manualCheck = manualCheck;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
