package com.alvaza.models.internal.common;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.internal.SimpleAnimation;

import java.util.List;

/**
 * Implemented by objects that expose simple animations looked up by type.
 */
public interface AnimationHost<E> {
    SimpleAnimation getAnimation(int type);

    boolean hasSimpleAnimation();

    /**
     * Replaces the keyframe animations.
     */
    E setAnimationList(List<AnimationObject> animationList);

    /**
     * Sets the in (1) or out (2) animation.
     */
    E setAnimation(int animationType, int duration, float startTime);
}
