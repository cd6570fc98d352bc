// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.segmentation;

public abstract class SegmenterOptionsBase {
}
