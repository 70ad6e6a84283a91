/*
 * Handles the Cancel button of the delete confirmation. It closes the row's current dialog and
 * keeps the file.
 */
package com.lenovo.magicplus.filelist;

import android.content.DialogInterface;

class DismissCancelListener implements android.content.DialogInterface.OnClickListener {
	final FileRowItem owner;

	DismissCancelListener(FileRowItem owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dialog.dismiss();
	}
}
