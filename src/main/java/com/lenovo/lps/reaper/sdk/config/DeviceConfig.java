/*
 * Collects device facts and the app's storage and settings-write permissions in loadDeviceInfo:
 * screen size, IMSI, phone number, IDs from LogUtil, locale, OS version, model and maker.
 * loadDeviceInfo must run first, because it stores the Context and the primaryDeviceId that
 * saveDeviceId and updateDeviceId rely on. A full device ID has the form core + "\1" +
 * primaryDeviceId. The save and update paths store it in the system settings key
 * ReaperAssignedDeviceId, where a value already there wins. They also write it to a storage file
 * when storage permission is granted, and cut the part before "\1" into deviceIdCore.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lps.reaper.sdk.util.CommonUtil;
import com.lenovo.lps.reaper.sdk.util.LogUtil;

import java.util.Locale;

/**
 * 设备信息配置
 *
 */
public final class DeviceConfig {

	//deviceIdCore
	private String deviceIdCore;
	//分辨率
	private String resolution;
	//操作系统版本
	private String osVersion;
	//手机型号
	private String model;
	//生产商
	private String manufacturer;
	//国家码
	private String country;
	//语言码
	private String language;
	//locale
	private Locale locale;
	//deviceId
	private String primaryDeviceId;
	//备用方案deviceId
	private String secondaryDeviceId;
	/**
	 * Taken as given from LogUtil.getExtraId and not encoded.
	 */
	private String extraId;
	//imsi
	private String imsi;
	//phoneNumber
	private String phoneNumber;

	/**
	 * True when WRITE_EXTERNAL_STORAGE is granted; it gates writing the ID file.
	 */
	private boolean storagePermission;

	/**
	 * True when WRITE_SETTINGS is granted; it only feeds hasAllPermissions.
	 */
	private boolean settingsPermission;

	/**
	 * Set by loadDeviceInfo; the settings and package manager calls below need it.
	 */
	private Context context;

	/**
	 * 获取分辨率
	 * @return
	 */
	public String getResolution() {
		return resolution;
	}

	/**
	 * 加载设备信息
	 * @param context
	 */
	public void loadDeviceInfo(Context context){
		this.context = context;
		//resolution
		DisplayMetrics dm = new DisplayMetrics();
		// Raw pixel size of the default display; for example, 1080 by 1920 gives "1080x1920"
		// before encoding.
		WindowManager WM = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		WM.getDefaultDisplay().getMetrics(dm);
		resolution = new StringBuilder().append(dm.widthPixels).append("x")
				.append(dm.heightPixels).toString();

		// Telephony reads may throw, for example when the phone-state permission is missing. The
		// error is logged, imsi and phoneNumber can stay null, and getImsi maps a null imsi to "".
		try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
            phoneNumber = tm.getLine1Number();
            if (phoneNumber == null){
            	phoneNumber = "0";
            }
		} catch (Exception e) {
			Log.e("DeviceConfig", e.getMessage());
		}

		// LogUtil is initialised with the context before it is asked for the device IDs.
		LogUtil.init(context);
		String[] deviceId = LogUtil.getDeviceIds();
		primaryDeviceId = deviceId[0];
		secondaryDeviceId = deviceId[1];

		extraId = LogUtil.getExtraId();

		locale = Locale.getDefault();
		// Country falls back to "" and language to "en" when Locale returns null; both are
		// lower-cased.
		country = Locale.getDefault().getCountry() == null ? "" : Locale.getDefault().getCountry().toLowerCase();
		language = Locale.getDefault().getLanguage() == null ? "en" : Locale.getDefault().getLanguage().toLowerCase();
		osVersion = Build.VERSION.RELEASE;
		model = Build.MODEL;
		manufacturer = Build.MANUFACTURER;

		// Only these fields are encoded; secondaryDeviceId, extraId and imsi keep their raw
		// values.
		osVersion = osVersion == null ? "" : CommonUtil.encode(osVersion);
		model = model == null ? "" : CommonUtil.encode(model);
		manufacturer = manufacturer == null ? "" : CommonUtil.encode(manufacturer);
		resolution = resolution == null ? "" : CommonUtil.encode(resolution);
		language = language == null ? "" : CommonUtil.encode(language);
		country = country == null ? "" : CommonUtil.encode(country);
		// A null primary ID becomes "", so full IDs built later end with just "\1".
		primaryDeviceId = primaryDeviceId == null ? "" : CommonUtil.encode(primaryDeviceId);

		PackageManager pm = this.context.getPackageManager();
        String pkg = this.context.getPackageName();
        // Permission state is read once here and cached; later grants are not seen until
        // loadDeviceInfo runs again.
        int perStorage = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", pkg);
        int perSettings = pm.checkPermission("android.permission.WRITE_SETTINGS", pkg);
        storagePermission = perStorage ==PackageManager.PERMISSION_GRANTED;
        settingsPermission = perSettings ==PackageManager.PERMISSION_GRANTED;

    	if (LogUtil.isDebugEnabled()){
			LogUtil.debug("DeviceConfig", new StringBuilder(
				secondaryDeviceId).append("; ").append(primaryDeviceId).append("; ")
				.append(resolution).append("; ").append(osVersion).append("; ")
				.append(locale).append("; ")
				.append(country).append("; ").append(language).append("; ")
				.append(model).append("; ").append(manufacturer).toString());
		}
	}

	/**
	 * 保存deviceId
	 * @param deviceId
	 */
	public void saveDeviceId(String deviceId){
		//系统配置中已有deviceId时以其为准
		if (deviceId != null){
			// Example: deviceId "abc" with primaryDeviceId "p1" gives "abc\1p1". If settings
			// already hold an ID, that ID is used instead. If the settings write fails, the
			// locally built ID is kept. Whichever ID is chosen sets deviceIdCore and is written to
			// storage.
			String fullDeviceId = new StringBuilder(deviceId).append("\1").append(primaryDeviceId).toString();
			String deviceIdInSettings = persistDeviceIdToSettings(fullDeviceId);
			deviceId = deviceIdInSettings != null ? deviceIdInSettings : fullDeviceId;
			extractDeviceIdCore(deviceId);
			saveDeviceIdToStorage(deviceId);
		}
	}

	/**
	 * 更新deviceId
	 * @param oldDeviceId
	 * @param newDeviceId
	 */
	public void updateDeviceId(String oldDeviceId, String newDeviceId){
		String deviceIdInSettings = null;
		if (oldDeviceId == null){
			// With no old ID, the new ID goes to settings only when it ends with this device's
			// "\1" + primaryDeviceId suffix.
			if (newDeviceId != null && newDeviceId.endsWith(new StringBuilder("\1").append(primaryDeviceId).toString())){
				deviceIdInSettings = persistDeviceIdToSettings(newDeviceId);
			}
		} else {
			// When an old ID exists and the new one is null or different, the old ID is written to
			// storage; the new ID itself is not saved here.
			if (newDeviceId == null || !oldDeviceId.equals(newDeviceId)){
				saveDeviceIdToStorage(oldDeviceId);
			}
		}
		// A value returned from settings replaces oldDeviceId, so the core comes from settings
		// when present and otherwise from the old ID. With both null, deviceIdCore keeps its
		// previous value.
		if (deviceIdInSettings != null){
			oldDeviceId = deviceIdInSettings;
		}
		if (oldDeviceId != null){
			extractDeviceIdCore(oldDeviceId);
		}
	}

	/**
	 * 将deviceId保存到系统配置
	 * @param deviceId
	 */
	private String persistDeviceIdToSettings(String deviceId) {
		LogUtil.debug("DeviceConfig", "save device id into system settings.");
		// An existing settings value wins and is returned without writing. Otherwise the given ID
		// is written and returned, or null is returned if the write fails or throws
		// SecurityException.
		String deviceIdInSystemSettings = Settings.System.getString(context.getContentResolver(), "ReaperAssignedDeviceId");

		if (deviceIdInSystemSettings == null) {
			if (deviceId != null) {
				boolean ret = false;
				try {
					ret = Settings.System.putString(context.getContentResolver(), "ReaperAssignedDeviceId", deviceId);
				} catch (SecurityException e) {
					Log.e("DeviceConfig", e.getMessage());
				}

				if (!ret) {
					deviceId = null;
				}
			} else {
				deviceId = null;
			}
		} else {
			deviceId = deviceIdInSystemSettings;
		}

		return deviceId;
	}

	/**
	 * 保存device id到存储器上
	 * @param deviceId
	 */
	private void saveDeviceIdToStorage(String deviceId){
		LogUtil.debug("DeviceConfig", "saving device id into storage.");
		// Without storage permission, the file is skipped silently apart from the debug log.
		if (storagePermission){
			CommonUtil.writeFile("/LenovoReaper/did", deviceId);
			LogUtil.debug("DeviceConfig", "saved device id into storage.");
		}
	}

	/**
	 * 从完整的deviceId里提取出核心的设备id
	 * @param deviceId
	 */
	private void extractDeviceIdCore(String deviceId){
		if (deviceId != null){
			// An ID without "\1" leaves deviceIdCore unchanged; for example, "abc\1p1" gives
			// "abc".
			int idx = deviceId.indexOf("\1");
			if (idx != -1){
				deviceIdCore = deviceId.substring(0, idx);
			}
		}
	}

	/**
	 * 获取主设备ID
	 * @return
	 */
	public String getPrimaryDeviceId() {
		return primaryDeviceId;
	}
	
	/**
	 * 获取额外的设备标识
	 * @return
	 */
	public String getExtraId() {
		return extraId;
	}

	/**
	 * 获取备用设备 ID
	 * @return
	 */
	public String getSecondaryDeviceId() {
		return secondaryDeviceId;
	}

	/**
	 * 获取操作系统版本
	 * @return
	 */
	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * 获取系统语言码
	 * @return
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * getCountry
	 * @return
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * 获取手机型号
	 * @return
	 */
	public String getModel() {
		return model;
	}

	/**
	 * 获取设备厂商
	 * @return
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * 获取deviceIdCore
	 * @return
	 */
	public String getDeviceIdCore() {
		return deviceIdCore;
	}

	/**
	 * get phone imsi
	 * @return
	 */
	public String getImsi() {
		return imsi == null ? "" : imsi;
	}

	/**
	 * 获取关键的权限是否已获得
	 * @return
	 */
	public boolean hasAllPermissions() {
		// True only when both storage and settings write permissions were granted at load time.
		return storagePermission && settingsPermission;
	}

	/**
	 * storage permission
	 * @return boolean
	 */
	public boolean hasStoragePermission() {
		return storagePermission;
	}
}
