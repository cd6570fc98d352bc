/*
 * Supplies a list of keyframes, a value callback and a static flag.
 */
package com.tradplus.ads;

import java.util.List;

public interface KeyframeContainer<K, A> {
    BaseKeyframeAnimation2<K, A> getValueCallback();
    List<Keyframe<K>> getKeyframes();
    boolean isStatic();
}
