/*
 * A base for dialog-style activities that locks their orientation and resolves sk-skin resources.
 * The lock lives in a static field shared by all such activities. The first one created records
 * the orientation it opened in, and later ones reuse it until any of them is destroyed. The skin
 * helpers append "_sk" to a resource's name and fall back to the given id when no such drawable
 * exists. getResources forces a default Configuration on every call.
 */
package com.priratia.svwentrynaviapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.skin.SkinListener;
import com.priratia.svwentrynaviapp.skin.SkinManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;

public class BaseDialogActivity extends Activity implements SkinListener {

    /**
     * Static and shared by all dialog activities. SCREEN_ORIENTATION_UNSPECIFIED means no
     * orientation is locked yet.
     */
    static int lockedOrientation=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockOrientation();
        SkinManager.getInstance().addListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().removeListener(this);
        // Any dialog activity's destruction clears the shared lock, even if another is still open.
        // The next one created then reads the current orientation again.
        lockedOrientation=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
    // Locks the orientation to the one in use when the first dialog activity opened
    private void lockOrientation(){
        // The locked values, USER_LANDSCAPE and PORTRAIT, are non-negative constants, while
        // UNSPECIFIED is -1. A value of 0 or more therefore means a lock is already set.
        if (lockedOrientation>=0) {
            setRequestedOrientation(lockedOrientation);
        }else{
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // USER_LANDSCAPE still lets the sensor or the user choose between the two
                // landscape directions.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE); //设置横屏

            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏

            }
            // If the orientation was neither landscape nor portrait, nothing was requested. The
            // value read back is then SCREEN_ORIENTATION_UNSPECIFIED, so the lock stays unset.
            lockedOrientation=getRequestedOrientation();
        }

    }
    @Override
    public Resources getResources() {
        Resources res  = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    public int getImageId(int id){
        String name = getResources().getResourceName(id);
        if(AppPreferences.isSkinSk(this)){
            String s = name+"_sk";
            // The lookup runs twice. A non-zero result is the sk variant, for example name_sk for
            // name, and 0 falls back to the given id.
            if(getResourceImg(s)!=0){
                return getResourceImg(s);
            }
        }
        return id;

    }
    public Drawable getBackground(int id){
        Drawable drawable;
        String name = getResources().getResourceName(id);
        if(AppPreferences.isSkinSk(this)){
            String s = name+"_sk";
            // A null result means there is no _sk drawable, so the normal drawable for id is
            // loaded. As above, the lookup is done twice.
            if(getResourceBg(s)!=null){
                drawable = getResourceBg(s);
            }else{
                drawable = getResources().getDrawable(id, null);
            }
        }else{
            drawable = getResources().getDrawable(id, null);
        }
        return drawable;
    }

    public  int getResourceImg(String name) {
        Context con = getBaseContext();
        int resourceId = 0;
        if (con!=null) {
            resourceId = getResources().getIdentifier(name, "drawable", con.getPackageName());
        }

        return resourceId;
    }
    public  Drawable getResourceBg(String name) {
        Context con = getBaseContext();
        int resourceId = 0;
        if (con!=null) {
            resourceId = getResources().getIdentifier(name, "drawable", con.getPackageName());
        }
        // A null return here lets getBackground fall back to the non-skinned drawable.
        if (resourceId == 0) {
            return null;
        }

        return getResources().getDrawable(resourceId, null);
    }
    public int getColorId(int id){
        // Under the sk skin every color id maps to colorBlueN.
        if(AppPreferences.isSkinSk(this)){
            return R.color.colorBlueN;
        }else{
            return id;
        }
    }

    @Override
    public void skinChange(boolean isSk) {
        Log.d("skin","BaseActivity");

    }
}
