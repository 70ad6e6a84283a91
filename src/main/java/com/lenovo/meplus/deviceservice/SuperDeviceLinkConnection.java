package com.lenovo.meplus.deviceservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLink;

/**
 * Stores the device link binder in the proxy, reports it ready and registers the callbacks for
 * listeners that were queued before the binder arrived.
 */
class SuperDeviceLinkConnection implements ServiceConnection
{
    final SuperDeviceLinkProxy proxy;

    SuperDeviceLinkConnection(SuperDeviceLinkProxy proxy)
    {
        this.proxy = proxy;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        proxy.deviceService = SuperDeviceLink.Stub.asInterface(binder);
        if (proxy.deviceService == null || proxy.serviceConnection == null)
        {
            return;
        }
        if (proxy.runtimeListener != null)
        {
            proxy.runtimeListener.onDeviceDiscoveryServiceReady();
        }
        try
        {
            if (proxy.deviceListeners.size() > 0)
            {
                proxy.deviceService.registerConnectionCallback(proxy.connectionCallback);
            }
            if (proxy.messageListeners.size() > 0)
            {
                proxy.deviceService.registerMessageCallback(proxy.messageCallback);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }
}
