/*
 * Click handler that forwards any click on its view to the dialog activity's primary action.
 */
package com.lenovo.anyshare;

import android.view.View;

class PrimaryClickListener implements View.OnClickListener {
	final BaseDialogActivity holder;
	
	PrimaryClickListener(BaseDialogActivity holder) {
		this.holder = holder;
	}

	public void onClick(View view) {
		this.holder.onPrimaryClick();
	}
}
