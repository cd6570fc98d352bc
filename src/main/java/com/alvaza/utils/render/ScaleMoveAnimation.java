/*
 * Produces one MOVE effect spanning start..end seconds, stored as milliseconds, whose clip
 * rectangle pulses between the full unit square and a 70% copy centred in it, with keyframes
 * placed from 0 to duration.
 */
package com.alvaza.utils.render;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class ScaleMoveAnimation implements AnimationEffectUtils.AnimationEffect {
    private int duration = 500;

    public ScaleMoveAnimation() {}

    @Override
    public List<AnimationEffects> apply(float start, float end,
                                             EffectResourceStore store) {
        List<AnimationEffects> animationEffectsList = new ArrayList<>();
        AnimationEffects animationEffects = new AnimationEffects(duration,
                VisualM.AnimationType.MOVE, (int) (start * 1000),
                (int) (end * 1000));
        RectF before = new RectF(0, 0, 1, 1);
        RectF after = new RectF(before);
        // The matrix is shared and static, so it is reset first to keep earlier transforms out of
        // the mapping.
        AnimationEffectUtils.matrix.reset();
        // A scale of 0.7 about (0.5, 0.5) maps the unit square to (0.15, 0.15, 0.85, 0.85).
        AnimationEffectUtils.matrix.setScale(0.7f, 0.7f, 0.5f, 0.5f);
        AnimationEffectUtils.matrix.mapRect(after, before);

        // Keyframes run full at 0, shrunk at 100, full again at 100, shrunk at 200 and full at
        // 200, then stay full until duration.
        animationEffects.addClipPoint(before, 0);
        animationEffects.addClipPoint(after, 100);

        animationEffects.addClipPoint(before, 100);
        animationEffects.addClipPoint(after, 200);
        animationEffects.addClipPoint(before, 200);

        animationEffects.addClipPoint(before, duration);
        animationEffectsList.add(animationEffects);
        return animationEffectsList;
    }
}
