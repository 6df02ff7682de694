/*
 * Makes a ListView measure itself tall enough for every row, so a scrolling parent or dialog that
 * holds it shows the whole list instead of a short box that scrolls on its own.
 */
package com.priratia.svwentrynaviapp.poisendtocar.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for use inside a scrolling parent or a dialog.
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height no list reaches, so every row is measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is passed on unchanged, so only the height grows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
