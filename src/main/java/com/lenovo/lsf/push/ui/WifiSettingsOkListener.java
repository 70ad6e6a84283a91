/*
 * Same effect as WifiSettingsButtonListener: any button press launches the system Wi-Fi settings
 * screen and then finishes the owning activity.
 */
package com.lenovo.lsf.push.ui;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsOkListener implements DialogInterface.OnClickListener {
	final DisplayActivity activity;
	
	WifiSettingsOkListener(DisplayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		activity.finish();
	}
}
