/*
 * Declares a Binder interface whose single call, stop, returns a String from another process.
 * asInterface picks a local implementation registered under the descriptor, or wraps the binder in
 * a Proxy. Proxy.stop sends transaction 1 carrying the descriptor token. Stub.onTransact enforces
 * that token, calls stop, and replies with a no-exception marker followed by the result.
 */
package com.lenovo.reversetethering;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IReverseTetheringStop extends IInterface
{
  public abstract String stop() throws RemoteException;

  public static abstract class Stub extends Binder
    implements IReverseTetheringStop
  {
    public static IReverseTetheringStop asInterface(IBinder binder)
    {
      IReverseTetheringStop result;
      if (binder == null)
        result = null;
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.lenovo.reversetetheringdeamon.IReverseTetheringStop");
        if ((localInterface != null) && ((localInterface instanceof IReverseTetheringStop)))
          result = (IReverseTetheringStop)localInterface;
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
      // Code 1 must match the code the Proxy sends.
      case 1:
      {
        data.enforceInterface("com.lenovo.reversetetheringdeamon.IReverseTetheringStop");
        String result = stop();
        reply.writeNoException();
        reply.writeString(result);
        break;
      }
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.reversetetheringdeamon.IReverseTetheringStop");
        break;
      default:
        // Codes other than 1 and the interface query go to Binder's default handling, which
        // reports whether it handled them.
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static class Proxy implements IReverseTetheringStop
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
      public String stop()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.reversetetheringdeamon.IReverseTetheringStop");
          this.remote.transact(1, data, reply, 0);
          // Rethrows an exception the service side wrote in place of the no-exception marker,
          // before the string is read.
          reply.readException();
          return reply.readString();
        }
        finally
        {
          // Both parcels go back to the pool in finally, even when transact or readException
          // throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
