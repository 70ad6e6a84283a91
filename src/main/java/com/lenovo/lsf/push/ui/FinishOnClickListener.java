/*
 * Dialog button handler that finishes the owning activity whatever button was pressed, the same
 * effect as FinishDialogClickListener.
 */
package com.lenovo.lsf.push.ui;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	final DisplayActivity activity;
	
	FinishOnClickListener(DisplayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
