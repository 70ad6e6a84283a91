/*
 * Defines a Binder callback that carries a ringtone change as three strings across processes. A
 * caller gets an instance from Stub.asInterface; for a remote binder this is a Proxy, which packs
 * the strings and sends transaction 1. The receiving Stub.onTransact unpacks them in the same
 * order and calls onRingtoneChanged. Both sides must agree on the descriptor, the code and the
 * argument order.
 */
package com.lenovo.meplus.deviceservice.webserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RingtoneListener extends IInterface {

	void onRingtoneChanged(String filePath, String fileName, String fileType) throws RemoteException;

    public abstract static class Stub extends Binder implements RingtoneListener {

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface hand back this object in the
            // same process, so asInterface skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }
        
        public static com.lenovo.meplus.deviceservice.webserver.RingtoneListener asInterface(IBinder iBinder) {
        	com.lenovo.meplus.deviceservice.webserver.RingtoneListener result;
        	
            if (iBinder == null) {
                result = null;
            } else {
                // A non-null result means the binder lives in this process. Otherwise every call
                // has to be marshalled through a Proxy.
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null) {
                    if (iInterface instanceof com.lenovo.meplus.deviceservice.webserver.RingtoneListener) {
                        result = (com.lenovo.meplus.deviceservice.webserver.RingtoneListener) iInterface;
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
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			
			boolean result = true;
			
			switch (code) {
			case 1:
				// Rejects a Parcel whose interface token differs from DESCRIPTOR before any string
				// is read.
				data.enforceInterface(DESCRIPTOR);
				this.onRingtoneChanged(data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				break;

			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;
			
			default:
				result = super.onTransact(code, data, reply, flags);
				break;
			}
			
			return result;
		}
		
		private static class Proxy implements com.lenovo.meplus.deviceservice.webserver.RingtoneListener {

			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onRingtoneChanged(String filePath, String fileName, String fileType) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(filePath);
					data.writeString(fileName);
					data.writeString(fileType);
					this.remote.transact(1, data, reply, 0);
					// Rethrows any exception that the remote side recorded in the reply.
					reply.readException();
				} finally {
					// Parcels come from a shared pool, so both are returned here even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}

			}
		}
    }

    public static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.webserver.ISFRingtoneListener";

}
