/*
 * Computes the SHA-1 digest of a file's contents and returns it as 40 uppercase hex characters. It
 * returns an empty string if the file can't be opened or read.
 */
package com.lenovo.magicplus.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Sha1Util {
    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private static String ALGORITHM = "SHA-1";

    public static String fileSha1(String fileName){
        MessageDigest digest = null;
        int length = 0 ;
        byte []buffer = new byte[1024];

        String retStr = "";
        FileInputStream in = null;

        try{
            in  = new FileInputStream(fileName);
            digest = MessageDigest.getInstance(ALGORITHM);

            // Streams the file 1024 bytes at a time, so memory use doesn't grow with file size;
            // the loop ends when read returns -1.
            while( (length = in.read(buffer)) > 0) {
                digest.update(buffer,0,length);
            }

            retStr = toHex(digest.digest());
        } catch(Exception e) {
            Logger.debug("SHA1", "Get MD5 Error");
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
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        // Masking with 0xf0 before the unsigned shift keeps negative bytes in range; for example,
        // byte 0xA5 gives indexes 10 and 5 and is written as "A5".
        for (int i = 0; i < buffer.length; i++) {
            //look up high nibble char
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            //look up low nibble char
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }

}
