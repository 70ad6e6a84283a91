/*
 * Defines a one-method Binder contract that reports a ringtone change as three strings, using the
 * same stub and proxy scheme. asInterface returns the local object or a proxy; the proxy writes
 * the token and the strings and makes a blocking two-way transaction with code 1; the stub checks
 * the token, reads the strings in the same order and calls onRingtoneChanged.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RingtoneListener extends IInterface {
    void onRingtoneChanged(String deviceId, String ringtoneName, String artist) throws RemoteException;

    public static abstract class RingtoneListenerStub extends Binder implements RingtoneListener {
        /**
         * Must match the token the peer writes; a mismatch makes enforceInterface throw
         * SecurityException before the callback runs.
         */
        private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.socketserver.ISFRingtoneListener";

        static final int TRANSACTION_onRingtoneChanged = 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public RingtoneListenerStub() {
            // Lets queryLocalInterface return this object so callers in the same process call it
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.lenovo.meplus.deviceservice.socketserver.ISFRingtoneListener interface,
         * generating a proxy if needed.
         */
        public static RingtoneListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RingtoneListener))) {
                return ((RingtoneListener) iin);
            }
            // A binder from another process is wrapped in a new proxy on each call.
            return new RingtoneListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRingtoneChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Read in the order the proxy wrote deviceId, ringtoneName and artist.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    this.onRingtoneChanged(_arg0, _arg1, _arg2);
                    // Written only after the callback returns normally; the proxy's readException
                    // expects this header.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class RingtoneListenerProxy implements RingtoneListener {
            private IBinder mRemote;

            RingtoneListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onRingtoneChanged(String deviceId, String ringtoneName, String artist) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    _data.writeString(ringtoneName);
                    _data.writeString(artist);
                    // Flag 0 blocks until the remote stub has run the callback and replied; the
                    // parcels are recycled in finally either way.
                    mRemote.transact(RingtoneListenerStub.TRANSACTION_onRingtoneChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
