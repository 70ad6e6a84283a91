/*
 * Defines the Binder interface for submitting a trade to a service in another process, with its
 * Stub and Proxy. A client wraps the service binder with Stub.asInterface and calls trade; Proxy
 * writes the interface token, trade type, partner type, trade data and the two callback binders,
 * then blocks for the reply. On the service side, Stub.onTransact reads those values in the same
 * order, turns each callback binder back into an ITradeObserver or IAuthenCallback, and calls the
 * service's own trade. trade returns nothing, so any result can only come back through the
 * callback binders it carries.
 */
package com.lenovo.lsf.trade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.lsf.payment.IAuthenCallback;

public interface ITradeService extends IInterface {
    void trade(String trade_type, int partner_type,
            String trade_data, ITradeObserver result_observer, IAuthenCallback passwordCallback)
            throws RemoteException;
    
    public abstract static class Stub extends Binder implements ITradeService {
        /**
         * Written first by Proxy and checked by enforceInterface before any argument is read.
         */
        private static final String DESCRIPTOR = "com.lenovo.lsf.trade.ITradeService";

        /**
         * Only transaction code besides INTERFACE_TRANSACTION; Proxy and onTransact must use the
         * same value.
         */
        static final int TRANSACTION_trade = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object for an in-process service, and a Proxy
         * otherwise.
         */
        public static ITradeService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ITradeService)) {
                return ((ITradeService) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_trade:
                data.enforceInterface(DESCRIPTOR);
                // Read order must match the write order in Proxy.trade exactly, or every later
                // value is misread.
                String trade_type = data.readString();
                int partner_type = data.readInt();
                String trade_data = data.readString();
                // A null binder written by Proxy becomes a null observer here, since asInterface
                // returns null for it.
                ITradeObserver resultObserver = ITradeObserver.Stub
                        .asInterface(data.readStrongBinder());
                IAuthenCallback passwordCallback = IAuthenCallback.Stub.asInterface(data.readStrongBinder());
                this.trade(trade_type, partner_type, trade_data, resultObserver, passwordCallback);
                reply.writeNoException();
                return true;
            }
            // Any other code is left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITradeService {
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

            public void trade(String trade_type, int partner_type,
                    String trade_data, ITradeObserver result_observer, IAuthenCallback passwordCallback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(trade_type);
                    _data.writeInt(partner_type);
                    _data.writeString(trade_data);
                    // Callbacks travel as binders so the service can call back into this process;
                    // null is sent as a null binder.
                    _data.writeStrongBinder(result_observer != null ? result_observer
                                    .asBinder() : null);
                    _data.writeStrongBinder(passwordCallback != null ? passwordCallback.asBinder() : null);
                    // Blocks until the service's trade returns, not until the trade itself has
                    // finished.
                    mRemote.transact(Stub.TRANSACTION_trade, _data, _reply, 0);
                    // Rethrows an exception that the service side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
