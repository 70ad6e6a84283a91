/*
 * Dialog button listener that only dismisses the dialog; it is used as the negative button of the
 * AlertDialog confirm dialog.
 */
package com.lenovo.apkmgr.installed;

import android.content.DialogInterface;

final class DeleteDialogNoListener implements DialogInterface.OnClickListener {
	DeleteDialogNoListener(UninstallPage page) {
		owner = page;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	final UninstallPage owner;
}
