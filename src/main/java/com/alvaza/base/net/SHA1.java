/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and returns the 20-byte digest as 40 lower-case
 * hex digits. A null text throws a NullPointerException.
 */
package com.alvaza.base.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest as 40 lower-case hex digits (request signatures).
 */
final class SHA1 {

    private SHA1() {
    }

    static String toSHA1(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte gives two nibbles. The mask drops the sign bits that the shift carries
                // in for a negative byte, so byte -1 (0xFF) gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so the checked exception is only wrapped as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
