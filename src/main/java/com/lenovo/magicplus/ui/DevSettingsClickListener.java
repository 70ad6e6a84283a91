package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;

class DevSettingsClickListener implements View.OnClickListener {
	
	final RelMain main;
	
	DevSettingsClickListener(RelMain mainObj) {
		main = mainObj;
	}

	public void onClick(View v) {
		// Tries the standard developer-settings action, then a second action name. If neither
		// resolves, the failure is only printed.
		try {
			Intent localIntent2 = new Intent(
					"android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
			main.context2.startActivity(localIntent2);
		} catch (android.content.ActivityNotFoundException anfe) {
			try {
				Intent localIntent3 = new Intent(
						"com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
				main.context2.startActivity(localIntent3);
			} catch (android.content.ActivityNotFoundException localException3) {
				localException3.printStackTrace();
			}
		}
		// The analytics event is recorded whether or not a settings screen opened.
		String str2 = main.context2.getResources().getString(
				R.string.sample_usb_debug);
		AnalyticsTracker.getInstance().trackEvent("connect", str2, "usb", 1);
	}
}
