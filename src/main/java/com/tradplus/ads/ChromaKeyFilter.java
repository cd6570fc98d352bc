/*
 * Renders content into a render node and applies a chroma-key mask to it through the layer paint.
 * The constructor reads an optional key color and an optional animated threshold from the effect's
 * parameters. The key color is either a fixed array or an animated track. setProgress moves the
 * tracks to a time, and render reads their current values. The mask filter is rebuilt only when
 * the key color or threshold differs from the values used last time. No node is produced when no
 * key color source was found.
 */
package com.tradplus.ads;

import android.graphics.Color;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;
import com.alvaza.graphics.TypedMaskFilter;
import com.alvaza.models.VisualFilterConfig;

class ChromaKeyFilter extends BaseEffectNode.RenderEffectBase {
    private RenderNode renderNode;
    private Paint paint = new Paint();
    private TypedMaskFilter maskFilter;
    /**
     * Cached inputs of the current maskFilter; lastThreshold starts as NaN, which never compares
     * equal, so the first render always builds a filter.
     */
    private int lastKeyColor = -1;
    private float lastThreshold = Float.NaN;

    /**
     * Fixed key color as a four-element array; index 3 is passed as alpha and indices 0 to 2 as
     * the color channels.
     */
    private float[] keyColor;
    private BaseKeyframeAnimation2<float[], float[]> colorTrack;
    private BaseKeyframeAnimation2<Float, Float> thresholdTrack;

    ChromaKeyFilter(EffectList.Effect effect) {
        super(effect, 1);
        renderNode = RenderNode.create("Keylight");
        // Parameters are read only when the effect has more than one value; otherwise both color
        // sources stay null and render returns null.
        if (effect.getValues().size() > 1) {
            EffectList.Param vParam = effect.findValue("Keylight 906-0004");
            if (vParam instanceof EffectList.FloatArrayParam) {
                keyColor = ((EffectList.FloatArrayParam) vParam).getValue();
            } else if (vParam instanceof EffectList.ValueParam) {
                colorTrack = ((ColorValue) ((EffectList.ValueParam) vParam).getValue()).createAnimation();
            }
            vParam = effect.findValue("Keylight 906-0005");
            if (vParam instanceof EffectList.KeyframeParam) {
                thresholdTrack = ((AnimatableFloatValue) ((EffectList.KeyframeParam) vParam).getValue()).createAnimation();
            }
        }
    }

    private int currentKeyColor() {
        int color;
        if (colorTrack != null) {
            float[] val = colorTrack.getValue();
            color = ColorHelper.argb(val[3], val[0], val[1], val[2]);
        } else if (keyColor != null) {
            color = ColorHelper.argb(keyColor[3], keyColor[0], keyColor[1], keyColor[2]);
        } else
            color = -0xff0100;
        return color;
    }

    private float currentThreshold() {
        // Without a track the threshold is 50, which render turns into a level of 0.5.
        return thresholdTrack != null ? thresholdTrack.getValue() : 50;
    }

    @Override
    public RenderNode render(RenderContext.RenderRequest request, boolean multiple) {
        if (colorTrack == null && keyColor == null) {
            return null;
        }
        // This local shadows the keyColor array field.
        int keyColor = currentKeyColor();
        float threshold = currentThreshold();
        if (currentKeyColor() != lastKeyColor || threshold != lastThreshold) {
            // A key color equal to Color.BLACK gets a mask filter built without a chroma-key
            // config.
            if (keyColor == Color.BLACK) {
                maskFilter = new TypedMaskFilter(65561);
            } else {
                VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(keyColor);
                chromaKey.setMode(2);
                // Threshold is on a 0 to 100 scale; e.g. 50 becomes 0.5, which is used for both
                // threshold and shadow.
                float level = threshold / 100;
                chromaKey.setThreshold(level);
                chromaKey.setShadow(level);
                maskFilter = new TypedMaskFilter(65560, chromaKey.build());
            }
            lastKeyColor = keyColor;
            lastThreshold = threshold;
        }
        paint.setMaskFilter(maskFilter);

        request.setMultiple(multiple);
        Canvas canvas = renderNode.start(request.getWidth(), request.getHeight());
        try {
            // When drawing fails, null is returned, but the finally block still ends recording and
            // sets the layer paint.
            if (!request.draw(canvas, null)) {
                return null;
            }

            return renderNode;
        } finally {
            renderNode.end(canvas);
            renderNode.setLayerPaint(paint);
        }
    }

    @Override
    public void setProgress(float time) {
        // Only animated sources are advanced; a fixed key color ignores time.
        if (colorTrack != null) {
            colorTrack.setProgress(time);
        }
        if (thresholdTrack != null) {
            thresholdTrack.setProgress(time);
        }
    }
}
