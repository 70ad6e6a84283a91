/*
 * Client-side wrapper around a bound remote service. The constructor starts an asynchronous bind,
 * DeviceServiceConnection later stores the binder in service, and every remote query first checks
 * that both serviceConnection and service are non-null, returning -1 or null otherwise.
 * Application listeners are kept in local vectors, while the stub fields are the binder callbacks
 * handed to the service, and the stubs read the vectors back through this proxy when events
 * arrive. The device and message callbacks are registered when their vector gains its first
 * listener and unregistered when it empties, so many local listeners share one remote
 * registration.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DeviceProxy
{
  private Context context = null;
  /**
   * Remote interface, set by DeviceServiceConnection once the bind completes; null before that and
   * after disconnect.
   */
  com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLink service = null;
  /**
   * The bind callback and the stubs are created once per proxy, so register and unregister calls
   * pass the same binder object.
   */
  ServiceConnection serviceConnection = new DeviceServiceConnection(this);
  com.lenovo.meplus.deviceservice.superdevicelink.MessageListener messageStub = new DeviceMessageStub(this);
  com.lenovo.meplus.deviceservice.superdevicelink.GeneralRequestListener requestStub = new DeviceRequestStub(this);
  com.lenovo.meplus.deviceservice.superdevicelink.DeviceListener deviceStub = new DeviceStatusStub(this);
  com.lenovo.meplus.deviceservice.superdevicelink.SF3GCtrlListener notifyStub = new DeviceNotifyStub(this);
  /**
   * Application listeners that the stubs iterate when the service calls back; each Vector add or
   * remove runs under that Vector's own lock.
   */
  Vector<DeviceServiceApi.DeviceListener> deviceListeners;
  Vector<DeviceServiceApi.EventListener> requestListeners;
  Vector<DeviceServiceApi.MessageListener> messageListeners;
  Vector<DeviceServiceApi.ReadyCallback> notifyListeners;
  private int bindFlags;
  /**
   * This client's name: sent back to the service by disconnect and sendCommand, and reported as
   * the id by the message and notify stubs.
   */
  String serviceName;
  private Vector<String> pendingNames;
  /**
   * Gets onDiscoveryReady from DeviceServiceConnection when the binder arrives; cleared by
   * disconnect.
   */
  DeviceServiceManager.RuntimeListener readyListener;

  public DeviceProxy(Context context, String serviceName, int bindFlags, DeviceServiceManager.RuntimeListener readyListener)
  {
    // With a null context nothing is bound, and the listener vectors and pendingNames stay null.
    if(context != null)
    {
      this.context = context;
      this.serviceName = serviceName;
      this.bindFlags = bindFlags;
      // The intent is limited to this app's own package, so only a service in that package can
      // answer it. Context.BIND_AUTO_CREATE starts the service if it is not running.
      Intent intent = new Intent("com.lenovo.superdevicelink.StartSuperDeviceLinkService");
      intent.setPackage(context.getPackageName());
      context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
      this.deviceListeners = new Vector();
      this.requestListeners = new Vector();
      this.messageListeners = new Vector();
      this.notifyListeners = new Vector();
      this.pendingNames = new Vector();
      this.readyListener = readyListener;
    }
  }

  private void clearListeners()
  {
    this.deviceListeners.removeAllElements();
    this.requestListeners.removeAllElements();
    this.messageListeners.removeAllElements();
    this.notifyListeners.removeAllElements();
  }

  public int checkDevice(String deviceId)
  {
    // -1 is the failure value for all the int queries here: returned when unbound or when the
    // remote call throws RemoteException.
    int result = -1;
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return result;
    }
    try
    {
      result = this.service.queryStatus(deviceId);
    }
    catch(RemoteException remoteexception)
    {
      remoteexception.printStackTrace();
      return result;
    }
    return result;
  }

  /**
   * Tells the service this client is leaving, unregisters the remote callbacks that are
   * registered, clears the local listeners and then unbinds.
   */
  public void disconnect()
  {
    if (this.service != null)
      try
      {
        this.service.disconnect(this.serviceName, this.bindFlags);
      }
      catch(RemoteException remoteexception)
      {
        remoteexception.printStackTrace();
      }
    // The connection callback is registered only while this vector is non-empty, so an empty
    // vector means there is nothing to unregister.
    if (this.deviceListeners.size() > 0)
    {
      this.deviceListeners.removeAllElements();
      if (this.service != null)
        try
        {
          this.service.unregisterConnectionCallback(this.deviceStub);
        }
        catch(RemoteException remoteexception1)
        {
          remoteexception1.printStackTrace();
        }
    }
    // Request listeners have no registration of their own; requestStub goes along with each
    // startDiscovery call, so clearing the vector is all this step does.
    if (this.requestListeners.size() > 0)
    {
      this.requestListeners.removeAllElements();
    }
    if (this.messageListeners.size() > 0)
    {
      this.messageListeners.removeAllElements();
      if (this.service != null)
        try
        {
          this.service.unregisterMessageCallback(this.messageStub);
        }
        catch(RemoteException remoteexception2)
        {
          remoteexception2.printStackTrace();
        }
    }
    if (this.notifyListeners.size() > 0)
    {
      this.notifyListeners.removeAllElements();
    }
    if (this.pendingNames != null && this.pendingNames.size() > 0)
    {
      this.pendingNames.removeAllElements();
    }
    // This block runs whenever a binding was requested, even before the binder has arrived.
    // Afterwards serviceConnection is null, so every query returns its failure value.
    if ((this.serviceConnection != null) && (this.context != null))
    {
      clearListeners();
      this.pendingNames.removeAllElements();
      this.context.unbindService(this.serviceConnection);
      this.serviceConnection = null;
      this.service = null;
      this.context = null;
      this.deviceStub = null;
      this.pendingNames = null;
      this.readyListener = null;
    }
  }

  public void addDeviceListener(DeviceServiceApi.DeviceListener listener)
  {
    // Before the bind completes the listener is only queued, and DeviceServiceConnection registers
    // deviceStub later if the vector is non-empty. Once bound, only the first add registers; three
    // adds make one registerConnectionCallback call.
    if ((this.serviceConnection == null) || (this.service == null))
    {
      // Duplicates are kept, so a listener added twice is called twice per event and needs two
      // removals.
      this.deviceListeners.addElement(listener);
    }
    else
    {
      if (this.deviceListeners.size() == 0)
        try
        {
          this.service.registerConnectionCallback(this.deviceStub);
        }
        catch(RemoteException e)
        {
          // A failed registration is only printed; the listener is still added below.
          e.printStackTrace();
        }
      this.deviceListeners.addElement(listener);
    }
  }

  /**
   * The serviceName parameter shadows the field, so the name given here is sent rather than the
   * proxy's own.
   */
  public int startRequest(String serviceName, String deviceName, String appID, boolean isStation, DeviceServiceApi.EventListener listener)
  {
    int result = -1;
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return result;
    }
    Log.d("superdevicelink", " DeviceProxy: DeviceProxy --- service name: " + serviceName);
    try
    {
      int j = this.service.startDiscovery(serviceName, deviceName, appID, isStation, this.requestStub);
      // The listener is kept only when startDiscovery returns 0; any other return, a
      // RemoteException or being unbound gives -1 and the listener is dropped.
      if (j != 0)
        return result;
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
      return result;
    }
    this.requestListeners.addElement(listener);
    result = 0;
    return result;
  }

  public void addMessageListener(DeviceServiceApi.MessageListener listener)
  {
    // Unlike addDeviceListener, a null listener is ignored here.
    if (listener == null)
    {
      return;
    }
    if ((this.serviceConnection == null) || (this.service == null))
    {
      Log.d("superdevicelink", " DeviceProxy: both null in message listener, connection: " + this.serviceConnection + "idiscovery" + this.service);
      this.messageListeners.addElement(listener);
    }
    else
    {
      // Only the first listener triggers registerMessageCallback; later ones join the vector that
      // the message stub already walks.
      if (this.messageListeners.size() == 0)
        try
        {
          this.service.registerMessageCallback(this.messageStub);
        }
        catch(RemoteException e)
        {
          e.printStackTrace();
        }
      this.messageListeners.addElement(listener);
      Log.d("superdevicelink", " DeviceProxy: messageListeners count is " + this.messageListeners.size());
    }
  }

  public int sendMessage(String deviceId, String serviceName, String msg, int channel)
  {
    int result = -1;
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return result;
    }
    try
    {
      result = this.service.sendMessageTo(deviceId, serviceName, msg, channel);
    }
    catch(RemoteException remoteexception)
    {
      remoteexception.printStackTrace();
      return result;
    }
    return result;
  }

  public int sendCommand(int option, boolean value)
  {
    if ((this.serviceConnection != null) && (this.service != null))
    {
      try
      {
        // The option is applied under this proxy's own serviceName field, not a name from the
        // caller.
        this.service.setOption(this.serviceName, option, value);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }
    }
    return -1;
  }

  public int sendRequest(String serviceName, String deviceId, int operation)
  {
    int result = -1;
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return result;
    }
    try
    {
      result = this.service.sendMessage(serviceName, deviceId, operation);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
      return result;
    }
    return result;
  }

  public int sendToDevice(String deviceId, String serviceName, String stringForVirtual, String deviceName, String filePath, String destPath)
  {
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return -1;
    }
    try
    {
      return this.service.sendMessage(deviceId, serviceName, stringForVirtual, deviceName, filePath, destPath);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    catch(Exception e)
    {
      Log.e("superdevicelink", " DeviceProxy: responseeeeeeeeeeeeeeeeee null pointer exception");
      e.printStackTrace();
    }
    return -1;
  }

  public int pushFile(String deviceId, String serviceId, String remoteAuthentication, String remoteVersion, String fileUrl, String filePath)
  {
    int result = -1;
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return result;
    }
    try
    {
      // result stays -1 when the call throws, whether with RemoteException or another exception.
      result = this.service.pushMessage(deviceId, serviceId, remoteAuthentication, remoteVersion, fileUrl, filePath);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    catch(Exception e)
    {
      Log.e("superdevicelink", " DeviceProxy: pushhhhhhhhhhhhhhhhhhhhhhh null pointer exception");
      e.printStackTrace();
    }
    return result;
  }

  public void removeDeviceListener(DeviceServiceApi.DeviceListener listener)
  {
    // removeElement drops only the first matching entry; if the vector is then empty the
    // connection callback is unregistered, but only while bound. Removing a listener that was
    // never added, while the vector is already empty, still sends the unregister.
    this.deviceListeners.removeElement(listener);
    if (this.deviceListeners.size() == 0)
      try
      {
        if ((this.serviceConnection != null) && (this.service != null))
        {
          this.service.unregisterConnectionCallback(this.deviceStub);
        }
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
  }

  public void removeMessageListener(DeviceServiceApi.MessageListener listener)
  {
    if (listener == null)
    {
      return;
    }
    this.messageListeners.removeElement(listener);
    // Same pattern as for device listeners: the message callback is unregistered once the last
    // listener leaves, and only while bound.
    if ((this.messageListeners.size() == 0) && (this.service != null) && (this.serviceConnection != null))
      try
      {
        this.service.unregisterMessageCallback(this.messageStub);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }
  }

  public int getStatus(String deviceId)
  {
    int result = -1;
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return -1;
    }
    try
    {
      // The value comes from the service's dispatchCommand call for this device id.
      result = this.service.dispatchCommand(deviceId);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
      return -1;
    }
    return result;
  }

  public Device2 getDeviceInfo(String deviceId)
  {
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return null;
    }
    Device2 device = null;
    try
    {
      // null results when unbound, when the service has no info for the id, or when the call
      // fails; otherwise the info is converted to a Device2.
      SFDeviceInfo info = this.service.getDeviceInfo(deviceId);
      if (info != null)
      {
        device = info.toDevice();
      }
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    return device;
  }

  public String getDeviceName()
  {
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return null;
    }
    String str = null;
    try
    {
      // The name is the service's getServiceId value; null when unbound or on failure.
      str = this.service.getServiceId();
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    return str;
  }

  public List<Device2> getDeviceList()
  {
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return null;
    }
    ArrayList devices = null;
    try
    {
      List infos = this.service.getDeviceList();
      // An empty remote list yields null, not an empty list, so callers get the same value as for
      // an unbound proxy or a failed call.
      if (infos.isEmpty() != true)
      {
        ArrayList converted = new ArrayList();
        int i = 0;
        while (true)
        {
          int j = infos.size();
          if (i >= j) {
            break;
          }
          // Conversion keeps the order, so index i of the result matches index i of the service's
          // list; two infos give a two-element list.
          converted.add(((SFDeviceInfo)infos.get(i)).toDevice());
          i += 1;
        }
        devices = converted;
      }
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    return devices;
  }

  public int getConnectionStatus()
  {
    if ((this.serviceConnection == null) || (this.service == null))
    {
      return -1;
    }
    int i = -1;
    try
    {
      // Returns the service's getLastError value; -1 when unbound or on failure.
      i = this.service.getLastError();
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    return i;
  }
}
