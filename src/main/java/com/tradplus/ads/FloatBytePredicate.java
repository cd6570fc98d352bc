/*
 * A boolean test on a float value paired with a byte key.
 */
package com.tradplus.ads;

public interface FloatBytePredicate {
    boolean test(float value, byte key);
}
