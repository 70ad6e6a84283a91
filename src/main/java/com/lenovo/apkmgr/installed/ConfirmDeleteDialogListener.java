/*
 * Left-button handler of the custom delete-confirmation dialog: it cancels the dialog, then has
 * the browser delete its checked selected files.
 */
package com.lenovo.apkmgr.installed;

import android.content.DialogInterface;

class ConfirmDeleteDialogListener implements DialogInterface.OnClickListener {
	final InstalledAppsBrowser owner;
	ConfirmDeleteDialogListener(InstalledAppsBrowser owner) { this.owner = owner; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.deleteSelectedApps();
		}
	}
