/*
 * Posts message code 104 to RelMain's handler on click and leaves the refresh work to that
 * handler.
 */
package com.lenovo.magicplus.ui;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	
	final RelMain main;
	
	RefreshClickListener(RelMain main) {
		this.main = main;
	}

	public void onClick(View v) {
		main.handler.sendEmptyMessage(104);
	}

}
