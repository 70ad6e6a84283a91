package com.lenovo.lsf.upgrade.ipc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Installs the sign-in app's APK through the system installer. */
public class UpgradeLSF {
	private static final UpgradeLSF instance = new UpgradeLSF();

	public static UpgradeLSF getInstance() {
		return instance;
	}

	/** False when the APK is not there. */
	public boolean beginUpgrade(Context context, String path, String name) {
		File apk = new File(path);
		if (!apk.isFile()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
