/*
 * Fills the view with a rounded rectangle and sweeps a band a third of its width across it from
 * left to right, once every 1.2 seconds, for as long as the view is attached. An animator made on
 * attach drives a phase from 0 to 1 and redraws on each step. Detaching cancels it, and the next
 * attach makes a new one.
 */
package com.pelvovik.ui.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The placeholder of a list item whose picture is loading: a rounded area in the placeholder
 * colour with a light band sweeping over it.
 */
public class LoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path clip = new Path();
    private int color = Color.parseColor("#33FFFFFF");
    private float round;
    /**
     * Sweep progress from 0 to 1, set by the animator and read in onDraw.
     */
    private float phase;
    private ValueAnimator animator;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(Color.parseColor("#22FFFFFF"));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setRound(float round) {
        this.round = round;
        invalidate();
    }

    /**
     * Whole-number radius in pixels, passed on to the float form.
     */
    public void setRound(int round) {
        setRound((float) round);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(color);
        canvas.drawRoundRect(rect, round, round, paint);
        float bandWidth = getWidth() / 3f;
        // At phase 0 the band sits just off the left edge, and at phase 1 just past the right
        // edge. For a 300 px width the band is 100 px wide and its left runs from -100 to 300,
        // reaching 100 at phase 0.5.
        float left = -bandWidth + phase * (getWidth() + bandWidth);
        canvas.save();
        clip.reset();
        clip.addRoundRect(rect, round, round, Path.Direction.CW);
        // The clip keeps the band inside the rounded corners; save and restore drop the clip again
        // before anything else is drawn.
        canvas.clipPath(clip);
        canvas.drawRect(left, 0, left + bandWidth, getHeight(), bandPaint);
        canvas.restore();
    }
}
