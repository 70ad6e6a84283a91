/*
 * Opens the capture screen when the attached view is clicked, building an explicit intent from the
 * held activity and starting it through that activity's context.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

class CaptureClickListener2 implements View.OnClickListener {
	
	final BaseContentActivity activity;
	
	CaptureClickListener2(BaseContentActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		activity.context.startActivity(intent);
	}
}
