package com.pelvovik.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * The editor's seek bar: while it is dragged (or always) a bubble over the thumb shows the value,
 * which is the progress divided by the proportion ("2.5" for progress 25 and proportion 10). It
 * can mark a default value and the middle of the track.
 */
public class ExtSeekBar2 extends SeekBar {
    private final Paint promptPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private float proportion = 1f;
    private boolean showPrompt = true;
    private boolean alwaysPrompt;
    private boolean dragging;
    private int defaultValue = -1;
    private boolean showDefault;
    private int minValue;
    private boolean fictitiousCv;

    public ExtSeekBar2(Context context) {
        this(context, null);
    }

    public ExtSeekBar2(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ExtSeekBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        promptPaint.setColor(Color.parseColor("#CC000000"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
        markPaint.setColor(Color.WHITE);
        setHideBackground(true);
    }

    /**
     * The shown value is progress / proportion.
     */
    public void setProportion(float proportion) {
        this.proportion = proportion <= 0 ? 1f : proportion;
        invalidate();
    }

    public void setProportion(int proportion) {
        setProportion((float) proportion);
    }

    /**
     * No value bubble at all.
     */
    public void setHidePrompt() {
        setIsShowPrompt(false);
    }

    public void setIsShowPrompt(boolean show) {
        showPrompt = show;
        invalidate();
    }

    /**
     * Whether the bubble shows while the bar is not dragged too.
     */
    public void setIsAlwayPrompt(boolean always) {
        alwaysPrompt = always;
        invalidate();
    }

    public void setDefaultValue(int value) {
        defaultValue = value;
        invalidate();
    }

    /**
     * Whether a dot marks the default value.
     */
    public void setIsDefaultValue(boolean show) {
        showDefault = show;
        invalidate();
    }

    /**
     * The lowest progress the user can choose; a fraction of a step rounds up to the next one.
     */
    public void setMinValue(float minValue) {
        this.minValue = Math.max(0, (int) Math.ceil(minValue));
        if (getProgress() < this.minValue) {
            setProgress(this.minValue);
        }
    }

    /**
     * Whether the progress keeps off zero (its lowest value becomes 1).
     */
    public void setMin(boolean keepOffZero) {
        setMinValue(keepOffZero ? 1 : 0);
    }

    /**
     * Whether a mark shows the middle of the track (the neutral value of a two-sided setting).
     */
    public void setFictitiousCv(boolean show) {
        fictitiousCv = show;
        invalidate();
    }

    /**
     * Whether the track behind the progress is left out.
     */
    public void setHideBackground(boolean hide) {
        Drawable d = getProgressDrawable();
        if (d instanceof LayerDrawable) {
            Drawable bg = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.background);
            if (bg != null) {
                bg.setAlpha(hide ? 0 : 255);
            }
        }
        invalidate();
    }

    public void setProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(Math.max(minValue, progress));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        boolean handled = super.onTouchEvent(event);
        if (getProgress() < minValue) {
            setProgress(minValue);
        }
        invalidate();
        return handled;
    }

    /**
     * @return the value the bubble shows for the progress
     */
    public String getPromptText() {
        if (proportion == 1f) {
            return String.valueOf(getProgress());
        }
        return String.format(Locale.US, proportion >= 100 ? "%.2f" : "%.1f", getProgress() / proportion);
    }

    private float xOf(int value) {
        int max = Math.max(1, getMax());
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + available * Math.min(1f, Math.max(0f, value / (float) max));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        if (fictitiousCv) {
            float x = xOf(getMax() / 2);
            canvas.drawRect(x - 1, cy - 8, x + 1, cy + 8, markPaint);
        }
        if (showDefault && defaultValue >= 0) {
            canvas.drawCircle(xOf(defaultValue), cy, 4, markPaint);
        }
        super.onDraw(canvas);
        if (showPrompt && (dragging || alwaysPrompt)) {
            String text = getPromptText();
            float x = xOf(getProgress());
            float w = textPaint.measureText(text) + 16;
            float h = textPaint.getTextSize() + 10;
            bubble.set(x - w / 2, 0, x + w / 2, h);
            canvas.drawRoundRect(bubble, 6, 6, promptPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, x, h / 2 - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
