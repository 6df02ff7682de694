/*
 * Shows a modal notice that closes only when the OK view is tapped. Its message comes from a
 * reject-format string filled with one of two not-match texts, chosen by TransPort.appName.
 * onCreate inflates the layout, publishes instance and visible, then finds the views and binds the
 * click; onDestroy clears both statics, so other code can check whether the dialog is up.
 * Backgrounds are set while the views are built and set again on every skinChange.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.vwentrynaviapp.core.udpconncet.TransPort;

/**
 * 提示窗口，Hu发送过来的不匹配，点OK按钮
 */
public class CarModeActivity extends BaseDialogActivity implements View.OnClickListener {
	private String tag = "CarModeActivity";
	/**
	 * Set in onCreate and reset to null in onDestroy, so it refers only to a dialog that has not
	 * been destroyed.
	 */
	public static CarModeActivity instance = null;
	public static boolean visible = false;

	private LinearLayout contentLayout;
	private TextView messageText;
	private TextView okView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_udp_connect);
		instance = this;
		visible = true;
		initViews();
		bindListeners();
	}

	public void initViews() {
		// Taps outside the window do not close it; only the OK view does.
		setFinishOnTouchOutside(false);
		contentLayout = findViewById(R.id.udpconnect_content);
		messageText = findViewById(R.id.udpconnect_tv);
		// The constant is on the left, so a null appName takes the else branch instead of
		// throwing.
		if("android_svw".equals(TransPort.appName)){
			// The chosen not-match text fills the placeholder in the reject template.
			messageText.setText(String.format(StringUtil.getString(this,R.string.LANG_WIFI_UNABLE_CONNECT_INTERNET_POPUP_reject),getResources().getString(R.string.LANG_NOT_MATCH_POPUP_Text_svw)));
		}else{
			messageText.setText(String.format(StringUtil.getString(this,R.string.LANG_WIFI_UNABLE_CONNECT_INTERNET_POPUP_reject),getResources().getString(R.string.LANG_NOT_MATCH_POPUP_Text_fvw)));
		}
		
		okView = findViewById(R.id.udpconnect_ok);
		okView.setText(StringUtil.getString(this, R.string.LANG_VEHICLE_LOCATION_NOTICE_POPUP_I_Know));

		applyBackgrounds();
	}
	
	public void applyBackgrounds(){
		// Called from initViews and skinChange, so both views must already be found when it runs.
		contentLayout.setBackgroundResource(getImageId(R.drawable.bg_listdialog));
		okView.setBackgroundResource(getImageId(R.drawable.bg_btn_details_button));
	}

	public void bindListeners() {
		okView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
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
		visible = false;
	}

	@Override
	public void skinChange(boolean isSk) {
		super.skinChange(isSk);
		// Runs after the base class has handled the skin switch, so the new skin's drawables are
		// used.
		applyBackgrounds();
	}
}
