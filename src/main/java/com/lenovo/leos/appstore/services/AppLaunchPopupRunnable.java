package com.lenovo.leos.appstore.services;

import android.app.ActivityManager;
import android.content.Context;

import com.lenovo.leos.appstore.data.MonitApp;

/**
 * A listed game came to the front: show the popup for it and free memory for it by ending the
 * older background apps (main thread).
 */
class AppLaunchPopupRunnable implements Runnable {
	private static final int POPUP_TIMEOUT = 5000;
	private final AppLaunchMonitorService service;
	private final Context context;
	private final MonitApp app;

	AppLaunchPopupRunnable(AppLaunchMonitorService service, Context context, MonitApp app) {
		this.service = service;
		this.context = context;
		this.app = app;
	}

	@Override
	public void run() {
		service.toastPopupWindow(context, app, POPUP_TIMEOUT);
		service.killBackgroundProcesses((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE),
				app.getPackageName());
	}
}
