/*
 * Stand-in for the layer transform of the AE animation library the engine bundles (a modified
 * Lottie, not served by any registry): anchor point, position, scale, rotation and opacity of a
 * layer ("ks" in the Lottie JSON), and the matrix and opacity they give at a frame.
 */
package com.anim.core;

import android.graphics.Matrix;
import android.graphics.PointF;

import org.json.JSONObject;

public class AnimatableTransform {
    private final AnimatablePathValue anchorPoint;
    private final AnimatableValue<PointF, PointF> position;
    private final AnimatableKeyframes<ScaleXY> scale;
    private final AnimatableKeyframes<Float> rotation;
    private final AnimatableKeyframes<Integer> opacity;

    AnimatableTransform(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        anchorPoint = new AnimatablePathValue(KeyframeParser.parse(json.optJSONObject("a"), KeyframeParser.POINT, new PointF()));
        JSONObject p = json.optJSONObject("p");
        if (p != null && p.optBoolean("s", false)) {
            position = new AnimatableSplitPathValue(floats(p.optJSONObject("x"), 0f), floats(p.optJSONObject("y"), 0f));
        } else {
            position = new AnimatablePathValue(KeyframeParser.parse(p, KeyframeParser.POINT, new PointF()));
        }
        scale = new AnimatableKeyframes<>(KeyframeParser.parse(json.optJSONObject("s"), KeyframeParser.SCALE, new ScaleXY(1, 1)),
                new AnimatableKeyframes.Evaluator<ScaleXY>() {
                    @Override
                    public ScaleXY evaluate(ScaleXY from, ScaleXY to, float fraction) {
                        return new ScaleXY(from.getScaleX() + (to.getScaleX() - from.getScaleX()) * fraction,
                                from.getScaleY() + (to.getScaleY() - from.getScaleY()) * fraction);
                    }
                });
        JSONObject r = json.has("r") ? json.optJSONObject("r") : json.optJSONObject("rz");
        rotation = floats(r, 0f);
        opacity = new AnimatableKeyframes<>(KeyframeParser.parse(json.optJSONObject("o"), KeyframeParser.INTEGER, 100),
                new AnimatableKeyframes.Evaluator<Integer>() {
                    @Override
                    public Integer evaluate(Integer from, Integer to, float fraction) {
                        return Math.round(from + (to - from) * fraction);
                    }
                });
    }

    private static AnimatableKeyframes<Float> floats(JSONObject property, float defaultValue) {
        return new AnimatableKeyframes<>(KeyframeParser.parse(property, KeyframeParser.FLOAT, defaultValue),
                new AnimatableKeyframes.Evaluator<Float>() {
                    @Override
                    public Float evaluate(Float from, Float to, float fraction) {
                        return from + (to - from) * fraction;
                    }
                });
    }

    public AnimatablePathValue getAnchorPoint() {
        return anchorPoint;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatableKeyframes<ScaleXY> getScale() {
        return scale;
    }

    public AnimatableKeyframes<Float> getRotation() {
        return rotation;
    }

    public AnimatableKeyframes<Integer> getOpacity() {
        return opacity;
    }

    /**
     * Position, rotation and scale about the anchor point at the frame.
     */
    Matrix getMatrix(float frame) {
        Matrix matrix = new Matrix();
        PointF anchor = anchorPoint.getValue(frame);
        PointF pos = position.getValue(frame);
        ScaleXY scaleXY = scale.getValue(frame);
        Float degrees = rotation.getValue(frame);
        if (anchor != null) {
            matrix.postTranslate(-anchor.x, -anchor.y);
        }
        if (scaleXY != null) {
            matrix.postScale(scaleXY.getScaleX(), scaleXY.getScaleY());
        }
        if (degrees != null) {
            matrix.postRotate(degrees);
        }
        if (pos != null) {
            matrix.postTranslate(pos.x, pos.y);
        }
        return matrix;
    }

    /**
     * Opacity at the frame, 0..100.
     */
    int getOpacity(float frame) {
        Integer value = opacity.getValue(frame);
        return value == null ? 100 : Math.max(0, Math.min(100, value));
    }
}
