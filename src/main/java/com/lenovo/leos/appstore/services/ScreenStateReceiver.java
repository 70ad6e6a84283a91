package com.lenovo.leos.appstore.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AppLaunchMonitorService's screen receiver: polling stops while the screen is off and starts
 * again when it comes on.
 */
class ScreenStateReceiver extends BroadcastReceiver {
	private final AppLaunchMonitorService service;

	ScreenStateReceiver(AppLaunchMonitorService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			service.stopScheduleMonitAppLanuch();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			service.startScheduleMonitAppLanuch();
		}
	}
}
