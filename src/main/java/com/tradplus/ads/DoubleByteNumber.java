/*
 * Primitive value offering both a byte value and a double form.
 */
package com.tradplus.ads;

public interface DoubleByteNumber extends PrimitiveValue {

    double toDouble();

    byte value();
}
