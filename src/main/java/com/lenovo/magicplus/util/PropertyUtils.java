package com.lenovo.magicplus.util;

import android.os.SystemProperties;

/** Reads and writes system properties (the root daemon answers through them). */
public class PropertyUtils {

	public static String get(String key, String def) {
		return SystemProperties.get(key, def);
	}

	public static void set(String key, String value) {
		SystemProperties.set(key, value);
	}
}
