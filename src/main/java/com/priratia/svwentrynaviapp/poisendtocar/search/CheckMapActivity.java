package com.priratia.svwentrynaviapp.poisendtocar.search;

import com.priratia.svwentrynaviapp.base.BaseActivity;

/**
 * The POIs of a search on the map and in a list; send, share or use as address.
 */
public class CheckMapActivity extends BaseActivity {
}
