/*
 * Swallows any exception that escapes the download thread; FileDownloadRunnable.run() installs it
 * on its own thread, and the runnable reference is only stored.
 */
package com.lenovo.leos.download;

class FileDownloadRunnableUncaughtHandler implements Thread.UncaughtExceptionHandler {
	
	final FileDownloadRunnable runnable;
	
	FileDownloadRunnableUncaughtHandler(FileDownloadRunnable runnable) {
		this.runnable = runnable;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 忽略未捕获的异常
	}
	
}
