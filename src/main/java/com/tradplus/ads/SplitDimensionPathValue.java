/*
 * Builds a point animation from separate x and y float values, each animated on its own. Keyframes
 * cannot be listed as one series, so getKeyframes throws. The value counts as static only when
 * both axes are static.
 */
package com.tradplus.ads;

import android.graphics.PointF;

import java.util.List;

public class SplitDimensionPathValue implements KeyframeContainer<PointF, PointF> {
  private final AnimatableFloatValue xValue;
  private final AnimatableFloatValue yValue;

  public SplitDimensionPathValue(AnimatableFloatValue xValue, AnimatableFloatValue yValue) {
    this.xValue = xValue;
    this.yValue = yValue;
  }

  @Override public BaseKeyframeAnimation2<PointF, PointF> getValueCallback() {
    return new SplitDimensionPathAnimation(xValue.getValueCallback(), yValue.getValueCallback());
  }

  @Override public List<Keyframe<PointF>> getKeyframes() {
    throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
  }

  @Override public boolean isStatic() {
    return xValue.isStatic() && yValue.isStatic();
  }
}
