/*
 * Builds a repeating move animation over a time span. For each 500 ms step it adds two effects
 * over the first half of the step, one of which decelerates from the unit rectangle to a copy
 * scaled to about two thirds.
 */
package com.tradplus.ads;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class MoveAnimationBuilder implements AnimationProviderOwner.AnimationProvider {
    /*关键点间隔时间*/
    private int frameIntervalMs = 500;

    public MoveAnimationBuilder() {

    }

    @Override
    public List<AnimationEffects> createAnimations(float start, float end, EffectResourceStore store) {
        List<AnimationEffects> list = new ArrayList<>();
        int totalEndMs = (int) (end * 1000);
        // Seconds become whole milliseconds; e.g. start 0 and end 1.2 give steps at 0, 500 and
        // 1000, the last capped at 1200.
        for (int startMs = (int) (start * 1000); startMs < totalEndMs; startMs += frameIntervalMs) {
            AnimationEffects animationEffects = new AnimationEffects(65551, startMs,
                    Math.min(totalEndMs, startMs + frameIntervalMs / 2));
            animationEffects.d(frameIntervalMs / 2, 0);
            list.add(animationEffects);
            animationEffects = new AnimationEffects(frameIntervalMs / 2, VisualM.if_.MOVE, startMs,
                    Math.min(totalEndMs, startMs + frameIntervalMs / 2));
            animationEffects.a(VisualM.if_.MOVE, VisualM.do_.DECELERATE);
            RectF fullRect = new RectF(0, 0, 1, 1);
            RectF offRectf = new RectF(fullRect);
            // The matrix is a shared static field, so it is reset before each use.
            AnimationProviderOwner.matrix.reset();
            // Scaling by 0.666 about the centre turns the unit rect into about 0.167 to 0.833 on
            // each axis.
            AnimationProviderOwner.matrix.setScale(0.666f, 0.666f, 0.5f, 0.5f);
            AnimationProviderOwner.matrix.mapRect(offRectf, fullRect);
            animationEffects.b(fullRect, offRectf);
            list.add(animationEffects);

        }
        return list;
    }
}
