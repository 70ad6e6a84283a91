package com.lenovo.lsf.push.ui;

import com.lenovo.lsf.push.ui.download.DownloadTask;

	/*
	 * Handler for onFailed().
	 */
final class FailedTask implements Runnable {
	
	final DownloadCallback owner;
	
	final String fbid;
	
	final String downloaderType;
	
	final String errorCode;

	FailedTask(DownloadCallback callback, String b, String type, String code) {
		owner = callback;
		fbid = b;
		downloaderType = type;
		errorCode = code;
	}

	@Override
	public final void run() {
		try {
			DownloadTask task = owner.owner.taskStore.getTask(fbid);
			if (task == null) {
				DownloadController.logDebug(owner.owner.context, 
						"onFailed. Not my task, : fbid = " + fbid + ". return.");
				return;
			}

			String statusError = errorCode + "_" + downloaderType;
			if (!statusError.startsWith("ERROR_")) {
				statusError = "ERROR_" + statusError;
			}
			DownloadController.logDebug(owner.owner.context, "onFailed, err=" + statusError);

			task.status = "STATUS_FAILED";
			task.failCount++;
			task.setError(statusError);

			owner.owner.taskStore.save();
			
			// Fall back to downloader A while downloader M has failed fewer than 20 times.
			if (!statusError.contains("ERROR_INSUFFICIENT_SPACE")
					&& "M".equals(task.downloaderKey)
					&& task.failCount < 20) {
				owner.owner.reportError(task, false);
				
				DownloadController.logDebug(owner.owner.context, 
						"Downloader M failed, but not exceeds failcount. Try downloader A.");
				
				owner.owner.exeStartDownloader("A", task);
			} else if (task.predownload && !task.confirmed) {
				// Do nothing, if this is a NOT CONFIRMED 'predownload' request.
				
				DownloadController.logDebug(owner.owner.context, "onFailed: " + statusError + ". Unconfirmed predownload. fbid=" + fbid);
			} else {
				DownloadController.logDebug(owner.owner.context, "onFailed: " + statusError + ". fbid=" + fbid);
				
				owner.owner.reportError(task, true);

				DisplayManager.getInstance(owner.owner.context).endTask(fbid, statusError);
			}
		} catch (Exception e) {
			DownloadController.logDebug(owner.owner.context, "onFailed: e = " + e);
		}
	}
}
