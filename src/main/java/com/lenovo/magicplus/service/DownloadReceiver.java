/*
 * Reacts to download-complete broadcasts for the update download tracked by UpdateService. It
 * opens the downloaded package only when its signatures match the installed app. It reads
 * downloadId and downloadedPath directly from the service, so queryDownloadStatus must run first,
 * because that call refreshes the path. After a successful download the service stops itself,
 * whether or not the signature check passed.
 */
package com.lenovo.magicplus.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;

import java.util.Arrays;
import java.util.HashSet;

final class DownloadReceiver extends BroadcastReceiver {
	
	final UpdateService service;

	DownloadReceiver(UpdateService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("UpdateService", "action " + intent.getAction());
		long download_id = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		Logger.verbose("UpdateService", "download_id=" + download_id);
		// Completion broadcasts for any other download are ignored by comparing the broadcast's id
		// with the id the service enqueued.
		if( service.downloadId == download_id ){
			int status = service.queryDownloadStatus(download_id);
			if( status == DownloadManager.STATUS_SUCCESSFUL && service.downloadedPath != null ) {
				if (matchesInstalledSignature(service.appContext, service.downloadedPath)) {
					AppUtil2.openLocalFile(service.appContext, service.downloadedPath);
				} else {
					Logger.debug("UpdateService", "signature mismatch " + service.downloadedPath);
				}
				// This is reached only for a successful status with a known path, so pending or
				// failed results leave the service running.
				service.stopSelf();
			}
		}
	}

	/**
	 * Returns true only when the archive at path declares the com.lenovo.magicplus package and its
	 * set of signing certificates equals the installed app's set. Missing archive info, an empty
	 * signature list or a failed lookup of the installed package each yield false.
	 */
	private static boolean matchesInstalledSignature(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !"com.lenovo.magicplus".equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo("com.lenovo.magicplus", PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing the certificates as sets ignores order and duplicates, so two lists
			// holding the same certificates in different orders still match.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
