package com.pelvovik.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A drawn on/off switch: a rounded track (coloured when on, grey when off) with a round knob at
 * its end; a tap turns it over and the listener hears every change. With the effect on, the knob
 * slides to its new end; the shadow flag gives the knob a shadow.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    /** Where the knob is, 0 at the off end to 1 at the on end. */
    private float knob;
    private ValueAnimator animator;
    private boolean enableEffect = true;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        knobPaint.setColor(Color.WHITE);
        setClickable(true);
        setOnClickListener(v -> toggle(enableEffect));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1 : 0;
        if (enableEffect && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(knob, target).setDuration(150);
            animator.addUpdateListener(a -> {
                knob = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            knob = target;
            invalidate();
        }
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    /** Turns the switch over; animate says whether the change is shown as a movement. */
    public void toggle(boolean animate) {
        boolean effect = enableEffect;
        enableEffect = animate;
        setChecked(!checked);
        enableEffect = effect;
    }

    public void setEnableEffect(boolean enable) {
        enableEffect = enable;
    }

    public void setShadowEffect(boolean shadow) {
        if (shadow) {
            knobPaint.setShadowLayer(4, 0, 2, 0x55000000);
        } else {
            knobPaint.clearShadowLayer();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float radius = height / 2f;
        track.set(0, 0, getWidth(), height);
        trackPaint.setColor(checked ? 0xFFFFD500 : 0xFF757575);
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        float knobX = radius + (getWidth() - 2 * radius) * knob;
        canvas.drawCircle(knobX, radius, radius - 3, knobPaint);
    }
}
