/*
 * Computes MD5 digests of strings, byte arrays and files and renders them as uppercase hex, 32
 * characters for the 16-byte digest. Null or empty input gives an empty string, as does a file
 * that can't be opened or read.
 */
package com.lenovo.magicplus.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public final class Md5Util {
    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private static String ALGORITHM = "MD5";

    public static final String md5(String s) {
        if (s == null) {
            return "";
        }
        // getBytes uses the platform default charset, so the same text gives the same hash only
        // where that charset matches.
        return md5Bytes(s.getBytes());
    }

    public static final String md5Bytes(byte[] buffer){
        if (buffer == null || buffer.length == 0){
            return "";
        }
        // This stays null if the digest can't be created, and that null is what the caller gets.
        String retStr = null;
        try{
            // create a message digest using the algorithm
            MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);
            // calculate the digest and return as a byte[]
            messageDigest.update(buffer);
            retStr = toHex(messageDigest.digest());
        }catch(Exception e){
        }
        return retStr;
    }

    public static String fileMd5(String fileName){
        MessageDigest digest = null;
        int length = 0 ;
        byte []buffer = new byte[1024];

        String retStr = "";
        FileInputStream in = null;

        try{
            in  = new FileInputStream(fileName);
            digest = MessageDigest.getInstance(ALGORITHM);

            // Reads in 1024-byte chunks until read returns -1 at end of file; an empty file yields
            // the digest of no data rather than an empty string.
            while( (length = in.read(buffer)) > 0) {
                digest.update(buffer,0,length);
            }

            retStr = toHex(digest.digest());
        } catch(Exception e) {
            Logger.debug("MD5", "Get MD5 Error");
            retStr = "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retStr;
    }

    /**
     * @param buffer buffer to translate
     * @return String translated Hex String
     */
    public static String toHex(byte buffer[]) {
        // Sized for two hex characters per byte.
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        // Each byte is masked before the shift because Java bytes are signed: 0xFF is -1, and
        // masking gives 0xF0 >>> 4 = 15, the index of 'F', instead of an out-of-range index.
        for (int i = 0; i < buffer.length; i++) {
            //look up high nibble char
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            //look up low nibble char
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }
}
