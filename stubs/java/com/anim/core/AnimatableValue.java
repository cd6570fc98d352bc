/*
 * Stand-in for the animatable value of the AE animation library the engine bundles (a modified
 * Lottie, not served by any registry): a property of a layer's transform, given as keyframes.
 */
package com.anim.core;

import java.util.List;

public interface AnimatableValue<K, A> {

    List<Keyframe<K>> getKeyframes();

    /**
     * The value at a frame of the layer's own timeline.
     */
    A getValue(float frame);
}
