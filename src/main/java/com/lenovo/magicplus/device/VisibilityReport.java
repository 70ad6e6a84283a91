/*
 * Builds a visibility JSON message and hands it to the inherited sendDeviceMessage.
 */
package com.lenovo.magicplus.device;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibilityReport extends DeviceMessageSender {
	public static void broadcastVisibility(boolean state, boolean success,
			String app_name) {
		try {
			JSONObject message = new JSONObject();
			// true maps to 606 and false to 607; on a JSON error the exception is only logged and
			// nothing is sent.
			message.put("msg_type", state ? 606 : 607);
			message.put("success", success ? 1 : 0);
			message.put("package_name", app_name);
			sendDeviceMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.info("MagicReport", "broadcastVisibility JSONException");
		}
	}
}
