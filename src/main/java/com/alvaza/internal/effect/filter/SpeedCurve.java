/*
 * Turns a list of speed points into a sampled speed curve over a clip of duration ms and packs it
 * for the native side. build maps the points to times, keeps only points at least 100 ms apart,
 * and pins points at 0 and at duration. It then replaces each change of speed with eased samples
 * spaced about 10 ms apart. The playback time this curve takes goes into spendTime[0], and unless
 * invalid is set, the samples are written as a count followed by (seconds, speed) pairs.
 */
package com.alvaza.internal.effect.filter;

import android.view.animation.Interpolator;

import com.alvaza.internal.editor.utils.ParcelBuffer;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

public class SpeedCurve {
    private final long time; // 时间轴
    private final float speed; // 速度，速度因子

    static Interpolator interpolator = InterpolatorFactory.create(0f, 0.5f, 1f, 0.5f);

    private SpeedCurve(float timeFactor, float speed, long duration) {
        this.time = (long) (timeFactor * duration);
        this.speed = speed;
    }

    private SpeedCurve(long time, float speed) {
        this.time = quantize(time);
        this.speed = speed;
    }

    /**
     * Factors 0 and 1 map exactly to the ends; other factors are rounded to 10 ms and capped at
     * duration. For example, 0.5 of 1235 truncates to 617, which rounds to 620.
     */
    private SpeedCurve(SpeedCurvePoint point,long duration){
        this.time = (point.timeFactor == 0 || point.timeFactor == 1) ? (long) (point.timeFactor * duration)
                : Math.min(duration, quantize((long) (point.timeFactor * duration)));
        this.speed = point.speed;
    }

    // rounds to the nearest multiple of 10
    private static long quantize(long value) {
        // For example, 1234 gives 1230 and 1235 gives 1240.
        return Math.round(value / 10.0) * 10;
    }

    private boolean gapAtLeast(SpeedCurve p) {
        return p.time - this.time >= 100;
    }

    public static byte[] build(List<SpeedCurvePoint> pointList, long duration, long[] spendTime, boolean invalid) {
        if (pointList == null || pointList.size() <= 0) {
            return null;
        }

        List<SpeedCurve> curve = new ArrayList<>();
        List<SpeedCurve> smooth = new ArrayList<>();

        SpeedCurve p, prev = null;
        for (int i = 0; i < pointList.size(); i++) {
            SpeedCurvePoint point = pointList.get(i);
            if (point==null){
                continue;
            }

            // A first point past 0 also gets a copy at time 0 with its speed, so the curve starts
            // at 0.
            if (i == 0 && point.timeFactor > 0f) {
                prev = new SpeedCurve(0f, point.speed, duration);
                curve.add(prev);
            }

            p = new SpeedCurve(point, duration);
            // Points less than 100 ms after the last kept one are skipped.
            if (prev != null && !prev.gapAtLeast(p)) {
                continue;
            }
            curve.add(p);
            prev = p;
        }

        // add end point
        if (curve.size() > 0 && curve.get(curve.size() - 1).time != duration) {
            SpeedCurve end = new SpeedCurve(1f, curve.get(curve.size() - 1).speed, duration);
            if (!curve.get(curve.size() - 1).gapAtLeast(end)) {
                // drop the previous point if it is too close to the end
                curve.remove(curve.size() - 1);
            }
            curve.add(end);
        }

        // smoothly join segments with different speeds
        prev = null;
        for (int i = 0; i < curve.size() - 1; i++) {
            prev = curve.get(i);
            SpeedCurve next = curve.get(i + 1);
            if (prev.speed != next.speed) {
                // One sample per 10 ms, leaving out the far end, which starts the next segment.
                // For example, 0 to 100 ms gives 9 samples at 0, 11, 22 up to 88 ms.
                long steps = ((next.time - prev.time) / 10) - 1;
                float speedDiff = next.speed - prev.speed;
                for (int step = 0; step < steps; step++) {
                    float timeFactor = (float) step / steps;
                    smooth.add(new SpeedCurve(prev.time + step * (next.time - prev.time) / steps, prev.speed + interpolator.getInterpolation(timeFactor) * speedDiff));
                }
            } else {
                smooth.add(curve.get(i));
            }
        }
        // prev is the second-to-last curve point here; the closing point at duration carries the
        // last curve point's speed.
        if (prev != null && prev.time != duration) {
            smooth.add(new SpeedCurve(1f, curve.get(curve.size() - 1).speed, duration));
        }

        // 计算耗时
        spendTime[0] = 0;
        for (int i = 0; i < smooth.size(); i++) {
            if (i == 0) {
                continue;
            }
            // Each gap is divided by the speed at its start; for example, 1000 ms at speed 2 adds
            // 500.
            spendTime[0] += (smooth.get(i).time - smooth.get(i - 1).time) / smooth.get(i - 1).speed;
        }
        // invalid still fills spendTime but returns no bytes.
        if (invalid) {
            return null;
        }
        ParcelBuffer buffer = ParcelBuffer.obtain();
        try {
            buffer.writeInt(smooth.size());
            for (SpeedCurve s : smooth) {
                // Times are written in seconds; for example, 1500 ms becomes 1.5.
                buffer.writeFloat((1f * s.time) / 1000);
                buffer.writeFloat(s.speed);
            }
            return buffer.toByteArray();
        } finally {
            buffer.recycle();
        }
    }
}
