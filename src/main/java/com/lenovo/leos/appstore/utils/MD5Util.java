package com.lenovo.leos.appstore.utils;

import com.lenovo.lsf.payment.MD5;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The store's MD5 helpers: encoding and toHexString are those of com.lenovo.lsf.payment.MD5
 * (upper-case hex); md5sum hashes a file.
 */
public class MD5Util extends MD5 {

	/**
	 * The MD5 of a file's bytes, or null when it cannot be read.
	 */
	public static String md5sum(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
			return toHexString(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}
}
