/*
 * Shows the clear button while the search box holds any text and hides it when the box is empty,
 * deciding on each onTextChanged call from the new length; the other two callbacks do nothing.
 */
package com.lenovo.magicplus.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lenovo.magicplus.util.Logger;

class SearchTextWatcher implements TextWatcher {
	final AppView appView;
	
	SearchTextWatcher(AppView appView) {
		this.appView = appView;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		Logger.debug("AppView", "onTextChanged " + s.length());
		// Length 0, e.g. right after the clear button empties the box, uses GONE so the button
		// also takes no space.
		if (s.length() > 0) {
			appView.cancelButton.setVisibility(View.VISIBLE);
		} else {
			appView.cancelButton.setVisibility(View.GONE);
		}
	}
}
