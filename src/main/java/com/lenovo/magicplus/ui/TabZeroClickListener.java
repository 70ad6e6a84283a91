/*
 * Switches RelMain's main pager to page index 0 when the attached view is clicked.
 */
package com.lenovo.magicplus.ui;

import android.view.View;

class TabZeroClickListener implements View.OnClickListener {
	
	final RelMain main;
	
	TabZeroClickListener(RelMain main) {
		this.main = main;
	}

	public void onClick(View v) {
		main.mainPager.setCurrentItem(0);
	}
  }
