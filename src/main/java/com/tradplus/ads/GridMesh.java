/*
 * Computes a grid of (segmentsX + 1) * (segmentsY + 1) points by bilinear interpolation between
 * four corners, stored as interleaved x, y floats. setCorners stores the corners and
 * updateVertices fills the array row by row, top to bottom. Both methods are synchronized on the
 * mesh. getVertices returns the live array, so readers see later updates.
 */
package com.tradplus.ads;

import android.graphics.PointF;

public class GridMesh{
    protected final int segmentsX, segmentsY;
    protected final float[] vertices;
    protected String name = "Mesh";
    protected PointF topLeft = new PointF(), topRight = new PointF(), bottomLeft = new PointF(),
            bottomRight = new PointF();

    public GridMesh() {
        this(15, 15);
    }

    public GridMesh(int segmentsX, int segmentsY) {

        this.segmentsX = segmentsX;
        this.segmentsY = segmentsY;
        // Example: the default 15 by 15 grid needs 16 * 16 * 2 = 512 floats.
        this.vertices = new float[(segmentsX + 1) * (segmentsY + 1) * 2];
    }

    PointF lerp(PointF p1, PointF p2, float f) {
        float x = p1.x + (p2.x - p1.x) * f;
        float y = p1.y + (p2.y - p1.y) * f;
        return new PointF(x, y);
    }

    /**
     * Writes the result into p1 itself and returns it, so p1's previous value is lost.
     */
    PointF lerpInPlace(PointF p1, PointF p2, float f) {
        p1.x = p1.x + (p2.x - p1.x) * f;
        p1.y = p1.y + (p2.y - p1.y) * f;
        return p1;
    }

    public synchronized void updateVertices() {
        final int rows = getSegmentsY();
        final int cols = getSegmentsX();

        int i = 0;
        for (int y = 0; y < rows + 1; y++) {
            float lerpY = (float)y / (float)rows;
            // Each row first finds its points on the left and right edges, then spreads its
            // columns evenly between them.
            PointF left = lerp(topLeft, bottomLeft, lerpY);
            PointF right = lerp(topRight, bottomRight, lerpY);

            for (int x = 0; x < cols + 1; x++) {
                float lerpX = (float)x / (float)cols;
                PointF p = lerp(left, right, lerpX);
                vertices[i++] = p.x;
                vertices[i++] = p.y;
            }
        }
    }


    @Override
    public String toString() {
        return "Mesh@" + Integer.toHexString(hashCode())
                + ",{ tl:(" + topLeft.x + ", " + topLeft.y + ")"
                + ", tr:(" + topRight.x + ", " + topRight.y + ")"
                + ", bl:(" + bottomLeft.x + ", " + bottomLeft.y + ")"
                + ", br:(" + bottomRight.x + ", " + bottomRight.y+ ")}";
    }

    public synchronized void setCorners(PointF tl, PointF tr, PointF bl, PointF br){
        // Corner values are copied rather than referenced, so later changes to the caller's points
        // do not move the mesh.
        this.topLeft.set(tl.x, tl.y);
        this.topRight.set(tr.x, tr.y);
        this.bottomLeft.set(bl.x, bl.y);
        this.bottomRight.set(br.x, br.y);
    }

    public float[] getVertices() {
        return vertices;
    }

    public int getSegmentsX() {
        return segmentsX;
    }

    public int getSegmentsY() {
        return segmentsY;
    }
}
