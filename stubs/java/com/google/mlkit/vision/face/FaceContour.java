// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

public class FaceContour {
    public static final int FACE = 1;
    public static final int LEFT_EYE = 6;
    public static final int RIGHT_EYE = 7;
    public static final int NOSE_BRIDGE = 12;

    private final int faceContourType;
    private final List<PointF> points;

    public FaceContour(int faceContourType, List<PointF> points) {
        this.faceContourType = faceContourType;
        this.points = points;
    }

    public int getFaceContourType() {
        return faceContourType;
    }

    public List<PointF> getPoints() {
        return points;
    }
}
