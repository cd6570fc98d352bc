// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.segmentation;

public class Segmentation {
    private Segmentation() {
    }

    public static Segmenter getClient(SegmenterOptionsBase options) {
        return new Segmenter();
    }
}
