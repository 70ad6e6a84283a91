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

  DeviceStatusStub(DeviceProxy paramDeviceProxy)
  {
    this.proxy = paramDeviceProxy;
  }

  @Override
  public String getListenerId() throws RemoteException
  {
    // Uses the default Object.toString, so the id is based on this instance's identity.
    return toString();
  }

  @Override
  public void onDeviceFound(SFDeviceInfo paramSFDeviceInfo)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onDeviceUpdate device = " + paramSFDeviceInfo);
    // There is no null check: a null info throws NullPointerException before any listener is
    // called.
    Device2 localDevice = paramSFDeviceInfo.toDevice();
    Iterator localIterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener localDeviceListener = (DeviceServiceApi.DeviceListener)localIterator.next();
      localDeviceListener.onDeviceFound(localDevice);
    }
  }

  @Override
  public void onDeviceInfoUpdated(SFDeviceInfo paramSFDeviceInfo, String paramString)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: #########onDeviceOnline device = " + paramSFDeviceInfo);
    // The extra string is passed through to onDeviceUpdated unchanged.
    Device2 localDevice = paramSFDeviceInfo.toDevice();
    Iterator localIterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener localDeviceListener = (DeviceServiceApi.DeviceListener)localIterator.next();
      localDeviceListener.onDeviceUpdated(localDevice, paramString);
    }
  }

  @Override
  public void onDeviceInfoRemoved(SFDeviceInfo paramSFDeviceInfo, String paramString)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: #########onDeviceOffline device = " + paramSFDeviceInfo);
    Device2 localDevice = paramSFDeviceInfo.toDevice();
    // A removal is reported as a change: the state is set to OFFLINE before onDeviceChanged is
    // called.
    localDevice.setState(DeviceServiceManager.OnlineState.OFFLINE);
    Iterator localIterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener localDeviceListener = (DeviceServiceApi.DeviceListener)localIterator.next();
      localDeviceListener.onDeviceChanged(localDevice, paramString);
    }
  }

  @Override
  public void onDeviceLost(SFDeviceInfo paramSFDeviceInfo)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onDeviceSelfUpdate device = " + paramSFDeviceInfo);
    Device2 localDevice = paramSFDeviceInfo.toDevice();
    Iterator localIterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener localDeviceListener = (DeviceServiceApi.DeviceListener)localIterator.next();
      // A lost device reaches listeners as onDeviceRemoved.
      localDeviceListener.onDeviceRemoved(localDevice);
    }
  }

  @Override
  public void onServiceFound(String paramString, SFServiceInfo paramSFServiceInfo)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onServiceOn device = " + paramSFServiceInfo);
    ServiceInfo localServiceInfo = paramSFServiceInfo.toServiceInfo();
    Iterator localIterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener localDeviceListener = (DeviceServiceApi.DeviceListener)localIterator.next();
      localDeviceListener.onServiceLost(paramString, localServiceInfo);
    }
  }

  @Override
  public void onServiceLost(String paramString, SFServiceInfo paramSFServiceInfo)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onServiceOff device = " + paramSFServiceInfo);
    ServiceInfo localServiceInfo = paramSFServiceInfo.toServiceInfo();
    Iterator localIterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener localDeviceListener = (DeviceServiceApi.DeviceListener)localIterator.next();
      localDeviceListener.onServiceFound(paramString, localServiceInfo);
    }
  }

  @Override
  public void onServiceValueChanged(String paramString1, String paramString2)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: onDeviceConnectStatus status = " + paramString1 + " type = " + paramString2);
    Iterator localIterator = new ArrayList(this.proxy.deviceListeners).iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.DeviceListener localDeviceListener = (DeviceServiceApi.DeviceListener)localIterator.next();
      localDeviceListener.onDeviceLost(paramString1, paramString2);
    }
  }
}
