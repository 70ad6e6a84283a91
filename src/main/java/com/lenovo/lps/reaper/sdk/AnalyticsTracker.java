package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;

/**
 * Analytics tracker: the members the device service calls (its device id source).
 */
public final class AnalyticsTracker {
	private static final AnalyticsTracker instance = new AnalyticsTracker();
	private boolean initialized;

	private AnalyticsTracker() {
	}

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public synchronized void smartInitialize(Context ctx) {
		initialized = true;
	}

	public synchronized boolean isTrackerInitialized() {
		return initialized;
	}

	public DeviceInfo getDeviceInfo(Context ctx) {
		return new DeviceInfo(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
