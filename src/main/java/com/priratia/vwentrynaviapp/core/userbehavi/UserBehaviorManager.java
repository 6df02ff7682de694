package com.priratia.vwentrynaviapp.core.userbehavi;

import android.content.Context;

/**
 * Counts map downloads, POI sends and last-mile walks and uploads the counts.
 */
public class UserBehaviorManager {
    private static UserBehaviorManager instance;

    private final Context context;

    private UserBehaviorManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserBehaviorManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserBehaviorManager(context);
        }
        return instance;
    }

    /** Counts one last-mile walk. */
    public void addWalk() {
    }

    public void upLoadMap() {
    }

    public void upLoadPoi() {
    }

    public void upLoadWalk() {
    }
}
