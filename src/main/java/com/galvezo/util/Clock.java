package com.galvezo.util;

/**
 * A source of the current media time.
 */
public interface Clock {
    /**
     * @return the current time in microseconds
     */
    long getTimeUs();
}
