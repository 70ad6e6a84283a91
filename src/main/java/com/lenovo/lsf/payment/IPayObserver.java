/*
 * Defines a Binder IPC contract with one call, payResult, which carries a JSON string to an
 * observer that may live in another process. Stub is the receiving side: an implementation
 * supplies payResult, and onTransact unpacks incoming parcels and calls it. asInterface turns an
 * IBinder into an IPayObserver, returning the local object or a Proxy that writes the string into
 * a parcel and sends it through transact. Both sides must use the same descriptor token and the
 * same field order.
 */
package com.lenovo.lsf.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPayObserver extends IInterface {

  void payResult(String jsonStr) throws RemoteException;

  public static abstract class Stub extends Binder implements IPayObserver {

    /**
     * Interface token that Proxy writes first and onTransact checks; the literals passed to
     * attachInterface and queryLocalInterface must stay equal to it, or asInterface stops finding
     * local objects.
     */
    private static final String DESCRIPTOR = "com.lenovo.lsf.payment.IPayObserver";
    /**
     * Proxy.payResult passes the literal 1 rather than this constant, so both must change
     * together.
     */
    static final int TRANSACTION_payResult = 1;

    public Stub() {
      attachInterface(this, "com.lenovo.lsf.payment.IPayObserver");
    }

    /**
     * Null in gives null out; a binder attached in this process returns the Stub itself, so calls
     * run directly without parceling.
     */
    public static IPayObserver asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      } else {

        IInterface iin = binder.queryLocalInterface("com.lenovo.lsf.payment.IPayObserver");
        if (iin != null && (iin instanceof IPayObserver)) {
          return (IPayObserver) iin;
        } else {
          return new Stub.Proxy(binder);
        }
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case TRANSACTION_payResult:
          // enforceInterface throws if the token differs from DESCRIPTOR, before any argument is
          // read.
          data.enforceInterface(DESCRIPTOR);
          String jsonStr = data.readString();
          this.payResult(jsonStr);
          reply.writeNoException();
          return true;
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
      }
    }

    private static class Proxy implements IPayObserver {

      private IBinder mRemote;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void payResult(String jsonStr) throws RemoteException {
        // Parcels come from a shared pool; the finally block returns both even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(jsonStr);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
