/*
 * A base FragmentActivity that makes the status bar transparent and registers with SkinManager
 * between onCreate and onDestroy. It keeps one share popup across calls. showShare creates or
 * reuses it, onConfigurationChanged rebuilds it while it is visible, and onStop dismisses it. The
 * skin helpers look up a resource whose name has "_sk" appended when AppPreferences reports the sk
 * skin, and fall back to the given id. Permission results that are all granted start location for
 * request codes 100 and 102.
 */
package com.priratia.svwentrynaviapp.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.log.CrashHandler;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendManager;
import com.priratia.svwentrynaviapp.share.model.ShareContent;
import com.priratia.svwentrynaviapp.share.SharePopupWindow;
import com.priratia.svwentrynaviapp.skin.SkinListener;
import com.priratia.svwentrynaviapp.skin.SkinManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.StringUtil;

public class BaseActivity extends FragmentActivity implements SkinListener {
    public final boolean isFullScreen = false;
    /**
     * The popup is reused across showShare calls. anchorView and shareData keep the last request
     * so a configuration change can rebuild the popup with the same content.
     */
    private SharePopupWindow shareDialog = null;
    private View anchorView=null;
    private ShareContent shareData=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar(this);

        SkinManager.getInstance().addListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The popup is dismissed but kept, so a later showShare or configuration change reuses the
        // same object.
        if(shareDialog!=null){
            shareDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with addListener in onCreate. The singleton holds every registered listener,
        // so without this step a destroyed activity would stay referenced and keep being notified.
        SkinManager.getInstance().removeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a visible popup is rebuilt. It uses the last anchor and shareData, and
        // createShareDialog then re-lays the grid if the orientation flipped.
        if(shareDialog!=null){
            if(shareDialog.isShowing()){
                shareDialog=createShareDialog(this,shareDialog,anchorView);
            }
        }

    }


    public SharePopupWindow getShareDialog(){
        return shareDialog;
    }


    public void showShare(View anchorView,ShareContent data){
        shareData=data;
        // Null data only shows a toast. The previous popup and anchor stay as they were.
        if(shareData!=null){
            this.anchorView=anchorView;
            shareDialog=createShareDialog(this,shareDialog,anchorView);
        }else{
            StringUtil.showToast(this, "亲，你还没有数据呢哦");
        }
    }


    /**
     * Reuses the given popup when possible, updating its content and skinned background. A popup
     * with isWechatStateChanged is always dismissed and replaced by a new one.
     */
    private SharePopupWindow createShareDialog(Activity context, SharePopupWindow popup, View anchorView){

        // An existing popup is reused with the new content and a freshly resolved skinned
        // background. Only a null popup gets a new instance.
        SharePopupWindow dialog=popup;
        if(dialog==null){
            dialog = new SharePopupWindow(context, shareData,getSkinDrawable(R.drawable.bg_share));
        }else{
            dialog.setShareContent(shareData);
            dialog.setBackground(getSkinDrawable(R.drawable.bg_share));
        }
        if(dialog!=null && dialog.isWechatStateChanged()){
            dialog.dismiss();
            dialog = new SharePopupWindow(context, shareData, getSkinDrawable(R.drawable.bg_share));
        }
        Logger.log("BaseActivityTag", "判断是否展示---》 " + dialog.isShowing());
        // A hidden popup is re-laid only when its stored portrait flag differs from the current
        // orientation, and is then shown. A popup already showing is touched only on such a
        // mismatch: it is dismissed, re-laid and shown again.
        if(!dialog.isShowing()){
            if(dialog.portrait!= dialog.isPortrait(context)) {
                dialog.initGridView(getSkinDrawable(R.drawable.bg_share));
            }
            dialog.showWithDimming(anchorView);
            Logger.log("BaseActivityTag", "判断是否展示---》直接显示界面 ");
        }else{
            if(dialog.portrait!= dialog.isPortrait(context)){
            dismissShareDialog(dialog);
            Logger.log("BaseActivityTag",  "判断是否是这个环境new出~ true");
            dialog.initGridView(getSkinDrawable(R.drawable.bg_share));
            dialog.showWithDimming(anchorView);
            }
        }

        return dialog;
    }

    private void dismissShareDialog(SharePopupWindow popup){
        if(popup!=null){
            if(popup.isShowing()){
                popup.dismiss();
            }
        }
    }

    public void setStatusBarMargin(RelativeLayout rl, Context context) {
        // The cast needs rl's parent to be a RelativeLayout. The top margin equals the status bar
        // height, which keeps rl below the transparent bar set in onCreate.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        p.setMargins(0, StringUtil.getStatusBarHeight(context), 0, 0);
        rl.setLayoutParams(p);
    }

    /**
     * 设置透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {
        // Before Lollipop the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added
            // for setStatusBarColor to apply. The layout flags let content draw beneath the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    public Resources getResources() {
        // Every call resets the shared Resources to a default Configuration. Values such as font
        // scale therefore revert to defaults (font scale 1.0) no matter what the system has set.
        Resources res  = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    public int resolveColor(int colorId){
        // Under the sk skin every input maps to colorBlueN. Otherwise the id comes back unchanged.
        if(AppPreferences.isSkinSk(this)){
            return R.color.colorBlueN;
        }else{
            return colorId;
        }
    }

    //获取背景图
    public int resolveSkinResId(int id){
        // getResourceName returns the fully qualified "package:type/entry" form. getIdentifier
        // accepts that form, so for example bg_share resolves to bg_share_sk. If no such drawable
        // exists, the lookup yields 0 and the original id is returned.
        String name = getResources().getResourceName(id);
        if(AppPreferences.isSkinSk(this)){
           String s = name+"_sk";
           if(getSkinResId(s)!=0){
                return getSkinResId(s);
            }
        }
        return id;

    }
    public Drawable getSkinDrawable(int id){
        Drawable drawable;
        String name = getResources().getResourceName(id);
        if(AppPreferences.isSkinSk(this)){
            String s = name+"_sk";
            // When no _sk drawable exists, getIdentifier returns 0, getDrawable(0) throws, and the
            // catch below loads the original id instead.
            drawable = getSkinDrawableOr(s,id);
        }else{
            drawable = getResources().getDrawable(id, null);
        }
        return drawable;
    }
    public  int getSkinResId(String name) {
        Context con = getBaseContext();
        int resourceId = 0;
        if (con!=null) {
            resourceId = getResources().getIdentifier(name, "drawable", con.getPackageName());
        }
        // 0 means either that no drawable has this name or that there is no base context.
        return resourceId;

    }
    public  Drawable getSkinDrawableOr(String name, int id){
        int nameId=0;
        Drawable drawable=null;
        Context con = getBaseContext();

        if (con!=null) {
            nameId = getResources().getIdentifier(name, "drawable", con.getPackageName());
        }else{
            // Without a base context the original id is loaded directly.
            nameId=id;
        }
        try {
            drawable = getResources().getDrawable(nameId,null);
        }catch (Exception e){
            drawable = getResources().getDrawable(id,null);
        }


        return drawable;
    }
    @Override
    public void skinChange(boolean isSk) {
        Log.d("skin", "BaseActivity");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.log("BaseActivityTag","onRequestPermissionsResult "+requestCode);
        if(StringUtil.isAllGranted(grantResults)){
            Logger.log("BaseActivityTag","onRequestPermissionsResult1 " + "允许开启权限 "+requestCode);
            // Codes 100 and 102 both start location, and 102 also installs the crash handler. Other
            // codes are ignored. A denial is only logged.
            switch (requestCode){
                case 100:
                    PoiSendManager.getInstance(this).startLocation(this,false);
                    break;
                case 102:
                    PoiSendManager.getInstance(this).startLocation(this,false);
                    CrashHandler.getInstance().init(this, "VMEntryNavi");
                    break;
            }
        }else{
            //拒绝权限申请
            Logger.log("BaseActivityTag","onRequestPermissionsResult2 " + "拒绝开启权限 "+requestCode);
        }
    }
}
