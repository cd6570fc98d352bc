/*
 * Builds one MOVE animation step per 100 ms slot between start and end. Each step takes the frame
 * from the same enlarged rect to that rect shifted by the next OFFSETS entry, cycling through the
 * four entries in turn.
 */
package com.alvaza.utils.render;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Shakes the clip: the frame, enlarged a little so its edges stay out of sight, jumps between
 * offsets every 100 ms until the effect ends.
 */
class TrembleAnimationEffect implements AnimationEffectUtils.AnimationEffect {
    /**
     * Offsets are fractions of the unit frame rect, so 0.02 moves the frame 2% of its width.
     */
    private static final float[][] OFFSETS = {{0.02f, 0.01f}, {-0.02f, -0.01f}, {0.01f, -0.02f}, {-0.01f, 0.02f}};
    private int duration = 100;

    @Override
    public List<AnimationEffects> apply(float start, float end, EffectResourceStore store) {
        List<AnimationEffects> list = new ArrayList<>();
        int s = (int) (start * 1000);
        int e = (int) (end * 1000);
        RectF before = new RectF(0, 0, 1, 1);
        RectF enlarged = new RectF();
        // The matrix is a shared static, so it is reset before use.
        AnimationEffectUtils.matrix.reset();
        // Scaling by 1.1 about the centre turns (0,0,1,1) into (-0.05,-0.05,1.05,1.05). That
        // margin of 0.05 is larger than any offset, which is at most 0.02.
        AnimationEffectUtils.matrix.setScale(1.1f, 1.1f, 0.5f, 0.5f);
        AnimationEffectUtils.matrix.mapRect(enlarged, before);
        int index = 0;
        for (int t = s; t < e; t += duration) {
            float[] offset = OFFSETS[index++ % OFFSETS.length];
            RectF after = new RectF(enlarged);
            after.offset(offset[0], offset[1]);
            // The last step is cut at e. For start 0 and end 0.25 the steps cover 0–100, 100–200
            // and 200–250 ms.
            list.add(new AnimationEffects(duration, VisualM.AnimationType.MOVE, t, Math.min(e, t + duration),
                    enlarged, after));
        }
        return list;
    }
}
