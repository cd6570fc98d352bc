package com.tradplus.ads;

/**
 * Map one int to another
 */
public interface IntMapper {
    /**
     * Primitive int in and out, so neither argument nor result can be null.
     */
    int map(int from);
}
