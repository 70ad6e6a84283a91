/*
 * Dialog button handler that closes the owning DisplayActivity on any button press; the dialog and
 * the button index are ignored.
 */
package com.lenovo.lsf.push.ui;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {
	final DisplayActivity activity;
	
	FinishDialogClickListener(DisplayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
