/*
 * Forwards every CanvasObject call to an attached com.alvaza.graphics.Canvas, checking for null
 * first so a detached wrapper draws nothing. Wrappers come from a shared pool through obtain(),
 * and recycle() hands them back after detaching the canvas. Text drawn with android.graphics.Paint
 * takes a separate path: lockDrawText() allocates an offscreen ARGB_8888 bitmap sized to the
 * current clip bounds, the drawText and drawTextOnPath overloads paint into it, and
 * unLockDrawText() stretches it over the whole canvas and frees it. Media objects are drawn
 * through one matrix built from their flip, normalized placement rectangle and angle.
 */
package com.alvaza.utils.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.DrawFilter;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.PorterDuff;
import com.alvaza.graphics.Region;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.TextLayout;

/**
 * Adapts a com.alvaza.graphics.Canvas to CanvasObject. Every call is a no-op while no canvas is
 * attached, for example after recycle(). In that state, getters return 0, false or null.
 */
public class CanvasWrapper implements CanvasObject {
    /**
     * Instances given back by recycle() are handed out again by obtain(), which always reattaches
     * a canvas before returning them.
     */
    private static final Pools.SynchronizedPool<CanvasWrapper> pool = new Pools.SynchronizedPool<>(10);
    /**
     * The drawing target; null means detached, and every forwarding method checks it before
     * touching the canvas.
     */
    private com.alvaza.graphics.Canvas canvas;
    /**
     * Offscreen Android canvas over textBitmap; it is set by lockDrawText() only when a canvas is
     * attached and cleared by unLockDrawText(), and every Paint-based text call is gated on it.
     */
    private Canvas textCanvas;
    private Paint textPaint = new Paint();
    /**
     * Backing pixels for textCanvas, sized to the clip bounds read at lock time.
     */
    private Bitmap textBitmap;
    private long startTime;

    /**
     * Throws rather than returning a detached wrapper. When the pool has nothing to give, a new
     * wrapper is built; either way setCanvas runs, so a reused instance draws to the caller's
     * canvas.
     */
    public static CanvasWrapper obtain(com.alvaza.graphics.Canvas canvas) {
        if (canvas == null) {
            throw new IllegalArgumentException("Canvas cannot be null");
        }
        CanvasWrapper instance = pool.acquire();
        if (instance == null) {
            instance = new CanvasWrapper(canvas);
        }
        instance.setCanvas(canvas);
        return instance;
    }

    /**
     * Clearing the canvas first turns every later call on this wrapper into a no-op. The caller
     * must stop using it afterwards, because obtain() may hand the same instance to someone else.
     */
    public void recycle() {
        canvas = null;
        pool.release(this);
    }

    void setCanvas(com.alvaza.graphics.Canvas canvas) {
        this.canvas = canvas;
    }

    public CanvasWrapper(com.alvaza.graphics.Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Both public constructors bypass the pool; a wrapper from this form stays detached until
     * setCanvas is called.
     */
    public CanvasWrapper(){

    }

    @Override
    public int getWidth() {
        return canvas != null ? canvas.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return canvas != null ? canvas.getHeight() : 0;
    }

    @Override
    public void drawPath(Path path, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Like every save variant here, this returns 0 while detached; the matching restore calls are
     * also no-ops then, so nothing is pushed or popped.
     */
    @Override
    public int save() {
        return canvas != null ? canvas.save() : 0;
    }

    @Override
    public int save(int flag) {
        return canvas != null ? canvas.save(flag) : 0;
    }

    @Override
    public int saveLayer(RectF bounds, com.alvaza.graphics.Paint paint, int saveFlags) {
        return canvas != null ? canvas.saveLayer(bounds, paint, saveFlags) : 0;
    }

    @Override
    public int saveLayer(RectF bounds, com.alvaza.graphics.Paint paint) {
        return canvas != null ? canvas.saveLayer(bounds, paint) : 0;
    }

    @Override
    public int saveLayer(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint, int saveFlags) {
        return canvas != null ? canvas.saveLayer(left, top, right, bottom, paint, saveFlags) : 0;
    }

    @Override
    public int saveLayer(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint) {
        return canvas != null ? canvas.saveLayer(left, top, right, bottom, paint) : 0;
    }

    @Override
    public int saveLayerAlpha(RectF bounds, int alpha, int saveFlags) {
        return canvas != null ? canvas.saveLayerAlpha(bounds, alpha, saveFlags) : 0;
    }

    /**
     * Any bitmap left from an earlier lock is recycled first, so locking twice without unlocking
     * discards the earlier text. Bitmap.createBitmap throws IllegalArgumentException when the clip
     * width or height is 0, so the clip must be non-empty. For a 200x100 clip the bitmap is
     * 200x100, and text coordinates are relative to its top-left corner rather than to the clip's
     * offset on the canvas.
     */
    @Override
    public void lockDrawText() {
        if (textBitmap != null) {
            textBitmap.recycle();
            textBitmap = null;
        }
        if (canvas != null) {
            startTime = System.currentTimeMillis();

            // Initialize bitmap and canvas for drawing text
            Rect rect = canvas.getClipBounds();
            textBitmap = Bitmap.createBitmap(rect.width(),
                    rect.height(), Bitmap.Config.ARGB_8888);
            textCanvas = new Canvas(textBitmap);
        }
    }

    /**
     * Paint here is android.graphics.Paint, unlike the shape calls. These text overloads draw only
     * into textCanvas, so outside a lock they draw nothing even when a canvas is attached.
     */
    @Override
    public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        if (textCanvas != null) {
            textCanvas.drawText(text, start, end, x, y, paint);
        }
    }

    @Override
    public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        if (textCanvas != null) {
            textCanvas.drawText(text, start, end, x, y, paint);
        }
    }

    /**
     * Returns the offscreen canvas so the caller can keep drawing into it, or null when no lock is
     * active.
     */
    @Override
    public Canvas drawText(String text, float x, float y, Paint paint) {
        if (textCanvas != null) {
            textCanvas.drawText(text, x, y, paint);
            return textCanvas;
        }
        return textCanvas;
    }

    @Override
    public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        if (textCanvas != null) {
            textCanvas.drawText(text, index, count, x, y, paint);
        }
    }

    @Override
    public void drawTextOnPath(char[] text, int index, int count, android.graphics.Path path, float hOffset, float vOffset, Paint paint) {
        if (textCanvas != null) {
            textCanvas.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
        }
    }

    @Override
    public void drawTextOnPath(String text, android.graphics.Path path, float hOffset, float vOffset, Paint paint) {
        if (textCanvas != null) {
            textCanvas.drawTextOnPath(text, path, hOffset, vOffset, paint);
        }
    }

    /**
     * The save and restore around translate keep the layout offset from carrying over into later
     * text calls on textCanvas.
     */
    @Override
    public void drawText(Layout layout, int moveX, int moveY) {
        if (textCanvas != null && layout != null) {
            textCanvas.save();
            textCanvas.translate(moveX, moveY);
            layout.draw(textCanvas);
            textCanvas.restore();
        }
    }

    /**
     * TextLayout overloads skip the offscreen bitmap and draw straight to the attached canvas, so
     * they work without lockDrawText(); a null paint skips the call.
     */
    @Override
    public void drawText(TextLayout translatedTextLayout,
                         int startVerticalPosition,
                         int startVerticalPositionMax, Paint paint) {
        if (canvas != null && translatedTextLayout != null && paint != null) {
            translatedTextLayout.draw(
                    canvas, startVerticalPosition, startVerticalPositionMax, paint);
        }
    }

    /**
     * Same path as the overload above, with bgPaint passed on unchecked, so bgPaint may be null
     * while paint may not.
     */
    @Override
    public void drawText(TextLayout translatedTextLayout,
                         int startVerticalPosition,
                         int startVerticalPositionMax, Paint paint, Paint bgPaint) {
        if (canvas != null && translatedTextLayout != null && paint != null) {
            translatedTextLayout.draw(canvas, startVerticalPosition,
                    startVerticalPositionMax, paint, bgPaint);
        }
    }

    /**
     * The whole bitmap is scaled onto the full canvas: a 200x100 clip captured at lock time on a
     * 400x200 canvas is drawn at 2x from the origin. If the canvas was detached in the meantime,
     * the text is dropped but the bitmap is still recycled. The finally block clears textCanvas
     * even if drawing throws, so later text calls stop until the next lock.
     */
    @Override
    public void unLockDrawText() {
        if (textCanvas != null) {
            textCanvas.setBitmap(null);
            try {
                if (textBitmap != null) {
                    if (canvas != null) {
                        canvas.drawBitmap(textBitmap,
                                new Rect(0, 0, textBitmap.getWidth(), textBitmap.getHeight()),
                                new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                    }
                    textBitmap.recycle();
                    textBitmap = null;
                }
            } finally {
                textCanvas = null;
            }
        }
    }

    /**
     * Draws nothing when the media object has no group. Otherwise it hands off to drawMediaLayer,
     * and the checks above guarantee an attached canvas there.
     */
    @Override
    public void drawMediaObject(MediaObject mediaObject, com.alvaza.graphics.Paint paint) {
        if (canvas != null && mediaObject != null && paint != null) {
           MGroup mGroup = mediaObject.getInternalObj().getGroup();
           if(mGroup != null) {
               drawMediaLayer(mediaObject,mGroup,paint);
           }
        }
    }

    /**
     * Builds one matrix in document space, where the document is the canvas size. The flips come
     * first, then the full document is scaled and moved into the placement rectangle, then rotated
     * around that rectangle's centre. Because each step is a post-operation, this is the order
     * points go through, and rotating before translating would pivot around the wrong spot.
     */
    private void drawMediaLayer(MediaObject mediaObject, MGroup mGroup,com.alvaza.graphics.Paint paint) {
        int documentW = canvas.getWidth();
        int documentH = canvas.getHeight();
        canvas.save();
        Matrix m = new Matrix();
        // A vertical flip maps y to documentH - y (scale by -1, then shift by H). The horizontal
        // flip below does the same for x, and FLIP_TYPE_VERTICAL_HORIZONTAL applies both.
        if (mediaObject.getFlipType() == FlipType.FLIP_TYPE_VERTICAL
                || mediaObject.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            m.postScale(1.0f, -1.0f);
            m.postTranslate(0, documentH);
        }
        if (mediaObject.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL
                || mediaObject.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            m.postScale(-1.0f, 1.0f);
            m.postTranslate(documentW, 0);
        }
        // The show rectangle holds fractions of the document size. Example: a 1000x500 canvas and
        // (0.1, 0.2, 0.5, 0.6) give dstRectF (100, 100, 500, 300) and scaleW = scaleH = 0.4, so
        // the document corner (1000, 500) scales to (400, 200) and moves to (500, 300).
        RectF rotateRectF = mediaObject.getShowRectF();
        RectF dstRectF = new RectF(rotateRectF.left * documentW,
                rotateRectF.top * documentH, rotateRectF.right * documentW,
                rotateRectF.bottom
                        * documentH);
        float scaleW = dstRectF.width()
                / (documentW + 0.0f);
        float scaleH = dstRectF.height()
                / (documentH + 0.0f);
        m.postScale(scaleW, scaleH);
        m.postTranslate(dstRectF.left, dstRectF.top);
        // The pivot is the placed rectangle's centre, (300, 200) in the example above, so rotation
        // leaves that centre where it is.
        m.postRotate(-mediaObject.getShowAngle(),
                dstRectF.centerX(), dstRectF.centerY());
        // The save before this call and the restore after the draw bracket the matrix change, so
        // it does not outlast this draw.
        canvas.setMatrix(m);
        // Drawn at the origin because the matrix already carries the whole placement.
        canvas.drawMGroupLayer(mGroup, 0,0, paint);
        canvas.restore();
    }

    @Override
    public int saveLayerAlpha(RectF bounds, int alpha) {
        return canvas != null ? canvas.saveLayerAlpha(bounds, alpha) : 0;
    }

    @Override
    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags) {
        return canvas != null ? canvas.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags) : 0;
    }

    @Override
    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha) {
        return canvas != null ? canvas.saveLayerAlpha(left, top, right, bottom, alpha) : 0;
    }

    @Override
    public void restore() {
        if (canvas != null) {
            canvas.restore();
        }
    }

    @Override
    public int getSaveCount() {
        return canvas != null ? canvas.getSaveCount() : 0;
    }

    @Override
    public void restoreToCount(int saveCount) {
        if (canvas != null) {
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        if (canvas != null) {
            canvas.translate(dx, dy);
        }
    }

    @Override
    public void scale(float sx, float sy) {
        if (canvas != null) {
            canvas.scale(sx, sy);
        }
    }

    @Override
    public void scale(float sx, float sy, float px, float py) {
        if (canvas != null) {
            canvas.scale(sx, sy, px, py);
        }
    }

    @Override
    public void rotate(float degrees) {
        if (canvas != null) {
            canvas.rotate(degrees);
        }
    }

    @Override
    public void rotate(float degrees, float px, float py) {
        if (canvas != null) {
            canvas.rotate(degrees, px, py);
        }
    }

    @Override
    public void skew(float sx, float sy) {
        if (canvas != null) {
            canvas.skew(sx, sy);
        }
    }

    @Override
    public void concat(Matrix matrix) {
        if (canvas != null) {
            canvas.concat(matrix);
        }
    }

    @Override
    public void setMatrix(Matrix matrix) {
        if (canvas != null) {
            canvas.setMatrix(matrix);
        }
    }

    /**
     * Clip calls return false while detached because && stops before the canvas is touched.
     */
    @Override
    public boolean clipRect(RectF rect, Region.Op op) {
        return canvas != null && canvas.clipRect(rect, op);
    }

    @Override
    public boolean clipRect(Rect rect, Region.Op op) {
        return canvas != null && canvas.clipRect(rect, op);
    }

    @Override
    public boolean clipRect(RectF rect) {
        return canvas != null && canvas.clipRect(rect);
    }

    @Override
    public boolean clipRect(Rect rect) {
        return canvas != null && canvas.clipRect(rect);
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
        return canvas != null && canvas.clipRect(left, top, right, bottom, op);
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {
        return canvas != null && canvas.clipRect(left, top, right, bottom);
    }

    @Override
    public boolean clipRect(int left, int top, int right, int bottom) {
        return canvas != null && canvas.clipRect(left, top, right, bottom);
    }

    @Override
    public boolean clipPath(Path path, Region.Op op) {
        return canvas != null && canvas.clipPath(path, op);
    }

    @Override
    public boolean clipPath(Path path) {
        return canvas != null && canvas.clipPath(path);
    }

    @Override
    public boolean clipRegion(Region region, Region.Op op) {
        return canvas != null && canvas.clipRegion(region, op);
    }

    @Override
    public boolean clipRegion(Region region) {
        return canvas != null && canvas.clipRegion(region);
    }

    @Override
    public DrawFilter getDrawFilter() {
        return canvas != null ? canvas.getDrawFilter() : null;
    }

    @Override
    public void setDrawFilter(DrawFilter filter) {
        if (canvas != null) {
            canvas.setDrawFilter(filter);
        }
    }

    @Override
    public boolean getClipBounds(Rect bounds) {
        return canvas != null && canvas.getClipBounds(bounds);
    }

    /**
     * Returns null rather than an empty Rect while detached.
     */
    @Override
    public Rect getClipBounds() {
        return canvas != null ? canvas.getClipBounds() : null;
    }

    @Override
    public void drawRGB(int r, int g, int b) {
        if (canvas != null) {
            canvas.drawRGB(r, g, b);
        }
    }

    @Override
    public void drawARGB(int a, int r, int g, int b) {
        if (canvas != null) {
            canvas.drawARGB(a, r, g, b);
        }
    }

    @Override
    public void drawColor(int color) {
        if (canvas != null) {
            canvas.drawColor(color);
        }
    }

    @Override
    public void drawColor(int color, PorterDuff.Mode mode) {
        if (canvas != null) {
            canvas.drawColor(color, mode);
        }
    }

    @Override
    public void drawPaint(com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawPaint(paint);
        }
    }

    @Override
    public void drawPoints(float[] pts, int offset, int count, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawPoints(pts, offset, count, paint);
        }
    }

    @Override
    public void drawPoints(float[] pts, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawPoints(pts, paint);
        }
    }

    @Override
    public void drawPoint(float x, float y, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawPoint(x, y, paint);
        }
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    @Override
    public void drawLines(float[] pts, int offset, int count, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawLines(pts, offset, count, paint);
        }
    }

    @Override
    public void drawLines(float[] pts, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawLines(pts, paint);
        }
    }

    @Override
    public void drawRect(RectF rect, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void drawRect(Rect rect, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void drawOval(RectF rect, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawOval(rect, paint);
        }
    }

    @Override
    public void drawOval(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawOval(left, top, right, bottom, paint);
        }
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    @Override
    public void drawArc(RectF rect, float startAngle, float sweepAngle, boolean
            useCenter, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawArc(rect, startAngle, sweepAngle, useCenter, paint);
        }
    }

    @Override
    public void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
        }
    }

    @Override
    public void drawRoundRect(RectF rect, float rx, float ry, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawRoundRect(rect, rx, ry, paint);
        }
    }

    @Override
    public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
        }
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, float left, float top, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, Rect src, RectF dst, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, Rect src, Rect dst, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /**
     * The only drawBitmap overload here that takes an android.graphics.Bitmap; the others take
     * BitmapEx.
     */
    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, Matrix matrix, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public void drawBitmapMesh(BitmapEx bitmap, int meshWidth, int meshHeight, float[] verts, int vertOffset, int[] colors, int colorOffset, com.alvaza.graphics.Paint paint) {
        if (canvas != null) {
            canvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint);
        }
    }
}
