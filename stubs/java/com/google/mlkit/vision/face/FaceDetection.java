// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.face;

public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
