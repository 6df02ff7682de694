package com.priratia.svwentrynaviapp.calendar.wheelviewjar;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Wheel picker over a list of options.
 */
public class OptionsPicker<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class OptionsPickerBuilder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int selectedTextColor;
        private int unselectedTextColor;
        private int textSize;
        private String title;

        public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerBuilder setSelectedTextColor(int color) {
            this.selectedTextColor = color;
            return this;
        }

        public OptionsPickerBuilder setUnselectedTextColor(int color) {
            this.unselectedTextColor = color;
            return this;
        }

        public OptionsPickerBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public OptionsPickerBuilder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public OptionsPicker build() {
            return new OptionsPicker(this);
        }
    }

    private final OptionsPickerBuilder builder;

    private List<T> options;

    private int selection;

    private boolean showing;

    private OptionsPicker(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setOptions(List<T> options1, List<T> options2, List<T> options3) {
        this.options = options1;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void show(int mode) {
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        showing = false;
    }

    public void refreshSkin() {
    }
}
