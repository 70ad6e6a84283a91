/*
 * Client for a second bound service. The constructor starts an asynchronous bind,
 * SocketServerConnection stores the remote interface in socketService, and the register and
 * unregister methods then pass fixed stub objects to it. Each stub forwards remote events to one
 * application listener kept in a field here, so only one listener of each kind is held and a new
 * registration replaces the old one. A register or unregister call made before the bind completes
 * returns without effect and is not queued, unlike in DeviceProxy.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.RingtoneListener;
import com.lenovo.meplus.deviceservice.socketserver.SocketServerListener;
import com.lenovo.meplus.deviceservice.socketserver.WallpaperListener;

public class SocketServerProxy
{
  private Context context = null;
  com.lenovo.meplus.deviceservice.socketserver.SocketServer socketService = null;
  /**
   * Current application listeners, read by the stubs on every callback; a null field means that
   * kind of event is only logged.
   */
  DeviceServiceApi.ChannelListener appManageListener = null;
  DeviceServiceApi.ConnectionResultListener wallpaperListener = null;
  DeviceServiceApi.TransferResultListener ringtoneListener = null;
  /**
   * The bind callback and the stubs are created once per proxy, so an unregister passes the same
   * binder object that the matching register passed.
   */
  ServiceConnection connection = new SocketServerConnection(this);
  com.lenovo.meplus.deviceservice.socketserver.AppManageListener appManageStub = new AppManageStub(this);
  SocketServerListener socketCallback = new SocketReadyStub(this);
  WallpaperListener wallpaperCallback = new WallpaperStub(this);
  RingtoneListener ringtoneCallback = new RingtoneStub(this);
  DeviceServiceManager.RuntimeListener readyListener;



  /**
   * Uses the same binding scheme as DeviceProxy: the intent is limited to the app's own package
   * and the flag is BIND_AUTO_CREATE. With a null context nothing is bound, and stop returns at
   * once.
   */
  public SocketServerProxy(Context context, DeviceServiceManager.RuntimeListener readyListener)
  {
    if(context != null)
    {
      this.context = context;
      this.readyListener = readyListener;
      Log.d("SocketServerProxy", "###############start socket server");
      Intent intent = new Intent("com.lenovo.meplus.core.SOCKETSERVER_START");
      intent.setPackage(context.getPackageName());
      context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }
  }

  public void stop()
  {
    // Returns at once if the constructor got a null context or stop has already run.
    if ((this.connection == null) || (this.context == null))
    {
      return;
    }
    Log.d("SocketServerProxy", "###############stop socket server");
    this.context.unbindService(this.connection);
    // socketService and the three listener fields keep their values, but with connection null
    // every later register or unregister call returns at once.
    this.connection = null;
    this.readyListener = null;
    this.socketCallback = null;
    this.context = null;
  }

  public void registerAppManageListener(DeviceServiceApi.ChannelListener listener)
  {
    Log.d("SocketServerProxy", "registerAppManageListener ");
    if ((this.connection == null) || (this.socketService == null))
    {
      return;
    }
    // The listener is stored before the remote call, so it stays set even if the registration
    // throws.
    this.appManageListener = listener;
    try
    {
      // The app-management stub is registered through the service's registerSessionListener.
      this.socketService.registerSessionListener(this.appManageStub);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void registerWallpaperListener(DeviceServiceApi.ConnectionResultListener listener)
  {
    Log.d("SocketServerProxy", "registerWallpaperListener ");
    if ((this.connection == null) || (this.socketService == null))
    {
      return;
    }
    this.wallpaperListener = listener;
    try
    {
      this.socketService.registerWallpaperListener(this.wallpaperCallback);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void registerRingtoneListener(DeviceServiceApi.TransferResultListener listener)
  {
    Log.d("SocketServerProxy", "registerRingtoneListener ");
    if ((this.connection == null) || (this.socketService == null))
    {
      return;
    }
    this.ringtoneListener = listener;
    try
    {
      // The ringtone stub is registered through the service's registerConnectionListener.
      this.socketService.registerConnectionListener(this.ringtoneCallback);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void unregisterWallpaperListener(DeviceServiceApi.ConnectionResultListener listener)
  {
    Log.d("SocketServerProxy", "unregisterWallpaperListener ");
    if ((this.connection == null) || (this.socketService == null))
    {
      return;
    }
    // The argument is not compared with the stored listener; any call made while bound clears it.
    this.wallpaperListener = null;
    try
    {
      this.socketService.unregisterWallpaperListener(this.wallpaperCallback);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void unregisterRingtoneListener(DeviceServiceApi.TransferResultListener listener)
  {
    Log.d("SocketServerProxy", "unregisterRingtoneListener ");
    if ((this.connection == null) || (this.socketService == null))
    {
      return;
    }
    // As with wallpaper, the argument is ignored and the stored ringtone listener is cleared.
    this.ringtoneListener = null;
    try
    {
      this.socketService.unregisterConnectionListener(this.ringtoneCallback);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
  }
}
