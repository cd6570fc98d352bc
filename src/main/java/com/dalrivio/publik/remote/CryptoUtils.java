/*
 * Two static hashing helpers on the standard JCA: a SHA-256 digest rendered as hex text, and a raw
 * HMAC-SHA256 over a UTF-8 encoded message. Both return null when the provider lacks the
 * algorithm, and the HMAC also returns null when init refuses the key.
 */
package com.dalrivio.publik.remote;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

class CryptoUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Returns 64 lowercase hex characters, two for each of the 32 digest bytes, or null when
	 * SHA-256 is unavailable.
	 */
	public static String sha256Hex(byte[] src) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		byte[] digest = messageDigest.digest(src);
		char[] hexChars = Hex.encodeHex(digest);

		return new String(hexChars).toLowerCase();
	}

	public static byte[] hmacSha256(byte[] key, String msg) {
		Mac mac = null;
		try {
			mac = Mac.getInstance("HmacSHA256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
		try {
			mac.init(secretKeySpec);
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
			return null;
		}

		// The result is the raw 32-byte tag, not hex, so callers that need text must encode it
		// themselves.
		return mac.doFinal(msg.getBytes(UTF8));
	}
}
