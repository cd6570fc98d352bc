/*
 * Keyframe animation over Integer values whose createAnimation returns an IntegerKeyframeValues
 * built from the inherited field a.
 */
package com.tradplus.ads;

import java.util.List;

/**
 * 关键帧动画
 */
public class IntegerKeyframeAnimation extends BaseKeyframeAnimation<Integer, Integer> {

  public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
    super(keyframes);
  }

  @Override public BaseKeyframeAnimation2<Integer, Integer> createAnimation() {
    return new IntegerKeyframeValues(a);
  }
}
