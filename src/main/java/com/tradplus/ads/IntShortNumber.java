/*
 * Primitive value offering both a short value and an int form.
 */
package com.tradplus.ads;

public interface IntShortNumber extends PrimitiveValue {

    int toInt();

    short value();
}
