/*
 * Exposes the connection manager's send and request to bound clients. The service holds no state
 * beyond one binder, and every call goes straight to the ConnectViwiMananger singleton, so all
 * bound clients share the same link.
 */
package com.priratia.vwentrynaviapp.core.connect;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.json.JSONObject;

/**
 * Bound service whose binder carries messages to the head unit over the open link.
 */
public class ViwiService extends Service {

    public class ViwiBinder extends Binder {
        /** Sends msg (a JSON object with a "type") to the HU; false when not connected. */
        public boolean send(JSONObject msg) {
            return ConnectViwiMananger.getInstantiation().send(msg);
        }

        /**
         * Sends msg and waits for the HU's next message of answerType, or null (not connected, no
         * answer within timeoutMs). Blocks: call it off the main thread.
         */
        public JSONObject request(JSONObject msg, String answerType, long timeoutMs) {
            return ConnectViwiMananger.getInstantiation().request(msg, answerType, timeoutMs);
        }
    }

    /**
     * Every binding gets this same binder object.
     */
    private final ViwiBinder binder = new ViwiBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
