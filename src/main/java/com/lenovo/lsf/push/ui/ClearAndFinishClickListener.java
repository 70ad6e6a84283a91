/*
 * Dialog button handler that removes the activity's download record, starts its download task and
 * then finishes the activity, in that order, whichever button was pressed.
 */
package com.lenovo.lsf.push.ui;

import android.content.DialogInterface;

class ClearAndFinishClickListener implements DialogInterface.OnClickListener {
	final DisplayActivity activity;
	
	ClearAndFinishClickListener(DisplayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDownloadRecord();
		activity.startDownloadTask();
		activity.finish();
	}
}
