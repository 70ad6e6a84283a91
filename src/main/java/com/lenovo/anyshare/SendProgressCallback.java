/*
 * Removes a finished transfer from the list and refreshes the summary. The entry leaves the item
 * map and the list, and then the progress circle, percent text and size/time info are updated. At
 * 100 percent the send-finished step is queued.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class SendProgressCallback extends ErrorCallback{
	
	final SendProgressActivity activity;
	
	final TransferItem item;
	
	public SendProgressCallback(SendProgressActivity activity, TransferItem item) {
		
		this.activity = activity;
		
		this.item = item;
		
	}

	@Override
	public void callback(Exception e) {

		int index = SendProgressActivity.getItems(activity).indexOf(this.item);
		
		// The index is read before anything is removed, because the list entry is removed by that
		// position.
		SendProgressActivity.onItemRemoved(activity, index);
		
		SendProgressActivity.getItemMap(activity).remove(this.item.source.getId());

		SendProgressActivity.getItems(activity).remove(index);

		SendProgressActivity.updateListView(activity);

		SendProgressActivity.getProgressCircle(activity).setMinRadius(SendProgressActivity.getResultView(activity).getWidth() / 2);

		int i = (int) SendProgressActivity.getProgressPercent(activity);

		SendProgressActivity.getProgressCircle(activity).setProgress(i);

		SendProgressActivity.getPercentView(activity).setText(String.valueOf(i) + "%");

		long l1 = SendProgressActivity.getTotalSize(activity);

		// Whole seconds plus one: 2500 ms elapsed gives 2500/1000 + 1 = 3.
		int duration = (int) ((SendProgressActivity.getEndTime(activity) - SendProgressActivity.getStartTime(activity)) / 1000L + 1L);

		String duration2 = SizeFormatter.formatSize(l1);

		SendProgressActivity.getInfoView(activity).setText(activity.getString(ResourceHelper.getIdentifier(activity, "string", "anyshare_send_progress_information"), duration2, duration));

		if (i == 100) {

			TaskExecutor.execDelayed(new SendProgressFinishCallback(this) , 0L , 200L);

		}
		
	}

}
