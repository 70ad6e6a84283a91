/*
 * Handles the binding to the app-info service for SafeServiceBridge. rememberCommand stores a
 * pending command before bindService is called. When the binding completes, onServiceConnected
 * sets the proxy on the bridge, logs three probe values and replays the stored command through
 * dispatchCommand, which now finds the service bound. onServiceDisconnected clears the proxy, so
 * the next matching command binds again.
 */
package com.lenovo.magicplus.service2;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.powercenter.appinfo.AppInfoService;

class AppInfoConnection implements SafeServiceBridge.CommandConnection {
    final SafeServiceBridge owner;
    private String body = null;
    private String sender = null;
    private String receiver = null;
    private String clientName = null;
    
    AppInfoConnection(SafeServiceBridge bridge) {
        owner = bridge;
    }
    
    @Override
    public void rememberCommand(String from, String to, String clientname, String strMessage) {
        body = strMessage;
        sender = from;
        receiver = to;
        clientName = clientname;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // An existing proxy is kept; a new one is made only when none is set.
        if (owner.appInfoService == null) {
            owner.appInfoService = AppInfoService.Stub.asInterface(service);
        }
        String battary_info = null;
        String app_info = null;
        String froze_white_info = null;
        // These calls only feed the debug log; a RemoteException leaves that value and the ones
        // after it null, and the command is still replayed.
        try {
        	battary_info = owner.appInfoService.getAppVersion();
        	app_info = owner.appInfoService.getAppLabel();
        	froze_white_info = owner.appInfoService.getAppInfo();
        } catch(RemoteException e) {
        	e.printStackTrace();
        }
        Logger.debug("LesafeMessage"," battary info = " + battary_info + " AppList = " + app_info
                           + " frozeAppWhiteList = " + froze_white_info);
        owner.dispatchCommand(sender, receiver, clientName, body);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.appInfoService = null;
        Logger.debug("LesafeMessage","onServiceDisconnected...");
    }
}
