/*
 * Boolean test over a primitive short key and char value pair.
 */
package com.tradplus.ads;

public interface ShortCharPredicate {
    boolean test(short key, char value);
}
