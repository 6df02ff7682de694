/*
 * Shows one switch that mirrors AppPreferences' log-print flag. The flag is read once in onCreate
 * and written back on every toggle, so the preference, not this screen, holds the value.
 */
package com.priratia.svwentrynaviapp.about.etm;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.util.AppPreferences;

/**
 * Engineering mode: the log-print switch.
 */
public class ETMActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etm);
        setStatusBarMargin(findViewById(R.id.common_title), this);
        ((TextView) findViewById(R.id.tv_common_title_text)).setText(R.string.etm_headline);
        findViewById(R.id.ll_common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SwitchButton logSwitch = findViewById(R.id.switch_log_print);
        // The checked state is set before the listener is attached, so this initial setting does
        // not write the preference back.
        logSwitch.setChecked(AppPreferences.isLogPrint(this));
        logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                AppPreferences.setLogPrint(ETMActivity.this, isChecked);
            }
        });
    }
}
