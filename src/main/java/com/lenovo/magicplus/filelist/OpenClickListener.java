/*
 * Handles a click on a file row's action label. It logs the file name and runs the row's open
 * step.
 */
package com.lenovo.magicplus.filelist;

import android.view.View;

import com.lenovo.magicplus.util.Logger;

class OpenClickListener implements View.OnClickListener {
	final FileRowItem owner;

	OpenClickListener(FileRowItem owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("caogd", "operation click " + owner.item.getName());
		owner.open();
	}
}
