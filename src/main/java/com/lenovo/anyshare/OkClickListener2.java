/*
 * Click handler for the OK button that asks the content page, reached through its init callback,
 * to confirm.
 */
package com.lenovo.anyshare;

import android.view.View;

class OkClickListener2 implements View.OnClickListener {
	final GiftBoxInitCallback holder;
	
	OkClickListener2(GiftBoxInitCallback holder) {
		this.holder = holder;
	}

	public void onClick(View view) {
		this.holder.holder.onConfirm();
	}
}
