/*
 * Plain holder that AppUpdateManager fills from the server's JSON. versionCode is compared with
 * the installed version code, and url is the address DownloadService fetches.
 */
package com.priratia.svwentrynaviapp.about.update;

/**
 * The app version that the server offers.
 */
public class VersionInfo {
    private int versionCode;

    private String versionName;

    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
