/*
 * Starts the USB connect screen through a custom implicit action on RelMain's context2, then
 * records a USB-connect analytics event. If no activity handles that action, startActivity throws
 * before the event is tracked.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;

class UsbConnectClickListener implements View.OnClickListener {
	
	final RelMain main;
	
	UsbConnectClickListener(RelMain main) {
		this.main = main;
	}

	public void onClick(View v) {
		Intent UsbConnectIntent = new Intent(
				"com.lenovo.magicplus.action.UsbConnectActivity");
		main.context2.startActivity(UsbConnectIntent);
		String sample = main.context2.getResources().getString(
				R.string.sample_usb_connect);
		AnalyticsTracker.getInstance().trackEvent("connect", sample, "usb", 1);
	}
}
