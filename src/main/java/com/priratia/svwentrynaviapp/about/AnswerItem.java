/*
 * Plain data holder for one manual answer row; its fields stay 0, 0 and null until the setters
 * fill them, and nothing here checks the type or image values.
 */
package com.priratia.svwentrynaviapp.about;

/**
 * One answer row of the user manual: layout type (1 or 2; type 2 images open the zoom view), an
 * optional image (0 = none) and the text.
 */
public class AnswerItem {
    private int type;
    private int imageRes;
    private String text;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
