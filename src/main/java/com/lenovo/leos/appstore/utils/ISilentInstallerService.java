package com.lenovo.leos.appstore.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The external silent-installer app's service (action
 * com.lenovo.leos.appstore.silentinstaller.intent.INSTALL_SERVICE): its permission checks and its
 * install through the system installer.
 */
public interface ISilentInstallerService extends IInterface {

    boolean checkNormalPermission() throws RemoteException;

    boolean checkNormalUninstallPermission() throws RemoteException;

    boolean checkInstallPermission() throws RemoteException;

    boolean checkUninstallPermission() throws RemoteException;

    boolean haveFastInstallPermission() throws RemoteException;

    boolean haveFastUninstallPermission() throws RemoteException;

    int installBySuperInstaller(String filePath, String packageName, String versionCode) throws RemoteException;

    int uninstallPackage(String packageName, int flags) throws RemoteException;

    abstract class Stub extends Binder implements ISilentInstallerService {
        private static final String DESCRIPTOR = "com.lenovo.leos.appstore.silentinstaller.ISilentInstallerService";
        static final int TRANSACTION_checkNormalPermission = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_checkNormalUninstallPermission = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_checkInstallPermission = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_checkUninstallPermission = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_haveFastInstallPermission = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_haveFastUninstallPermission = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_installBySuperInstaller = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_uninstallPackage = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISilentInstallerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISilentInstallerService) {
                return (ISilentInstallerService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_checkNormalPermission || code > TRANSACTION_uninstallPackage) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result;
            switch (code) {
            case TRANSACTION_checkNormalPermission:
                result = checkNormalPermission() ? 1 : 0;
                break;
            case TRANSACTION_checkNormalUninstallPermission:
                result = checkNormalUninstallPermission() ? 1 : 0;
                break;
            case TRANSACTION_checkInstallPermission:
                result = checkInstallPermission() ? 1 : 0;
                break;
            case TRANSACTION_checkUninstallPermission:
                result = checkUninstallPermission() ? 1 : 0;
                break;
            case TRANSACTION_haveFastInstallPermission:
                result = haveFastInstallPermission() ? 1 : 0;
                break;
            case TRANSACTION_haveFastUninstallPermission:
                result = haveFastUninstallPermission() ? 1 : 0;
                break;
            case TRANSACTION_installBySuperInstaller:
                result = installBySuperInstaller(data.readString(), data.readString(), data.readString());
                break;
            default:
                result = uninstallPackage(data.readString(), data.readInt());
                break;
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements ISilentInstallerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public int uninstallPackage(String packageName, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    remote.transact(TRANSACTION_uninstallPackage, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private int call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean checkNormalPermission() throws RemoteException {
                return call(TRANSACTION_checkNormalPermission) != 0;
            }

            public boolean checkNormalUninstallPermission() throws RemoteException {
                return call(TRANSACTION_checkNormalUninstallPermission) != 0;
            }

            public boolean checkInstallPermission() throws RemoteException {
                return call(TRANSACTION_checkInstallPermission) != 0;
            }

            public boolean checkUninstallPermission() throws RemoteException {
                return call(TRANSACTION_checkUninstallPermission) != 0;
            }

            public boolean haveFastInstallPermission() throws RemoteException {
                return call(TRANSACTION_haveFastInstallPermission) != 0;
            }

            public boolean haveFastUninstallPermission() throws RemoteException {
                return call(TRANSACTION_haveFastUninstallPermission) != 0;
            }

            public int installBySuperInstaller(String filePath, String packageName, String versionCode)
                    throws RemoteException {
                return call(TRANSACTION_installBySuperInstaller, filePath, packageName, versionCode);
            }
        }
    }
}
