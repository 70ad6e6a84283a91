package com.lenovo.lps.reaper.sdk.config;

/** Two extra JSON values sent with the device data ("first" and "second"). */
final class ExtraConfig {
	private String first;
	private String second;

	public void setExtra(String key, String json) {
		if ("first".equals(key)) {
			first = json;
		} else if ("second".equals(key)) {
			second = json;
		}
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}
}
