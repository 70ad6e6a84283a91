/*
 * Reports usage events and activity pause and resume to the analytics tracker through static
 * methods that share one tracker reference and one parameter map. Each report or track method
 * calls initialize itself while mTracker is still null, so no setup call is required first, then
 * sends a fixed category and action pair along with mParamMap. Every method catches all
 * exceptions, so a tracker failure is printed or logged and never reaches the caller.
 */
package com.lenovo.cleanmanager.utils;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

public class TrackEvent {
	private static final String STARTCLEANMANAGER = "start_cleanmanager";
	private static final String SDCARD_SCAN = "start_scan";
	private static final String DOWNLOADSAFE = "downloadlesafe";
	static final String CATEGORY_FIVE_PROTECT = "FiveProtectSwitch";
	static final String TAG = "yhh";
	private static AnalyticsTracker mTracker = null;
	private static ParamMap mParamMap = null;

	public static void initialize(Context context) {
		try {
			mTracker = AnalyticsTracker.getInstance();
			// The SDK instance is shared, so it is initialized only once, while the parameter map
			// is rebuilt on every call.
			if (mTracker.isTrackerInitialized()) {
				Log.d(TAG, "isTrackerInitialized!!!!!!!!!!!");
			} else {
				mTracker.initialize(context);
			}
			mParamMap = new ParamMap();
			mParamMap.put(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reportDownload(Context context) {
		try {
			// If initialize failed before assigning mTracker, the next call throws and the catch
			// below swallows it, so the event is simply lost.
			if (mTracker == null) {
				initialize(context);
			}
			mTracker.trackEvent(DOWNLOADSAFE, "downloadsafecenter", null, 0,
					mParamMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reportNetworkChange(Context context) {
		try {
			if (mTracker == null) {
				initialize(context);
			}
			mTracker.trackEvent(DOWNLOADSAFE, "networkchanage", null, 0,
					mParamMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reportScan(Context context) {
		try {
			if (mTracker == null) {
				initialize(context);
			}
			mTracker.trackEvent(SDCARD_SCAN, "StartScanSDcard", null, 0,
					mParamMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reportStart(Context context) {
		try {
			if (mTracker == null) {
				initialize(context);
			}
			mTracker.trackEvent(STARTCLEANMANAGER, "StartCleanManger", null, 0,
					mParamMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackPause(Context context) {
		try {
			if (mTracker == null) {
				initialize(context);
			}
			mTracker.trackPause(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackResume(Context context) {
		try {
			if (mTracker == null) {
				initialize(context);
			}
			mTracker.trackResume(context);
		} catch (Exception e) {
			// Unlike the other methods, this failure goes through LogUtils rather than a printed
			// stack trace.
			LogUtils.e("TrackEvent trackResume Exception:" + e.toString());
		}
	}
}
