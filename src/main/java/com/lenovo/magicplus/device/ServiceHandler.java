/*
 * Maps handler message codes to DeviceService work on the handler's thread: 1 starts monitors, 2
 * stops them, 3 starts the RESCAN service intent; other codes are ignored.
 */
package com.lenovo.magicplus.device;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {
    final DeviceService service;

	ServiceHandler(DeviceService service) {
	    this.service = service;
    }
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 1:
			service.startMonitors();
			break;
		case 2:
			service.stopMonitors();
			break;
		case 3:
			service.startService(new Intent("com.lenovo.leplus.providers.RESCAN"));
			break;
		default:
			break;
		}
	}
}
