/*
 * Returns the straight-line distance between two points, squaring the differences in float before
 * Math.sqrt.
 */
package com.dalrivio.camera.utils;

public class GeometryUtils {
    //获取两点之间的距离
    public static double distance(float x1,float y1,float x2,float y2) {

        float dx = x1 - x2;
        float dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);

    }
}
