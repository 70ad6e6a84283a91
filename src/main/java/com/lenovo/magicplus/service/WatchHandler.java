/*
 * Handles delayed message 1 from WatchService. When there is no device service, or it has neither
 * a USB nor a Wi-Fi device, it shows the connect-fail notification. In either case it then stops
 * the service.
 */
package com.lenovo.magicplus.service;

import android.os.Handler;
import android.os.Message;

import com.lenovo.magicplus.device.DeviceService;
import com.lenovo.magicplus.util.NotificationHelper;

final class WatchHandler extends Handler {
	
	final WatchService service;

	WatchHandler(WatchService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			DeviceService deviceService = DeviceService.getInstance();
			if (deviceService == null || !deviceService.hasUsbDevice() && !deviceService.hasWifiDevice()) {
				NotificationHelper.getInstance(service.context).updateConnectFailNotification(true);
			}
			service.stopSelf();
			break;
		default:
			break;
		}
	}

}
