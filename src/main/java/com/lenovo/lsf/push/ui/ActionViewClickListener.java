/*
 * View click handler that sends a tap on the view it is attached to into the activity's download
 * action.
 */
package com.lenovo.lsf.push.ui;

import android.view.View;

class ActionViewClickListener implements View.OnClickListener {
	final DisplayActivity activity;
	
	ActionViewClickListener(DisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onDownloadClicked();
	}
}
