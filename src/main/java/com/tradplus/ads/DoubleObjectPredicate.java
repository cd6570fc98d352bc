/*
 * Callback testing a primitive double together with an object.
 */
package com.tradplus.ads;

public interface DoubleObjectPredicate<T> {
    boolean test(double value, T object);
}
