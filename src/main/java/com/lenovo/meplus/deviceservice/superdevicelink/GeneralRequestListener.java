/*
 * Carries one request callback across processes over Binder, with four strings: a service id, the
 * source device, a token and a payload. asInterface returns the local stub in-process and a proxy
 * otherwise. The proxy writes the token and the four strings under code 1. The stub's onTransact
 * checks the token, reads the strings back in the same order and calls onGeneralRequest.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface GeneralRequestListener extends IInterface
{
  public abstract void onGeneralRequest(String serviceId, String sourceDeviceId, String sourceToken, String data)
    throws RemoteException;

  public static abstract class GeneralRequestListenerStub extends Binder
    implements GeneralRequestListener
  {
    public GeneralRequestListenerStub()
    {
      attachInterface(this, "com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener");
    }

    public static GeneralRequestListener asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // A local object is returned only if it also implements this interface; otherwise even a
      // local binder gets wrapped in a proxy.
      android.os.IInterface iin = obj.queryLocalInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener");
      if ((iin != null) && ((iin instanceof GeneralRequestListener)))
        return (GeneralRequestListener)iin;

      return new GeneralRequestListenerProxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Each handled case returns true at once. Only codes other than INTERFACE_TRANSACTION and 1
     * fall through to Binder's default handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean executeSuperMethod = false;
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener");
        executeSuperMethod = true;
        return executeSuperMethod;
      case 1:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener");
        String serviceId = data.readString();
        String sourceDeviceId = data.readString();
        String sourceToken = data.readString();
        // The fourth string is read into requestData and passed as onGeneralRequest's data
        // parameter.
        String requestData = data.readString();
        onGeneralRequest(serviceId, sourceDeviceId, sourceToken, requestData);
        reply.writeNoException();
        executeSuperMethod = true;
        return executeSuperMethod;
      }

      executeSuperMethod = super.onTransact(code, data, reply, flags);

      return executeSuperMethod;
    }

    private static class GeneralRequestListenerProxy
      implements GeneralRequestListener
    {
      private IBinder remote;

      GeneralRequestListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      /**
       * The parameter named data is the payload string, hence the underscore names for the
       * parcels. The call is synchronous and rethrows any exception the stub reports.
       */
      public void onGeneralRequest(String serviceId, String sourceDeviceId, String sourceToken, String data) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener");
          _data.writeString(serviceId);
          _data.writeString(sourceDeviceId);
          _data.writeString(sourceToken);
          _data.writeString(data);
          this.remote.transact(1, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
