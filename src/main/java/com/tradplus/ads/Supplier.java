/*
 * Generic single-method interface that returns a value of type T on demand.
 */
package com.tradplus.ads;

public interface Supplier<T> {
    T get();
}
