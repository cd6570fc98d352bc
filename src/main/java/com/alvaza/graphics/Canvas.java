/*
 * Wraps android's software canvas around the pixels of a BitmapEx, so the engine's drawing lands
 * in a picture that can be read back. setBitmap builds a fresh android canvas for each picture,
 * and nearly every other method forwards to it, unwrapping BitmapEx arguments to their android
 * bitmaps. The clip methods that take a Region.Op turn their shape into a path and route it
 * through clipOp, where only DIFFERENCE is handled apart. drawMGroupLayer decodes a media group's
 * image files itself, downsampled towards the canvas size, and frees each decoded picture right
 * after drawing it.
 */
package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * The engine's canvas. It draws into a {@link BitmapEx} (one handed in, or one of
 * {@link RenderNode#start}) with android's software canvas, so what is drawn can be read back.
 */
public class Canvas {

    /**
     * Set by nativeInit and read by isNativeReady; volatile, so a set on one thread is seen by
     * readers on any other.
     */
    private static volatile boolean nativeReady;

    /**
     * The picture now drawn into; setBitmap replaces it together with canvas, so the two refer to
     * the same pixels.
     */
    private BitmapEx bitmap;
    /**
     * Android canvas bound to the pixels of bitmap; every draw, clip and transform call goes
     * through it.
     */
    private android.graphics.Canvas canvas;
    /**
     * Kept so getDrawFilter can return what was last set; android's canvas holds the copy it
     * applies.
     */
    private DrawFilter drawFilter;

    /**
     * Throws IllegalArgumentException on a null picture, through setBitmap.
     */
    public Canvas(BitmapEx bitmap) {
        setBitmap(bitmap);
    }

    /** Prepares the engine's drawing (once per process). */
    public static void nativeInit() {
        nativeReady = true;
    }

    public static boolean isNativeReady() {
        return nativeReady;
    }

    public void setBitmap(BitmapEx bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        this.bitmap = bitmap;
        // A new android canvas is made rather than rebinding the old one, so the transform, clip
        // and save stack start fresh for the new picture, and save counts taken earlier no longer
        // apply.
        this.canvas = new android.graphics.Canvas(bitmap.getBitmap());
    }

    /** @return the picture this canvas draws into */
    public BitmapEx getBitmap() {
        return bitmap;
    }

    /** Detaches the canvas from its picture (the picture stays). */
    void release() {
        // Unbinds the android canvas but leaves bitmap set, so getBitmap still returns the
        // picture; RenderNode.end takes the picture first and then calls this.
        canvas.setBitmap(null);
    }

    private static Bitmap bitmapOf(BitmapEx bitmap) {
        // Null in, null out; otherwise the android bitmap the wrapper holds, so the draw calls
        // below can pass either to android's canvas.
        return bitmap == null ? null : bitmap.getBitmap();
    }

    /**
     * Draws a media group's layer: the pictures of its image children, each decoded from its file
     * into its part of a layer the size of this canvas, at x, y. Videos are decoded by the engine's
     * renderer and are not drawn here.
     */
    public void drawMGroupLayer(MGroup group, int x, int y, Paint paint) {
        // A null group draws nothing.
        if (group == null) {
            return;
        }
        // Every picture is scaled into the same rectangle, the canvas size offset by x, y, so
        // children later in the group cover earlier ones where they are opaque.
        int w = getWidth();
        int h = getHeight();
        for (int i = 0, n = group.childCount(); i < n; i++) {
            VisualM child = group.childAt(i);
            // Only image children with a file path are decoded; any other child is skipped.
            if (!(child instanceof ImageObject) || child.getMediaPath() == null) {
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the file's size, so no pixel memory is allocated for the full
            // picture.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(child.getMediaPath(), options);
            // A file that can't be read or decoded reports no size and is skipped.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                continue;
            }
            int sample = 1;
            // Doubles the sample while halving once more still leaves both sides at least the
            // canvas size. Example: a 4320x7680 file on a 1080x1920 canvas goes 1, 2, 4 (4320/4 =
            // 1080, 7680/4 = 1920), then stops since 4320/8 = 540 < 1080, so it decodes at
            // 1080x1920.
            while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // Second pass decodes the pixels at the chosen sample; a null result, a failed decode,
            // is skipped.
            Bitmap picture = BitmapFactory.decodeFile(child.getMediaPath(), options);
            if (picture != null) {
                canvas.drawBitmap(picture, null, new Rect(x, y, x + w, y + h), paint);
                // The decoded picture serves only this one draw, so it is freed at once instead of
                // waiting for the garbage collector.
                picture.recycle();
            }
        }
    }

    public void setDrawFilter(DrawFilter filter) {
        // Android's canvas applies the filter to every paint drawn while it is set; null clears
        // it.
        drawFilter = filter;
        canvas.setDrawFilter(filter);
    }

    public DrawFilter getDrawFilter() {
        return drawFilter;
    }

    public int saveLayer(RectF bounds, Paint paint, int saveFlags) {
        // Returns the save count from before the layer, for restoreToCount; the layer is
        // composited with paint when it is restored.
        return canvas.saveLayer(bounds, paint);
    }

    public int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
        return canvas.saveLayer(left, top, right, bottom, paint);
    }

    public int saveLayerAlpha(RectF bounds, int alpha, int saveFlags) {
        return canvas.saveLayerAlpha(bounds, alpha);
    }

    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

    public int save(int saveFlags) {
        return canvas.save();
    }

    public boolean clipRect(RectF rect, android.graphics.Region.Op op) {
        // Builds a clockwise rectangle path through an anonymous Path initializer, so rectangles
        // share the op handling of clipOp.
        return clipOp(new android.graphics.Path() {{ addRect(rect, Direction.CW); }}, op);
    }

    public boolean clipRect(Rect rect, android.graphics.Region.Op op) {
        // The integer rectangle is widened to float coordinates.
        return clipRect(new RectF(rect), op);
    }

    public boolean clipRect(float left, float top, float right, float bottom, android.graphics.Region.Op op) {
        return clipRect(new RectF(left, top, right, bottom), op);
    }

    public boolean clipPath(Path path, android.graphics.Region.Op op) {
        return clipOp(path, op);
    }

    public boolean clipRegion(Region region, android.graphics.Region.Op op) {
        // A region is clipped by its outline path, so its whole area is treated as one shape.
        return clipOp(region.getBoundaryPath(), op);
    }

    public boolean clipRegion(Region region) {
        return clipOp(region.getBoundaryPath(), android.graphics.Region.Op.INTERSECT);
    }

    private boolean clipOp(android.graphics.Path path, android.graphics.Region.Op op) {
        // DIFFERENCE removes the path from the clip; every other op, null included, intersects the
        // clip with the path. Either way the result is android's answer to whether the clip is
        // still non-empty.
        if (op == android.graphics.Region.Op.DIFFERENCE) {
            return canvas.clipOutPath(path);
        }
        return canvas.clipPath(path);
    }

    public void drawColor(int color, PorterDuff.Mode mode) {
        // mode must not be null, since toAndroid is called on it; the colour is blended over the
        // whole clip with that mode.
        canvas.drawColor(color, mode.toAndroid());
    }

    public int getWidth() {
        // Width of the picture bound to the android canvas, which drawMGroupLayer also uses as the
        // layer size.
        return canvas.getWidth();
    }

    public int getHeight() {
        return canvas.getHeight();
    }

    public int save() {
        return canvas.save();
    }

    public int saveLayer(RectF bounds, Paint paint) {
        return canvas.saveLayer(bounds, paint);
    }

    public int saveLayer(float left, float top, float right, float bottom, Paint paint) {
        return canvas.saveLayer(left, top, right, bottom, paint);
    }

    public int saveLayerAlpha(RectF bounds, int alpha) {
        return canvas.saveLayerAlpha(bounds, alpha);
    }

    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

    public void restore() {
        canvas.restore();
    }

    public int getSaveCount() {
        return canvas.getSaveCount();
    }

    public void restoreToCount(int saveCount) {
        // Pops saves until getSaveCount equals saveCount; pass the value a save or saveLayer call
        // returned.
        canvas.restoreToCount(saveCount);
    }

    public void translate(float dx, float dy) {
        canvas.translate(dx, dy);
    }

    public void scale(float sx, float sy) {
        canvas.scale(sx, sy);
    }

    public void scale(float sx, float sy, float px, float py) {
        canvas.scale(sx, sy, px, py);
    }

    public void rotate(float degrees) {
        canvas.rotate(degrees);
    }

    public void rotate(float degrees, float px, float py) {
        canvas.rotate(degrees, px, py);
    }

    public void skew(float sx, float sy) {
        canvas.skew(sx, sy);
    }

    public void concat(Matrix matrix) {
        // Matrix extends android's, so it passes straight through; concat premultiplies the
        // current transform, while setMatrix replaces it.
        canvas.concat(matrix);
    }

    public void setMatrix(Matrix matrix) {
        canvas.setMatrix(matrix);
    }

    public boolean clipRect(RectF rect) {
        return canvas.clipRect(rect);
    }

    public boolean clipRect(Rect rect) {
        return canvas.clipRect(rect);
    }

    public boolean clipRect(float left, float top, float right, float bottom) {
        return canvas.clipRect(left, top, right, bottom);
    }

    public boolean clipRect(int left, int top, int right, int bottom) {
        return canvas.clipRect(left, top, right, bottom);
    }

    public boolean clipPath(Path path) {
        return canvas.clipPath(path);
    }

    public boolean getClipBounds(Rect bounds) {
        return canvas.getClipBounds(bounds);
    }

    public Rect getClipBounds() {
        return canvas.getClipBounds();
    }

    public void drawRGB(int r, int g, int b) {
        canvas.drawRGB(r, g, b);
    }

    public void drawARGB(int a, int r, int g, int b) {
        canvas.drawARGB(a, r, g, b);
    }

    public void drawColor(int color) {
        canvas.drawColor(color);
    }

    public void drawPaint(Paint paint) {
        canvas.drawPaint(paint);
    }

    public void drawPoints(float[] pts, int offset, int count, Paint paint) {
        canvas.drawPoints(pts, offset, count, paint);
    }

    public void drawPoints(float[] pts, Paint paint) {
        canvas.drawPoints(pts, paint);
    }

    public void drawPoint(float x, float y, Paint paint) {
        canvas.drawPoint(x, y, paint);
    }

    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    public void drawLines(float[] pts, int offset, int count, Paint paint) {
        canvas.drawLines(pts, offset, count, paint);
    }

    public void drawLines(float[] pts, Paint paint) {
        canvas.drawLines(pts, paint);
    }

    public void drawRect(RectF rect, Paint paint) {
        canvas.drawRect(rect, paint);
    }

    public void drawRect(Rect rect, Paint paint) {
        canvas.drawRect(rect, paint);
    }

    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void drawOval(RectF rect, Paint paint) {
        canvas.drawOval(rect, paint);
    }

    public void drawOval(float left, float top, float right, float bottom, Paint paint) {
        canvas.drawOval(left, top, right, bottom, paint);
    }

    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    public void drawArc(RectF rect, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        canvas.drawArc(rect, startAngle, sweepAngle, useCenter, paint);
    }

    public void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
    }

    public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        canvas.drawRoundRect(rect, rx, ry, paint);
    }

    public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
    }

    public void drawPath(Path path, Paint paint) {
        canvas.drawPath(path, paint);
    }

    public void drawBitmap(BitmapEx bitmap, float left, float top, Paint paint) {
        canvas.drawBitmap(bitmapOf(bitmap), left, top, paint);
    }

    public void drawBitmap(BitmapEx bitmap, Rect src, RectF dst, Paint paint) {
        canvas.drawBitmap(bitmapOf(bitmap), src, dst, paint);
    }

    public void drawBitmap(BitmapEx bitmap, Rect src, Rect dst, Paint paint) {
        canvas.drawBitmap(bitmapOf(bitmap), src, dst, paint);
    }

    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        // Takes an android bitmap directly, for pictures not wrapped in a BitmapEx.
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    public void drawBitmap(BitmapEx bitmap, Matrix matrix, Paint paint) {
        canvas.drawBitmap(bitmapOf(bitmap), matrix, paint);
    }

    public void drawBitmapMesh(BitmapEx bitmap, int meshWidth, int meshHeight, float[] verts, int vertOffset, int[] colors, int colorOffset, Paint paint) {
        canvas.drawBitmapMesh(bitmapOf(bitmap), meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint);
    }

    public void drawText(String text, float x, float y, android.graphics.Paint paint) {
        // Unlike the other draw calls, takes any android Paint, not only the engine's Paint.
        canvas.drawText(text, x, y, paint);
    }
}
