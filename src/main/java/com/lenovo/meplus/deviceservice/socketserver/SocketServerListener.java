/*
 * Defines a Binder callback with a single argumentless onEvent call. Stub receives the call:
 * onTransact checks the interface token and invokes onEvent on the subclass. Proxy sends the call
 * from another process. asInterface returns the local Stub when the binder is in-process and wraps
 * it in a Proxy otherwise. The call blocks until the receiver's onTransact returns.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for clients that listen to socket server events.
 */
public interface SocketServerListener extends IInterface {

	public void onEvent() throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements
			SocketServerListener {
		/**
		 * The proxy writes this token and enforceInterface checks it on receipt.
		 */
		private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.socketserver.ISFSocketServerListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a SocketServerListener interface,
		 * generating a proxy if needed.
		 */
		public static SocketServerListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof SocketServerListener))) {
				return ((SocketServerListener) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// No arguments are read, because the call carries only the token.
			case TRANSACTION_onEvent: {
				data.enforceInterface(DESCRIPTOR);
				this.onEvent();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements SocketServerListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onEvent() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token is written as a literal rather than DESCRIPTOR. The two strings
					// must stay equal, or enforceInterface on the receiving side rejects the call.
					_data.writeInterfaceToken("com.lenovo.meplus.deviceservice.socketserver.ISFSocketServerListener");
					mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * FIRST_CALL_TRANSACTION is 1, so onEvent travels as code 1.
		 */
		static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}
