/*
 * Implements the SocketServer binder interface by storing the listeners that clients register in
 * fields of the shared MeplusSocketServer. Ringtone, app-manage and wallpaper listeners each fill
 * a single slot, so a new registration replaces the old one, while server listeners build up in
 * clientSessions.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.os.RemoteException;

class ServerBinder extends SocketServer.Stub {
    final MeplusSocketServer server;

    ServerBinder(MeplusSocketServer server) {
        this.server = server;
    }

    @Override
    public void registerConnectionListener(RingtoneListener listener) throws RemoteException {
        this.server.ringtoneListener = listener;
    }

    @Override
    public void registerSessionListener(AppManageListener listener) throws RemoteException {
        this.server.appManageListener = listener;
    }

    @Override
    public void registerServerListener(SocketServerListener listener) {
        this.server.logger.log("superdevicelink", "MeplusSocketServer: registerSocketServerListener");
        // A listener added after the server is ready gets onEvent at once; a RemoteException is
        // printed and the listener stays in the list.
        this.server.clientSessions.addElement(listener);
        if (this.server.serverReady) {
            try {
                listener.onEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void unregisterConnectionListener(RingtoneListener listener) throws RemoteException {
        // The argument is ignored, so whichever listener is registered is cleared.
        this.server.ringtoneListener = null;
    }

    @Override
    public void unregisterSessionListener(AppManageListener listener) throws RemoteException {
        this.server.appManageListener = null;
    }

    @Override
    public void registerWallpaperListener(WallpaperListener wallpaperListener) throws RemoteException {
        this.server.mediaListener = wallpaperListener;
    }

    @Override
    public void unregisterWallpaperListener(WallpaperListener wallpaperListener) throws RemoteException {
        this.server.mediaListener = null;
    }
}
