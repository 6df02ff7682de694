/*
 * Connection-stopped dialog with two ways out: the icon button asks ConnectWindowManager to show
 * the dialog state passed in the launching intent, and the text button just closes. onCreate
 * publishes instance and visible, finds the views, binds the clicks, reads the window state extra
 * and then applies the skin backgrounds. onDestroy clears the statics. The state is read once at
 * creation and used again on each click.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.vwentrynaviapp.core.connect.ConnectWindowManager;

/*
 * Dialog shown when the connection has stopped.
 */
@SuppressWarnings("deprecation")
public class ConnDisconnectActivity extends BaseDialogActivity implements View.OnClickListener {

	public static boolean visible = false;
	public static ConnDisconnectActivity instance = null;

	private RelativeLayout bgLayout;
	private ImageView showAllButton;
	private TextView dialogButton;
	private TextView contentText;
	/**
	 * Copied from the "window_state" intent extra, and 0 when that extra is missing.
	 */
	private int mWindowState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conn_disconnect);
		instance = this;
		visible = true;
		initViews();
		bindListeners();
		// Runs during creation, before any click can arrive, so onClick always forwards the value
		// the dialog was launched with.
		readWindowState();
		applyBackgrounds();
		setFinishOnTouchOutside(false);
	}
	
	private void readWindowState(){
		mWindowState = getIntent().getIntExtra("window_state", 0);
	}

	private void initViews() {
		bgLayout = findViewById(R.id.connect_showAll_bg);
		showAllButton = findViewById(R.id.btn_showAll);
		contentText = findViewById(R.id.tv_showAll_content);
		dialogButton = findViewById(R.id.btn_showAll_dialog);
	}

	private void bindListeners() {
		showAllButton.setOnClickListener(this);
		dialogButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		visible = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showAll:
			// The stored state is handed to the manager before finish, so the next window is
			// requested as this one closes.
			ConnectWindowManager.getInstantiation().showDiaState(mWindowState);
			finish();
			break;
		// Closes without forwarding the state.
		case R.id.btn_showAll_dialog:
			finish();
			break;
		}
	}

	
	/**
	 * The icon button gets its drawable as the image source; the layout and the text button get
	 * theirs as backgrounds.
	 */
	private void applyBackgrounds(){
		bgLayout.setBackground(getBackground(R.drawable.bg_listdialog));
		showAllButton.setImageResource(getImageId(R.drawable.btn_home_about));
		dialogButton.setBackground(getBackground(R.drawable.bg_btn_details_button));
	}
	@Override
	public void skinChange(boolean isSk) {
		// Loads the drawables again for the new skin; isSk is not read here.
		applyBackgrounds();
		Logger.log("skin", "ConnDisconnectActivity over");
	}
}
