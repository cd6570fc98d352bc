/*
 * Shows a short white flash over its own area. autoDraw sets the drawing flag and schedules hide
 * after 500 ms. onDraw fills the view with a radial gradient only while the flag is set, and hide
 * clears the flag and detaches the view from its parent.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

public class ShotFrameShapeView extends View {
    private boolean drawing = false;
    /**
     * Held as one instance, so the same runnable is posted on every call.
     */
    private Runnable hideRunnable = this::hide;
    private int width, height;
    private Paint paint = new Paint();
    private int transparentWhite;

    public ShotFrameShapeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setAlpha(100);
        paint.setColor(Color.WHITE);
        transparentWhite = ContextCompat.getColor(context, R.color.transparent_white);
    }

    /**
     * Runs from the delayed runnable. A view its parent has already removed is left as it is.
     */
    private void hide() {
        drawing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * 自动绘制圆状 然后自动隐藏
     */
    public void autoDraw() {
        drawing = true;
        // The flag is set before invalidating so that the next onDraw paints the gradient.
        invalidate();
        postDelayed(hideRunnable, 500);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawing) {
            return;
        }
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        // Holds the squared half-diagonal; its square root is the distance from the centre to a
        // corner, so the gradient reaches every corner. For a 200 by 100 view, 100² + 50² = 12500,
        // whose square root is about 111.8, cast to 111.
        float radius = (float) (Math.pow(rect.centerX(), 2) + Math.pow(rect.centerY(), 2));
        // MIRROR tiling reflects the gradient beyond the radius, which covers the fraction of a
        // pixel lost to the int cast.
        RadialGradient radialGradient = new RadialGradient(rect.centerX(), rect.centerY(), (int) Math.sqrt(radius), transparentWhite, Color.WHITE, Shader.TileMode.MIRROR);
        paint.setShader(radialGradient);
        canvas.drawRect(rect, paint);
    }

    public void setWH(int width, int height) {
        this.width = width;
        this.height = height;
    }


}
