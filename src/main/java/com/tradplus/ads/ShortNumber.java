/*
 * Primitive value offering a short value and a short conversion.
 */
package com.tradplus.ads;

public interface ShortNumber extends PrimitiveValue {

    short toShort();

    short value();
}
