package com.priratia.svwentrynaviapp.mapupload;

import android.app.Activity;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.util.AppPreferences;

/**
 * Map update screen: the server's map packages and the downloaded ones.
 */
public class MapUpLoadActivity extends Activity {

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

    /**
     * A colour resource id; in the sk skin every colour maps to colorBlueN.
     */
    public int resolveSkinColorId(int colorRes) {
        return AppPreferences.isSkinSk(this) ? R.color.colorBlueN : colorRes;
    }
}
