package com.alvaza.graphics;

/**
 * A blur that the engine's renderer applies to what a paint draws: a plain blur of a radius and
 * style, a radial blur about a centre (0..1 of the frame), or a blur of separate horizontal and
 * vertical strengths.
 */
public class BlurMaskFilter extends android.graphics.MaskFilter {

    public enum Blur {
        NORMAL, SOLID, OUTER, INNER
    }

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_RADIAL = 1;
    public static final int TYPE_DIRECTIONAL = 2;

    private final int type;
    private final float radius;
    private final Blur style;
    private final boolean inverted;
    private final float centerX, centerY;
    private final float blurH, blurV;

    public BlurMaskFilter(float radius, Blur style) {
        this(TYPE_NORMAL, radius, style, false, 0.5f, 0.5f, radius, radius);
    }

    /** A radial blur: stronger away from the centre, or towards it when inverted. */
    public BlurMaskFilter(float radius, boolean inverted, float centerX, float centerY) {
        this(TYPE_RADIAL, radius, Blur.NORMAL, inverted, centerX, centerY, radius, radius);
    }

    /** A blur of its own strength across (blurH) and down (blurV). */
    public BlurMaskFilter(boolean inverted, float blurH, float blurV) {
        this(TYPE_DIRECTIONAL, Math.max(blurH, blurV), Blur.NORMAL, inverted, 0.5f, 0.5f, blurH, blurV);
    }

    private BlurMaskFilter(int type, float radius, Blur style, boolean inverted, float centerX, float centerY,
                           float blurH, float blurV) {
        this.type = type;
        this.radius = radius;
        this.style = style == null ? Blur.NORMAL : style;
        this.inverted = inverted;
        this.centerX = centerX;
        this.centerY = centerY;
        this.blurH = blurH;
        this.blurV = blurV;
    }
}
