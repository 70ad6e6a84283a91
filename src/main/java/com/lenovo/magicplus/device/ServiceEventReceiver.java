/*
 * Dispatches the app's own broadcast actions to DeviceService. A state query goes to the status
 * reporter. STOP_WIFI tells every peer before logging out of XMPP, and XMPP_RESTART turns two
 * options off. A received file raises a notification. exit stops the service only when there is no
 * active connection and no Wi-Fi. START_WIFI and USB_STATE are accepted but do nothing.
 */
package com.lenovo.magicplus.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.helper.MagicAppUtil;
import com.lenovo.magicplus.helper.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

class ServiceEventReceiver extends BroadcastReceiver {
    final DeviceService service;

    ServiceEventReceiver(DeviceService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("DeviceService", "mReceiver action=" + action);
        if (action.equals("com.lenovo.magicplus.device.DeviceService.QUERY_STATE")) {
            Logger.debug("DeviceService", "DEVICE_ACTION_STATUS_QUERY....");
            // With no status reporter the query is ignored.
            if (service.statusReporter != null) {
                service.statusReporter.reportStatus();
            }
        } else if (action.equals("com.lenovo.magicplus.action.START_WIFI")) {
        } else {
            if (action.equals("com.lenovo.magicplus.action.STOP_WIFI")) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("msg_type", "xmpp_logout");
                    String deviceId = DeviceService.localDeviceId;
                    object.put("src_device_id", deviceId);
                    String content = object.toString();
                    // The logout notice goes to all peers before the client logs out.
                    service.sendToAll(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logout runs even if building the notice failed, because it sits outside the try.
                service.xmppClient.logout(null, "self");
            } else if (action.equals("com.lenovo.magicplus.action.USB_STATE")) {
            } else {
                if (action.equals("com.lenovo.magicplus.action.XMPP_RESTART")) {
                    // Options 3 and 0 are both set to false; their meaning is decided by the
                    // device service.
                    service.meplusService.setOption(3, false);
                    service.meplusService.setOption(0, false);
                } else if (action.equals("com.lenovo.magicplus.receivefile")) {
                    // A missing savePath extra yields null, which is passed on as it is.
                    String savePath = intent.getStringExtra("savePath");
                    NotificationHelper.getInstance(service.context).showFileNotification(savePath);
                } else if (action.equals("exit") && !service.hasActiveConnections() && !MagicAppUtil.isWifiConnected(service.context)) {
                    service.stopSelf();
                }
            }
        }
    }
}
