package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * The analytics tracker (shared copy: only the members the cleaner calls; the SDK lane owns it).
 */
public final class AnalyticsTracker {
	private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
	private boolean initialized;

	public static AnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context ctx) {
		initialized = true;
	}

	public synchronized boolean isTrackerInitialized() {
		return initialized;
	}

	public void trackEvent(String category, String action, String label, int value, ParamMap paramMap) {
	}

	public void trackResume(Context page) {
	}

	public void trackPause(Context page) {
	}
}
