/*
 * Adds a trim window, kept in milliseconds, on top of the frame strip that the superclass draws.
 * setVirtualVideo sets duration, trimDuration and start, and it must come before drawing or
 * touching does anything, because both skip work while duration is 0. A drag turns each finger
 * movement in pixels into a change of time, and clamp keeps the start between 0 and duration minus
 * trimDuration. onDraw maps times back to pixels through toX, at the same scale.
 */
package com.dalrivio.publik.ui.extrangseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alvaza.VirtualVideo;
import com.dalrivio.publik.ui.VideoThumbNailAlterView;

/**
 * A fixed-length trim over a strip of a video's frames: the strip spans the whole video, a frame
 * as long as the trim (in milliseconds) is dragged along it. Dragging pauses the player (OnPause),
 * asks for the frame at the window's start (OnSeek) and, when let go, tells the new range
 * (OnChanged, start and end in milliseconds); setStartThumb tells the first range too. The play
 * position (setProgress) shows as a line.
 */
public class VideoTrimFixedView extends VideoThumbNailAlterView {

    public interface OnTrimListener {
        void OnChanged(long startTime, long endTime);

        void OnPause();

        void OnSeek(long time);
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint progressPaint = new Paint();
    private OnTrimListener listener;
    private long duration;
    private long trimDuration;
    private long start;
    /**
     * Stays -1 until setProgress is called, and no play line is drawn while it is below 0.
     */
    private long progress = -1;
    private float lastX;
    private boolean dragging;

    public VideoTrimFixedView(Context context) {
        this(context, null);
    }

    public VideoTrimFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
        progressPaint.setColor(Color.YELLOW);
        progressPaint.setStrokeWidth(2 * density);
    }

    public void setListener(OnTrimListener listener) {
        this.listener = listener;
    }

    /**
     * The video whose frames make the strip (aspect: a frame's width / height), the trim's length
     * and where it starts, in milliseconds.
     */
    public void setVirtualVideo(float aspect, VirtualVideo video, int trimDuration, int start) {
        super.setVirtualVideo(aspect, video);
        // The video's length in seconds becomes milliseconds, so 12.5 s gives 12500.
        duration = Math.max(0, Math.round(video.getDuration() * 1000));
        // A trim longer than the video shrinks to the whole video, so the start can only be 0.
        this.trimDuration = Math.min(trimDuration, duration);
        this.start = clamp(start);
        invalidate();
    }

    public void setVirtualVideo(float aspect, VirtualVideo video, int trimDuration) {
        setVirtualVideo(aspect, video, trimDuration, 0);
    }

    @Override
    public void setStartThumb() {
        // Waits for the view's size here as well as in the superclass, so OnChanged is reported
        // once, after layout, when frame loading has begun.
        if (getWidth() == 0 || getHeight() == 0) {
            post(this::setStartThumb);
            return;
        }
        super.setStartThumb();
        if (listener != null) {
            listener.OnChanged(start, start + trimDuration);
        }
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    private long clamp(long time) {
        // With duration 10000 and trim 3000, the start stays within 0..7000; the outer max is
        // applied last, so a negative upper bound still gives 0.
        return Math.max(0, Math.min(time, duration - trimDuration));
    }

    private float toX(long time) {
        // With width 1000 and duration 10000, a time of 2500 maps to x 250.
        return duration > 0 ? getWidth() * (float) time / duration : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a video or a size, the view takes no touches, which also avoids dividing by a
        // zero width.
        if (duration <= 0 || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                if (listener != null) {
                    listener.OnPause();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Each move is measured from the previous event. With width 1000 and duration
                    // 10000, 15 px becomes 150 ms, and the cast drops any fraction.
                    long moved = (long) ((event.getX() - lastX) * duration / getWidth());
                    lastX = event.getX();
                    long next = clamp(start + moved);
                    // Once the window is pinned at either end, further moves leave start unchanged
                    // and send no OnSeek.
                    if (next != start) {
                        start = next;
                        invalidate();
                        if (listener != null) {
                            listener.OnSeek(start);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.OnChanged(start, start + trimDuration);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (duration <= 0) {
            return;
        }
        float left = toX(start);
        float right = toX(start + trimDuration);
        // Shades the strip outside the window on both sides.
        canvas.drawRect(0, 0, left, getHeight(), shadePaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), shadePaint);
        // Draws the border half its stroke width inside the window, so the stroke is not clipped
        // at the view's edges.
        float inset = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(left + inset, inset, right - inset, getHeight() - inset, framePaint);
        if (progress >= 0) {
            float x = toX(progress);
            canvas.drawLine(x, 0, x, getHeight(), progressPaint);
        }
    }
}
