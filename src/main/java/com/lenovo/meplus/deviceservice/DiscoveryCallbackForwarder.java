package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.superdevicelink.SF3GCtrlListener;

/**
 * Passes a state change to every MeplusDeviceService.ReadyListener.
 */
class DiscoveryCallbackForwarder extends SF3GCtrlListener.Stub
{
    final SuperDeviceLinkProxy proxy;

    DiscoveryCallbackForwarder(SuperDeviceLinkProxy proxy)
    {
        this.proxy = proxy;
    }

    @Override
    public String getDeviceId() throws RemoteException
    {
        return proxy.serviceName;
    }

    @Override
    public void onStateChanged() throws RemoteException
    {
        for (MeplusDeviceService.ReadyListener listener : proxy.readyListeners)
        {
            listener.onReady();
        }
    }
}
