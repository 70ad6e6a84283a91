package com.lenovo.lsf.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES (ECB, PKCS5) of a text, as upper-case hex: the device id sent with third-party sign-in. */
public class DES {
	private static final byte[] KEY = "lsfoauth".getBytes();

	public static String encryptDES(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
		StringBuilder sb = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
