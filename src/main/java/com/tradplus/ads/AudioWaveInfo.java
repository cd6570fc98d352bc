/*
 * Decodes a byte array into a list of points, each holding left and right channel minimum and
 * maximum values. The constructor restores a ParcelSerializer over the whole array, reads a count,
 * then has each WavePoint read four ints in turn. The reader is recycled in a finally block, so it
 * is released even when reading fails.
 */
package com.tradplus.ads;

import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioWaveInfo implements AudioWavePointInfo {

    private List<AudioWavePoint> wavePoints;

    public AudioWaveInfo(byte[] bytes) {
        final ParcelSerializer reader = ParcelSerializer.create();
        try {
            // Reading starts at offset 0 over the full array. A null array throws here, before the
            // list is created, and the finally block still recycles the reader.
            reader.restore(bytes, 0, bytes.length);
            // A count of zero or less leaves the list empty.
            int count = reader.readInt();
            wavePoints = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                final WavePoint wavePoint = new WavePoint().read(reader);
                wavePoints.add(wavePoint);
            }
        } finally {
            reader.recycle();
        }

    }

    @Override
    public int getCount() {
        return wavePoints.size();
    }

    @Override
    public List<AudioWavePoint> getWavePoints() {
        return wavePoints;
    }

    public static class WavePoint implements AudioWavePoint {

        private int leftMin;

        private int rightMin;

        private int leftMax;

        private int rightMax;

        /**
         * Fields are read in the order left minimum, right minimum, left maximum, right maximum.
         * Returning this lets a point be created and filled in one expression.
         */
        public WavePoint read(ParcelSerializer reader) {
            leftMin = reader.readInt();
            rightMin = reader.readInt();
            leftMax = reader.readInt();
            rightMax = reader.readInt();
            return this;
        }

        @Override
        public int getLeftCHMaximum() {
            return leftMax;
        }

        @Override
        public int getLeftCHMinimum() {
            return leftMin;
        }

        @Override
        public int getRightCHMaximum() {
            return rightMax;
        }

        @Override
        public int getRightCHMinimum() {
            return rightMin;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(),
                    "AudioWavePoint: Minimum(%d,%d),Maximum(%d,%d)",
                    leftMin, rightMin, leftMax, rightMax);
        }
    }
}
