/*
 * Reports the socket server's ready event to the proxy's RuntimeListener through onSocketReady;
 * once SocketServerProxy.stop has cleared readyListener, events are ignored.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.SocketServerListener;

class SocketReadyStub extends SocketServerListener.Stub
{
  final SocketServerProxy proxy;

  SocketReadyStub(SocketServerProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public void onEvent()
    throws RemoteException
  {
    if (this.proxy.readyListener != null)
    {
      this.proxy.readyListener.onSocketReady();
      Log.d("SocketServerProxy", "#########onSocketServerReady ");
    }
  }
}
