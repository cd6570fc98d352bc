/*
 * Boolean test over a primitive long key paired with an object value.
 */
package com.tradplus.ads;

public interface KeyedPredicate<T> {
    boolean test(long key, T value);
}
