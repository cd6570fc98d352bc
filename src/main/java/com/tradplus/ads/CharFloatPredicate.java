/*
 * Boolean test over a primitive char key and float value pair.
 */
package com.tradplus.ads;

public interface CharFloatPredicate {
    boolean test(char key, float value);
}
