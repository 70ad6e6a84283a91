/*
 * Dialog button listener that only dismisses the dialog; it is used as the cancel button of the
 * DialogFactory confirm dialog.
 */
package com.lenovo.apkmgr.installed;

import android.content.DialogInterface;

final class DeleteDialogCancelListener implements DialogInterface.OnClickListener {
	DeleteDialogCancelListener(UninstallPage page) {
		owner = page;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	final UninstallPage owner;
}
