/*
 * Positive button of the no-Wi-Fi dialog: opens a system settings screen, then dismisses the
 * view's stored dialog.
 */
package com.lenovo.magicplus.view;

import android.content.Intent;

class OpenWirelessSettingsListener implements android.content.DialogInterface.OnClickListener {
	final AppView appView;

	OpenWirelessSettingsListener(AppView appView) {
		this.appView = appView;
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		// Above API 10 the general settings screen opens; API 10 and lower get the wireless
		// settings screen.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) { // 3.0
			appView.context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		} else {
			appView.context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
		appView.dialog.dismiss();
	}
}
