// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int PERFORMANCE_MODE_FAST = 1;

    final float minFaceSize;

    private FaceDetectorOptions(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private int landmarkMode = LANDMARK_MODE_NONE;
        private int contourMode;
        private int classificationMode = CLASSIFICATION_MODE_NONE;
        private float minFaceSize = 0.1f;

        public Builder setPerformanceMode(int mode) {
            performanceMode = mode;
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            landmarkMode = mode;
            return this;
        }

        public Builder setContourMode(int mode) {
            contourMode = mode;
            return this;
        }

        public Builder setClassificationMode(int mode) {
            classificationMode = mode;
            return this;
        }

        public Builder setMinFaceSize(float size) {
            minFaceSize = size;
            return this;
        }

        /**
         * Only the minimum face size reaches the options, and every mode set on the builder is
         * dropped, while ML Kit keeps each of them.
         */
        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(minFaceSize);
        }
    }
}
