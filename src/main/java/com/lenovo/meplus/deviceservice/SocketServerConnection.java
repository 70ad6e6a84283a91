/*
 * Completes SocketServerProxy's bind by storing the remote interface and calling onSocketReady on
 * the ready listener. If stop has already nulled connection, the binder is stored but nobody is
 * told. Disconnection is ignored, so socketService keeps its old value.
 */
package com.lenovo.meplus.deviceservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class SocketServerConnection
  implements ServiceConnection
{
  final SocketServerProxy proxy;

  SocketServerConnection(SocketServerProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.proxy.socketService = com.lenovo.meplus.deviceservice.socketserver.SocketServer.Stub.asInterface(binder);
    if ((this.proxy.socketService == null) || (this.proxy.connection == null))
    {
      return;
    }
    if(null != this.proxy.readyListener) {
      this.proxy.readyListener.onSocketReady();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
  }
}
