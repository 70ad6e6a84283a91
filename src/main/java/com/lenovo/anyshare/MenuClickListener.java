/*
 * Click handler for a row's more button, attached by bindClickListeners; each click shows the
 * row's popup menu.
 */
package com.lenovo.anyshare;

import android.view.View;

class MenuClickListener implements View.OnClickListener {

	final HistoryItemView2 item;
	
	MenuClickListener(HistoryItemView2 item) {
		super();
		
		this.item = item;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		item.showMenu();
	}

}
