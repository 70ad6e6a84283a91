/*
 * Passes each general request from the service, with its four values unchanged, to every
 * EventListener that DeviceProxy.startRequest kept. One stub instance is passed to every
 * startDiscovery call of its proxy, so every listener sees each request this stub receives.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;

class DeviceRequestStub extends com.lenovo.meplus.deviceservice.superdevicelink.GeneralRequestListener.GeneralRequestListenerStub
{
  final DeviceProxy proxy;

  DeviceRequestStub(DeviceProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public void onGeneralRequest(String serviceId, String sourceDeviceId, String sourceToken, String data)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: #########onRequestSendTo " + this.proxy.requestListeners.size());
    Iterator iterator = this.proxy.requestListeners.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.EventListener listener = (DeviceServiceApi.EventListener)iterator.next();
      listener.onEvent(serviceId, sourceDeviceId, sourceToken, data);
    }
  }
}
