package com.lenovo.lsf.push.ui;

import com.lenovo.lsf.push.ui.download.DownloadIntents;
import com.lenovo.lsf.push.ui.download.DownloadTask;

import java.io.File;

	/*
	 * Handler for onSuccess().
	 */
final class SuccessTask implements Runnable {
	
	final DownloadCallback owner;
	
	final String fbid;
	
	final String downloaderType;
	
	SuccessTask(DownloadCallback callback, String b, String type) {
		owner = callback;
		fbid = b;
		downloaderType = type;		
	}

	@Override
	public final void run() {
		try {
			DownloadTask task = owner.owner.taskStore.getTask(fbid);
			if (task == null) {
				DownloadController.logDebug(owner.owner.context, 
						"onSucceed. Not my task, : fbid = " + fbid + ". return.");
				return;
			}

			if (DownloadIntents.getApkInfo(owner.owner.context, task.filePath) == null) {
				new File(task.filePath).delete();
				owner.onFailedOnce(downloaderType, fbid, "ERROR_APK_FILE");
				return;
			}
			
			task.status = "STATUS_SUCCESSFUL";
			owner.owner.taskStore.save();
			
			new File(task.filePath).setLastModified(System.currentTimeMillis());

			owner.owner.onSuccess(task);

			DownloadController.logDebug(owner.owner.context, 
					"onSucceed: fbid=" + fbid);
		} catch (Exception e) {
			DownloadController.logDebug(owner.owner.context, "onSucceed: e=" + e);
		}
	}
}
