/*
 * Shows retry progress on the send result screen. The total-info view is made visible and the
 * retry-info view hidden. The total text becomes the retry label followed by retry count / retry
 * item count; for example, count 1 with 3 items reads label + "1/3".
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.TextView;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

class RetryInfoCallback extends ErrorCallback{

	final SendProgressOwner owner;
	
	RetryInfoCallback(SendProgressOwner b){
		
		this.owner = b;
		
	}
	
	@Override
	public void callback(Exception e) {

		owner.activity.findViewById(ResourceHelper.getIdentifier(owner.activity, "id", "finish_total_info")).setVisibility(View.VISIBLE);

		owner.activity.findViewById(ResourceHelper.getIdentifier(owner.activity, "id", "finish_retry_info")).setVisibility(View.GONE);

		((TextView) owner.activity.findViewById(ResourceHelper.getIdentifier(owner.activity, "id", "finish_total_info"))).setText(owner.activity.getString(ResourceHelper.getIdentifier(owner.activity, "string", "anyshare_send_button_retry_info")) + SendProgressActivity.getRetryCount(owner.activity) + "/" + SendProgressActivity.getRetryItems(owner.activity).size());
		
	}

}
