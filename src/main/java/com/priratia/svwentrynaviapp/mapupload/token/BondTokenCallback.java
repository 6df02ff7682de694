/*
 * Handles the server's reply to a token request: it stores the token from the JSON answer and
 * opens the map update screen, or else shows the network failure toast.
 */
package com.priratia.svwentrynaviapp.mapupload.token;

import android.content.Context;
import android.content.Intent;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.mapupload.MapUpLoadActivity;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.CloudClient;
import com.priratia.svwentrynaviapp.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a token request to the server: keeps the token and opens the map update screen.
 */
public class BondTokenCallback implements CloudClient.Callback {
    private final Context context;

    public BondTokenCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onAnswer(String answer) {
        try {
            if (answer != null) {
                // The key is stored before the screen starts, so the screen can read it. An answer
                // without a string "token" throws JSONException and, like a null answer, ends in
                // the toast below.
                AppPreferences.setMapUpdateAccessKey(context, new JSONObject(answer).getString("token"));
                context.startActivity(new Intent(context, MapUpLoadActivity.class));
                return;
            }
        } catch (JSONException e) {
            // told below
        }
        StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_NETWORK_CONNECTION_FAILS_TOAST_Text));
    }
}
