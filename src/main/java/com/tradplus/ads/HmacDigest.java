/*
 * Computes HMAC digests through a javax.crypto.Mac created for the given algorithm name, turning
 * checked lookup and key errors into RuntimeException. feed must set the key before update,
 * process or finish is called. process and finish complete the digest, after which the Mac can
 * take new input under the same key.
 */
package com.tradplus.ads;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacDigest implements StreamCodec {

    private String algorithm;
    private Mac mac;
    private int digestLength;

    public HmacDigest(String algorithm) {
        this.algorithm = algorithm;
        try {
            mac = Mac.getInstance(algorithm);
            digestLength = mac.getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int available() {
        // Digest length in bytes, for example 32 for HmacSHA256.
        return digestLength;
    }

    @Override
    public void feed(byte[] key) {
        try {
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] process(byte[] input) {
        return mac.doFinal(input);
    }

    public byte[] finish() {
        return mac.doFinal();
    }

    public void update(byte[] input, int offset, int len) {
        try {
            mac.update(input, offset, len);
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }

}
