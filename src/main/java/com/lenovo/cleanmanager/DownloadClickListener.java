/*
 * Handles a download click: records a download event when data collection is allowed, then opens
 * the activity's download page through upDataFromUrl.
 */
package com.lenovo.cleanmanager;

import android.view.View;

import com.lenovo.cleanmanager.utils.TrackEvent;

class DownloadClickListener implements View.OnClickListener {
	final CleanMainActivity activity;

	DownloadClickListener(final CleanMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Boolean canUserDataCollect = HttpUtils.canUserDataCollection();
		if (canUserDataCollect) {
			TrackEvent.reportDownload(activity.context);
		}
		activity.upDataFromUrl();
	}
}
