/*
 * Holds compression settings in final fields that are filled once from a Builder. get() copies the
 * builder's current values into a new instance, so the builder can be changed and reused without
 * touching configurations already built. Nothing is validated: a size, bit rate or frame rate that
 * is never set stays 0, and an unset save path stays null.
 */
package com.dalrivio.api.manager;

/**
 * Settings of a video compression: encoder, bit rate, size, frame rate and output path.
 */
public class CompressConfiguration {
    public final boolean enableHWCode;
    /** Bit rate in Mbps. */
    public final double bitRate;
    public final int videoWidth;
    public final int videoHeight;
    public final int frameRate;
    public final String savePath;

    private CompressConfiguration(Builder builder) {
        enableHWCode = builder.enableHWCode;
        bitRate = builder.bitRate;
        videoWidth = builder.videoWidth;
        videoHeight = builder.videoHeight;
        frameRate = builder.frameRate;
        savePath = builder.savePath;
    }

    public static class Builder {
        /**
         * Hardware encoding is on unless the caller turns it off; every other setting has no
         * default beyond 0 or null.
         */
        private boolean enableHWCode = true;
        private double bitRate;
        private int videoWidth;
        private int videoHeight;
        private int frameRate;
        private String savePath;

        public Builder enableHWCode(boolean enable) {
            this.enableHWCode = enable;
            return this;
        }

        /**
         * @param bitRate in Mbps
         */
        public Builder setBitRate(double bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        /**
         * Width and height are always set together, so a call with only one new value still
         * overwrites both.
         */
        public Builder setVideoSize(int width, int height) {
            this.videoWidth = width;
            this.videoHeight = height;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        /**
         * Each call makes a new instance from the values at that moment, so two calls with a
         * setter between them give two different configurations.
         */
        public CompressConfiguration get() {
            return new CompressConfiguration(this);
        }
    }
}
