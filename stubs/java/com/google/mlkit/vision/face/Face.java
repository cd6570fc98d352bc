// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.face;

import android.util.SparseArray;

/** A face found in an image (none is found here). */
public class Face {
    private final SparseArray<FaceContour> contours = new SparseArray<>();

    Face() {
    }

    /** The contour of the given type, or null when the face has none. */
    public FaceContour getContour(int contourType) {
        return contours.get(contourType);
    }
}
