/*
 * Callback interface that tests an int key with a byte value and returns a boolean verdict.
 */
package com.tradplus.ads;

public interface IntBytePredicate {

    boolean test(int key, byte value);
}
