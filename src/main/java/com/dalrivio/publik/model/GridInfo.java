/*
 * Describes one cell of a grid: its rectangle, a gray path, a trans path and an optional list of
 * outline points. Whether the cell is alien is decided once, in the constructor. rect and both
 * paths have no setters, so that flag stays in step with grayPath.
 */
package com.dalrivio.publik.model;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.List;

public class GridInfo {
    private boolean isAlien = false;
    private RectF rect;
    private String grayPath;
    private String transPath;
    private List<PointF> points;

    public GridInfo(RectF rectF, String grayPath, String transPath) {
        this.rect = rectF;
        this.grayPath = grayPath;
        this.transPath = transPath;
        // A null or empty grayPath gives false; any other text gives true.
        this.isAlien = !TextUtils.isEmpty(grayPath);
    }

    public String getGrayPath() {
        return grayPath;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public RectF getRect() {
        return rect;
    }

    public String getTransPath() {
        return transPath;
    }

    public boolean isAlien() {
        return isAlien;
    }

    public void setPoints(List<PointF> points) {
        // A null list, or one with fewer than three points, is ignored and the previous list is
        // kept, so points is either null or holds at least three entries.
        if (points != null && points.size() >= 3) {
            this.points = points;
        }
    }


    @Override
    public String toString() {
        // points is left out of this text.
        return "GridInfo{" +
                "isAlien=" + isAlien +
                ", mRectF=" + rect +
                ", mGrayPath='" + grayPath + '\'' +
                ", mTransPath='" + transPath + '\'' +
                '}';
    }
}
