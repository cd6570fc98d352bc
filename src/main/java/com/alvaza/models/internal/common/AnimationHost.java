package com.alvaza.models.internal.common;

import com.alvaza.models.internal.SimpleAnimation;

/**
 * Implemented by objects that expose simple animations looked up by type.
 */
public interface AnimationHost<E> {
    SimpleAnimation getAnimation(int type);

    boolean hasSimpleAnimation();
}
