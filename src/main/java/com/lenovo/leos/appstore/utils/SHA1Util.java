/*
 * Computes SHA-1 digests as uppercase hex text for a string, a byte array, a string hashed twice,
 * or a file's contents. String inputs are turned into bytes and passed to encoding(byte[]), which
 * hashes them with MessageDigest and formats the result with toHexString.
 */
package com.lenovo.leos.appstore.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class SHA1Util {
	private static final String TAG = "SHA1";
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	private static String encodingAlgorithm = "SHA-1";

	/**
	 * 再次对已经加密的sha1值加密
	 */
	public static final String encodeTwice(final String userKey) {
		if (TextUtils.isEmpty(userKey)) {
			return "";

		} else {
			// The second pass hashes the 40 hex characters of the first digest, not its 20 raw
			// bytes.
			return encoding(encoding(userKey.getBytes()).getBytes());
		}
	}

	public static final String encoding(final String strForEncoding) {
		if (TextUtils.isEmpty(strForEncoding)) {
			return "";
		} else {
			return encoding(strForEncoding.getBytes());
		}
	}

	public static final String encoding(byte[] bytesForEncoding) {
		// This stays null if getting or running the digest throws, whereas empty or null input
		// returns an empty string.
		String sha1 = null;
		if (bytesForEncoding == null || bytesForEncoding.length == 0) {
			sha1 = "";
		} else {
			MessageDigest md;
			byte[] encodedBytes;
			try {
				md = MessageDigest.getInstance(encodingAlgorithm);
				md.update(bytesForEncoding);
				encodedBytes = md.digest();
				sha1 = toHexString(encodedBytes);
			} catch (Exception e) {

			}
		}
		return sha1;
	}

	/**
	 * 计算一个文件的SHA1
	 * @param path 文件路径
	 */
	public static String sha1Sum(String path) {
		MessageDigest digest;
		int len;
		String sha1 = null;
		byte[] buffer = new byte[1024];
		InputStream ins = null;
		try {
			ins = new FileInputStream(path);
			digest = MessageDigest.getInstance(encodingAlgorithm);
			// The file is read in 1024-byte chunks until read returns -1 at end of file, so it is
			// never held whole in memory.
			while ((len = ins.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			sha1 =  toHexString(digest.digest());
		} catch (Exception e) {
			// Any failure, such as a missing path or a read error, gives an empty string.
			LogHelper.d(TAG, "Get MD5 Error");
			sha1 = "";
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}
		return sha1;
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking before the shift keeps negative bytes from sign-extending. For byte 0xA7,
			// (0xA0 >>> 4) = 10 gives 'A' and the low nibble 7 gives '7', so the output is "A7".
			sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}
}
