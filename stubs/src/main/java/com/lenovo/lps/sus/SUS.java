package com.lenovo.lps.sus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.d.a.model.AppInfo;
import com.lenovo.d.a.model.PackageEntry;
import com.lenovo.upgrade.UpgradeApi;
import com.lenovo.upgrade.UpgradeException;

import java.util.ArrayList;

/**
 * Stand-in for the maker's self-update SDK (no registry serves it). A run asks the upgrade server
 * (UpgradeApi.serverUrls) whether this app has a newer version and reports SUS_QUERY_RESP with the
 * version name it answers ("" when none), or a failure event. It downloads and installs nothing.
 */
public final class SUS {
	private static SUSListener listener;
	private static boolean started;

	public static synchronized void setSUSListener(SUSListener l) {
		listener = l;
	}

	public static synchronized boolean isVersionUpdateStarted() {
		return started;
	}

	/** Honours the user's setting of updating over WLAN only. */
	public static void AsyncStartVersionUpdate(Context context) {
		start(context, true);
	}

	public static void AsyncStartVersionUpdate_IgnoreUserSettings(Context context) {
		start(context, false);
	}

	public static synchronized void finish() {
		started = false;
	}

	private static synchronized void start(final Context context, final boolean wlanOnly) {
		if (started) {
			return;
		}
		started = true;
		new Thread("SUS") {
			public void run() {
				query(context.getApplicationContext(), wlanOnly);
			}
		}.start();
	}

	private static void query(Context context, boolean wlanOnly) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			notify(EventType.SUS_FAIL_NETWORKUNAVAILABLE, null, null);
			return;
		}
		if (wlanOnly && net.getType() != ConnectivityManager.TYPE_WIFI) {
			notify(EventType.SUS_FAIL_NOWLANCONNECTED, null, null);
			return;
		}
		try {
			PackageInfo own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			PackageEntry entry = new PackageEntry();
			entry.packageName = own.packageName;
			entry.versionCode = own.versionCode;
			ArrayList<PackageEntry> entries = new ArrayList<PackageEntry>();
			entries.add(entry);
			for (AppInfo app : new UpgradeApi(context).queryUpgrade(entries)) {
				if (own.packageName.equals(app.packageName) && app.versionCode > own.versionCode) {
					notify(EventType.SUS_QUERY_RESP, app.versionName, app);
					return;
				}
			}
			notify(EventType.SUS_QUERY_RESP, "", null);
		} catch (UpgradeException e) {
			notify(EventType.SUS_FAIL_NETWORKUNAVAILABLE, e.getMessage(), null);
		} catch (Exception e) {
			notify(EventType.SUS_FAIL_NETWORKUNAVAILABLE, e.toString(), null);
		}
	}

	private static void notify(EventType event, String info, Object data) {
		SUSListener l;
		synchronized (SUS.class) {
			l = listener;
		}
		if (l != null) {
			l.onUpdateNotification(event, info, data);
		}
	}
}
