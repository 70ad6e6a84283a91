/*
 * Static helpers for the upgrade code: reading the SIM operator, hashing a string into a short hex
 * name, extracting the key modulus from a certificate and locating the external storage folder
 * used for update files.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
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

public class UpgradeHelper {
	/**
	 * Returns the operator code only when the SIM is ready, otherwise an empty string rather than
	 * null.
	 */
	public static String getSimOperator(Context context){
		TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(TelephonyManager.SIM_STATE_READY==tm.getSimState()){
			return tm.getSimOperator();
		}
		return "";
	}
	
	// Returns the middle 16 hex characters of the MD5 digest.
	public static String md5(String str) {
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
				// Pads bytes below 0x10 with a leading zero so each byte adds exactly two hex
				// digits, 32 characters in all.
				if ((temp[i] & 0xFF) < 0x10)
					sb.append("0");

				sb.append(Long.toString(temp[i] & 0xFF, 16));
			}
			// Characters 8 to 23 are the hex of bytes 4 through 11 of the 16-byte digest.
			retVal = sb.toString().substring(8, 24);

		}
		return retVal;
	}
	
	// Extracts the RSA modulus from the textual form of the certificate's public key.
	public static String getPublicKey2(byte[] signature) {
		String publicKey = null;
		X509Certificate publicKeyCert = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			publicKeyCert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(signature));
			publicKey = publicKeyCert.getPublicKey().toString();

			// Two key text formats are handled: "modulus: " ended by a newline, or "modulus="
			// ended by a comma. A match at index 0 counts as not found.
			int s = publicKey.indexOf("modulus: ");
			if (s > 0) {

				s += 9;

				// If no newline follows, e is -1 and substring throws, so the method returns null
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

			// If neither marker matched, the full key string is logged and returned unchanged.
			Log.d("TRACK", publicKey);
			return publicKey;
		} catch (CertificateException e) {
			Log.d("Upgrade", e.getMessage());
		} catch (Exception e) {
			Log.d("UpgradeTools.getPublicKey", e.getMessage());
		}

		return null;
	}
	
	public static boolean isMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns null when external storage is not mounted. The folder is not created here.
	 */
	public static File getStorageDirectory() {
		File rootdir = null;

		if (isMounted()) {
			final String EXTERNAL_STORAGE_DIR = "LSF_PUSH";
			String path = Environment.getExternalStorageDirectory() + File.separator + EXTERNAL_STORAGE_DIR;
			rootdir = new File(path);
		}
		return rootdir;
	}
}
