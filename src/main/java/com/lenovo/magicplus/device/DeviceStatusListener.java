/*
 * Reacts to device-service connection events by keeping DeviceService's usbDevice and wifiDevice
 * slots current, broadcasting the resulting online state, and starting or stopping connection-wide
 * work when the first link appears or the last one drops. Type "4" marks USB; every other type is
 * handled as Wi-Fi. Connect failures and version mismatches become QRCODE_FAIL broadcasts.
 */
package com.lenovo.magicplus.device;

import android.content.Intent;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.NotificationHelper;
import com.lenovo.meplus.deviceservice.Device2;
import com.lenovo.meplus.deviceservice.DeviceServiceApi;
import com.lenovo.meplus.deviceservice.ServiceInfo;

class DeviceStatusListener implements DeviceServiceApi.DeviceListener {
    final DeviceService service;

    DeviceStatusListener(DeviceService service) {
        this.service = service;
    }

    @Override
    public void onDeviceFound(Device2 device) {

    }

    @Override
    public void onDeviceUpdated(Device2 device, String type) {
        service.broadcastOnline(true,device, type);

        // Checked before the new device is stored below, so this block runs only when going from
        // no connected device to one. It queues message 1 a second later, first dropping any
        // pending one so repeated calls leave just one queued, then asks for a rescan, turns Wi-Fi
        // handling on and starts the web server.
        if (service.usbDevice == null && service.wifiDevice == null) {
            service.handler.removeMessages(1);
            service.handler.sendEmptyMessageDelayed(
                    1, 1000);
            service.startService(new Intent("com.lenovo.leplus.providers.RESCAN"));
            service.handleWifiState(true);
            service.webServer.startWebServer();
        }

        if (type.equals("4")) { // "4" means a USB connection
        	AnalyticsTracker.getInstance().trackEvent(service.context.getResources().getString(R.string.connect_category),
					service.context.getResources().getString(R.string.usb_online),
					"usb", 1);
            service.usbDevice = device;
        } else {
        	AnalyticsTracker.getInstance().trackEvent(service.context.getResources().getString(R.string.connect_category),
					service.context.getResources().getString(R.string.wifi_online),
					"wifi", 1);
            service.wifiDevice = device;
            // Only a Wi-Fi connection plays this sound; a USB link stays silent.
            service.captureHelper.playSound(R.raw.push_dingdong2, 0);
        }
        // A null device is tracked with an empty label in place of its id.
        AnalyticsTracker.getInstance().trackEvent(service.context.getResources().getString(R.string.connect_category),
                				service.context.getResources().getString(R.string.online),
                				device != null ? device.getDeviceId() : "", 1);
        NotificationHelper.getInstance(service.context).updateConnectFailNotification(false);
        Logger.debug("DeviceService", "onOnline() device type is: "
                + ((type.equals("4")) ? "usb" : "wifi")
                + " & mOnlineWlanDevice is: " + service.wifiDevice
                + " & mOnlineUsbDevice is: " + service.usbDevice);
    }

    @Override
    public void onServiceFound(String deviceId, ServiceInfo serviceInfo) {

    }

    @Override
    public void onDeviceLost(String status, String type) {
        Logger.debug("DeviceService", "onDeviceConnectStatus status is: " + status + " type is: " + type);
        // A connect_fail broadcasts only when type is "2", and carries no reason extra; the two
        // version mismatch statuses broadcast with fail_reason set to the status; any other status
        // is only logged.
        if (status != null && status.equals("connect_fail")) {
            if (type != null && type.equals("2")) {
                Intent intent = new Intent("com.lenovo.magicplus.action.QRCODE_FAIL");
                service.sendBroadcast(intent);
            }
        } else if (status != null && (status.equals("version_mismatch_pc_higher") || status.equals("version_mismatch_phone_higher"))) {
            Intent intent = new Intent("com.lenovo.magicplus.action.QRCODE_FAIL");
            intent.putExtra("fail_reason", status);
            service.sendBroadcast(intent);
        }
    }

    @Override
    public void onDeviceRemoved(Device2 device) {

    }

    @Override
    public void onDeviceChanged(Device2 device, String type) {

        Logger.debug("DeviceService", "onOffline() device type is: " + ((type.equals("4")) ? "usb" : "wifi")
                + " & mOnlineWlanDevice is: " + service.wifiDevice + " & mOnlineUsbDevice is: " + service.usbDevice);
        // Clears the slot of the transport that dropped. If the other transport is still online,
        // its device is rebroadcast as online with its own type code ("0" for Wi-Fi, "4" for USB);
        // otherwise an offline broadcast goes out and statusFlags is reset.
        if (type.equals("4")) { // "4" means a USB connection
            service.usbDevice = null;
            if (service.wifiDevice != null) {
                service.broadcastOnline(true, service.wifiDevice, "0");
            } else {
                service.broadcastOnline(false, device, "4");
                service.statusFlags.reset();
            }
        } else {
            service.wifiDevice = null;
            if (service.usbDevice != null) {
                service.broadcastOnline(true, service.usbDevice, "4");
            } else {
                service.broadcastOnline(false, device, "0");
                service.statusFlags.reset();
            }
        }

        // Once both slots are empty, Wi-Fi handling and the web server are shut down and message 2
        // is queued a second later, replacing any pending one.
        if (service.usbDevice == null && service.wifiDevice == null) {
            service.handleWifiState(false);
            service.webServer.unbindWebServer();
            service.handler.removeMessages(2);
            service.handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    @Override
    public void onServiceLost(String deviceId, ServiceInfo serviceInfo) {
        String serviceName = serviceInfo.getValue();
        Logger.debug("DeviceService", "onServiceOn and MeplusService is: " + serviceName);
        // Only the loss of a service whose value is FileManager, in any letter case, turns Wi-Fi
        // handling off.
        if (serviceName != null && serviceName.equalsIgnoreCase("FileManager")) {
            service.handleWifiState(false);
        }
    }
}
