/*
 * Reads a file path for installation from the intent extras, or otherwise from the query
 * parameters of a hierarchical data URI, trying alternative key names in order. It passes the path
 * to InstallHelper on a new thread and finishes immediately.
 */
package com.lenovo.leos.appstore.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.leos.appstore.utils.InstallHelper;

public class InstallerActivity extends Activity {
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		//解析Intent
		String path = "";
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		Uri uri = intent.getData();
		if(bundle != null){
			path = bundle.getString("installPath");
			if(TextUtils.isEmpty(path)){
				path = bundle.getString("filePath");
			}
		}else if(uri != null && uri.isHierarchical()){
			path = uri.getQueryParameter("install_path");
			if(TextUtils.isEmpty(path)){
				path = uri.getQueryParameter("file_path");
			}
			if(TextUtils.isEmpty(path)){
				path = uri.getQueryParameter("path");
			}
			if(TextUtils.isEmpty(path)){
				path = uri.getQueryParameter("filepath");
			}
		}
		//在新线程中进行安装
		final String installPath = path;
		// The install runs on its own thread with the application context, so it continues after
		// this activity finishes; an empty path skips it.
		if(!TextUtils.isEmpty(installPath)){
			new Thread(new Runnable() {
				public void run() {
					InstallHelper.installByExteralInstaller(mContext, installPath, "#");
				}
			}).start();
		}

		finish();
	}
}
