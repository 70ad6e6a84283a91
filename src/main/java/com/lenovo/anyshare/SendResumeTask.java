/*
 * Runnable that sends a message with the item's source id and name through the activity's first
 * resume connection.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class SendResumeTask implements Runnable{

	final SendProgressActivity activity;
	
	final TransferItem item;
	
	public SendResumeTask(SendProgressActivity activity, final TransferItem item) {
		
		this.activity = activity;
		
		this.item = item;
		
	}
	@Override
	public void run() {

		((ShareListener) SendProgressActivity.getResumeConnection(activity).get(0)).onMessage(item.source.getId(), item.source.getName());
		
	}

}
