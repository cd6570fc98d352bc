/*
 * Single-method interface that maps one input of type T to a result of type R.
 */
package com.tradplus.ads;

public interface Function<T, R> {

    R apply(T in);
}
