/*
 * View click handler that finishes the owning DisplayActivity when the attached view is tapped.
 */
package com.lenovo.lsf.push.ui;

import android.view.View;

class FinishViewClickListener implements View.OnClickListener {
	final DisplayActivity activity;
	
	FinishViewClickListener(DisplayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
