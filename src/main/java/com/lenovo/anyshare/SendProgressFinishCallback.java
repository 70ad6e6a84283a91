/*
 * Follow-up to SendProgressCallback, queued with a delay at 100 percent, that calls the activity's
 * send-finished handler.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

class SendProgressFinishCallback extends ErrorCallback{

	final SendProgressCallback owner;
	
	SendProgressFinishCallback(SendProgressCallback sendProgressCallback) {

		this.owner = sendProgressCallback;
		
	}
	@Override
	public void callback(Exception e) {

		SendProgressActivity.onSendFinished(this.owner.activity);
		
	}

}
