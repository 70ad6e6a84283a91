/*
 * Defines a Binder callback that reports a wallpaper change as a file path, name and type. The
 * Proxy writes the descriptor token and the three strings, then sends transaction 1. The Stub
 * checks the token and reads the strings back in the same order before calling onWallpaperChanged
 * on the implementation. asInterface chooses between the local object and a Proxy.
 */
package com.lenovo.meplus.deviceservice.webserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WallpaperListener extends IInterface {

	void onWallpaperChanged(String filePath, String fileName, String fileType) throws RemoteException;

    public abstract static class Stub extends Binder implements WallpaperListener {

        public Stub() {
            // Attaching the descriptor is what lets asInterface in the same process return this
            // object directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }
        
        public static com.lenovo.meplus.deviceservice.webserver.WallpaperListener asInterface(IBinder iBinder) {
        	com.lenovo.meplus.deviceservice.webserver.WallpaperListener result;
        	
            if (iBinder == null) {
                result = null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null) {
                    if (iInterface instanceof com.lenovo.meplus.deviceservice.webserver.WallpaperListener) {
                        result = (com.lenovo.meplus.deviceservice.webserver.WallpaperListener) iInterface;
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
				// Reads arguments in the exact order the Proxy wrote them; reordering either side
				// would swap the path, name and type.
				data.enforceInterface(DESCRIPTOR);
				this.onWallpaperChanged(data.readString(), data.readString(), data.readString());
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
		
		private static class Proxy implements com.lenovo.meplus.deviceservice.webserver.WallpaperListener {

			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onWallpaperChanged(String filePath, String fileName, String fileType) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(filePath);
					data.writeString(fileName);
					data.writeString(fileType);
					this.remote.transact(1, data, reply, 0);
					// Surfaces any exception that the remote side wrote into the reply.
					reply.readException();
				} finally {
					// Both pooled Parcels are released even if the transaction fails.
					reply.recycle();
					data.recycle();
				}

			}
		}
    }

	public static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.webserver.ISFWallpaperListener";

}
