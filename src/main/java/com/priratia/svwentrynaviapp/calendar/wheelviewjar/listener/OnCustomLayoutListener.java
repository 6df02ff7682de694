/*
 * Callback that receives the root view of a picker's custom layout once the picker is built.
 */
package com.priratia.svwentrynaviapp.calendar.wheelviewjar.listener;

import android.view.View;

/**
 * Gets the root of a picker's custom layout, to bind its own buttons.
 */
public interface OnCustomLayoutListener {
    void onCustomLayout(View v);
}
