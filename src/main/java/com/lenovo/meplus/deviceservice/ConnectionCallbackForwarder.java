package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.superdevicelink.DeviceListener;

import java.util.ArrayList;

/**
 * Passes device and service changes from the link to every MeplusDeviceService.DeviceListener.
 */
class ConnectionCallbackForwarder extends DeviceListener.DeviceListenerStub
{
    final SuperDeviceLinkProxy proxy;

    ConnectionCallbackForwarder(SuperDeviceLinkProxy proxy)
    {
        this.proxy = proxy;
    }

    @Override
    public String getListenerId() throws RemoteException
    {
        return toString();
    }

    @Override
    public void onDeviceFound(SFDeviceInfo device) throws RemoteException
    {
        for (MeplusDeviceService.DeviceListener listener : new ArrayList<MeplusDeviceService.DeviceListener>(proxy.deviceListeners))
        {
            listener.onDeviceAdded(device.toDeviceInfo());
        }
    }

    @Override
    public void onDeviceInfoUpdated(SFDeviceInfo device, String reason) throws RemoteException
    {
        for (MeplusDeviceService.DeviceListener listener : new ArrayList<MeplusDeviceService.DeviceListener>(proxy.deviceListeners))
        {
            listener.onDeviceAddedWithReason(device.toDeviceInfo(), reason);
        }
    }

    @Override
    public void onDeviceInfoRemoved(SFDeviceInfo device, String reason) throws RemoteException
    {
        for (MeplusDeviceService.DeviceListener listener : new ArrayList<MeplusDeviceService.DeviceListener>(proxy.deviceListeners))
        {
            listener.onDeviceRemovedWithReason(device.toDeviceInfo(), reason);
        }
    }

    @Override
    public void onDeviceLost(SFDeviceInfo device) throws RemoteException
    {
        for (MeplusDeviceService.DeviceListener listener : new ArrayList<MeplusDeviceService.DeviceListener>(proxy.deviceListeners))
        {
            listener.onDeviceRemoved(device.toDeviceInfo());
        }
    }

    @Override
    public void onServiceFound(String deviceId, SFServiceInfo service) throws RemoteException
    {
        for (MeplusDeviceService.DeviceListener listener : new ArrayList<MeplusDeviceService.DeviceListener>(proxy.deviceListeners))
        {
            listener.onServiceAdded(deviceId, service.toServiceInfo());
        }
    }

    @Override
    public void onServiceLost(String deviceId, SFServiceInfo service) throws RemoteException
    {
        for (MeplusDeviceService.DeviceListener listener : new ArrayList<MeplusDeviceService.DeviceListener>(proxy.deviceListeners))
        {
            listener.onServiceRemoved(deviceId, service.toServiceInfo());
        }
    }

    @Override
    public void onServiceValueChanged(String status, String type) throws RemoteException
    {
        for (MeplusDeviceService.DeviceListener listener : new ArrayList<MeplusDeviceService.DeviceListener>(proxy.deviceListeners))
        {
            listener.onDeviceEvent(status, type);
        }
    }
}
