/*
 * Builds a single MOVE animation covering the given start and end seconds, converted to
 * milliseconds. It passes the full unit rectangle and a 70% copy scaled about its centre, each
 * with a number, through a series of calls. The static AnimationProviderOwner.matrix is shared
 * with other code and is reset before use.
 */
package com.tradplus.ads;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class MoveEffectProvider implements AnimationProviderOwner.AnimationProvider {

    private int duration = 500;

    public MoveEffectProvider() {
    }

    @Override
    public List<AnimationEffects> createEffects(float startTime, float endTime, EffectResourceStore store) {
        List<AnimationEffects> animList = new ArrayList<>();
        // Seconds become milliseconds and the cast truncates, so 1.5 becomes 1500.
        AnimationEffects animation = new AnimationEffects(duration,
                VisualM.if_.MOVE,
                (int) (1000 * startTime),
                (int) (1000 * endTime));
        RectF rectF = new RectF(0f, 0f, 1f, 1f);
        RectF smallRectF = new RectF(rectF);
        // Clears any transform another provider left on the shared matrix before scaling.
        AnimationProviderOwner.matrix.reset();
        AnimationProviderOwner.matrix.setScale(0.7f, 0.7f, 0.5f, 0.5f);
        // Scaling by 0.7 about (0.5,0.5) maps (0,0,1,1) to (0.15,0.15,0.85,0.85).
        AnimationProviderOwner.matrix.mapRect(smallRectF, rectF);
        animation.a(rectF, 0);
        animation.a(smallRectF, 100);
        animation.a(rectF, 100);
        animation.a(smallRectF, 200);
        animation.a(rectF, 200);
        animation.a(rectF, 500);
        animList.add(animation);
        return animList;
    }
}
