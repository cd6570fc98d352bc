/*
 * Turns an EffectItem into a list of AnimationEffects by picking an AnimationEffect and calling
 * its apply with the item's start and end times. Items whose filter id is -1 go through a static
 * registry keyed by EffectType, which the static block fills once at class load. Any other filter
 * id gets a fresh FilterEffectsProvider built from the item's filter settings on each call.
 */
package com.alvaza.utils.render;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.internal.EffectItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationEffectUtils {

    static Matrix matrix = new Matrix();

    /**
     * Filled only by the static block; a second register call for the same type would replace the
     * earlier effect.
     */
    private static Map<EffectType, AnimationEffect> effects = new HashMap<>();

    static {
        register(EffectType.AWAKENE, new StepMoveAnimation());
        register(EffectType.HEARTBEAT, new ScaleMoveAnimation());
        register(EffectType.TREMBLE, new TrembleAnimationEffect());
        register(EffectType.SPOTLIGHT, new PatternEffectsProvider());
    }

    private static void register(EffectType type, AnimationEffect effect) {
        effects.put(type, effect);
    }

    /**
     * Returns null when start is not before end (for example start 2 and end 2), or when a
     * filterless item has no effect type or nothing registered for it.
     */
    public static List<AnimationEffects> parseAnimation(EffectItem effect) {
        if (effect.getEffectType() != null && effect.getFilterId() == -1) {
            AnimationEffect animationEffect = effects.get(effect.getEffectType());
            if (effect.getStartTime() < effect.getEndTime() && animationEffect != null) {
                return animationEffect.apply(effect.getStartTime(), effect.getEndTime(), effect);
            }
        } else if (effect.getFilterId() != -1) {
            AnimationEffect animationEffect = new FilterEffectsProvider(effect.getFilterId(), effect.getFilterConfig(),
                    effect.getApplyRange(), effect.getPipMediaObject());
            if (effect.getStartTime() < effect.getEndTime()) {
                return animationEffect.apply(effect.getStartTime(), effect.getEndTime(), effect);
            }
        }
        return null;
    }

    public interface AnimationEffect {
        List<AnimationEffects> apply(float start, float end, EffectResourceStore param);
    }

}
