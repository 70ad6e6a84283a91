/*
 * Cleans up after an install. When notified with a Bundle, it deletes the named file from the
 * app's private files and then empties the shared upgrade folder on external storage.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.content.Context;
import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

public class UpgradeInstallObserver implements Observer {
	private Context context;
	private String mApkName;

	public UpgradeInstallObserver(Context context, String apkName){
		this.context=context;
		this.mApkName=apkName;
	}
	public void update(Observable observable, Object data) {
		// Notifications without a Bundle, including null, are ignored.
		if(null!=data&&data instanceof Bundle){
			// deleteFile only reaches the app's private file area, not the external upgrade
			// folder.
			context.deleteFile(mApkName);
			UpgradeTools.clearUpgradeDirs(context);
		}
	}
}
