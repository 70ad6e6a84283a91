/*
 * Runs off the main thread: fetches the update URL, stores it on the service, and starts the
 * download only when one was returned.
 */
package com.lenovo.magicplus.service;

final class UpdateRunnable implements Runnable {
	final UpdateService service;

	UpdateRunnable(UpdateService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.downloadUrl = service.requestUpdateUrl();
		if( service.downloadUrl != null ){
			service.startDownload();
		}
	}
}
