package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.Map;

/** Page and user-action events, tracked through AnalyticsTracker with the map as extras. */
public final class ExtraAnalyticsTracker {
	public static void trackPageResume(String pageName, Map<String, String> params) {
		trackPageResume(pageName, "", params);
	}

	public static void trackPageResume(String pageName, String actionName, Map<String, String> params) {
		track("__PAGE_RESUME__", pageName, actionName, params);
	}

	public static void trackPagePause(String pageName, Map<String, String> params) {
		trackPagePause(pageName, "", params);
	}

	public static void trackPagePause(String pageName, String actionName, Map<String, String> params) {
		track("__PAGE_PAUSE__", pageName, actionName, params);
	}

	public static void trackUserAction(String pageName, String actionName, Map<String, String> params) {
		track("__USER_ACTION__", pageName, actionName, params);
	}

	private static void track(String category, String pageName, String actionName, Map<String, String> params) {
		ParamMap map = new ParamMap();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				map.putExtra(e.getKey(), e.getValue());
			}
		}
		AnalyticsTracker.getInstance().trackEvent(category, pageName, actionName, 0, map);
	}
}
