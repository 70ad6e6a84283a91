/*
 * Dialog button handler that sends any button press to the owning DisplayActivity's download
 * action, whichever button was pressed.
 */
package com.lenovo.lsf.push.ui;

import android.content.DialogInterface;

class ActionDialogClickListener implements DialogInterface.OnClickListener {
	final DisplayActivity activity;
	
	ActionDialogClickListener(DisplayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onDownloadClicked();
	}
}
