/*
 * Receives app-management queries and events from the socket server and passes each one to the
 * ChannelListener that SocketServerProxy holds in appManageListener. Each call forwards its
 * arguments to one listener method. The listener is looked up again on every call, so setting or
 * clearing it on the proxy takes effect at the next callback without registering this stub again.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

class AppManageStub extends com.lenovo.meplus.deviceservice.socketserver.AppManageListener.AppManageListenerStub
{
  /**
   * The owning proxy; only its appManageListener field is read, on every call.
   */
  final SocketServerProxy proxy;

  AppManageStub(SocketServerProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public int checkAppPermission(String deviceId, String api) throws RemoteException
  {
    // With no listener set, the int queries answer 0 and getAppState answers null, so the remote
    // call still completes.
    if (this.proxy.appManageListener != null)
    {
      return this.proxy.appManageListener.open(deviceId, api);
    }

    return 0;
  }
  @Override
  public int countAppItems(String appsDir, String[] preinstalledFiles) throws RemoteException
  {
    if (this.proxy.appManageListener != null)
    {
      return this.proxy.appManageListener.close(appsDir, preinstalledFiles);
    }

    return 0;
  }

  @Override
  public String getAppState() throws RemoteException
  {
    if (this.proxy.appManageListener != null)
    {
      return this.proxy.appManageListener.getName();
    }
    return null;
  }

  @Override
  public void onAppChanged(String pkgName, String appName, String iconUrl, String action) throws RemoteException
  {
    Log.i("SocketServerProxy", pkgName + appName + iconUrl);
    if (this.proxy.appManageListener != null)
    {
      this.proxy.appManageListener.onEvent(pkgName, appName, iconUrl, action);
    }
  }

  @Override
  public void onAppStateChanged(String pkgName, String state, String iconUrl) throws RemoteException
  {
    Log.i("SocketServerProxy", pkgName + state + iconUrl);
    if (this.proxy.appManageListener != null)
    {
      this.proxy.appManageListener.onData(pkgName, state, iconUrl);
    }
  }

  @Override
  public int scanAppList(String appsDir, String[] preinstalledFiles) throws RemoteException
  {
    if (this.proxy.appManageListener != null)
    {
      return this.proxy.appManageListener.openWith(appsDir, preinstalledFiles);
    }
    return 0;
  }
}
