/*
 * Lists the Android permission groups requested at run time: fine and coarse location together,
 * and phone state alone.
 */
package com.priratia.svwentrynaviapp.poisendtocar.manager;

import android.Manifest;

/**
 * Permission groups requested at run time.
 */
public class PermissionCodes {
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
}
