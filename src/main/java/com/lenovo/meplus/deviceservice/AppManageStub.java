package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

/**
 * Passes app-management callbacks to the single ChannelListener slot. With no listener set, the
 * int callbacks answer 0, getAppState answers null, and the void callbacks only log.
 */
class AppManageStub extends com.lenovo.meplus.deviceservice.socketserver.AppManageListener.AppManageListenerStub
{
  final SocketServerProxy proxy;

  AppManageStub(SocketServerProxy paramSocketServerProxy)
  {
    this.proxy = paramSocketServerProxy;
  }

  @Override
  public int checkAppPermission(String paramString1, String paramString2) throws RemoteException
  {
    if (this.proxy.appManageListener != null)
    {
      // checkAppPermission is answered by the listener's open method.
      int i = this.proxy.appManageListener.open(paramString1, paramString2);
      return i;
    }

    return 0;
  }
  @Override
  public int countAppItems(String paramString, String[] paramArrayOfString) throws RemoteException
  {
    if (this.proxy.appManageListener != null)
    {
      // countAppItems is answered by the listener's close method.
      int i = this.proxy.appManageListener.close(paramString, paramArrayOfString);
      return i;
    }

    return 0;
  }

  @Override
  public String getAppState() throws RemoteException
  {
    if (this.proxy.appManageListener != null)
    {
      String str = this.proxy.appManageListener.getName();
      return str;
    }
    return null;
  }

  @Override
  public void onAppChanged(String paramString1, String paramString2, String paramString3, String paramString4) throws RemoteException
  {
    // Logs only the first three arguments, joined without separators.
    Log.i("SocketServerProxy", paramString1 + paramString2 + paramString3);
    if (this.proxy.appManageListener != null)
    {
      this.proxy.appManageListener.onEvent(paramString1, paramString2, paramString3, paramString4);
    }
  }

  @Override
  public void onAppStateChanged(String paramString1, String paramString2, String paramString3) throws RemoteException
  {
    Log.i("SocketServerProxy", paramString1 + paramString2 + paramString3);
    if (this.proxy.appManageListener != null)
    {
      this.proxy.appManageListener.onData(paramString1, paramString2, paramString3);
    }
  }

  @Override
  public int scanAppList(String paramString, String[] paramArrayOfString) throws RemoteException
  {
    if (this.proxy.appManageListener != null)
    {
      // scanAppList is answered by the listener's openWith method.
      int i = this.proxy.appManageListener.openWith(paramString, paramArrayOfString);
      return i;
    }
    return 0;
  }
}
