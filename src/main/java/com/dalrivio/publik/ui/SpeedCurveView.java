package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.SpeedCurveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The speed curve editor: the clip's time runs left to right (0..1), the speed bottom to top (the
 * lower half 0.1..1, the upper half 1..10, 1 in the middle). Its points are dragged up and down (the
 * inner ones also sideways, between their neighbours); the play position is a line dragged along
 * the time. The point button adds a point on the line, or removes the inner point under it.
 */
public class SpeedCurveView extends View {

    public interface CurveChangeListener {
        /**
         * The points changed (a drag ended, or a point was added or removed).
         */
        void onChange(ArrayList<SpeedCurveInfo> points);

        void onDown();

        void onUp();

        /**
         * The play line moved under the finger to the time (0..1).
         */
        void onProgress(float progress);

        /**
         * What the point button would do at the play line: 1 add, 2 remove, 0 nothing.
         */
        void onClickStatus(int status);

        /**
         * The speed of the point being dragged.
         */
        void onSpeed(float speed);
    }

    private static final float MIN_SPEED = 0.1f;
    private static final float MAX_SPEED = 10f;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint();
    private final Path path = new Path();
    private final List<SpeedCurveInfo> points = new ArrayList<>();
    private final float radius;
    private CurveChangeListener listener;
    private float progress;
    private int dragged = -1;
    private boolean movingLine;

    public SpeedCurveView(Context context) {
        this(context, null);
    }

    public SpeedCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(radius / 4);
        linePaint.setColor(Color.WHITE);
        pointPaint.setColor(Color.rgb(0xff, 0x98, 0x00));
        progressPaint.setColor(Color.rgb(0x3f, 0x8c, 0xff));
        progressPaint.setStrokeWidth(radius / 4);
    }

    public void setListener(CurveChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The curve's points, copied (a list of fewer than two gives a flat curve at speed 1).
     */
    public void setCurvePoints(List<SpeedCurveInfo> list) {
        points.clear();
        if (list != null) {
            for (SpeedCurveInfo info : list) {
                points.add(new SpeedCurveInfo(info.getTimeFactor(), info.getSpeed()));
            }
        }
        if (points.size() < 2) {
            points.clear();
            points.add(new SpeedCurveInfo(0, 1));
            points.add(new SpeedCurveInfo(1, 1));
        }
        invalidate();
        notifyStatus();
    }

    /**
     * The play line's place, 0..1 of the clip.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
        notifyStatus();
    }

    /**
     * Removes the inner point under the play line, or adds one there on the curve.
     */
    public void togglePoint() {
        int index = pointAtProgress();
        if (index > 0 && index < points.size() - 1) {
            points.remove(index);
        } else if (index < 0) {
            int insert = 1;
            while (insert < points.size() - 1 && points.get(insert).getTimeFactor() < progress) {
                insert++;
            }
            points.add(insert, new SpeedCurveInfo(progress, speedAt(progress)));
        } else {
            return;
        }
        invalidate();
        notifyStatus();
        if (listener != null) {
            listener.onChange(new ArrayList<>(points));
        }
    }

    /**
     * The speed the curve gives at the time, between its points.
     */
    private float speedAt(float time) {
        for (int i = 1; i < points.size(); i++) {
            SpeedCurveInfo a = points.get(i - 1);
            SpeedCurveInfo b = points.get(i);
            if (time <= b.getTimeFactor()) {
                float span = b.getTimeFactor() - a.getTimeFactor();
                float f = span <= 0 ? 0 : (time - a.getTimeFactor()) / span;
                return a.getSpeed() + (b.getSpeed() - a.getSpeed()) * f;
            }
        }
        return points.get(points.size() - 1).getSpeed();
    }

    /**
     * The index of the point within a point's radius of the play line; -1 when none is.
     */
    private int pointAtProgress() {
        float width = Math.max(1, getWidth() - 2 * radius);
        for (int i = 0; i < points.size(); i++) {
            if (Math.abs(points.get(i).getTimeFactor() - progress) * width <= radius) {
                return i;
            }
        }
        return -1;
    }

    private void notifyStatus() {
        if (listener == null) {
            return;
        }
        int index = pointAtProgress();
        listener.onClickStatus(index < 0 ? 1 : (index > 0 && index < points.size() - 1 ? 2 : 0));
    }

    private static float toLevel(float speed) {
        return speed <= 1 ? 0.5f * speed : 0.5f + (speed - 1) / 9 * 0.5f;
    }

    private static float toSpeed(float level) {
        float speed = level <= 0.5f ? level * 2 : 1 + 9 * (level - 0.5f) * 2;
        return Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
    }

    private float x(float time) {
        return radius + time * (getWidth() - 2 * radius);
    }

    private float y(float speed) {
        return getHeight() - radius - toLevel(speed) * (getHeight() - 2 * radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(radius, y(1), getWidth() - radius, y(1), progressPaint);
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            SpeedCurveInfo p = points.get(i);
            if (i == 0) {
                path.moveTo(x(p.getTimeFactor()), y(p.getSpeed()));
            } else {
                path.lineTo(x(p.getTimeFactor()), y(p.getSpeed()));
            }
        }
        canvas.drawPath(path, linePaint);
        for (SpeedCurveInfo p : points) {
            canvas.drawCircle(x(p.getTimeFactor()), y(p.getSpeed()), radius, pointPaint);
        }
        canvas.drawLine(x(progress), 0, x(progress), getHeight(), progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = Math.max(1, getWidth() - 2 * radius);
        float height = Math.max(1, getHeight() - 2 * radius);
        float time = Math.max(0, Math.min(1, (event.getX() - radius) / width));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                for (int i = 0; i < points.size(); i++) {
                    SpeedCurveInfo p = points.get(i);
                    if (Math.hypot(event.getX() - x(p.getTimeFactor()), event.getY() - y(p.getSpeed())) <= radius * 2) {
                        dragged = i;
                        break;
                    }
                }
                movingLine = dragged < 0;
                if (listener != null) {
                    listener.onDown();
                }
                if (movingLine) {
                    moveLine(time);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    SpeedCurveInfo p = points.get(dragged);
                    float t = p.getTimeFactor();
                    if (dragged > 0 && dragged < points.size() - 1) {
                        float min = points.get(dragged - 1).getTimeFactor() + 0.01f;
                        float max = points.get(dragged + 1).getTimeFactor() - 0.01f;
                        t = Math.max(min, Math.min(max, time));
                    }
                    float level = Math.max(0, Math.min(1, (getHeight() - radius - event.getY()) / height));
                    points.set(dragged, new SpeedCurveInfo(t, toSpeed(level)));
                    invalidate();
                    if (listener != null) {
                        listener.onSpeed(points.get(dragged).getSpeed());
                    }
                } else if (movingLine) {
                    moveLine(time);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged >= 0 && listener != null) {
                    listener.onChange(new ArrayList<>(points));
                }
                dragged = -1;
                movingLine = false;
                if (listener != null) {
                    listener.onUp();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveLine(float time) {
        setProgress(time);
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
