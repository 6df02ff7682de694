/*
 * Shows a configurable message dialog whose text, button label, optional no-longer-remind checkbox
 * and back-key behaviour all come from intent extras. onCreate finds and skins the views, reads
 * the extras, then fills the views, in that order because updateViews needs both. Pressing the
 * button finishes the dialog. When the checkbox is shown and ticked, it also turns the reminder
 * off through WlanSettings.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.util.WlanSettings;

public class WaitSentActivity extends BaseDialogActivity {
	private Context context;
	private CheckBox remindCheck;
	private Button confirmButton;
	private TextView contentView;
	private RelativeLayout backgroundLayout;
	private boolean hasCheckBox;
	/**
	 * Defaults to true, so back closes the dialog unless the canKeyback extra says otherwise.
	 */
	private boolean canKeyBack = true;
	private String content;
	private String buttonContent;
	private boolean isBtnChecked = false;
	private WlanSettings wlanSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_warm_layout);
		context = this;
		wlanSettings = new WlanSettings(context);
		initViews();
		readIntent();
		updateViews();
		setFinishOnTouchOutside(false);
	}

	private void updateViews() {
		contentView.setVisibility(View.VISIBLE);
		contentView.setText(content);
		if (hasCheckBox) {
			remindCheck.setVisibility(View.VISIBLE);
			remindCheck.setText(StringUtil.getString(context ,R.string.LANG_SEND_FAILURE_MSG1_Nolongerremind));
			remindCheck.setChecked(isBtnChecked);
		} else {
			remindCheck.setVisibility(View.GONE);
		}
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(buttonContent);
	}

	private void readIntent() {
		// Missing extras default to a visible, unticked checkbox with back allowed. content and
		// buttoncontent have no default, so a missing one leaves the text view or the button
		// without text.
		hasCheckBox = getIntent().getBooleanExtra("hascheck", true);
		content = getIntent().getStringExtra("content");
		buttonContent = getIntent().getStringExtra("buttoncontent");
		isBtnChecked = getIntent().getBooleanExtra("isBtnChecked", false);
		canKeyBack = getIntent().getBooleanExtra("canKeyback", true);
	}

	private void initViews() {
		contentView = findViewById(R.id.tv_warm_dialog_content);
		remindCheck = findViewById(R.id.check_warm_dialog_noremind);
		confirmButton = findViewById(R.id.btn_warm_dialog);
		backgroundLayout = findViewById(R.id.poi_sendfaild_bg);
		confirmButton.setOnClickListener(new WaitSentButtonListener());
		setFinishOnTouchOutside(false);
		applySkin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When canKeyBack is false, the first back press neither finishes the dialog nor reaches
		// super.onKeyDown, and it returns false. Held-key repeats fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (canKeyBack) {
				finish();
			}
			return canKeyBack;
		}
		return super.onKeyDown(keyCode, event);
	}

	class WaitSentButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_warm_dialog:
				if (hasCheckBox) {
					// Only a ticked box changes the setting, and only to false; an unticked box
					// writes nothing.
					if (remindCheck.isChecked()) {
						wlanSettings.setRemind(false);
					}
				}
				finish();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 应用皮肤
	 */
	private void applySkin() {
		backgroundLayout.setBackgroundResource(getImageId(R.drawable.bg_listdialog));
		confirmButton.setBackgroundResource(getImageId(R.drawable.bg_btn_details_button));
	}

	@Override
	public void skinChange(boolean isSk) {
		applySkin();
		Log.d("skin", "BaseActivity");
	}
}
