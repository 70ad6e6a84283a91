/*
 * Relays ringtone-change callbacks from the socket server to the TransferResultListener currently
 * set on SocketServerProxy, passing the same three values to its onTransfer; with no listener set,
 * the event is only logged.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.RingtoneListener;

class RingtoneStub extends RingtoneListener.RingtoneListenerStub
{
  final SocketServerProxy proxy;

  RingtoneStub(SocketServerProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public void onRingtoneChanged(String deviceId, String ringtoneName, String artist) throws RemoteException
  {
    Log.i("SocketServerProxy", "ringtone," + deviceId + "," + ringtoneName + "," + artist);
    if (this.proxy.ringtoneListener != null)
    {
      Log.i("SocketServerProxy", "onRingtoneFinished");
      this.proxy.ringtoneListener.onTransfer(deviceId, ringtoneName, artist);
    }
  }
}
