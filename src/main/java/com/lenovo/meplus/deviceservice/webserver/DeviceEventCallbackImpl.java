package com.lenovo.meplus.deviceservice.webserver;

import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.superdevicelink.GeneralRequestListener;

/**
 * Receives the requests that linked devices address to the "webserver" service and keeps the
 * latest one as the service's last message.
 */
class DeviceEventCallbackImpl extends GeneralRequestListener.GeneralRequestListenerStub {
    final IJettyService service;

    DeviceEventCallbackImpl(IJettyService service) {
        this.service = service;
    }

    @Override
    public void onGeneralRequest(String from, String to, String clientName, String body) throws RemoteException {
        synchronized (service) {
            service.lastMessage = body;
        }
    }
}
