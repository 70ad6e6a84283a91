/*
 * Handles the binding to the USB debug mode service. On connect it stores the service interface in
 * AppUtil2.config and passes the registered flag to setUsbDebugMode; on disconnect it clears that
 * field.
 */
package com.lenovo.magicplus.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.usbdebugmode.UsbDebugModeService;

final class MagicServiceConnection implements AppUtil2.ServiceConnectionCallback {
	private boolean registered = false;
	private Context context = null;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.debug("MagicAppUtil", "UsbServiceConnection connected");
		AppUtil2.config = UsbDebugModeService.UsbDebugModeStub.asInterface(service);
		try {
			// A RemoteException means the call to the service failed; it is only printed, and
			// config stays set.
			AppUtil2.config.setUsbDebugMode(registered);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		AppUtil2.config = null;
	}
}
