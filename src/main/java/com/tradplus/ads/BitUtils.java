/*
 * Tests one bit of a byte, counting from 0 at the lowest bit: isBitSet(4, 2) is true.
 */
package com.tradplus.ads;

public class BitUtils {
    public static boolean isBitSet(byte flags, int bit) {
        return (flags & (1L << bit)) != 0;
    }

}
