/*
 * Builds a list of animation effects over a span: one STATIC effect covering all of it, then a
 * MOVE effect starting every 500 ms. Each MOVE lasts at most half a segment and pairs the unit
 * rectangle with a copy scaled to 0.666 about its centre. The span's start comes from effDuration
 * and its end from effStart, both converted from seconds to whole milliseconds.
 */
package com.tradplus.ads;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class ScaleEffectGenerator implements AnimationProviderOwner.AnimationProvider {

    /*** 0.5s 重复一次特效 */
    private int segmentDuration = 500;

    public ScaleEffectGenerator() {}

    @Override
    public List<AnimationEffects> createEffects(float effDuration, float effStart, EffectResourceStore resStore) {
        List<AnimationEffects> animList = new ArrayList<>();

        // 作用区间起始时间
        int startTime = (int) (effDuration * 1000);
        int endTime = (int) (effStart * 1000);

        // 没有移动
        AnimationEffects staticAnim = new AnimationEffects(VisualM.if_.STATIC, startTime, endTime);
        animList.add(staticAnim);
        // Example: effDuration 0 and effStart 1.2 give moves at 0..250, 500..750 and 1000..1200.
        // When the end is not after the start, only the static effect is returned.
        while (startTime < endTime) {
            int segmentEnd = Math.min(endTime, startTime + segmentDuration / 2);
            // 放大、缩小
            AnimationEffects zoomAnim = new AnimationEffects(segmentDuration / 2, VisualM.if_.MOVE, startTime, segmentEnd);

            float margin = 0.666f;
            RectF initRect = new RectF(0, 0, 1, 1);
            RectF halfRect = new RectF(initRect);
            // 缩小至 66.6%
            AnimationProviderOwner.matrix.reset();
            AnimationProviderOwner.matrix.setScale(margin, margin, 0.5f, 0.5f);
            AnimationProviderOwner.matrix.mapRect(halfRect, initRect);
            zoomAnim.b(initRect, halfRect);
            zoomAnim.d(0, segmentDuration / 2);
            zoomAnim.a(100, 100, 20);
            animList.add(zoomAnim);
            // 指定切换区间
            startTime += segmentDuration;
        }
        return animList;
    }
}
