/*
 * Hashes strings or bytes with MD5 and returns the 16-byte digest as 32 uppercase hex characters;
 * encodeTwice hashes the hex text of a first digest again.
 */
package com.lenovo.lsf.payment;

import java.security.MessageDigest;

public class MD5 {

  private static String encodingAlgorithm = "MD5";

  private static final char[] HEX_DIGITS = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

  public static final String encodeTwice(String sSecret) {
    // getBytes uses the platform default charset, so non-ASCII input hashes as that charset
    // encodes it.
    return sSecret == null ? null : encoding(encoding(sSecret.getBytes()).getBytes());
  }

  public static final String encoding(String sSecret) {
    return sSecret == null ? null : encoding(sSecret.getBytes());
  }

  public static final String encoding(byte[] sbSecret) {
    try {
      MessageDigest messagedigest = MessageDigest.getInstance(encodingAlgorithm);
      messagedigest.update(sbSecret);
      return toHexString(messagedigest.digest());
    } catch (Exception exception) {
      return null;
    }
  }

  public static String toHexString(byte[] b) {
    StringBuilder sb = new StringBuilder(b.length * 2);
    for (int i = 0; i < b.length; i++) {
      // High nibble first: byte 0x3C gives '3' then 'C'; masking before the shift keeps negative
      // bytes in range 0 to 15.
      sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
      sb.append(HEX_DIGITS[b[i] & 0x0f]);
    }
    return sb.toString();
  }
}
