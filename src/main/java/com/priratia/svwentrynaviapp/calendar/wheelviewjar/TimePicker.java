/*
 * Builds a date or date-and-time picker from builder settings and fills three or five WheelViews
 * inside a Calendar range. Each wheel lists consecutive integers, and firstValues holds the value
 * of its first row, so value(i) turns a row index back into a year, month, day, hour or minute.
 * Turning the year wheel refills months and days, and turning the month wheel refills days, so the
 * wheels always stay within rangeStart..rangeEnd and the month's length. submit reads the wheels
 * back into a Calendar and hands the Date to the listener.
 */
package com.priratia.svwentrynaviapp.calendar.wheelviewjar;

import android.content.Context;
import android.view.View;

import com.priratia.svwentrynaviapp.calendar.wheelviewjar.listener.OnCustomLayoutListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Wheel picker for a date, or a date and time.
 */
public class TimePicker extends BasePicker {

    public enum PickerType {
        YEAR_MONTH_DAY_HOUR_MIN, YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class TimePickerBuilder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private String title;
        /**
         * Defaults to the date-only layout of three wheels.
         */
        private PickerType type = PickerType.YEAR_MONTH_DAY;
        private int selectedTextColor;
        private int unselectedTextColor;
        private Calendar rangeStart;
        private Calendar rangeEnd;
        private int itemSpacing;
        private int textSize;
        private int layoutRes;
        private OnCustomLayoutListener customLayoutListener;
        /**
         * Defaults to true, so a touch outside the picker dismisses it unless a caller turns this
         * off.
         */
        private boolean outSideCancelable = true;

        public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The wheels stop at their ends; every screen asks for that. */
        public TimePickerBuilder setCyclic(boolean cyclic) {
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

        /** The picker shows as show(mode) says; no screen asks for a dialog. */
        public TimePickerBuilder setDialog(boolean dialog) {
            return this;
        }

        public TimePicker build() {
            return new TimePicker(this);
        }
    }

    private final TimePickerBuilder builder;

    /** Year, month (0-11), day, and hour and minute for YEAR_MONTH_DAY_HOUR_MIN. */
    private final WheelView[] wheels;

    /** The value of each wheel's first item. */
    private final int[] firstValues = new int[5];

    private TimePicker(TimePickerBuilder builder) {
        super(builder.context, builder.layoutRes, builder.title, builder.textSize, builder.itemSpacing,
                builder.selectedTextColor, builder.unselectedTextColor);
        this.builder = builder;
        outSideCancelable = builder.outSideCancelable;
        // Three wheels (year, month, day) for YEAR_MONTH_DAY; every other type also gets hour and
        // minute.
        wheels = new WheelView[builder.type == PickerType.YEAR_MONTH_DAY ? 3 : 5];
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = addWheel();
        }
        // fill only calls setSelected, which never notifies listeners, so the refills below never
        // set off one another; only a user turning a wheel does.
        wheels[0].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Passes the current month and day so they stay where the new year allows and are
                // clamped otherwise. For example, with the range 2023-03-15..2024-06-10, turning
                // 20 September 2023 to 2024 limits months to 0..5, so the month becomes June, and
                // days to 1..10, so the day becomes 10.
                fillMonthDay(value(1), value(2), true);
            }
        });
        wheels[1].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The month wheel keeps its items and only the days are rebuilt. For example, 31
                // January 2023 moved to February gives days 1..28, and the day clamps to 28.
                fillMonthDay(value(1), value(2), false);
            }
        });
        // With no date set, the wheels start at now, clamped into the range by fill.
        setDate(builder.date == null ? Calendar.getInstance() : builder.date);
        // Runs after setDate, so the wheels already show the initial date when the custom layout
        // root is handed over.
        builder.customLayoutListener.onCustomLayout(layout);
    }

    /** Fires the select listener with the date the wheels show. */
    public void submit() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, so seconds and milliseconds are always 0, and hour and minute
        // are 0 for the date-only type.
        calendar.clear();
        // value(1) is the Calendar month 0..11, not the shown text. For example, year 2024, the
        // row "06" (value 5) and day 10 give 10 June 2024 00:00 in the default time zone.
        calendar.set(value(0), value(1), value(2));
        if (wheels.length > 3) {
            calendar.set(Calendar.HOUR_OF_DAY, value(3));
            calendar.set(Calendar.MINUTE, value(4));
        }
        builder.listener.onTimeSelect(calendar.getTime(), layout);
    }

    /** Turns the wheels to date, kept inside the range. */
    public void setDate(Calendar date) {
        // rangeStart and rangeEnd are read unconditionally, so setRange must have been called on
        // the builder; a year outside the range is clamped to its nearest end.
        fill(0, builder.rangeStart.get(Calendar.YEAR), builder.rangeEnd.get(Calendar.YEAR), date.get(Calendar.YEAR));
        // months is true so the month wheel is rebuilt for the new year before the days are.
        fillMonthDay(date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), true);
        if (wheels.length > 3) {
            fill(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
            fill(4, 0, 59, date.get(Calendar.MINUTE));
        }
    }

    /** The month wheel (when months) and the day wheel for the selected year and month. */
    private void fillMonthDay(int month, int day, boolean months) {
        Calendar start = builder.rangeStart;
        Calendar end = builder.rangeEnd;
        int year = value(0);
        // When the range lies within one year, firstYear and lastYear are both true, and the
        // months run from the start month to the end month.
        boolean firstYear = year == start.get(Calendar.YEAR);
        boolean lastYear = year == end.get(Calendar.YEAR);
        if (months) {
            fill(1, firstYear ? start.get(Calendar.MONTH) : Calendar.JANUARY, lastYear ? end.get(Calendar.MONTH) : Calendar.DECEMBER, month);
        }
        // Re-read from the wheel, because the requested month may have been clamped, and when
        // months is false the wheel's current selection is the month to use.
        month = value(1);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The first day of the month makes getActualMaximum give that month's length: February
        // 2024 gives 29 and February 2023 gives 28.
        calendar.set(year, month, 1);
        // The first and last day are narrowed only in the range's edge months. For example, with
        // start 2023-03-15, March 2023 offers days 15..31.
        fill(2, firstYear && month == start.get(Calendar.MONTH) ? start.get(Calendar.DAY_OF_MONTH) : 1,
                lastYear && month == end.get(Calendar.MONTH) ? end.get(Calendar.DAY_OF_MONTH)
                        : calendar.getActualMaximum(Calendar.DAY_OF_MONTH), day);
    }

    /** Wheel i gets the values from..to and selects value (kept inside them). */
    private void fill(int i, int from, int to, int value) {
        List<String> items = new ArrayList<>();
        for (int v = from; v <= to; v++) {
            // Years are shown as they are; other values are zero-padded to two digits with
            // Locale.US so the digits stay ASCII, and months show v + 1, so 0 appears as "01".
            items.add(i == 0 ? String.valueOf(v) : String.format(Locale.US, "%02d", i == 1 ? v + 1 : v));
        }
        // Lets value(i) map a row back to a value: a year wheel from 2020 with row 3 selected
        // gives 2023.
        firstValues[i] = from;
        wheels[i].setItems(items);
        // Out-of-range values go to the nearest end: 40 on a day wheel of 1..30 selects row 29,
        // that is day 30.
        wheels[i].setSelected(Math.max(from, Math.min(to, value)) - from);
    }

    private int value(int i) {
        return firstValues[i] + wheels[i].getSelected();
    }
}
