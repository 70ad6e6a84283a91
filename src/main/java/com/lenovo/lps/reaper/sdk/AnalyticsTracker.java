package com.lenovo.lps.reaper.sdk;

import android.content.Context;

/** The analytics SDK's entry point: the members the phone-to-PC part calls. */
public class AnalyticsTracker {
	private static final AnalyticsTracker instance = new AnalyticsTracker();
	private Context context;

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public void smartInitialize(Context context) {
		this.context = context.getApplicationContext();
	}

	public void trackEvent(String category, String action, String label, int value) {
	}
}
