/*
 * Keeps one counter per type in the preferences and raises it by one on each count call. Each
 * upload sends one type's current counter, with the region values from AppPreferences, through
 * CloudClient. A non-null answer subtracts what was sent rather than resetting, so counts made
 * while the request was out are kept. For example, if 3 are sent and 2 more are counted meanwhile,
 * 5 - 3 leaves 2.
 */
package com.priratia.vwentrynaviapp.core.userbehavi;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.CloudClient;

/**
 * Counts map downloads, POI sends and last-mile walks (kept in the "userbehavior" preferences) and
 * uploads the counts with the phone's province and adCode; a count is lowered only by what the
 * server accepted.
 */
public class UserBehaviorManager {
    private static final String TAG = "UserBehaviorManager";

    private static UserBehaviorManager instance;

    private final Context context;

    private final SharedPreferences counts;

    private UserBehaviorManager(Context context) {
        this.context = context.getApplicationContext();
        counts = this.context.getSharedPreferences("userbehavior", Context.MODE_PRIVATE);
    }

    public static synchronized UserBehaviorManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserBehaviorManager(context);
        }
        return instance;
    }

    public void countMap() {
        add("map", 1);
    }

    public void countPoi() {
        add("poi", 1);
    }

    public void countWalk() {
        add("walk", 1);
    }

    /**
     * synchronized plus commit() make each read-add-write finish before the next starts, so a
     * count and the upload's subtraction on this instance cannot overwrite each other.
     */
    private synchronized void add(String type, int n) {
        counts.edit().putInt(type, counts.getInt(type, 0) + n).commit();
    }

    public void upLoadMap() {
        upLoad("map");
    }

    public void upLoadPoi() {
        upLoad("poi");
    }

    public void upLoadWalk() {
        upLoad("walk");
    }

    private void upLoad(final String type) {
        final int count = counts.getInt(type, 0);
        // Nothing is sent for a zero count.
        if (count == 0) {
            return;
        }
        CloudClient.request(context, "usage", CloudClient.FORM, CloudClient.form("type", type, "count", String.valueOf(count),
                "province", AppPreferences.RegionPreferences.getProvince(context),
                "adCode", AppPreferences.RegionPreferences.getAdCode(context)), new CloudClient.Callback() {
            @Override
            public void onAnswer(String answer) {
                Logger.i(TAG, "upload " + type + " " + count + ": " + answer);
                // A null answer leaves the counter unchanged, so the same counts go out again on
                // the next upload.
                if (answer != null) {
                    add(type, -count);
                }
            }
        });
    }
}
