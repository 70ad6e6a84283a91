package com.lenovo.lsf.sdac;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * RSA with PKCS#1 v1.5 padding, applied block by block so input longer than one block can be
 * encrypted.
 */
public class RsaEncryptor {

    public static Cipher cipher;
    private static SecureRandom random = new SecureRandom();
    public static String algorithm = "RSA";

    public static String encrypt(String b64Key, String propertyData) throws IOException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            throw e;
        }
        PublicKey key = parsePublicKey(b64Key);

        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, random);

            // encrypt in blocks sized to the key modulus, each producing one modulus-length block
            byte[] data = propertyData.getBytes("utf-8");
            // PKCS#1 v1.5 padding takes 11 bytes, so with a 64-byte key modulus 53 input bytes fill
            // one 64-byte block. For example, 120 bytes then gives done=2 and need=14, so 3
            // blocks and 192 output bytes. Empty input yields an empty array.
            int blockLength = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
            int oneLength = blockLength - 11;
            int done = data.length / oneLength;
            int need = data.length % oneLength;
            int length = need == 0 ? done : (done + 1);
            byte[] target = new byte[length * blockLength];
            for (int i = 0; i < done; i++) {
                cipher.doFinal(data, i * oneLength, oneLength, target, i * blockLength);
            }
            if (need != 0) {
                cipher.doFinal(data, done * oneLength, need, target, done * blockLength);
            }

            String targetStr = android.util.Base64.encodeToString(target, android.util.Base64.NO_WRAP);

            return targetStr;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw new IOException("InvalidKey", e);
        } catch (ShortBufferException e) {
            e.printStackTrace();
            throw new IOException("ShortBuffer", e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new IOException("UnsupportedEncoding", e);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            throw new IOException("IllegalBlockSize", e);
        } catch (BadPaddingException e) {
            e.printStackTrace();
            throw new IOException("BadPadding", e);
        }
    }

    /**
     * Expects Base64 of a DER X.509 SubjectPublicKeyInfo, in the standard or the URL-safe alphabet
     * (the push keys), padding optional.
     */
    public static PublicKey parsePublicKey(String b64Key) throws IOException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] target = android.util.Base64.decode(b64Key.replace('-', '+').replace('_', '/'), android.util.Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(target);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(keySpec);
    }

}
