/*
 * Defines a Binder service with two calls, each taking a list of string parameters plus a byte
 * array and returning a byte array. Stub.asInterface gives a caller either the local
 * implementation or a Proxy. The Proxy writes the token, then the list, then the bytes, and sends
 * TRANSACTION_execute or TRANSACTION_executeSecondary. Stub.onTransact reads them back and replies
 * with the implementation's result. The Proxy's write order and onTransact's read order must stay
 * identical.
 */
package com.lenovo.meplus.deviceservice.webserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ServletService extends IInterface {

	byte[] execute(List<String> commandParameters, byte[] payloadData) throws RemoteException;

	byte[] executeSecondary(List<String> commandParameters, byte[] payloadData) throws RemoteException;

	public static abstract class Stub extends Binder implements ServletService {

		public static ServletService asInterface(IBinder iBinder) {
			ServletService result;

			if (iBinder == null) {
				result = null;
			} else {
				// This finds an object only if one was attached under DESCRIPTOR in this process;
				// otherwise a Proxy wraps the binder.
				IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
				if (iInterface != null) {
					if (iInterface instanceof ServletService) {
						result = (ServletService) iInterface;
					} else {
						result = new Proxy(iBinder);
					}
				} else {
					result = new Proxy(iBinder);
				}
			}

			return result;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean result = true;

			switch (code) {
			case TRANSACTION_execute:
				data.enforceInterface(DESCRIPTOR);

				byte[] bytes = this.execute(data.createStringArrayList(), data.createByteArray());

				// The no-exception marker must come before the result, because the Proxy calls
				// readException before createByteArray.
				reply.writeNoException();
				reply.writeByteArray(bytes);

				break;
				
			case TRANSACTION_executeSecondary:
				data.enforceInterface(DESCRIPTOR);

				byte[] bytes2 = this.executeSecondary(data.createStringArrayList(), data.createByteArray());

				reply.writeNoException();
				reply.writeByteArray(bytes2);

				break;

			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;

			default:
				// Codes not handled here go to Binder's default handling, which returns false for
				// codes it does not know.
				result = super.onTransact(code, data, reply, flags);
				break;
			}

			return result;
		}

		private static class Proxy implements ServletService {

			private android.os.IBinder remote;

			Proxy(IBinder iBinder) {
				this.remote = iBinder;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			public byte[] execute(List<String> commandParameters, byte[] payloadData) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					data.writeStringList(commandParameters);
					data.writeByteArray(payloadData);

					this.remote.transact(TRANSACTION_execute, data, reply, 0);
					reply.readException();

					// The array is read out before finally recycles the reply Parcel.
					return reply.createByteArray();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public byte[] executeSecondary(List<String> commandParameters, byte[] payloadData) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					data.writeStringList(commandParameters);
					data.writeByteArray(payloadData);

					this.remote.transact(TRANSACTION_executeSecondary, data, reply, 0);
					reply.readException();

					return reply.createByteArray();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.webserver.ISFServletService";

	/**
	 * Both codes count up from FIRST_CALL_TRANSACTION, which is 1, so execute sends 1 and
	 * executeSecondary sends 2.
	 */
	static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION + 0;
	
	static final int TRANSACTION_executeSecondary = IBinder.FIRST_CALL_TRANSACTION + 1;
}
