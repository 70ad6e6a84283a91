/*
 * On click, opens the content page's gift box, but only when its count is nonzero.
 */
package com.lenovo.anyshare;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
	final ContentPage holder;
	
	SelectAllClickListener(ContentPage holder) {
		this.holder = holder;
	}

	public void onClick(View view) {
		if (this.holder.giftBox.getCount() != 0)
			this.holder.giftBox.open();
	}
}
