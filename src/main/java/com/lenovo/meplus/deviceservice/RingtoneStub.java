package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.RingtoneListener;

/**
 * Passes the three strings to the TransferResultListener slot through onTransfer. Events are
 * ignored once unregisterRingtoneListener has cleared the slot.
 */
class RingtoneStub extends RingtoneListener.RingtoneListenerStub
{
  final SocketServerProxy proxy;

  RingtoneStub(SocketServerProxy paramSocketServerProxy)
  {
    this.proxy = paramSocketServerProxy;
  }

  @Override
  public void onRingtoneChanged(String paramString1, String paramString2, String paramString3) throws RemoteException
  {
    Log.i("SocketServerProxy", "ringtone," + paramString1 + "," + paramString2 + "," + paramString3);
    if (this.proxy.ringtoneListener != null)
    {
      Log.i("SocketServerProxy", "onRingtoneFinished");
      this.proxy.ringtoneListener.onTransfer(paramString1, paramString2, paramString3);
    }
  }
}
