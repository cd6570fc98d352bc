/*
 * Draws its text with a diagonal two-colour gradient by putting a LinearGradient shader on the
 * text paint just before TextView's own drawing.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class GradientTextView extends TextView {

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Rebuilt on every draw from the current size, so the gradient runs from the top-left to
        // the bottom-right corner even after resizing. The shader stays set on the paint
        // afterwards.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, width, height, Color.parseColor("#dddff8"), Color.parseColor("#fbdcdb"),
                Shader.TileMode.CLAMP);
        TextPaint paint = getPaint();
        paint.setShader(mLinearGradient);
        super.onDraw(canvas);
    }
}
