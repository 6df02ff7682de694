/*
 * Keeps the app-wide head-unit link state and passes every change to registered listeners on the
 * main thread. setWlanState moves to the main looper when called elsewhere. It then stores the
 * state, tells CarConnectionManager, and calls each listener from a snapshot of the list, so
 * listeners may add or remove themselves while being called. The same singleton binds and unbinds
 * ViwiService and hands out its binder once that is connected.
 */
package com.priratia.vwentrynaviapp.core.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.priratia.svwentrynaviapp.about.update.MyApp;
import com.priratia.svwentrynaviapp.mapupload.connection.CarConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the link state to the car's head unit (101 connecting, 102 connected, 104 not connected)
 * and the listeners that are told of each change, on the main thread.
 */
public class ConnectManager {
    /**
     * Created on first use inside the synchronized getInstantiation.
     */
    private static ConnectManager instance;

    private final List<ConnectListenerInterface> listeners = new ArrayList<ConnectListenerInterface>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts at 104, the not-connected state.
     */
    private int wlanState = 104;

    private boolean connected;

    private boolean commonWlan;

    private boolean bound;

    /**
     * Set in onServiceConnected, which runs after bindService has returned; cleared on disconnect
     * or unbind.
     */
    private ViwiService.ViwiBinder binder;

    private final ServiceConnection viwiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (ViwiService.ViwiBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    public interface ConnectListenerInterface {
        void onConnectChanged(boolean isConnect, int wlanState);
    }

    public static synchronized ConnectManager getInstantiation() {
        if (instance == null) {
            instance = new ConnectManager();
        }
        return instance;
    }

    public int getWlanState() {
        return wlanState;
    }

    public void setWlanState(final int state) {
        // Off the main thread the call posts itself, so state changes and listener calls run on
        // the main thread in posting order.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setWlanState(state);
                }
            });
            return;
        }
        wlanState = state;
        CarConnectionManager.getInstance(MyApp.getInstance()).onConnectStateChanged();
        List<ConnectListenerInterface> copy;
        synchronized (listeners) {
            // A snapshot taken under the lock lets listeners change the list during the loop
            // below.
            copy = new ArrayList<ConnectListenerInterface>(listeners);
        }
        for (ConnectListenerInterface listener : copy) {
            // isConnect is true only for 102; both 101 and 104 report false.
            listener.onConnectChanged(state == 102, state);
        }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCommonWlan(boolean commonWlan) {
        this.commonWlan = commonWlan;
    }

    public void bindViwiService(Context context) {
        if (!bound) {
            // bound keeps the result of bindService, so a failed bind is tried again on the next
            // call, and a call while bound does nothing.
            bound = context.bindService(new Intent(context, ViwiService.class), viwiConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unBindViwiService(Context context) {
        if (bound) {
            context.unbindService(viwiConnection);
            bound = false;
        }
        // Cleared here because onServiceDisconnected is not called for an explicit unbind.
        binder = null;
    }

    /** The bound service's binder, null while it is not bound. */
    public ViwiService.ViwiBinder getBinder(Context context) {
        return binder;
    }

    public void addConnectListener(ConnectListenerInterface listener) {
        synchronized (listeners) {
            // Duplicates are ignored, so a listener added twice is still called once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeConnectListener(ConnectListenerInterface listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
