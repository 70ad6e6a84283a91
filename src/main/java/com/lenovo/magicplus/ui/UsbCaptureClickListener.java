/*
 * Opens the capture screen from the USB connect activity on click, with an explicit intent started
 * through that activity's context field.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

class UsbCaptureClickListener implements View.OnClickListener{
	
	final UsbConnectActivity activity;
	
	UsbCaptureClickListener(UsbConnectActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		activity.context.startActivity(intent);
	}
}
