/*
 * Shows a modal loading indicator with an optional message and a skinned, animated image. The
 * message may be set before or after the dialog is created: setMessage stores it and also writes
 * it to the text view once onCreate has bound that view. show() first lets the base class display
 * the dialog, which runs onCreate, and only then starts the animation on the image bound there.
 * The type of the host activity decides which skin lookup supplies the background and the image.
 */
package com.priratia.svwentrynaviapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.mapupload.MapUpLoadActivity;

public class LoadingDialog extends Dialog
{
    private String message;
    private TextView messageText;
    private boolean cancelOnBack = false;
    private ImageView loadingImage = null;
    private RelativeLayout dialogView;
    private Activity activity = null;
    public LoadingDialog(Activity activity)
    {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
    }

    /**
     * Casts the stored activity, so it may only be called when that activity is a
     * MapUpLoadActivity, and only after onCreate has bound dialogView and loadingImage.
     */
    public void setMapUploadBackground()
    {
        dialogView.setBackgroundResource(((MapUpLoadActivity)activity).resolveSkinResId(R.drawable.bg_loading));
        loadingImage.setImageResource(((MapUpLoadActivity)activity).resolveSkinResId(R.drawable.img_map_loading));
    }

    public void setBaseBackground()
    {
        dialogView.setBackgroundResource(((BaseActivity)activity).resolveSkinResId(R.drawable.bg_loading));
        loadingImage.setImageResource(((BaseActivity)activity).resolveSkinResId(R.drawable.img_map_loading));
    }

    public void setCancelOnBack(boolean cancel)
    {
        this.cancelOnBack = cancel;
    }

    public void setMessage(String message)
    {
        this.message = message;
        if (messageText != null){
            messageText.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loader);
        // Touching outside the dialog never dismisses it.
        setCanceledOnTouchOutside(false);
        messageText = findViewById(R.id.loading_message);
        dialogView  = findViewById(R.id.dialog_view);
        if (message != null){
            messageText.setText(message);
        }
        loadingImage = findViewById(R.id.img_loading);
        // BaseActivity is tested first, so an activity of both types takes the base path; any
        // other activity keeps the layout's own drawables.
        if(activity != null && activity instanceof BaseActivity)
        {
            setBaseBackground();
        }
        else if(activity != null && activity instanceof MapUpLoadActivity)
        {
            setMapUploadBackground();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
    {
        // The back key never reaches super.onKeyDown: with cancelOnBack set, the dialog cancels
        // itself and reports the key as handled; otherwise it reports the key as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (cancelOnBack){
                cancel();
            }
            return cancelOnBack;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开始加载动画
     */
    private void startLoadingAnimation(){
        Animation anim = AnimationUtils.loadAnimation(activity,R.anim.animation);
        loadingImage.startAnimation(anim);
    }

    /**
     * 显示
     */
    @Override
    public void show()
    {
        super.show();
        startLoadingAnimation();
    }
}
