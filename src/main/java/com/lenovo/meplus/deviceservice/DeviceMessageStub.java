/*
 * Receives messages from the bound service and passes each one to every MessageListener in the
 * owning DeviceProxy's messageListeners, in the order they were added.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;

class DeviceMessageStub extends com.lenovo.meplus.deviceservice.superdevicelink.MessageListener.MessageListenerStub
{
  final DeviceProxy proxy;

  DeviceMessageStub(DeviceProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public String getMessageId()
    throws RemoteException
  {
    // The id reported to the service is the proxy's serviceName, the name given to its
    // constructor.
    return this.proxy.serviceName;
  }

  @Override
  public void onMessageReceived(String deviceId, String messageId, String content)
    throws RemoteException
  {
    Log.d("superdevicelink", " DeviceProxy: #########onRecvMessagelistener count: " + this.proxy.messageListeners.size());
    Iterator iterator = this.proxy.messageListeners.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      DeviceServiceApi.MessageListener listener = (DeviceServiceApi.MessageListener)iterator.next();
      // The listener's app id argument always gets the same fixed string, not a value from the
      // service.
      listener.onMessage(deviceId, messageId, "uselessAppId", content);
    }
  }
}
