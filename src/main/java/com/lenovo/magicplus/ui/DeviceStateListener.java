/*
 * Turns changes of the "connected" preference into handler messages on RelMain: 1 for a USB link,
 * 2 for Wi-Fi and 3 for a disconnect, with the mode and device name stored before the message is
 * sent.
 */
package com.lenovo.magicplus.ui;

import android.content.SharedPreferences;

class DeviceStateListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final RelMain main;

	DeviceStateListener(RelMain main) {
		this.main = main;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Changes to any other key are ignored.
		if (key.equals("connected")) {
			boolean connected = sharedPreferences.getBoolean(key, false);
			if (connected) {
				// When absent, usb defaults to true and device_name to "PC".
				main.usbMode = sharedPreferences.getBoolean("usb", true);
				if (main.usbMode) {
					main.deviceName = sharedPreferences.getString(
							"device_name", "PC");
					main.sendHandlerMessage(1);
				} else {
					main.deviceName = sharedPreferences.getString(
							"device_name", "PC");
					main.sendHandlerMessage(2);
				}
			} else
				main.sendHandlerMessage(3);
		}
	}

}
