/*
 * Provides HMAC-SHA256 over a UTF-8 string and a SHA-256 digest rendered as lowercase hex, with
 * toHex doing the hex step. Both hashing methods return null instead of throwing when the
 * algorithm is unavailable, and hmacSha256 also returns null when the key is rejected.
 */
package com.tradplus.ads;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HashUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Emits two chars per byte, high nibble first, so the output is twice the input length.
     * Masking discards the sign-extended bits of negative bytes, so byte 0xAF gives 'a','f'.
     */
    static char[] toHex(byte[] bytes) {
        int l = bytes.length;
        char[] out = new char[l << 1];
        int i = 0;
        for (int j = 0; i < l; i++) {
            out[(j++)] = hexDigits[((0xF0 & bytes[i]) >>> 4)];
            out[(j++)] = hexDigits[(0xF & bytes[i])];
        }
        return out;
    }

    /**
     * Indexed by nibble value, 0 to 15.
     */
    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static byte[] hmacSha256(byte[] key, String str) {
        Mac hashMac;
        try {
            hashMac = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        SecretKeySpec secretKey = new SecretKeySpec(key, hashMac.getAlgorithm());
        try {
            hashMac.init(secretKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }
        // The string is encoded as UTF-8 whatever the platform default charset, so the same input
        // gives the same MAC on any device.
        return hashMac.doFinal(str.getBytes(UTF8));
    }

    public static String sha256Hex(byte[] data) {
        MessageDigest tMessageDigest;
        try {
            tMessageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        byte[] hashValue = tMessageDigest.digest(data);
        // A SHA-256 digest is 32 bytes, so the result is 64 hex characters.
        return new String(toHex(hashValue)).toLowerCase();
    }
}
