/*
 * A single-wheel picker. The builder collects colours, text size and title, and the private
 * constructor lays out pickerview_custom_time_bottom with one wheel. OK reports the wheel's index
 * to the listener and then dismisses; Cancel only dismisses. setOptions gives the wheel the
 * options' string forms, and setSelection moves the wheel.
 */
package com.priratia.svwentrynaviapp.calendar.wheelviewjar;

import android.content.Context;
import android.view.View;

import com.priratia.svwentrynaviapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker over a list of options.
 */
public class OptionsPicker<T> extends BasePicker {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class OptionsPickerBuilder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        /**
         * Colours and text size left unset stay 0 when they are passed to the picker.
         */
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

    private final WheelView wheel;

    /** The layout pickerview_custom_time_bottom: the title between Cancel and OK, one wheel below. */
    private OptionsPicker(final OptionsPickerBuilder builder) {
        // Item spacing is always 0 for this picker.
        super(builder.context, R.layout.pickerview_custom_time_bottom, builder.title, builder.textSize, 0,
                builder.selectedTextColor, builder.unselectedTextColor);
        wheel = addWheel();
        layout.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first index comes from the wheel; the second and third are always 0.
                builder.listener.onOptionsSelect(wheel.getSelected(), 0, 0, v);
                dismiss();
            }
        });
        layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** One level of options; the screens pass null for the other two. */
    public void setOptions(List<T> options1, List<T> options2, List<T> options3) {
        List<String> items = new ArrayList<>();
        // options1 must not be null, and options2 and options3 are never read. Each label comes
        // from String.valueOf, so toString decides it and a null item shows "null".
        for (T option : options1) {
            items.add(String.valueOf(option));
        }
        wheel.setItems(items);
    }

    public void setSelection(int selection) {
        // selection is a row index into the list last given to setOptions.
        wheel.setSelected(selection);
    }
}
