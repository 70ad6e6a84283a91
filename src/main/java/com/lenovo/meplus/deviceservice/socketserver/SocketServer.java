/*
 * Defines a Binder IPC contract through which clients register and unregister listener callbacks.
 * Stub is the receiving side: a service subclasses it, and onTransact unpacks each incoming
 * transaction and dispatches it to the abstract methods. asInterface turns a received IBinder into
 * a SocketServer, returning the local object in the same process and a Proxy2 otherwise. Proxy2
 * marshals each call into a Parcel with the interface token and the listener binder, sends it
 * under a transaction code, and rethrows any exception the reply carries. Both sides read the same
 * TRANSACTION_ constants.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for registering listeners with the socket server.
 */
public interface SocketServer extends IInterface {

	/**
	 * Each listener crosses the process boundary as its IBinder. A null listener is sent as a null
	 * binder, which asInterface on the receiving side turns back into null.
	 */
	public void registerServerListener(SocketServerListener listener)
			throws RemoteException;

	/**
	 * On the receiving side, session listeners are rebuilt through
	 * AppManageListener.AppManageListenerStub rather than a nested Stub.
	 */
	public void registerSessionListener(AppManageListener listener) throws RemoteException;
	
	public void unregisterSessionListener(AppManageListener listener) throws RemoteException;

	/**
	 * The connection calls carry RingtoneListener objects and use codes + 5 and + 6, after the
	 * wallpaper pair at + 3 and + 4.
	 */
	public void registerConnectionListener(RingtoneListener listener)
			throws RemoteException;
	
	public void unregisterConnectionListener(RingtoneListener listener)
			throws RemoteException;

	public void registerWallpaperListener(WallpaperListener listener)
			throws RemoteException;

	public void unregisterWallpaperListener(WallpaperListener listener)
			throws RemoteException;
	
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements
			SocketServer {
		/**
		 * Proxy2 writes this token and every transaction case checks it with enforceInterface, so
		 * both ends need the same string.
		 */
		private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.socketserver.ISocketServer";

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// returns it directly for callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a SocketServer interface, generating a
		 * proxy if needed.
		 */
		public static SocketServer asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface returns non-null only when the binder lives in this process and
			// was attached with the same descriptor.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof SocketServer))) {
				return ((SocketServer) iin);
			}
			// For a remote binder, a Proxy2 wraps it so that calls are marshalled through
			// transact.
			return new Proxy2(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Returns true for each code handled here, and any other code falls through to
		 * Binder.onTransact.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers a descriptor query without checking the token, so a caller can learn which
			// interface this binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerServerListener: {
				// enforceInterface throws SecurityException when the parcel's token is not
				// DESCRIPTOR, so such a call never reaches registerServerListener.
				data.enforceInterface(DESCRIPTOR);
				SocketServerListener _arg0;
				_arg0 = SocketServerListener.Stub
						.asInterface(data.readStrongBinder());
				this.registerServerListener(_arg0);
				// writeNoException marks success, so the proxy's readException returns normally.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerSessionListener: {
				data.enforceInterface(DESCRIPTOR);
				AppManageListener _arg0;
				// The binder is rebuilt with AppManageListener.AppManageListenerStub, whereas the
				// server and wallpaper cases use a nested Stub.
				_arg0 = AppManageListener.AppManageListenerStub.asInterface(data.readStrongBinder());
				this.registerSessionListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterSessionListener: {
				data.enforceInterface(DESCRIPTOR);
				AppManageListener _arg0;
				_arg0 = AppManageListener.AppManageListenerStub.asInterface(data.readStrongBinder());
				this.unregisterSessionListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerWallpaperListener: {
				data.enforceInterface(DESCRIPTOR);
				WallpaperListener _arg0;
				_arg0 = WallpaperListener.Stub
						.asInterface(data.readStrongBinder());
				this.registerWallpaperListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterWallpaperListener: {
				data.enforceInterface(DESCRIPTOR);
				WallpaperListener _arg0;
				_arg0 = WallpaperListener.Stub
						.asInterface(data.readStrongBinder());
				this.unregisterWallpaperListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerConnectionListener: {
				data.enforceInterface(DESCRIPTOR);
				RingtoneListener _arg0;
				// Connection listeners are rebuilt through RingtoneListener.RingtoneListenerStub.
				_arg0 = RingtoneListener.RingtoneListenerStub
						.asInterface(data.readStrongBinder());
				this.registerConnectionListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterConnectionListener: {
				data.enforceInterface(DESCRIPTOR);
				RingtoneListener _arg0;
				_arg0 = RingtoneListener.RingtoneListenerStub
						.asInterface(data.readStrongBinder());
				this.unregisterConnectionListener(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not matched above go to Binder.onTransact.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * This caller-side implementation holds the remote binder. Every method follows the same
		 * sequence: obtain parcels, write the token and listener binder, transact, readException,
		 * then recycle.
		 */
		private static class Proxy2 implements
				SocketServer {
			private IBinder mRemote;

			Proxy2(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void registerServerListener(
					SocketServerListener listener) throws RemoteException {
				// Parcels come from a pool and are returned in finally, even when transact or
				// readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener
							.asBinder()) : (null)));
					// Flags 0 makes this a blocking two-way call, so the thread waits until the
					// service's onTransact returns.
					mRemote.transact(TRANSACTION_registerServerListener, _data,
							_reply, 0);
					// Rethrows an exception that the service wrote into the reply. After
					// writeNoException it returns normally.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public void registerSessionListener(AppManageListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_registerSessionListener, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void unregisterSessionListener(AppManageListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					// Uses the same token and binder layout as registration; only the code
					// differs.
					mRemote.transact(TRANSACTION_unregisterSessionListener, _data,_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void registerConnectionListener(RingtoneListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener
							.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_registerConnectionListener,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void unregisterConnectionListener(RingtoneListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					// Uses code + 6, which the receiving side maps to
					// unregisterConnectionListener.
					mRemote.transact(TRANSACTION_unregisterConnectionListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void registerWallpaperListener(WallpaperListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener
							.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_registerWallpaperListener,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void unregisterWallpaperListener(WallpaperListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener
							.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_unregisterWallpaperListener,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}


		}

		/**
		 * FIRST_CALL_TRANSACTION is 1, so these codes run from 1 to 7. They are not declared in
		 * numeric order, and Stub and Proxy2 both read these constants.
		 */
		static final int TRANSACTION_registerServerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_registerSessionListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_unregisterSessionListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
		/**
		 * The connection pair takes + 5 and + 6, while the wallpaper pair below takes + 3 and + 4.
		 */
		static final int TRANSACTION_registerConnectionListener = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_registerWallpaperListener = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_unregisterWallpaperListener = (IBinder.FIRST_CALL_TRANSACTION + 4);

		static final int TRANSACTION_unregisterConnectionListener = (IBinder.FIRST_CALL_TRANSACTION + 6);
	}
}
