/*
 * Notice with an initialize-fail message that closes when the OK view is tapped. onCreate sets
 * visible and instance, fills the views and binds the click. onDestroy clears both, so the statics
 * tell other code whether the dialog is showing. Backgrounds are applied once in initViews and
 * again on each skinChange.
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
 * 提示窗口，Hu发送过来心跳停止，点OK按钮
 */
public class HeartStopActivity extends BaseDialogActivity implements View.OnClickListener {
	private String tag = "HeartStopActivity";
	public static HeartStopActivity instance = null;
	/**
	 * True from onCreate until onDestroy of the latest instance.
	 */
	public static boolean visible = false;

	private LinearLayout contentLayout;
	private TextView messageText;
	private TextView okView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_udp_connect);
		visible = true;
		instance = this;
		initViews();
		bindListeners();
	}

	public void initViews() {
		setFinishOnTouchOutside(false);
		contentLayout = findViewById(R.id.udpconnect_content);
		messageText = findViewById(R.id.udpconnect_tv);
		// Only the message text is set; the OK view keeps whatever text the layout gives it.
		messageText.setText(StringUtil.getString(this,R.string.LANG_INITIALIZE_FAIL_MSG_Text));
		okView = findViewById(R.id.udpconnect_ok);
		// Needs contentLayout and okView to have been found first, since it calls methods on both.
		applyBackgrounds();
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
		// The base class handles the skin first, then this dialog's drawables are refreshed.
		applyBackgrounds();
	}
	
	public void applyBackgrounds(){
		contentLayout.setBackgroundResource(getImageId(R.drawable.bg_listdialog));
		okView.setBackgroundResource(getImageId(R.drawable.bg_btn_details_button));
	}
}
