/*
 * Listens for the download-failure broadcast and reacts only when the error type is no-space. In
 * that case it rebuilds a DownloadInfo from the app-name and version-code extras and asks
 * DownloadHelpers to show a storage warning with CONTINUE. Other actions and error types are only
 * logged.
 */
package com.lenovo.leos.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.appstore.utils.LogHelper;

public class DownloadExtBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "DownloadExtBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogHelper.d(TAG, "action :" + action);
		
		if (action.equals(DownloadExtBroadcast.ACTION_DOWNLOAD_EXT_FAILED)) {
			// A missing error type reads as unknown and is then ignored.
			int errType = intent.getIntExtra(DownloadExtBroadcast.EXTRA_ERROR_TYPE, DownloadExtBroadcast.ERROR_TYPE_UNKNOWN);
			LogHelper.d(TAG, "errType :" + errType);
			if (errType == DownloadExtBroadcast.ERROR_TYPE_NO_SPACE) {
				String appName = intent.getStringExtra(DownloadExtBroadcast.EXTRA_APP_NAME);
				// The version code is read as a String extra.
				String versionCode = intent.getStringExtra(DownloadExtBroadcast.EXTRA_VERSION_CODE);
				DownloadInfo downloadInfo = DownloadInfo.getInstance(appName, versionCode);
				DownloadHelpers.showStorageSpaceWarning(context, downloadInfo, DownloadInfo.CONTINUE);	
			}
		}
	}
}
