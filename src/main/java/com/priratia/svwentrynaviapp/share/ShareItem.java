/*
 * Plain holder for one share-grid option: a title and an icon resource id, stored by the setters
 * without checks.
 */
package com.priratia.svwentrynaviapp.share;

/**
 * One option of the share grid: its title and icon drawable.
 */
public class ShareItem {
    private String title;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Drawable resource id of the icon. */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
