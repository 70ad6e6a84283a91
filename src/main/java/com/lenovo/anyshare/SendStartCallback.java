/*
 * At the start of a send, shows the items, queues a delayed reset of the scroll view and records
 * an analytics event saying whether this user has been sent to before.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class SendStartCallback extends ErrorCallback{

	final SendProgressActivity activity;
	
	public SendStartCallback(SendProgressActivity activity) {
		
		this.activity = activity;
		
	}
	@Override
	public void callback(Exception e) {
		
		SendProgressActivity.showItems(activity, SendProgressActivity.getItems(activity));
		
		TaskExecutor.execDelayed(new ScrollResetCallback(this) , 0L , 500L);

		// Past user ids are kept joined in one preference string. A user not found there is
		// appended, so the next send to that user reports true.
		String userIdStr = new Preferences(activity).getString("hasSendUserList" , "");
		
		if(userIdStr.contains(SendProgressActivity.getUserId(activity))){
			
			Analytics.getInstance().onEvent(activity, "SendFixedFriends", "true");
		
		}else{
			
			Analytics.getInstance().onEvent(activity, "SendFixedFriends", "false");
			
			userIdStr += SendProgressActivity.getUserId(activity);
			
			new Preferences(activity).putString("hasSendUserList", userIdStr);
			
		}
		
	}

}
