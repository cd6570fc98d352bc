package com.galvezo.util;

import android.os.SystemClock;

/**
 * Standard {@link Clock} implementation.
 */
public final class ElapsedRealtimeClock implements Clock {

    /**
     * Frozen reading in microseconds, used while stopped.
     */
    private long elapsedUs;
    /**
     * Realtime in microseconds at which the running clock would read zero.
     */
    private long startOffset;
    private boolean started;

    @Override
    public long getTimeUs() {
        return started ? elapsedSince(startOffset) : elapsedUs;
    }

    /**
     * Set the current time.
     */
    public void setElapsedUs(long now) {
        elapsedUs = now;
        // Rebases a running clock. With 2,000,000 µs at realtime 10 s the offset is 8,000,000, so
        // at 11 s it reads 3,000,000.
        startOffset = elapsedSince(now);
    }

    /**
     * Sets the clock to start measuring elapsed time.
     */
    public void start() {
        if (!started) {
            started = true;
            startOffset = elapsedSince(elapsedUs);
        }
    }

    /**
     * Sets the clock to stop measuring elapsed time.
     */
    public void stop() {
        if (started) {
            elapsedUs = elapsedSince(startOffset);
            started = false;
        }
    }

    private long elapsedSince(long referenceTimeUs) {
        // elapsedRealtime is in milliseconds, so readings move in 1000 µs steps.
        return SystemClock.elapsedRealtime() * 1000 - referenceTimeUs;
    }

}
