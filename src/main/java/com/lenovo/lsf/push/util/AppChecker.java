/*
 * Only in package com.lenovo.lsf.device, writes a newline-separated list of package names to the
 * private file "lenovoapks". The list holds two fixed names, every system app, and non-system apps
 * that are either one of two named packages or signed by a certificate whose MD5 is in
 * knownHashes. getSignatureMd5 hashes the certificate with md5Hex and uppercases the result to
 * match the table. Errors are logged under "VendorApks" and swallowed.
 */
package com.lenovo.lsf.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

public class AppChecker {
	
	// MD5 hashes of signing certificates whose apps are always listed
	public static String[] knownHashes = {
			"5ABDF9B649C2B8AC6026B88313C3C332",
			"EBAA529685AAE3A1D299AC15F7710AEA",
			"B4BDCC6C9886781D05FB601649D02801",
			"B78A0EE7E80045B4F9A0C425703D0CA4",
			
			"388CF508552BC50ED26A8715D33312BA",
			"6B861FD954CE40EE4C560992DCCB35F0",
			
			"49FF2FEA9A214DCC2F7EF229488B1A54",
			"56B44C8B44C3A4064FE0667DC91E01AA",
			"CEA942B20A36347B3BF793BFF50F737D",
			"8E645CF721B9491CEFD45FAB4CB53704",
			"FE12B8B6B8A2E66E732430FB09D6D726",
			"9C913B817DE12399901153F8AE335EFC",
			"A19B82D76D17CF0BAEE24885BFDFF882"
	};

	public static final char[] hexDigits = new char[] { '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getSignatureMd5(Context context, String pkgName) {
		String signMd5 = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
			Signature[] sigs = packInfo.signatures;
			// With several signatures only the last one's hash is kept. If the lookup fails, null
			// is returned.
			for (int i = 0; i < sigs.length; i++) {
				signMd5 = AppChecker.md5Hex(sigs[i].toByteArray());
				// md5Hex yields lowercase hex, while knownHashes is uppercase, so the case must be
				// raised before comparing.
				signMd5 = signMd5.toUpperCase();
			}

		} catch (Exception e) {
			Log.d("VendorApks", e.toString());
		}
		return signMd5;
	}

	public static String md5Hex(byte input[]) {
		// Returns "" if the digest cannot be computed.
		String result = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(input);
			byte res[] = messageDigest.digest();
			int size = res.length;
			StringBuffer buffer = new StringBuffer(size * 2);
			for (int i = 0; i < size; i++) {
				// The masks stop sign extension of negative bytes. For example byte 0xA7 gives
				// high nibble 10 ('a') and low nibble 7 ('7'), so "a7".
				char c0 = hexDigits[(res[i] & 0xf0) >> 4];
				char c1 = hexDigits[res[i] & 0xf];
				buffer.append(c0);
				buffer.append(c1);
			}
			result = buffer.toString();
		} catch (Exception e) {
			Log.d("VendorApks", e.toString());
		}
		return result;
	}

	public static void writeInstalledAppList(Context context) {
		if (context.getPackageName().equals("com.lenovo.lsf.device")) {
			// 8192 is only the starting capacity, and the builder grows as needed.
			StringBuilder aplist = new StringBuilder(8192);

			aplist.append("com.lenovo.safecenter").append("\n");
			aplist.append("com.example.naclibtest").append("\n");

			List<ApplicationInfo> appList = context.getPackageManager()
					.getInstalledApplications(0);
			for (ApplicationInfo info : appList) {
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					aplist.append(info.packageName).append("\n");
				} else {
					String sigMd5 = AppChecker.getSignatureMd5(context, info.packageName);
					// A null hash from a failed lookup never matches, because equals(null) is
					// false.
					if (AppChecker.containsString(knownHashes, sigMd5)) {
						aplist.append(info.packageName).append("\n");
						continue;
					}
					if (info.packageName.equals("com.lenovo.ideafriend")
							|| (info.packageName.equals("com.lenovo.safecenter.update"))) {
						aplist.append(info.packageName).append("\n");
						continue;
					}
				}
			}

			FileOutputStream out = null;
			try {
				out = context
						.openFileOutput("lenovoapks", Context.MODE_PRIVATE);
				// MODE_PRIVATE replaces any earlier file contents, and the bytes use the platform
				// default charset.
				out.write(aplist.toString().getBytes());
			} catch (Exception e) {
				Log.d("VendorApks", e.toString());
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
						Log.d("VendorApks", e.toString());
					}
			}
		}
	}

	public static boolean containsString(String[] list, String value) {
		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				// Entries must be non-null, while value may be null.
				if (list[i].equals(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
