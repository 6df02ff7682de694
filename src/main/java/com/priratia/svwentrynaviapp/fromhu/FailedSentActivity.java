/*
 * One-button send-failed notice built on the shared warning layout. initViews hides the checkbox,
 * shows the message and OK button with localized texts, and makes OK finish the activity.
 * Backgrounds come from the base dialog's skin helpers when the activity is created and again on
 * skinChange. Taps outside the window do not close it.
 */
package com.priratia.svwentrynaviapp.fromhu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseDialogActivity;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.StringUtil;

/*
 * Dialog telling the user that sending failed.
 */
public class FailedSentActivity extends BaseDialogActivity {
	/**
	 * Holds this activity itself; it is set before initViews, which uses it to load strings.
	 */
	private Context context;
	private TextView contentText;
	private CheckBox remindCheckBox;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_warm_layout);
		this.context = this;
		initViews();
		applyBackgrounds();
		setFinishOnTouchOutside(false);
	}

	private void initViews() {
		contentText = findViewById(R.id.tv_warm_dialog_content);
		remindCheckBox = findViewById(R.id.check_warm_dialog_noremind);
		okButton = findViewById(R.id.btn_warm_dialog);
		// The checkbox has no role here, so it is hidden, while the message and button are set
		// visible whatever the layout says.
		remindCheckBox.setVisibility(View.GONE);
		contentText.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		contentText.setText(StringUtil.getString(context, R.string.LANG_SEND_FAIL_MSG_Text));
		okButton.setText(StringUtil.getString(context, R.string.LANG_SEND_FAIL_MSG_OK));
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void applyBackgrounds() {
		// The background view is looked up again on each call rather than kept in a field.
		findViewById(R.id.poi_sendfaild_bg).setBackground(getBackground(R.drawable.bg_listdialog));
		remindCheckBox.setTextAppearance(getImageId(R.style.CustomCheckboxTheme));
		okButton.setBackground(getBackground(R.drawable.bg_btn_details_button));
	}

	@Override
	public void skinChange(boolean isSk) {
		// Repeats the background pass from onCreate, then logs under the "skin" tag.
		applyBackgrounds();
		Logger.log("skin", "FailedSentActivity over");
	}
}
