/*
 * Receives device and service events from the bound service and passes each to every
 * DeviceListener in DeviceProxy.deviceListeners. DeviceProxy registers this single stub when its
 * first device listener arrives and unregisters it when the last one is removed. Each remote
 * method calls exactly one listener method, and the pairings below are set by the code, not by the
 * method names. The listeners get the converted Device2 or ServiceInfo objects, never the raw SF
 * info types.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Converts each info object once and gives the same converted object to every device listener.
 * Binder calls may arrive on a binder thread, so each loop runs over a copy of the listeners.
 */
class DeviceStatusStub extends com.lenovo.meplus.deviceservice.superdevicelink.DeviceListener.DeviceListenerStub
{
  final DeviceProxy proxy;

  DeviceStatusStub(DeviceProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public String getListenerId() throws RemoteException
  {
    return toString();
  }

  @Override
  public void onDeviceFound(SFDeviceInfo info)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onDeviceUpdate device = " + info);
    // info is dereferenced before the loop, so a null info throws before any listener is reached.
    Device2 device = info.toDevice();
    // Because the loop walks a snapshot, a listener that adds or removes listeners during its
    // callback changes only later events, not this one.
    Iterator iterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener listener = (DeviceServiceApi.DeviceListener)iterator.next();
      listener.onDeviceFound(device);
    }
  }

  @Override
  public void onDeviceInfoUpdated(SFDeviceInfo info, String key)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: #########onDeviceOnline device = " + info);
    // The key from the service is passed through unchanged, together with the converted device, to
    // onDeviceUpdated.
    Device2 device = info.toDevice();
    Iterator iterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener listener = (DeviceServiceApi.DeviceListener)iterator.next();
      listener.onDeviceUpdated(device, key);
    }
  }

  @Override
  public void onDeviceInfoRemoved(SFDeviceInfo info, String key)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: #########onDeviceOffline device = " + info);
    Device2 device = info.toDevice();
    // A removal is reported as a change: the state is set to OFFLINE before onDeviceChanged is
    // called.
    device.setState(DeviceServiceManager.OnlineState.OFFLINE);
    Iterator iterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener listener = (DeviceServiceApi.DeviceListener)iterator.next();
      listener.onDeviceChanged(device, key);
    }
  }

  @Override
  public void onDeviceLost(SFDeviceInfo info)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onDeviceSelfUpdate device = " + info);
    // A lost device goes to onDeviceRemoved with its state left as converted, unlike
    // onDeviceInfoRemoved, which marks it OFFLINE first.
    Device2 device = info.toDevice();
    Iterator iterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener listener = (DeviceServiceApi.DeviceListener)iterator.next();
      listener.onDeviceRemoved(device);
    }
  }

  @Override
  public void onServiceFound(String deviceId, SFServiceInfo info)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onServiceOn device = " + info);
    // A null info throws here, before the snapshot is taken and before any listener is reached.
    ServiceInfo serviceInfo = info.toServiceInfo();
    Iterator iterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener listener = (DeviceServiceApi.DeviceListener)iterator.next();
      listener.onServiceLost(deviceId, serviceInfo);
    }
  }

  @Override
  public void onServiceLost(String deviceId, SFServiceInfo info)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onServiceOff device = " + info);
    ServiceInfo serviceInfo = info.toServiceInfo();
    Iterator iterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener listener = (DeviceServiceApi.DeviceListener)iterator.next();
      listener.onServiceFound(deviceId, serviceInfo);
    }
  }

  @Override
  public void onServiceValueChanged(String serviceId, String value)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onDeviceConnectStatus status = " + serviceId + " type = " + value);
    // serviceId and value are passed straight through to onDeviceLost without any conversion.
    Iterator iterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener listener = (DeviceServiceApi.DeviceListener)iterator.next();
      listener.onDeviceLost(serviceId, value);
    }
  }
}
