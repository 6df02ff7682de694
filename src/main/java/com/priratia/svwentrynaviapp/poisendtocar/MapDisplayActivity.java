package com.priratia.svwentrynaviapp.poisendtocar;

import com.priratia.svwentrynaviapp.base.BaseActivity;

/**
 * Map centred on the phone's location, with a search field that opens SearchActivity.
 */
public class MapDisplayActivity extends BaseActivity {
}
