/*
 * Posts a rotating status notification when an intent arrives, running on the IntentService worker
 * thread and throttled by a stored timestamp. onHandleIntent first checks shouldNotify, and then
 * prepareNotification picks the title and text from string arrays using a stored index. One of
 * those entries needs the total app cache size. getAppCacheSize collects it through asynchronous
 * StatsObserver callbacks that add into the static counters, while this thread polls until every
 * package has reported.
 */
package com.lenovo.magicplus.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class PushService extends IntentService {

	private static final int PUSH_ID = 10000;
	private String notificationText;
	private String notificationTitle;
	private Context context;
    /**
     * These counters are written by StatsObserver callbacks and read by the polling loop in
     * getAppCacheSize. Being volatile makes the callback updates visible to that loop.
     */
    static volatile long totalCacheSize = 0;
    static volatile int completedCount = 0;

    public PushService() {
    	this("MagicPlusPushService");
    }
	
	public PushService(String name) {
		super(name);
	}

	/**
	 * Returns true, and stores the current time, when the clock is past the stored time and either
	 * a full day has passed or the weekday differs. For example, last 23:00 and now 01:00 the next
	 * day passes, while 09:00 and 20:00 on the same day do not. A clock earlier than the stored
	 * time returns false and leaves the timestamp unchanged.
	 */
	private boolean shouldNotify() {
		boolean ret = false;
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		long timeLast = sp.getLong("push_noti_time", 0);
		long timeNow = System.currentTimeMillis();
		if (timeNow > timeLast) {
			if ((timeNow - timeLast) < 24 * 60 * 60 * 1000) {
				Date last = new Date(timeLast);
				Date now = new Date(timeNow);
				if (last.getDay() == now.getDay()) {
					return ret;
				}
			}
			sp.edit().putLong("push_noti_time", timeNow).commit();
			ret = true;
		}
		return ret;
	}

	/**
	 * Stored index values 0 to 2 select the matching content entry and title, and any other value
	 * resets to 0. Storing index+1 makes successive calls cycle 0, 1, 2, 0, because 3 falls into
	 * the default case. Only entry 1 pays for a cache scan. Results go into the two fields; the
	 * returned string is always empty.
	 */
	private String prepareNotification() {
		String ret = "";
		final String[] contents = context.getResources().getStringArray(R.array.push_status_contents);
		final String[] titles = context.getResources().getStringArray(R.array.push_status_titles);
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		int index = sp.getInt("push_noti_index", 0);
		switch (index) {
		case 0:
			notificationText = contents[0];
			break;
		case 1:
			notificationText = String.format(contents[1], getAppCacheSize());
			break;
		case 2:
			notificationText = contents[2];
			break;
		default:
			index = 0;
			notificationText = contents[0];
			break;
		}
		notificationTitle = titles[index];
		// The titles array must have at least three entries, because index can be 2 here.
		sp.edit().putInt("push_noti_index", index + 1).commit();
		return ret;
	}

    /**
     * Resets the shared counters and requests each installed package's stats through
     * getPackageSizeInfo, found by reflection. It then sleeps in 500 ms steps until the callback
     * count reaches the package count. Any exception is logged, and whatever total has been
     * gathered is formatted as a readable size.
     */
    private String getAppCacheSize(){
    	totalCacheSize = 0;
    	completedCount = 0;
    	PackageManager pm = context.getPackageManager();
    	try {
			Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			List<PackageInfo> pkgList = pm.getInstalledPackages(0);
			int count = pkgList.size();
			for(int i = 0 ; i < count; i++){
				PackageInfo packageInfo = pkgList.get(i);
				// A new observer is created for each package, and each reply arrives
				// asynchronously and bumps completedCount.
				method.invoke(pm, packageInfo.packageName, new StatsObserver(this));
			}
			while (completedCount < count) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			Logger.errorWithThrowable("MagicPlusPushService", "get package size error", e);
			e.printStackTrace();
		}
		Logger.debug("MagicPlusPushService", "getAppCache , cacheSize = " + totalCacheSize );
    	return Formatter.formatFileSize(context, totalCacheSize);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("MagicPlusPushService", "onDestroy Finish");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This must be set before shouldNotify and prepareNotification, which read preferences and
		// resources through it.
		context = this;
		Logger.debug("MagicPlusPushService", "onHandleIntent Start");
		if (!shouldNotify()) return;
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		prepareNotification();
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.magicplus_ee_icon_online_mini;
		notification.tickerText = notificationText;
		notification.when = System.currentTimeMillis();
		
		Intent appIntent = new Intent();
		appIntent.setAction("com.lenovo.magicplus.action.Main");
		appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code PUSH_ID with FLAG_UPDATE_CURRENT reuses one pending intent across posts,
		// and notifying with the same id replaces any earlier notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 
				PUSH_ID, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, notificationTitle, notificationText, pendingIntent);
		
		nm.notify(PUSH_ID, notification);
		Logger.debug("MagicPlusPushService", "onHandleIntent Finish");
	}

}
