/*
 * Single-method test that decides whether a value of type T matches.
 */
package com.tradplus.ads;

public interface Predicate<T> {
    boolean test(T t);
}
