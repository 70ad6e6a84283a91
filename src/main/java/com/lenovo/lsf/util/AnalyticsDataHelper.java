/*
 * Wraps the AnalyticsTracker singleton. One method initializes it at most once, one reports a
 * newly received token on a background thread, and trackEvent attaches fixed extras to any event
 * that comes with a ParamMap. The last token seen is kept in a static field shared by all callers.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.UserAuthen;

public class AnalyticsDataHelper {
	static String token = null;

	public static void initAnalyticsTracker(Context context) {
		Log.i("LenovoID:", "AnalyticsTracker initAnalyticsTracker::");
		if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
			AnalyticsTracker.getInstance().initialize(context);
		}
	}

	public static void reviewNewTokenFormAPK(final Context context,
			final String token, final String rid) {
		// The field is updated before the thread starts, so a repeat call with the same token
		// object starts no second thread.
		if (AnalyticsDataHelper.token != token) {
			AnalyticsDataHelper.token = token;
			// The user id lookup and the tracking run on a new thread, so the caller returns
			// before either finishes.
			new Thread(new Runnable() {

				@Override
				public void run() {
					AnalyticsTracker.getInstance().setUserId(
							UserAuthen.getUserId(context,
									token, rid));
					// Tokens starting with "USS-" or "uss-", or equal to "cancel" in any letter
					// case, are tracked as get_st_r_f; every other token is tracked as get_st_r_s.
					if ((token.startsWith("USS-")
							|| token.startsWith("uss-") || "cancel"
								.equalsIgnoreCase(token))) {
						trackEvent("lenovoid_getst", "get_st_r_f", rid, 0,
								new ParamMap());
						Log.i("LenovoID:", "reviewNewTokenFormAPK----->uss");
					} else {
						trackEvent("lenovoid_getst", "get_st_r_s", rid, 0,
								new ParamMap());
						Log.i("LenovoID:", "reviewNewTokenFormAPK----->RS");
					}
					Log.i("jdoe",
							"apk get a new token form server and I send Analytics ");
				}
			}).start();
		}

	}

	public static void trackEvent(String category, String action, String label,
			int value, ParamMap pm) {
		Log.i("LenovoID:", "AnalyticsTracker trackEvent::");
		// The caller's ParamMap is modified in place: four extras are added, with the label stored
		// again as the channel, before the five-argument trackEvent is used.
		if (pm != null) {
			final String TOKEN="YOUR_ANALYTICS_TOKEN";
			final String VNAME="SDK.V4.1.11";
			final String VCODE="20131220";
			pm.putExtra("SPECIAL_TOKEN", TOKEN);
			pm.putExtra("SPECIAL_V_NAME", VNAME);		
			pm.putExtra("SPECIAL_V_CODE",VCODE);
			pm.putExtra("SPECIAL_CHANNEL",label);
			
			
			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value, pm);
			
			
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value);
		}
	}

}
