/*
 * Installs a screencap binary chosen for the device into /data/screencap, and copies a given file
 * to /data/json_test, both through shell commands run by AppUtil2.execCmd. The public entry points
 * only post a task to the business1 background handler. Those tasks then call the package-private
 * workers, so the file and shell work runs on that handler's thread rather than the caller's.
 */
package com.lenovo.magicplus.device;

import android.content.Context;
import android.os.Build;

import com.lenovo.magicplus.BackgroundHandlers;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.Md5Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

public class ExternalTools {
	private static String screencapPath = "/data/screencap";

	public static void installExternalTool(Context context) {
		Logger.debug("MagicplusExternal", "installExternalTool in");
		Runnable installTask = new InstallExternalToolTask(context);
		BackgroundHandlers.getBusiness1Handler().post(installTask);
	}

	public static void pushJsonTest(Context context, String jsonPath) {
		Runnable installTask = new PushJsonTask(context, jsonPath);
		BackgroundHandlers.getBusiness1Handler().post(installTask);
	}

	static void installScreencap(Context context) {
		if (context == null)
			return;
		int sdk = AppUtil2.getSdkVersion(context);
		String screencapName = context.getFilesDir().getAbsolutePath()
				+ "/screencap_lenovo";
		File destScreencap = new File(screencapName);
		File screencap = new File(screencapPath);
		BufferedInputStream screencapIn = null;
		String screencapName_md5 = null;
		String screencapPath_md5 = null;
		// The existing install is kept only when both copies exist and their MD5 digests match; if
		// either file is missing, the tool is rewritten.
		if (destScreencap.exists() && screencap.exists()) {
			screencapName_md5 = Md5Util.fileMd5(screencapName);
			screencapPath_md5 = Md5Util.fileMd5(screencapPath);
			if (screencapName_md5.equals(screencapPath_md5)) {
				Logger.debug("MagicplusExternal", "installScreencap exit");
				return;
			}
		}
		if (screencap.exists())
			screencap.delete();
		// The K900 device check wins over any SDK check; otherwise the first threshold passed
		// picks the build, e.g. SDK 18 fails > JELLY_BEAN_MR2 (18) but passes > JELLY_BEAN_MR1
		// (17), so screencap_lenovo_43 is used.
		if (Build.DEVICE.equals("K900")) {
			screencapIn = new BufferedInputStream(context.getResources()
					.openRawResource(R.raw.screencap_lenovo_k900));
		} else if (sdk > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			screencapIn = new BufferedInputStream(context.getResources()
					.openRawResource(R.raw.screencap_lenovo_44));
		} else if (sdk > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			screencapIn = new BufferedInputStream(context.getResources()
					.openRawResource(R.raw.screencap_lenovo_43));
		} else if (sdk > Build.VERSION_CODES.JELLY_BEAN) {
			screencapIn = new BufferedInputStream(context.getResources()
					.openRawResource(R.raw.screencap_lenovo_42));
		} else if (sdk > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			screencapIn = new BufferedInputStream(context.getResources()
					.openRawResource(R.raw.screencap_lenovo_41));
		} else if (sdk > Build.VERSION_CODES.HONEYCOMB_MR2) {
			screencapIn = new BufferedInputStream(context.getResources()
					.openRawResource(R.raw.screencap_lenovo_40));
		} else {
			screencapIn = new BufferedInputStream(context.getResources()
					.openRawResource(R.raw.screencap_lenovo_23));
		}
		boolean copyFailed = false;
		if (screencapIn != null) {
			try {
				copyFailed = !AppUtil2.copyFileToLocal(screencapName, screencapIn);
			} catch (Exception e) {
				e.printStackTrace();
				copyFailed = true;
			}
			// The resource stream is closed whether or not the copy succeeded.
			try {
				screencapIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (copyFailed)
			return;
		// cat writes the private copy over /data/screencap, and chmod 755 makes it executable; the
		// trailing & runs that chmod in the background.
		AppUtil2.execCmd(context, "/system/bin/cat " + screencapName + " > "
				+ screencapPath + "\n/system/bin/chmod 755 /data/screencap&");
	}

	static void writeJsonTestFile(Context context, String jsonPath) {
		String quotedPath = shellQuote(jsonPath);
		// Deletes any old /data/json_test, copies the quoted source there, sets mode 744, then
		// removes the source in the background.
		AppUtil2.execCmd(context, "/system/bin/rm /data/json_test\n"
				+ "/system/bin/cat " + quotedPath
				+ " > /data/json_test\n/system/bin/chmod 744 /data/json_test\n"
				+ "/system/bin/rm " + quotedPath + "&\n");
	}

	/**
	 * Wraps the value in single quotes and rewrites each inner quote as '\'' so the shell reads it
	 * literally: a'b becomes 'a'\''b', and null becomes 'null'.
	 */
	private static String shellQuote(String value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
}
