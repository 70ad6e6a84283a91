/*
 * Handles the OK button of the open-failure message. It closes the dialog stored in the row.
 */
package com.lenovo.magicplus.filelist;

import android.content.DialogInterface;

class DismissOkListener implements android.content.DialogInterface.OnClickListener {
	final FileRowItem owner;

	DismissOkListener(FileRowItem owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dialog.dismiss();
	}
}
