/*
 * Relays wallpaper-change callbacks from the socket server to the ConnectionResultListener set on
 * SocketServerProxy, passing name, tag and flag unchanged to its onConnection; with no listener
 * set, the event is only logged.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.WallpaperListener;

class WallpaperStub extends WallpaperListener.Stub
{
  final SocketServerProxy proxy;

  WallpaperStub(SocketServerProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public void onWallpaperChanged(String name, String tag, String flag) throws RemoteException
  {
    Log.i("SocketServerProxy", "Wallpaper," + name + "," + tag + "," + flag);
    if (this.proxy.wallpaperListener != null)
    {
      Log.i("SocketServerProxy", "onWallpaperFinished");
      this.proxy.wallpaperListener.onConnection(name, tag, flag);
    }
  }
}
