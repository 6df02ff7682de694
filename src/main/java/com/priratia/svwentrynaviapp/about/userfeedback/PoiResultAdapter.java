/*
 * A PopupWindow base that keeps its content view, that view's context and the item list, and lets
 * a tap outside the popup dismiss it. The constructor calls the subclass's initViews and then
 * bindListeners. Subclass fields with initializers are not yet set when those two run. findView
 * looks ids up in the content view.
 */
package com.priratia.svwentrynaviapp.about.userfeedback;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Base of the picture pickers' popups: keeps the items and builds the views once, when created.
 */
public abstract class PoiResultAdapter<T> extends PopupWindow {
    protected View contentView;

    protected Context context;

    protected List<T> items;

    public PoiResultAdapter(View contentView, int width, int height, boolean focusable, List<T> items) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.context = contentView.getContext();
        this.items = items;
        setOutsideTouchable(true);
        initViews();
        bindListeners();
    }

    public View findView(int id) {
        return contentView.findViewById(id);
    }

    public abstract void reset();

    protected abstract void onDataUpdated(Object... args);

    public abstract void initViews();

    public abstract void bindListeners();
}
