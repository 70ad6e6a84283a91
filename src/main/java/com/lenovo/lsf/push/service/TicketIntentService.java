/*
 * Processes ticket work on one worker thread: registering and unregistering push clients by sid,
 * unregistering removed packages, and a once-a-day PT update. Only intents whose "packageName"
 * extra equals this app's package are handled. A wake lock is held during each handled request and
 * released in finally, and exceptions are logged rather than thrown.
 */
package com.lenovo.lsf.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.AppUtil2;
import com.lenovo.lsf.push.util.PushUtil;
import com.lenovo.lsf.push.util.WakeLockManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TicketIntentService extends IntentService {

	public TicketIntentService() {
		// IntentService uses this name for its worker thread.
		super("CancelPTAlarmTask");
	}

	public static Intent createIntent(Context context, String action) {
		// Same choice as PushService.createIntent: explicit inside the device package, otherwise a
		// bare action intent.
		if (AppUtil2.isLsfDevicePackage(context)) {
			return new Intent(action, null, context, TicketIntentService.class);
		} else {
			return new Intent(action);
		}
	}

	/**
	 * 当天已更新过PT则跳过，否则重新发起更新请求。
	 */
	private void updatePt() {
		// Days are compared as formatted "yyyy-MM-dd" strings in the default locale. Any stored
		// day other than today, including no stored value at all, starts AsyncStartThread. This
		// method only reads the key and never writes it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String currentDate = sdf.format(new Date());
		String lastDate = getSharedPreferences("pt_share_preferences", Context.MODE_PRIVATE).getString(
				"last_update_pt_date_key", "");

		if (!lastDate.equals(currentDate)) {
			String startLog = "currentDate:" + currentDate + ",lastDate:"
					+ lastDate + " Start Update PT";
			PushLogger.log(this, LogLevel.INFO,
					"TicketIntentService.updatePT", startLog);
			AsyncStartThread asyncStartThread = new AsyncStartThread(this);
			asyncStartThread.start();
		} else {
			String startLog = "currentDate:" + currentDate + ",lastDate:"
					+ lastDate + " same day discard";
			PushLogger.log(this, LogLevel.INFO,
					"TicketIntentService.updatePT", startLog);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PushLogger.log(this, LogLevel.INFO, "TicketIntentService.onCreate",
				"TicketIntentService instance has been created !!!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PushLogger.log(this, LogLevel.INFO, "TicketIntentService.onDestroy",
				"TicketIntentService instance has been destroyed !!!");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			try {
				// 获取Action和InvokerPackageName
				String action = intent.getAction();
				String invokerPackageName = intent.getStringExtra("packageName");
				String currentPackageName = this.getPackageName();
				if (currentPackageName.equals(invokerPackageName)) {
					PushLogger.log(this, LogLevel.INFO,
							"TicketIntentService.onHandleIntent",
							"invokerPackageName:" + invokerPackageName
							+ ",currentPackageName:"
							+ currentPackageName + ",action:" + action);
					// The lock is taken only after the package check passes, but the finally block
					// releases it for every intent.
					WakeLockManager.acquireWakeLock(this,
							"TICKET_INTENT_SERVICE_WAKE_LOCK", 30);
					if (action.equals("com.lenovo.lsf.intent.REGISTER_SERVICE")) {
						String sid = intent.getStringExtra("sid");
						String packageName = intent
								.getStringExtra("package_name");
						String stringExtra = intent.getStringExtra("receiver_name");
						// Registration needs both sid and package_name; receiver_name is optional
						// and only passed to RegisterTask. The background task and
						// PushUtil.register are both started for the same request.
						if ((sid != null) && (packageName != null)) {
							PushLogger.log(this, "REGISTER: packageName=" + packageName);
							new RegisterTask(this, sid, packageName, stringExtra).start();
							PushUtil.register(this, sid, packageName, intent);
						}
					} else if (action
							.equals("com.lenovo.lsf.intent.UNREGISTER_SERVICE")) {
						String sid = intent.getStringExtra("sid");
						if (sid != null) {
							PushLogger.log(this, "UNREGISTER: sid=" + sid);
							// Unregistering by sid passes a null package; the package-removal
							// branch below does the reverse, passing a null sid and the package
							// name.
							new UnregisterTask(this, sid, null).start();
							PushUtil.unregister(this, sid);                            
						}
					} else if (action.equals("com.lenovo.lsf.intent.PACKAGE_REMOVED_SERVICE")) {
						String pkg = intent.getStringExtra("pkg");
						if (pkg != null) {
							PushLogger.log(this, "UNREGISTER(pkg removed): pkg=" + pkg);
							new UnregisterTask(this, null, pkg).start();
							PushUtil.unregisterPackage(this, pkg);
						}
					} else if (action.equals("com.lenovo.lsf.intent.internal.UPDATE_PT_SERVICE")) {
						updatePt();
					}
				}
			} catch (Exception e1) {
				PushLogger.log(this, LogLevel.ERROR,
						"TicketIntentService.onHandleIntent", "Exception:"
								+ e1.getMessage());
			} finally {
				WakeLockManager.releaseWakeLock(this,
						"TICKET_INTENT_SERVICE_WAKE_LOCK");
			}

		}
	}
}
