/*
 * Ends the whole process with exit status 0 when the dialog button it is attached to is pressed,
 * whichever button that is.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

	final VersionMismatchActivity activity;

	ExitDialogListener(VersionMismatchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}
}
