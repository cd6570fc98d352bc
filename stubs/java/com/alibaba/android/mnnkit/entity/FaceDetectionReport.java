// Stand-in for the MNN kit (com.alibaba.android.mnnkit, not served): runs without a model and finds nothing.
package com.alibaba.android.mnnkit.entity;

import android.graphics.Rect;

/** A face found in a frame: its id, its box and key points (x, y pairs) in pixels. */
public class FaceDetectionReport {
    public int faceID;
    public Rect rect;
    public float[] keyPoints;

    public FaceDetectionReport(int faceID, Rect rect, float[] keyPoints) {
        this.faceID = faceID;
        this.rect = rect;
        this.keyPoints = keyPoints;
    }
}
