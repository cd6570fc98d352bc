package com.alvaza.customFilter;

import android.renderscript.Matrix4f;

/**
 * A value of a shader uniform of a custom filter, valid over a part of the filter's timeline (in
 * ms): an int, a float array or a 4x4 matrix. Values between two key values are interpolated as
 * {@link #getInterpolation()} says.
 */
public class UniformValue {

    public enum Interpolation {
        Linear, Step
    }

    private final int timelineFrom;
    private final int timelineTo;
    private Interpolation interpolation = Interpolation.Linear;
    private Object value;

    public UniformValue(int value) {
        this(0, 0, value);
    }

    public UniformValue(float[] value) {
        this(0, 0, value);
    }

    public UniformValue(int timelineFrom, int timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    public UniformValue(int timelineFrom, int timelineTo, int value) {
        this(timelineFrom, timelineTo);
        this.value = value;
    }

    public UniformValue(int timelineFrom, int timelineTo, float[] value) {
        this(timelineFrom, timelineTo);
        this.value = value;
    }

    public UniformValue setValue(Matrix4f matrix) {
        this.value = matrix;
        return this;
    }

    public UniformValue setInterpolation(Interpolation interpolation) {
        if (interpolation != null) {
            this.interpolation = interpolation;
        }
        return this;
    }

    public int getTimelineFrom() {
        return timelineFrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    public Interpolation getInterpolation() {
        return interpolation;
    }

    /** @return the value as float values (an int as one value, a matrix as its 16 values) */
    public float[] getValue() {
        if (value instanceof float[]) {
            return (float[]) value;
        }
        if (value instanceof Integer) {
            return new float[]{(Integer) value};
        }
        if (value instanceof Matrix4f) {
            return ((Matrix4f) value).getArray();
        }
        return new float[0];
    }

    public float[] getFloatArrayValue() {
        return value instanceof float[] ? (float[]) value : null;
    }

    public Matrix4f getMat4Value() {
        if (value instanceof Matrix4f) {
            return (Matrix4f) value;
        }
        if (value instanceof float[] && ((float[]) value).length == 16) {
            return new Matrix4f((float[]) value);
        }
        return null;
    }

    public int getIntegerValue() {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof float[] && ((float[]) value).length > 0) {
            return (int) ((float[]) value)[0];
        }
        return 0;
    }
}
