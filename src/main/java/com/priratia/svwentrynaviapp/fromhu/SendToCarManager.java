package com.priratia.svwentrynaviapp.fromhu;

import android.app.Activity;

import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.vwentrynaviapp.core.connect.ViwiService;

/**
 * Sends a POI to the car, or keeps it for the next connection.
 */
public class SendToCarManager {
    private static SendToCarManager instance;

    public static synchronized SendToCarManager getInstance() {
        if (instance == null) {
            instance = new SendToCarManager();
        }
        return instance;
    }

    public void sendPoi(PoiModel poi, Activity activity, ViwiService.ViwiBinder binder) {
    }
}
