/*
 * Title-bar back button: runs the dialog's back action, then logs an analytics event marking the
 * title bar as the way back.
 */
package com.lenovo.anyshare;

import android.view.View;

class TitleBarBackListener implements View.OnClickListener {
	final BaseDialogActivity holder;
	
	TitleBarBackListener(BaseDialogActivity holder) {
		this.holder = holder;
	}

	public void onClick(View view) {
		this.holder.onBackClick();
		Analytics.getInstance().logEvent(this.holder, "ActivityBackMode", "titlebar");
	}
}
