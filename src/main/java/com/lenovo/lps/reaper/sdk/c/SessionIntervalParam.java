/*
 * Holds the AddSessionInterval setting, given in seconds and stored in milliseconds, 30000 by
 * default. An unparsable value is logged and leaves the current interval in place.
 */
package com.lenovo.lps.reaper.sdk.c;

import com.lenovo.lps.reaper.sdk.f.Logger2;

class SessionIntervalParam implements ConfigItem {

	private static final String tag = SessionIntervalParam.class.getSimpleName();

	private int interval = 30 * 1000;

	@Override
	public void reset() {
		interval = 30 * 1000;
	}

	@Override
	public void update(String key, String value) {
		try {
			// Converts seconds to milliseconds, so 45 becomes 45000.
			interval = Integer.parseInt(value) * 1000;
			Logger2.info(tag, key + ":" + interval);
		} catch (NumberFormatException e) {
			Logger2.error(tag, "Wrong Value: " + value, e);
		}
	}

	@Override
	public boolean handlesKey(String key) {
		return "AddSessionInterval".equals(key);
	}


	public int getInterval() {
		return interval;
	}
}
