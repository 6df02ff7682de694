/*
 * Shows a non-cancelable message dialog with a confirm button and an optional cancel button, and
 * reports the user's choice through ConfirmDialogListener. onCreate builds the views and skins
 * them according to the hosting activity's type. The apply*Theme methods can also restyle a dialog
 * that is already built. Button clicks dismiss the dialog before calling the listener, and the
 * back key reports a cancel.
 */
package com.priratia.svwentrynaviapp.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.calendar.CalendarNewBuildActivity;
import com.priratia.svwentrynaviapp.mapupload.MapUpLoadActivity;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private Button confirmButton, cancelButton;
	private LinearLayout contentLayout;
	private String message = null;
	private String confirmText = null;
	private String cancelText = null;
	/**
	 * Called on button clicks and on the back key without a null check, so it must be non-null.
	 */
	private ConfirmDialogListener listener;
	private Activity activity;

	public interface ConfirmDialogListener {
		public void onConfirm();

		public void onCancel();
	}

	public ConfirmDialog(Activity context, int theme, String message,
						 String cancelText, String confirmText, ConfirmDialogListener listener) {
		super(context, theme);
		this.activity = context;
		this.message = message;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.listener = listener;
	}

	/**
	 * Does nothing until onCreate has built the views, because contentLayout is still null before
	 * then; cancelButton is styled even when it is hidden.
	 */
	public void applyBaseTheme(BaseActivity baseActivity) {
		if (contentLayout != null) {
			contentLayout.setBackgroundResource(baseActivity.resolveSkinResId(R.drawable.bg_listdialog));
			cancelButton.setBackgroundResource(baseActivity.resolveSkinResId(R.drawable.bg_btn_details_button));
			confirmButton.setBackgroundResource(baseActivity.resolveSkinResId(R.drawable.bg_btn_details_button));
		}
	}

	public void applyCalendarTheme() {
		if (contentLayout != null) {
			contentLayout.setBackgroundResource(((CalendarNewBuildActivity)activity).resolveSkinResId(R.drawable.bg_listdialog));
			cancelButton.setBackgroundResource(((CalendarNewBuildActivity)activity).resolveSkinResId(R.drawable.bg_btn_details_button));
			confirmButton.setBackgroundResource(((CalendarNewBuildActivity)activity).resolveSkinResId(R.drawable.bg_btn_details_button));
		}
	}

	public void applyMapUploadTheme() {
		if (contentLayout != null) {
			contentLayout.setBackgroundResource(((MapUpLoadActivity)activity).resolveSkinResId(R.drawable.bg_listdialog));
			cancelButton.setBackgroundResource(((MapUpLoadActivity) activity).resolveSkinResId(R.drawable.bg_btn_details_button));
			confirmButton.setBackgroundResource(((MapUpLoadActivity) activity).resolveSkinResId(R.drawable.bg_btn_details_button));

		}
	}

	private void initViews() {
		View content = LayoutInflater.from(getContext()).inflate(R.layout.exit_dialog_layoute, null);
		setContentView(content);
		TextView tv_content = content.findViewById(R.id.tv_common_dialog_content);
		confirmButton = content.findViewById(R.id.btn_common_dialog_confirm);
		cancelButton = content.findViewById(R.id.btn_common_dialog_cancel);
		contentLayout = content.findViewById(R.id.linearlayout_dialog);

		// BaseActivity is tested first, so the calendar and map-upload branches run only for
		// activities that are not BaseActivity instances; any other activity keeps the layout's
		// default backgrounds.
		if (activity != null && activity instanceof BaseActivity){
			applyBaseTheme((BaseActivity) activity);
		} else if(activity != null && activity instanceof CalendarNewBuildActivity){//如果是日程活动
			applyCalendarTheme();
		}else if (activity != null && activity instanceof MapUpLoadActivity){
			applyMapUploadTheme();
		}
		// A message containing a line break is left-aligned and a one-line message is centred;
		// message must be non-null because contains is called on it.
		if (message.contains("\n")) {
			tv_content.setGravity(Gravity.LEFT);
		} else {
			tv_content.setGravity(Gravity.CENTER);
		}
		tv_content.setText(message);
		confirmButton.setText(confirmText);
		confirmButton.setOnClickListener(this);
		// A null cancelText hides the cancel button, leaving a single-button notice.
		if (cancelText == null) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(this);
		}
		// With cancelable false, neither an outside touch nor the default back handling cancels
		// the dialog, so onKeyDown is the only back path and it reports onCancel itself.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Reports the cancel and dismisses on every KEYCODE_BACK down event, repeats included,
		// then still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			listener.onCancel();
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
        // Dismissing before the switch closes the dialog whichever button was pressed, and the
        // listener runs after the dismiss request.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_common_dialog_confirm:
                listener.onConfirm();
                break;
            case R.id.btn_common_dialog_cancel:
                listener.onCancel();
                break;
        }
    }
}
