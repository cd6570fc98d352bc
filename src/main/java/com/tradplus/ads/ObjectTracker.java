/*
 * Follows a user-selected rectangle across video frames with a BoofCV TLD tracker that works on
 * grayscale copies of each bitmap. init builds the tracker and a matrix from frame pixels to view
 * coordinates. selectRegion maps a view rectangle back to frame pixels, clamps it, and arms the
 * tracker when the box spans at least 40 pixels on both axes. The first track call after that
 * initializes on the frame and later calls update the quadrilateral. getTrackResult turns the
 * outcome into a rectangle normalized to the frame, or falls back to an earlier rectangle; calls
 * go init, then selectRegion, then per-frame tracking.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import boofcv.abst.tracker.ConfigTrackerTld;
import boofcv.abst.tracker.TrackerObjectQuad;
import boofcv.android.ConvertBitmap;
import boofcv.factory.tracker.FactoryTrackerObjectQuad;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageBase;

import com.pelvovik.utils.TimeUtils;

import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point2D_I32;
import georegression.struct.shapes.Quadrilateral_F64;

import org.ddogleg.struct.DogArray_I8;

public class ObjectTracker {

    /**
     * Tracked quadrilateral in frame pixels; corners a and c come from the selection's left-top
     * and right-bottom.
     */
    private Quadrilateral_F64 location = new Quadrilateral_F64();

    private Matrix imageToView = new Matrix();
    private Matrix viewToImage = new Matrix();

    private TrackerObjectQuad tracker;

    /**
     * 0 leaves track idle, 3 makes the next track call initialize, 4 makes it update; only
     * selectRegion and track change it.
     */
    private int mode = 0;

    private Point2D_I32 click0 = new Point2D_I32();
    private Point2D_I32 click1 = new Point2D_I32();

    /**
     * Video frame size in pixels, set by init and used for clamping and normalizing.
     */
    private int width, height;

    public ObjectTracker() {
        mode = 0;
    }

    /**
     * Reused by every mapPoint call, so mapping allocates nothing per point.
     */
    private final float[] pointBuffer = new float[2];

    private void mapPoint(Matrix m, double x, double y, Point2D_F64 pt) {
        pointBuffer[0] = (float) x;
        pointBuffer[1] = (float) y;
        m.mapPoints(pointBuffer);
        pt.x = pointBuffer[0];
        pt.y = pointBuffer[1];
    }

    /**
     * Allocates a new gray image and workspace for every frame.
     */
    private ImageBase toGrayImage(Bitmap bitmap) {
        DogArray_I8 workspace = new DogArray_I8();

        ImageBase image = new GrayU8(bitmap.getWidth(), bitmap.getHeight());
        ConvertBitmap.bitmapToGray(bitmap, (GrayU8) image, workspace);
        return image;
    }

    /**
     * Example: with width 640, x = 700 becomes 639 and x = -5 becomes 0.
     */
    private void clampToImage(Point2D_F64 p) {
        if (p.x < 0) {
            p.x = 0;
        } else if (p.x >= width) {
            p.x = width - 1;
        }
        if (p.y < 0) {
            p.y = 0;
        } else if (p.y >= height) {
            p.y = height - 1;
        }
    }

    /**
     * Returns true only when the two corners are at least 40 pixels apart on both axes; corners
     * (10,10) and (60,30) fail because they differ by only 20 vertically.
     */
    private boolean isLargeMove(Point2D_F64 corner, Point2D_F64 oppositeCorner) {
        int minDst = 40;
        if (Math.abs(corner.x - oppositeCorner.x) < minDst) {
            return false;
        }

        if (Math.abs(corner.y - oppositeCorner.y) < minDst) {
            return false;
        }

        return true;
    }

    public void init(int widthTextureView, int heightTextureView, int widthVideoFrame, int heightVideoFrame) {
        this.width = widthVideoFrame;
        this.height = heightVideoFrame;

        ConfigTrackerTld configTld = new ConfigTrackerTld(false);
        tracker = FactoryTrackerObjectQuad.tld(configTld, GrayU8.class);
        VideoDisplayMatrix.computeMatrix(widthTextureView, heightTextureView, 0,
                widthVideoFrame, heightVideoFrame, 0, false, imageToView);

        // A matrix that cannot be inverted fails here at setup rather than later at selection.
        if (!imageToView.invert(viewToImage)) {
            throw new RuntimeException("WTF can't invert the matrix?");
        }
    }

    /**
     * Returns true only when an already initialized tracker finds the target in this frame; the
     * initializing call and idle mode both return false.
     */
    private boolean track(Bitmap bitmap) {

        ImageBase gray = toGrayImage(bitmap);

        if (mode == 3) {
            // Initialization uses the quadrilateral set by selectRegion; later process calls write
            // their estimate into location.
            tracker.initialize(gray, location);
            mode = 4;
        } else if (mode == 4) {
            return tracker.process(gray, location);
        }
        return false;
    }

    /**
     * Result times are offset by the export's timeline start in seconds. A failed track on any
     * frame but the start frame returns a copy of lastRectF, or null without one. On the start
     * frame a failure falls back to firstRectF shifted by the offsets.
     */
    public TrackResult getTrackResult(KeyFrameTracker export,
                                      Bitmap bitmap,
                                      float time,
                                      RectF firstRectF,
                                      float offsetX,
                                      float offsetY,
                                      RectF lastRectF) {
        boolean ret = track(bitmap);
        if (!ret && time != TimeUtils.toSeconds(export.getTimeLineFrom())) {
            if (lastRectF != null) {
                // Copied so that the result does not share the caller's rectangle.
                RectF lastRect = new RectF(lastRectF);
                return new TrackResult(time - TimeUtils.toSeconds(export.getTimeLineFrom()), firstRectF, lastRect, offsetX, offsetY);
            }
            return null;
        }
        RectF rectF;
        if (ret) {
            Rect rect = new Rect((int) location.a.x,
                    (int) location.a.y,
                    (int) location.c.x,
                    (int) location.c.y);
            // Normalizes to the frame: with width 640 and height 360, a box from (64,36) to
            // (320,180) becomes 0.1, 0.1, 0.5, 0.5.
            rectF = new RectF(rect.left * 1.0f / width,
                    rect.top * 1.0f / height,
                    rect.right * 1.0f / width,
                    rect.bottom * 1.0f / height);
        } else {
            // Copied so that offsetting leaves the caller's firstRectF untouched.
            rectF = new RectF(firstRectF);
            rectF.offset(offsetX, offsetY);
        }
        return new TrackResult(time - TimeUtils.toSeconds(export.getTimeLineFrom()), firstRectF, rectF, offsetX, offsetY);
    }


    /**
     * Runs one tracking step and returns corners a and c of the current quadrilateral as an
     * integer rectangle in frame pixels.
     */
    public Rect getTrackedRect(Bitmap bitmap) {
        track(bitmap);
        return new Rect((int) location.a.x,
                (int) location.a.y,
                (int) location.c.x,
                (int) location.c.y);
    }

    public void selectRegion(RectF selectRect) {
        click0.setTo((int) selectRect.left,(int) selectRect.top);
        click1.setTo((int) selectRect.right,(int) selectRect.bottom);

        // viewToImage is recomputed from imageToView here; if the inversion fails, the selection
        // is ignored and mode keeps its previous value.
        if (!imageToView.invert(viewToImage)) {
            return;
        }

        // Only corners a and c come from the selection; b and d are derived below to complete an
        // axis-aligned box.
        mapPoint(viewToImage, click0.x, click0.y, location.a);
        mapPoint(viewToImage, click1.x, click1.y, location.c);
        clampToImage(location.a);
        clampToImage(location.c);

        if (isLargeMove(location.a, location.c)) {
            location.b.setTo(location.c.x, location.a.y);
            location.d.setTo(location.a.x, location.c.y);
            mode = 3;
        } else {
            // A box that is too small leaves the tracker idle, so later track calls return false.
            mode = 0;
        }
    }

    @Override
    public String toString() {
        return "TrackingProcessing{" +
                ", location=" + location +
                ", imageToView=" + imageToView +
                ", viewToImage=" + viewToImage +
                ", mode=" + mode +
                ", click0=" + click0 +
                ", click1=" + click1 +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
