/*
 * Shows a modal prompt about the auto destination, the vehicle location, or both, and passes the
 * user's choice on to LastMileController or LastMileActivity. The showType intent extra (1 to 4)
 * drives every step. loadData reads the matching AutoInfo or CarInfo extras into fields and puts
 * default strings in place of empty names and locations. showByType checks that the needed
 * location is present, and updateLayout picks which views and button labels appear. onNewIntent
 * reruns the same steps for a new request. The controller's dialog-showing flag is set on create
 * and cleared on destroy.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;
import com.priratia.svwentrynaviapp.lastmile.LastMileActivity;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.StringUtil;

public class LMNDialogActivity extends BaseDialogActivity {
	/**
	 * Static reference to the most recently created instance; it is assigned in onCreate and is
	 * not cleared anywhere in this class.
	 */
	public static LMNDialogActivity activityInstance;

	private Context context;
	private TextView titleView;
	private TextView autoView;
	private TextView autoAddressView;
	private TextView vehicleView;
	private TextView vehicleAddressView;
	private TextView noticeView;
	private Button cancelButton;
	private Button goButton;

	private String tag = "LMNDialogActivityTag";

	private boolean isDialogShown = false;

	/**
	 * Display values filled by loadData and read by fillAutoText and fillCarText; they keep their
	 * earlier values when a later intent lacks the matching extra.
	 */
	private String autoName;
	private String autoLocation;
	private String carLocName;
	private String carLocation;

	private CarInfo carInfo;
	private AutoInfo autoInfo;

	/**
	 * Type from the latest intent, read again by the click and back-key handlers: 1 shows the auto
	 * views, 2 the vehicle views, 3 both, and 4 the vehicle views plus the notice with no title.
	 */
	private int showType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fromhu_layout);
		context = this;
		activityInstance = this;
		// Marks the dialog as showing in the controller; onDestroy resets the flag, so the two
		// calls must stay paired.
		LastMileController.getInstance().setDialogShowing(true);
		titleView = findViewById(R.id.tv_fromhu_dialog_title);
		autoView = findViewById(R.id.tv_fromhu_dialog_auto);
		autoAddressView = findViewById(R.id.tv_fromhu_dialog_autoaddress);
		vehicleView = findViewById(R.id.tv_fromhu_dialog_vechile);
		vehicleAddressView = findViewById(R.id.tv_fromhu_dialog_vechileaddress);
		noticeView = findViewById(R.id.tv_fromhu_dialog_notice);
		cancelButton = findViewById(R.id.btn_fromhu_dialog_cancle);
		goButton = findViewById(R.id.btn_fromhu_dialog_go);

		// Each button gets its own listener instance; the listener branches on the view id, so a
		// cancel click falls through and only finishes.
		cancelButton.setOnClickListener(new LMNButtonListener());
		goButton.setOnClickListener(new LMNButtonListener());
		// Must run after both buttons are found, since applyBackgrounds dereferences them.
		applyBackgrounds();
		// A missing extra gives 0, which matches no case in loadData or showByType, so the views
		// stay as inflated.
		showType = getIntent().getIntExtra("showType", 0);
		Logger.info(tag, "type:" + showType);
		// loadData must run before showByType, which tests the location fields it fills.
		loadData(showType);
		showByType(showType);
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because loadData reads getIntent(); without it the extras of the
		// first intent would be read again.
		setIntent(intent);
		showType = intent.getIntExtra("showType", 0);
		Logger.info(tag, "onNewIntent type:" + showType);
		loadData(showType);
		showByType(showType);
	}

	private void showByType(int showType) {
		// Each case renders only when its required location is non-empty and otherwise just logs,
		// leaving the current layout. Because loadData already swaps empty locations for a default
		// text, these checks mainly catch a missing AutoInfo or CarInfo extra.
		switch (showType) {
		case 1:
			if (!StringUtil.isEmpty(autoLocation)) {
				updateLayout(showType);
			} else {
				Logger.info(tag, "vechileAddress == null");
			}
			break;
		case 2:
			if (!StringUtil.isEmpty(carLocation)) {
				updateLayout(showType);
			} else {
				Logger.info(tag, "autoAddress == null");
			}
			break;
		case 3:
			if (!StringUtil.isEmpty(autoLocation)) {
				if (!StringUtil.isEmpty(carLocation)) {
					updateLayout(showType);
				} else {
					Logger.info(tag, "vechileAddress == null");
				}
			} else {
				Logger.info(tag, "autoAddress == null");
			}
			break;
		case 4:
			if (!StringUtil.isEmpty(carLocation)) {
				updateLayout(showType);
			} else {
				Logger.info(tag, "vechileAddress == null");
			}
			break;
		default:
			break;
		}
	}

	private void loadData(int showType) {
		Logger.debug(tag, "getData " + showType);
		// Reads only the extras the type needs: 1 reads autoInformation, 2 and 4 read
		// carInformation, and 3 reads both. For example, a type-2 CarInfo with an empty name but a
		// set location shows the Text2 string as its name and the real location as its address.
		switch (showType) {
		case 1:
			autoInfo = (AutoInfo) getIntent().getSerializableExtra(
					"autoInformation");
			// A null extra skips the block, leaving the fields from any earlier load untouched.
			if (autoInfo != null) {
				autoName = autoInfo.getAutoName();
				if (StringUtil.isEmpty(autoName)) {
					autoName = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text2);
				}
				autoLocation = autoInfo.getAutoLocation();
				if (StringUtil.isEmpty(autoLocation)) {
					autoLocation = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text1);
				}
			}
			Logger.info(tag, "1auto " + autoName + " autoAddress " + autoLocation);
			break;
		case 2:
			carInfo = (CarInfo) getIntent().getSerializableExtra(
					"carInformation");
			if (carInfo != null) {
				carLocName = carInfo.getCarLocName();
				if (StringUtil.isEmpty(carLocName)) {
					carLocName = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text2);
				}
				carLocation = carInfo.getCarLocation();
				if (StringUtil.isEmpty(carLocation)) {
					carLocation = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text1);
				}
			}
			Logger.info(tag, "2vechile " + carLocName + " vechileAddress "
					+ carLocation);
			break;
		case 3:
			carInfo = (CarInfo) getIntent().getSerializableExtra(
					"carInformation");
			if (carInfo != null) {
				carLocName = carInfo.getCarLocName();
				if (StringUtil.isEmpty(carLocName)) {
					carLocName = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text2);
				}
				carLocation = carInfo.getCarLocation();
				if (StringUtil.isEmpty(carLocation)) {
					carLocation = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text1);
				}
			}
			Logger.info(tag, "3vechile " + carLocName + " vechileAddress "
					+ carLocation);
			autoInfo = (AutoInfo) getIntent().getSerializableExtra(
					"autoInformation");
			if (autoInfo != null) {
				autoName = autoInfo.getAutoName();
				if (StringUtil.isEmpty(autoName)) {
					autoName = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text2);
				}
				autoLocation = autoInfo.getAutoLocation();
				if (StringUtil.isEmpty(autoLocation)) {
					autoLocation = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text1);
				}
			}
			Logger.info(tag, "3auto " + autoName + " autoAddress " + autoLocation);
			break;
		case 4:
			carInfo = (CarInfo) getIntent().getSerializableExtra(
					"carInformation");
			if (carInfo != null) {
				carLocName = carInfo.getCarLocName();
				if (StringUtil.isEmpty(carLocName)) {
					carLocName = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text2);
				}
				carLocation = carInfo.getCarLocation();
				if (StringUtil.isEmpty(carLocation)) {
					carLocation = StringUtil.getString(context, R.string.LANG_PICK_UP_OR_LONG_PRESS_Text1);
				}
			}
			Logger.info(tag, "4vechile " + carLocName + " vechileAddress "
					+ carLocation);
			break;
		default:
			break;
		}
	}

	// 根据类型更新界面，类型无效时关闭对话框
	private void updateLayout(int type) {
		// Every case sets the visibility of each view it uses explicitly, because a reused dialog
		// may still show views from the previous type. Types 2 and 4 hide cancel and label go with
		// the I_Know string, and only 4 hides the title and shows the notice.
		switch (type) {
		case 1:
			titleView.setVisibility(View.VISIBLE);
			autoView.setVisibility(View.VISIBLE);
			autoAddressView.setVisibility(View.VISIBLE);
			vehicleView.setVisibility(View.GONE);
			vehicleAddressView.setVisibility(View.GONE);
			noticeView.setVisibility(View.GONE);
			goButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			fillAutoText();
			cancelButton.setText(StringUtil.getString(context, R.string.LANG_DESINATION_NOTICE_POPUP_Cancel));
			goButton.setText(StringUtil.getString(context, R.string.LANG_DESINATION_NOTICE_POPUP_Go));
			break;
		case 2:
			titleView.setVisibility(View.VISIBLE);
			autoView.setVisibility(View.GONE);
			autoAddressView.setVisibility(View.GONE);
			goButton.setVisibility(View.VISIBLE);
			vehicleView.setVisibility(View.VISIBLE);
			vehicleAddressView.setVisibility(View.VISIBLE);
			noticeView.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			fillCarText();
			goButton.setText(StringUtil.getString(context, R.string.LANG_VEHICLE_LOCATION_NOTICE_POPUP_I_Know));
			break;
		case 3:
			titleView.setVisibility(View.VISIBLE);
			autoView.setVisibility(View.VISIBLE);
			autoAddressView.setVisibility(View.VISIBLE);
			vehicleView.setVisibility(View.VISIBLE);
			vehicleAddressView.setVisibility(View.VISIBLE);
			noticeView.setVisibility(View.GONE);
			goButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			fillAutoText();
			fillCarText();
			cancelButton.setText(StringUtil.getString(context, R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Cancel));
			goButton.setText(StringUtil.getString(context, R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Go));
			break;
		case 4:
			titleView.setVisibility(View.GONE);
			autoView.setVisibility(View.GONE);
			autoAddressView.setVisibility(View.GONE);
			goButton.setVisibility(View.VISIBLE);
			vehicleView.setVisibility(View.VISIBLE);
			vehicleAddressView.setVisibility(View.VISIBLE);
			noticeView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			fillCarText();
			goButton.setText(StringUtil.getString(context, R.string.LANG_VEHICLE_LOCATION_NOTICE_POPUP_I_Know));
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * 填充自动导航文案
	 */
	private void fillAutoText() {
		// An empty autoName falls back to the location, so the first line shows the destination
		// prefix followed by the address instead of nothing.
		if (StringUtil.isEmpty(autoName)) {
			autoView.setText(StringUtil.getString(context, R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Destination) + autoLocation);
		} else {
			autoView.setText(StringUtil.getString(context, R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Destination) + autoName);
		}
		autoAddressView.setText(StringUtil.getString(context, R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Address1)+ autoLocation);
	}

	/**
	 * 填充车辆位置文案
	 */
	private void fillCarText() {
		// Same fallback as for the auto text: with no name, the vehicle line repeats carLocation
		// after its prefix.
		if (StringUtil.isEmpty(carLocName)) {
			vehicleView.setText(StringUtil.getString(context, R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Vehicle_Location)+ carLocation);
		} else {
			vehicleView.setText(StringUtil.getString(context, R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Vehicle_Location)+ carLocName);
		}
		vehicleAddressView.setText(StringUtil.getString(context, R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Address2)+ carLocation);
	}

	class LMNButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only go has logic here; cancel reaches the default branch, and both end in finish().
			switch (v.getId()) {
			case R.id.btn_fromhu_dialog_go:
				Logger.info(tag, "ClickListener go :" + showType);
				// Auto types either refresh an open LastMileActivity through the controller's
				// listener with false, or start LastMileActivity. The type passed on is the
				// controller's showType, not this dialog's.
				if (showType == 3 || showType == 1) {// auto
					Logger.info(tag, "getLastmileListener 刷新1 " + showType + " "
							+ LastMileActivity.isShowing());
					if (LastMileActivity.isShowing()) {
						LastMileController.getInstance().getLastmileListener().refresh(LastMileController.getInstance().getShowType(), false);
					} else {
						Logger.info(tag, "跳转到LastMile1 " + showType);
						Intent starIntent = new Intent();
						starIntent.putExtra("showType", LastMileController.getInstance().getShowType());
						starIntent.setClass(context, LastMileActivity.class);
						context.startActivity(starIntent);
					}
				} else if (showType == 4 || showType == 2) {// car
					Logger.info(tag, "getLastmileListener 刷新2 " + showType + " "
							+ LastMileActivity.isShowing());
					if (LastMileController.getInstance().getLastmileListener() != null) {
						Logger.info(tag, "getLastmileListener 刷新2 over"
								+ showType + " " + LastMileActivity.isShowing());
						LastMileController.getInstance().getLastmileListener().refresh(LastMileController.getInstance().getShowType(), true);
					}
				}
				break;
			default:
				break;
			}
			// Runs for every click, so the dialog closes whether or not a refresh or launch
			// happened.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled, so holding the key does not repeat the
		// refresh. The branch mirrors the go button, except that auto types never launch
		// LastMileActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Logger.info(tag, "onKeyDown getLastmileListener 刷新1 " + showType + " "
					+ LastMileActivity.isShowing());
			if (showType == 3 || showType == 1) {// auto
				if (LastMileActivity.isShowing()) {
					LastMileController.getInstance().getLastmileListener().refresh(LastMileController.getInstance().getShowType(), false);
				}
			} else if (showType == 4 || showType == 2) {// car
				Logger.info(tag, "onKeyDown getLastmileListener 刷新2 " + showType
						+ " " + LastMileActivity.isShowing());
				if (LastMileController.getInstance().getLastmileListener() != null) {
					Logger.info(tag, "getLastmileListener 刷新2 over" + showType
							+ " " + LastMileActivity.isShowing());
					LastMileController.getInstance().getLastmileListener().refresh(LastMileController.getInstance().getShowType(), true);
				}
			}
			finish();
			Logger.info(tag, "onKeyDown finish");
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		// Keys other than the first back event go to the base class unchanged.
		boolean handled = super.onKeyDown(keyCode, event);
		Logger.info(tag,
				"onKeyDown finish " + handled);
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag set in onCreate, so the controller sees no dialog once this one is
		// destroyed.
		LastMileController.getInstance().setDialogShowing(false);
	}
	
	/**
	 * 应用背景图
	 */
	private void applyBackgrounds() {
		// Each drawable is resolved again through getBackground on every call, which is why
		// skinChange simply reruns this method.
		findViewById(R.id.dialog_fromhu_back).setBackground(
				getBackground(R.drawable.bg_listdialog));
		cancelButton.setBackground(
				getBackground(R.drawable.bg_btn_details_button));
		goButton.setBackground(
				getBackground(R.drawable.bg_btn_details_button));
	}

	@Override
	public void skinChange(boolean isSk) {
		applyBackgrounds();
		Logger.info("skin", "LMNDialogActivity over");
	}
}
