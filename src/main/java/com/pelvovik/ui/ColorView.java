/*
 * Draws one color swatch as a circle or a rounded rectangle, with a ring or frame when checked and
 * a placeholder drawable in the none state. onDraw picks the shape from mode. Both paths share one
 * Paint and set its color and style before each shape. setColor, setMode and setNone only store
 * values, so a redraw is needed before they show; setChecked redraws itself.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 类说明：颜色圆形或矩形控件
 *
 */
public class ColorView extends View implements Checkable {
    /**
     * Margin in raw pixels between the view edge and the circle; drawCircleMode takes off one more
     * pixel.
     */
    private final int inset = 10;
    private int color = Color.RED;
    private final RectF boundsF = new RectF();
    private final Rect bounds = new Rect();
    private MODE mode = MODE.Circle;
    private boolean checked = false;
    /**
     * None state: a dark fill with the placeholder drawable replaces the color.
     */
    private boolean none = false;
    private final Drawable noneDrawableRect;
    private final Drawable noneDrawableCircle;
    /**
     * Shared by every shape in both modes, so each path sets its own color and style first.
     */
    private final Paint paint;
    private final int borderColor;
    private final int checkedColor;
    private final int noneFillColor;

    public ColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        int resId = R.drawable.none;
        noneDrawableRect = ContextCompat.getDrawable(context, resId);
        noneDrawableCircle = ContextCompat.getDrawable(context, resId);
        borderColor = Color.parseColor("#272727");
        checkedColor = Color.parseColor("#ffdc4d");
        noneFillColor = Color.parseColor("#1E1E1E");
    }


    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == MODE.Rectangle) {
            drawRectMode(canvas);
        } else {
            drawCircleMode(canvas);
        }
    }

    /**
     * Radius is half the shorter side minus inset and 1: a 60 by 40 view gives min(30, 20) - 11 =
     * 9.
     */
    private void drawCircleMode(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int width = Math.min(cx, cy);
        width = width - inset - 1;


        // reset clears anti-aliasing and style as well, hence setting them again.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        if (none) {
            paint.setColor(noneFillColor);
            paint.setStyle(Paint.Style.FILL);
            // The none fill is 5 px larger than the normal circle, the same radius as the checked
            // ring.
            canvas.drawCircle(cx, cy, width + 5, paint);
            // The drawable is fitted to the view bounds minus 5 px, not to the circle.
            bounds.set(5, 5, getWidth() - 5, getHeight() - 5);
            noneDrawableCircle.setBounds(bounds);
            noneDrawableCircle.draw(canvas);
        } else {
            canvas.drawCircle(cx, cy, width, paint);
        }

        // A checked ring takes precedence over the black border.
        if (checked) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(checkedColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            canvas.drawCircle(cx, cy, width + 5, paint);
        } else if (color == Color.BLACK) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.5f);
            canvas.drawCircle(cx, cy, width, paint);
        }

    }

    /**
     * Layers a frame behind a rounded fill inset by 5 px; the checked frame spans the whole view,
     * so 5 px of it shows around the fill.
     */
    private void drawRectMode(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (checked) {
            boundsF.set(0, 0, getWidth(), getHeight());
            // When the fill equals the checked color, red is used so the frame stays
            // distinguishable.
            if (checkedColor == color) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(checkedColor);
            }
            canvas.drawRoundRect(boundsF, 10, 10, paint);
        } else {
            if (color == Color.BLACK) {
                // Inset of about 3.3 px, so roughly 1.7 px of border shows around the fill drawn
                // next.
                boundsF.set(10f / 3 , 10f / 3, getWidth() - 10f / 3 , getHeight() - 10f / 3 );
                paint.setColor(borderColor);
                canvas.drawRoundRect(boundsF, 10, 10, paint);
            }
        }
        boundsF.set(5, 5, getWidth() - 5, getHeight() - 5);
        if (none) {
            paint.setColor(noneFillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(boundsF, 10, 10, paint);
            bounds.set(5, 5, getWidth() - 5, getHeight() - 5);
            noneDrawableRect.setBounds(bounds);
            noneDrawableRect.draw(canvas);
        } else {
            paint.setColor(color);
            canvas.drawRoundRect(boundsF, 10, 10, paint);
        }


    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {

    }

    /**
     * Stored only; there is no invalidate here.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    /**
     * Turning none on also sets the color to white, and that color stays after none is turned off
     * again.
     */
    public void setNone(boolean none) {
        this.none = none;
        if (none) {
            color = Color.WHITE;
        }
    }

    public enum MODE {
        Circle, Rectangle
    }
}
