package com.lenovo.meplus.deviceservice.webserver;

import android.os.RemoteException;

/**
 * Keeps the listeners that clients register with the web server. A ready listener that comes
 * after the server is up is told at once.
 */
class JettyRegistryStubImpl extends IJettyRegistry.JettyRegistryStub {
    final IJettyService service;

    JettyRegistryStubImpl(IJettyService service) {
        this.service = service;
    }

    @Override
    public void registerJettyListener(JettyListener listener) throws RemoteException {
        service.listeners.add(listener);
        if (service.jettyReady) {
            listener.onJettyEvent();
        }
    }

    @Override
    public void registerAppManageListener(AppManageListener listener) throws RemoteException {
        synchronized (service) {
            service.appManageListener = listener;
        }
    }

    @Override
    public void registerConnectionListener(RingtoneListener listener) throws RemoteException {
        synchronized (service) {
            service.ringtoneListener = listener;
        }
    }

    @Override
    public void unregisterConnectionListener(RingtoneListener listener) throws RemoteException {
        synchronized (service) {
            service.ringtoneListener = null;
        }
    }

    @Override
    public void registerTransferListener(WallpaperListener listener) throws RemoteException {
        synchronized (service) {
            service.wallpaperListener = listener;
        }
    }

    @Override
    public void unregisterTransferListener(WallpaperListener listener) throws RemoteException {
        synchronized (service) {
            service.wallpaperListener = null;
        }
    }
}
