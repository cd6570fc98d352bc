package com.pelvovik.demo.beats;

/**
 * The loudness of one slice of a song's wave: the left channel drawn above the centre line
 * ({@link #getTop()}) and the right one below ({@link #getBottom()}), 0..1 once normalized.
 */
public class WavePoint {

    private float top;
    private float bottom;

    public WavePoint(float top, float bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    /** Divides both values by {@code max} (the loudest value of the song); 0 or less leaves them. */
    public void normalize(float max) {
        if (max > 0) {
            top /= max;
            bottom /= max;
        }
    }
}
