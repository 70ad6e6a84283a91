/*
 * Holds the HttpTimeout setting in seconds, 20 by default, and hands it out in milliseconds. An
 * unparsable value is logged and the old timeout is kept.
 */
package com.lenovo.lps.reaper.sdk.c;

import com.lenovo.lps.reaper.sdk.f.Logger2;

class HttpTimeoutParam implements ConfigItem {

	private static final String tag = HttpTimeoutParam.class.getSimpleName();

	private int timeoutSeconds = 20;

	@Override
	public void reset() {
		timeoutSeconds = 20;		
	}

	@Override
	public void update(String key, String value) {
		try {
			timeoutSeconds = Integer.parseInt(value);
			Logger2.info(tag, key + ":" + timeoutSeconds);
		} catch (NumberFormatException e) {
			Logger2.error(tag, "Wrong Value: " + value, e);
		}
	}

	@Override
	public boolean handlesKey(String key) {
		return "HttpTimeout".equals(key);
	}
	
	/**
	 * Converts seconds to milliseconds, so 20 gives 20000.
	 */
	public int getTimeout() {
		return timeoutSeconds * 1000;
	}
}
