/*
 * Entry exposing a primitive short key and its generic value.
 */
package com.tradplus.ads;

public interface ShortKeyEntry<V> extends PrimitiveValue {

    short getKey();

    V value();

}
