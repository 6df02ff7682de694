/*
 * Tracks each gesture in onTouchEvent. ACTION_DOWN records the start point, raises the pressed
 * flag and schedules a one-shot TimerTask, while up, cancel or a large move clear the flag and
 * stop the timer. The task runs on the Timer's own background thread and calls the listener only
 * if pressed is still set, so any view work in the listener has to be posted to the UI thread.
 * setOnLongTouchListener has to be called first; until then the delay is 0 and the listener is
 * null, so nothing fires.
 */
package com.priratia.svwentrynaviapp.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.priratia.svwentrynaviapp.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Button that fires OnLongTouchListener once, after the press has been held for longTouchDelay ms.
 * Releasing, a cancelled gesture, or moving more than 100 px on either axis, cancels it.
 */
public class LongTouchBtn extends AppCompatButton
{
    private OnLongTouchListener listener;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Shared between the UI thread and the timer thread; the task checks it, so a release that
     * clears it before the delay ends suppresses the callback.
     */
    private boolean pressed = false;
    private int longTouchDelay;
    private float touchDownX;
    private float touchDownY;

    public LongTouchBtn(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void stopTimer()
    {
        Logger.debug("LongTouchBtn", "stopTimer");
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                stopTimer();
                Logger.info("LongTouchBtn", "弹起");
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is 100 px on each axis: from a down at (10, 10), a move to (115,
                // 10) gives 105 > 100 and cancels, while a move to (100, 90) stays pressed.
                if (Math.abs(event.getX() - touchDownX) > 100 || Math.abs(event.getY() - touchDownY) > 100)
                {
                    pressed = false;
                    stopTimer();
                    Logger.info("LongTouchBtn", "移动");
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                pressed = true;
                Logger.info("LongTouchBtn", "按下");
                // Cancels any timer left from an earlier gesture before a new Timer, with its own
                // thread, is created.
                stopTimer();
                timer = new Timer();
                timerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        if (pressed)
                        {
                            if (listener != null)
                            {
                                listener.onLongTouch();
                                // Cleared after firing, so one hold triggers the listener once;
                                // with no listener the flag stays raised until release.
                                pressed = false;
                            }
                        }
                    }
                };
                timer.schedule(timerTask, longTouchDelay);
                break;
        }
        // Always defers to the base class, so normal click and pressed-state handling still run
        // alongside the long touch.
        return super.onTouchEvent(event);
    }

    public void setOnLongTouchListener(OnLongTouchListener listener, int longTouchDelay)
    {
        this.listener = listener;
        this.longTouchDelay = longTouchDelay;
    }

    public interface OnLongTouchListener
    {
        void onLongTouch();
    }
}
