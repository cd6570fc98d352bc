/*
 * Returns a STATIC effect covering start..end, in milliseconds, followed by one MOVE effect per
 * 500-unit step, each zooming from the full unit square to a two-thirds copy centred in it over
 * the first half of its step.
 */
package com.alvaza.utils.render;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class StepMoveAnimation implements AnimationEffectUtils.AnimationEffect {

    private int duration = 500;

    public StepMoveAnimation() {}

    @Override
    public List<AnimationEffects> apply(float start, float end,
                                             EffectResourceStore resourceStore) {
        List<AnimationEffects> animationEffectsList = new ArrayList<>();
        int s = (int) (start * 1000);
        int d = (int) (end * 1000);
        animationEffectsList.add(new AnimationEffects(
                VisualM.AnimationType.STATIC, s, d));

        // Example: start 0 and end 1.2 give s 0 and d 1200, so steps begin at 0, 500 and 1000 with
        // MOVE ranges 0-250, 500-750 and 1000-1200, the last cut by Math.min. When end <= start,
        // no MOVE effects are added.
        for (int i = s; i < d; i += duration) {
            AnimationEffects animationEffects = new AnimationEffects(
                    duration / 2, VisualM.AnimationType.MOVE, i,
                    Math.min(d, i + duration / 2));
            RectF before = new RectF(0, 0, 1, 1);
            RectF after = new RectF(before);
            AnimationEffectUtils.matrix.reset();
            // Maps the unit square to about (0.167, 0.167, 0.833, 0.833) around its centre.
            AnimationEffectUtils.matrix.setScale(0.666f, 0.666f, 0.5f, 0.5f);
            AnimationEffectUtils.matrix.mapRect(after, before);
            animationEffects.setShowRect(before, after);
            animationEffects.setClipRange(0, duration / 2);
            animationEffects.update(100, 100, 20);
            animationEffectsList.add(animationEffects);
        }
        return animationEffectsList;
    }
}
