package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;

/**
 * Binder callback for messages. The proxy registers one instance, and it passes each message to
 * every local MessageListener.
 */
class DeviceMessageStub extends com.lenovo.meplus.deviceservice.superdevicelink.MessageListener.MessageListenerStub
{
  final DeviceProxy proxy;

  DeviceMessageStub(DeviceProxy paramDeviceProxy)
  {
    this.proxy = paramDeviceProxy;
  }

  @Override
  public String getMessageId()
    throws RemoteException
  {
    // Identifies this observer to the service by the proxy's serviceName.
    return this.proxy.serviceName;
  }

  @Override
  public void onMessageReceived(String paramString1, String paramString2, String paramString3)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: #########onRecvMessagelistener count: " + this.proxy.messageListeners.size());
    Iterator localIterator = this.proxy.messageListeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DeviceServiceApi.MessageListener localMessageListener = (DeviceServiceApi.MessageListener)localIterator.next();
      // The third argument is always the fixed string "uselessAppId".
      localMessageListener.onMessage(paramString1, paramString2, "uselessAppId", paramString3);
    }
  }
}
