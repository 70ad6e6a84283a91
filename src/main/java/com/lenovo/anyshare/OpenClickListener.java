/*
 * Click handler for a whole row; each click opens the record currently bound by setShareItem.
 */
package com.lenovo.anyshare;

import android.view.View;

class OpenClickListener implements View.OnClickListener {
	final HistoryItemView2 item;
	
	OpenClickListener(HistoryItemView2 item) {
		super();
		
		this.item = item;
	}
	
    @Override
    public void onClick(View view) {
        item.openItem(item.shareItem);
    }
}
