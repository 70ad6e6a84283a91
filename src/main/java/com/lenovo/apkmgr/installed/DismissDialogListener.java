/*
 * Middle-button handler of the custom delete-confirmation dialog; it only dismisses the dialog, so
 * no files are deleted.
 */
package com.lenovo.apkmgr.installed;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final InstalledAppsBrowser owner;
	DismissDialogListener(InstalledAppsBrowser owner) { this.owner = owner; }
	@Override
	public void onClick(DialogInterface dialog, int which) {  dialog.dismiss(); }
}
