/*
 * Redisplays the activity's transfer items by passing its own item list back to showItems.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class RefreshListCallback extends ErrorCallback{

	final SendProgressActivity activity;
	
	public RefreshListCallback(SendProgressActivity sendProgressActivity) {
		this.activity = sendProgressActivity;
	}
	@Override
	public void callback(Exception e) {
		
		SendProgressActivity.showItems(this.activity, SendProgressActivity.getItems(activity));
		
	}

}
