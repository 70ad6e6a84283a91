/*
 * Empties the search box when the clear button is tapped; the text watcher then hides that button
 * again.
 */
package com.lenovo.magicplus.view;

import android.text.Editable;
import android.view.View;

class ClearSearchListener implements View.OnClickListener {
	final AppView appView;

	ClearSearchListener(AppView appView) {
		this.appView = appView;
	}

	@Override
	public final void onClick(View v) {
		Editable editable = appView.searchInput.getText();
		editable.delete(0, editable.length());
	}
}
