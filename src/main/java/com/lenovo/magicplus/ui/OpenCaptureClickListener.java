/*
 * Opens the capture screen on click, with an explicit intent built from RelMain and started
 * through RelMain's context2.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

class OpenCaptureClickListener implements View.OnClickListener {
	
	final RelMain main;
	
	OpenCaptureClickListener(RelMain main) {
		this.main = main;
	}

	public void onClick(View v) {
		Intent intent = new Intent(main, CaptureActivity.class);
		main.context2.startActivity(intent);
	}

}
