/*
 * Handles the select-all checkbox by touch. When the finger lifts, it flips the box itself,
 * applies the new state to every app, refreshes the list and the delete button, and consumes the
 * event.
 */
package com.lenovo.apkmgr.installed;

import android.view.MotionEvent;
import android.view.View;

class SelectAllTouchListener implements View.OnTouchListener {
    final InstalledAppsBrowser.LoadAppsTask owner;
    SelectAllTouchListener(InstalledAppsBrowser.LoadAppsTask owner) { this.owner = owner; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
		    boolean newCheckedState=!owner.browser.selectAllCheckBox.isChecked();
			owner.browser.selectAllCheckBox.setChecked(newCheckedState);
			owner.browser.setAllChecked(newCheckedState);
			owner.browser.adapter.notifyDataSetChanged();
			owner.browser.updateDeleteButton();
			return true;
		}
		return false;
	}
}
