/*
 * Draws a white dashed rectangle along the edges of the whole view, with a stroke two
 * density-independent pixels wide.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The mark over a template slot's picture: a dashed frame round the media the template came
 * with.
 */
public class OriginView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OriginView(Context context) {
        this(context, null);
    }

    public OriginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        paint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the rectangle's edge, so the rectangle is inset by half its width
        // to keep the whole line inside the view and unclipped; at density 2 the stroke is 4 px
        // and the inset is 2 px.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}
