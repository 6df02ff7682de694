/*
 * Shows a text field with cancel and confirm buttons, and passes the entered text to
 * InputDialogListener on confirm. onCreate builds and skins the views. Button clicks only notify
 * the listener and never dismiss, so whoever handles the callbacks is left to close the dialog.
 */
package com.priratia.svwentrynaviapp.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;

public class InputDialog extends Dialog implements View.OnClickListener {

    private EditText inputField;
    private View contentView ;
    private Button confirmButton, cancelButton;
    private String cancelText = null;
    private String confirmText = null;
    private InputDialogListener listener;
	private BaseActivity activity;
    
    public interface InputDialogListener {
        public void onConfirm(String input);
        public void onCancel();
    }

    public InputDialog(BaseActivity context, int theme, String cancelText, String confirmText, InputDialogListener listener){
        super(context, theme);
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.listener = listener;
        this.activity = context;
    }

    /**
     * A no-op before onCreate, since contentView is still null; once the views are built it
     * restyles the background and both buttons from the given activity's skin.
     */
    public void applyTheme(BaseActivity baseActivity) {
		if (contentView != null) {
			contentView.setBackground(baseActivity.getSkinDrawable(R.drawable.bg_listdialog));
			cancelButton.setBackgroundResource(baseActivity.resolveSkinResId(R.drawable.bg_btn_details_button));
			confirmButton.setBackgroundResource(baseActivity.resolveSkinResId(R.drawable.bg_btn_details_button));
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_layout, null);
        setContentView(contentView);
        inputField = contentView.findViewById(R.id.edt_input_dialog);
        cancelButton = contentView.findViewById(R.id.btn_input_dialog_cancel);
        confirmButton = contentView.findViewById(R.id.btn_input_dialog_confirm);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        applyTheme(activity);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Only outside touches are blocked; the dialog stays cancelable, so the back key can still
        // close it without any listener callback.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_input_dialog_cancel:
                // The listener must be non-null when cancel is pressed, since it is called here
                // without a check.
                listener.onCancel();
                break;
            case R.id.btn_input_dialog_confirm:
                if (listener != null) {
                    // Passes the field's current text exactly as typed, which may be empty; no
                    // trimming or validation happens here.
                    listener.onConfirm(inputField.getText().toString());
                }
                break;
        }
    }

}
