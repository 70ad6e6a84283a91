/*
 * Computes the MD5 hash of a UTF-8 string, optionally with a key appended in braces first, and
 * returns it as 32 lowercase hex characters.
 */
package com.lenovo.d.a.util;

import java.security.MessageDigest;

public class Md5Util {

    public static final String md5(final String s) {
        return md5Keyed(s, null);
    }

    public static final String md5Keyed(final String s, Object obj) {
        String ret = s;
        String tagged = appendTag(s, obj);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(tagged.getBytes("UTF-8"));
            ret = new String(toHex(digest.digest()));
        } catch (Exception e) {
            // falls back to the untagged input
        }
        return ret;
    }

    /**
     * Masking before the shift keeps each index in 0..15 despite Java's signed bytes: byte 0xFF
     * widens to -1, and (-1 & 0xf0) >>> 4 is 15, giving 'f', as does -1 & 0x0f.
     */
    private static char[] toHex(byte[] digest) {
        char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        int rez = 0;
        int iter = 0;
        char[] buffer = new char[digest.length * 2];

        for (int i = 0; i < digest.length; i++) {
            rez = digest[i];
            rez = (rez & 0xf0) >>> 4;
            buffer[iter++] = digits[rez];
            rez = digest[i];
            rez = rez & 0x0f;
            buffer[iter++] = digits[rez];
        }

        return buffer;
    }

    /**
     * For s "abc" and key "k" this returns "abc{k}"; a null key, or one whose text is blank after
     * trimming, leaves s unchanged.
     */
    private static String appendTag(String s, Object obj) {
        if (obj != null && !"".equals(obj.toString().trim())) {
            return s + "{" + obj.toString() + "}";
        }
        return s;
    }

}
