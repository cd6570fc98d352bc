/*
 * Callback interface that tests a pair of chars and returns a boolean verdict.
 */
package com.tradplus.ads;

public interface CharPairPredicate {

    boolean test(char first, char second);
}
