/*
 * Primitive value holder that pairs an object key of type K with a char value.
 */
package com.tradplus.ads;

public interface CharKeyed<K> extends PrimitiveValue {
    K getKey();
    char value();

}
