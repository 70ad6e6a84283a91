/*
 * Starts sending the selected items. It registers the activity on the first send connection, reads
 * the user id and selection key from the start intent's extras, fetches the selected list from
 * ObjectStore and sends it in chunks.
 */
package com.lenovo.anyshare;

import android.os.Bundle;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

import java.util.List;

public class SendStartTask extends BaseTask{

	final SendProgressActivity activity;
	
	public SendStartTask(SendProgressActivity sendProgressActivity) {

		this.activity = sendProgressActivity;
		
	}

	@Override
	public void callback(Exception error) {
		
	}

	@Override
	public void execute() {
		
		ShareListener listener = (ShareListener) SendProgressActivity.getSendConnection(activity).get(0);
		
		listener.addListener(activity);

		int start = 0;
		
		int end = 5;

		Bundle bundle = activity.startIntent.getExtras();

		Preconditions.checkNotNull(bundle);

		if (bundle != null) {
			
			String id = bundle.getString("useid");

			String key = bundle.getString("select_items");

			Logger.v("UI.Progress.Send", "userid : " + id + ", key : " + key);

			Preconditions.checkNotNull((Object) key);

			List list = (List) ObjectStore.get(key);

			Logger.v("UI.Progress.Send", "selected : " + list);

			if (list != null) {

				int i = list.size();

				// Sends the selection in batches of five.
				for (;end < i;) {

					SendProgressActivity.sendItems(activity, list.subList(start, end), id, listener);

					start = end;

					end += 5;

				}

				// This final call sends whatever remains. Twelve items go as 0-5, 5-10 and 10-12;
				// five items skip the loop and go as 0-5; an empty list still makes one call with
				// an empty chunk.
				SendProgressActivity.sendItems(activity, list.subList(start, i), id, listener);

			}
			
		}
		
	}

}
