/*
 * Starts the Wi-Fi connect screen through a custom implicit action on RelMain's context2, then
 * records a Wi-Fi connect analytics event. If the action has no handler, startActivity throws
 * before the event is tracked.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;

class WifiConnectClickListener implements View.OnClickListener {
	
	final RelMain main;
	
	WifiConnectClickListener(RelMain main) {
		this.main = main;
	}

	public void onClick(View v) {
		Intent intent2ConfigWifi = new Intent(
				"com.lenovo.magicplus.action.WifiConnectActivity");
		main.context2.startActivity(intent2ConfigWifi);
		String sample = main.context2.getResources().getString(
				R.string.sample_wifi_connect);
		AnalyticsTracker.getInstance().trackEvent("connect", sample, "wifi", 1);
	}
}
