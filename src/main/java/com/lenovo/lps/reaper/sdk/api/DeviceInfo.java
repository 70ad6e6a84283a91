package com.lenovo.lps.reaper.sdk.api;

/**
 * Device identity as the analytics tracker reports it.
 */
public class DeviceInfo {
	private final String deviceId;

	public DeviceInfo(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
