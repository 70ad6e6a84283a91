/*
 * Launches the store on a tap, trying in turn the phone package's launch intent, then the tablet
 * package's, then the store page deep link, and finally a bare scheme URI. Analytics is recorded
 * only when a start succeeds.
 */
package com.lenovo.magicplus.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

class StartAppStoreListener implements android.view.View.OnClickListener {
	final AppView appView;

	StartAppStoreListener(AppView appView) {
		this.appView = appView;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = null;
		PackageManager packageManager = appView.context.getPackageManager();
		// If the first lookup throws, the tablet package is still tried in the catch; a second
		// failure leaves intent null.
		try {
			intent = packageManager.getLaunchIntentForPackage("com.lenovo.leos.appstore");
			if (intent == null)
				intent = packageManager.getLaunchIntentForPackage("com.lenovo.leos.appstore.pad");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				intent = packageManager.getLaunchIntentForPackage("com.lenovo.leos.appstore.pad");
			} catch (Exception ex) {
				ex.printStackTrace();
				intent = null;
			}
		}
	
		// With no launch intent from either package, a view intent for the store page link is used
		// instead.
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("leapp://ptn/page.do"));
		}
		try {
			// NEW_TASK lets startActivity work when the context is not an Activity; the extra tags
			// the launch source.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("from_source", "magicplus");
			appView.context.startActivity(intent);
			
			String eventName = appView.context.getResources().getString(R.string.sample_app_start);
			AnalyticsTracker.getInstance().trackEvent("APP", eventName, "app", 1);
		} catch (Exception e) {
			e.printStackTrace();

			// If that start throws, e.g. because no activity handles the intent, a last view
			// intent without flags or extras is tried, and a failure there is only logged.
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("lestore:"));
			try {
				appView.context.startActivity(intent);
				
				String label = appView.context.getResources().getString(R.string.sample_app_start);
				AnalyticsTracker.getInstance().trackEvent("APP", label, "app", 1);
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.debug("AppView", "my god le store!");
			}
		}
	}
}
