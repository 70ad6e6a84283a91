/*
 * Cancel handler for a dialog: when the dialog is cancelled, for example with the back key, the
 * owning activity finishes.
 */
package com.lenovo.lsf.push.ui;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	final DisplayActivity activity;
	
	FinishOnCancelListener(DisplayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
