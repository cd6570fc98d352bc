/*
 * Declares a test on a char key paired with a long value.
 */
package com.tradplus.ads;

public interface CharLongPredicate {
    boolean test(char key, long value);
}
