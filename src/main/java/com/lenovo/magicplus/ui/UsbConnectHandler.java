/*
 * Drives UsbConnectActivity from connection codes: 1 and 2 mark it connected and finish it, 3
 * redraws the USB instructions, and other codes are ignored.
 */
package com.lenovo.magicplus.ui;

import android.os.Handler;
import android.os.Message;

class UsbConnectHandler extends Handler{
	final UsbConnectActivity activity;
	UsbConnectHandler(UsbConnectActivity act)
	{
		activity = act;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1: // usb connect
		case 2: // wifi connect
			activity.connected = true;
			activity.finish();
			break;
		case 3: // disconnect
			activity.showUsbConstruction();
			break;

		}
	}
}
