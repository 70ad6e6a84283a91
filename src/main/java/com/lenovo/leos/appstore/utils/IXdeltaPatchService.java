package com.lenovo.leos.appstore.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The delta-patch service (action com.lenovo.magicplus.action.startDeltaPatchService): old file + patch = new file. */
public interface IXdeltaPatchService extends IInterface {

    int xdeltaPatch(String oldPath, String patchPath, String newPath) throws RemoteException;

    abstract class Stub extends Binder implements IXdeltaPatchService {
        private static final String DESCRIPTOR = "com.lenovo.leos.appstore.utils.IXdeltaPatchService";
        static final int TRANSACTION_xdeltaPatch = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXdeltaPatchService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IXdeltaPatchService) {
                return (IXdeltaPatchService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_xdeltaPatch) {
                data.enforceInterface(DESCRIPTOR);
                int result = xdeltaPatch(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IXdeltaPatchService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int xdeltaPatch(String oldPath, String patchPath, String newPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(oldPath);
                    data.writeString(patchPath);
                    data.writeString(newPath);
                    remote.transact(TRANSACTION_xdeltaPatch, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
