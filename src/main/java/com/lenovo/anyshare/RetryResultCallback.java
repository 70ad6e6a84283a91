/*
 * Records the result of one retried transfer. For an item in the retry list, a true restart adds a
 * success. When the retry count equals the retry item count, the final success count is shown;
 * otherwise the count advances and "count/total" is shown. Every item is then refreshed in the
 * list.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class RetryResultCallback extends ErrorCallback{
	
	final TransferItem item;
	
	final SendProgressActivity activity;
	
	final boolean restart;
	
	public RetryResultCallback(SendProgressActivity activity, TransferItem item , boolean restart) {
		
		this.activity = activity;
		
		this.item = item;
		
		this.restart = restart;
		
	}

	@Override
	public void callback(Exception e) {

		if(SendProgressActivity.getRetryItems(activity).contains(item)){
			
			if(this.restart){
				
				SendProgressActivity.incrementRetrySuccessCount(activity);
				
			}
			
			if(SendProgressActivity.getRetryCount(activity) == SendProgressActivity.getRetryItems(activity).size()){
				
				((TextView) activity.findViewById(ResourceHelper
						.getIdentifier(activity, "id", "finish_total_info")))
						.setText(activity
								.getString(
										ResourceHelper.getIdentifier(activity ,
												"string" ,
												"anyshare_send_button_retry_result") ,
										SendProgressActivity.getRetrySuccessCount(activity)));
				
				// Clearing the list means later results for these items skip the retry branch.
				SendProgressActivity.getRetryItems(activity).clear();
				
			}else{
				
				// With 3 retry items and count 2, this moves the count to 3 and shows 3/3; the
				// next result then reaches the final branch.
				SendProgressActivity.incrementRetryCount(activity);

				((TextView) activity.findViewById(ResourceHelper.getIdentifier(activity,
						"id", "finish_total_info")))

				.setText(activity.getString(ResourceHelper.getIdentifier(activity,
						"string", "anyshare_send_button_retry_info"))
						+ SendProgressActivity.getRetryCount(activity) + "/"
						+ SendProgressActivity.getRetryItems(activity).size());

			}
			
		}
		
		SendProgressActivity.updateItem(activity, item);
		
		SendProgressActivity.updateListView(activity);

	}

}
