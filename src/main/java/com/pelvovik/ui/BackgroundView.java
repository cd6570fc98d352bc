package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the screen around the media being edited: everything but the media's rect (given in screen
 * coordinates) is covered by a dark veil.
 */
public class BackgroundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final Path path = new Path();
    private final int[] location = new int[2];

    public BackgroundView(Context context) {
        this(context, null);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param left   the media's left edge on the screen
     * @param top    its top edge on the screen
     * @param width  its width
     * @param height its height
     */
    public void setRect(int left, int top, int width, int height) {
        rect.set(left, top, left + width, top + height);
        invalidate();
    }

    public Rect getRect() {
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getLocationOnScreen(location);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!rect.isEmpty()) {
            path.addRect(rect.left - location[0], rect.top - location[1],
                    rect.right - location[0], rect.bottom - location[1], Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
