/*
 * Declares a test on a short key paired with a float value.
 */
package com.tradplus.ads;

public interface ShortFloatPredicate {
    boolean test(short key, float value);
}
