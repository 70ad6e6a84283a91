package com.lenovo.meplus.deviceservice.webserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder of IJettyService, where clients register their listeners. Clients share the service's
 * process, so the stub is handed out as a local object.
 */
public interface IJettyRegistry extends IInterface {
    public void registerJettyListener(JettyListener listener) throws RemoteException;

    public void registerAppManageListener(AppManageListener listener) throws RemoteException;

    public void registerConnectionListener(RingtoneListener listener) throws RemoteException;

    public void unregisterConnectionListener(RingtoneListener listener) throws RemoteException;

    public void registerTransferListener(WallpaperListener listener) throws RemoteException;

    public void unregisterTransferListener(WallpaperListener listener) throws RemoteException;

    public static abstract class JettyRegistryStub extends Binder implements IJettyRegistry {
        private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.webserver.IJettyRegistry";

        public JettyRegistryStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IJettyRegistry asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IJettyRegistry) ? (IJettyRegistry) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
