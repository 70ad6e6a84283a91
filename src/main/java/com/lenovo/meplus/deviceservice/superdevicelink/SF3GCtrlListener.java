/*
 * Defines a Binder contract through which a listener reports a device id and receives a
 * state-change signal. On the receiving side, Stub.onTransact matches the transaction code, checks
 * the interface token, calls the abstract method and writes the reply. On the calling side,
 * asInterface returns the object itself when it lives in the same process. Otherwise it wraps the
 * binder in Proxy2, which marshals each call into a Parcel and waits for the reply.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SF3GCtrlListener extends IInterface{

	public abstract void onStateChanged() throws RemoteException;
	
	public abstract String getDeviceId() throws RemoteException;
	
	public static abstract class Stub extends Binder implements SF3GCtrlListener{
		private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener";
		/**
		 * Proxy2 and onTransact share these codes: getDeviceId is FIRST_CALL_TRANSACTION and
		 * onStateChanged is the next one. Renumbering only one side would dispatch calls to the
		 * wrong method.
		 */
		static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION;
		
		public Stub(){
			// Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
			// object itself for callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static SF3GCtrlListener asInterface(IBinder obj){
			if (obj == null) {
	            return null;
	        }
	        // A matching local interface means the binder is in this process, so calls skip Parcel
	        // marshalling; any other binder is wrapped in Proxy2.
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (((iin != null)) && (iin instanceof SF3GCtrlListener)) {
	            return ((SF3GCtrlListener) iin);
	        }
	        return new Proxy2(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		private static class Proxy2 implements SF3GCtrlListener {
			private IBinder remote;
			Proxy2(IBinder remote){
				this.remote=remote;
			}
			@Override
			public IBinder asBinder() {
				return remote;
			}
			@Override
			public String getDeviceId() throws RemoteException {
				Parcel data=Parcel.obtain();
				Parcel reply=Parcel.obtain();
				String s;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes this a blocking two-way call, and the reply is read only after
					// the remote onTransact returns.
					remote.transact(Stub.TRANSACTION_getDeviceId, data, reply, 0);
					// Rethrows any exception the remote side wrote into the reply before the
					// result string is read.
					reply.readException();
					s=reply.readString();
				}finally{
					reply.recycle();
					data.recycle();
				}
				return s;
			}
			@Override
			public void onStateChanged() throws RemoteException {
				Parcel data=Parcel.obtain();
				Parcel reply=Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_onStateChanged, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code){
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getDeviceId:
				// Rejects a caller whose leading token differs from DESCRIPTOR, which the proxy
				// writes before any other data.
				data.enforceInterface(DESCRIPTOR);
				String deviceSeriId=getDeviceId();
				reply.writeNoException();
				reply.writeString(deviceSeriId);
				return true;
			case TRANSACTION_onStateChanged:
				data.enforceInterface(DESCRIPTOR);
				onStateChanged();
				reply.writeNoException();
				return true;
			}
			// Codes not listed here get Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
	}
}
