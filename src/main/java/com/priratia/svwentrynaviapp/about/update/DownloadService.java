package com.priratia.svwentrynaviapp.about.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that downloads map packages and the app's APK.
 */
public class DownloadService extends Service {

    private final DownloadBinder binder = new DownloadBinder();

    private boolean autoUpdate;

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }
}
