/*
 * Keeps up to ten feedback strings, a saved edit draft and a new-response flag in a private
 * SharedPreferences file. The singleton binds the static sp and editor on its first getInstance
 * call, and every other method uses them, so getInstance must run first. Feedback items live in a
 * static in-memory queue loaded from keys feedback_0 to feedback_9; addOneFeedBackData changes
 * only memory, and saveAllFeedBackData writes the queue back on a new thread.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.LinkedList;

public class FeedBackDataProvider {
    private static final String FLAG_KEY = "feedback_flag";
    private static final String FLAG_BACKUP = "feedback_backup";
    private static final String FLAG_SP = "feedback_";
    private static final String FEED_BACK_SP = "feed_back_sp";
	private static SharedPreferences sp = null;
	private static SharedPreferences.Editor editor = null;
	private static FeedBackDataProvider feedbackProvider = null;
	static LinkedList<String> feedBackDataList = null;
	/**
	 * Both the queue capacity and the number of stored slots read back.
	 */
	private int MAX_SIZE = 10;
	private static String TAG = "FeedBackDataProvider";
	private FeedBackDataProvider() {
		// Do nothing
	}

	/**
	 * 获取实例对象
	 */
	public static FeedBackDataProvider getInstance(Context context) {
		if (feedbackProvider == null) {
			feedbackProvider = new FeedBackDataProvider();
			// The context is used only on this first call; later calls return the existing
			// instance whatever context they pass.
			sp = context.getSharedPreferences(FEED_BACK_SP, Context.MODE_PRIVATE);
			editor = sp.edit();
		}
		return feedbackProvider;
	}

	/**
	 * Writes slot pos and commits synchronously; failures are only logged.
	 */
	final void saveOneFeedBackData(int pos,String feedBackStr){
	    try {
	        LogHelper.d(TAG, "Save one feedback:" + feedBackStr);
	        editor.putString(FLAG_SP + pos, feedBackStr);
            editor.commit();	        
	    } catch (Exception e) {
            LogHelper.w(TAG, "Save one feedback error:" + feedBackStr);
	    }
	}
	
	public void addOneFeedBackData(String feedBackStr){
	    try {
	        // Loads the saved items first so new feedback is added to them instead of to an empty
	        // queue.
	        if(feedBackDataList == null){
	            getFeedBackData();
	        } 
            // At capacity the oldest item is dropped first, so with ten items a new one evicts the
            // head and the size stays ten.
            if (feedBackDataList.size() < MAX_SIZE){
                feedBackDataList.offer(feedBackStr);
            } else {
                String item = feedBackDataList.poll();
                LogHelper.d(TAG, "Remove feedback:" + item);
                feedBackDataList.offer(feedBackStr);
            }
	        LogHelper.d(TAG, "add one feedback:" + feedBackStr);            
        } catch (Exception e) {
            LogHelper.w(TAG, "add one feedback error:" + feedBackStr);
        }
	}
	
	public void clearBackupEditData() {
        try {
            LogHelper.d(TAG, "clearBackupEditData!");
            // An empty string reads back from getBackupEditData the same as a missing key.
            editor.putString(FLAG_BACKUP, "");
            editor.commit();
        } catch (Exception e) {
            LogHelper.w(TAG, "saveBackupEditData error!");
        }
	}
	
    public String getBackupEditData() {
	    String data = "";
        try {
            data = sp.getString(FLAG_BACKUP, "");
        } catch (Exception e) {
            LogHelper.w(TAG, "getBackupEditData error!");
        }
        return data;
    }

    public LinkedList<String> getFeedBackData() {
        try {
            // Rebuilds the queue from storage on each call, discarding additions not yet saved.
            feedBackDataList = new LinkedList<String>();
            for (int i = 0; i < MAX_SIZE; i++) {
                String item = sp.getString(FLAG_SP + i, "");
                // Empty slots are skipped, so gaps close up and later items move toward the head.
                if(!TextUtils.isEmpty(item)){
                    feedBackDataList.offer(item);
                }
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "getFeedBackData error!");
        }
        return feedBackDataList;
    }
    
	public boolean getHasNewResponse() {
	    boolean flag = false;
		try {
		    flag = sp.getBoolean(FLAG_KEY, false);
		} catch (Exception e) {
            LogHelper.w(TAG, "Get feedback_flag error!");
		}
		return flag;
	}
	
	public void saveAllFeedBackData(){
	    // feedBackDataList must already be loaded, since copying a null list throws. The copy lets
	    // the writer thread iterate while the shared queue keeps changing; slots are written from
	    // 0 in queue order, and slots past the snapshot size keep their old values.
	    final LinkedList<String> snapshot = new LinkedList<String>(feedBackDataList);
	    new Thread(new Runnable(){
	        @Override
            public void run() {
	            for (int i = 0; i < snapshot.size(); i++) {
	                String item = snapshot.get(i);
	                saveOneFeedBackData(i, item);
                }
	        }
	    }).start();
	}
	
	public void saveBackupEditData(String editData) {
        try {
            LogHelper.d(TAG, "saveBackupEditData:" + editData);
            editor.putString(FLAG_BACKUP, editData);
            editor.commit();
        } catch (Exception e) {
            LogHelper.w(TAG, "saveBackupEditData error!");
        }
	}
	
	public void setHasNewResponse(boolean newResponse) {
	    try {
            editor.putBoolean(FLAG_KEY, newResponse);
            editor.commit();
	    } catch (Exception e) {
            LogHelper.w(TAG, "Save feedback_flag error!");	        
        }
	}
	
}
