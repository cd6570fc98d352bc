/*
 * Decodes a byte array into a list of waveform points: an int count followed by four ints per
 * point, read as left minimum, right minimum, left maximum, right maximum.
 */
package com.alvaza.internal.effect.filter;

import com.alvaza.internal.editor.utils.ParcelBuffer;
import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioWaveData implements AudioWavePointInfo {


    private List<AudioWavePoint> points;
    public AudioWaveData(byte[] bytes){

        ParcelBuffer parcelBuffer = ParcelBuffer.obtain();
        try {
            parcelBuffer.restoreFromBytes(bytes, 0, bytes.length);
            // A count of zero or less leaves the list empty.
            int count= parcelBuffer.readInt();

            points = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                points.add(new AudioWavePointItem().readFrom(parcelBuffer));
            }
        } finally {
            // Recycled in finally so the buffer is handed back even when decoding throws.
            parcelBuffer.recycle();
        }

    }


    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public List<AudioWavePoint> getWavePoints() {
        // Returns the internal list itself, not a copy.
        return points;
    }

    public static class AudioWavePointItem implements AudioWavePoint {

        private int leftCHMinimum;
        private int rightCHMinimum;
        private int leftCHMaximum;
        private int rightCHMaximum;

        /**
         * Field order has to match the byte layout, both minimums first and then both maximums;
         * returning this lets construction and reading fit in one expression.
         */
        public AudioWavePointItem readFrom(ParcelBuffer parcelBuffer) {
            this.leftCHMinimum = parcelBuffer.readInt();
            this.rightCHMinimum = parcelBuffer.readInt();
            this.leftCHMaximum = parcelBuffer.readInt();
            this.rightCHMaximum = parcelBuffer.readInt();
            return this;
        }

        @Override
        public int getLeftCHMaximum() {
            return leftCHMaximum;
        }

        @Override
        public int getLeftCHMinimum() {
            return leftCHMinimum;
        }

        @Override
        public int getRightCHMaximum() {
            return rightCHMaximum;
        }

        @Override
        public int getRightCHMinimum() {
            return rightCHMinimum;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(),"AudioWavePoint: Minimum(%d,%d),Maximum(%d,%d)",
                    leftCHMinimum, rightCHMinimum,
                    leftCHMaximum, rightCHMaximum);
        }
    }
}
