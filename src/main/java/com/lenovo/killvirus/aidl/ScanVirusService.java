package com.lenovo.killvirus.aidl;

/** The security app's virus scan service as its clients call it (client side of its AIDL interface). */
public interface ScanVirusService extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements ScanVirusService {
		private static final java.lang.String DESCRIPTOR = "com.lenovo.killvirus.aidl.ScanVirusService";
		static final int TRANSACTION_registerCallback = android.os.IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterCallback = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_notifyStatus = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ScanVirusService asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ScanVirusService) {
				return (ScanVirusService) iin;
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
			case TRANSACTION_registerCallback:
				data.enforceInterface(DESCRIPTOR);
				this.registerCallback(ScanVirusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterCallback:
				data.enforceInterface(DESCRIPTOR);
				this.unregisterCallback(ScanVirusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_notifyStatus:
				data.enforceInterface(DESCRIPTOR);
				this.notifyStatus(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ScanVirusService {
			private final android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			private void call(int code, android.os.IBinder binder, String text) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (text == null) {
						_data.writeStrongBinder(binder);
					} else {
						_data.writeString(text);
					}
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(ScanVirusCallback callback) throws android.os.RemoteException {
				call(TRANSACTION_registerCallback, callback == null ? null : callback.asBinder(), null);
			}

			@Override
			public void unregisterCallback(ScanVirusCallback callback) throws android.os.RemoteException {
				call(TRANSACTION_unregisterCallback, callback == null ? null : callback.asBinder(), null);
			}

			@Override
			public void notifyStatus(String command) throws android.os.RemoteException {
				call(TRANSACTION_notifyStatus, null, command);
			}
		}
	}

	public void registerCallback(ScanVirusCallback callback) throws android.os.RemoteException;

	public void unregisterCallback(ScanVirusCallback callback) throws android.os.RemoteException;

	public void notifyStatus(String command) throws android.os.RemoteException;
}
