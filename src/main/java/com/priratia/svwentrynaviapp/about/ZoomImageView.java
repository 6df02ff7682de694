/*
 * Draws its drawable through one Matrix built from three pieces of state: the centre point, the
 * zoom factor and the drag offset. The scale detector changes the zoom and the offset. The gesture
 * detector moves the offset on one-finger scrolls and reports single taps. setCenter resets all
 * three. Every change ends in updateMatrix, which rebuilds the whole matrix from that state
 * instead of adding to the previous one. It also runs on a new drawable or a new size, and does
 * nothing until both a drawable and a laid-out size exist.
 */
package com.priratia.svwentrynaviapp.about;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for an enlarged picture: the picture is fitted into the view and centred on a point
 * (setCenter); two fingers zoom it (1x to 4x), one finger drags it around that point, and a single
 * tap calls the ClickListener.
 */
public class ZoomImageView extends ImageView {
    /**
     * Upper zoom bound relative to the fitted size; the lower bound of 1 in onScale keeps the
     * picture from shrinking below its fit.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ClickListener clickListener;
    private int centerX;
    private int centerY;
    /**
     * zoom multiplies the fit scale. offsetX and offsetY move the picture centre away from the
     * centre point, in view pixels, and updateMatrix clamps them.
     */
    private float zoom = 1f;
    private float offsetX;
    private float offsetY;

    public interface ClickListener {
        void onClick();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch's factor is applied to the current zoom and then clamped; 3.5 times
                // 1.5 gives 5.25, which is cut to 4.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // ratio is the actual change after clamping, so a pinch at a limit (ratio 1)
                // leaves the offset unchanged.
                float ratio = newZoom / zoom;
                // Keeps the picture point under the fingers in place.
                offsetX += (detector.getFocusX() - getCenterX() - offsetX) * (1 - ratio);
                // Worked example: the focus is 100 px right of the picture centre and ratio is 2.
                // offsetX falls by 100, and that point, now 200 px from the picture centre, stays
                // under the fingers.
                offsetY += (detector.getFocusY() - getCenterY() - offsetY) * (1 - ratio);
                zoom = newZoom;
                updateMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls are ignored during a pinch so that the two gestures do not both move the
                // offset.
                if (!scaleDetector.isInProgress()) {
                    // The scroll distances are the old position minus the new one, so subtracting
                    // them moves the picture with the finger.
                    offsetX -= distanceX;
                    offsetY -= distanceY;
                    updateMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
                return true;
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Centres the picture on (x, y) in view coordinates, unzoomed and undragged. A coordinate of 0
     * or less (e.g. half of a MATCH_PARENT window size) means the view's own centre.
     */
    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
        zoom = 1f;
        offsetX = 0;
        offsetY = 0;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before this class's fields exist.
        if (imageMatrix != null) {
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit scale and the default centre, so the matrix is rebuilt.
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of each gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private float getCenterX() {
        // A positive set coordinate wins; otherwise half the current size is used, so a default
        // centre follows the view's real size after layout.
        return centerX > 0 ? centerX : getWidth() / 2f;
    }

    private float getCenterY() {
        return centerY > 0 ? centerY : getHeight() / 2f;
    }

    /**
     * Fit scale times zoom, picture centre at the centre point plus the drag offset; the offset
     * is limited so that the centre point stays on the picture.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The fit scale is the smaller of the two size ratios, so the whole picture fits. A
        // 1000x500 picture in a 500x500 view gives min(0.5, 1.0) = 0.5, times zoom.
        float scale = Math.min(getWidth() / width, getHeight() / height) * zoom;
        // The offset can be at most half the scaled picture size, so the centre point never leaves
        // the picture; at scale 0.5 above, offsetX stays within ±250.
        offsetX = Math.max(-width * scale / 2, Math.min(width * scale / 2, offsetX));
        offsetY = Math.max(-height * scale / 2, Math.min(height * scale / 2, offsetY));
        imageMatrix.setScale(scale, scale);
        // Places the scaled picture's top-left corner half its scaled size left of and above the
        // centre point plus offset, so the picture's centre lands exactly there.
        imageMatrix.postTranslate(getCenterX() + offsetX - width * scale / 2,
                getCenterY() + offsetY - height * scale / 2);
        setImageMatrix(imageMatrix);
    }
}
