/*
 * Shows a skinned notice with a confirm button and, depending on the constructor, a reminder check
 * box, a help link and a second button. The first constructor always shows the check box and never
 * the help link or the second button; the second constructor makes both configurable. Button
 * clicks report the check box state through WarmConfirmListener or WarmRemindListener and then
 * dismiss. The help link opens User_ManualActivity and leaves the dialog open. Skin resources are
 * resolved through the activity cast to MapUpLoadActivity.
 */
package com.priratia.svwentrynaviapp.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.User_ManualActivity;
import com.priratia.svwentrynaviapp.mapupload.MapUpLoadActivity;
import com.priratia.svwentrynaviapp.util.StringUtil;

public class WarmDialog extends Dialog {

	private TextView helpText;
	private Button confirmButton,noButton;
	private CheckBox remindCheckBox;
	private boolean dismissOnBack = true;
	/**
	 * Held so that a value set before onCreate still reaches the check box when initViews creates
	 * it.
	 */
	private boolean remindChecked = false;
	private boolean showHelp;//是否显示用户帮助文档的入口
	private RelativeLayout rootLayout;
	private String remindLabel = null;
	private Activity activity;
	private boolean showRemind;
	private WarmConfirmListener confirmListener;
	private WarmRemindListener remindListener;

	public interface WarmRemindListener {
		public void onRemind(boolean remind);
	}

	public interface WarmConfirmListener {
		public void onConfirm(boolean remind);
	}

	private String message;
	private TextView contentText;
	private String confirmText;
	private String noText;

	public WarmDialog(Activity context, int theme, String message, String remindLabel, String confirmText) {
		super(context, theme);
		this.activity = context;
		this.showRemind = true;
		this.message = message;
		this.remindLabel = remindLabel;
		this.confirmText = confirmText;
	}

	public WarmDialog(Activity context, int theme, String message, boolean showRemind, String confirmText,boolean showHelp,String noText) {
		super(context, theme);
		this.activity = context;
		this.showRemind = showRemind;
		this.message = message;
		this.confirmText = confirmText;
		this.showHelp=showHelp;
		this.noText=noText;
	}

	/**
	 * A no-op until initViews has run, since the views are null before then; the activity must be
	 * a MapUpLoadActivity.
	 */
	public void applyTheme() {
		if (rootLayout != null && confirmButton != null && noButton != null) {
			rootLayout.setBackgroundResource(((MapUpLoadActivity) activity).resolveSkinResId(R.drawable.bg_listdialog));
			confirmButton.setBackgroundResource(((MapUpLoadActivity) activity).resolveSkinResId(R.drawable.bg_btn_details_button));
			noButton.setBackgroundResource(((MapUpLoadActivity)activity).resolveSkinResId(R.drawable.bg_btn_details_button));
		}
	}

	public void setConfirmListener(WarmConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setRemindListener(WarmRemindListener remindListener) {
		this.remindListener = remindListener;
	}

	public void setDismissOnBack(boolean flag) {
		this.dismissOnBack = flag;
	}

	/**
	 * Can be called before or after the dialog is built: initViews applies the field, and an
	 * existing check box is updated at once.
	 */
	public void setRemindChecked(boolean remindChecked) {
		this.remindChecked = remindChecked;
		if (remindCheckBox != null) {
			remindCheckBox.setChecked(remindChecked);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_warm_layout, null);
		setContentView(content);
		contentText = content.findViewById(R.id.tv_warm_dialog_content);
		contentText.setText(message);
		rootLayout = content.findViewById(R.id.poi_sendfaild_bg);
		// Because of this cast, the activity passed to either constructor must be a
		// MapUpLoadActivity.
		rootLayout.setBackgroundResource(((MapUpLoadActivity) activity).resolveSkinResId(R.drawable.bg_listdialog));
		helpText=content.findViewById(R.id.dialog_warm_help);
		if(showHelp) {
			helpText.setVisibility(View.VISIBLE);
			helpText.setOnClickListener(new ButtonClickListener());
		}else{
			helpText.setVisibility(View.GONE);
		}
		noButton = content.findViewById(R.id.btn_no_dialog);
		// The second button appears only together with the help link, since showHelp controls
		// both.
		if(showHelp){
			noButton.setOnClickListener(new ButtonClickListener());
			noButton.setText(noText);
			noButton.setBackgroundResource(((MapUpLoadActivity)activity).resolveSkinResId(R.drawable.bg_btn_details_button));
			noButton.setVisibility(View.VISIBLE);
		}else {
			noButton.setVisibility(View.GONE);
		}
		remindCheckBox = content.findViewById(R.id.check_warm_dialog_noremind);
		if (showRemind) {
			remindCheckBox.setVisibility(View.VISIBLE);
			// Only whether remindLabel is null matters: a non-null label, as from the first
			// constructor, picks one string resource and null picks the other; the label's own
			// text is never shown.
			if (remindLabel != null) {
				remindCheckBox.setText(StringUtil.getString(activity, R.string.LANG_BASE_PACKAGE_POPUP_Not_remind));
			} else {
				remindCheckBox.setText(StringUtil.getString(activity, R.string.LANG_SEND_FAILURE_MSG1_Nolongerremind));
			}
			remindCheckBox.setChecked(remindChecked);
		} else {
			remindCheckBox.setVisibility(View.GONE);
		}
		confirmButton = content.findViewById(R.id.btn_warm_dialog);
		confirmButton.setBackgroundResource(((MapUpLoadActivity) activity).resolveSkinResId(R.drawable.bg_btn_details_button));
		confirmButton.setText(confirmText);
		confirmButton.setOnClickListener(new ButtonClickListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Only the first back event is handled; repeats go to super. When dismissOnBack is false,
		// the key is not consumed here and the dialog stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (dismissOnBack) {
				dismiss();
			}
			return dismissOnBack;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_warm_dialog:
				// A hidden check box always reports false: with showRemind false, even after
				// setRemindChecked(true), onConfirm receives false; confirmListener must be set
				// before confirm is pressed.
				if (showRemind && remindCheckBox.isChecked()) {
					confirmListener.onConfirm(true);
				} else {
					confirmListener.onConfirm(false);
				}
				dismiss();
				break;
			case R.id.btn_no_dialog:
				// This branch does not check showRemind, so a hidden check box still reports its
				// stored state; remindListener must be set whenever the second button is shown.
				if (remindCheckBox.isChecked()) {
					remindListener.onRemind(true);
				}else {
					remindListener.onRemind(false);
				}
				dismiss();
				break;
			case R.id.dialog_warm_help:
				// Opens the manual without dismissing the dialog.
				Intent intent=new Intent();
				intent.setClass(activity, User_ManualActivity.class);
				activity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
