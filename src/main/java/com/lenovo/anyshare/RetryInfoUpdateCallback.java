/*
 * Rewrites the total-info text as the retry label plus retry count / retry item count, reaching
 * the activity through the listener's SendProgressOwner. Unlike RetryInfoCallback, it changes no
 * view's visibility.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

class RetryInfoUpdateCallback extends ErrorCallback{
	
	final RetryOnlineListener owner;
	
	RetryInfoUpdateCallback(RetryOnlineListener b){
		
		this.owner = b;
		
	}

	@Override
	public void callback(Exception e) {
		
		((TextView) owner.owner.activity.findViewById(ResourceHelper.getIdentifier(owner.owner.activity, "id", "finish_total_info"))).setText(
				owner.owner.activity.getString(ResourceHelper.getIdentifier(owner.owner.activity, "string", "anyshare_send_button_retry_info")) + SendProgressActivity.getRetryCount(owner.owner.activity) + "/" + SendProgressActivity.getRetryItems(owner.owner.activity).size());
		
	}

}
