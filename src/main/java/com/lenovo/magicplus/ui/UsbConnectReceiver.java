/*
 * Translates connection broadcasts into message codes for UsbConnectActivity. A PC coming online
 * sends 1 over USB or 2 over Wi-Fi. Going offline or any USB state change sends 3, and a network
 * connectivity change sends 4. In the disconnect cases the activity's connected flag is cleared
 * before the message is sent.
 */
package com.lenovo.magicplus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.magicplus.util.Logger;

class UsbConnectReceiver extends BroadcastReceiver {

	final UsbConnectActivity activity;
	
	UsbConnectReceiver(UsbConnectActivity context) {
		this.activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		Logger.debug(UsbConnectActivity.TAG,
				"mMainReceiver onReceive action is: " + action);

		if (action.equals("com.lenovo.magicplus.action.PC_ONLINE")) {
			// When the extra is missing, the connection is treated as USB.
			boolean usb = intent.getBooleanExtra("usb", true);

			if (usb) {
				Logger.debug(UsbConnectActivity.TAG, "USB_CONNECTED!!");

				activity.sendMessage(1);
				activity.deviceName = intent.getStringExtra("device_name");
			} else {
				Logger.debug(UsbConnectActivity.TAG, "WIFI_CONNECTED!!");

				activity.sendMessage(2);
				activity.deviceName = intent.getStringExtra("device_name");
			}

		} else if (action.equals("com.lenovo.magicplus.action.PC_OFFLINE")) {
			activity.connected = false;
			activity.sendMessage(3);

		} else if (action.equals("android.hardware.usb.action.USB_STATE")) {
			boolean connected = intent.getExtras().getBoolean("connected");
			// Both branches send 3; only a cable removal also clears connected.
			if (!connected) {
				activity.connected = false;
				activity.sendMessage(3);
			} else {
				activity.sendMessage(3);
			}

		} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			activity.sendMessage(4);
		}
	}
}
