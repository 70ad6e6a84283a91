/*
 * Connection callback for the remote USB debug mode service. On connect it turns the binder into
 * an IRemoteUsbDebugModeService, stores it in the static MagicAppUtil.callback and pushes the
 * notifyOnConnect flag to it. On disconnect it clears that static field again.
 */
package com.lenovo.magicplus.helper;

import com.lenovo.magicplus.util.Logger;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.usbdebugmode.aidl.IRemoteUsbDebugModeService;

/**
 * 
 * MagicApp AppServiceConnection
 */
final class UsbServiceConnection implements MagicAppUtil.AppServiceConnection {
	private boolean notifyOnConnect = false;
	private Context context = null;
	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		Logger.info("MagicAppUtil", "UsbServiceConnection connected");
		// Other code reaches the service through this static field, so it is non-null only while
		// the service is bound.
		MagicAppUtil.callback = IRemoteUsbDebugModeService.Stub.asInterface(binder);
		// 通知 USB调试模式 状态
		try {
			// A RemoteException is only printed; the binding itself stays in place.
			MagicAppUtil.callback.setUsbDebugMode(notifyOnConnect);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		MagicAppUtil.callback = null;
	}

}
