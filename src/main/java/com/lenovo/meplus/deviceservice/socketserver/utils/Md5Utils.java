/*
 * Computes a file's MD5 digest and renders bytes as uppercase hexadecimal.
 */
package com.lenovo.meplus.deviceservice.socketserver.utils;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Utils {

    private static String algorithm = "MD5";

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'};

    /**
     * Streams the file in 1024-byte reads into the digest; any failure, such as a missing file, is
     * logged and yields an empty string instead of an exception.
     */
    public static String md5OfFile(final String path) {
        InputStream input = null;
        byte[] buffer = new byte[1024];
        try {
            int l;
            input = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance(algorithm);
            while ((l = input.read(buffer)) > 0) {
                md.update(buffer, 0, l);
            }
            return bytesToHex(md.digest());
        } catch (Exception e) {
            Log.d("MD5", "Get MD5 Error");
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf0 and 0x0f strips sign extension, so byte 0xA7 (-89) gives A then 7;
            // a 16-byte MD5 digest becomes 32 characters.
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]).append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }
}
