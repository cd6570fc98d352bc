/*
 * Draws a layer through a Gaussian blur whose radius follows a keyframed effect parameter.
 * setProgress moves the radius animation. render reads the current radius, sets or clears a
 * BlurMaskFilter on the reused paint, records the request's drawing into the reused render node,
 * and returns that node, or null when there is no radius or nothing was drawn.
 */
package com.tradplus.ads;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class BlurRenderer extends BaseEffectNode.RenderEffectBase {
    private Paint paint = new com.alvaza.graphics.Paint();
    private BaseKeyframeAnimation2<Float, Float> blurRadius;
    private RenderNode blurNode = RenderNode.create("GaussianBlur");

    /**
     * Takes its radius from the last KeyframeParam. Without one, render returns null.
     */
    BlurRenderer(EffectList.Effect effect) {
        super(effect, 1);
        for (EffectList.Param param : effect.getValues()) {
            if (param instanceof EffectList.KeyframeParam) {
                blurRadius = ((AnimatableFloatValue) ((EffectList.KeyframeParam) param).getValue()).createAnimation();
            }
        }
    }

    @Override
    public RenderNode render(RenderContext.RenderRequest request, boolean foreground) {
        if (blurRadius == null) {
            return null;
        }
        float value = blurRadius.getValue();
        // A radius of 0 or below clears the mask filter, so the layer is drawn unblurred.
        if (value > 0) {
            paint.setMaskFilter(new BlurMaskFilter(value, BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }
        request.prepare(foreground);
        Canvas canvas = blurNode.start(request.getWidth(), request.getHeight());
        boolean b;
        try {
            b = request.draw(canvas, paint);
        } finally {
            blurNode.end(canvas);
            blurNode.setLayerPaint(paint);
        }
        if(!b){
            return null;
        }
        return blurNode;
    }

    @Override
    public void setProgress(float progress) {
        if (blurRadius != null) {
            blurRadius.setProgress(progress);
        }
    }
}
