/*
 * Turns cached uninstall feedback into server requests and submits them in the background when a
 * broadcast arrives, but only if LeAppStoreUtil.isAppStoreExist returns false and a network is
 * connected. onReceive records the context and network type, then starts a thread running the
 * inner Runnable. The Runnable reads and empties the SharedPreferences cache, then posts each
 * request through AmsSession. On mobile data it stops at the first request under seven days old
 * and sets an alarm that rebroadcasts to this receiver. Requests not yet sent are written back
 * ahead of entries cached in the meantime, and both cache accesses lock on
 * UninstallFeedbackDialog.class.
 */
package com.lenovo.leos.appstore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.ams.LocalManageUninstallFeedbackCommitRequest;
import com.lenovo.leos.appstore.activities.localmanage.UninstallFeedbackDialog;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UninstallFeedbackCommitReceiver extends BroadcastReceiver {

	private static final String TAG = "UninstallFeedbackCommitReceiver";
	private Thread feedbackCommitor;
	/**
	 * Set in onReceive before the thread starts; the inner Runnable reads it for preferences, the
	 * alarm and AmsSession.
	 */
	private Context context;
	/**
	 * Static, so it holds the state from the latest broadcast; run reads it to decide whether the
	 * seven-day delay applies.
	 */
	private static String netState;
    private static final String NET_STATE_WIFI = "wifi";
    private static final String NET_STATE_MOBILE = "mobile";
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!LeAppStoreUtil.isAppStoreExist(context)){
			this.context = context;
			feedbackCommitor = new Thread(new UninstallFeedbackCommitorRunnable());

			// Mobile needs a connection that is not wifi; if neither branch matches, the thread is
			// never started and the cache stays untouched.
			if (Tool.isConnection(context) && !Tool.isWifi(context) && Tool.isMobile(context)) {
				netState = NET_STATE_MOBILE;
				LogHelper.i(TAG,"移动网络状态");				
				feedbackCommitor.start();
			 } else if(Tool.isConnection(context) && Tool.isWifi(context)) {
				netState = NET_STATE_WIFI;
				LogHelper.i(TAG,"wifi网络状态");
				feedbackCommitor.start();
			} else {
				LogHelper.i(TAG,"无网络状态");
			 }
		}
	}
	
	public class UninstallFeedbackCommitorRunnable implements Runnable {
		
		/**
		 * After the send loop this holds only requests that were not answered with 200 or were
		 * never tried.
		 */
		private LinkedList<LocalManageUninstallFeedbackCommitRequest> feedbackCommitRequestArray = new LinkedList<LocalManageUninstallFeedbackCommitRequest>();
		
		@Override
		public void run() {
			
			JSONObject data = null;
			String uninstallFeedbackRequestCache = null;
			
			// The cache is read and reset in one locked step, so entries other code adds under the
			// same lock during the upload survive and are merged back later.
			synchronized (UninstallFeedbackDialog.class) {
				SharedPreferences shared = context.getSharedPreferences("AppUninstallFeedbackCache", Context.MODE_PRIVATE);
				uninstallFeedbackRequestCache = shared.getString("feedbackCommitRequest", "[]");
				SharedPreferences.Editor editor = shared.edit();
				editor.putString("feedbackCommitRequest", "[]");
				editor.commit();
			}
			LogHelper.i(TAG, "UninstallFeedbackRequestCache:" + uninstallFeedbackRequestCache);

			try {
				JSONArray jsonArray = new JSONArray(uninstallFeedbackRequestCache);
				for(int i = 0; i < jsonArray.length(); i ++ ) {
					data = (JSONObject)jsonArray.get(i);
					LocalManageUninstallFeedbackCommitRequest feedbackCommitRequest = new LocalManageUninstallFeedbackCommitRequest();
					// Entries whose setData returns false are dropped and are not written back.
					boolean ret = feedbackCommitRequest.setData(data);
					if(ret == true) {
						feedbackCommitRequestArray.add(feedbackCommitRequest);
					}
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error returns before any request is sent and before saveNoCommitFeedback
				// runs.
				return;
			}
 
			LogHelper.i(TAG,"feedbackCommitRequestArray:" + feedbackCommitRequestArray.toString());
			LocalManageUninstallFeedbackCommitRequest feedbackCommitRequest = null;
			// i advances only on failure, because a removal shifts the next request into slot i:
			// [A,B,C] with A sent becomes [B,C] and i stays 0.
			for(int i=0; i < feedbackCommitRequestArray.size();) {
				feedbackCommitRequest = feedbackCommitRequestArray.get(i);
				
				if(NET_STATE_MOBILE.equals(netState)){
					long time = feedbackCommitRequest.time;
					// 604,800,000 ms fits in an int, so the product does not overflow before
					// widening.
					long sevenDays = 1000 * 60 * 60 * 24 * 7;
					// Example: time = now - 2 days gives sev = 5 days in ms, which is positive, so
					// the request is deferred.
					long sev = (time + sevenDays) - System.currentTimeMillis();
					
					// 移动网络下未满七天的反馈延后提交
					if(sev > 0 ){
						AlarmManager am;
						Intent alarmIntent;
						PendingIntent pi;

						am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						alarmIntent = new Intent(context, UninstallFeedbackCommitReceiver.class);
				        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent
				        // each time, so set replaces any earlier alarm.
				        pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
				        am.set(AlarmManager.RTC, time + sevenDays, pi);
				        // Ends the whole loop, so this request and all later ones stay in the list
				        // and are saved.
				        break;
					}
				}
				
				int ret = AmsSession.execute(context, feedbackCommitRequest, null).getCode();
				if(ret == 200){
					feedbackCommitRequestArray.remove(i);
					LogHelper.i(TAG,"feedbackCommitRequest:" + feedbackCommitRequest.getPost());
					continue;
				}					
				i++;
			}
			
			// Runs on success and failure alike, so unsent requests return to the cache.
			saveNoCommitFeedback();		
		}


		/**
		 * Puts the unsent requests, oldest first, before whatever the cache holds now, under
		 * the same lock used for the read in run.
		 */
		private void saveNoCommitFeedback() {
			LocalManageUninstallFeedbackCommitRequest tempFeedbackCommitRequest;
			
			synchronized (UninstallFeedbackDialog.class) {
				try {
					SharedPreferences shared = context.getSharedPreferences("AppUninstallFeedbackCache", Context.MODE_PRIVATE);
					String feedBackCache = shared.getString("feedbackCommitRequest", "[]");
					// Unsent requests are added first and the contents of the current cache follow
					// them.
					JSONArray jsonArray = new JSONArray();
					for(int i = 0; i < feedbackCommitRequestArray.size(); i ++ ) {
						tempFeedbackCommitRequest = feedbackCommitRequestArray.get(i);
						jsonArray.put(tempFeedbackCommitRequest.getPostData());
					}
					JSONArray cached = new JSONArray(feedBackCache);
					for(int i = 0; i < cached.length(); i ++ ) {
						jsonArray.put(cached.get(i));
					}
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("feedbackCommitRequest",jsonArray.toString());
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	
	}	
}
