/*
 * Shows a notice with the reconnect text that an outside touch cannot dismiss, and a single
 * acknowledge button that closes it. onCreate finds the views and then wires the click listener.
 * The static isShowing and instance track the open dialog from onCreate until onDestroy. applySkin
 * resolves the panel and button backgrounds through getImageId again whenever the skin changes.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;
import com.priratia.svwentrynaviapp.util.StringUtil;

public class MapUpStopActivity extends BaseDialogActivity implements View.OnClickListener {
	private String tag="MapUpStopActivity";
	public static boolean isShowing = false;
	private TextView tipView;
	private TextView okButton;
	private LinearLayout contentLayout;
	public static MapUpStopActivity instance = null;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_udp_connect);
		instance = this;
		isShowing = true;
		initViews();
		setListeners();
	}

	public void initViews() {
		setFinishOnTouchOutside(false);
		contentLayout = findViewById(R.id.udpconnect_content);
		tipView = findViewById(R.id.udpconnect_tv);
		tipView.setText(StringUtil.getString(this,R.string.LANG_SMARTPHONE_HU_DISCONNECTED_POPUP_Text_reconnect));
		okButton = findViewById(R.id.udpconnect_ok);
		okButton.setText(StringUtil.getString(this,R.string.LANG_VEHICLE_LOCATION_NOTICE_POPUP_I_Know));
		// Must stay after contentLayout and okButton are found, because applySkin dereferences
		// both.
		applySkin();
	}

	public void setListeners() {
		okButton.setOnClickListener(this);
	}

	@Override public void onClick(View view) {
		// Other ids are ignored; the ok view is the only one registered with this listener.
		switch (view.getId()) {
			case R.id.udpconnect_ok:
				finish();
				break;
			default:
				break;
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		instance = null;
		isShowing = false;
	}

	/**
	 * 应用皮肤
	 */
	public void applySkin() {
		contentLayout.setBackgroundResource(getImageId(R.drawable.bg_listdialog));
		okButton.setBackgroundResource(getImageId(R.drawable.bg_btn_details_button));
	}

	@Override
	public void skinChange(boolean isSk) {
		super.skinChange(isSk);
		applySkin();
	}
}
