package com.lenovo.lsf.push.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.lsf.push.log.LogUtil;
import com.lenovo.lsf.push.msg.PushMessage;
import com.lenovo.lsf.push.ui.download.DownloadIntents;
import com.lenovo.lsf.push.ui.download.DownloadTask;
import com.lenovo.lsf.push.util.AppInfoUtil;
import com.lenovo.lsf.push.util.DataLimitChecker;

	/*
	 * Handler for onFailedOnce().
	 */
final class FailedOnceTask implements Runnable {
	
	final DownloadCallback owner;
	
	final String fbid;
	
	final String downloaderType;
	
	final String errorCode;

	FailedOnceTask(DownloadCallback callback, String b, String type, String code) {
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
						"onFailedOnce. Not my task, : fbid = " + fbid + ". return.");
				return;
			}

			// Pause task if Downloader failed because of the loss of network.
			if (!TextUtils.isEmpty(errorCode)) {
				if (errorCode.contains("NETWORK IS UNREACHABLE")) {
					if (!"STATUS_PAUSED".equals(task.status)) {
						task.status = "STATUS_PAUSED";
						owner.owner.taskStore.save();
					}

					DownloadController.logDebug(owner.owner.context, 
							"onFailedOnce. NETWORK IS UNREACHABLE, : fbid = " + fbid
									+ ". PAUSED.");
					return;
				} else if (errorCode.contains("TEMPORARY FAILURE IN NAME RESOLUTION")
						&& task.dnsRetryCount < 5) {
					// Retry name resolution failures up to 5 times.
					task.dnsRetryCount++;

					if (!"STATUS_FAILED".equals(task.status)) {
						task.status = "STATUS_FAILED";
						owner.owner.taskStore.save();
					}
					Thread.sleep(3000l);
					DownloadController.logDebug(owner.owner.context, 
									"onFailedOnce. TEMPORARY FAILURE IN NAME RESOLUTION, : fbid = "
											+ fbid + ". Re-added.");
					owner.owner.exeStartDownloader(task.downloaderKey, task);
					return;
				}
			}

			String statusError = errorCode + "_" + downloaderType;
			if (!statusError.startsWith("ERROR_")) {
				statusError = "ERROR_" + statusError;
			}
			task.status = "STATUS_FAILED";
			task.failCount++;
			task.setError(statusError);

			owner.owner.taskStore.save();
			
			DownloadController.logDebug(owner.owner.context, "onFailedOnce: err=" + statusError);

			// Report the failed error, anyway.
			owner.owner.reportError(task, false);

			// On the first failure of a notifying, non wifi-only task while not on wifi,
			// notify the user.
			if (task.failCount == 1 && task.notifEnabled && !task.predownload
					&& task.netMode != 1
					&& !DataLimitChecker.getNetworkType(owner.owner.context).equals("wifi")) {
				DisplayManager dispManager = DisplayManager.getInstance(owner.owner.context);
				PushMessage msg = dispManager.getMessage(task.fbid);

				if (msg == null) {
					LogUtil.warn(owner.owner.context, "DownloadController.showNotification", "msg is null, return.");
				} else {
					Notification notification = new Notification(android.R.drawable.stat_notify_error, null, System
							.currentTimeMillis());
					if (msg.options != null && msg.options.contains("sound_failed")) {
						notification.defaults = Notification.DEFAULT_ALL;
					} else {
						notification.defaults = Notification.DEFAULT_LIGHTS;
					}
					notification.flags = Notification.FLAG_AUTO_CANCEL;

					int strid = DownloadIntents.getResourceId(owner.owner.context, 
							owner.owner.context.getPackageName(), "string", "download_falied");
					String statusText = owner.owner.context.getString(strid);
					Intent clearIntent = AppInfoUtil.createIntent(owner.owner.context, "com.lenovo.lsf.intent.internal.CLEAR_NOTIF");
					clearIntent.putExtra("fbid", task.fbid);
					clearIntent.putExtra("eventName", "download");
					Intent intent = DownloadIntents.createRetryIntent(owner.owner.context, task.fbid, task.url, task.title, task.getExtras());

					if (!dispManager.checkIconPkg(msg, task.title, statusText, intent, clearIntent, notification.flags,
							notification.defaults)) {
						PendingIntent pending = PendingIntent.getService(owner.owner.context, 
								owner.owner.requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						notification.setLatestEventInfo(owner.owner.context, task.title, statusText, pending);
						notification.deleteIntent = PendingIntent.getService(owner.owner.context, 
								owner.owner.requestCode++, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						NotificationManager nm = (NotificationManager) owner.owner.context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.notify(owner.owner.requestCode++, notification);
					}
				}
			} else if (task.failCount >= 20) {
				DownloadController.logDebug(owner.owner.context, 
						"onFailedOnce: failCount exceeds, endTask, fbid=" + fbid);
				owner.owner.reportError(task, true);

				DisplayManager.getInstance(owner.owner.context).endTask(fbid,
								"ERROR_FAILCOUNT_EXCEEDS");
			} else if (DownloadController.isPredownloadExceeded(task)) {
				DownloadController.logDebug(owner.owner.context, 
						"onFailedOnce: unconfirmed predownload failcount exceeds, fbid=" + fbid);
			} else {
				owner.owner.scheduleRetry(task, -1);

				DownloadController.logDebug(owner.owner.context, 
						"onFailedOnce: retry task added, fbid=" + fbid);
			}
		} catch (Exception e) {
			DownloadController.logDebug(owner.owner.context, "onFailedOnce: e = " + e);
		}
	}
}
