package com.lenovo.meplus.deviceservice.superdevicelink.service.security;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for the token cipher of the vendor cloud registry (see CloudClient): the token is the
 * SHA-256 hex digest of the key text.
 */
public class Crypto {
    public static String encrypt(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        return String.format("%064x", new BigInteger(1, digest));
    }
}
