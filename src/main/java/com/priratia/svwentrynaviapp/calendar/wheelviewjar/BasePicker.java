/*
 * Builds a picker's view as a vertical LinearLayout holding the inflated layout above a row of
 * wheels, which subclasses fill through addWheel. show attaches that view to the activity's
 * content view, either directly or inside a full-screen sheet that holds it at the bottom; dismiss
 * detaches it. shown tracks what is currently attached. The colours given at construction go to
 * every wheel, and refreshSkin replaces the selected colour from the activity's skin.
 */
package com.priratia.svwentrynaviapp.calendar.wheelviewjar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;

/**
 * What the wheel pickers share: their view (a layout with a row of wheels below it), shown in the
 * activity (mode 0) or as a bottom sheet over it (mode 1).
 */
abstract class BasePicker {
    /**
     * There is one id per wheel position, so a picker holds at most five wheels.
     */
    private static final int[] WHEEL_IDS = {R.id.picker_wheel1, R.id.picker_wheel2, R.id.picker_wheel3,
            R.id.picker_wheel4, R.id.picker_wheel5};

    protected final Activity activity;
    /** The root of the inflated layout, as handed to OnCustomLayoutListener. */
    protected final View layout;
    private final LinearLayout view;
    private final LinearLayout wheelRow;
    private final int textSize;
    private final int itemSpacing;
    private int selectedColor;
    private final int unselectedColor;
    private View shown;
    protected boolean outSideCancelable = true;
    private boolean cancelable = true;

    BasePicker(Context context, int layoutRes, String title, int textSize, int itemSpacing,
               int selectedColor, int unselectedColor) {
        // context must be an Activity, and refreshSkin further needs it to be a BaseActivity.
        activity = (Activity) context;
        this.textSize = textSize;
        this.itemSpacing = itemSpacing;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // Being clickable, the panel consumes its own taps, so they don't reach the sheet's
        // dismiss listener behind it.
        view.setClickable(true);
        layout = LayoutInflater.from(context).inflate(layoutRes, view, false);
        view.addView(layout);
        wheelRow = new LinearLayout(context);
        wheelRow.setBackgroundResource(R.drawable.sche_background_nobutton);
        view.addView(wheelRow);
        // The title is set only when one was given and the layout has a remind_self view.
        TextView titleText = layout.findViewById(R.id.remind_self);
        if (title != null && titleText != null) {
            titleText.setText(title);
        }
    }

    protected WheelView addWheel() {
        WheelView wheel = new WheelView(activity, textSize, itemSpacing);
        // Each new wheel's id follows its position in the row; the first wheel gets picker_wheel1.
        wheel.setId(WHEEL_IDS[wheelRow.getChildCount()]);
        wheel.setColors(selectedColor, unselectedColor);
        // Zero width with weight 1 splits the row evenly among the wheels.
        wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void show(int mode) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Detaches whatever this picker is showing first, so show can be called again, for example
        // to switch mode.
        dismiss();
        // A picker built again (on a skin change) takes the place of the one before.
        content.removeView(content.findViewWithTag(getClass()));
        if (mode == 0) {
            shown = view;
        } else {
            FrameLayout sheet = new FrameLayout(activity);
            sheet.setBackgroundColor(0x99000000);
            sheet.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            sheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An outside tap closes the sheet only when both outSideCancelable and
                    // cancelable are true.
                    if (outSideCancelable && cancelable) {
                        dismiss();
                    }
                }
            });
            shown = sheet;
        }
        // This class tag is what the lookup above finds when a later instance of the same picker
        // is shown.
        shown.setTag(getClass());
        // Inline mode takes only the panel's height. The sheet fills the content area so it
        // catches taps outside the panel.
        content.addView(shown, ViewGroup.LayoutParams.MATCH_PARENT,
                mode == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void dismiss() {
        if (shown != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
            // The panel is taken out of the sheet too, because a view can have only one parent and
            // the next show adds it again.
            if (shown != view) {
                ((ViewGroup) shown).removeView(view);
            }
            shown = null;
        }
    }

    public boolean isShowing() {
        return shown != null;
    }

    /** false: a tap beside the bottom sheet leaves it open. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** The selected row takes the skin's colour, as the screens' resolveColor gives it. */
    public void refreshSkin() {
        // resolveColor gives a colour resource id, which getColor turns into the colour value.
        selectedColor = activity.getColor(((BaseActivity) activity).resolveColor(R.color.colorYellowN));
        for (int i = 0; i < wheelRow.getChildCount(); i++) {
            ((WheelView) wheelRow.getChildAt(i)).setColors(selectedColor, unselectedColor);
        }
    }
}
