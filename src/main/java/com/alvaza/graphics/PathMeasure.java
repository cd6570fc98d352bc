package com.alvaza.graphics;

/**
 * Measures a path of the engine's canvas ({@link Canvas}): its length and the point and tangent at
 * a distance along it.
 */
public class PathMeasure extends android.graphics.PathMeasure {

    public PathMeasure() {
        super();
    }
}
