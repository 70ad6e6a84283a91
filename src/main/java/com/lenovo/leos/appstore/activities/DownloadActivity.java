/*
 * Reads the package name and version code in a fixed order. Extras named pkgName or packageName
 * come first, then the query parameters of a hierarchical uri, then an opaque uri of the form
 * package#version. With a non-empty package it builds a DownloadInfo carrying a fixed referer and
 * passes it to downloadApp. downloadApp logs the request, marks it as a patch update when
 * possible, picks a wifi status from network state and size, and queues it. The activity then
 * finishes without showing anything of its own.
 */
package com.lenovo.leos.appstore.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

/*
 * Download relay page: reads a package name and version code from the
 * intent extras or the data uri, starts the download and finishes.
 */
public class DownloadActivity extends Activity {
    private Context mContext;
	private String referer="magicplus://ptn/downloadapp.do";
	private String getCurPageName(){
		return "Downloader";
	}
	private String getReferer(){
		return referer;
	}

	/**
	 * Logs the download; for example, "app" becomes "com.example#12" and "cpn" becomes
	 * "Downloader#0".
	 */
	private void downloadApp(DownloadInfo downloadInfo) {
	    ContentValues values = new ContentValues();
        values.put("app",
                downloadInfo.getPackageName() + "#"
                        + downloadInfo.getVersionCode());
        values.put("cpn", getCurPageName() + "#0");
        values.put("ref", downloadInfo.getReferer());
        String name = "DOWNLOAD";
        Tracer.userAction(name, getCurPageName());
        values.put("act", "d");
        Tracer.debugDownload("cD", values);

        // Uses the patch only when the requested version matches the version in the best-update
        // entry for that package. The patch size then replaces the full size in the 3G check.
        if (AbstractLocalManager.getCanBestUpdateApp().containsKey(downloadInfo.getPackageName())) {
	    	Application upApp = AbstractLocalManager.getCanBestUpdateApp().get(downloadInfo.getPackageName());
	    	if (downloadInfo.getVersionCode().equals(upApp.getVersioncode())) {
	    		downloadInfo.setSmart(1);
	    		downloadInfo.setPatchBytes(upApp.getPatchSize());
	    	}
	    }
		
		// Without network, the download is queued with the default status. With network, a size
		// that needs the 3G prompt shows the prompt when off wifi and is queued with the default
		// status on wifi. A smaller size is queued to start now.
		if (Tool.isNetworkAvailable(mContext)) {

			long size = 0;
			if (downloadInfo.getSmart() == 1) {
				size = downloadInfo.getPatchBytes();
			} else {
				size = downloadInfo.getTotalBytes();
			}

			boolean isNeedshow = DownloadUtil.isNeedShow3GDialog(size);
			if (isNeedshow) {

				if (!Tool.isWifi(mContext)) {
					DownloadUtil.showDownOn3GDialog(mContext, downloadInfo);
				} else {
					downloadInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
					DownloadHelpers.addDownload(mContext, downloadInfo, true);
				}

			} else {
				downloadInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
				DownloadHelpers.addDownload(mContext, downloadInfo, true);
			}

		} else {
			downloadInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
			DownloadHelpers.addDownload(mContext, downloadInfo, true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getBaseContext();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		Uri uri = getIntent().getData();
		// Defaults used when neither the extras nor a uri supply values; an empty package name
		// means nothing is downloaded.
		String packageName = "",verCode = "0";
	    if(bundle != null && (bundle.containsKey("pkgName") || bundle.containsKey("packageName"))){
	    	packageName = bundle.getString("pkgName");

			if (TextUtils.isEmpty(packageName)) {
				packageName = bundle.getString("packageName");
			}
	    	
	    	// In the extras path, a missing version code gets no "0" fallback, unlike the uri
	    	// path.
	    	verCode = bundle.getString("verCode");
			if (TextUtils.isEmpty(verCode)) {
				verCode = bundle.getString("versionCode");
			}
	    } else if(uri != null&&uri.toString().length()>0){
	    	if(uri.isHierarchical()) {
	    		// several query parameter names are accepted
	    		packageName = uri.getQueryParameter("app_packagename");

				if (TextUtils.isEmpty(packageName)) {
					packageName = uri.getQueryParameter("package_name");
				}

				if (TextUtils.isEmpty(packageName)) {
					packageName = uri.getQueryParameter("packagename");
				}

				if (TextUtils.isEmpty(packageName)) {
					packageName = uri.getQueryParameter("pkgname");

				}

	    		verCode = uri.getQueryParameter("app_versioncode");

				if (TextUtils.isEmpty(verCode)) {
					verCode = uri.getQueryParameter("version_code");
				}

				if (TextUtils.isEmpty(verCode)) {
					verCode = uri.getQueryParameter("versioncode");
				}

				if (TextUtils.isEmpty(verCode)) {
					verCode = uri.getQueryParameter("vercode");
				}

				// A hierarchical uri with no version parameter defaults to "0".
				if (TextUtils.isEmpty(verCode)) {
					verCode = "0";
				}
	    	} else {
	    		String ssp = uri.getSchemeSpecificPart();
	    		if (TextUtils.isEmpty(ssp)) {
	    			packageName = "";
	    			verCode = "";
	    		} else if(ssp.contains("#")) {
	    			// Limit -1 keeps trailing empty parts, so str[1] always exists. For example,
	    			// "com.example#" gives version "" and "com.example#12#x" gives "12".
	    			String str[] = ssp.split("#", -1);
		    		packageName = str[0];
		    		verCode = str[1];
	    		} else {
	    			packageName = "";
	    			verCode = "0";
	    		}
	    	}
	    }
	    if (!TextUtils.isEmpty(packageName)) {
		    DownloadInfo downloadInfo = DownloadInfo.getInstance(packageName,verCode);
		    downloadInfo.setReferer(getReferer());
		    downloadApp(downloadInfo);
	    }

		// Finishes whether or not a download was started.
		finish();
	}

}
