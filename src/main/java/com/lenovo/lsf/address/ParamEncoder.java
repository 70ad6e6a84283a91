/*
 * Encodes a string for use as a URL query value. Non-empty text becomes "EM01" followed by its
 * UTF-8 bytes, reordered and written as two letters each.
 */
package com.lenovo.lsf.address;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class ParamEncoder {
	private static final char[] HEX_DIGITS = new char[] { 'A', 'B', 'C', 'D',
			'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P' };

	/**
	 * Null or empty input comes back unchanged. Example: "ab" is the bytes 0x61, 0x62. Taken last
	 * byte first, they become 0x62, 0x61, and their nibbles 6, 2, 6, 1 give "EM01GCGB".
	 */
	public static String encode(String value) throws UnsupportedEncodingException {
		if (!TextUtils.isEmpty(value)) {
			StringBuilder builder = new StringBuilder();
			builder.append("EM").append("01");
			byte[] bytes = value.getBytes("UTF-8");
			int i = bytes.length;
			// Interleave bytes from the end and the start of the input
			for (int j = 0; j < i / 2; j++) {
				appendHexByte(builder, bytes[(i - 1 - j)]);
				appendHexByte(builder, bytes[j]);
			}
			if (i % 2 != 0)
				appendHexByte(builder, bytes[(i / 2)]);
			value = builder.toString();
		}
		return value;
	}

	private static void appendHexByte(StringBuilder builder,
			byte b) {
		int i = 0xFF & b;
		builder.append(HEX_DIGITS[(i >> 4)]);
		builder.append(HEX_DIGITS[(i & 0xF)]);
	}
}
