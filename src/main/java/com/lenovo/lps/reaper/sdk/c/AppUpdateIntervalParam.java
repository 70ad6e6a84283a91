/*
 * Holds the AppUpdateInterval setting as an int, 360 by default and after reset, and replaces it
 * with the parsed value on each update. A value that fails to parse is logged and the previous
 * interval is kept.
 */
package com.lenovo.lps.reaper.sdk.c;

import com.lenovo.lps.reaper.sdk.f.Logger2;

class AppUpdateIntervalParam implements ConfigItem {

	private static final String tag = AppUpdateIntervalParam.class.getSimpleName();

	private int interval = 360;

	@Override
	public void reset() {
		interval = 360;		
	}

	@Override
	public void update(String key, String value) {
		try {
			interval = Integer.parseInt(value);
			Logger2.info(tag, key + ":" + interval);
		} catch (NumberFormatException e) {
			Logger2.error(tag, "Wrong Value: " + value, e);
		}
	}

	@Override
	public boolean handlesKey(String key) {
		return "AppUpdateInterval".equals(key);
	}
	

	public int getInterval() {
		return interval;
	}
}
