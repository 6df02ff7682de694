/*
 * Plain mutable holder of what one share sends; every field starts null and the setters store
 * values without checks.
 */
package com.priratia.svwentrynaviapp.share.model;

import android.graphics.Bitmap;

/**
 * What a share sends: title, summary, detail, link and an optional thumbnail (null = app logo).
 */
public class ShareContent {
    private String title;
    private String summary;
    private String detail;
    private String url;
    /**
     * Kept by reference, so a bitmap recycled elsewhere, for example by StringUtil.bitmapToBytes
     * with needRecycle, is the same one getThumbnail returns.
     */
    private Bitmap thumbnail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
