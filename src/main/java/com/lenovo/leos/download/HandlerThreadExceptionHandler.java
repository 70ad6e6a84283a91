package com.lenovo.leos.download;

import android.os.HandlerThread;

import com.lenovo.leos.appstore.utils.LogHelper;

/**
 * Bound to the shared handler thread in non-debuggable builds; logs, quits the looper, then starts
 * a new shared handler thread.
 */
class HandlerThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

	final DownloadService downloadService;
	
	HandlerThreadExceptionHandler(DownloadService service) {
		downloadService = service;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogHelper.e("DownloadService", "uncaughtException:" + thread.toString(), ex);
		if (thread instanceof HandlerThread) {
			((HandlerThread) thread).quit();
			DownloadService.downloadServiceHandler = null;
			downloadService.getDownloadServiceHandler();
		}
	}

}
