/*
 * Wraps the private wlan_settings SharedPreferences for connection settings and the last
 * parked-car and destination data from the head unit. Every setter writes through apply, so the
 * next read sees the change at once while the disk write happens in the background. CarInfo and
 * AutoInfo are each spread over five keys. Coordinates are stored as the raw long bits of the
 * double, because SharedPreferences has no double type, and getDouble turns them back.
 */
package com.priratia.svwentrynaviapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratia.svwentrynaviapp.fromhu.AutoInfo;
import com.priratia.svwentrynaviapp.fromhu.CarInfo;

/**
 * Settings and the last data received from the head unit, in the preferences file
 * "wlan_settings". Create one per use; all instances read and write the same file.
 */
public class WlanSettings {
    private static final String FILE_NAME = "wlan_settings";
    private static final String KEY_CAR_MODEL = "car_model";
    private static final String KEY_REMIND = "remind";
    private static final String KEY_DOWNLOAD_OVER_WLAN = "download_over_wlan";
    // CarInfo fields; the time key marks that a CarInfo is stored.
    private static final String KEY_CAR_NAME = "car_name";
    private static final String KEY_CAR_LOCATION = "car_location";
    private static final String KEY_CAR_LATITUDE = "car_latitude";
    private static final String KEY_CAR_LONGITUDE = "car_longitude";
    private static final String KEY_CAR_TIME = "car_time";
    // AutoInfo fields; the time key marks that an AutoInfo is stored.
    private static final String KEY_AUTO_NAME = "auto_name";
    private static final String KEY_AUTO_LOCATION = "auto_location";
    private static final String KEY_AUTO_LATITUDE = "auto_latitude";
    private static final String KEY_AUTO_LONGITUDE = "auto_longitude";
    private static final String KEY_AUTO_TIME = "auto_time";

    private final SharedPreferences preferences;

    public WlanSettings(Context context) {
        // The same name and mode give the same preferences object within the process, so instances
        // also share in-memory state.
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Model code of the connected car, null when none was received yet. */
    public String getCarModel() {
        return preferences.getString(KEY_CAR_MODEL, null);
    }

    public void setCarModel(String carModel) {
        // A null carModel removes the key, so getCarModel returns null again.
        preferences.edit().putString(KEY_CAR_MODEL, carModel).apply();
    }

    /** The last CarInfo (parked car) from the head unit, null when none is stored. */
    public CarInfo getCarInfo() {
        // Only the time key is tested; a store that has it but lacks another key gives null
        // strings or 0.0 coordinates.
        if (!preferences.contains(KEY_CAR_TIME)) {
            return null;
        }
        return new CarInfo(preferences.getString(KEY_CAR_NAME, null),
                preferences.getString(KEY_CAR_LOCATION, null),
                getDouble(KEY_CAR_LATITUDE), getDouble(KEY_CAR_LONGITUDE),
                preferences.getLong(KEY_CAR_TIME, 0));
    }

    /** Stores info as the last CarInfo; null removes the stored one. */
    public void setCarInfo(CarInfo info) {
        // One editor applies all five keys together, so a reader never sees half of a CarInfo.
        SharedPreferences.Editor editor = preferences.edit();
        if (info == null) {
            editor.remove(KEY_CAR_NAME).remove(KEY_CAR_LOCATION).remove(KEY_CAR_LATITUDE)
                    .remove(KEY_CAR_LONGITUDE).remove(KEY_CAR_TIME);
        } else {
            // doubleToLongBits keeps the exact value, so a latitude such as 31.23 is read back bit
            // for bit.
            editor.putString(KEY_CAR_NAME, info.getCarLocName())
                    .putString(KEY_CAR_LOCATION, info.getCarLocation())
                    .putLong(KEY_CAR_LATITUDE, Double.doubleToLongBits(info.getCarLatitude()))
                    .putLong(KEY_CAR_LONGITUDE, Double.doubleToLongBits(info.getCarLongitude()))
                    .putLong(KEY_CAR_TIME, info.getCarSandTime());
        }
        editor.apply();
    }

    /** The last AutoInfo (destination) from the head unit, null when none is stored. */
    public AutoInfo getAutoInfo() {
        // Same rule as getCarInfo: the time key alone decides whether an AutoInfo exists.
        if (!preferences.contains(KEY_AUTO_TIME)) {
            return null;
        }
        return new AutoInfo(preferences.getString(KEY_AUTO_NAME, null),
                preferences.getString(KEY_AUTO_LOCATION, null),
                getDouble(KEY_AUTO_LATITUDE), getDouble(KEY_AUTO_LONGITUDE),
                preferences.getLong(KEY_AUTO_TIME, 0));
    }

    /** Stores info as the last AutoInfo; null removes the stored one. */
    public void setAutoInfo(AutoInfo info) {
        // Mirrors setCarInfo, key for key.
        SharedPreferences.Editor editor = preferences.edit();
        if (info == null) {
            editor.remove(KEY_AUTO_NAME).remove(KEY_AUTO_LOCATION).remove(KEY_AUTO_LATITUDE)
                    .remove(KEY_AUTO_LONGITUDE).remove(KEY_AUTO_TIME);
        } else {
            editor.putString(KEY_AUTO_NAME, info.getAutoName())
                    .putString(KEY_AUTO_LOCATION, info.getAutoLocation())
                    .putLong(KEY_AUTO_LATITUDE, Double.doubleToLongBits(info.getAutoLatitude()))
                    .putLong(KEY_AUTO_LONGITUDE, Double.doubleToLongBits(info.getAutoLongitude()))
                    .putLong(KEY_AUTO_TIME, info.getAutoTime());
        }
        editor.apply();
    }

    /** Whether to tell the user that a POI waits for the next connection (default true). */
    public boolean isRemind() {
        // A missing key means true, so reminders stay on until setRemind(false).
        return preferences.getBoolean(KEY_REMIND, true);
    }

    public void setRemind(boolean remind) {
        preferences.edit().putBoolean(KEY_REMIND, remind).apply();
    }

    /** Automatic downloads over WLAN (default true); false = never. */
    public boolean isDownloadOverWlan() {
        return preferences.getBoolean(KEY_DOWNLOAD_OVER_WLAN, true);
    }

    /**
     * Stores the flag that isDownloadOverWlan returns.
     */
    public void setWlanAutoDownload(boolean autoDownload) {
        preferences.edit().putBoolean(KEY_DOWNLOAD_OVER_WLAN, autoDownload).apply();
    }

    private double getDouble(String key) {
        // A missing key gives the bits 0, which read as 0.0.
        return Double.longBitsToDouble(preferences.getLong(key, 0));
    }
}
