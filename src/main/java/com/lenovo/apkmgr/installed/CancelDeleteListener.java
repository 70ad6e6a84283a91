/*
 * Cancel-button handler of the standard delete-confirmation dialog; it dismisses the dialog and
 * deletes nothing.
 */
package com.lenovo.apkmgr.installed;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final InstalledAppsBrowser owner;
	CancelDeleteListener(InstalledAppsBrowser owner) { this.owner = owner; }
	@Override
	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
