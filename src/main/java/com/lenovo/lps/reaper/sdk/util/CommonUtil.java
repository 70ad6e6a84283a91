package com.lenovo.lps.reaper.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/** Encoding and file helpers of the analytics SDK. */
public final class CommonUtil {
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** Writes text to a file under external storage, e.g. "/LenovoReaper/did". */
	public static void writeFile(String path, String text) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), path);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogUtil.warn("CommonUtil", "writeFile " + path + ": " + e.getMessage());
		}
	}
}
