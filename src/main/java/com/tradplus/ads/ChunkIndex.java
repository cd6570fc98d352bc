package com.tradplus.ads;

import com.galvezo.util.Util;

/**
 * Index of chunks with their sizes, offsets, durations and start times.
 * */
public final class ChunkIndex implements SeekIndex {

    /**
     * The number of chunks in the index.
     */
    public final int length;
    /**
     * The size in bytes of each chunk.完整box的大小
     */
    public final int[] sizes;
    /**
     * The (possibly relative) offset of each chunk in the file.文件偏移量
     */
    public final long[] offsets;
    /**
     * The duration of each chunk, in microseconds.
     */
    public final long[] durationsUs;
    /**
     * The time of each chunk, in microseconds.
     */
    public final long[] timesUs;

    private final long totalDurationUs;

    public ChunkIndex(int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
        this.sizes = sizes;
        this.offsets = offsets;
        this.durationsUs = durationsUs;
        this.timesUs = timesUs;
        // length comes from sizes, so the other arrays must be at least this long.
        length = sizes.length;
        // The last chunk's start plus its duration, e.g. 9,000,000 + 1,000,000 = 10,000,000 µs;
        // empty arrays throw.
        totalDurationUs = durationsUs[length - 1] + timesUs[length - 1];
    }

    /**
     * 得到时间戳对应的index
     * Returns the index of the chunk for the given timestamp.
     * @param timeUs A timestamp in microseconds.
     * @return The index of the corresponding chunk.
     */
    public int indexForTimeUs(long timeUs) {
        return Util.binarySearchFloor(timesUs, timeUs, true, true);
    }

    /**
     * 根据时间戳计算出文件偏移量
     * @param timeUs A timestamp in microseconds.
     * @return the offset of that data.
     */
    @Override
    public long getPosition(long timeUs) {
        int index = indexForTimeUs(timeUs);
        // This is the offset of the chunk chosen by indexForTimeUs, and it may be relative, as
        // noted on offsets.
        return offsets[index];
    }

    @Override
    public long getDurationUs() {
        return totalDurationUs;
    }

    @Override
    public boolean isSeekable() {
        // Always seekable, since every chunk has an offset.
        return true;
    }

}
