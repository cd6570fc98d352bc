package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Eyedropper over a picture shown in a (rotated) region of the view, as TextColorpickerView, for
 * the keying panels: a touch is mapped back to a picture pixel whose colour is handed on; while
 * zoom is shown, a magnified patch around the point is drawn with the picked colour beside it.
 * The listener hears hide(false) when a pick starts and hide(true) when it ends.
 */
public class ColorpickerView extends View {
    private static final int ZOOM_RADIUS = 8;
    private static final int ZOOM_SIZE = 160;

    private Bitmap sourceBitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Point selectPoint = new Point();
    private final Point pixelPoint = new Point();
    private int selectColor = Color.WHITE;
    private final Matrix matrix = new Matrix();
    private final float[] centerPoint = new float[2];
    private float rotation = 0;
    private boolean showZoom = true;
    private float offsetX;
    private float offsetY;

    private ColorListener listener;

    public ColorpickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4f);
    }

    public ColorpickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeWidth(4f);
    }

    public int getColor() {
        return selectColor;
    }

    public void setListener(ColorListener listener) {
        showZoom = true;
        this.listener = listener;
    }

    public void setShowZoom(boolean showZoom) {
        this.showZoom = showZoom;
        invalidate();
    }

    /**
     * @param bitmap       picture (copied; the caller may recycle its own)
     * @param rotation     angle the picture is shown at
     * @param rect         region of the view the picture fills, in fractions (null: all of it)
     * @param canvasWidth  view width the region is measured in
     * @param canvasHeight view height the region is measured in
     */
    public void setOriginalDrawable(Bitmap bitmap, float rotation, RectF rect, int canvasWidth, int canvasHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (rect == null || rect.isEmpty()) {
            rect = new RectF(0, 0, 1, 1);
        }
        int regionW = Math.max(1, Math.round(rect.width() * canvasWidth));
        int regionH = Math.max(1, Math.round(rect.height() * canvasHeight));
        Bitmap old = sourceBitmap;
        sourceBitmap = Bitmap.createScaledBitmap(bitmap, regionW, regionH, true);
        if (sourceBitmap == bitmap) {
            sourceBitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        if (old != null && old != sourceBitmap && !old.isRecycled()) {
            old.recycle();
        }
        centerPoint[0] = rect.centerX() * canvasWidth;
        centerPoint[1] = rect.centerY() * canvasHeight;
        offsetX = rect.left * canvasWidth;
        offsetY = rect.top * canvasHeight;
        this.rotation = rotation;
        if (selectPoint.x == 0 && selectPoint.y == 0) {
            selectPoint.set((int) centerPoint[0], (int) centerPoint[1]);
        }
        pickAt(selectPoint.x, selectPoint.y);
        invalidate();
    }

    /** Maps a view point to a picture pixel (clamped to the picture) and reads its colour. */
    private void pickAt(float x, float y) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        matrix.reset();
        matrix.setRotate(-rotation, centerPoint[0], centerPoint[1]);
        float[] map = new float[]{x, y};
        matrix.mapPoints(map);
        int px = (int) Math.max(0, Math.min(sourceBitmap.getWidth() - 1, map[0] - offsetX));
        int py = (int) Math.max(0, Math.min(sourceBitmap.getHeight() - 1, map[1] - offsetY));
        pixelPoint.set(px, py);
        selectColor = sourceBitmap.getPixel(px, py);
        map[0] = px + offsetX;
        map[1] = py + offsetY;
        matrix.reset();
        matrix.setRotate(rotation, centerPoint[0], centerPoint[1]);
        matrix.mapPoints(map);
        selectPoint.set((int) map[0], (int) map[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        int x = selectPoint.x;
        int y = selectPoint.y;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawLine(x - 16, y, x - 6, y, paint);
        canvas.drawLine(x + 6, y, x + 16, y, paint);
        canvas.drawLine(x, y - 16, x, y - 6, paint);
        canvas.drawLine(x, y + 6, x, y + 16, paint);
        if (!showZoom) {
            return;
        }
        // The patch around the pixel, magnified above the finger, framed in the picked colour.
        Rect src = new Rect(pixelPoint.x - ZOOM_RADIUS, pixelPoint.y - ZOOM_RADIUS,
                pixelPoint.x + ZOOM_RADIUS, pixelPoint.y + ZOOM_RADIUS);
        float top = Math.max(0, y - ZOOM_SIZE - 48);
        RectF dst = new RectF(x - ZOOM_SIZE / 2f, top, x + ZOOM_SIZE / 2f, top + ZOOM_SIZE);
        canvas.drawBitmap(sourceBitmap, src, dst, null);
        paint.setColor(selectColor);
        paint.setStrokeWidth(12f);
        canvas.drawRect(dst, paint);
        paint.setStrokeWidth(4f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && listener != null) {
            listener.hide(false);
        }
        pickAt(event.getX(), event.getY());
        if (listener != null) {
            listener.onColorSelected(selectColor);
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.hide(true);
        }
        invalidate();
        return true;
    }

    public interface ColorListener {

        void onColorSelected(int color);

        /**
         * @param hide true when the pick ends (finger up), false when it starts
         */
        void hide(boolean hide);
    }
}
