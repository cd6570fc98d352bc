/*
 * Test applied to a single char, returning true or false.
 */
package com.tradplus.ads;

public interface CharPredicate {
    boolean test(char character);
}
