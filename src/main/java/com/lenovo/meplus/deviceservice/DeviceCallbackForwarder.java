package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.superdevicelink.GeneralRequestListener;

/**
 * Passes each request for a registered service to every MeplusDeviceService.DiscoveryListener.
 */
class DeviceCallbackForwarder extends GeneralRequestListener.GeneralRequestListenerStub
{
    final SuperDeviceLinkProxy proxy;

    DeviceCallbackForwarder(SuperDeviceLinkProxy proxy)
    {
        this.proxy = proxy;
    }

    @Override
    public void onGeneralRequest(String from, String to, String clientName, String body) throws RemoteException
    {
        for (MeplusDeviceService.DiscoveryListener listener : proxy.discoveryListeners)
        {
            listener.onDiscovered(from, to, clientName, body);
        }
    }
}
