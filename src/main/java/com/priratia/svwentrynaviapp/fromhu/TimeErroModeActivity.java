/*
 * Shows an error notice built from a formatted string, with one acknowledge button that finishes
 * the activity; an outside touch cannot dismiss it. It reuses the activity_udp_connect layout.
 * onCreate sets the static instance and isShowing, finds the views, applies the skin and wires the
 * button. onDestroy clears both statics.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;
import com.priratia.svwentrynaviapp.util.StringUtil;

public class TimeErroModeActivity extends BaseDialogActivity implements View.OnClickListener{

    private String tag = "TimeErroModeActivity";
    public static boolean isShowing = false;

    public static TimeErroModeActivity instance = null;

    private TextView messageView;
    private LinearLayout contentLayout;
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udp_connect);
        instance = this;
        isShowing = true;
        initViews();
        setListeners();
    }

    public void applySkin() {
        // The null check makes a skinChange that arrives before initViews has found the views do
        // nothing; the skin is then applied when initViews calls this method.
        if (contentLayout != null && okButton != null) {
            contentLayout.setBackgroundResource(getImageId(R.drawable.bg_listdialog));
            okButton.setBackgroundResource(getImageId(R.drawable.bg_btn_details_button));
        }
    }

    public void initViews() {
        setFinishOnTouchOutside(false);
        contentLayout = findViewById(R.id.udpconnect_content);
        messageView = findViewById(R.id.udpconnect_tv);
        // LANG_CONNECT_ERRO_TIME is the format string, and the LANG_NOT_MATCH_POPUP_Text_fvw text
        // fills its placeholder. That argument is read with getResources().getString rather than
        // StringUtil.
        messageView.setText(String.format(StringUtil.getString(this,R.string.LANG_CONNECT_ERRO_TIME),getResources().getString(R.string.LANG_NOT_MATCH_POPUP_Text_fvw)));
        okButton = findViewById(R.id.udpconnect_ok);
        okButton.setText(StringUtil.getString(this,R.string.LANG_VEHICLE_LOCATION_NOTICE_POPUP_I_Know));
        applySkin();
    }

    public void setListeners() {
        okButton.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.udpconnect_ok:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        isShowing = false;
    }

    @Override
    public void skinChange(boolean isSk) {
        applySkin();
    }

}
