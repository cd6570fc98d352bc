/*
 * Extends EntryIterator with a float accessor and a double-returning value().
 */
package com.tradplus.ads;

public interface FloatAnimatable extends EntryIterator {
    float getFloatValue();

    double value();
}
