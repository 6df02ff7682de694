/*
 * Process-wide holder of the last VersionInfo that AppUpdateManager parsed. It holds null until a
 * check succeeds, and the context passed to getInstance is not used.
 */
package com.priratia.svwentrynaviapp.about.update;

import android.content.Context;

/**
 * Keeps the last version information that the server gave.
 */
public class UpdateInfoProvider {
    private static UpdateInfoProvider instance;

    private VersionInfo versionInfo;

    public static synchronized UpdateInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateInfoProvider();
        }
        return instance;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }
}
