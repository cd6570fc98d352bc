/*
 * Draws a horizontal hue bar with rounded corners and a round thumb, and turns horizontal touches
 * into a hue between 0 and 360. On the first draw it fixes the panel rectangle inside the insets
 * and caches two bitmaps of that size, a hue gradient and a rounded-rectangle mask. Every draw
 * then combines the two through an offscreen layer. hueToX and xToHue map between hue and x, with
 * 360 at the left edge and 0 at the right. Touches update the stored hue and call the listener,
 * while setColor moves the thumb from an ARGB color without calling it.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 类说明：颜色选择器面板控件
 *
 */

public class ColorPickerHuePanelView extends View {

    /**
     * initPaints replaces this with 6 dp; half of it is the thumb's vertical margin.
     */
    private float verticalInset = 0;
    /**
     * Raw pixels, not dp.
     */
    private float horizontalInset = 10;
    /**
     * Half the width of thumbRect; the drawn circle uses its own fixed radius.
     */
    private float thumbRadius = 10;
    /**
     * Corner radius of the mask, in raw pixels.
     */
    private float cornerRadius = 10;

    private Paint thumbPaint = new Paint();

    /**
     * Holder for a lazily built bitmap; a null holder means the bitmap has not been built yet.
     */
    private class BitmapCache {
        Bitmap bitmap = null;
    }

    public interface OnHueChangedListener {
        void onHueChange(float hue);
    }

    private BitmapCache hueCache = null;

    /**
     * A default paint, so the mask is drawn opaque. It draws both bitmaps, with the transfer mode
     * set only while the mask is drawn.
     */
    private Paint maskPaint = new Paint();
    /**
     * DST_IN keeps the hue already drawn only where the mask has alpha, trimming it to the rounded
     * rectangle.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private BitmapCache maskCache = null;

    /**
     * Fixed on the first draw while still empty; later size changes update neither it nor the
     * cached bitmaps.
     */
    private RectF panelRect = new RectF(); // the actual bounds of the hue panel

    private RectF maskRect = new RectF();

    private RectF thumbRect = new RectF();

    /**
     * Alpha from the last setColor, applied to the thumb color.
     */
    private int alpha = 255;
    private float hue = 180.0f;

    private float saturation = 0.5f;
    private float brightness = 0.5f;

    private OnHueChangedListener hueListener = null;

    /**
     * Position of the ACTION_DOWN that started the current gesture.
     */
    private PointF touchPoint = new PointF();

    public ColorPickerHuePanelView(Context context) {
        this(context, null);
    }

    public ColorPickerHuePanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerHuePanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        verticalInset = CoreUtils.dip2px(context, 6);

        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStrokeWidth(4f);
        thumbPaint.setColor(getResources().getColor(R.color.transparent_black20));
    }



    private void drawPanel(Canvas canvas) {
        // Set only here and only once, so the panel follows the view's size at its first draw.
        if (panelRect.isEmpty()) {
            panelRect.set(horizontalInset, verticalInset, getWidth() - horizontalInset, getHeight() - verticalInset);
        }
        if (hueCache == null) {
            hueCache = new BitmapCache();
            Bitmap bitmap = Bitmap.createBitmap((int) panelRect.width(), (int) panelRect.height(), Bitmap.Config.ARGB_8888);
            Canvas hueCanvas = new Canvas(bitmap);
            this.hueCache.bitmap = bitmap;
            // One color stop per pixel column, rounded: a 300.4 px panel gives 300 here and 301
            // stops once the extra end entry is added.
            int[] hueColors = new int[(int) (panelRect.width() + 0.5f)];

            float h = 360f;
            float dh = 360f / hueColors.length;

            int[] colors = new int[hueColors.length + 1];

            float[] hsvColor = new float[3];
            hsvColor[0] = 0f;
            hsvColor[1] = 1f;
            hsvColor[2] = 1f;

            int H = colors.length;

            for (int i = 0; i < H; i++) {
                // The modulo binds before the subtraction, so hues fall from 360 by dh per stop;
                // with 300 columns dh is 1.2, giving 360, 358.8, 357.6 and so on.
                hsvColor[0] = h - i * dh % h;
                // 360 itself is replaced by 359, so the first stop is 359.
                if (hsvColor[0] == h) {
                    hsvColor[0] = h - 1;
                }
                colors[i] = Color.HSVToColor(hsvColor);
            }
            Paint paint = new Paint();
            // No positions are given, so the stops are spaced evenly across the panel width.
            paint.setShader(new LinearGradient(0, 0, panelRect.width(), 0,
                    colors, null, Shader.TileMode.CLAMP));
            // Covers the whole view; the bitmap is only panel-sized, so the excess is clipped.
            RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
            hueCanvas.drawRect(rect, paint);
        }
        if (maskCache == null) {
            maskCache = new BitmapCache();
            maskCache.bitmap = Bitmap.createBitmap((int) panelRect.width(), (int) panelRect.height(), Bitmap.Config.ARGB_8888);
            if (maskCache.bitmap != null) {
                Canvas maskCacheCanvas = new Canvas(maskCache.bitmap);
                maskRect.set(0, 0, maskCache.bitmap.getWidth(), maskCache.bitmap.getHeight());
                // draw the mask
                maskCacheCanvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, maskPaint);
            }
        }
        // 绘制背景
        if (hueCache.bitmap != null) {
            // The offscreen layer makes DST_IN trim only the hue bitmap instead of erasing what
            // the view drew underneath.
            int sc = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null);
            canvas.drawBitmap(hueCache.bitmap, null, panelRect, maskPaint);
            maskPaint.setXfermode(xfermode);
            canvas.drawBitmap(maskCache.bitmap, null, panelRect, maskPaint);
            // Cleared again so the next draw of the hue bitmap is a plain draw.
            maskPaint.setXfermode(null);
            canvas.restoreToCount(sc);
        }

        PointF p = hueToX(hue);
        // The thumb shows the current hue at full saturation and brightness, with the stored
        // alpha.
        thumbPaint.setColor(Color.HSVToColor(alpha,
                new float[]{hue, 1f, 1f}));

        // 绘制圆形指示器
        thumbRect.set(p.x - thumbRadius, verticalInset / 2, p.x + thumbRadius, this.getHeight() - verticalInset / 2);
        // Radius 24 px around thumbRect's centre, whatever thumbRadius holds.
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), 24f, thumbPaint);
    }

    /**
     * Maps hue to x as left + width·(1 - hue/360): with left 10 and width 300, hue 90 lands at
     * 235, hue 0 at the right edge and 360 at the left edge.
     */
    private PointF hueToX(float hue) {
        float w = panelRect.width();
        PointF p = new PointF();
        p.x = w - hue * w / 360f + panelRect.left;
        p.y = panelRect.centerY();
        return p;
    }

    /**
     * Inverse of hueToX with clamping: x left of the panel gives 360 and x right of it gives 0.
     * With left 10 and width 300, x = 235 becomes 225 inside, giving 360 - 270 = 90.
     */
    private float xToHue(float x) {
        float w = panelRect.width();
        float effW = panelRect.left;
        if (x < effW) {
            x = 0;
        } else if (x > panelRect.right) {
            x = w;
        } else {
            x -= effW;
        }
        return 360f - (x * 360f) / w;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPanel(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean update = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down position is stored; every later event is judged by where the
                // gesture began.
                touchPoint.set(event.getX(), event.getY());
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                update = handleTouch(event);
                break;
            default:
                break;
        }

        // handleTouch has already stored the hue, but the redraw and consuming the event happen
        // only when a listener is set. Otherwise super decides, and a false on ACTION_DOWN ends
        // delivery of that gesture.
        if (update && hueListener != null) {
            hueListener.onHueChange(hue);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean handleTouch(MotionEvent event) {
        // Tests the gesture's starting point, not the current one, so a drag begun inside keeps
        // working after it leaves the panel, with xToHue clamping it. Until the first draw
        // panelRect is all zero, and only a touch at exactly 0,0 passes.
        if (touchPoint.x < panelRect.left || touchPoint.x > panelRect.right || touchPoint.y < panelRect.top
                || touchPoint.y > panelRect.bottom) {
            return false;
        }

        hue = xToHue(event.getX());

        return true;
    }

    /**
     * Takes the hue from the RGB channels and keeps alpha for the thumb. A gray yields hue 0,
     * which puts the thumb at the right edge. The listener is not called.
     */
    public void setColor(int color) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);
        alpha = Color.alpha(color);
        hue = hsv[0];
        saturation = hsv[1];
        brightness = hsv[2];
        invalidate();
    }

    public void setOnHueChangedListener(OnHueChangedListener listener) {
        hueListener = listener;
    }

}
