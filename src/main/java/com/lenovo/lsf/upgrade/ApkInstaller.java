/*
 * Installs each update in a list from an APK file inside the directory held in the update's desc
 * field, either through PackageInstaller or by opening the system package installer with a view
 * intent. One instance is shared process-wide. installApk names the file by hashing the URL, while
 * install uses the URL's last path segment, so the two methods read different files for the same
 * update.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lenovo.lsf.install.PackageInstaller;
import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.upgrade.model.UpdateInfo;

import java.util.List;

public class ApkInstaller{
	/**
	 * Created by the first getInstance call; later calls return it and ignore their arguments.
	 */
	private static ApkInstaller instance=null;
	Context context;
	AppInstall appInstall;

	private ApkInstaller(Context context, AppInstall appInstall){
		this.context=context;
		this.appInstall = appInstall;
	}

	public synchronized static ApkInstaller getInstance(Context context, AppInstall appInstall){
		if(null==instance){
			instance=new ApkInstaller(context, appInstall);
		}
		return instance;
	}
	public void installApk(List<UpdateInfo> updateList){
		Log.i("UpgradeInstall","upgrade installApk");
		// Overwritten by each install call and only logged, so no result reaches the caller.
		int ret=-1;
		for(UpdateInfo update:updateList){
			// The file name is md5 of the URL plus ".apk", the same name UpgradeInstall.installApk
			// builds with its own MD5 helper.
			String file = UpgradeHelper.md5(update.getUrl()) + ".apk";
			Log.i("UpgradeInstall","upgrade install");
			PackageInstaller installer=new PackageInstaller(context, appInstall);
			String filepath=update.getDesc() + "/" + file;
			ret=installer.install(filepath);
			Log.i("UpgradeInstall","upgrade installRet:"+ret+", file="+filepath);
		}
	}
	public void install(List<UpdateInfo> updateList){
		for(UpdateInfo update:updateList){
			Log.i("UpgradeInstall","upgrade install");
			// Keeps the text after the last '/'. With no '/', lastIndexOf gives -1, so the whole
			// URL is kept.
			String apkName = update.getUrl().substring(update.getUrl().lastIndexOf('/') + 1);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + update.getDesc() +"/"+ apkName), "application/vnd.android.package-archive");
			// NEW_TASK is required when startActivity is called from a context that is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Log.i("UpgradeInstall","upgrade installed "+update.getDesc());
		}
	}
}
