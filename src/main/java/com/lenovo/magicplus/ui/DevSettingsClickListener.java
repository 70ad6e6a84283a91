/*
 * Sends the user to the system developer settings screen on click, trying a second settings action
 * when the first has no handler, then records a USB-debug analytics event under the "connect"
 * category.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;

class DevSettingsClickListener implements View.OnClickListener {
	
	final RelMain main;
	
	DevSettingsClickListener(RelMain main) {
		this.main = main;
	}

	public void onClick(View v) {
		try {
			Intent settingsIntent = new Intent(
					"android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
			main.context2.startActivity(settingsIntent);
		} catch (android.content.ActivityNotFoundException anfe) {
			// Reached only when no activity handles the standard action; if the fallback fails as
			// well, the trace is printed and the event below is still tracked.
			try {
				Intent fallbackIntent = new Intent(
						"com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
				main.context2.startActivity(fallbackIntent);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		String sample = main.context2.getResources().getString(
				R.string.sample_usb_debug);
		AnalyticsTracker.getInstance().trackEvent("connect", sample, "usb", 1);
	}
}
