/*
 * Render effect that draws its input through a paint carrying a radial blur mask centred on an
 * animated point. The constructor reads the effect's second, third and fourth parameters as the
 * radius animation, the centre animation and an inversion flag. setProgress advances both
 * animations. render samples them, configures the mask filter and records the drawing into one
 * reusable render node.
 */
package com.tradplus.ads;

import android.graphics.PointF;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class RadialBlurFilter extends BaseEffectNode.RenderEffectBase {
    private Paint blurPaint = new Paint();
    private BaseKeyframeAnimation2<Float, Float> radiusValue;
    private BaseKeyframeAnimation2<PointF, PointF> centerValue;
    private RenderNode renderNode;
    private boolean inverted = false;

    @Override
    public RenderNode render(RenderContext.RenderRequest renderRequest, boolean update) {
        // Nothing is rendered without both animations. That happens when the effect has fewer than
        // four parameters or the parameters have other types.
        if (radiusValue == null || centerValue == null) {
            return null;
        }
        float radius = radiusValue.getValue();
        // In inverted mode the radius is rescaled, so a value of 50 becomes 50 / 100 * 0.55 =
        // 0.275.
        if (inverted) {
            radius = radius / 100f * 0.55f;
        }
        if (radius > 0) {
            PointF center = centerValue.getValue();
            // The centre is normalised to the request size, so (540, 960) on a 1080x1920 request
            // becomes (0.5, 0.5). A radius of zero or less removes the mask entirely.
            blurPaint.setMaskFilter(new BlurMaskFilter(radius, inverted, center.x / renderRequest.getWidth(), center.y / renderRequest.getHeight()));
        } else {
            blurPaint.setMaskFilter(null);
        }
        renderRequest.prepare(update);
        Canvas canvas = renderNode.start(renderRequest.getWidth(), renderRequest.getHeight());
        try {
            if (!renderRequest.draw(canvas, blurPaint)) {
                return null;
            }
        } finally {
            renderNode.end(canvas);
            renderNode.setLayerPaint(blurPaint);
        }
        return renderNode;
    }

    @Override
    public void setProgress(float time) {
        if (radiusValue != null) {
            radiusValue.setProgress(time);
        }
        if (centerValue != null) {
            centerValue.setProgress(time);
        }
    }

    /**
     * Parameter 0 is not read here. The radius and centre stay null unless parameters 1 and 2 have
     * the expected types.
     */
    RadialBlurFilter(EffectList.Effect effect) {
        super(effect, 1);
        renderNode = RenderNode.create("RadialBlur");

        if (effect.getValues().size() >= 4) {
            EffectList.Param param = effect.getValues().get(1);
            if (param instanceof EffectList.KeyframeParam) {
                EffectList.KeyframeParam keyframeParam = (EffectList.KeyframeParam) param;
                AnimatableFloatValue value = (AnimatableFloatValue) keyframeParam.getValue();
                radiusValue = value.createAnimation();
            }
            param = effect.getValues().get(2);
            if (param instanceof EffectList.ObjectParam) {
                EffectList.ObjectParam objectParam = (EffectList.ObjectParam) param;
                PointKeyframes value = (PointKeyframes) objectParam.getValue();
                centerValue = value.getValueCallback();
            }
            param = effect.getValues().get(3);
            if (param instanceof EffectList.BooleanParam) {
                EffectList.BooleanParam booleanParam = (EffectList.BooleanParam) param;
                // The stored boolean is negated, so a false parameter turns inverted mode on.
                inverted = !booleanParam.getValue();
            }
        }
    }
}
