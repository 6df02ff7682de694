/*
 * One-button notice showing the third closed-message text with a localized OK label; tapping OK
 * finishes it. It shares its layout and view IDs with the other one-button dialogs. onCreate
 * publishes instance and visible before building the views, and onDestroy resets them, so callers
 * can check the statics to see whether this dialog is up.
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
 * 提示窗口，点OK按钮
 */
public class HuReject3Activity extends BaseDialogActivity implements View.OnClickListener {
	private String tag = "HuReject3Activity";
	/**
	 * Non-null only between onCreate and onDestroy.
	 */
	public static HuReject3Activity instance = null;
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
		okView = findViewById(R.id.udpconnect_ok);
		messageText.setText(StringUtil.getString(this, R.string.LANG_ViWi_CLOSED_MSG_Text3));
		okView.setText(StringUtil.getString(this, R.string.LANG_ViWi_CLOSED_MSG_Okey));
		// Placed after the findViewById calls because it reads both views.
		applyBackgrounds();
	}

	public void bindListeners() {
		okView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// OK is the only bound view; any other ID is ignored.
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
	
	public void applyBackgrounds(){
		contentLayout.setBackgroundResource(getImageId(R.drawable.bg_listdialog));
		okView.setBackgroundResource(getImageId(R.drawable.bg_btn_details_button));
	}
	
	@Override
	public void skinChange(boolean isSk) {
		// Lets the base class react to the skin switch, then reapplies this dialog's two
		// drawables.
		super.skinChange(isSk);
		applyBackgrounds();
	}
}
