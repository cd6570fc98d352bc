package com.dalrivio.publik.listener;

/**
 * Callers must read the meaning of each element from the implementation.
 */
public interface TimelineProvider {

    /**
     * Returns the range information.
     */
    int[] getRange();
}
