/*
 * Drives one registration session with the head unit over a TransPort link and publishes the
 * outcome as the states 101, 102 and 104. connect opens the link and sets 101, and onOpen then
 * sends a register with an empty code. onMessage hands answers for a pending request straight to
 * the waiting thread and posts every other message to handle on the main thread. A registered
 * answer stores the car's model and VIN, may switch the skin, then sets 102, subscribes when asked
 * and sends any saved POIs. Every link callback first checks that it comes from the current link,
 * so events of a replaced or closed link are dropped.
 */
package com.priratia.vwentrynaviapp.core.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.priratia.connect.ConnectActions;
import com.priratia.svwentrynaviapp.fromhu.AutoInfo;
import com.priratia.svwentrynaviapp.fromhu.CarImageHelper;
import com.priratia.svwentrynaviapp.fromhu.CarInfo;
import com.priratia.svwentrynaviapp.fromhu.LMNDialogActivity;
import com.priratia.svwentrynaviapp.fromhu.LastMileController;
import com.priratia.svwentrynaviapp.fromhu.LoadingActivity;
import com.priratia.svwentrynaviapp.fromhu.SendToCarManager;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.mapupload.MapUpdateManager;
import com.priratia.svwentrynaviapp.mapupload.connection.CarConnectionManager;
import com.priratia.svwentrynaviapp.skin.SkinManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.WlanSettings;
import com.priratia.vwentrynaviapp.core.udpconncet.PassWordActivity;
import com.priratia.vwentrynaviapp.core.udpconncet.TransPort;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Registers the phone with the head unit over the open link and keeps the registration state.
 * Everything but the answers to waiting requests is handled on the main thread.
 */
public class ConnectViwiMananger implements TransPort.LinkListener {
    /**
     * Read in connected: when true, a subscribe message is sent after registration, and only then
     * are lastmile messages handled.
     */
    public static boolean isNeedSubscribe = false;

    /**
     * Mirrors the state given to ConnectManager; the public send works only while it is 102.
     */
    public static int ConnectSate = 104;

    private static final String TAG = "ConnectViwiMananger";

    /** No heartbeat for this long ends the connection. */
    private static final int HEARTBEAT_TIMEOUT = 6000;

    private static ConnectViwiMananger instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Requests waiting for an answer of a type. */
    private final List<Map.Entry<String, BlockingQueue<JSONObject>>> waiting = new ArrayList<Map.Entry<String, BlockingQueue<JSONObject>>>();

    /**
     * volatile because request reads it on a caller thread while the main thread replaces it;
     * callbacks compare their TransPort with it to tell stale events apart.
     */
    private volatile TransPort link;

    /**
     * Set by connect; the broadcasts and preference reads below use this context.
     */
    private Context context;

    /**
     * True only after a subscribe was sent on the current connection; connect and end clear it.
     */
    private boolean subscribed;

    public static synchronized ConnectViwiMananger getInstantiation() {
        if (instance == null) {
            instance = new ConnectViwiMananger();
        }
        return instance;
    }

    /** Opens the link to the HU found by discovery (state 101). */
    public void connect(Context context, String host, int port) {
        this.context = context;
        // Reset before the new link exists, so lastmile messages of the new session wait for their
        // own subscribe.
        subscribed = false;
        setState(101);
        context.sendBroadcast(new Intent(ConnectActions.connectStartAction).setPackage(context.getPackageName()));
        // Replacing the field makes callbacks from any earlier link fail the identity checks and
        // be dropped.
        link = new TransPort(host, port, this);
    }

    /** Sends the registration with the pairing code ("" when none). */
    public void register(String code) {
        try {
            // Uses the static send, which skips the 102 check, because registration happens before
            // the state reaches 102.
            send(link, new JSONObject().put("type", "register").put("app", TransPort.appName)
                    .put("time", System.currentTimeMillis()).put("code", code));
        } catch (JSONException e) {
            Logger.d(TAG, "register: " + e);
        }
    }

    private static boolean send(TransPort link, JSONObject msg) {
        return link != null && link.send(msg);
    }

    /** Sends msg over the link; false when not connected. */
    public boolean send(JSONObject msg) {
        return ConnectSate == 102 && send(link, msg);
    }

    /**
     * Sends msg and waits (off the main thread) for the HU's next message of answerType; null when
     * not connected or no answer came in time.
     */
    public JSONObject request(JSONObject msg, String answerType, long timeoutMs) {
        // Each request gets its own queue of capacity 1, which holds the single answer onMessage
        // offers.
        Map.Entry<String, BlockingQueue<JSONObject>> entry =
                new AbstractMap.SimpleEntry<String, BlockingQueue<JSONObject>>(answerType, new ArrayBlockingQueue<JSONObject>(1));
        // Registered before sending, so a reply that arrives quickly is not missed.
        synchronized (waiting) {
            waiting.add(entry);
        }
        try {
            // Blocks the calling thread for up to timeoutMs; poll returns null on timeout.
            return send(msg) ? entry.getValue().poll(timeoutMs, TimeUnit.MILLISECONDS) : null;
        } catch (InterruptedException e) {
            return null;
        } finally {
            synchronized (waiting) {
                // Removed in every case, so a late answer of this type goes to handle instead.
                waiting.remove(entry);
            }
        }
    }

    @Override
    public void onOpen(final TransPort open) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // register runs only if this link is still the current one when the post runs.
                if (open == link) {
                    register("");
                }
            }
        });
    }

    @Override
    public void onMessage(final TransPort from, final JSONObject msg) {
        // Runs on the link's thread; the oldest waiting entry for the type takes the message, and
        // returning right after the removal also ends the loop over the changed list.
        synchronized (waiting) {
            for (Map.Entry<String, BlockingQueue<JSONObject>> entry : waiting) {
                if (entry.getKey().equals(msg.optString("type"))) {
                    waiting.remove(entry);
                    entry.getValue().offer(msg);
                    return;
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Messages from a link that has since been replaced are dropped.
                if (from == link) {
                    handle(msg);
                }
            }
        });
    }

    @Override
    public void onClosed(final TransPort closed, final boolean timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (closed != link) {
                    return;
                }
                // Cleared before end, so fail and send no longer find this link.
                link = null;
                // Captured before end sets 104, so the disconnect window appears only for a link
                // that had finished registering.
                boolean wasConnected = ConnectSate == 102;
                end();
                if (PassWordActivity.instance != null) {
                    PassWordActivity.instance.finish();
                }
                if (wasConnected) {
                    // A heartbeat timeout gives HEART_STOP; otherwise WIFI_STOP when
                    // MapUpdateManager allows updates and MAP_UP_STOP when it does not.
                    ConnectWindowManager.getInstantiation().showDisconnect(timeout ? ConnectWindowManager.HEART_STOP
                            : MapUpdateManager.isUpdateAllowed() ? ConnectWindowManager.WIFI_STOP : ConnectWindowManager.MAP_UP_STOP);
                }
            }
        });
    }

    private void handle(JSONObject msg) {
        ConnectWindowManager windows = ConnectWindowManager.getInstantiation();
        // Unknown types fall to default and are dropped.
        switch (msg.optString("type")) {
            case "registered":
                onRegistered(msg);
                break;
            case "password":
                windows.showDiaState(ConnectWindowManager.PASSWORD);
                break;
            case "reject":
                // fail runs first, so the link is closed and 104 is broadcast before any dialog
                // opens.
                fail();
                // In a row: the first sets HuReject, the second HuReject3, the third opens HuReject3 and resets both.
                if (AppPreferences.isHuReject3(context)) {
                    resetRejects();
                    windows.showDiaState(ConnectWindowManager.HU_REJECT3);
                } else {
                    if (AppPreferences.getHuReject(context)) {
                        AppPreferences.setHuReject3(context, true);
                    }
                    AppPreferences.setHuReject(context, true);
                    windows.showDiaState(ConnectWindowManager.HU_REJECT);
                }
                break;
            case "mismatch":
                fail();
                windows.showDiaState(ConnectWindowManager.CAR_MODE);
                break;
            case "timeerror":
                fail();
                windows.showDiaState(ConnectWindowManager.TIME_ERROR);
                break;
            case "lastmile":
                // Without a subscribe on this connection, lastmile events are ignored.
                if (subscribed) {
                    onLastMile(msg);
                }
                break;
            default:
                break;
        }
    }

    private void resetRejects() {
        AppPreferences.setHuReject(context, false);
        AppPreferences.setHuReject3(context, false);
    }

    private void onRegistered(JSONObject msg) {
        // Captured so the delayed branch can check whether the same link is still current after
        // its wait.
        final TransPort registered = link;
        final String ssid = msg.optString("ssid");
        String model = msg.optString("model");
        // A successful registration clears the reject count.
        resetRejects();
        new WlanSettings(context).setCarModel(model);
        CarConnectionManager.getInstance(context).setCarVin(msg.optString("vin"));
        // From here the link is held to the heartbeat timeout.
        registered.setTimeout(HEARTBEAT_TIMEOUT);
        // Model type 1002 decides the wanted skin; if it matches the stored one, the state goes to
        // 102 at once.
        final boolean sk = CarImageHelper.getModelType(model) == 1002;
        if (sk == AppPreferences.isSkinSk(context)) {
            connected(ssid);
            return;
        }
        // Otherwise the loading window shows while the skin changes, and 102 is set one second
        // later.
        ConnectWindowManager.getInstantiation().showDiaState(ConnectWindowManager.LOADING);
        // After 1000 ms the skin is stored and announced even if the link has dropped meanwhile;
        // only the step to 102 checks the link.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppPreferences.setSkinSk(context, sk);
                SkinManager.getInstance().notifySkinChanged(sk);
                if (LoadingActivity.instance != null) {
                    LoadingActivity.instance.finish();
                }
                if (registered == link) {
                    connected(ssid);
                }
            }
        }, 1000);
    }

    private void connected(String ssid) {
        // 102 is set first, so the subscribe and POI sends below pass send's state check.
        setState(102);
        if (TransPort.getTransResultListener() != null) {
            TransPort.getTransResultListener().onResult(0, ssid);
        }
        context.sendBroadcast(new Intent(ConnectActions.connectEndAction).setPackage(context.getPackageName()));
        try {
            if (isNeedSubscribe) {
                // subscribed records that the message was sent, not that the head unit accepted
                // it.
                subscribed = send(new JSONObject().put("type", "subscribe"));
            }
            // POIs saved while offline are sent as one batch and the stored set is then emptied; a
            // malformed entry throws JSONException, which skips the send and keeps the set.
            Set<String> saved = AppPreferences.getPoiSave(context);
            if (saved != null) {
                List<JSONObject> pois = new ArrayList<JSONObject>();
                for (String poi : saved) {
                    pois.add(new JSONObject(poi));
                }
                SendToCarManager.getInstance().send(context, pois);
                AppPreferences.setPoiSave(context, new HashSet<String>());
            }
        } catch (JSONException e) {
            Logger.d(TAG, "after registration: " + e);
        }
    }

    /** A last-mile event: keep the car and destination, open (or update) the dialog. */
    private void onLastMile(JSONObject msg) {
        // A missing show field gives 0.
        int show = msg.optInt("show");
        WlanSettings settings = new WlanSettings(context);
        // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an activity.
        Intent intent = new Intent(context, LMNDialogActivity.class).putExtra("showType", show)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JSONObject car = msg.optJSONObject("car");
        if (car != null) {
            // optDouble gives NaN for a missing lat or lng, and optLong gives 0 for a missing
            // time; these values are stored as they come.
            CarInfo info = new CarInfo(car.optString("name"), car.optString("address"), car.optDouble("lat"),
                    car.optDouble("lng"), car.optLong("time"));
            settings.setCarInfo(info);
            intent.putExtra("carInformation", info);
        }
        JSONObject auto = msg.optJSONObject("auto");
        if (auto != null) {
            AutoInfo info = new AutoInfo(auto.optString("name"), auto.optString("address"), auto.optDouble("lat"),
                    auto.optDouble("lng"), auto.optLong("time"));
            settings.setAutoInfo(info);
            intent.putExtra("autoInformation", info);
            // State 1 is set only when the event carries a destination.
            LastMileController.getInstance().setState(1);
        }
        LastMileController.getInstance().setShowType(show);
        context.startActivity(intent);
    }

    private void setState(int state) {
        ConnectSate = state;
        // ConnectManager passes the new state to CarConnectionManager and to the listeners on the
        // main thread.
        ConnectManager.getInstantiation().setWlanState(state);
    }

    /** Closes the link: state 104 and the failure broadcast. */
    private void fail() {
        if (link != null) {
            link.close();
            link = null;
        }
        end();
    }

    private void end() {
        subscribed = false;
        // Only a real change to 104 sends the failure broadcast, so repeated fail or end calls
        // broadcast once.
        if (ConnectSate != 104) {
            setState(104);
            context.sendBroadcast(new Intent(ConnectActions.connectFailureAction).setPackage(context.getPackageName()));
        }
    }

    /** Closes the link on purpose, without a dialog. */
    public void mainDisconnect(Context context) {
        fail();
    }

    public void registrationProcessStartedCancel() {
        // The password window closes first, then fail drops the link and broadcasts the failure if
        // the state was not already 104.
        if (PassWordActivity.instance != null) {
            PassWordActivity.instance.finish();
        }
        fail();
    }
}
