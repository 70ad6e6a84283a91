/*
 * Maps two listener interfaces onto DeviceService: callbacks update per-package allow/deny
 * settings, pass a config message to the device notifier, start app installs or uninstalls, or
 * post device visibility states. The overrides from getAppName down only forward to the earlier
 * ones, so both interfaces share one implementation of each action.
 */
package com.lenovo.magicplus.device;

import com.lenovo.magicplus.settings.AppSettingsStore;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.meplus.deviceservice.DeviceServiceApi;
import com.lenovo.meplus.deviceservice.MeplusDeviceService;

class DeviceServiceCallback
implements DeviceServiceApi.ChannelListener, MeplusDeviceService.AppManageListener {
	final DeviceService service;

	DeviceServiceCallback(DeviceService service) {
		this.service = service;
	}

	@Override
	public int close(String package_names, String[] task_ids) {
		// "y" allows, "n" denies each listed package
		if (package_names.equals("y")) {
			for (int i = 0; i < task_ids.length; ++i) {
				String package_name = task_ids[i];
				AppSettingsStore.allow(this.service.context, package_name);
			}
		} else if (package_names.equals("n")) {
			for (int i = 0; i < task_ids.length; ++i) {
				String package_name = task_ids[i];
				AppSettingsStore.deny(this.service.context, package_name);
			}
		}
		return 0;
	}

	@Override
	public int open(String package_name, String device_id) {
		this.service.deviceNotifier.handleConfigMessage(package_name, device_id);
		return 0;
	}

	@Override
	public String getName() {
		// Fixed path string; getAppName returns this same value.
		return "/mnt/sdcard/212121212.png";
	}

	@Override
	public void onData(String task_id, String package_name, String data_to_send_path) {
		Logger.info("DeviceService", "-------onAppUnInstall() task_id = -------" + task_id);
		this.service.uninstallApp(task_id, package_name, data_to_send_path);
	}

	@Override
	public void onEvent(String package_name, String app_name, String timestamp, String data_to_send_path) {
		Logger.info("DeviceService", "-------onAppInstall() task_id = -------" + package_name);
		this.service.installApp(package_name, app_name, timestamp, data_to_send_path);
	}

	// pc listener
	@Override
	public int openWith(String cmd, String[] mServerIds) {
		int i;
		// The log line reads mServerIds.length before cmd is checked, so the array must be
		// non-null; "hide" posts true and "show" posts false for each id, and any other command
		// posts nothing.
		Logger.info("DeviceService", "PC onVisibility cmd =" + cmd + " length " + mServerIds.length);
		if (cmd.equals("hide")) {
			for (i = 0; i < mServerIds.length; ++i) {
				service.postDeviceState(true, mServerIds[i]);
			}
		} else if (cmd.equals("show")) {
			for (i = 0; i < mServerIds.length; ++i) {
				service.postDeviceState(false, mServerIds[i]);
			}
		}
		return 0;
	}

	// the web server's requests, as the socket server's
	@Override
	public String getAppName() {
		return getName();
	}

	@Override
	public void onAppEvent(String task_id, String device_id, String package_name) {
		// Forwards positionally, so device_id lands in onData's package_name slot and package_name
		// in its path slot.
		onData(task_id, device_id, package_name);
	}

	@Override
	public void onAppEventDetail(String task_id, String device_id, String apk_path, String location) {
		onEvent(task_id, device_id, apk_path, location);
	}

	@Override
	public int execute(String command, String file_path) {
		return open(command, file_path);
	}

	@Override
	public int executeWithArgs(String cmd, String[] package_names) {
		return openWith(cmd, package_names);
	}

	@Override
	public int query(String ignore, String[] package_names) {
		return close(ignore, package_names);
	}
}
