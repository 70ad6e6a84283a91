/*
 * Sets the size and time labels to step/18 of the given total and of the send's duration.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class ProgressTickCallback extends ErrorCallback{
	
	final SendProgressActivity activity;
	
	final long ticks;
	
	final int step;
	
	public ProgressTickCallback(SendProgressActivity activity, long ticks, int step){
		
		this.activity = activity;
		
		this.ticks = ticks;
		
		this.step = step;
		
	}
	@Override
	public void callback(Exception e) {
		
		// Multiplication comes before division, so with ticks 9000 and step 6 the label shows
		// 9000*6/18 = 3000, and at step 18 it shows the full total.
		SendProgressActivity.getSizeView(activity).setText(SizeFormatter.formatSizeNumber(ticks * step / 18L));

		SendProgressActivity.getSizeUnitView(activity).setText(SizeFormatter.formatSizeUnit(ticks * step / 18L));

		// Duration is the activity's end time minus its start time, scaled by the same step/18.
		SendProgressActivity.getTimeView(activity).setText(SizeFormatter.formatDuration((SendProgressActivity.getEndTime(activity) - SendProgressActivity.getStartTime(activity)) * step / 18L));

		SendProgressActivity.getTimeUnitView(activity).setText(ContentActions.formatDurationUnit(activity, (SendProgressActivity.getEndTime(activity) - SendProgressActivity.getStartTime(activity)) * step / 18L));
		
	}

}
