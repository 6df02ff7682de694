package com.priratia.vwentrynaviapp.core.connect;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service whose binder carries messages to the head unit over the open link.
 */
public class ViwiService extends Service {

    public class ViwiBinder extends Binder {
    }

    private final ViwiBinder binder = new ViwiBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
