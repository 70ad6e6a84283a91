/*
 * Installed on each UpdateThread, this logs whatever ends it, including the IllegalStateException
 * that run throws once interrupt has cleared mUpdateThread. The thread is not restarted here.
 */
package com.lenovo.leos.download;

import com.lenovo.leos.appstore.utils.LogHelper;

class UpdateThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

	final DownloadService.UpdateThread updateThread;
	final DownloadService downloadService;
	
	UpdateThreadExceptionHandler(DownloadService.UpdateThread thread, DownloadService service) {
		updateThread = thread;
		downloadService = service;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogHelper.e("Downloads", "UpdateThread("+thread.toString()+").uncaughtException:", ex);
	}

}
