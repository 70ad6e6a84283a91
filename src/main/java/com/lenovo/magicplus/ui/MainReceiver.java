/*
 * Maps connection broadcasts to RelMain updates. A PC coming online sends 1 for USB or 2 for Wi-Fi
 * and stores the device name. Going offline clears bConnected and sends 3. A USB state change
 * reloads bConnected from the device_status preferences before choosing the flags that go with 3.
 * A service start sends 3, and a new-service broadcast is left alone.
 */
package com.lenovo.magicplus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.magicplus.util.Logger;

class MainReceiver extends BroadcastReceiver {
	
	final RelMain main;
	
	MainReceiver(RelMain main) {
		super();
		this.main = main;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug(RelMain.TAG, "mMainReceiver onReceive action=  " + action);
		if (action.equals("com.lenovo.magicplus.action.PC_ONLINE")) {
			// Because the usb extra defaults to true, an online broadcast without it counts as
			// USB.
			boolean usb = intent.getBooleanExtra("usb", true);
			if (usb) {
				Logger.debug(RelMain.TAG, "USB_CONNECTED!!");
				main.sendHandlerMessage(1);
				main.deviceName = intent.getStringExtra("device_name");
			} else {
				Logger.debug(RelMain.TAG, "WIFI_CONNECTED!!");
				main.sendHandlerMessage(2);
				main.deviceName = intent.getStringExtra("device_name");
			}

		} else if (action.equals("com.lenovo.magicplus.action.PC_OFFLINE")) {
			main.bConnected = false;
			// Any queued 7 on handler2 is dropped before the disconnect message is sent.
			main.handler2.removeMessages(7);
			main.sendHandlerMessage(3);

		} else if (action.equals("android.hardware.usb.action.USB_STATE")
				&& !action.equals("com.lenovo.magicplus.action.MAINUI")) {
			
			SharedPreferences configPrefs = main.context2.getSharedPreferences(
					"device_status", Context.MODE_PRIVATE);
			if (configPrefs != null)
				main.bConnected = configPrefs.getBoolean(
						"connected", false);
			
			// The USB state is acted on only when the stored value says not connected; a stored
			// true skips this branch.
			if (!main.bConnected) {
				boolean connected = intent.getExtras().getBoolean("connected");
				if (!connected) {
					// A cable removal clears the adb, connection and pending flags and drops any
					// queued 12, while an attach sets only adbRequired. Both redraw through 3.
					main.adbRequired = false;
					main.bConnected = false;
					main.pendingFlag = false;
					main.handler2.removeMessages(12);
					main.sendHandlerMessage(3);
				} else {
					main.adbRequired = true;
					main.sendHandlerMessage(3);
				}
			}

		} else if (action.equals("com.lenovo.magicplus.action.SERVICE_START")) {
			main.sendHandlerMessage(3);
			
		} else if (action.equals("com.lenovo.magicplus.action.NEW_SERVICE_ONLINE")) {
			return;
		}
	}
}
