/*
 * Posts and clears this app's status bar notifications: one announcing a saved file and one
 * reporting a failed connection. Tapping either one opens an ACTION_VIEW intent for an app URI.
 * getInstance must be called before either method, because it stores the context and notification
 * manager in the static fields they read. Both methods do nothing when
 * AppUtil2.isAppStoreVersionInRange reports true for that context.
 */
package com.lenovo.magicplus.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.magicplus.R;

public class NotificationHelper {
	
	private static NotificationHelper instance = new NotificationHelper();
	private static NotificationManager notificationManager = null;
	private static Context context = null;
	
	public static NotificationHelper getInstance(Context p_context){
		// Each call replaces the stored context, so later notifications use the context of the
		// most recent caller.
		NotificationHelper.context = p_context;
		if (null == notificationManager){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return instance;
	}
	
	public void showFileNotification(String savePath){
		if (AppUtil2.isAppStoreVersionInRange(context)){
			return;
		}
		if (null == notificationManager){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// A fixed id means a newer file notification replaces an older one instead of stacking
		// next to it.
		int _id = 10001;
		String mTitle = context.getResources().getString(R.string.app_name);
		String mText = context.getResources().getString(R.string.magic_file_notify);
		
		Notification mNotification = new Notification();
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.magicplus_ee_icon_online_mini;
		mNotification.tickerText = mText;
		mNotification.when = System.currentTimeMillis();
		
		Intent mIntent = new Intent();
		mIntent.setAction(Intent.ACTION_VIEW);
		Uri magicUri = Uri.parse("magicplus://app.example/file.do");
		mIntent.setData(magicUri);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The saved path reaches the handling activity as the savepath extra.
		mIntent.putExtra("savepath", savePath);
		
		// The notification id doubles as the request code. FLAG_UPDATE_CURRENT replaces the extras
		// of an existing matching PendingIntent, so the newest save path is the one delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(context, _id, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.setLatestEventInfo(context, mTitle, mText, contentIntent);
		notificationManager.notify(_id, mNotification);
	}
	
	public void updateConnectFailNotification(boolean show){
		if (AppUtil2.isAppStoreVersionInRange(context)){
			return;
		}
		if (null == notificationManager){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		int _id = 10002;
		// Passing false cancels id 10002, so the same method both shows and clears the failure
		// notice.
		if (!show){
			notificationManager.cancel(_id);
		} else {
			String mTitle = context.getResources().getString(R.string.magic_connect_fail_title);
			String mText = context.getResources().getString(R.string.magic_connect_fail_summary);
			
			Notification mNotification = new Notification();
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.icon = R.drawable.magicplus_ee_icon_online_mini;
			mNotification.tickerText = mText;
			mNotification.when = System.currentTimeMillis();
			
			Intent mIntent = new Intent();
			mIntent.setAction(Intent.ACTION_VIEW);
			Uri magicUri = Uri.parse("magicplus://app.example/connect_fail.do");
			mIntent.setData(magicUri);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, _id, mIntent,
	                PendingIntent.FLAG_UPDATE_CURRENT);
			
			mNotification.setLatestEventInfo(context, mTitle, mText, contentIntent);
			notificationManager.notify(_id, mNotification);
		}
	}
	
}
