/*
 * Turns an incoming intent into download requests and then closes itself. When auto-install is off
 * it finishes at once. Otherwise it reads the package name, version code and app id from the
 * intent extras, or from the data URI if there are no extras, and starts a download by package
 * name, by app id, or both, through DownloadUtil.
 */
package com.lenovo.leos.appstore.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.leos.appstore.utils.InstallHelper;

public class DownloaderActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Context context = getApplicationContext();
        // finish() here only schedules the close; onCreate still returns normally.
        if(!InstallHelper.isEnableAutoInstall()){
			finish();
        }else {
            String pkgName = "";
            String verCode = "";
            String appId = "";
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            Uri uri = intent.getData();
            // Extras take precedence: when a bundle exists, the data URI is not read at all. Each
            // field tries a primary key and then an alternative; a missing key leaves null, which
            // TextUtils.isEmpty treats as empty.
            if(bundle != null){
                pkgName = bundle.getString("pkgName");
                if(TextUtils.isEmpty(pkgName)){
                    pkgName = bundle.getString("packageName");
                }
                verCode = bundle.getString("verCode");
                if(TextUtils.isEmpty(verCode)){
                    verCode = bundle.getString("versionCode");
                }
                appId = intent.getStringExtra("appId");
            }else if(uri != null && uri.toString().length() > 0){
                // Parameter names are tried in the order listed, and the first non-empty value
                // wins.
                if(uri.isHierarchical()){
                    pkgName = uri.getQueryParameter("app_packagename");
                    if(TextUtils.isEmpty(pkgName)){
                        pkgName = uri.getQueryParameter("package_name");
                    }
                    if(TextUtils.isEmpty(pkgName)){
                        pkgName = uri.getQueryParameter("packagename");
                    }
                    if(TextUtils.isEmpty(pkgName)){
                        pkgName = uri.getQueryParameter("pkgname");
                    }

                    verCode = uri.getQueryParameter("app_versioncode");
                    if(TextUtils.isEmpty(verCode)){
                        verCode = uri.getQueryParameter("version_code");
                    }
                    if(TextUtils.isEmpty(verCode)){
                        verCode = uri.getQueryParameter("versioncode");
                    }
                    if(TextUtils.isEmpty(verCode)){
                        verCode = uri.getQueryParameter("vercode");
                    }

                    appId = uri.getQueryParameter("appId");
                }else{
                    // For an opaque URI, the scheme-specific part decides: with the prefix pn:, as
                    // in x:pn:abc, the package is abc and the version is "0"; any other text is
                    // taken whole as the app id.
                    String specific = uri.getSchemeSpecificPart();
                    if(TextUtils.isEmpty(specific)){
                        pkgName = "";
                        verCode = "";
                    }else {
                        if(specific.startsWith("pn:")){
                            pkgName = specific.substring(3);
                            verCode = "0";
                        }else {
                            pkgName = "";
                            verCode = "";
                            appId = specific;
                        }
                    }
                }
            }

            // One intent can start both downloads when the extras or query parameters supply both
            // a package name and an app id.
            if(!TextUtils.isEmpty(pkgName)){
                DownloadUtil.downloadApp(context, pkgName, verCode, null, "");
            }

            if(!TextUtils.isEmpty(appId)){
                DownloadUtil.downloadApp(context, appId, null);
            }

            finish();
        }
	}
}
