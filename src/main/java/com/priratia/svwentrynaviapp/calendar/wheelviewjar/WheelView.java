/*
 * Draws a vertical list of strings centred on the selected row and moves it by drag, fling and a
 * final snap. The pixel offset position drives both drawing and selection: moveTo clamps it to the
 * list, rounds it to the nearest row and tells the listener when that row changes. Touch events go
 * to a GestureDetector, and on release the animation runnable plays any fling through the
 * Scroller, then scrolls the remaining distance onto the selected row. setSelected jumps straight
 * to a row without animation or a listener call.
 */
package com.priratia.svwentrynaviapp.calendar.wheelviewjar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: draws the rows around the selected one and scrolls by touch and fling,
 * coming to rest on an item.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * The view is measured to this many rows, with the selected one in the middle.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    /** Scroll position in pixels: the selected item's index times itemHeight when at rest. */
    private int position;
    private int selected;
    private boolean touching;
    private int selectedColor, unselectedColor;
    private OnItemSelectedListener listener;

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // While the Scroller runs, each frame moves to its current offset and reposts; moveTo
            // may change selected along the way, which sets the snap target.
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrY());
                postOnAnimation(this);
            } else if (!touching && position != selected * itemHeight) {
                // Snaps to the nearest item once a drag or fling ends.
                scroller.startScroll(0, position, 0, selected * itemHeight - position, 200);
                postOnAnimation(this);
            }
        }
    };

    /** itemSpacing is the gap between rows in text lines (0: 0.8 line). */
    public WheelView(Context context, int textSizeSp, int itemSpacing) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics()));
        // Row height is the font spacing times one plus the gap. For example, a spacing of 40 px
        // gives 72 px with itemSpacing 0 (gap 0.8) and 80 px with itemSpacing 1; the cast
        // truncates.
        itemHeight = (int) (paint.getFontSpacing() * (1 + (itemSpacing > 0 ? itemSpacing : 0.8f)));
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the distance scrolled since the last event and is positive when the finger
                // moves up, so position grows toward later items.
                moveTo(position + (int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated because an upward fling has a negative vy but must raise
                // position; the range is 0 to the last row's offset. This only starts the
                // Scroller; the runnable posted on release plays it.
                scroller.fling(0, position, 0, (int) -vy, 0, 0, 0, (items.size() - 1) * itemHeight);
                return true;
            }
        });
    }

    public void setColors(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        invalidate();
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Keeps the selected row where it can, clamped to the new last row: row 30 becomes 29 when
        // the list shrinks to 30 items.
        setSelected(Math.min(selected, items.size() - 1));
    }

    /** Shows the item at index, without telling the listener. */
    public void setSelected(int index) {
        // Stops any fling so a pending animation frame finds nothing to play, and position is set
        // exactly on the row, so no snap follows.
        scroller.forceFinished(true);
        selected = index;
        position = index * itemHeight;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void moveTo(int newPosition) {
        // Clamped to 0..(size - 1) * itemHeight so the list never scrolls past either end.
        position = Math.max(0, Math.min(newPosition, (items.size() - 1) * itemHeight));
        // Rounds to the nearest row: position 110 with itemHeight 72 gives 1.53, which is row 2.
        int index = Math.round((float) position / itemHeight);
        if (index != selected) {
            selected = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            // Stops parent scroll containers from taking over the gesture during a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Stays true through DOWN and MOVE; only release or cancel clears it, which lets the
        // runnable snap.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        gestures.onTouchEvent(event);
        if (!touching) {
            // Posted after the detector has handled the event, so a fling started by this
            // ACTION_UP is already in the Scroller.
            postOnAnimation(animation);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always five rows; the width follows the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getHeight() / 2f;
        // Draws one row beyond each visible half so rows partly scrolled into view also show. For
        // example, position 720 with itemHeight 72 draws rows 7..13.
        int first = Math.max(0, position / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(items.size() - 1, position / itemHeight + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            paint.setColor(i == selected ? selectedColor : unselectedColor);
            // Places each row by its offset from the scroll position; subtracting half of ascent +
            // descent (ascent is negative) centres the glyphs on that line instead of the
            // baseline.
            float y = centre + i * itemHeight - position - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(items.get(i), getWidth() / 2f, y, paint);
        }
        paint.setColor(unselectedColor);
        // The two lines lie half a row above and below the centre and frame the selection band.
        canvas.drawLine(0, centre - itemHeight / 2f, getWidth(), centre - itemHeight / 2f, paint);
        canvas.drawLine(0, centre + itemHeight / 2f, getWidth(), centre + itemHeight / 2f, paint);
    }
}
