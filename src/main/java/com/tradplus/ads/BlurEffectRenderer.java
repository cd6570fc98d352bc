/*
 * Renders a blur effect whose horizontal and vertical radii come from two animated float
 * parameters of an effect. The constructor turns those parameters into keyframe animations, seekTo
 * moves them to a time, and drawEffect reads their current values into a blur mask filter and
 * records the target into a render node that is reused across calls.
 */
package com.tradplus.ads;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class BlurEffectRenderer extends BaseEffectNode.RenderEffectBase {

    private Paint paint = new Paint();
    private BaseKeyframeAnimation2<Float, Float>[] keyframes;
    private RenderNode renderNode = RenderNode.create("Mosaic");

    /**
     * Animations are built only when the effect has at least two values, and only the first two
     * are used; a slot whose param is not a KeyframeParam stays null, which makes drawEffect
     * return null.
     */
    BlurEffectRenderer(EffectList.Effect effect) {
        super(effect, 1);
        if (effect.getValues().size() > 1) {
            keyframes = new BaseKeyframeAnimation2[2];
            for (int i = 0; i < 2; i++) {
                EffectList.Param param = effect.getValues().get(i);
                if (param instanceof EffectList.KeyframeParam) {
                    keyframes[i] = ((AnimatableFloatValue) ((EffectList.KeyframeParam) param).getValue()).createAnimation();
                }
            }
        }
    }

    @Override
    public RenderNode drawEffect(RenderContext.RenderTarget target, boolean mosaic) {
        if (keyframes != null && keyframes.length >= 2 && keyframes[0] != null && keyframes[1] != null) {
            // blur radii are taken as whole numbers
            final float blurH = keyframes[0].getValue().intValue();
            final float blurV = keyframes[1].getValue().intValue();
            paint.setMaskFilter(new BlurMaskFilter(false, blurH, blurV));
            target.prepare(mosaic);

            // The same node is recorded again on every call, so a node returned earlier is
            // overwritten by the next draw.
            final RenderNode renderNode = this.renderNode;
            final Canvas canvas = renderNode.start(target.getWidth(), target.getHeight());
            try {
                if (!target.draw(canvas, paint)) {
                    return null;
                }
            } finally {
                // Runs even when target.draw fails and null is returned, so the recording is
                // always closed and the blur paint attached.
                renderNode.end(canvas);
                renderNode.setLayerPaint(paint);
            }

            return renderNode;
        }
        return null;
    }


    /**
     * Null slots are skipped, so one valid animation still advances when its partner is missing.
     */
    @Override
    public void seekTo(float ms) {
        if (keyframes != null) {
            for (BaseKeyframeAnimation2<Float, Float> keyframe : keyframes) {
                if (keyframe != null) {
                    keyframe.setProgress(ms);
                }
            }
        }
    }


}
