/*
 * Defines a Binder IPC contract with three calls: pay takes a JSON string, while recharge and
 * queryBalance take a uid and a token, and each call also carries a result observer and an
 * IAuthenCallback. The implementing service extends Stub, whose onTransact decodes each parcel and
 * calls the matching abstract method; clients go through Proxy, which encodes the arguments and
 * blocks in transact until the service replies. Observers and callbacks travel as binders, so the
 * service gets objects it can call back into the client with. asInterface chooses between the
 * local object and a Proxy in the same way as IPayObserver.Stub.
 */
package com.lenovo.lsf.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPayService extends IInterface {

  void pay(String jsonStr, IPayObserver observer, IAuthenCallback authencallback) throws RemoteException;

  void recharge(String uid, String token, ILepayRPCObserver observer, IAuthenCallback authencallback) throws RemoteException;

  void queryBalance(String uid, String token, ILepayRPCObserver observer, IAuthenCallback authencallback) throws RemoteException;

  public static abstract class Stub extends Binder implements IPayService {

    private static final String DESCRIPTOR = "com.lenovo.lsf.payment.IPayService";
    /**
     * These codes select the method on the receiving side; a peer built with other numbers would
     * reach the wrong method.
     */
    static final int TRANSACTION_pay = 1;
    static final int TRANSACTION_recharge = 2;
    static final int TRANSACTION_queryBalance = 3;

    public Stub() {
      attachInterface(this, "com.lenovo.lsf.payment.IPayService");
    }

    /**
     * Null in gives null out; a Stub in the same process is returned as is, otherwise the remote
     * binder is wrapped in a Proxy.
     */
    public static IPayService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      } else {

        IInterface iinterface = binder.queryLocalInterface("com.lenovo.lsf.payment.IPayService");
        if (iinterface != null && (iinterface instanceof IPayService)) {
          return (IPayService) iinterface;
        } else {

          return new Stub.Proxy(binder);
        }
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * Each case reads fields in exactly the order Proxy wrote them: token, strings, observer
     * binder, then auth callback binder. writeNoException is written only after the service method
     * returns. Codes not listed fall through to Binder's default handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case TRANSACTION_pay:
          data.enforceInterface(DESCRIPTOR);
          String jsonStr = data.readString();
          // A null binder written by Proxy comes back as null here, so pay, recharge and
          // queryBalance implementations must accept null observers and callbacks.
          IPayObserver payobserver = IPayObserver.Stub.asInterface(data.readStrongBinder());
          IAuthenCallback iauthencallback = IAuthenCallback.Stub.asInterface(data.readStrongBinder());
          pay(jsonStr, payobserver, iauthencallback);
          reply.writeNoException();
          return true;
        case TRANSACTION_recharge:
          data.enforceInterface(DESCRIPTOR);
          // uid is read before token, matching the write order in Proxy; swapping them would pass
          // the token as the uid.
          String uid = data.readString();
          String token = data.readString();
          ILepayRPCObserver lepayobserver = ILepayRPCObserver.Stub.asInterface(data.readStrongBinder());
          IAuthenCallback iauthencallback1 = IAuthenCallback.Stub.asInterface(data.readStrongBinder());
          recharge(uid, token, lepayobserver, iauthencallback1);
          reply.writeNoException();
          return true;
        case TRANSACTION_queryBalance:
          data.enforceInterface(DESCRIPTOR);
          String uid1 = data.readString();
          String token1 = data.readString();
          ILepayRPCObserver lepayobserver1 = ILepayRPCObserver.Stub.asInterface(data.readStrongBinder());
          IAuthenCallback iauthencallback2 = IAuthenCallback.Stub.asInterface(data.readStrongBinder());
          queryBalance(uid1, token1, lepayobserver1, iauthencallback2);
          reply.writeNoException();
          return true;
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
      }
    }

    private static class Proxy implements IPayService {

      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void pay(String jsonStr, IPayObserver payobserver, IAuthenCallback iauthencallback)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(jsonStr);
          // A null observer is sent as a null binder instead of failing on the client side.
          data.writeStrongBinder(payobserver != null ? payobserver.asBinder() : null);
          data.writeStrongBinder(iauthencallback != null ? iauthencallback.asBinder() : null);
          // Flags 0 make this a blocking call that waits for onTransact to finish; readException
          // then rethrows any exception the service wrote into the reply.
          mRemote.transact(TRANSACTION_pay, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * queryBalance and recharge write identical layouts and differ only in the transaction code,
       * so the constant passed to transact is all that routes them to different service methods.
       */
      @Override
      public void queryBalance(String uid, String token, ILepayRPCObserver lepayobserver, IAuthenCallback iauthencallback)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(uid);
          data.writeString(token);
          data.writeStrongBinder(lepayobserver != null ? lepayobserver.asBinder() : null);
          data.writeStrongBinder(iauthencallback != null ? iauthencallback.asBinder() : null);
          mRemote.transact(TRANSACTION_queryBalance, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void recharge(String uid, String token, ILepayRPCObserver lepayobserver,
          IAuthenCallback iauthencallback)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(uid);
          data.writeString(token);
          data.writeStrongBinder(lepayobserver != null ? lepayobserver.asBinder() : null);
          data.writeStrongBinder(iauthencallback != null ? iauthencallback.asBinder() : null);
          mRemote.transact(TRANSACTION_recharge, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
