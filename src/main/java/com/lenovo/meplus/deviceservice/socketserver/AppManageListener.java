/*
 * Defines a Binder IPC contract for app-management calls and callbacks, with a stub for the
 * serving side and a proxy for callers in another process. A caller gets an instance through
 * asInterface, which returns the local object when the binder lives in the same process and
 * otherwise wraps it in a proxy. Each proxy method writes the interface token and its arguments
 * into a Parcel, makes a transaction with a fixed code, and reads back an exception header and any
 * result. The stub's onTransact reverses this: it checks the token, reads the arguments in the
 * same order, calls the implementation and writes the reply.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AppManageListener extends IInterface {
    /**
     * Through the proxy each of these methods blocks until the remote side replies, and a broken
     * binder link surfaces as RemoteException.
     */
    void onAppChanged(String pkgName, String appName, String iconUrl, String action) throws RemoteException;

    void onAppStateChanged(String pkgName, String state, String iconUrl) throws RemoteException;

    int scanAppList(String appsDir, String[] preinstalledFiles) throws RemoteException;

    int countAppItems(String appsDir, String[] preinstalledFiles) throws RemoteException;

    String getAppState() throws RemoteException;

    int checkAppPermission(String deviceId, String api) throws RemoteException;

    public static abstract class AppManageListenerStub extends Binder implements AppManageListener {
        /**
         * Token that the proxy writes first and enforceInterface checks, also returned for
         * INTERFACE_TRANSACTION; both processes must use the identical string or every call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.socketserver.ISFAppManageListener";

        /**
         * Codes shared by proxy and stub to select the method; each must be unique and match on
         * both sides, and codes absent from the switch go to Binder's default handling.
         */
        static final int TRANSACTION_onAppChanged = 1;
        static final int TRANSACTION_onAppStateChanged = 2;
        static final int TRANSACTION_scanAppList = 3;
        static final int TRANSACTION_countAppItems = 4;
        static final int TRANSACTION_getAppState = 5;
        static final int TRANSACTION_checkAppPermission = 6;

        /**
         * Construct the stub at attach it to the interface.
         */
        public AppManageListenerStub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it, letting asInterface skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.lenovo.meplus.deviceservice.socketserver.ISFAppManageListener interface,
         * generating a proxy if needed.
         */
        public static AppManageListener asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder is a local object attached with the same descriptor;
            // the instanceof check guards against a different interface registered under that
            // string.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AppManageListener))) {
                return ((AppManageListener) iin);
            }
            // A remote binder gets a new proxy on every call; proxies hold no state besides the
            // binder.
            return new AppManageListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answered without enforceInterface, since this query is how a peer learns the
                // descriptor in the first place.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAppChanged: {
                    // Reads the token written by writeInterfaceToken and throws SecurityException
                    // when it differs, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Arguments are read in exactly the order the proxy wrote them; reordering
                    // either side would shift every string into the wrong parameter.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    String _arg3;
                    _arg3 = data.readString();
                    this.onAppChanged(_arg0, _arg1, _arg2, _arg3);
                    // The no-exception header must precede any result because the proxy's
                    // readException consumes it first; if the implementation throws, neither this
                    // line nor the return is reached.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    this.onAppStateChanged(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_scanAppList: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String[] _arg1;
                    // createStringArray rebuilds the array from its length prefix and returns null
                    // when the sender wrote a null array.
                    _arg1 = data.createStringArray();
                    int _result = this.scanAppList(_arg0, _arg1);
                    reply.writeNoException();
                    // The int follows the header, matching the proxy's readException followed by
                    // readInt.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_countAppItems: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String[] _arg1;
                    _arg1 = data.createStringArray();
                    int _result = this.countAppItems(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAppState: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments are read, only the token is checked; a null result is written
                    // and read back as null.
                    String _result = this.getAppState();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_checkAppPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _result = this.checkAppPermission(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles framework codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the contract: holds the remote binder and turns each call into one
         * synchronous transaction.
         */
        private static class AppManageListenerProxy implements AppManageListener {
            private IBinder mRemote;

            AppManageListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing it to asInterface again yields a new proxy
                // rather than this one.
                return mRemote;
            }

            @Override
            public void onAppChanged(String deviceId, String appsDir, String preinstalledFiles, String iconUrl) throws RemoteException {
                // Both parcels come from the shared pool and go back in the finally block even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    _data.writeString(appsDir);
                    _data.writeString(preinstalledFiles);
                    _data.writeString(iconUrl);
                    // Flag 0 makes this a two-way call: the thread blocks until the remote
                    // onTransact has written the reply.
                    mRemote.transact(AppManageListenerStub.TRANSACTION_onAppChanged, _data, _reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply in place of
                    // the no-exception header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAppStateChanged(String deviceId, String appsDir, String preinstalledFiles)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    _data.writeString(appsDir);
                    _data.writeString(preinstalledFiles);
                    mRemote.transact(AppManageListenerStub.TRANSACTION_onAppStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int scanAppList(String deviceId, String[] ignoreList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    // The array is written as a length followed by each string; a null array is
                    // written as length -1.
                    _data.writeStringArray(ignoreList);
                    mRemote.transact(AppManageListenerStub.TRANSACTION_scanAppList, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException passed; if the try block throws, the method
                    // exits by that exception and _result is never returned.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int countAppItems(String deviceId, String[] ignoreList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    _data.writeStringArray(ignoreList);
                    mRemote.transact(AppManageListenerStub.TRANSACTION_countAppItems, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getAppState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, matching the stub case that reads no arguments.
                    mRemote.transact(AppManageListenerStub.TRANSACTION_getAppState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int checkAppPermission(String deviceId, String options) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    _data.writeString(options);
                    mRemote.transact(AppManageListenerStub.TRANSACTION_checkAppPermission, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
