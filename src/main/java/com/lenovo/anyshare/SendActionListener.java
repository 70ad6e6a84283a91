/*
 * Dialog handler whose confirm action calls the activity's onConfirmed; cancelling does nothing.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class SendActionListener extends BaseDialogFragment{

	final SendProgressActivity activity;
	
	public SendActionListener(SendProgressActivity activity) {
		
		this.activity = activity;
		
	}
	@Override
	public void onConfirm() {
		
		SendProgressActivity.onConfirmed(activity);
		
	}

	@Override
	public void onCancel() {
		
	}

}
