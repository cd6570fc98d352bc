/*
 * Draws the record button from three pieces of state. The mode picks the disc colour, progress
 * against totalTime sets the arc of the ring, and the recording flag shrinks the disc. Setters
 * only store the value and invalidate; onDraw works everything out from the view size on each
 * frame.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button: a disc whose colour tells the mode (100 MV, 101 video, 102 photo, 103
 * template) and a ring that fills with the recorded time against the total time (ms).
 */
public class RecorderProgressViewNew extends View {

    public static final int STATUE_MV = 100;
    public static final int STATUE_VIDEO = 101;
    public static final int STATUE_PHOTO = 102;
    public static final int STATUE_TEMPLATE = 103;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int statue = STATUE_VIDEO;
    private int progress = 0;
    /**
     * Always positive, because setTotalTime ignores values of 0 or less; onDraw divides by it.
     */
    private int totalTime = 15000;
    private boolean recording = false;

    public RecorderProgressViewNew(Context context) {
        this(context, null);
    }

    public RecorderProgressViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatue(int statue) {
        this.statue = statue;
        invalidate();
    }

    public int getStatue() {
        return statue;
    }

    /**
     * Recorded time in ms; a negative value clears the ring.
     */
    public void setProgress(int progress) {
        // A negative value becomes 0, and onDraw draws no arc at 0.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    public void onProgress(int progress) {
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setTotalTime(int totalTime) {
        if (totalTime > 0) {
            this.totalTime = totalTime;
            invalidate();
        }
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        invalidate();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Recording ended: the ring stays where it is and the button shows idle.
     */
    public void stop() {
        recording = false;
        invalidate();
    }

    private int discColor() {
        switch (statue) {
            case STATUE_MV:
                return 0xFFFF9800;
            case STATUE_PHOTO:
                return 0xFFFFFFFF;
            case STATUE_TEMPLATE:
                return 0xFF3F8CFF;
            // STATUE_VIDEO and any unknown mode share the red disc.
            default:
                return 0xFFF44336;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The ring is an eighth of the radius wide, and at least 4 px.
        float stroke = Math.max(4f, radius / 8f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x66FFFFFF);
        // Insetting by half the stroke keeps the whole ring inside the view. For a 200 px square
        // view the radius is 100, the stroke 12.5, and the rect runs from 6.25 to 193.75.
        ringRect.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
        canvas.drawOval(ringRect, paint);
        if (progress > 0) {
            paint.setColor(0xFFFFC107);
            // Starts at the top (-90 degrees) and sweeps clockwise. Progress past totalTime is
            // capped at a full circle; for example, 7500 of 15000 ms sweeps 180 degrees.
            canvas.drawArc(ringRect, -90, 360f * Math.min(progress, totalTime) / totalTime, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(discColor());
        // While recording, the disc shrinks to 40% of the radius. When idle, a gap of one stroke
        // is left inside the ring, e.g. 100 - 25 = 75 px.
        float inner = recording ? radius * 0.4f : radius - stroke * 2;
        canvas.drawCircle(cx, cy, inner, paint);
    }
}
