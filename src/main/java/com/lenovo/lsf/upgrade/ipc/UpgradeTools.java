/*
 * Static helpers used by the install classes: a short MD5 name for downloaded files, cleanup of
 * the external upgrade folder, locale and SIM queries, reading an APK's package name without
 * installing it, and extracting a certificate's key modulus. getStorageDirectory is the single
 * source of the folder path that clearUpgradeDirs empties.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class UpgradeTools {
	final private static String UPGRADE_DIR = "LSF_PUSH";

	// Returns the middle 16 hex characters of the MD5 digest.
	public static String MD5(String str) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.d("Upgrade", e.getMessage());
		}

		// Stays null if MD5 is unavailable, and null is then returned.
		String retVal = null;
		if (null != digest) {
			digest.update(str.getBytes());
			byte[] temp = digest.digest();
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < temp.length; i++) {
				// Pads bytes below 0x10 with a leading zero so every byte adds two hex digits, 32
				// characters in all.
				if ((temp[i] & 0xFF) < 0x10)
					sb.append("0");

				sb.append(Long.toString(temp[i] & 0xFF, 16));
			}
			// Characters 8 to 23 are the hex of digest bytes 4 through 11.
			retVal = sb.toString().substring(8, 24);

		}
		return retVal;
	}

	/**
	 * Returns true only if the folder itself was removed. A missing, unmounted or empty folder
	 * gives false and leaves the folder in place.
	 */
	public static boolean clearUpgradeDirs(Context context) {
		boolean isDeleted = false;
		File root = getStorageDirectory();
		if (root != null) {
			File[] updateFiles = root.listFiles();
			if (updateFiles != null && updateFiles.length > 0) {
				for (File f : updateFiles) {
					// Only direct entries are deleted. File.delete fails on a non-empty subfolder,
					// and that failure then keeps the root from being deleted.
					f.delete();
				}
				isDeleted = root.delete();
			}
		}
		return isDeleted;
	}

	/**
	 * Finishes the context only when asked to and when it is an Activity. Other contexts are left
	 * alone.
	 */
	public static void closeActivity(Context context, boolean isFinish) {
		if (isFinish && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public static String getLanguage(Context context) {
		// Locale "en_US" becomes "en-US".
		return context.getResources().getConfiguration().locale.toString()
				.replace('_', '-');
	}

	public static String getPackageName(Context context, String file) {
		PackageManager pm = context.getPackageManager();
		// Reads the manifest from the archive file without installing it. Null is returned when
		// the file cannot be parsed.
		PackageInfo info = pm.getPackageArchiveInfo(file,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			return appInfo.packageName;
		} else {
			return null;
		}
	}

	// Extracts the RSA modulus from the textual form of the certificate's public key.
	public static String getPublicKey(byte[] rawCert) {
		String publicKey = null;
		X509Certificate publicKeyCert = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			publicKeyCert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(rawCert));
			publicKey = publicKeyCert.getPublicKey().toString();

			// "modulus: " is ended by a newline and "modulus=" by a comma. A match at index 0
			// counts as not found.
			int s = publicKey.indexOf("modulus: ");
			if (s > 0) {

				s += 9;

				// A missing terminator makes e equal -1, so substring throws and null is returned
				// through the catch.
				int e = publicKey
						.indexOf("\n", publicKey.indexOf("modulus:"));

				publicKey = publicKey.substring(s, e);

			} else {
				s = publicKey.indexOf("modulus=");
				if (s > 0) {

					s += 8;

					int e = publicKey.indexOf(",",
							publicKey.indexOf("modulus="));

					publicKey = publicKey.substring(s, e);

				}

			}

			// If neither marker matched, the full key text is logged and returned.
			Log.d("TRACK", publicKey);
			return publicKey;
		} catch (CertificateException e) {
			Log.d("Upgrade", e.getMessage());
		} catch (Exception e) {
			Log.d("UpgradeTools.getPublicKey", e.getMessage());
		}

		return null;
	}

	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the operator code only when the SIM is ready, otherwise an empty string.
		if (TelephonyManager.SIM_STATE_READY == tm.getSimState()) {
			return tm.getSimOperator();
		}
		return "";
	}

	public static boolean isMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns null when external storage is not mounted. The path is built but the folder is not
	 * created.
	 */
	public static File getStorageDirectory() {
		File rootdir = null;

		if (isMounted()) {
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + UPGRADE_DIR;
			rootdir = new File(path);

		}
		return rootdir;
	}
}
