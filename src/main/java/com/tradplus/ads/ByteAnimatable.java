/*
 * Extends EntryIterator with a byte accessor and a float-returning value().
 */
package com.tradplus.ads;

public interface ByteAnimatable extends EntryIterator {
    byte getByteValue();

    float value();
}
