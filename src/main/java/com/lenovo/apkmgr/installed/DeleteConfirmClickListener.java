/*
 * Dialog button listener that closes the dialog with cancel and then has the owning UninstallPage
 * delete the checked APK files.
 */
package com.lenovo.apkmgr.installed;

import android.content.DialogInterface;

final class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
	DeleteConfirmClickListener(UninstallPage page) {
		owner = page;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.deleteCheckedApks();
	}

	final UninstallPage owner;
}
