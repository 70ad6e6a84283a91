/*
 * Runnable that builds a download record for one app from the values its constructor captured,
 * logs the click through the enclosing bridge, then queues the download or asks first. With no
 * network, or on wifi when DownloadUtil.isNeedShow3GDialog accepts totalBytes, the record is
 * queued with wifi status 2. When that check rejects the size, it is queued with status 0. On a
 * non-wifi network where the check accepts it, the record goes to the 3G dialog and is not queued
 * here.
 */
package com.lenovo.leos.appstore.webjs;

import android.content.Context;

import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

class AppStoreJsInterfaceVersion1$7 implements Runnable {
	public void run() {
		DownloadInfo vDownloadInfo = DownloadInfo.getInstance(packageName, versionCode);
		vDownloadInfo.setPackageName(packageName);
		vDownloadInfo.setVersionCode(versionCode);
		vDownloadInfo.setAppName(appName);
		vDownloadInfo.setDownloadUrl("http://norequest/");
		vDownloadInfo.setIconAddr(iconAddr);
		// The referer joins the bridge's current referer and LeApp's saved one with ";", so an
		// empty current referer gives ";" followed by the saved value.
		vDownloadInfo.setReferer(outer.getCurReferer() + ";" + LeApp.getSavedReferer());
		outer.tracerClickDownload((vDownloadInfo));

		if (Tool.isNetworkAvailable(outer.mContext)) {
			if (DownloadUtil.isNeedShow3GDialog(totalBytes)) {
				if (!Tool.isWifi(context)) {
					DownloadUtil.showDownOn3GDialog(context, vDownloadInfo, outer.getCurPageName());
				} else {
					vDownloadInfo.setWifistatus(2);
					DownloadHelpers.addDownload(context, vDownloadInfo, true);
				}

			} else {
				vDownloadInfo.setWifistatus(0);
				DownloadHelpers.addDownload(context, vDownloadInfo, true);
			}
		} else {
			vDownloadInfo.setWifistatus(2);
			DownloadHelpers.addDownload(context, vDownloadInfo, true);
		}
	}

	AppStoreJsInterfaceVersion1$7(final AppStoreJsInterfaceVersion1 paramAppStoreJsInterface, final String packageName,
			final String versionCode, final String appName, final String iconAddr, final long totalBytes,
			final Context context) {
		this.outer = paramAppStoreJsInterface;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.appName = appName;
		this.iconAddr = iconAddr;
		this.totalBytes = totalBytes;
		this.context = context;
	}

	final String packageName;
	final String versionCode;
	final String appName;
	final String iconAddr;
	final long totalBytes;
	final Context context;

	final AppStoreJsInterfaceVersion1 outer;

}
