package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.config.AppConfig;
import com.lenovo.lps.reaper.sdk.config.DeviceConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** The device and app facts the analytics SDK sends with its events. */
public final class DeviceInfo {
	private String deviceId = "";
	private String deviceIdCore;
	private String secondaryDeviceId = "";
	private String model = "";
	private String manufacturer = "";
	private String osVersion = "";
	private String resolution = "";
	private String language = "";
	private String country = "";
	private String imsi = "";
	private String applicationToken = "";
	private String channel = "";
	private String versionName = "";
	private int versionCode;

	public void resetDeviceInfo(DeviceConfig config) {
		deviceId = config.getPrimaryDeviceId();
		deviceIdCore = config.getDeviceIdCore();
		secondaryDeviceId = config.getSecondaryDeviceId();
		model = config.getModel();
		manufacturer = config.getManufacturer();
		osVersion = config.getOsVersion();
		resolution = config.getResolution();
		language = config.getLanguage();
		country = config.getCountry();
		imsi = config.getImsi();
	}

	public void resetAppInfo(AppConfig config) {
		applicationToken = config.getApplicationToken();
		channel = config.getChannel();
		versionName = config.getVersionName();
		versionCode = config.getVersionCode();
	}

	/** The id the server assigned, once known, else the device's own id. */
	public String getDeviceId() {
		return deviceIdCore != null ? deviceIdCore : deviceId;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceId", getDeviceId());
			json.put("secondaryDeviceId", secondaryDeviceId);
			json.put("model", model);
			json.put("manufacturer", manufacturer);
			json.put("osVersion", osVersion);
			json.put("resolution", resolution);
			json.put("language", language);
			json.put("country", country);
			json.put("imsi", imsi);
			json.put("applicationToken", applicationToken);
			json.put("channel", channel);
			json.put("versionName", versionName);
			json.put("versionCode", versionCode);
		} catch (JSONException e) {
			// put fails only for non-finite numbers
		}
		return json;
	}

	public String toJsonString() {
		return toJson().toString();
	}
}
