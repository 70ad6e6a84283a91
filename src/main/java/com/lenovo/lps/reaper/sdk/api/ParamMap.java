package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** Numbered parameters of an event (shared copy: only the members the cleaner calls). */
public class ParamMap {
	private final Map<Integer, String[]> params = new LinkedHashMap<Integer, String[]>();

	public boolean put(int slot, String key, String value) {
		params.put(slot, new String[] { key, value });
		return true;
	}
}
