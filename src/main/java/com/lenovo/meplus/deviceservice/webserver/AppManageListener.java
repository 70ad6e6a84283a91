package com.lenovo.meplus.deviceservice.webserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback through which the web server hands app installs, removals and commands to the app
 * that manages them. Caller and callee share the process, so the stub is used as a local object.
 */
public interface AppManageListener extends IInterface {
    public int checkAppPermission(String appName, String operation) throws RemoteException;

    public int checkAppPermissions(String appName, String[] operations) throws RemoteException;

    public int queryAppPermissions(String appName, String[] operations) throws RemoteException;

    public String getAppInfo() throws RemoteException;

    public void onAppStatus(String appName, String operation, String message) throws RemoteException;

    public void onAppEvent(String appName, String operation, String message, String detailInfo) throws RemoteException;

    public static abstract class AppManageListenerStub extends Binder implements AppManageListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
