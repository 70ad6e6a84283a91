/*
 * Lets a message-received callback and a message-id query cross process boundaries over Binder.
 * asInterface gives the local stub in-process or a proxy otherwise. The proxy packs each call
 * under a numeric code, and the stub's onTransact checks the interface token, unpacks the
 * arguments in the same order and calls the abstract method. Code 1 is getMessageId, which returns
 * a string in the reply, and code 2 is onMessageReceived, which takes three strings.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface MessageListener extends IInterface
{
  public abstract void onMessageReceived(String deviceId, String messageId, String content)
    throws RemoteException;

  public abstract String getMessageId()
    throws RemoteException;

  public static abstract class MessageListenerStub extends Binder
    implements MessageListener
  {
    public MessageListenerStub()
    {
      // Attaching under the descriptor makes queryLocalInterface return this object, so in-process
      // callers skip parceling.
      attachInterface(this, "com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
    }

    public static MessageListener asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
      if ((iin != null) && ((iin instanceof MessageListener)))
        return (MessageListener)iin;

      return new MessageListenerProxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean executeSuperMethod = false;
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
        executeSuperMethod = true;
        return executeSuperMethod;
      case 1:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
        // The no-exception header is written before the result, so the proxy's readException runs
        // before its readString.
        String _result = getMessageId();
        reply.writeNoException();
        reply.writeString(_result);
        executeSuperMethod = true;
        return executeSuperMethod;
      case 2:
        data.enforceInterface("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
        // The order deviceId, messageId, content must match the proxy's writes under code 2.
        String deviceId = data.readString();
        String messageId = data.readString();
        String content = data.readString();
        onMessageReceived(deviceId, messageId, content);
        reply.writeNoException();
        executeSuperMethod = true;
        return executeSuperMethod;
      }

      executeSuperMethod = super.onTransact(code, data, reply, flags);

      return executeSuperMethod;
    }

    private static class MessageListenerProxy
      implements MessageListener
    {
      private IBinder remote;

      MessageListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public void onMessageReceived(String deviceId, String messageId, String content) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
          _data.writeString(deviceId);
          _data.writeString(messageId);
          _data.writeString(content);
          // A synchronous call with flags 0; readException rethrows a failure the receiving side
          // reported.
          this.remote.transact(2, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public String getMessageId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener");
          // Only the token is sent; the id comes back in the reply after the exception header.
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
    }
  }
}
