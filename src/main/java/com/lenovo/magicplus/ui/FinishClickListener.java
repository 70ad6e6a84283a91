/*
 * Closes the held connection activity by calling finish on it whenever the attached view is
 * clicked.
 */
package com.lenovo.magicplus.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final UsbConnectActivity activity;

	FinishClickListener(UsbConnectActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
