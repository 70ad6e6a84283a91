/*
 * Confirm button of the mobile-data dialog: starts the store download, then dismisses the view's
 * stored dialog.
 */
package com.lenovo.magicplus.view;

class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {
	final AppView appView;

	UpdateConfirmListener(AppView appView) {
		this.appView = appView;
	}
	
	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		appView.startDownload();
		// Runs even when startDownload returned early after its storage toast.
		appView.dialog.dismiss();
	}
}
