package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The template recorder's record button: a disc in the colour of the mode (0 video, 1 photo, 2
 * template segments, others orange) inside a ring that fills with the recorded time (seconds) out of
 * the total. Each pause marks the end of a segment on the ring; deleting goes back to an earlier
 * time and drops the marks after it. While recording (setPause(true)) the disc shrinks to a square.
 */
public class RecorderProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final List<Float> segments = new ArrayList<>();
    private int statue;
    private float progress = -1;
    private float totalTime = 15;
    private boolean recording;

    public RecorderProgressView(Context context) {
        this(context, null);
    }

    public RecorderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatue(int statue) {
        this.statue = statue;
        invalidate();
    }

    /**
     * The recording's length, in seconds; not changed by a length of 0 or less.
     */
    public void setTotalTime(float totalTime) {
        if (totalTime > 0) {
            this.totalTime = totalTime;
            invalidate();
        }
    }

    /**
     * The time recorded, in seconds; a negative time empties the ring and drops the marks.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (progress < 0) {
            segments.clear();
        }
        invalidate();
    }

    /**
     * A segment ends at the time recorded so far.
     */
    public void markSegment() {
        if (progress > 0 && (segments.isEmpty() || segments.get(segments.size() - 1) < progress)) {
            segments.add(progress);
        }
        invalidate();
    }

    /**
     * Back to the given time (seconds): the marks after it go.
     */
    public void deleteTo(float time) {
        progress = time;
        while (!segments.isEmpty() && segments.get(segments.size() - 1) > time) {
            segments.remove(segments.size() - 1);
        }
        invalidate();
    }

    /**
     * @param recording true while recording runs (a square to tap for pause), false when it rests
     */
    public void setPause(boolean recording) {
        this.recording = recording;
        invalidate();
    }

    private int discColor() {
        switch (statue) {
            case 0:
                return 0xFFF44336;
            case 1:
                return 0xFFFFFFFF;
            case 2:
                return 0xFF3F8CFF;
            default:
                return 0xFFFF9800;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float stroke = Math.max(4f, radius / 8f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x66FFFFFF);
        ringRect.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
        canvas.drawOval(ringRect, paint);
        if (progress > 0) {
            paint.setColor(0xFFFFC107);
            canvas.drawArc(ringRect, -90, 360f * Math.min(progress, totalTime) / totalTime, false, paint);
            paint.setColor(0xFF000000);
            for (float end : segments) {
                canvas.drawArc(ringRect, -90 + 360f * Math.min(end, totalTime) / totalTime - 1, 2, false, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isEnabled() ? discColor() : 0xFF9E9E9E);
        if (recording) {
            float half = radius * 0.35f;
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        } else {
            canvas.drawCircle(cx, cy, radius - stroke * 2, paint);
        }
    }
}
