/*
 * Thin wrapper over the system clock that gives a monotonic nanosecond reading and the current
 * Date.
 */
package com.tradplus.ads;

import java.util.Date;

public class Clock {
    public Clock() {
    }

    public static long nanoTime() {
        return System.nanoTime();
    }

    public Date now() {
        return new Date();
    }
}
