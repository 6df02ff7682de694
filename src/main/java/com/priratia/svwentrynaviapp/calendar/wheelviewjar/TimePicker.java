package com.priratia.svwentrynaviapp.calendar.wheelviewjar;

import android.content.Context;
import android.view.View;

import com.priratia.svwentrynaviapp.calendar.wheelviewjar.listener.OnCustomLayoutListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Wheel picker for a date, or a date and time.
 */
public class TimePicker {

    public enum PickerType {
        YEAR_MONTH_DAY_HOUR_MIN, YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class TimePickerBuilder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean cyclic;
        private Calendar date;
        private String title;
        private PickerType type = PickerType.YEAR_MONTH_DAY;
        private int selectedTextColor;
        private int unselectedTextColor;
        private Calendar rangeStart;
        private Calendar rangeEnd;
        private int itemSpacing;
        private int textSize;
        private int layoutRes;
        private OnCustomLayoutListener customLayoutListener;
        private boolean outSideCancelable = true;
        private boolean dialog;

        public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public TimePickerBuilder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public TimePickerBuilder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public TimePickerBuilder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public TimePickerBuilder setType(PickerType type) {
            this.type = type;
            return this;
        }

        public TimePickerBuilder setSelectedTextColor(int color) {
            this.selectedTextColor = color;
            return this;
        }

        public TimePickerBuilder setUnselectedTextColor(int color) {
            this.unselectedTextColor = color;
            return this;
        }

        public TimePickerBuilder setRange(Calendar start, Calendar end) {
            this.rangeStart = start;
            this.rangeEnd = end;
            return this;
        }

        public TimePickerBuilder setItemSpacing(int itemSpacing) {
            this.itemSpacing = itemSpacing;
            return this;
        }

        public TimePickerBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public TimePickerBuilder setLayout(int layoutRes, OnCustomLayoutListener listener) {
            this.layoutRes = layoutRes;
            this.customLayoutListener = listener;
            return this;
        }

        public TimePickerBuilder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public TimePickerBuilder setDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public TimePicker build() {
            return new TimePicker(this);
        }
    }

    private final TimePickerBuilder builder;

    private boolean showing;

    private boolean cancelable = true;

    private TimePicker(TimePickerBuilder builder) {
        this.builder = builder;
    }

    public void show(int mode) {
        showing = true;
    }

    public void submit() {
        builder.listener.onTimeSelect(builder.date == null ? new Date() : builder.date.getTime(), null);
    }

    public void dismiss() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setDate(Calendar date) {
        builder.date = date;
    }

    public void refreshSkin() {
    }
}
