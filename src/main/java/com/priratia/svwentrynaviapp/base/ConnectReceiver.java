/*
 * A broadcast receiver that mirrors connection broadcasts into ConnectManager. A connect-end
 * action marks the connection up and binds the service. A failure action marks it down and
 * unbinds. Any other action is only logged.
 */
package com.priratia.svwentrynaviapp.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priratia.connect.ConnectActions;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;

/**
 * 连接服务接收器
 */
public class ConnectReceiver extends BroadcastReceiver {
    private String tag="ConnectReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(tag,intent.getAction());
        if(ConnectActions.connectEndAction.equals(intent.getAction())){
            // The flag is set before binding. The application context is passed because a
            // receiver's own context cannot bind services.
            ConnectManager.getInstantiation().setConnected(true);
            ConnectManager.getInstantiation().bindViwiService(context.getApplicationContext());
        } else if(ConnectActions.connectFailureAction.equals(intent.getAction())){
            ConnectManager.getInstantiation().setConnected(false);
            ConnectManager.getInstantiation().unBindViwiService(context.getApplicationContext());
        }
    }
}
