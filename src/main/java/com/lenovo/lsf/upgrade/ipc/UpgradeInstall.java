/*
 * Opens the system package installer for each update in a list by starting a view intent on an APK
 * inside the directory held in the update's desc field. One instance is shared process-wide.
 * installApk finds the file by its MD5-based name, while install uses the last segment of the
 * download URL.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;
import com.lenovo.lsf.upgrade.ipc.vo.Update;

import java.io.File;
import java.util.List;

public class UpgradeInstall {
	private static final String TAG = "UpgradeInstall";
	
	/**
	 * Created by the first getInstance call; later calls return it and ignore their arguments.
	 */
	private static UpgradeInstall instance=null;
	Context mContext;
	AppInstall appInstall;

	private UpgradeInstall(Context context, AppInstall appInstall){
		this.mContext=context;
		this.appInstall = appInstall;
	}

	public synchronized static UpgradeInstall getInstance(Context context, AppInstall appInstall){
		if(null==instance){
			instance=new UpgradeInstall(context, appInstall);
		}
		return instance;
	}
	public void installApk(List<Update> updateList){
		Log.i(TAG,"upgrade installApk");
		for(Update update:updateList){
			// File name is the shortened MD5 of the URL plus ".apk", so the download step must
			// save under the same name.
			String file = UpgradeTools.MD5(update.getUrl())+".apk";
			Log.i(TAG,"upgrade install");
			String filepath=update.getDesc() + "/" + file;
			File f=new File(filepath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the installer start from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			mContext.startActivity(intent);	
		}
	}
	public void install(List<Update> updateList){
		for(Update update:updateList){
			Log.i(TAG,"upgrade install");
			// A URL ending in "/dl/app.apk" gives "app.apk". With no '/', the whole URL is used.
			String apkName = update.getUrl().substring(update.getUrl().lastIndexOf('/') + 1);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + update.getDesc() +"/"+ apkName), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			Log.i(TAG,"upgrade installed "+update.getDesc());
		}
	}
}
