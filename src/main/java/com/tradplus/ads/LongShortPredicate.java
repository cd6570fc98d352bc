/*
 * A boolean test on a long value paired with a short key.
 */
package com.tradplus.ads;

public interface LongShortPredicate {
    boolean test(long value, short key);
}
