/*
 * Posted on the shared handler; each run asks the service for another update pass.
 */
package com.lenovo.leos.download;

class UpdateRunnable implements Runnable {

	final DownloadService downloadService;
	
	UpdateRunnable(DownloadService service) {
		downloadService = service;
	}
	
	@Override
	public void run() {
		downloadService.doUpdateThread();
	}

}
