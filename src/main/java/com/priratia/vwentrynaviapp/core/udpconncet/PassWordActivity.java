/*
 * Keeps the pairing dialog's visibility in static fields, which ConnectWindowManager reads before
 * opening the dialog, so a request while it is up starts no second one. OK hands the trimmed code
 * to ConnectViwiMananger.register and finishes the dialog. Cancel and Back call
 * registrationProcessStartedCancel without finishing it themselves.
 */
package com.priratia.vwentrynaviapp.core.udpconncet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.priratia.svwentrynaviapp.R;
import com.priratia.vwentrynaviapp.core.connect.ConnectViwiMananger;

/**
 * Asks for the pairing code that the head unit shows; OK registers with it, Cancel (or Back)
 * ends the registration.
 */
public class PassWordActivity extends Activity implements View.OnClickListener {
    public static boolean isPassWordActivity = false;

    public static PassWordActivity instance = null;

    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        instance = this;
        isPassWordActivity = true;
        // Touching outside does not close the dialog, so it can only be left through its buttons
        // or Back.
        setFinishOnTouchOutside(false);
        codeText = findViewById(R.id.edt_password);
        findViewById(R.id.btn_password_ok).setOnClickListener(this);
        findViewById(R.id.btn_password_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_password_ok) {
            // Closing: the HU may ask again before this dialog is gone.
            instance = null;
            isPassWordActivity = false;
            ConnectViwiMananger.getInstantiation().register(codeText.getText().toString().trim());
            finish();
        } else {
            ConnectViwiMananger.getInstantiation().registrationProcessStartedCancel();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity by itself.
        ConnectViwiMananger.getInstantiation().registrationProcessStartedCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog destroyed after OK must not clear the state of a newer dialog that has already
        // set instance.
        if (instance == this) {
            instance = null;
            isPassWordActivity = false;
        }
    }
}
