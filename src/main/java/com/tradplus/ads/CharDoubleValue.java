/*
 * Declares a value readable both as a double and as a char.
 */
package com.tradplus.ads;

/**
 * 双精度值
 */
public interface CharDoubleValue extends PrimitiveValue {
    double doubleValue();

    char value();
}
