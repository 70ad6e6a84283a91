/*
 * Turns app-level broadcast actions into DeviceService calls: status queries, Wi-Fi stop, XMPP
 * restart and received-file notices. START_WIFI and USB_STATE are accepted but do nothing, and
 * "exit" stops the service only when no USB device is attached and Wi-Fi is not connected.
 */
package com.lenovo.magicplus.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

class ServiceReceiver extends BroadcastReceiver {
    final DeviceService service;

    ServiceReceiver(DeviceService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug("DeviceService", "mReceiver action=" + action);
		if (action.equals("com.lenovo.magicplus.device.DeviceService.QUERY_STATE")) {
			Logger.debug("DeviceService", "DEVICE_ACTION_STATUS_QUERY....");
			// Skipped while no deviceNotifier is set.
			if (service.deviceNotifier != null) 
				(service.deviceNotifier).broadcastDeviceStatus();
		} else if (action.equals("com.lenovo.magicplus.action.START_WIFI")) {
			// nothing to do
		} else if (action.equals("com.lenovo.magicplus.action.STOP_WIFI")) {
			try {
				// Stopping Wi-Fi first announces an xmpp_logout message, then reports a device
				// change of type "self" through connectionCallback and asks deviceServer for its
				// status; a JSON error skips only the announcement.
				JSONObject j = new JSONObject()
						.put("msg_type", "xmpp_logout")
						.put("src_device_id", DeviceService.serverId);
				service.broadcastMessage(j.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			service.connectionCallback.onDeviceChanged(null, "self");
			service.deviceServer.getStatus();
		} else if (action.equals("com.lenovo.magicplus.action.USB_STATE")) {
			// nothing to do
		} else if (action.equals("com.lenovo.magicplus.action.XMPP_RESTART")) {
			service.deviceServer.setOption(3, false);
			service.deviceServer.setOption(0, false);
		} else if (action.equals("com.lenovo.magicplus.receivefile")) {
			// The savePath extra is passed as given, null if the intent lacks it, to the file
			// notification.
			String savePath = intent.getStringExtra("savePath");
			NotificationHelper.getInstance(service.context).showFileNotification(savePath);
		} else if (action.equals("exit") && 
		        !service.hasUsbDevice() && !AppUtil2.isWifiConnected(service.context))
		    service.stopSelf();
	}
}
