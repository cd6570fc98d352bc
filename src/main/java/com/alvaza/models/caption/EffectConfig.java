package com.alvaza.models.caption;

import java.util.ArrayList;
import java.util.List;

/**
 * A fancy text's look: the fill's colours, its strokes (drawn in the order added) and its shadows
 * (each an offset, a blur and a look of its own).
 */
public class EffectConfig {
    private final List<EffectColor> normalColors = new ArrayList<>();
    private boolean normalGradient;
    private final List<EffectColorConfig> colorConfigs = new ArrayList<>();
    /** A shadow's own colour when it has one (else its strokes and fill). */
    private final Integer color;
    private float shadowDy, shadowDx, shadowBlur;
    private EffectConfig shadow;
    private final List<EffectConfig> shadows = new ArrayList<>();

    public EffectConfig() {
        color = null;
    }

    /** @param color the one colour a shadow is drawn in */
    public EffectConfig(int color) {
        this.color = color;
    }

    public EffectConfig addNormalColor(int color, float position) {
        normalColors.add(new EffectColor(color, position));
        return this;
    }

    public EffectConfig setNormalGradient(boolean gradient) {
        normalGradient = gradient;
        return this;
    }

    public EffectConfig addColorConfig(EffectColorConfig config) {
        colorConfigs.add(config);
        return this;
    }

    /** Where this look falls when it is a shadow: its offset down and across, and its blur. */
    public EffectConfig setShadow(float dy, float dx, float blur) {
        shadowDy = dy;
        shadowDx = dx;
        shadowBlur = blur;
        return this;
    }

    /** The main shadow: the given look at the given offset and blur. */
    public EffectConfig setShadow(float dy, float dx, float blur, EffectConfig look) {
        shadow = look == null ? null : look.setShadow(dy, dx, blur);
        return this;
    }

    /** One more shadow, drawn after the main one. */
    public EffectConfig addShadow(float dy, float dx, float blur, EffectConfig look) {
        if (look != null) {
            shadows.add(look.setShadow(dy, dx, blur));
        }
        return this;
    }
}
