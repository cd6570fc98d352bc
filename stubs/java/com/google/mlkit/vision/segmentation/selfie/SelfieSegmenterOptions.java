// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.segmentation.selfie;

import com.google.mlkit.vision.segmentation.SegmenterOptionsBase;

public class SelfieSegmenterOptions extends SegmenterOptionsBase {
    public static final int STREAM_MODE = 1;

    private SelfieSegmenterOptions() {
    }

    public static class Builder {
        public Builder setDetectorMode(int mode) {
            return this;
        }

        public Builder enableRawSizeMask() {
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions();
        }
    }
}
