package com.lenovo.healthcheck.aidl;

/** Callback the security app calls with each result (client side of its AIDL interface). */
public interface HealthCheckCallback extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements HealthCheckCallback {
		private static final java.lang.String DESCRIPTOR = "com.lenovo.healthcheck.aidl.HealthCheckCallback";
		static final int TRANSACTION_onResult = android.os.IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static HealthCheckCallback asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof HealthCheckCallback) {
				return (HealthCheckCallback) iin;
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
			if (code == TRANSACTION_onResult) {
				data.enforceInterface(DESCRIPTOR);
				this.onResult(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements HealthCheckCallback {
			private final android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onResult(String result) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(result);
					mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void onResult(String result) throws android.os.RemoteException;
}
