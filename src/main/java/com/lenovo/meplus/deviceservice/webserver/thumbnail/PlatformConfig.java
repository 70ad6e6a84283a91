/*
 * Detects platform features once, at class load, by trying to load certain classes and reading
 * static boolean fields from them through reflection. The results are exposed as constants,
 * alongside four mutable flags that default to false. Each probe logs its outcome and returns
 * false on any exception, so a device without these classes reports every feature as absent.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

public abstract class PlatformConfig {

	/**
	 * Must stay declared before the flags: static initializers run in textual order and the probes
	 * below read this field, which would still be 0 if it were declared later.
	 */
	public static final int SDK_VERSION = Build.VERSION.SDK_INT;

	public static final boolean MTK_PLATFORM_SUPPORT = hasMtkPlatform();

	public static final boolean MTK_GEMINI_SUPPORT = hasMtkGemini();

	public static final boolean MTK_EMMC_SUPPORT = hasMtkEmmc();

	public static final boolean MTK_STORAGE_EX_SUPPORT = hasMtkStorageManagerEx();

	public static boolean debugEnabled = false;
	public static boolean verboseEnabled = false;
	public static boolean traceEnabled = false;
	public static boolean strictEnabled = false;

	/**
	 * FeatureOption is in a different package below API level 16, so the class name tried depends
	 * on the level. Loading it successfully makes the result true.
	 */
	private static boolean hasMtkPlatform() {
		try {
			Class<?> clazz;
			if (SDK_VERSION >= 16) {
				clazz = Class
						.forName("com.mediatek.common.featureoption.FeatureOption");
			} else {
				clazz = Class.forName("com.mediatek.featureoption.FeatureOption");
			}
			boolean result = (clazz != null);
			Log.i("PlatformConfig", "getMTKPlatformSupport result:" + result);
			return result;
		} catch (Exception e) {
			Log.i("PlatformConfig", "getMTKPlatformSupport Not Find Class");
			Log.i("PlatformConfig", e.toString());
		}
		return false;
	}

	private static boolean hasMtkGemini() {
		try {
			// From API level 19 on, returns false without probing anything.
			if (SDK_VERSION >= 19) {
				return false;
			} else {
				Class<?> clazz;
				if (SDK_VERSION >= 16) {
					clazz = Class
							.forName("com.mediatek.common.featureoption.FeatureOption");
				} else {
					clazz = Class
							.forName("com.mediatek.featureoption.FeatureOption");
				}
				Field feildGeminiSupport = clazz
						.getField("MTK_GEMINI_SUPPORT");
				// The field is static, so the object passed to getBoolean is ignored. A missing
				// field, or one that is not a boolean, throws and ends up in the catch.
				boolean result = feildGeminiSupport.getBoolean(clazz);

				Log.i("PlatformConfig", "getMTKGeminiSupport result:" + result);
				return result;
			}
		} catch (Exception e) {
			Log.i("PlatformConfig", "getMTKGeminiSupport Not Find Class");
			Log.i("PlatformConfig", e.toString());
		}
		return false;
	}

	private static boolean hasMtkEmmc() {
		try {
			Class<?> clazz;
			if (SDK_VERSION >= 16) {
				clazz = Class
						.forName("com.mediatek.common.featureoption.FeatureOption");
			} else {
				clazz = Class.forName("com.mediatek.featureoption.FeatureOption");
			}
			Field feildEmmcSupport = clazz.getField("MTK_EMMC_SUPPORT");
			boolean result = feildEmmcSupport.getBoolean(clazz);

			Log.i("PlatformConfig", "getMTKEMMCSupport result:" + result);
			return result;
		} catch (Exception e) {
			Log.i("PlatformConfig", "getMTKEMMCSupport Not Find Class");
			Log.i("PlatformConfig", e.toString());
		}
		return false;

	}

	/**
	 * Public, unlike the other probes, and not tied to an API level. It returns true exactly when
	 * the StorageManagerEx class can be loaded.
	 */
	public static boolean hasMtkStorageManagerEx() {
		boolean result = false;
		try {
			result = null != Class
					.forName("com.mediatek.storage.StorageManagerEx");
			Log.i("PlatformConfig", "getMTKStorageManagerExSupport result:"
					+ result);
		} catch (Exception e) {
			Log.i("PlatformConfig", "getMTKStorageManagerExSupport Not Find Class");
			Log.i("PlatformConfig", e.toString());
		}
		return result;
	}
}
