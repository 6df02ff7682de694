/*
 * Shows a fixed message dialog with a single OK button that finishes it. The message text is
 * loaded through StringUtil.getString from the string resource LANG_WLAN_BROKEN_MSG_Text. The
 * static instance and isShowing fields are set in onCreate and reset in onDestroy. The activity
 * itself acts as the click listener for its only button.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;
import com.priratia.svwentrynaviapp.util.StringUtil;

/**
 * Wifi连接失败弹出框 Activity
 */
public class WifiStopActivity extends BaseDialogActivity implements View.OnClickListener {

	private LinearLayout contentLayout;
	// messageText 弹框文字 okButton 确定按钮
	private TextView messageText, okButton;
	/**
	 * Non-null only between onCreate and onDestroy, so it always agrees with isShowing.
	 */
	public static WifiStopActivity instance = null;
	public static boolean isShowing = false;
	private String TAG = "WifiStopActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_udp_connect);
		isShowing = true;
		instance = this;
		initViews();
		bindListeners();
	}

	public void initViews() {
		// Outside taps do not close this dialog; OK does, and Back is not intercepted here.
		this.setFinishOnTouchOutside(false);
		contentLayout = findViewById(R.id.udpconnect_content);
		messageText = findViewById(R.id.udpconnect_tv);
		messageText.setText(StringUtil.getString(this, R.string.LANG_WLAN_BROKEN_MSG_Text));
		okButton = findViewById(R.id.udpconnect_ok);
		// Called last because it needs both contentLayout and okButton to be found already.
		updateBackground();

	}

	public void bindListeners() {
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The activity is registered only on okButton, so the default branch does nothing for any
		// other view.
		switch (v.getId()) {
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

	public void updateBackground() {
		contentLayout.setBackgroundResource(getImageId(R.drawable.bg_listdialog));
		okButton.setBackgroundResource(getImageId(R.drawable.bg_btn_details_button));
	}

	@Override
	public void skinChange(boolean isSk) {
		// Lets the base class handle the skin switch first, then reapplies both backgrounds
		// through getImageId.
		super.skinChange(isSk);
		updateBackground();
	}
}
