package com.lenovo.lps.reaper.sdk;

import java.util.Map;

/** Page and user-action events of the analytics SDK, sent through AnalyticsTracker. */
public final class ExtraAnalyticsTracker {

    private ExtraAnalyticsTracker() {
    }

    public static void trackPageResume(String pageName, Map<String, String> params) {
        trackPageResume(pageName, "", params);
    }

    public static void trackPageResume(String pageName, String action, Map<String, String> params) {
        AnalyticsTracker.getInstance().trackEvent("Page", "resume", pageName + "|" + action, 0, null);
    }

    public static void trackPagePause(String pageName, Map<String, String> params) {
        trackPagePause(pageName, "", params);
    }

    public static void trackPagePause(String pageName, String action, Map<String, String> params) {
        AnalyticsTracker.getInstance().trackEvent("Page", "pause", pageName + "|" + action, 0, null);
    }

    public static void trackUserAction(String pageName, String action, Map<String, String> params) {
        AnalyticsTracker.getInstance().trackEvent(pageName, action, String.valueOf(params), 0, null);
    }
}
