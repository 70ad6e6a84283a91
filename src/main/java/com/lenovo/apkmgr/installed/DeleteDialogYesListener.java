/*
 * Dialog button listener that cancels the dialog and then has UninstallPage delete the checked APK
 * files; used by the DialogFactory dialog's yes button.
 */
package com.lenovo.apkmgr.installed;

import android.content.DialogInterface;

final class DeleteDialogYesListener implements DialogInterface.OnClickListener {
	DeleteDialogYesListener(UninstallPage page) {
		owner = page;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.deleteCheckedApks();
	}

	final UninstallPage owner;
}
