/*
 * Watches which app's task is on top of the screen and, when it switches to a package in a
 * monitored list, posts a popup to the main thread; a switch to any other package posts a dismiss
 * instead. onStartCommand fills or replaces that list from intents and starts a java.util.Timer
 * that polls the top task every 2000 ms on its own thread, so the list is guarded by its own lock
 * and all popup work is handed to the main handler. A screen on/off receiver is registered for the
 * service's lifetime, and the timer is cancelled in onDestroy.
 */
package com.lenovo.leos.appstore.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.lenovo.leos.appstore.common.activities.view.LeGamePopupWindow;
import com.lenovo.leos.appstore.data.MonitApp;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AppLaunchMonitorService extends Service {

	/**
	 * The poll period is this plus 250, giving one top-task check every 2000 ms.
	 */
	private static final long Loading_Time = 1750; 
	private static final String TAG = "AppLanuchMonitorService";
	/**
	 * Package of the last top task seen; it is null until the first poll, which only seeds it, so
	 * no popup fires for whatever was already on screen.
	 */
	private String oldPkg = null;
	private ActivityManager am;
	private Uri mUri;
	/**
	 * Written on the main thread in onStartCommand and read on the timer thread, so both sides
	 * lock on the list itself.
	 */
	final List<MonitApp> monitAppList = new ArrayList<MonitApp>();
	PopupWindow mPopupWindow = null;
	/**
	 * When false the timer keeps running but skips the top-task check.
	 */
	boolean acclelerate_game = true;
	boolean hasScheduledMonitAppLanuch = false;
	/**
	 * elapsedRealtime of the last timer tick, used by startScheduleMonitAppLanuch to tell a live
	 * timer from a stalled one.
	 */
	long lastCheckTime = 0;

	
	BroadcastReceiver mReceiver = new ScreenStateReceiver(this);

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogHelper.i(TAG, "service is created");

		 // Asks AppStoreIntentService to fetch the monitored apps; a failure here is only logged,
		 // so the receiver is still registered.
		 try {
	            Context context = getApplicationContext();
	            Intent actionIntent = new Intent(context, AppStoreIntentService.class);
	            actionIntent.setAction("action_fetch_monit_lanuch_apps");
	            context.startService(actionIntent);
        } catch (Exception e) {
            LogHelper.e(TAG,"startService:action_fetch_monit_lanuch_apps", e);
        }
	        
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction(Intent.ACTION_SCREEN_ON);
		itFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, itFilter);
		acclelerate_game = LeApp.isAccelerateGameEnable(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		LogHelper.i(TAG, "service is destroyed");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
			manager.cancel(NotificationUtil.NOTIFY_APP_LANUNCH_MONITOR_EMPTY);
        }
		// Pairs with the registerReceiver in onCreate; the timer is stopped too so no poll runs
		// after the service is gone.
		unregisterReceiver(mReceiver);
		stopScheduleMonitAppLanuch();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		int sdkVersion = Build.VERSION.SDK_INT;
		// Below Android 4.3 the service is made foreground with a blank Notification, under the
		// same id that onDestroy cancels.
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Notification notification = new Notification();
			startForeground(NotificationUtil.NOTIFY_APP_LANUNCH_MONITOR_EMPTY, notification);
		}

		String action = null;
		if(intent != null)
		action = intent.getAction();
		// A null intent means the system restarted the sticky service, so polling resumes unless
		// the flag says a timer already exists.
		if (intent == null || "action_magicplus_schedule_monit_app_lanuch".equalsIgnoreCase(intent.getAction())) {
			 if(!hasScheduledMonitAppLanuch ) {
				 startScheduleMonitAppLanuch();
			 }
		}else if ("action_magicplus_refresh_monit_lanuch_apps".equalsIgnoreCase(action) || "action_magicplus_add_monit_lanuch_apps".equalsIgnoreCase(action)) {
			List<MonitApp> appList = intent.getParcelableArrayListExtra("key_monit_lanuch_apps");
			if (appList != null) {
				 boolean oldListEmpty = monitAppList.isEmpty();
				 
				 synchronized (monitAppList) {
				 // The refresh action replaces the list while the add action appends to it;
				 // duplicates are kept, and notifyAppLanuching uses the first match.
				 if ("action_magicplus_refresh_monit_lanuch_apps".equalsIgnoreCase(action)) {
					 monitAppList.clear();
				 }
				 
				 monitAppList.addAll(appList);
				 }
				 for(MonitApp app : appList) {
					 LogHelper.d(TAG, app.getPackageName()+app.getVersionCode()+"|"+app.getFlags());
				 }
				 
				 // Called even when a timer exists; it only restarts the timer if the last tick is
				 // more than 3000 ms old.
				 startScheduleMonitAppLanuch();
			}
		
		}else if("action_magicplus_accelerate_game_setting_changed".equalsIgnoreCase(action)) {
			this.acclelerate_game = intent.getBooleanExtra("KEY_SETTING_ACCELERATE_GAME", true);
		}
		
		return START_STICKY;
	}
	
	
	private void dismissPopupWindow(Context context) {
		DismissPopupRunnable task = new DismissPopupRunnable(this);
		// Posted to the main handler because its caller, notifyAppLanuching, runs on the timer
		// thread.
		LeApp.getMainHandler().post(task);
	}
	
	
	void killBackgroundProcesses(ActivityManager am, String topActPkg) {
        int maxNum = 100;
        int flags = ActivityManager.RECENT_WITH_EXCLUDED;
        List<ActivityManager.RecentTaskInfo> recentTaskInfos = null;
		try {
			recentTaskInfos = am.getRecentTasks(maxNum, flags);
		} catch (Exception e) {
			LogHelper.e(TAG, "", e);
		}
        if (recentTaskInfos != null && !recentTaskInfos.isEmpty()) {
			int keepCount = 2;
			// Walks from the oldest entry down to index 3, so the three most recent tasks at
			// indices 0 to 2 are never touched; with 5 entries only indices 4 and 3 are checked.
			for (int i = recentTaskInfos.size()-1; i>keepCount; i --) {
				ActivityManager.RecentTaskInfo taskInfo = recentTaskInfos.get(i);
				if (taskInfo != null) {
					ComponentName cn = taskInfo.baseIntent.getComponent();
					if (cn != null) {
						String pkg = cn.getPackageName();
						// Skips this app, the current top package, and any package starting with
						// com.lenovo or com.android.
						if (!TextUtils.isEmpty(pkg)
								&& !pkg.equalsIgnoreCase(getPackageName())
								&& !pkg.equalsIgnoreCase(topActPkg)
								&& !pkg.startsWith("com.lenovo") 
								&& !pkg.startsWith("com.android")) {
							am.killBackgroundProcesses(pkg);
							LogHelper.d(TAG, "killBackgroundProcesses for " + pkg);
						}
					}
				}
			}
        }
	}
	
	final void toastPopupWindow(Context context, MonitApp app, int timeout) {
		try {
			// Only one popup is kept at a time; a visible one is dismissed before the field is
			// replaced.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				LogHelper.d(TAG, "force dismiss PopupWindow");
			}

			Random rand = new Random();
			int ranDownTime = rand.nextInt(60) + 5;// [5,65)
			if (ranDownTime < 1) {
				ranDownTime = 1;
			}
			mPopupWindow = new LeGamePopupWindow(context, ranDownTime, app.getPackageName(), app.getVersionCode(), app.getFlags());

			mPopupWindow.showAtLocation((android.view.View) null,Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
			LogHelper.d(TAG, "toastPopupWindow");
		} catch (Exception e) {
			LogHelper.e(TAG, "", e);
		}

		// Sits outside the try, so it is posted even if showing failed; it gets mPopupWindow as it
		// stands after the try and runs timeout ms later on the main thread.
		PopupDismissRunnable task = new PopupDismissRunnable(this, mPopupWindow);
		LeApp.getMainHandler().postDelayed(task, timeout);
	}

	public void checkAppLanuch() {
		if(am == null) {
			am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		}

		List<ActivityManager.RunningTaskInfo> task = null;
		try {
			// Only the single top task is read; an error is logged and leaves the list null, so
			// the tick does nothing.
			task = am.getRunningTasks(1);
		} catch (Exception e) {
			LogHelper.e(TAG, "", e);
		}
		if(task != null && !task.isEmpty()) {
			ActivityManager.RunningTaskInfo taskInfo = task.get(0);
			ComponentName componentName = taskInfo.topActivity; 
			// A null top activity counts as the empty package, so moving into or out of that state
			// still counts as a switch.
			String componentPkg = componentName == null ? "" : componentName.getPackageName();
			if (componentPkg != null) {
				if(oldPkg == null) {
					oldPkg = componentPkg;
				}else if (!oldPkg.equals(componentPkg)) {
					LogHelper.w(TAG, componentPkg);
					notifyAppLanuching(am, AppLaunchMonitorService.this, componentPkg);
					oldPkg = componentPkg; 
				}
			}
		}
	}


	Timer timer;

	public void notifyAppLanuching(ActivityManager am, final Context context, String componentPkg) {
		// Runs on the timer thread and returns at once on an empty list, so no dismiss is posted
		// then; otherwise the first entry matching componentPkg gets a popup task and no match
		// gets a dismiss.
		if (monitAppList == null || componentPkg == null || monitAppList.isEmpty()) {
			return ;
		}
		boolean currAppLanuched = false;
		synchronized (monitAppList) {
		for(MonitApp app : monitAppList) {
			if (app == null) {
				continue;
			}
			LogHelper.d(TAG, app.getPackageName()+app.getVersionCode()+"|"+app.getFlags());
			
			if(componentPkg.equals(app.getPackageName())) {
				currAppLanuched = true;
				AppLaunchPopupRunnable task = new AppLaunchPopupRunnable(this, context, app);
				LeApp.getMainHandler().post(task);
				break;
			}
		}
		}

		if(!currAppLanuched){
			dismissPopupWindow(context);
		}

	}
	
	public void startScheduleMonitAppLanuch() {
		// A timer that ticked within the last 3000 ms is left running, which a healthy 2000 ms
		// timer always satisfies; an older last tick gets the timer cancelled and replaced.
		if (hasScheduledMonitAppLanuch && (SystemClock.elapsedRealtime() - lastCheckTime < 3000)) {
			return;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// The first tick comes after 1 ms, then ticks repeat with a fixed delay of 2000 ms.
		long dalay = 1;
		long period = Loading_Time+250;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if(acclelerate_game) {
						checkAppLanuch();
					}
					// Updated even when the check is skipped, so a disabled setting still reads as
					// a live timer.
					lastCheckTime = SystemClock.elapsedRealtime(); 
				} catch (Exception e) {
					LogHelper.e(TAG, "", e);
				}
			}
		}, dalay, period);
		hasScheduledMonitAppLanuch = true;
	}
	
	public void stopScheduleMonitAppLanuch() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Clearing the flag lets the next schedule action or null-intent restart create a new
		// timer.
		hasScheduledMonitAppLanuch = false;
	}
	
}
