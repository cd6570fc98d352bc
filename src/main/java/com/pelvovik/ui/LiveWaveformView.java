package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The waveform of a recording as it is made: one bar per {@link #SAMPLE_MS} ms sample, newest at
 * the centre line, older ones scrolling to the left, with a time ruler (seconds) at the top or
 * the bottom. Subclasses turn their meter readings into 0..1 heights with {@link #push(float)}.
 */
public class LiveWaveformView extends View {

    /** Time one sample stands for. */
    public static final int SAMPLE_MS = 50;

    private final ArrayList<Float> samples = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean timelineInBottom;
    private boolean recordingPause = true;

    public LiveWaveformView(Context context) {
        this(context, null);
    }

    public LiveWaveformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFFFF6B2C);
        barPaint.setStrokeWidth(2 * density);
        centerPaint.setColor(0xFFFFFFFF);
        centerPaint.setStrokeWidth(density);
        rulerPaint.setColor(0xFF999999);
        rulerPaint.setTextSize(10 * density);
    }

    /** Adds one sample (clamped to 0..1) and redraws. */
    protected void push(float height) {
        samples.add(Math.max(0f, Math.min(1f, height)));
        invalidate();
    }

    /** How long the samples cover, ms. */
    public int getPushedDuration() {
        return samples.size() * SAMPLE_MS;
    }

    public boolean hasWaveData() {
        return !samples.isEmpty();
    }

    /** Drops every sample. */
    public void deleteAll() {
        samples.clear();
        invalidate();
    }

    public void recycle() {
        samples.clear();
    }

    public void setTimelineInBottom(boolean inBottom) {
        timelineInBottom = inBottom;
        invalidate();
    }

    /** While paused the centre line is drawn dimmed and the subclasses take no readings. */
    public void setRecordingPause(boolean pause) {
        recordingPause = pause;
        invalidate();
    }

    public boolean isRecordingPause() {
        return recordingPause;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float ruler = 14 * density;
        float top = timelineInBottom ? 0 : ruler;
        float waveH = h - ruler;
        float mid = top + waveH / 2f;
        float step = 3 * density;
        float cx = w / 2f;
        int n = samples.size();
        for (int i = n - 1, k = 0; i >= 0; i--, k++) {
            float x = cx - k * step;
            if (x < 0) {
                break;
            }
            float half = Math.max(density, samples.get(i) * waveH / 2f);
            canvas.drawLine(x, mid - half, x, mid + half, barPaint);
        }
        // Ruler: a mark each second, labelled, counted from the start of the recording.
        float rulerY = timelineInBottom ? h - 2 * density : ruler - 4 * density;
        int perSecond = 1000 / SAMPLE_MS;
        for (int s = 0; ; s++) {
            int index = s * perSecond;
            float x = cx - (n - index) * step;
            if (x > w) {
                break;
            }
            if (x >= 0) {
                canvas.drawText(String.format(Locale.US, "%d:%02d", s / 60, s % 60), x, rulerY, rulerPaint);
            }
        }
        centerPaint.setAlpha(recordingPause ? 110 : 255);
        canvas.drawLine(cx, top, cx, top + waveH, centerPaint);
    }
}
