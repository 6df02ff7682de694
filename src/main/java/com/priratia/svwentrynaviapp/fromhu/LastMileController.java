/*
 * Lazily created singleton that holds the last-mile state, show type, dialog-showing flag and one
 * listener. Callers read and write these fields directly; only getInstance is synchronized.
 */
package com.priratia.svwentrynaviapp.fromhu;

/**
 * Last-mile state shared by the HU events, the home screen, LMNDialogActivity and
 * LastMileActivity.
 */
public class LastMileController {
    private static LastMileController instance;

    private int state;

    private int showType;

    private boolean dialogShowing;

    /**
     * One listener at a time: setting another replaces it, and it is null until set.
     */
    private LastMileListener lastmileListener;

    public interface LastMileListener {
        void refresh(int showType, boolean car);
    }

    public static synchronized LastMileController getInstance() {
        if (instance == null) {
            instance = new LastMileController();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    public LastMileListener getLastmileListener() {
        return lastmileListener;
    }

    public void setLastmileListener(LastMileListener lastmileListener) {
        this.lastmileListener = lastmileListener;
    }
}
