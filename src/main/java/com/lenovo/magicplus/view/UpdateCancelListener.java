/*
 * Cancel button of the mobile-data confirmation dialog; it only dismisses the view's stored
 * dialog, with no download started.
 */
package com.lenovo.magicplus.view;

class UpdateCancelListener implements android.content.DialogInterface.OnClickListener {
	final AppView appView;

	UpdateCancelListener(AppView appView) {
		this.appView = appView;
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		appView.dialog.dismiss();
	}
}
