/*
 * Scrolls the transfer list so the item sits two rows below the top of the list, then refreshes
 * that item.
 */
package com.lenovo.anyshare;

import android.widget.ListView;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class ScrollToItemCallback extends ErrorCallback{

	final SendProgressActivity activity;
	
	final TransferItem item;

	public ScrollToItemCallback(SendProgressActivity activity ,
			final TransferItem item) {
		
		this.activity = activity;
		
		this.item = item;
		
	}

	@Override
	public void callback(Exception e) {
		int index = SendProgressActivity.getItems(activity).indexOf(item);

		// Index 5 selects position 3. Indexes 0 and 1, and -1 for an item not in the list, select
		// position 0.
		if (index >= 2) {
			index -= 2;

		} else {

			index = 0;
		}
		ListView view = (ListView) activity.findViewById(ResourceHelper
				.getIdentifier(activity, "id", "express_progress_listview"));
		if (view.getSelectedItemPosition() != index) {

			view.setSelection(index);

		}
		SendProgressActivity.updateItem(activity, item);
	}

}
