/*
 * Defines device and service event callbacks that can be called across processes over Android
 * Binder IPC. A caller turns an IBinder into a DeviceListener with asInterface. In the same
 * process it gets the stub object itself; otherwise it gets a proxy that packs each call into a
 * Parcel and sends it under a numeric transaction code. On the receiving side, the stub's
 * onTransact reads that code, checks the interface token, unpacks the arguments in the same order
 * and calls the matching abstract method. The codes and argument order in the proxy and in
 * onTransact must stay paired, since nothing else links them.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;

/**
 * Every method is declared to throw RemoteException because a call through the proxy goes over
 * Binder and can fail in transit.
 */
public abstract interface DeviceListener extends IInterface
{
  public abstract void onDeviceFound(SFDeviceInfo device)
    throws RemoteException;

  public abstract void onDeviceInfoUpdated(SFDeviceInfo device, String key)
    throws RemoteException;

  public abstract void onServiceFound(String deviceId, SFServiceInfo service)
    throws RemoteException;

  public abstract void onServiceValueChanged(String serviceId, String value)
    throws RemoteException;

  public abstract void onDeviceLost(SFDeviceInfo device)
    throws RemoteException;

  public abstract void onDeviceInfoRemoved(SFDeviceInfo device, String key)
    throws RemoteException;

  public abstract void onServiceLost(String deviceId, SFServiceInfo service)
    throws RemoteException;

  /**
   * The only callback that returns a value; the proxy reads it from the reply parcel.
   * ListenerRegistry uses it as the key for device listeners.
   */
  public abstract String getListenerId()
    throws RemoteException;

  /**
   * Base class for a local implementation: subclasses supply the callbacks, and this class turns
   * incoming Binder transactions into calls on them.
   */
  public static abstract class DeviceListenerStub extends Binder
    implements DeviceListener
  {
    public DeviceListenerStub()
    {
      // Attaching under the descriptor makes queryLocalInterface on this binder return this
      // object, which lets asInterface skip the proxy in-process.
      attachInterface(this, "com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
    }

    /**
     * Returns null for a null binder and the local object when it is registered here and
     * implements DeviceListener. Otherwise it wraps the binder in a new proxy on each call.
     */
    public static DeviceListener asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
      if ((iin != null) && ((iin instanceof DeviceListener))) {
        return (DeviceListener)iin;
      }
      return new DeviceListenerProxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Returns true for INTERFACE_TRANSACTION and codes 1 to 8; any other code goes to Binder's own
     * handling, whose result is returned. Each handled case first calls enforceInterface, which
     * throws if the caller's token does not match this descriptor, so a parcel written for another
     * interface is rejected before any field is read.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean executeSuperMethod = false;
      String str;
      switch (code)
      {
      // A descriptor query is answered with the interface name and no exception header.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
        executeSuperMethod = true;
        break;
      // Code 1 is getListenerId. The no-exception header is written before the string, matching
      // the proxy, which calls readException before readString.
      case 1:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
        str = getListenerId();
        reply.writeNoException();
        reply.writeString(str);
        executeSuperMethod = true;
        break;
      case 2:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
        // A leading int flag says whether a parcelable follows: 0 means null and nothing more is
        // read for it, and any other value means an SFDeviceInfo body comes next. The key string
        // is read after it, mirroring the write order in the proxy's onDeviceInfoUpdated.
        SFDeviceInfo para = (0 != data.readInt()) ? SFDeviceInfo.CREATOR.createFromParcel(data) : null;
        str = data.readString();
        onDeviceInfoUpdated(para, str);
        reply.writeNoException();
        executeSuperMethod = true;
        break;
      // Code 3 reads the same layout as code 2 but dispatches to onDeviceInfoRemoved.
      case 3:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
        SFDeviceInfo devInfo = (0 != data.readInt()) ? SFDeviceInfo.CREATOR.createFromParcel(data) : null;
        str = data.readString();
        onDeviceInfoRemoved(devInfo, str);
        reply.writeNoException();
        executeSuperMethod = true;
        break;
      // Codes 4 and 5 carry only the flagged device, for found and lost events respectively.
      case 4:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
        SFDeviceInfo devInfoFound = (0 != data.readInt()) ? SFDeviceInfo.CREATOR.createFromParcel(data) : null;
        onDeviceFound(devInfoFound);
        reply.writeNoException();
        executeSuperMethod = true;
        break;
      case 5:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
        SFDeviceInfo devInfoLost = (0 != data.readInt()) ? SFDeviceInfo.CREATOR.createFromParcel(data) : null;
        onDeviceLost(devInfoLost);
        reply.writeNoException();
        executeSuperMethod = true;
        break;
      // Codes 6 and 7 put the device id string before the flagged SFServiceInfo, the reverse of
      // the device-info layout, so these reads must follow the proxy's write order.
      case 6:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
        String deviceId0 = data.readString();
        SFServiceInfo serInfoFound = (0 != data.readInt()) ? SFServiceInfo.CREATOR.createFromParcel(data) : null;
        onServiceFound(deviceId0, serInfoFound);
        reply.writeNoException();
        executeSuperMethod = true;
        break;
      case 7:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
        String dId = data.readString();
        SFServiceInfo serInfoLost = (0 != data.readInt()) ? SFServiceInfo.CREATOR.createFromParcel(data) : null;
        onServiceLost(dId, serInfoLost);
        reply.writeNoException();
        executeSuperMethod = true;
        break;
      case 8:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
        // Code 8 reads two strings in sequence and passes them by position to
        // onServiceValueChanged.
        String deviceId = data.readString();
        String serviceId = data.readString();
        onServiceValueChanged(deviceId, serviceId);
        reply.writeNoException();
        executeSuperMethod = true;
        break;
      default:
        executeSuperMethod = super.onTransact(code, data, reply, flags);
      }

      return executeSuperMethod;
    }

    /**
     * Client side of the interface, holding a remote binder. Each method makes a synchronous
     * transact with flags 0, which blocks until the other side replies.
     */
    private static class DeviceListenerProxy
      implements DeviceListener
    {
      private IBinder remote;

      DeviceListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }

      /**
       * Obtains two pooled parcels and writes only the token. After the call it checks the reply
       * for a reported exception before reading the id. The finally block returns both parcels to
       * the pool even when transact or readException throws.
       */
      public String getListenerId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          String _result = reply.readString();
          return _result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onDeviceFound(SFDeviceInfo device)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
          // Writes 1 and then the body for a present device, or 0 alone for null; the stub reads
          // this flag to decide whether to unparcel.
          if (null != device)
          {
            data.writeInt(1);
            device.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Code 4 is dispatched to onDeviceFound by the stub.
          this.remote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onDeviceInfoUpdated(SFDeviceInfo device, String key) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
          if (null != device)
          {
            data.writeInt(1);
            device.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // The key follows the flagged device, so the stub reads it after the body. Code 2
          // selects onDeviceInfoUpdated.
          data.writeString(key);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onServiceFound(String deviceId, SFServiceInfo service)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
          // The device id goes first, then the flagged service, matching the stub's reads for code
          // 6.
          data.writeString(deviceId);
          if (null != service)
          {
            data.writeInt(1);
            service.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          this.remote.transact(6, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onServiceValueChanged(String serviceId, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
          // Both strings go out in argument order under code 8, and the stub reads them in that
          // order.
          data.writeString(serviceId);
          data.writeString(value);
          this.remote.transact(8, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Returns the wrapped binder rather than this object, so passing the proxy on through
       * another call hands over the original remote reference.
       */
      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onDeviceLost(SFDeviceInfo device)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
          if (null != device)
          {
            data.writeInt(1);
            device.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Code 5 is dispatched to onDeviceLost.
          this.remote.transact(5, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onDeviceInfoRemoved(SFDeviceInfo device, String key) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
          if (null != device)
          {
            data.writeInt(1);
            device.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeString(key);
          // Same layout as onDeviceInfoUpdated but under code 3, which the stub dispatches to
          // onDeviceInfoRemoved.
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onServiceLost(String deviceId, SFServiceInfo service)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener");
          data.writeString(deviceId);
          if (null != service)
          {
            data.writeInt(1);
            service.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Same layout as onServiceFound but under code 7, which the stub dispatches to
          // onServiceLost.
          this.remote.transact(7, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
