package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;

/**
 * The bubble of a tip popup: a rounded box with an arrow pointing at the control it explains,
 * above or below it, at its left or right end.
 */
public class AutoView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int arrowSize = CoreUtils.dpToPixel(8);
    private final int corner = CoreUtils.dpToPixel(6);
    private final int boxHeight = CoreUtils.dpToPixel(40);
    private boolean arrowUp = true;
    private boolean arrowLeft = true;
    private int width;
    private int arrowInset = CoreUtils.dpToPixel(16);

    public AutoView(Context context) {
        this(context, null);
    }

    public AutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0xe6, 0x33, 0x33, 0x33));
        width = CoreUtils.dpToPixel(160);
    }

    /**
     * @param upOrDown    true: the bubble is below the control, its arrow pointing up
     * @param anchorMode  how far in from the bubble's end the arrow sits, in arrow widths (at
     *                    least one)
     * @param screenWidth with widthScale, the bubble's width (screenWidth * widthScale)
     * @param leftOrRight true: the arrow near the left end
     */
    public void setUpOrDown(boolean upOrDown, int anchorMode, int screenWidth, boolean leftOrRight, double widthScale) {
        arrowUp = upOrDown;
        arrowLeft = leftOrRight;
        arrowInset = Math.max(1, anchorMode) * arrowSize * 2;
        if (screenWidth > 0 && widthScale > 0) {
            width = (int) (screenWidth * widthScale);
        }
        requestLayout();
        invalidate();
    }

    /**
     * @return width and height the popup needs for the bubble and its arrow
     */
    public int[] getPopupSize() {
        return new int[]{width, boxHeight + arrowSize};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, boxHeight + arrowSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = arrowUp ? arrowSize : 0;
        canvas.drawRoundRect(new RectF(0, top, getWidth(), top + boxHeight), corner, corner, paint);
        float x = arrowLeft ? Math.min(arrowInset, getWidth() - arrowSize) : Math.max(arrowSize, getWidth() - arrowInset);
        path.reset();
        if (arrowUp) {
            path.moveTo(x - arrowSize, arrowSize);
            path.lineTo(x, 0);
            path.lineTo(x + arrowSize, arrowSize);
        } else {
            path.moveTo(x - arrowSize, boxHeight);
            path.lineTo(x, boxHeight + arrowSize);
            path.lineTo(x + arrowSize, boxHeight);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
