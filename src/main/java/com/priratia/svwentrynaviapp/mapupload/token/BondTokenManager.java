package com.priratia.svwentrynaviapp.mapupload.token;

import android.content.Context;

/**
 * The map server's token and the car (VIN) bonded to it.
 */
public class BondTokenManager {
    private static BondTokenManager instance;

    public static synchronized BondTokenManager getInstance() {
        if (instance == null) {
            instance = new BondTokenManager();
        }
        return instance;
    }

    public boolean checkToken(Context context) {
        return false;
    }

    public boolean isBonded() {
        return false;
    }

    public void bond(Context context) {
    }

    public void unbond(Context context) {
    }
}
