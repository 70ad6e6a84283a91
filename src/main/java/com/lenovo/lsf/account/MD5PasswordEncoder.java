package com.lenovo.lsf.account;

import java.security.MessageDigest;

/** Lower-case hex MD5 of a text (UTF-8). */
public class MD5PasswordEncoder {
	private static final MD5PasswordEncoder instance = new MD5PasswordEncoder();

	public static MD5PasswordEncoder instance() {
		return instance;
	}

	public String encode(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
