/*
 * Shows a saturation and value picker for one hue: a rounded panel running from white to the pure
 * hue left to right and darkening to black towards the bottom. A cross marker sits at the chosen
 * point, with a bubble above it filled with the current colour. Touches that begin inside the
 * panel set saturation and value and report the ARGB result to the listener, flagging the end of
 * the gesture. setHue and setColor change the state and invalidate. The panel rectangle and value
 * shader are made on the first draw, while the gradient bitmap is cached and rendered again only
 * for a new hue.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * @function 吸色 View
 */
public class ExtractColorView extends View {

    /**
     * These are the gaps between the panel and the view's sides and bottom, 32dp in pixels, and
     * the top gap set at panel setup is also 32dp.
     */
    private float bottomInset = CoreUtils
            .dpToPixel(32);
    private float sideInset = CoreUtils.dpToPixel(32);

    /**
     * Raw pixels, not dp, used both for the panel's rounded corners and for pulling the marker out
     * of them.
     */
    private float cornerRadius = 8;
    private Bitmap bubbleBitmap, bubbleBitmapPressed;
    private Xfermode xfermode;
    private Paint bgPaint = new Paint(), markerPaint = new Paint();
    private Paint borderPaint = new Paint();
    private BitmapCache bitmapCache = null;
    private Shader valueShader = null, saturationShader = null;
    private RectF panelRect = new RectF();
    private RectF cacheRect = new RectF();
    /**
     * The current colour is kept as alpha plus HSV. The defaults give opaque white, because
     * saturation 0 and value 1 is white at any hue.
     */
    private int alpha = 0xFF;
    private float hue = 180.f, saturation = 0.0f, value = 1.0f;
    private OnColorChangedListener colorChangedListener = null;
    /**
     * Where the current gesture went down. updateFromTouch tests this point rather than the
     * current one, so a drag that starts inside the panel keeps updating after leaving it. A drag
     * that starts outside never changes the colour.
     */
    private PointF touchPoint = new PointF();

    private Paint layerPaint = new Paint();

    public interface OnColorChangedListener {
        void onColorChange(int color, boolean touch_up);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorChangedListener = listener;
    }

    public ExtractColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtractColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);
    }

    /**
     * Pairs the gradient bitmap with a Canvas that draws into it, and is reused across renders.
     */
    private class BitmapCache {
        Canvas canvas = null;
        Bitmap bitmap = null;
        float value = 0.0f;

        public Canvas getCanvas() {
            return canvas;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public float getValue() {
            return value;
        }

        public void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    /**
     * Set to true by any touch handled inside the panel; only setMove clears it.
     */
    private boolean moving = false;

    public boolean isMove() {
        return moving;
    }

    public void setMove(boolean moving) {
        this.moving = moving;
    }

    public ExtractColorView(Context context) {
        this(context, null);
    }

    private void drawSatValPanel(Canvas canvas) {

        if (panelRect.isEmpty()) {
            // Computed once, while still empty, from the view size at the first draw, and later
            // size changes do not move it. At a density of 2, 32dp is 64 px, so a 400x300 px view
            // gets a panel of (64, 64, 336, 236).
            panelRect.set(sideInset, CoreUtils.dpToPixel(32), this.getWidth() - sideInset, this.getHeight() - bottomInset);
        }

        if (valueShader == null) {
            // A vertical white-to-black gradient in the cache bitmap's own coordinates. It starts
            // at y 0 because it paints the bitmap, not the view.
            valueShader =
                    new LinearGradient(
                            0,
                            0,
                            0,
                            panelRect.height(),
                            0xffffffff,
                            0xff000000,
                            Shader.TileMode.CLAMP);
        }

        if (bitmapCache == null)
            bitmapCache = new BitmapCache();
        // The cache's value holds the hue last rendered, so the gradient bitmap is redrawn when it
        // does not exist yet or the hue changes. Its size is fixed at the first render.
        if (bitmapCache != null && (bitmapCache.getBitmap() == null || bitmapCache.getValue() != hue)) {
            if (bitmapCache.getBitmap() == null)
                bitmapCache.setBitmap(Bitmap.createBitmap((int) panelRect.width(), (int) panelRect.height(), Bitmap.Config.ARGB_8888));

            if (bitmapCache.getCanvas() == null)
                bitmapCache.setCanvas(new Canvas(bitmapCache.getBitmap()));

            // The pure hue at full saturation and value, for example hue 0 gives 0xFFFF0000.
            int rgb = Color.HSVToColor(new float[]{hue, 1.f, 1.f});

            saturationShader =
                    new LinearGradient(
                            0,
                            0,
                            panelRect.width(),
                            0,
                            0xffffffff,
                            rgb,
                            Shader.TileMode.CLAMP);

            if (valueShader != null) {
                // MULTIPLY combines the two gradients so that the top row is white-to-hue, each
                // column darkens downwards and the bottom row is black. This matches the mapping
                // in touchToSatVal.
                ComposeShader mShader = new ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY);

                bgPaint.setShader(mShader);
            }

            cacheRect.set(0, 0, bitmapCache.getBitmap().getWidth(), bitmapCache.getBitmap().getHeight());

            bitmapCache.getCanvas().drawRoundRect(cacheRect, cornerRadius, cornerRadius, bgPaint);
            bitmapCache.setValue(hue);

        }

        if (bitmapCache != null && bitmapCache.getBitmap() != null) {
            // The cached bitmap is scaled into panelRect, and the border is stroked over its
            // rounded edge.
            canvas.drawBitmap(bitmapCache.getBitmap(), null, panelRect, null);
            canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, borderPaint);
        }

        // Each marker arm runs from 6 to 16 px away from the point, leaving a gap at the centre.
        final int margin = 6;
        final int size1 = 16;
        PointF pointF = satValToPoint(saturation, value);
        Log.e("ExtractColorView", "drawSatValPanel: " + pointF + " " + panelRect);
        // A point within cornerRadius of the left or right edge is moved inward by that radius,
        // and only then is it also moved off the top or bottom edge. Saturation 0 with value 1
        // maps to the top-left corner, which becomes (left + 8, top + 8). A point near the top
        // edge but mid-width stays where it is.
        if (pointF.x < panelRect.left + cornerRadius) {
            pointF.offset(cornerRadius, 0);
            if (pointF.y < panelRect.top + cornerRadius) {
                pointF.offset(0, cornerRadius);
            } else if (pointF.y > panelRect.bottom - cornerRadius) {
                pointF.offset(0, -cornerRadius);
            }
        } else if (pointF.x > panelRect.right - cornerRadius) {
            pointF.offset(-cornerRadius, 0);
            if (pointF.y < panelRect.top + cornerRadius) {
                pointF.offset(0, cornerRadius);
            } else if (pointF.y > panelRect.bottom - cornerRadius) {
                pointF.offset(0, -cornerRadius);
            }
        }

        // markers
        canvas.drawLine(pointF.x - size1, pointF.y, pointF.x - margin, pointF.y, markerPaint);
        canvas.drawLine(pointF.x + margin, pointF.y, pointF.x + size1, pointF.y, markerPaint);
        canvas.drawLine(pointF.x, pointF.y - size1, pointF.x, pointF.y - margin, markerPaint);
        canvas.drawLine(pointF.x, pointF.y + margin, pointF.x, pointF.y + size1, markerPaint);

        // The bubble is centred over the marker with its bottom 26 px above it, sized from the
        // pressed bubble bitmap.
        RectF bubbleRectF = new RectF(pointF.x - bubbleBitmapPressed.getWidth() / 2f, pointF.y - bubbleBitmapPressed.getHeight() - 26, pointF.x + bubbleBitmapPressed.getWidth() / 2f, pointF.y - 26);
        Log.e("ExtractColorView", "drawSatValPanel: " + bubbleRectF + " " + panelRect);

        Log.e("ExtractColorView", "drawSatValPanel: >>" + bubbleRectF);
        // In an offscreen layer, a rectangle of the current colour inset by 2 px is drawn. The
        // bubble bitmap then masks it under DST_IN, which keeps the colour only where the bubble
        // is opaque. After the layer is restored, the xfermode has been cleared, so the pressed
        // bubble bitmap is drawn unmasked on top.
        int layer = canvas.saveLayer(-100, -100, this.getWidth() + 100, this.getHeight() + 100, layerPaint);
        layerPaint.setColor(getColor());
        canvas.drawRect(new RectF(bubbleRectF.left + 2, bubbleRectF.top + 2, bubbleRectF.right - 2, bubbleRectF.bottom - 2), layerPaint);
        layerPaint.setXfermode(xfermode);
        canvas.drawBitmap(bubbleBitmap, null, bubbleRectF, layerPaint);
        layerPaint.setXfermode(null);
        canvas.restoreToCount(layer);
        canvas.drawBitmap(bubbleBitmapPressed, null, bubbleRectF, layerPaint);
    }

    private void initPaints(Context context) {
        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(0xffffffff);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(getResources().getColor(R.color.select_title_bg));

        layerPaint.setAntiAlias(true);
        layerPaint.setStrokeWidth(1);
        layerPaint.setStyle(Paint.Style.FILL);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selectle_coloe_bubble);
        bubbleBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selectle_coloe_bubble_p);
    }

    private boolean updateFromTouch(MotionEvent event) {
        boolean hasHandled = false;
        // The ACTION_DOWN point, not this event's, decides whether the gesture is handled, and the
        // event's own coordinates then give the new values.
        if (panelRect.contains(touchPoint.x, touchPoint.y)) {
            moving = true;
            float[] result = touchToSatVal(event.getX(), event.getY());
            saturation = result[0];
            value = result[1];
            hasHandled = true;
        }
        return hasHandled;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean hasHandled = false;
        // getAction keeps the pointer-index bits, so secondary-pointer events match no case and go
        // to super.onTouchEvent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(event.getX(), event.getY());
                hasHandled = updateFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hasHandled = updateFromTouch(event);
                hasHandled = updateFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                hasHandled = updateFromTouch(event);
                hasHandled = updateFromTouch(event);
                break;
        }
        if (hasHandled) {
            boolean touch_up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
            if (colorChangedListener != null) {
                // Alpha comes from the last setColor, or 0xFF by default, because touches change
                // only saturation and value.
                int rgb = Color.HSVToColor(alpha, new float[]{hue, saturation, value});
                colorChangedListener.onColorChange(rgb, touch_up);
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Coordinates outside the panel are clamped to its edges and then scaled to 0..1. For a panel
     * at left 64 and width 272, x 200 gives saturation 136 / 272 = 0.5. For a 172 px tall panel, y
     * 43 px below its top gives value 1 - 0.25 = 0.75.
     */
    private float[] touchToSatVal(float touchX, float touchY) {
        float[] result = new float[2];
        float width = panelRect.width();
        float height = panelRect.height();

        if (touchX < panelRect.left)
            touchX = 0.f;
        else if (touchX > panelRect.right)
            touchX = width;
        else
            touchX = touchX - panelRect.left;

        if (touchY < panelRect.top)
            touchY = 0.f;
        else if (touchY > panelRect.bottom)
            touchY = height;
        else
            touchY = touchY - panelRect.top;

        result[0] = (1.f / width) * touchX;
        result[1] = 1.f - (1.f / height) * touchY;
        return result;
    }

    private PointF satValToPoint(float sat, float val) {
        float height = panelRect.height();
        float width = panelRect.width();

        PointF result = new PointF();
        // Inverse of touchToSatVal: saturation 0.5 and value 0.75 in that panel give (200, top +
        // 43).
        result.x = sat * width + panelRect.left;
        result.y = (1.f - val) * height + panelRect.top;
        return result;
    }

    public void setColor(int color) {
        // Alpha is kept apart because the HSV array holds only hue, saturation and value. A
        // changed hue also makes the next draw render the gradient again.
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);
        alpha = Color.alpha(color);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        invalidate();
    }

    public void setHue(float hue) {
        // Clamped to 0..360, so 400 becomes 360 and -5 becomes 0.
        this.hue = Math.min(360.f, Math.max(0.f, hue));
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, saturation, value});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSatValPanel(canvas);
    }

}
