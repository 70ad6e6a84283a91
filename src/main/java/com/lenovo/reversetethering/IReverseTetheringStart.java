/*
 * Defines a Binder interface with one call, start, which returns a String across processes.
 * Stub.asInterface hands back the in-process implementation when the binder has one, and otherwise
 * a Proxy that marshals the call. The Proxy writes the descriptor token and sends transaction 1.
 * On the service side, onTransact checks the token, runs start, then writes a no-exception marker
 * and the string in the order the Proxy reads them.
 */
package com.lenovo.reversetethering;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IReverseTetheringStart
  extends IInterface
{
  public abstract String start()
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IReverseTetheringStart
  {
    public static IReverseTetheringStart asInterface(IBinder binder)
    {
      IReverseTetheringStart result;
      if (binder == null)
        result = null;
      else
      {
        // Returns an object only when the binder has a local interface registered under this
        // descriptor; otherwise calls go through a Proxy.
        IInterface localInterface = binder.queryLocalInterface("com.lenovo.reversetetheringdeamon.IReverseTetheringStart");
        if ((localInterface != null) && ((localInterface instanceof IReverseTetheringStart)))
          result = (IReverseTetheringStart)localInterface;
        else
          result = new Proxy(binder);
      }
      return result;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
      {
        data.enforceInterface("com.lenovo.reversetetheringdeamon.IReverseTetheringStart");
        String result = start();
        reply.writeNoException();
        reply.writeString(result);
        break;
      }
      // Answers descriptor queries with the same string that both sides use as the interface
      // token.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.reversetetheringdeamon.IReverseTetheringStart");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static class Proxy
      implements IReverseTetheringStart
    {
      private IBinder remote;

      Proxy(IBinder binder)
      {
        this.remote = binder;
      }

      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public String start()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.reversetetheringdeamon.IReverseTetheringStart");
          // Flag 0 makes this a two-way call that blocks until the reply parcel is filled.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readString();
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
