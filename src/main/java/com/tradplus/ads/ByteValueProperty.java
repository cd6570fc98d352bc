/*
 * Property with two accessors: getLong returns a long and value returns a byte.
 */
package com.tradplus.ads;

public interface ByteValueProperty extends Property {
    long getLong();
    byte value();
}
