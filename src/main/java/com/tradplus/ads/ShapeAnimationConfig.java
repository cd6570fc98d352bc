/*
 * Holds animatable anchor, position, size, rotation, opacity, roundness, point-count and scale
 * values as read-only fields. createTransform wraps this object in a TransformAnimation. As an
 * EffectSource it produces no render content, since createContent always returns null.
 */
package com.tradplus.ads;

import android.graphics.PointF;

import shape.EffectSource;

import render.RenderContext;

public class ShapeAnimationConfig implements EffectSource {
    private final AnimatableFloatValue innerRoundness;
    private final PointKeyframes anchor;
    private final AnimatableFloatValue outerRoundness;
    private final AnimatableOpacityValue opacity;
    private final KeyframeContainer<PointF, PointF> position;
    private final AnimatableFloatValue rotation;
    private final AnimatableSizeValue size;
    private final AnimatableFloatValue scale;
    private final AnimatableFloatValue points;

    public ShapeAnimationConfig() {
        // Every property is null, so every getter returns null and callers must check for it.
        this(null, null, null, null, null, null, null, null, null);
    }

    public TransformAnimation createTransform() {
        return new TransformAnimation(this);
    }

    @Override
    public RenderNode2 createContent(RenderRequest request, RenderContext baseLayer) {
        return null;
    }

    public PointKeyframes getAnchor() {
        return this.anchor;
    }

    public AnimatableFloatValue getInnerRoundness() {
        return this.innerRoundness;
    }

    public AnimatableOpacityValue getOpacity() {
        return this.opacity;
    }

    public KeyframeContainer<PointF, PointF> getPosition() {
        return this.position;
    }

    public AnimatableFloatValue getRotation() {
        return this.rotation;
    }

    public AnimatableSizeValue getSize() {
        return this.size;
    }

    public AnimatableFloatValue getPoints() {
        return this.points;
    }

    public AnimatableFloatValue getScale() {
        return this.scale;
    }

    public AnimatableFloatValue getOuterRoundness() {
        return this.outerRoundness;
    }

    /**
     * The argument order differs from the field declaration order, and five parameters share the
     * type AnimatableFloatValue, so swapped arguments compile without error. Pass anchor,
     * position, size, rotation, opacity, outerRoundness, innerRoundness, points, scale in that
     * order.
     */
    public ShapeAnimationConfig(PointKeyframes anchor, KeyframeContainer<PointF, PointF> position, AnimatableSizeValue size, AnimatableFloatValue rotation, AnimatableOpacityValue opacity, AnimatableFloatValue outerRoundness, AnimatableFloatValue innerRoundness, AnimatableFloatValue points, AnimatableFloatValue scale) {
        this.anchor = anchor;
        this.position = position;
        this.size = size;
        this.rotation = rotation;
        this.opacity = opacity;
        this.outerRoundness = outerRoundness;
        this.innerRoundness = innerRoundness;
        this.points = points;
        this.scale = scale;
    }
}
