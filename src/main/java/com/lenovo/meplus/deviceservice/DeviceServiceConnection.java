/*
 * Completes DeviceProxy's asynchronous bind: it turns the binder into the remote interface, stores
 * it in the proxy, tells the ready listener, and then registers the device and message callbacks
 * for listeners queued while unbound. onServiceDisconnected does nothing, so service keeps its old
 * value after the connection drops.
 */
package com.lenovo.meplus.deviceservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class DeviceServiceConnection
  implements ServiceConnection
{
  final DeviceProxy proxy;

  DeviceServiceConnection(DeviceProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    Log.d("superdevicelink", " DeviceProxy: ########onServiceConnected-----------------" + this.proxy.serviceName);
    this.proxy.service = com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLink.Stub.asInterface(binder);
    // If disconnect has already nulled serviceConnection, the binder is stored but nobody is told
    // and nothing is registered.
    if ((this.proxy.service == null) || (this.proxy.serviceConnection == null))
    {
      return;
    }
    // The ready listener runs before the queued callbacks are registered, so during
    // onDiscoveryReady service is set but the callbacks are not yet registered.
    if(null != this.proxy.readyListener) {
      this.proxy.readyListener.onDiscoveryReady();
    }
    // Register the remote callbacks for listeners added before the service was bound.
    if (this.proxy.deviceListeners.size() > 0)
      try
      {
        this.proxy.service.registerConnectionCallback(this.proxy.deviceStub);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }
    if (this.proxy.messageListeners.size() > 0)
      try
      {
        this.proxy.service.registerMessageCallback(this.proxy.messageStub);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
  }
}
