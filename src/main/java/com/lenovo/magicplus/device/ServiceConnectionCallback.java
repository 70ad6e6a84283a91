/*
 * Reacts to connection events from the device service for the USB and Wi-Fi links, keeping
 * DeviceService.usbDevice and wlanDevice current. The first link to come up starts the session
 * work: handler message 1, the rescan service, the service state and the web server. The last link
 * to go down undoes it. While one link remains, losing the other announces the remaining one as
 * online again. Connection failures and version mismatches become QRCODE_FAIL broadcasts.
 */
package com.lenovo.magicplus.device;

import android.content.Intent;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.helper.MagicAppUtil;
import com.lenovo.magicplus.helper.NotificationHelper;
import com.lenovo.meplus.deviceservice.DeviceInfo;
import com.lenovo.meplus.deviceservice.MeplusDeviceService;
import com.lenovo.meplus.deviceservice.ServiceInfo;

class ServiceConnectionCallback implements MeplusDeviceService.DeviceListener {
    final DeviceService service;

    ServiceConnectionCallback(DeviceService service) {
        this.service = service;
    }

    @Override
    public void onDeviceEvent(String event, String deviceId) {
        Logger.debug("DeviceService", "onDeviceConnectStatus status is: " + event + " type is: " + deviceId);
        // Only two cases broadcast. A version mismatch in either direction sends the event as
        // fail_reason. A connect_fail whose second argument is "2" sends no reason. All other
        // events, including connect_fail with another value, are only logged.
        if (event == null || !event.equals("connect_fail")) {
            if (event != null && (event.equals("version_mismatch_pc_higher") || event.equals("version_mismatch_phone_higher"))) {
                Intent intent = new Intent("com.lenovo.magicplus.action.QRCODE_FAIL");
                intent.putExtra("fail_reason", event);
                this.service.sendBroadcast(intent);
            }
        } else if (deviceId != null && deviceId.equals("2")) {
            Intent intent2 = new Intent("com.lenovo.magicplus.action.QRCODE_FAIL");
            this.service.sendBroadcast(intent2);
        }
    }

    @Override
    public void onDeviceAdded(DeviceInfo info) {
    }

    @Override
    public void onDeviceAddedWithReason(DeviceInfo device, String type) {
        // The device is announced before the slots are checked, so every new link is reported even
        // when another link is already up.
        DeviceService.notifyDeviceStatus(this.service, true, device, type);
        // This test must run before the slot for the new link is filled below. Both slots null
        // means this is the first link of the session.
        if (this.service.usbDevice == null && this.service.wlanDevice == null) {
            if (MagicAppUtil.isStoreEnabled(this.service.context)) {
                // Any pending message 1 is dropped first, so a repeated first connection leaves
                // only one, delivered a second later.
                this.service.handler.removeMessages(1);
                this.service.handler.sendEmptyMessageDelayed(1, 1000);
            }
            this.service.startService(new Intent("com.lenovo.leplus.providers.RESCAN"));
            DeviceService deviceService = this.service;
            // Passes the inverse of fileManagerOnline: false becomes true and true becomes false.
            boolean enabled = this.service.fileManagerOnline;
            if (enabled) {
                enabled = false;
            } else {
                enabled = true;
            }
            DeviceService.updateServiceState(deviceService, enabled);
            this.service.meplusService.startWebServer();
        }
        // Type "4" is the USB link. Any other type is stored as the Wi-Fi link and also plays the
        // connection sound.
        if (type.equals("4")) {
            AnalyticsTracker.getInstance().trackEvent(this.service.context.getResources().getString(R.string.connect_category), this.service.context.getResources().getString(R.string.usb_online), "usb", 1);
            this.service.usbDevice = device;
        } else {
            AnalyticsTracker.getInstance().trackEvent(this.service.context.getResources().getString(R.string.connect_category), this.service.context.getResources().getString(R.string.wifi_online), "wifi", 1);
            this.service.wlanDevice = device;
            this.service.soundPlayer.play(R.raw.push_dingdong2, 0);
        }
        // A null device is tracked with an empty id.
        AnalyticsTracker.getInstance().trackEvent(this.service.context.getResources().getString(R.string.connect_category), this.service.context.getResources().getString(R.string.online), device != null ? device.getId() : "", 1);
        NotificationHelper.getInstance(this.service.context).showConnectFailNotification(false);
        String notifyString;
        if (type.equals("4")) {
            notifyString = "usb";
        } else {
            notifyString = "wifi";
        }
        Logger.debug("DeviceService", new StringBuilder().append("onOnline() device type is: ").append(notifyString).append(" & mOnlineWlanDevice is: ").append(this.service.wlanDevice).append(" & mOnlineUsbDevice is: ").append(this.service.usbDevice).toString());
    }

    @Override
    public void onDeviceRemoved(DeviceInfo deviceInfo) {
    }

    @Override
    public void onDeviceRemovedWithReason(DeviceInfo device, String type) {
        String notifyString;
        if (type.equals("4")) {
            notifyString = "usb";
        } else {
            notifyString = "wifi";
        }
        Logger.debug("DeviceService", new StringBuilder().append("onOffline() device type is: ").append(notifyString).append(" & mOnlineWlanDevice is: ").append(this.service.wlanDevice).append(" & mOnlineUsbDevice is: ").append(this.service.usbDevice).toString());

        // When the other link is still up, it is announced online again with its own type ("0" for
        // Wi-Fi, "4" for USB). Otherwise the removed device is announced offline and
        // connectionChecker.check runs.
        if (type.equals("4")) {
            this.service.usbDevice = null;
            if (this.service.wlanDevice != null) {
                DeviceService.notifyDeviceStatus(this.service, true, this.service.wlanDevice, "0");
            } else {
                DeviceService.notifyDeviceStatus(this.service, false, device, "4");
                this.service.connectionChecker.check();
            }
        } else {
            this.service.wlanDevice = null;
            if (this.service.usbDevice != null) {
                DeviceService.notifyDeviceStatus(this.service, true, this.service.usbDevice, "4");
            } else {
                DeviceService.notifyDeviceStatus(this.service, false, device, "0");
                this.service.connectionChecker.check();
            }
        }
        // Both slots empty means the last link is gone. The file-manager flag and the service
        // state are reset and the web server is stopped.
        if (this.service.usbDevice == null && this.service.wlanDevice == null) {
            this.service.fileManagerOnline = false;
            DeviceService.updateServiceState(this.service, false);
            this.service.meplusService.stopWebServer();
            if (MagicAppUtil.isStoreEnabled(this.service.context)) {
                // Removing message 1 cancels an online action still waiting from a quick connect,
                // and message 2 is posted a second later in its place.
                this.service.handler.removeMessages(1);
                this.service.handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    @Override
    public void onServiceAdded(String devId, ServiceInfo serviceInfo) {

    }

    @Override
    public void onServiceRemoved(String devId, ServiceInfo info) {
        String serviceName = info.getName();
        Logger.debug("DeviceService", "onServiceOn and MeplusService is: " + serviceName);
        // Only a service named FileManager, in any letter case, changes state. It sets
        // fileManagerOnline and passes false to updateServiceState.
        if (serviceName != null && serviceName.equalsIgnoreCase("FileManager")) {
            this.service.fileManagerOnline = true;
            DeviceService.updateServiceState(this.service, false);
        }
    }
}
