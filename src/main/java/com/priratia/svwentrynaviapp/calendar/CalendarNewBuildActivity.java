package com.priratia.svwentrynaviapp.calendar;

import android.app.Activity;

import com.priratia.svwentrynaviapp.util.AppPreferences;

/**
 * Creates a scheduled trip: title, destination, start time, repeat and stop rules.
 */
public class CalendarNewBuildActivity extends Activity {

    /**
     * The "_sk" variant of a resource in the sk skin, when there is one.
     */
    public int resolveSkinResId(int id) {
        if (AppPreferences.isSkinSk(this)) {
            int skId = getResources().getIdentifier(getResources().getResourceName(id) + "_sk", "drawable", getPackageName());
            if (skId != 0) {
                return skId;
            }
        }
        return id;
    }
}
