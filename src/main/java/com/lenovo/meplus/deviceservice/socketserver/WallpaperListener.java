/*
 * Defines a Binder callback that passes three strings, name, tag and flag, to onWallpaperChanged.
 * The caller's Proxy writes the interface token and the three strings into a Parcel in that order
 * and sends them under a single transaction code. Stub.onTransact checks the token, reads the
 * strings back in the same order and invokes the subclass. asInterface returns the in-process Stub
 * directly and otherwise wraps the binder in a Proxy. Any exception recorded in the reply is
 * rethrown to the caller.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for clients that listen to wallpaper events.
 */
public interface WallpaperListener extends IInterface {

	public void onWallpaperChanged(String name ,String tag,String flag) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements
			WallpaperListener {
		/**
		 * enforceInterface compares incoming tokens against this string.
		 */
		private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.socketserver.ISFWallpaperListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a WallpaperListener interface,
		 * generating a proxy if needed.
		 */
		public static WallpaperListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof WallpaperListener))) {
				return ((WallpaperListener) iin);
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
			case TRANSACTION_onWallpaperChanged: {
				data.enforceInterface(DESCRIPTOR);
				// Reads the strings in the order the proxy writes them (name, tag, flag).
				// Reordering either side would shift the arguments.
				this.onWallpaperChanged(data.readString(),data.readString(),data.readString());
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements WallpaperListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}
			
			public void onWallpaperChanged(String name ,String tag,String flag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The literal token must equal DESCRIPTOR, or enforceInterface rejects the
					// call.
					_data.writeInterfaceToken("com.lenovo.meplus.deviceservice.socketserver.ISFWallpaperListener");
					_data.writeString(name);
					_data.writeString(tag);
					_data.writeString(flag);
					// Flags 0 makes the call wait until the receiver's onTransact returns.
					mRemote.transact(Stub.TRANSACTION_onWallpaperChanged, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * FIRST_CALL_TRANSACTION is 1, so onWallpaperChanged travels as code 1.
		 */
		static final int TRANSACTION_onWallpaperChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}
