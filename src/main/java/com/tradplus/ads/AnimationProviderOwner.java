/*
 * Builds lists of AnimationEffects from case_ items. The static block fills a map that picks a
 * provider by the item's d() type. buildAnimations uses that provider only when d() is set and g()
 * is -1; otherwise it falls back to buildEffect, which builds an AnimationEffectBuilder from the
 * item's own getters. Both paths build only when l() is below k(), and on success they write the
 * first effect's d() back onto the item through a(). applyEffect and applyMultiple wrap each
 * EffectInfo in a case_ and run buildEffect on it.
 */
package com.tradplus.ads;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.internal.case_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationProviderOwner {

    /**
     * Keyed by EffectType; register overwrites any earlier provider for the same type, so each
     * type maps to one provider.
     */
    private static Map<EffectType, AnimationProvider> providers = new HashMap<>();
    static Matrix matrix = new Matrix();

    static {
        register(EffectType.AWAKENE, new ScaleEffectGenerator());
        register(EffectType.HEARTBEAT, new MoveEffectProvider());
        register(EffectType.TREMBLE, new MoveAnimationBuilder());
        register(EffectType.SPOTLIGHT, new SpotlightEffectProvider());
    }

    /**
     * @return maybe null
     */
    public static List<AnimationEffects> buildAnimations(case_ selectItem) {
        // Only typed items with a g() of -1 take the provider path; any other item, including a
        // typed one whose g() is not -1, goes to buildEffect.
        if (selectItem.d() != null && selectItem.g() == -1) {
            AnimationProvider provider = providers.get(selectItem.d());
            if (selectItem.l() < selectItem.k() && provider != null) {
                final List<AnimationEffects> animations = provider.buildEffects(selectItem.l(), selectItem.k(), selectItem);
                // Index 0 is read without a size check, so a registered provider must return a
                // non-empty list.
                selectItem.a(animations.get(0).d());
                return animations;
            }
            // null here means the range was empty or reversed (l() not below k()) or no provider
            // is registered; the else branch never returns null, only a list that may be empty.
            return null;
        } else {
            final List<AnimationEffects> effects = new ArrayList<>();
            AnimationEffects effect = buildEffect(selectItem);
            if (effect != null) effects.add(effect);
            return effects;
        }
    }

    public static void applyEffect(EffectInfo effectInfo) {
        case_ item = new case_(effectInfo);
        buildEffect(item);
    }

    public static void applyMultiple(EffectMultiple effectMultiple) {
        if (effectMultiple != null && effectMultiple.hasData()) {
            // Every wrapped item is collected in source order, including those for which
            // buildEffect returned null, so bindInternalObject gets one case_ per EffectInfo.
            List items = new ArrayList<>();
            for (int i = 0; i < effectMultiple.getList().size(); i++) {
                EffectInfo info = (EffectInfo) effectMultiple.getList().get(i);
                case_ item = new case_(info);
                buildEffect(item);
                items.add(item);
            }
            effectMultiple.bindInternalObject(items);
        }
    }

    private static void register(EffectType effectType, AnimationProvider provider) {
        providers.put(effectType, provider);
    }

    public interface AnimationProvider {
        List<AnimationEffects> buildEffects(float start, float end, EffectResourceStore info);
    }

    public static AnimationEffects buildEffect(case_ selectItem) {
        // A g() of -1 means no builder is made, and the item is left untouched.
        if (selectItem.g() == -1) {
            return null;
        }
        AnimationProvider effectBuilder = new AnimationEffectBuilder(selectItem.g(),
                selectItem.c(), selectItem.f(),
                selectItem.b(),
                selectItem.j(),
                selectItem.m(),
                selectItem.i(),
                selectItem.h());
        if (selectItem.l() < selectItem.k()) {
            List<AnimationEffects> animationEffects = effectBuilder.buildEffects(selectItem.l(), selectItem.k(), selectItem);
            if (animationEffects.size() > 0) {
                AnimationEffects animationEffect = animationEffects.get(0);
                // Two a() overloads hand the item both the first effect's d() and the effect
                // itself.
                selectItem.a(animationEffect.d());
                selectItem.a(animationEffect);
                return animationEffect;
            }
        }
        return null;
    }

}
