package com.lenovo.leos.appstore.services;

/**
 * Closes the game popup that AppLaunchMonitorService shows, if it is still up (main thread).
 */
class DismissPopupRunnable implements Runnable {
	private final AppLaunchMonitorService service;

	DismissPopupRunnable(AppLaunchMonitorService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.mPopupWindow != null && service.mPopupWindow.isShowing()) {
			service.mPopupWindow.dismiss();
		}
	}
}
