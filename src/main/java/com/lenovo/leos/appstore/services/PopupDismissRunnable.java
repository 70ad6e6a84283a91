package com.lenovo.leos.appstore.services;

import android.widget.PopupWindow;

/**
 * Closes one given popup when its time is up; a newer popup is left alone.
 */
class PopupDismissRunnable implements Runnable {
	private final AppLaunchMonitorService service;
	private final PopupWindow window;

	PopupDismissRunnable(AppLaunchMonitorService service, PopupWindow window) {
		this.service = service;
		this.window = window;
	}

	@Override
	public void run() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		if (service.mPopupWindow == window) {
			service.mPopupWindow = null;
		}
	}
}
