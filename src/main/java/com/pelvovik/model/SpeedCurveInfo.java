package com.pelvovik.model;

/**
 * One point of a speed curve: where in the clip (0..1) and the speed there.
 */
public class SpeedCurveInfo {
    public float timeFactor;
    public float speed;

    public SpeedCurveInfo(float timeFactor, float speed) {
        this.timeFactor = timeFactor;
        this.speed = speed;
    }

    public float getTimeFactor() {
        return timeFactor;
    }

    public float getSpeed() {
        return speed;
    }
}
