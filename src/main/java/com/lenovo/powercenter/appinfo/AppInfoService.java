package com.lenovo.powercenter.appinfo;

/**
 * The security app's power-center service (battery info, app rank list, white list) as its clients
 * call it (client side of its AIDL interface).
 */
public interface AppInfoService extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements AppInfoService {
		private static final java.lang.String DESCRIPTOR = "com.lenovo.powercenter.appinfo.AppInfoService";
		static final int TRANSACTION_getAppVersion = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getAppLabel = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getAppInfo = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static AppInfoService asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof AppInfoService) {
				return (AppInfoService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case TRANSACTION_getAppVersion:
				data.enforceInterface(DESCRIPTOR);
				reply.writeNoException();
				reply.writeString(this.getAppVersion());
				return true;
			case TRANSACTION_getAppLabel:
				data.enforceInterface(DESCRIPTOR);
				reply.writeNoException();
				reply.writeString(this.getAppLabel());
				return true;
			case TRANSACTION_getAppInfo:
				data.enforceInterface(DESCRIPTOR);
				reply.writeNoException();
				reply.writeString(this.getAppInfo());
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements AppInfoService {
			private final android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			private String call(int code) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getAppVersion() throws android.os.RemoteException {
				return call(TRANSACTION_getAppVersion);
			}

			@Override
			public String getAppLabel() throws android.os.RemoteException {
				return call(TRANSACTION_getAppLabel);
			}

			@Override
			public String getAppInfo() throws android.os.RemoteException {
				return call(TRANSACTION_getAppInfo);
			}
		}
	}

	public String getAppVersion() throws android.os.RemoteException;

	public String getAppLabel() throws android.os.RemoteException;

	public String getAppInfo() throws android.os.RemoteException;
}
