/*
 * Draws a saturation/value square for the current hue, with a crosshair and a bubble showing the
 * chosen color, and maps touches on it to saturation and value. The square is rendered into a
 * cached bitmap that drawPanel redraws only when the hue changes. saturationValueToPoint and
 * touchToSaturationValue convert between panel coordinates and saturation and value in 0..1. A
 * touch that begins inside the panel sets moved, updates the color and reports it through
 * ColorChangeListener. setColor and setHue change state and redraw without calling the listener,
 * and getColor combines alpha, hue, saturation and value into one ARGB int.
 */
package com.dalrivio.lite.ui.color;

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
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

public class ExtractColorView extends View {

    /**
     * The side and bottom margins, like the 32dp top margin set in drawPanel, leave room around
     * the square for the bubble drawn above the crosshair.
     */
    private float bottomMargin = CoreUtils.dpToPixel(32);
    private float sideMargin = CoreUtils.dpToPixel(32);
    private float cornerRadius = 20;

    private Paint gradientPaint = new Paint();
    private Paint crossPaint = new Paint();
    private Paint borderPaint = new Paint();
    private ColorLayer colorLayer = null;
    private Shader whiteBlackShader = null;
    private Shader hueShader = null;
    private RectF panelRect = new RectF();
    private RectF layerRect = new RectF();

    private int alpha = 0xFF;
    private float hue = 180f;
    private float saturation = 0f;
    private float value = 1f;

    private ColorChangeListener colorChangeListener = null;
    private PointF touchPoint = new PointF();

    private Paint bubblePaint = new Paint();
    private Bitmap bubbleBitmap;
    private Bitmap bubbleBitmapSelected;

    /**
     * Set by a touch inside the panel or by setMove; callers read it to tell an explicit choice
     * from the default.
     */
    private boolean moved = false;

    private Xfermode maskXfermode;

    public boolean isMoved() {
        return moved;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, saturation, value});
    }

    public interface ColorChangeListener {
        void onColorChange(int color, boolean fromUser);
    }

    public ExtractColorView(Context context) {
        this(context, null);
    }

    public ExtractColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtractColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void drawPanel(Canvas canvas) {
        if (panelRect.isEmpty()) {
            // Computed on the first draw and not updated on later size changes.
            panelRect.set(sideMargin, CoreUtils.dpToPixel(32), getWidth() - sideMargin, getHeight() - bottomMargin);
        }

        if (whiteBlackShader == null) {
            // Vertical gradient from white at the top to black at the bottom. Multiplied with the
            // horizontal white-to-hue gradient, it gives white at the top left, the pure hue at
            // the top right and black along the bottom.
            whiteBlackShader = new LinearGradient(0, 0, 0, panelRect.height(),
                    Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }

        if (colorLayer == null) {
            colorLayer = new ColorLayer();
        }

        // Redrawn when the bitmap does not exist yet or the hue differs from cachedHue. The bitmap and
        // canvas are created once and reused.
        if (colorLayer != null && (colorLayer.bitmap == null || colorLayer.cachedHue != hue)) {
            if (colorLayer.bitmap == null) {
                colorLayer.bitmap = Bitmap.createBitmap((int) panelRect.width(), (int) panelRect.height(), Bitmap.Config.ARGB_8888);
            }

            if (colorLayer.canvas == null) {
                colorLayer.canvas = new Canvas(colorLayer.bitmap);
            }

            int rgb = Color.HSVToColor(new float[]{hue, 1f, 1f});
            // Rebuilt for each new hue, because the right-hand end color of the gradient depends
            // on it.
            hueShader = new LinearGradient(0, 0, panelRect.width(), 0,
                    Color.WHITE, rgb, Shader.TileMode.CLAMP);
            if (whiteBlackShader != null) {
                ComposeShader shader = new ComposeShader(whiteBlackShader, hueShader, PorterDuff.Mode.MULTIPLY);
                gradientPaint.setShader(shader);
            }
            layerRect.set(0, 0, colorLayer.bitmap.getWidth(), colorLayer.bitmap.getHeight());
            colorLayer.canvas.drawRoundRect(layerRect, cornerRadius, cornerRadius, gradientPaint);
            // Recording the hue lets later draws with the same hue reuse the bitmap.
            colorLayer.cachedHue = hue;
        }

        if (colorLayer != null && colorLayer.getBitmap() != null) {
            canvas.drawBitmap(colorLayer.bitmap, null, panelRect, null);
            canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, borderPaint);
        }

        PointF p = saturationValueToPoint(saturation, value);
        // Four 10-pixel arms with a 6-pixel gap around the point leave the chosen pixel uncovered.
        canvas.drawLine(p.x - 16, p.y, p.x - 6, p.y, crossPaint);
        canvas.drawLine(p.x + 6, p.y, p.x + 16, p.y, crossPaint);
        canvas.drawLine(p.x, p.y - 16, p.x, p.y - 6, crossPaint);
        canvas.drawLine(p.x, p.y + 6, p.x, p.y + 16, crossPaint);

        // The bubble sits 26 pixels above the crosshair, horizontally centered on it and sized by
        // the selected bubble bitmap.
        RectF bubbleRect = new RectF(p.x - bubbleBitmapSelected.getWidth() / 2f, p.y - bubbleBitmapSelected.getHeight() - 26, p.x + bubbleBitmapSelected.getWidth() / 2f, p.y - 26);
        // The layer extends 100 pixels past the view on each side so the bubble still composites
        // when it rises above the top. Inside it, DST_IN cuts the color rect, inset by 2, to the
        // bubble bitmap's shape, and the outline bitmap is then drawn over it.
        int sc = canvas.saveLayer(-100, -100, getWidth() + 100, getHeight() + 100, bubblePaint);
        bubblePaint.setColor(getColor());
        canvas.drawRect(new RectF(bubbleRect.left + 2, bubbleRect.top + 2, bubbleRect.right - 2, bubbleRect.bottom - 2), bubblePaint);
        bubblePaint.setXfermode(maskXfermode);
        canvas.drawBitmap(bubbleBitmap, null, bubbleRect, bubblePaint);
        bubblePaint.setXfermode(null);
        canvas.restoreToCount(sc);
        canvas.drawBitmap(bubbleBitmapSelected, null, bubbleRect, bubblePaint);
    }

    private void initPaints(Context context) {
        crossPaint.setAntiAlias(true);
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setStrokeWidth(4);
        crossPaint.setColor(Color.WHITE);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(getResources().getColor(R.color.velite_rb_intercept_bg_n));

        bubblePaint.setAntiAlias(true);
        bubblePaint.setStrokeWidth(1);
        bubblePaint.setStyle(Paint.Style.FILL);
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.velite_ic_selectle_coloe_bubble);
        bubbleBitmapSelected = BitmapFactory.decodeResource(getResources(), R.drawable.velite_ic_selectle_coloe_bubble_p);
    }

    private class ColorLayer {
        Canvas canvas = null;
        Bitmap bitmap = null;
        float cachedHue = 0f;

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private boolean handleTouch(MotionEvent event) {
        float x = touchPoint.x;
        float y = touchPoint.y;

        boolean handled = false;

        // The hit test uses the gesture's start point, while the new values follow the current
        // position, which touchToSaturationValue clamps to the panel.
        if (panelRect.contains(x, y)) {
            moved = true;
            float[] satVal = touchToSaturationValue(event.getX(), event.getY());
            saturation = satVal[0];
            value = satVal[1];
            handled = true;
        }

        return handled;
    }

    private float[] touchToSaturationValue(float x, float y) {
        float sat;
        float val;
        float[] result = new float[2];

        float width = panelRect.width();
        float height = panelRect.height();

        float ex = x;
        if (ex < panelRect.left) {
            ex = 0.0f;
        } else if (ex > panelRect.right) {
            ex = width;
        } else {
            ex = ex - panelRect.left;
        }

        float ey = y;
        if (ey < panelRect.top) {
            ey = 0.0f;
        } else if (ey > panelRect.bottom) {
            ey = height;
        } else {
            ey = ey - panelRect.top;
        }

        // Saturation grows from left to right and value falls from top to bottom. With left 40,
        // top 50, width 200 and height 100, a touch at (140, 75) gives ex = 100 and saturation
        // 0.5, and ey = 25 and value 0.75. Points outside the panel clamp to its edges.
        sat = 1.0f / width * ex;
        val = 1.0f - 1.0f / height * ey;
        result[0] = sat;
        result[1] = val;
        return result;
    }

    private PointF saturationValueToPoint(float s, float v) {
        float height = panelRect.height();
        float width = panelRect.width();
        PointF point = new PointF();
        // Inverse of touchToSaturationValue: in the same panel, saturation 0.5 and value 0.75 map
        // back to (140, 75).
        point.x = (s * width) + panelRect.left;
        point.y = (1f - v) * height + panelRect.top;
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPanel(canvas);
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

        if (update) {
            // fromUser is true only when the gesture ends with UP or CANCEL; DOWN and MOVE report
            // it as false.
            boolean fromUser = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
            if (colorChangeListener != null) {
                colorChangeListener.onColorChange(Color.HSVToColor(alpha, new float[]{hue, saturation, value}), fromUser);
            }

            // The event is consumed whenever the gesture started inside the panel, whether or not
            // a listener is set.
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets all four components from the ARGB color and redraws, leaving moved unchanged and
     * calling no listener.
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

    public void setHue(float hue) {
        // Clamped to 0..360, so setHue(400) stores 360.
        float hh = Math.min(360f, Math.max(0f, hue));
        this.hue = hh;
        invalidate();
    }

    public void setOnColorChangedListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    public void setMove(boolean move) {
        moved = move;
    }
}
