/*
 * Groups two IntegerKeyframeAnimation and two AnimatableFloatValue references in public final
 * fields; the constructor's forth parameter fills fourth.
 */
package com.tradplus.ads;

public class QuadHolder {
    public final IntegerKeyframeAnimation first;

    public final IntegerKeyframeAnimation second;

    public final AnimatableFloatValue third;

    public final AnimatableFloatValue fourth;

    public QuadHolder(IntegerKeyframeAnimation first,
               IntegerKeyframeAnimation second,
               AnimatableFloatValue third,
               AnimatableFloatValue forth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = forth;
    }
}
