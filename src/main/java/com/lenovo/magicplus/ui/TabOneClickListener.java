/*
 * Switches RelMain's main pager to page index 1 when the attached view is clicked.
 */
package com.lenovo.magicplus.ui;

import android.view.View;

class TabOneClickListener implements View.OnClickListener {
	
	final RelMain main;
	
	TabOneClickListener(RelMain main) {
		this.main = main;
	}

	public void onClick(View v) {
		main.mainPager.setCurrentItem(1);
	}
}
