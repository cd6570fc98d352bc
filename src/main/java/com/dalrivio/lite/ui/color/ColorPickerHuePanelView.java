/*
 * Draws a horizontal hue strip with a round handle and turns touches on it into a hue in degrees.
 * The first onDraw builds two cached bitmaps, a rainbow strip and a rounded-rectangle mask, and
 * every frame combines them. hueToPoint and xToHue map between hue and x, with hue falling from
 * 360 at the left edge to 0 at the right. A touch that starts inside the strip updates the hue and
 * notifies the HueChangeListener, while setColor sets the hue from an RGB color without notifying
 * it.
 */
package com.dalrivio.lite.ui.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

public class ColorPickerHuePanelView extends View {
    private float padding = 0;
    /**
     * Horizontal inset of the strip from the view edges, in pixels; padding is the vertical inset
     * and is set in initPaints.
     */
    private float inset = 10;
    private float handleHalfWidth = 10;
    private float cornerRadius = 10;

    private Paint handlePaint = new Paint();

    private HueLayer hueLayer = null;
    private Paint maskPaint = new Paint();
    private PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private HueLayer maskLayer = null;
    private RectF hueRect = new RectF();
    private RectF maskRect = new RectF();
    private RectF handleRect = new RectF();

    private int alpha = 0xFF;
    private float hue = 180f;
    private float saturation = 0.5f;
    private float value = 0.5f;

    private HueChangeListener hueChangeListener = null;
    private PointF touchPoint = new PointF();

    public interface HueChangeListener {
        void onHueChange(float hue);
    }

    public ColorPickerHuePanelView(Context context) {
        this(context, null);
    }

    public ColorPickerHuePanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerHuePanelView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void drawPanel(Canvas canvas) {
        // Draw hue layer
        if (hueRect.isEmpty()) {
            // Computed on the first draw and kept afterwards, so the strip keeps the size the view
            // had at that time.
            hueRect.set(inset, padding, getWidth() - inset, getHeight() - padding);
        }

        if (hueLayer == null) {
            hueLayer = new HueLayer();
            Bitmap bitmap = Bitmap.createBitmap((int) hueRect.width(), (int) hueRect.height(), Bitmap.Config.ARGB_8888);
            Canvas temp = new Canvas(bitmap);
            hueLayer.bitmap = bitmap;
            hueLayer.canvas = temp;

            // One color per pixel column. Hue starts at 360 in column 0 and drops by 360/numColors
            // per column, so in a 300-pixel strip the step is 1.2 degrees and column 150 gets hue
            // 180.
            int numColors = (int) (hueRect.width() + 0.5f);
            int[] colors = new int[numColors];

            float h = 360;
            for (int i = 0; i < colors.length; i++) {
                colors[i] = Color.HSVToColor(new float[]{h, 1f, 1f});
                h -= 360f / numColors;
            }

            Paint p = new Paint();
            p.setStrokeWidth(0);
            for (int i = 0; i < colors.length; i++) {
                p.setColor(colors[i]);
                temp.drawLine(i, 0, i, bitmap.getHeight(), p);
            }
        }

        // Draw Mask
        if (maskLayer == null) {
            maskLayer = new HueLayer();
            Bitmap bitmap = Bitmap.createBitmap((int) hueRect.width(), (int) hueRect.height(), Bitmap.Config.ARGB_8888);
            maskLayer.bitmap = bitmap;

            if (maskLayer.bitmap != null) {
                maskLayer.canvas = new Canvas(maskLayer.bitmap);
                maskRect.set(0, 0, maskLayer.bitmap.getWidth(), maskLayer.bitmap.getHeight());
                // The mask is painted with handlePaint while it still holds the color set in
                // initPaints, because drawPanel recolors that paint only further down.
                maskLayer.canvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, handlePaint);
            }
        }

        if (hueLayer.bitmap != null) {
            // The separate layer confines DST_IN to the strip. Strip pixels survive only where the
            // mask has alpha, which rounds the corners without touching what lies beneath the
            // view.
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
            canvas.drawBitmap(hueLayer.bitmap, null, hueRect, maskPaint);
            maskPaint.setXfermode(maskXfermode);
            canvas.drawBitmap(maskLayer.bitmap, null, hueRect, maskPaint);
            maskPaint.setXfermode(null);
            canvas.restoreToCount(sc);
        }

        PointF p = hueToPoint(hue);

        handlePaint.setColor(Color.HSVToColor(alpha, new float[]{hue, 1f, 1f}));
        // handleRect spans the view height minus half the padding at each end, so the handle
        // circle of radius 24 sits vertically centered at the hue's x.
        handleRect.set(p.x - handleHalfWidth, padding / 2, p.x + handleHalfWidth, getHeight() - padding / 2);
        canvas.drawCircle(handleRect.centerX(), handleRect.centerY(), 24, handlePaint);
    }

    private PointF hueToPoint(float hue) {
        final float width = hueRect.width();
        PointF p = new PointF();
        // Inverse of xToHue. With width 360 and left 10, hue 90 gives x = 360 - 90 + 10 = 280; hue
        // 0 lands on the right edge and 360 on the left.
        p.x = (width - (hue * width / 360f)) + hueRect.left;
        p.y = hueRect.centerY();
        return p;
    }

    private void initPaints(Context context) {
        padding = CoreUtils.dip2px(context, 6);

        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setStrokeWidth(4);
        handlePaint.setColor(getResources().getColor(R.color.transparent_black20));
    }

    private boolean handleTouch(MotionEvent event) {
        float x = touchPoint.x;
        float y = touchPoint.y;
        boolean hit = false;
        // The hit test uses the gesture start stored in touchPoint, while the hue follows the
        // current event position. A drag that began in the strip therefore keeps updating after it
        // leaves the strip.
        if (x >= hueRect.left && x <= hueRect.right && y >= hueRect.top && y <= hueRect.bottom) {
            hit = true;
            hue = xToHue(event.getX());
        }
        return hit;
    }

    /**
     * An x left of the strip clamps to hue 360 and an x right of it to 0. With left 10 and width
     * 360, x = 280 gives xx = 270 and hue 360 - 270 = 90.
     */
    private float xToHue(float x) {
        final float width = hueRect.width();
        float xx = x;
        if (xx < hueRect.left) {
            xx = 0;
        } else if (xx > hueRect.right) {
            xx = width;
        } else {
            xx = xx - hueRect.left;
        }
        return 360.0f - ((xx * 360.0f) / width);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPanel(canvas);
    }

    private class HueLayer {
        Canvas canvas = null;
        Bitmap bitmap = null;
        float progress = 0f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean update = false;
        // The gesture start point decides whether the panel handles it; the cases fall through
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(event.getX(), event.getY());
                update = handleTouch(event);
            case MotionEvent.ACTION_MOVE:
                update = handleTouch(event);
            case MotionEvent.ACTION_UP:
                update = handleTouch(event);
            case MotionEvent.ACTION_CANCEL:
                update = handleTouch(event);
                break;
        }

        // The hue is reported and the view redrawn only when a listener is set; otherwise the
        // event goes on to View.
        if (update) {
            if (hueChangeListener != null) {
                hueChangeListener.onHueChange(hue);
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only the hue affects the drawing: the handle moves and takes that hue at full saturation and
     * value, with the color's alpha. No listener is called.
     */
    public void setColor(int color) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        float hsv[] = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);
        alpha = Color.alpha(color);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        invalidate();
    }

    public void setOnHueChangedListener(HueChangeListener listener) {
        hueChangeListener = listener;
    }
}
