/*
 * Base64 without trailing padding. Encoding cuts the text at its first '=', and decoding adds '='
 * back to reach a multiple of four before calling Base64Codec with option 16.
 */
package com.lenovo.lsf.push.util;

import java.io.IOException;

public class Base64Util {

	public Base64Util() {
	}

	public static String encodeNoPadding(byte abyte0[]) throws IOException {
		String s = Base64Codec.encode(abyte0, 16);
		int i = s.indexOf("=");
		if (i > -1) {
			s = s.substring(0, i);
		}
		return s;
	}

	public static byte[] decodeNoPadding(String s) throws IOException {
		// For example a length of 6 leaves 2, so "==" is added to make 8. A remainder of 1 gets no
		// padding.
		int i = s.length() % 4;
		if (i == 3)
			s = (new StringBuilder()).append(s).append("=").toString();
		else if (i == 2)
			s = (new StringBuilder()).append(s).append("==").toString();
		return Base64Codec.decode(s, 16);
	}
}
