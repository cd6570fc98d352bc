/*
 * Test on an int paired with an object of type T.
 */
package com.tradplus.ads;

public interface IntObjectPredicate<T> {
    boolean test(int i, T t);
}
