/*
 * Manages the map server token and the car bonded to it. checkToken either confirms a stored token
 * or requests one, and BondTokenCallback finishes that flow asynchronously. bond and unbond post
 * the token with the connected car's VIN, or with none for unbond. One shared answer handler
 * stores the bonded VIN in preferences, where isBonded reads it, and notifies MapUpdateManager.
 */
package com.priratia.svwentrynaviapp.mapupload.token;

import android.content.Context;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.update.MyApp;
import com.priratia.svwentrynaviapp.mapupload.MapUpdateManager;
import com.priratia.svwentrynaviapp.mapupload.connection.CarConnectionManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.CloudClient;
import com.priratia.svwentrynaviapp.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map server's token (AppPreferences' map update access key) and the car (VIN) bonded to it.
 */
public class BondTokenManager {
    private static BondTokenManager instance;

    public static synchronized BondTokenManager getInstance() {
        if (instance == null) {
            instance = new BondTokenManager();
        }
        return instance;
    }

    /**
     * True when a token is stored; else asks the server for one, and BondTokenCallback opens the
     * map update screen when it arrives.
     */
    public boolean checkToken(Context context) {
        if (AppPreferences.getMapUpdateAccessKey(context) != null) {
            return true;
        }
        CloudClient.request(context, "token", CloudClient.FORM, CloudClient.form(), new BondTokenCallback(context));
        // Returns false at once; the caller learns of the new token only through the screen the
        // callback opens.
        return false;
    }

    public boolean isBonded() {
        // Reads the stored bonded VIN through MyApp's context, so no caller context is needed;
        // send keeps the value null while nothing is bonded.
        return AppPreferences.getConnectionBondCarCodingValue(MyApp.getInstance()) != null;
    }

    /** Bonds the connected car's VIN to the token at the server. */
    public void bond(Context context) {
        send(context, "bond", CarConnectionManager.getInstance(context).getCarVin());
    }

    public void unbond(Context context) {
        send(context, "unbond", null);
    }

    /** Keeps the VIN the server answers as bonded ("" none) and tells the listeners. */
    private void send(final Context context, String path, String vin) {
        CloudClient.request(context, path, CloudClient.FORM,
                CloudClient.form("token", AppPreferences.getMapUpdateAccessKey(context), "vin", vin), new CloudClient.Callback() {
                    @Override
                    public void onAnswer(String answer) {
                        try {
                            if (answer != null) {
                                String bonded = new JSONObject(answer).getString("vin");
                                // An empty answer VIN clears the stored value, so isBonded turns
                                // false. For example, {"vin":""} stores null and notifies false,
                                // while {"vin":"V1"} stores V1 and notifies true. A missing "vin"
                                // key throws, shows the toast and leaves the stored value as it
                                // was.
                                AppPreferences.setConnectionBondCarCodingValue(context, bonded.isEmpty() ? null : bonded);
                                MapUpdateManager.getInstance().notifyBondStateChanged(!bonded.isEmpty());
                                return;
                            }
                        } catch (JSONException e) {
                            // told below
                        }
                        StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_NETWORK_CONNECTION_FAILS_TOAST_Text));
                    }
                });
    }
}
