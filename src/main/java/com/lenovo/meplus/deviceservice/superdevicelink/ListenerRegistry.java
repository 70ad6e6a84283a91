/*
 * Keeps device and message listeners in two concurrent maps, keyed by an id fetched from each
 * listener; that fetch may be a Binder call and can throw RemoteException.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ListenerRegistry
{
  private Map<String, DeviceListener> deviceListeners = new ConcurrentHashMap<>();

  private Map<String, SF3GCtrlListener> messageListeners = new ConcurrentHashMap<>();

  public void clearListeners()
  {
    this.deviceListeners.clear();
    this.messageListeners.clear();
  }

  /**
   * put replaces any earlier listener with the same device id, unlike registerDeviceListener.
   */
  public void registerMessageListener(SF3GCtrlListener listener) throws RemoteException
  {
    this.messageListeners.put(listener.getDeviceId(), listener);
  }

  public boolean registerDeviceListener(DeviceListener listener) throws RemoteException
  {
    boolean success = true;

    // putIfAbsent keeps the first listener for an id; a later one with the same id is not stored
    // and false is returned.
    if (this.deviceListeners.putIfAbsent(listener.getListenerId(), listener) != null) {
      success = false;
    }

    return success;
  }

  public SF3GCtrlListener unregisterMessageListener(SF3GCtrlListener listener) throws RemoteException
  {
    return this.messageListeners.remove(listener.getDeviceId());
  }

  /**
   * Removal is by id, so a listener reporting the same id removes the stored one, which is
   * returned, or null if none.
   */
  public DeviceListener unregisterDeviceListener(DeviceListener listener) throws RemoteException
  {
    return this.deviceListeners.remove(listener.getListenerId());
  }

}
