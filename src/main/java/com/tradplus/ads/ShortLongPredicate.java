/*
 * Test on a short key paired with a long value.
 */
package com.tradplus.ads;

public interface ShortLongPredicate {
    boolean test(short k, long v);

}
