/*
 * Handles the bridge's four message codes on the handler's thread. Result messages from the virus
 * and health callbacks are forwarded as JSON to the endpoints recorded from the last incoming
 * event, and timeout messages unbind the matching service. Each new result first removes any
 * pending timeout, and a finished scan schedules a timeout 500 ms later, so a service stays bound
 * while results keep arriving.
 */
package com.lenovo.magicplus.service2;

import android.os.Handler;
import android.os.Message;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class SafeMessageHandler extends Handler {
	final SafeServiceBridge owner;
	SafeMessageHandler(SafeServiceBridge bridge) {
		owner = bridge;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SafeServiceBridge.BUMP_MSG_VIRUS:
			if (owner.deviceService != null) {
				Logger.debug("LesafeMessage","111 BUMP_MSG_VIRUSinfo1 " + SafeServiceBridge.endpoints[1] + "info0 " + SafeServiceBridge.endpoints[0] + "body " + msg.obj);
				// endpoints[1] was the receiver and endpoints[0] the sender of the last event, so
				// the result goes back toward the sender; nothing is forwarded until a device
				// service is registered.
				owner.deviceService.sendData(SafeServiceBridge.endpoints[1], SafeServiceBridge.endpoints[0], "WEBSOCKET_BROWSER", "0", "safe_service", String.valueOf(msg.obj));
			}
			owner.handler.removeMessages(SafeServiceBridge.BUMP_MSG_VIRUS_TIMEOUT);
			// A result that isn't JSON or has no action is only printed; the pending timeout was
			// already removed above.
			try {
				JSONObject response = new JSONObject(String.valueOf(msg.obj));
				String action = response.getString("action");
				if (action.equals("killVirus_scanfinished")) {
					owner.handler.sendEmptyMessageDelayed(SafeServiceBridge.BUMP_MSG_VIRUS_TIMEOUT, 500);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case SafeServiceBridge.BUMP_MSG_HEALTH:
			if (owner.deviceService != null) {
				Logger.debug("LesafeMessage","222 BUMP_MSG_HEALTHinfo1 " + SafeServiceBridge.endpoints[1] + "info0 " + SafeServiceBridge.endpoints[0] + "body " + msg.obj);
				owner.deviceService.sendData(SafeServiceBridge.endpoints[1], SafeServiceBridge.endpoints[0], "WEBSOCKET_BROWSER", "0", "safe_service", String.valueOf(msg.obj));
			}
			owner.handler.removeMessages(SafeServiceBridge.BUMP_MSG_HEALTH_TIMEOUT);
			try {
				JSONObject response = new JSONObject(String.valueOf(msg.obj));
				String action = response.getString("action");
				if (action.equals("health_scancomplete") || action.equals("health_optimizecomplete")) {
					// Status 3 is set by health_cancelscan in the bridge or by a reported
					// status_id of 3; resetting it to 0 stops a later completion from scheduling a
					// second unbind.
					if (owner.healthStatus == 3) {
						owner.healthStatus = 0;
						owner.handler.sendEmptyMessageDelayed(SafeServiceBridge.BUMP_MSG_HEALTH_TIMEOUT, 500);
					}
				}
		        
				// A missing data object or status_id throws and is printed, leaving the previous
				// status in place.
				if (action.equals("health_statuschange")) {
					 JSONObject data = response.getJSONObject("data");
					 owner.healthStatus = data.getInt("status_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case SafeServiceBridge.BUMP_MSG_VIRUS_TIMEOUT:
			Logger.debug("LesafeMessage","BUMP_MSG_VIRUS_TIMEOUT");
			 if (owner.virusService != null) {
			     // The null check turns a late or repeated timeout into a no-op once the service
			     // is unbound.
			     owner.context.unbindService(owner.virusConnection);
				 owner.virusService = null;
			 }
			break;
		case SafeServiceBridge.BUMP_MSG_HEALTH_TIMEOUT:
			Logger.debug("LesafeMessage","BUMP_MSG_HEALTH_TIMEOUT");
			if (owner.healthService != null) {
				owner.context.unbindService(owner.healthConnection);
				owner.healthService = null;
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
