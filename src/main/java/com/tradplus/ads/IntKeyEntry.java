/*
 * Entry exposing a primitive int key and its generic value.
 */
package com.tradplus.ads;

public interface IntKeyEntry<V> extends PrimitiveValue {

    int getKey();

    V value();

}
