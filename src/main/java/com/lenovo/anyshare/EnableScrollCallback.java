/*
 * When sending ends, turns the scroll bar and fast scrolling back on for the transfer list, then
 * calls the activity's send-finished handler.
 */
package com.lenovo.anyshare;

import android.widget.ListView;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class EnableScrollCallback extends ErrorCallback{

	final SendProgressActivity activity;
	
	public EnableScrollCallback(SendProgressActivity activity) {

		this.activity = activity;
		
	}

	@Override
	public void callback(Exception e) {
		
		// The list view is looked up by resource name each time the callback runs.
		ListView listview = (ListView) activity.findViewById(ResourceHelper.getIdentifier(activity, "id", "express_progress_listview"));

		listview.setVerticalScrollBarEnabled(true);

		listview.setFastScrollEnabled(true);

		SendProgressActivity.onSendFinished(activity);
		
	}

}
