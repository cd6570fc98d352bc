/*
 * Declares a test on an int key paired with an int value.
 */
package com.tradplus.ads;

public interface IntIntPredicate {
    boolean test(int key, int value);
}
