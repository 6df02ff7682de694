/*
 * Shows a message dialog with the theme-change text that an outside touch cannot dismiss. The
 * static isShowing and instance are set in onCreate and reset in onDestroy, so other code can
 * check for the open dialog and reach it. applySkin resolves the text style and the background
 * through getImageId, and skinChange reruns it after the base class has handled the change.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;

/**
 * 主题切换时显示的加载蒙板
 */

public class LoadingActivity extends BaseDialogActivity {

    private String tag = "LoadingActivity";

    private TextView messageView;
    private LinearLayout dialogView;


    public static boolean isShowing = false;
    public static LoadingActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        isShowing = true;
        instance = this;
        initViews();
    }

    public void initViews() {
        setFinishOnTouchOutside(false);
        dialogView = findViewById(R.id.dialog_view);
        messageView = findViewById(R.id.tv_loading_dialog);
        messageView.setText(getText(R.string.LANG_THEME_CHANGE_POPUP_Text));

        // Must come after both views are found, since applySkin dereferences them.
        applySkin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        isShowing = false;
    }

    @Override
    public void skinChange(boolean isSk) {
        super.skinChange(isSk);
        applySkin();
    }


    public void applySkin() {
        messageView.setTextAppearance(getImageId(R.style.big_text_white));
        dialogView.setBackgroundResource(getImageId(R.drawable.bg_loading));
    }
}
