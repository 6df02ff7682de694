/*
 * Shows a dialog with three controls: OK closes it, the no-remind button saves a preference flag
 * before closing, and the help text opens User_ManualActivity. onCreate publishes the static
 * instance and isShowing fields, then finds the views, then binds listeners; bindListeners relies
 * on the views that initViews found. Back is swallowed and outside touches are ignored, so only
 * the two buttons close the dialog. onDestroy clears both static fields.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.User_ManualActivity;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.AppPreferences;

public class WifiStickActivity extends BaseDialogActivity{
	/**
	 * Static handle to the live dialog, set in onCreate and reset to null in onDestroy. Together
	 * with isShowing, it tells other code whether the dialog is currently open.
	 */
	public static WifiStickActivity instance = null;
	private TextView yesButton,noRemindButton, helpText;//yesButton 确定按钮 noRemindButton 不提醒
	private LinearLayout contentLayout;
	public static boolean isShowing = false;
	private String TAG = "WifiStickActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stickacitivity_item);
		instance = this;
		isShowing = true;
		initViews();
		bindListeners();
	}
	
	public void initViews(){
		this.setFinishOnTouchOutside(false);
		contentLayout = findViewById(R.id.linearlayout_wifi_stick);
		helpText = findViewById(R.id.stick_help);
		yesButton = findViewById(R.id.yes);
		noRemindButton = findViewById(R.id.noremind);
		// Must run after all three views are found, because updateBackground dereferences
		// contentLayout, yesButton and noRemindButton.
		updateBackground();
	}
	
	public void updateBackground(){
		// Each drawable goes through the inherited getImageId before use. skinChange calls this
		// method again to redo all three backgrounds.
		contentLayout.setBackgroundResource(getImageId(R.drawable.stick_bg));
		yesButton.setBackgroundResource(getImageId(R.drawable.bg_btn_details_button));
		noRemindButton.setBackgroundResource(getImageId(R.drawable.bg_btn_details_button));
	}
	
	public void bindListeners(){
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noRemindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button writes the preference, saving true before closing. OK closes
				// the dialog without touching the preference.
				AppPreferences.setStick(WifiStickActivity.this, true);
				finish();
			}
		});
		helpText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WifiStickActivity.this, User_ManualActivity.class);
				// The manual is opened on top without finishing this dialog, so the dialog is
				// still there when the user comes back.
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Returning true without calling super consumes Back, so the dialog stays open. Every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.i(TAG, "back");
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		isShowing = false;
	}

	@Override
	public void skinChange(boolean isSk) {
		// Reapplies all three backgrounds whatever isSk holds.
		updateBackground();
	}
}
