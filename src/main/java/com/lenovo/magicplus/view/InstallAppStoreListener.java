/*
 * Install button handler: disables the button, shows the installing text, posts the view's shared
 * install runnable to a background handler and records an analytics event.
 */
package com.lenovo.magicplus.view;

import android.view.View;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.BackgroundHandlers;
import com.lenovo.magicplus.R;

class InstallAppStoreListener implements android.view.View.OnClickListener {
	final AppView appView;

	InstallAppStoreListener(AppView appView) {
		this.appView = appView;
	}

	@Override
	public final void onClick(View v) {
		// Disabling first keeps a second tap from posting the runnable again.
		appView.appButton.setEnabled(false);
		appView.appButton.setText(R.string.installing_appstore);
		BackgroundHandlers.getBusiness1Handler().post(appView.installRunnable);
		
		AnalyticsTracker.getInstance().trackEvent(
				appView.context.getResources().getString(R.string.app_category),
				appView.context.getResources().getString(R.string.sample_app_download), "app", 1);
	}
}
