/*
 * Keeps the activity's position indicator in step with the item currently selected in an adapter
 * view.
 */
package com.lenovo.lsf.push.ui;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final DisplayActivity activity;
	
	ItemSelectedListener(DisplayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.updateIndicator(position);			
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// With nothing selected, the indicator falls back to the first position, 0.
		activity.updateIndicator(0);
	}
}
