/*
 * Binder interface that delivers a payment result, made of an order id and a result string, from
 * one process to another. Stub receives transactions and passes the two strings to the
 * implementing getResult, while Proxy sends them from the caller. asInterface returns the local
 * object when the binder lives in this process and a Proxy otherwise. The call returns nothing but
 * still waits for a reply, so remote exceptions reach the caller.
 */
package com.lenovo.lsf.payment;

import android.os.IBinder;

public interface ILepayRPCObserver extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            com.lenovo.lsf.payment.ILepayRPCObserver {
        private static final java.lang.String DESCRIPTOR = "com.lenovo.lsf.payment.ILepayRPCObserver";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.lenovo.lsf.payment.ILepayRPCObserver interface, generating a
         * proxy if needed.
         */
        public static com.lenovo.lsf.payment.ILepayRPCObserver asInterface(
                android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds only a same-process object with a matching descriptor, so
            // cross-process binders fall through to a new Proxy.
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.lenovo.lsf.payment.ILepayRPCObserver))) {
                return ((com.lenovo.lsf.payment.ILepayRPCObserver) iin);
            }
            return new com.lenovo.lsf.payment.ILepayRPCObserver.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor queries with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getResult: {
                    // The token check rejects parcels written for a different interface. The order
                    // id is read before the result to match the Proxy's write order.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.getResult(_arg0, _arg1);
                    // An empty reply with no exception tells the caller the call finished.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements
                com.lenovo.lsf.payment.ILepayRPCObserver {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void getResult(java.lang.String orderId,
                    java.lang.String result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(orderId);
                    _data.writeString(result);
                    // Passing 0 instead of FLAG_ONEWAY blocks until onTransact on the other side
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_getResult, _data, _reply,
                            0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both sides must agree on this code. It is the first user transaction value, the same one
         * IAuthenCallback uses for its own call.
         */
        static final int TRANSACTION_getResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void getResult(java.lang.String orderId, java.lang.String result)
            throws android.os.RemoteException;
}
