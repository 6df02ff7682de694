/*
 * One picture folder for the picker; its display name is derived whenever the path is set.
 */
package com.priratia.svwentrynaviapp.about.userfeedback;

/**
 * A folder of pictures: its path, name, first picture and picture count.
 */
public class DirectoryItem {
    private String dir;

    private String name;

    private String cover;

    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
        // The name is the text after the last '/', so "/x/DCIM/Camera" gives "Camera"; a path
        // without '/' is its own name.
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
