package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** Up to five numbered parameters (slots 1 to 5) of an event, plus named extras. */
public class ParamMap {
	public static final int MAX_SLOTS = 5;
	private final Map<Integer, String[]> params = new LinkedHashMap<Integer, String[]>();
	private final Map<String, String> extras = new LinkedHashMap<String, String>();

	/** Returns false, keeping nothing, for a slot outside 1..5 or a null key. */
	public boolean put(int slot, String key, String value) {
		if (slot < 1 || slot > MAX_SLOTS || key == null) {
			return false;
		}
		params.put(slot, new String[] { key, value });
		return true;
	}

	public void putExtra(String key, String value) {
		extras.put(key, value);
	}

	public Map<Integer, String[]> getParams() {
		return params;
	}

	public Map<String, String> getExtras() {
		return extras;
	}
}
