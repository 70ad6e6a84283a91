/*
 * Consumes clicks on its view without doing anything, so a tap on it has no effect.
 */
package com.lenovo.magicplus.ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
	
	final UsbConnectActivity activity;
	
	NoOpClickListener(UsbConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		//nothing here
		
	}

}
