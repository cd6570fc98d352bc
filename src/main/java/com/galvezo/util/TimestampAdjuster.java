package com.galvezo.util;

/**
 * Adjusts 33-bit MPEG PTS timestamps and sample timestamps so that the first sample gets a
 * desired timestamp.
 */
public final class TimestampAdjuster {

  /**
   * Marks an absent timestamp, both as input and as result.
   */
  private static final long TIME_UNSET = -9223372036854775807L;

  /**
   * 2^33, the PTS range; values wrap to 0 here.
   */
  private static final long MAX_PTS_PLUS_ONE = 0x200000000L;

  /**
   * Long.MAX_VALUE means timestamps pass through without an offset.
   */
  private long firstSampleTimestamp;
  private long timestampOffset;

  /**
   * Stored before the offset is added. Written under the lock for the first sample so waiting
   * threads see it.
   */
  private volatile long lastSampleTimestamp;

  /**
   * @param firstSampleTimestampUs The desired timestamp for the first sample, in microseconds.
   */
  public TimestampAdjuster(long firstSampleTimestampUs) {
    this.lastSampleTimestamp = TIME_UNSET;
    setFirstSampleTimestampUs(firstSampleTimestampUs);
  }

  /**
   * Converts a 90 kHz clock timestamp to microseconds.
   *
   * @param ptsTimestamp a 90 kHz clock timestamp
   * @return the timestamp in microseconds
   */
  public static long ticksToUs(long ptsTimestamp) {
    // Multiplies before dividing to keep precision, e.g. 90 ticks give 1000 µs.
    return (ptsTimestamp * 1000000L) / 90000;
  }

  /**
   * Converts a timestamp in microseconds to a 90 kHz clock timestamp.
   *
   * @param us a timestamp in microseconds.
   * @return the 90 kHz clock timestamp.
   */
  public static long usToTicks(long us) {
    // Truncates, e.g. 11 µs give 0 ticks.
    return (us * 90000) / 1000000L;
  }

  /**
   * Offsets the timestamp of a sample.
   *
   * @param us The timestamp of the sample in microseconds.
   * @return The offset timestamp in microseconds.
   */
  public long adjustSampleTimestamp(long us) {
    if (us == TIME_UNSET) {
      return TIME_UNSET;
    }
    // The offset is fixed by the first sample after construction or reset(); later samples only
    // update the last timestamp.
    if (lastSampleTimestamp != TIME_UNSET) {
      lastSampleTimestamp = us;
    } else {
      // This is the first sample.
      if (firstSampleTimestamp != Long.MAX_VALUE) {
        timestampOffset = firstSampleTimestamp - us;
      }
      synchronized (this) {
        lastSampleTimestamp = us;
        // Wakes any thread waiting on this object for the first sample.
        notifyAll();
      }
    }
    return us + timestampOffset;
  }

  /**
   * Offsets the timestamp of a sample.
   *
   * @param pts The 33-bit PTS timestamp of the sample.
   * @return The offset timestamp in microseconds.
   */
  public long adjustTsTimestamp(long pts) {
    if (pts == TIME_UNSET) {
      return TIME_UNSET;
    }
    if (lastSampleTimestamp != TIME_UNSET) {
      // The wrap count for the current PTS may be closestWrapCount or (closestWrapCount - 1),
      // and we need to snap to the one closest to lastSampleTimestamp.
      long lastPts = usToTicks(lastSampleTimestamp);
      // Number of wraps, rounded, in the previous unwrapped PTS. With lastPts = 2^33-100 and pts
      // 50, the count is 1. The above candidate, 50+2^33, lies 150 ticks away and wins.
      long closestWrapCount = (lastPts + (MAX_PTS_PLUS_ONE / 2)) / MAX_PTS_PLUS_ONE;
      long ptsWrapBelow = pts + (MAX_PTS_PLUS_ONE * (closestWrapCount - 1));
      long ptsWrapAbove = pts + (MAX_PTS_PLUS_ONE * closestWrapCount);
      pts = Math.abs(ptsWrapBelow - lastPts) < Math.abs(ptsWrapAbove - lastPts) ? ptsWrapBelow
          : ptsWrapAbove;
    }
    // Calculate the corresponding timestamp.
    long timeUs = ticksToUs(pts);
    return adjustSampleTimestamp(timeUs);
  }

  /**
   * Returns the desired timestamp for the first sample.
   */
  public long getFirstSampleTimestamp() {
    return firstSampleTimestamp;
  }

  /**
   * Returns the last timestamp returned by {@link #adjustSampleTimestamp(long)}, or the desired
   * first sample timestamp if no sample has been adjusted yet, or {@link #TIME_UNSET} if neither
   * is known.
   */
  public long getLastAdjustedTimestamp() {
    return lastSampleTimestamp != TIME_UNSET ? lastSampleTimestamp + timestampOffset
        : firstSampleTimestamp != Long.MAX_VALUE ? firstSampleTimestamp : TIME_UNSET;
  }

  /**
   * Returns the offset added to sample timestamps, 0 if timestamps are not offset, or
   * {@link #TIME_UNSET} if the offset is not yet known.
   */
  public long getTimestampOffset() {
    return firstSampleTimestamp == Long.MAX_VALUE ? 0
        : lastSampleTimestamp == TIME_UNSET ? TIME_UNSET : timestampOffset;
  }

  public void reset() {
    // The next sample sets a new offset. setFirstSampleTimestampUs may be called again only after
    // this.
    lastSampleTimestamp = TIME_UNSET;
  }

  /**
   * Updates the desired timestamp for the next sample.
   *
   * @param firstSampleTimestampUs The desired timestamp for the first sample, in microseconds.
   */
  public synchronized void setFirstSampleTimestampUs(long firstSampleTimestampUs) {
    // Changing the target after a sample has fixed the offset is rejected.
    Assertions.checkState(lastSampleTimestamp == TIME_UNSET);
    this.firstSampleTimestamp = firstSampleTimestampUs;
  }

}
