package com.priratia.svwentrynaviapp.lastmile;

import com.priratia.svwentrynaviapp.base.BaseActivity;

/**
 * Shows the parked car, the destination and the phone, with the walking distances.
 */
public class LastMileActivity extends BaseActivity {
    private static boolean showing = false;

    public static boolean isShowing() {
        return showing;
    }
}
