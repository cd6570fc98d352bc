/*
 * Extends EntryIterator with a typed getValue and a byte-returning value().
 */
package com.tradplus.ads;

public interface GenericAnimatable<K> extends EntryIterator {
    K getValue();

    byte value();
}
