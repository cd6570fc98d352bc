/*
 * Boolean test over a primitive int key and double value pair.
 */
package com.tradplus.ads;

public interface IntDoublePredicate {
    boolean test(int key, double value);
}
