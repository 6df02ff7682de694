package com.priratia.svwentrynaviapp.calendar;

import com.priratia.svwentrynaviapp.base.BaseActivity;

/**
 * The saved scheduled trips, newest first, and a button for a new one.
 */
public class CalendarActivity extends BaseActivity {
}
