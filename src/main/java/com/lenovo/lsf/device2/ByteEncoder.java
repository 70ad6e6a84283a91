package com.lenovo.lsf.device2;

/** Lower-case hex text of bytes, e.g. a digest used as a file name. */
public class ByteEncoder {
	public static String encode(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
