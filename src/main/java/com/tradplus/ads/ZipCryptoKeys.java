/*
 * Holds the three 32-bit keys of the traditional PKZIP encryption and the CRC-32 table they are
 * built on. initKeys must run first to seed the keys from the password. Then, in the PKZIP scheme,
 * decryptByte gives the byte to XOR with each ciphertext byte, and updateKeys must be fed the
 * resulting plain byte, so calls must keep that order.
 */
package com.tradplus.ads;

/**
 * 解码 zip 文件密钥
 */
public class ZipCryptoKeys {
    /**
     * CRC32 (32 bit) checksum lookup table as described in the PKZIP specification
     */
    private static final int[] crcTable;

    static {  // generate crcTable
        crcTable = new int[256];
        // Builds the reflected CRC-32 table for polynomial 0xEDB88320, working through each byte
        // value bit by bit.
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) == 1) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            crcTable[n] = c;
        }
    }

    private int updateCrc(final int prevCrc, final byte b) {
        // Masking with 0xFF keeps the sign of b out of the table index.
        return crcTable[(prevCrc ^ b) & 0xFF] ^ (prevCrc >>> 8);
    }

    /**
     * Encryption keys which are used to encrypt/decrypt files in a Zip.
     */
    private final int[] keys = new int[3];

    public byte decryptByte() {
        int temp = keys[2] | 2;
        // Only bits 8 to 15 of the product survive the byte cast, so int overflow does not change
        // the result. The keys are left unchanged.
        return (byte) ((temp * (temp ^ 1)) >>> 8);
    }

    public void initKeys(char[] password) {
        keys[0] = 0x12345678;
        keys[1] = 0x23456789;
        keys[2] = 0x34567890;

        for (byte b : CharEncoding.toBytes(password)) {
            updateKeys((byte) (b & 0xff));
        }
    }

    public void updateKeys(final byte charAt) {
        keys[0] = updateCrc(keys[0], charAt);
        keys[1] += keys[0] & 0xff;
        // Int arithmetic wraps mod 2^32, as the key schedule requires. (byte)(keys[1] >> 24) then
        // feeds the top byte into keys[2].
        keys[1] = (keys[1] & 0xffffffff) * 134775813 + 1;
        keys[2] = updateCrc(keys[2], (byte) (keys[1] >> 24));
    }
}
