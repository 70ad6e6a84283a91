/*
 * Binder interface for switching USB debug mode in another process. The Stub receives the call and
 * answers with a boolean, and the Proxy packs the caller's flag into a Parcel and reads the reply.
 */
package com.lenovo.usbdebugmode.aidl;

public interface IRemoteUsbDebugModeService extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements com.lenovo.usbdebugmode.aidl.IRemoteUsbDebugModeService
	{
		/**
		 * Interface token written by the proxy and checked by the stub; both sides must use this
		 * exact string, which differs from the Java package name.
		 */
		private static final java.lang.String DESCRIPTOR = "com.lenovo.safecenter.aidl.usbdebugmode.IRemoteUsbDebugModeService";

		static final int TRANSACTION_setUsbDebugMode = 1;

		public static com.lenovo.usbdebugmode.aidl.IRemoteUsbDebugModeService asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// A binder from the same process returns its local object directly, skipping
			// parceling; otherwise calls go through a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.lenovo.usbdebugmode.aidl.IRemoteUsbDebugModeService)))
			{
				return ((com.lenovo.usbdebugmode.aidl.IRemoteUsbDebugModeService) iin);
			}
			return new com.lenovo.usbdebugmode.aidl.IRemoteUsbDebugModeService.Stub.Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setUsbDebugMode:
			{
				data.enforceInterface(DESCRIPTOR);
				// The boolean travels as an int: any non-zero value means on, and the result is
				// sent back as 1 or 0.
				boolean isOn = data.readInt() != 0;
				boolean result = this.setUsbDebugMode(isOn);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.lenovo.usbdebugmode.aidl.IRemoteUsbDebugModeService
		{
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			@Override
			public boolean setUsbDebugMode(boolean open) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;

				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((open) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_setUsbDebugMode, _data, _reply, 0);
					// readException rethrows an exception reported by the remote side before the
					// result is read; the finally block recycles both parcels even in that case.
					_reply.readException();
					_result = (0 != _reply.readInt());
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	public boolean setUsbDebugMode(boolean isTrue) throws android.os.RemoteException;
	
}
