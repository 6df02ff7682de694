package com.priratia.svwentrynaviapp.about.etm;

import com.priratia.svwentrynaviapp.base.BaseActivity;

/**
 * Engineering mode: the log-print switch.
 */
public class ETMActivity extends BaseActivity {
}
