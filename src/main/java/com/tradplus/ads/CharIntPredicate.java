/*
 * Tests a char key together with an int value, returning a boolean.
 */
package com.tradplus.ads;

public interface CharIntPredicate {
    boolean test(char key, int value);
}
