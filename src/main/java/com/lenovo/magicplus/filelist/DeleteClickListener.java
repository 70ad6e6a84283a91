/*
 * Handles the child row's delete button. It only opens the confirmation dialog.
 */
package com.lenovo.magicplus.filelist;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	final FileRowItem owner;

	DeleteClickListener(FileRowItem owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.confirmDelete();
	}

}
