/*
 * Opens the system developer settings from the USB connect activity on click, trying the standard
 * action first and a second settings action if nothing handles it, then records the USB-debug
 * analytics event.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;

class UsbDevSettingsClickListener implements View.OnClickListener {
	
	final UsbConnectActivity activity;
	
	UsbDevSettingsClickListener(UsbConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(
					"android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
			activity.context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			try {
				Intent intent = new Intent(
						"com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
				activity.context.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				// If both actions fail, only the trace is printed, and the click is still tracked
				// below.
				e.printStackTrace();
			}
		}
		String sample = activity.context.getResources().getString(
				R.string.sample_usb_debug);
		AnalyticsTracker.getInstance().trackEvent("connect", sample, "usb", 1);
	}
}
