/*
 * Defines a one-method Binder interface that carries a trade result and a message across
 * processes. Stub is the receiving side: asInterface returns the local object when the binder
 * lives in this process and otherwise wraps it in Proxy, and onTransact unpacks the two strings
 * and calls tradeResult. Proxy is the sending side: it writes the interface token and both strings
 * in the order Stub reads them, then waits for the reply so remote exceptions surface as
 * RemoteException.
 */
package com.lenovo.lsf.trade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITradeObserver extends IInterface {
    void tradeResult(String result, String message)
            throws RemoteException;

    public static abstract class Stub extends Binder implements
            ITradeObserver {

        /**
         * Token that Proxy writes and onTransact checks, so both sides must use this same string.
         */
        private static final String DESCRIPTOR = "com.lenovo.lsf.trade.ITradeObserver";

        /**
         * Transaction code shared by Proxy and onTransact; both must agree on it.
         */
        static final int TRANSACTION_tradeResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITradeObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process yields the object itself, so calls skip parceling
            // entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ITradeObserver)) {
                return ((ITradeObserver) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_tradeResult:
                // Rejects a parcel whose leading token is not this interface's descriptor.
                data.enforceInterface(DESCRIPTOR);
                // Strings are read in the order Proxy.tradeResult writes them.
                String code_result = data.readString();
                String result = data.readString();
				this.tradeResult(code_result, result);
                reply.writeNoException();
                return true;
            default:
                break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITradeObserver {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void tradeResult(String result,
                    String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(result);
                    _data.writeString(message);
                    // Flags of zero make the call synchronous, waiting for onTransact to finish.
                    mRemote.transact(Stub.TRANSACTION_tradeResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
