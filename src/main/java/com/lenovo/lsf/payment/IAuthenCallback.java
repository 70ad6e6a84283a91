/*
 * Defines a Binder interface with one call, getUstData, which sends a string and a flag across
 * processes and returns a string. Stub is the receiving side: onTransact unpacks the Parcel and
 * calls the implementation. Proxy is the calling side and packs the same arguments in the same
 * order. asInterface picks between the two.
 */
package com.lenovo.lsf.payment;

import android.os.IBinder;

public interface IAuthenCallback extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			com.lenovo.lsf.payment.IAuthenCallback
	{
		private static final java.lang.String DESCRIPTOR = "com.lenovo.lsf.payment.IAuthenCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.lenovo.lsf.payment.IAuthenCallback interface, generating a proxy
		 * if needed.
		 */
		public static com.lenovo.lsf.payment.IAuthenCallback asInterface(
				android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// A null binder gives null. A binder in this process that already implements the
			// interface is returned directly, and any other binder is wrapped in a Proxy that
			// forwards each call.
			android.os.IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.lenovo.lsf.payment.IAuthenCallback)))
			{
				return ((com.lenovo.lsf.payment.IAuthenCallback) iin);
			}
			return new com.lenovo.lsf.payment.IAuthenCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getUstData:
				{
					// The reads must mirror Proxy's writes: interface token, then the string, then
					// the boolean sent as an int where 0 means false and any other value means
					// true.
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					boolean _arg1;
					_arg1 = (0 != data.readInt());
					java.lang.String _result = this.getUstData(_arg0, _arg1);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.lenovo.lsf.payment.IAuthenCallback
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

			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public java.lang.String getUstData(java.lang.String public_key,
					boolean authentication)
					throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(public_key);
					_data.writeInt(((authentication) ? (1) : (0)));
					// Flag 0 makes this a blocking two-way call. readException rethrows any
					// exception written by the remote side before the result string is read.
					mRemote.transact(Stub.TRANSACTION_getUstData, _data, _reply,
							0);
					_reply.readException();
					_result = _reply.readString();
				}
				finally
				{
					// Both Parcels go back to the pool even if transact throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		static final int TRANSACTION_getUstData = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public java.lang.String getUstData(java.lang.String public_key,
			boolean authentication) throws android.os.RemoteException;
}
