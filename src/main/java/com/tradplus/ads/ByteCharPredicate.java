/*
 * A boolean test on a byte value paired with a char key.
 */
package com.tradplus.ads;

public interface ByteCharPredicate {
    boolean test(byte value, char key);
}
