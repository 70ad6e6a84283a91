package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.WallpaperListener;

/**
 * Passes the three strings to the ConnectionResultListener slot through onConnection. Events are
 * ignored once unregisterWallpaperListener has cleared the slot.
 */
class WallpaperStub extends WallpaperListener.Stub
{
  final SocketServerProxy proxy;

  WallpaperStub(SocketServerProxy paramSocketServerProxy)
  {
    this.proxy = paramSocketServerProxy;
  }

  @Override
  public void onWallpaperChanged(String paramString1, String paramString2, String paramString3) throws RemoteException
  {
    Log.i("SocketServerProxy", "Wallpaper," + paramString1 + "," + paramString2 + "," + paramString3);
    if (this.proxy.wallpaperListener != null)
    {
      Log.i("SocketServerProxy", "onWallpaperFinished");
      this.proxy.wallpaperListener.onConnection(paramString1, paramString2, paramString3);
    }
  }
}
