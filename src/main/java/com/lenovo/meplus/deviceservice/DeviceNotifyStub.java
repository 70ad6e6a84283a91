package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;

import java.util.Iterator;

/**
 * Passes a state change to every ReadyCallback in notifyListeners.
 */
class DeviceNotifyStub extends com.lenovo.meplus.deviceservice.superdevicelink.SF3GCtrlListener.Stub
{
  final DeviceProxy proxy;

  DeviceNotifyStub(DeviceProxy paramDeviceProxy)
  {
    this.proxy = paramDeviceProxy;
  }

  @Override
  public String getDeviceId()
    throws RemoteException
  {
    // Reports the proxy's serviceName as its id.
    return this.proxy.serviceName;
  }

  @Override
  public void onStateChanged()
    throws RemoteException
  {
    Iterator localIterator = this.proxy.notifyListeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.ReadyCallback localReadyCallback = (DeviceServiceApi.ReadyCallback)localIterator.next();
      localReadyCallback.onReady();
    }
  }
}
