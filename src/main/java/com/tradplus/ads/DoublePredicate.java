/*
 * Boolean test over a primitive double, with no boxing to Double.
 */
package com.tradplus.ads;

public interface DoublePredicate {
    boolean test(double value);
}
