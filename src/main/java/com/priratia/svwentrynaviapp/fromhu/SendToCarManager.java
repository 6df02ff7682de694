/*
 * Lazily created singleton that turns a PoiModel into a JSON message of type "poi" and either
 * sends it to the car at once or stores it in AppPreferences. Sending runs on a background thread
 * that asks ConnectViwiMananger for a "poiresult" answer to each message. A positive answer counts
 * the POI in UserBehaviorManager and shows a toast on the main thread, while a missing or negative
 * one opens FailedSentActivity. When not connected, the POI is saved and, if the WLAN settings ask
 * for reminders, WaitSentActivity explains that it will be sent later.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.util.WlanSettings;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;
import com.priratia.vwentrynaviapp.core.connect.ConnectViwiMananger;
import com.priratia.vwentrynaviapp.core.connect.ViwiService;
import com.priratia.vwentrynaviapp.core.userbehavi.UserBehaviorManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends a POI to the car, or keeps it for the next connection.
 */
public class SendToCarManager {
    private static final String TAG = "SendToCarManager";

    private static SendToCarManager instance;

    public static synchronized SendToCarManager getInstance() {
        if (instance == null) {
            instance = new SendToCarManager();
        }
        return instance;
    }

    /**
     * Connected: sends {"type":"poi",...}; the HU answering ok shows a toast, else FailedSentActivity opens.
     * Not connected: keeps it and, while remind is on, says so in WaitSentActivity.
     */
    public void sendPoi(PoiModel poi, final Activity activity, final ViwiService.ViwiBinder binder) {
        final JSONObject msg;
        try {
            // org.json's put throws JSONException for a NaN or infinite double, so such a
            // coordinate is logged and the POI is dropped without being saved.
            msg = new JSONObject().put("type", "poi").put("name", poi.getName()).put("address", poi.getAddress())
                    .put("lat", poi.getLatitude()).put("lng", poi.getLongitude());
        } catch (JSONException e) {
            Logger.d(TAG, "poi: " + e);
            return;
        }
        // The message goes out at once only when a binder is given and the WLAN state equals 102;
        // otherwise it is stored below.
        if (binder != null && ConnectManager.getInstantiation().getWlanState() == 102) {
            send(activity, Collections.singletonList(msg));
            return;
        }
        Set<String> saved = AppPreferences.getPoiSave(activity);
        // Copied into a new set before adding, so the set read from AppPreferences is not changed
        // in place. Messages are stored as strings, so the same POI saved twice is kept once.
        saved = saved == null ? new HashSet<String>() : new HashSet<String>(saved);
        saved.add(msg.toString());
        AppPreferences.setPoiSave(activity, saved);
        // The POI is saved whether or not the reminder screen is shown.
        if (new WlanSettings(activity).isRemind()) {
            activity.startActivity(new Intent(activity, WaitSentActivity.class)
                    .putExtra("content", StringUtil.getString(activity, R.string.LANG_SEND_WAIT_MSG_Text))
                    .putExtra("buttoncontent", StringUtil.getString(activity, R.string.LANG_SEND_FAIL_MSG_OK)));
        }
    }

    /**
     * Sends the POIs to the connected car in turn, off the main thread: each that the HU answers
     * ok is counted and shows a toast, else FailedSentActivity opens.
     */
    public void send(final Context context, final List<JSONObject> pois) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // One thread sends all messages in turn, so each request waits for the previous one's
        // answer or its 5000 timeout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (JSONObject msg : pois) {
                    // A null answer, or one without ok set to true, counts as a failure for this
                    // POI only, and the loop goes on with the next one.
                    JSONObject answer = ConnectViwiMananger.getInstantiation().request(msg, "poiresult", 5000);
                    if (answer == null || !answer.optBoolean("ok")) {
                        // NEW_TASK is added because the context may not be an Activity and this
                        // call runs off the main thread.
                        context.startActivity(new Intent(context, FailedSentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else {
                        UserBehaviorManager.getInstance(context).countPoi();
                        // The toast is posted to the main looper because Toast must be shown from
                        // the main thread, not from this worker.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_SEND_SUCCESS_Text));
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
