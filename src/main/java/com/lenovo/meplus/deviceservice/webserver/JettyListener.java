package com.lenovo.meplus.deviceservice.webserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when the web server is up. Used in process as a local object.
 */
public interface JettyListener extends IInterface {
    public void onJettyEvent() throws RemoteException;

    public static abstract class JettyListenerStub extends Binder implements JettyListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
