/*
 * Callback testing two primitive long values and returning a boolean.
 */
package com.tradplus.ads;

public interface LongPairPredicate {
    boolean test(long first, long second);
}
