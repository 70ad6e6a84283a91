/*
 * Turns the service's state-change callback into an onReady call on every ReadyCallback in the
 * owning DeviceProxy's notifyListeners; getDeviceId reports the proxy's serviceName.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;

import java.util.Iterator;

class DeviceNotifyStub extends com.lenovo.meplus.deviceservice.superdevicelink.SF3GCtrlListener.Stub
{
  final DeviceProxy proxy;

  DeviceNotifyStub(DeviceProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public String getDeviceId()
    throws RemoteException
  {
    return this.proxy.serviceName;
  }

  @Override
  public void onStateChanged()
    throws RemoteException
  {
    Iterator iterator = this.proxy.notifyListeners.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.ReadyCallback callback = (DeviceServiceApi.ReadyCallback)iterator.next();
      // onStateChanged carries no data, so each callback only learns that a change happened.
      callback.onReady();
    }
  }
}
