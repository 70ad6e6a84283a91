package com.lenovo.lps.reaper.sdk.c;

import java.util.HashMap;
import java.util.Map;

import com.lenovo.lps.reaper.sdk.f.Logger2;

class NoReportParam implements ConfigItem {

	private static final String tag = NoReportParam.class.getSimpleName();

	private Map eventFilters = new HashMap();

	@Override
	public void reset() {
		eventFilters.clear();
	}

	@Override
	public void update(String key, String value) {
		try {
			String[] splits = value.split("");
			String type = splits[0];
			String event = splits[1];
			String ignore = splits[2];

			if (eventFilters.get(type) == null) {
				HashMap ignores = new HashMap();
				ignores.put(event, ignore);
				eventFilters.put(type, ignores);
			} else {
				((HashMap) eventFilters.get(type)).put(event, ignore);
			}

			if (Logger2.isEnabled()) {
				Logger2.info(tag, "No Report Event: " + type + ":"
					+ event + ":" + ignore);
			}
		} catch (Exception e) {
			Logger2.error(tag, e.getMessage(), e);
		}
	}

	@Override
	public boolean handlesKey(String key) {
		return "EventNotSend".equals(key);
	}

	public boolean shouldReport(String type, String event, double number) {
		HashMap ignores = (HashMap) eventFilters.get(type);

		// if current event's type is not in filters, then return true.
		boolean report = ignores == null;

		if (!report) {
			// report unless the type has an Ignore entry or the event is in the filters
			report = !ignores.containsKey("#Ignore#") && !ignores.containsKey(event);
			if (!report) {
				// otherwise check if the parameter is ignored.
				report = !matchesIgnore(event, number, ignores);
			}
		}
		return report;
	}

	// check if the parameter value matches the ignore value
	private static boolean matchesIgnore(String event, double number, Map ignores) {
		String ignoreType = (String) ignores.get("#Ignore#");
		String ignoreEvent = (String) ignores.get(event);

		boolean matches = false;
		try {
			if (ignoreType != null) {
				matches = ignoreType.equals("#Ignore#")
							|| ignoreType.equals(String.valueOf(number));
			} else if (ignoreEvent != null) {
				matches = ignoreEvent.equals("#Ignore#")
							|| ignoreEvent.equals(String.valueOf(number));
			}
		} catch (Exception e) {
		}

		return matches;
	}
}
