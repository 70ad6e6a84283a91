package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;

/**
 * Passes all four strings unchanged to every EventListener, including listeners kept from earlier
 * startRequest calls.
 */
class DeviceRequestStub extends com.lenovo.meplus.deviceservice.superdevicelink.GeneralRequestListener.GeneralRequestListenerStub
{
  final DeviceProxy proxy;

  DeviceRequestStub(DeviceProxy paramDeviceProxy)
  {
    this.proxy = paramDeviceProxy;
  }

  @Override
  public void onGeneralRequest(String paramString1, String paramString2, String paramString3, String paramString4)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: #########onRequestSendTo " + this.proxy.requestListeners.size());
    Iterator localIterator = this.proxy.requestListeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.EventListener localEventListener = (DeviceServiceApi.EventListener)localIterator.next();
      localEventListener.onEvent(paramString1, paramString2, paramString3, paramString4);
    }
  }
}
