/*
 * Holds two message settings: an enabled flag from MsgEnable and a delay from MsgNeedElapsed,
 * given in minutes and stored in milliseconds.
 */
package com.lenovo.lps.reaper.sdk.c;

import com.lenovo.lps.reaper.sdk.f.Logger2;

class MsgParam implements ConfigItem {

	private static final String tag = MsgParam.class.getSimpleName();

	/**
	 * Default of 20 minutes, which is 1,200,000 ms.
	 */
	private long elapsedMillis = 20L * 60 * 1000;

	private boolean enabled = true;

	@Override
	public void reset() {
		elapsedMillis = 20L * 60 * 1000;
		enabled = true;
	}

	@Override
	public void update(String key, String value) {
		try {
			if (key.equals("MsgEnable")) {
				// parseBoolean never throws: only true, in any letter case, enables, and anything
				// else, null included, disables.
				enabled = Boolean.parseBoolean(value);
				Logger2.info(tag, key + " : " + enabled);
			} else if (key.equals("MsgNeedElapsed")) {
				// A value of 5 is stored as 300000; a value that fails to parse keeps the old
				// delay.
				elapsedMillis = Long.parseLong(value) * 60 * 1000;
				Logger2.info(tag, key + " : " + elapsedMillis);
			}
		} catch (Exception e) {
			Logger2.error(tag, "Wrong Value: " + value, e);
		}
	}

	@Override
	public boolean handlesKey(String key) {
		return key.equals("MsgEnable")
				|| key.equals("MsgNeedElapsed");
	}
	
	public boolean getEnabled() {
		return enabled;
	}

	public long getElapsedMillis() {
		return elapsedMillis;
	}
}
