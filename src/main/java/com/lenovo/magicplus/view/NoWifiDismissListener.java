/*
 * Negative button of the no-Wi-Fi dialog; it only dismisses the dialog stored on the view.
 */
package com.lenovo.magicplus.view;

class NoWifiDismissListener implements android.content.DialogInterface.OnClickListener {
	final AppView appView;

	NoWifiDismissListener(AppView appView) {
		this.appView = appView;
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		appView.dialog.dismiss();
	}
}
