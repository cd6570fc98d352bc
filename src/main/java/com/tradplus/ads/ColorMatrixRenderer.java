/*
 * Renders its input through two color-matrix passes held in RenderNodes. The first pass draws the
 * request into contentNode with saturation lowered by the animated saturation value. The second
 * pass draws that content into colorMatrixNode, scaling each channel by the gap between an end
 * color and a start color and offsetting it by the start color. setProgress drives the keyframe
 * animations that render reads.
 */
package com.tradplus.ads;

import android.graphics.ColorMatrix;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.ColorMatrixColorFilter;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class ColorMatrixRenderer extends Renderer.RenderEffectBase {

    private RenderNode colorMatrixNode;
    private RenderNode contentNode;
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter colorFilter;

    private final ColorMatrix scaleMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter scaleFilter;
    private Paint colorPaint, scalePaint;
    private BaseKeyframeAnimation2<Float, Float> saturation;
    private BaseKeyframeAnimation2<float[], float[]> fromAnimator, toAnimator;
    private float[] fromValues;
    private float[] toValuesFixed;

    /**
     * index counts every param, not just those of one kind. A float-array or color param is
     * therefore taken as the start color only at position 0 and as the end color only at position
     * 1. A keyframe param at any position sets saturation, and the last one wins.
     */
    ColorMatrixRenderer(EffectList.Effect effect) {
        super(effect, 1);
        this.colorMatrixNode = RenderNode.create("colorMatrix");
        this.contentNode = RenderNode.create("content");
        this.colorFilter = new ColorMatrixColorFilter(this.colorMatrix);
        this.scaleFilter = new ColorMatrixColorFilter(this.scaleMatrix);
        this.colorPaint = new Paint();
        this.scalePaint = new Paint();
        int index = 0;
        for (EffectList.Param value : effect.getValues()) {
            if (value instanceof EffectList.KeyframeParam) {
                saturation = ((AnimatableFloatValue) ((EffectList.KeyframeParam) value).getValue()).createAnimation();
            } else if (value instanceof EffectList.FloatArrayParam) {
                if (index == 0) {
                    this.fromValues = ((EffectList.FloatArrayParam) value).getValue();
                } else if (index == 1) {
                    this.toValuesFixed = ((EffectList.FloatArrayParam) value).getValue();
                }
            } else if (value instanceof EffectList.ValueParam) {
                if (index == 0) {
                    this.fromAnimator = ((ColorValue) ((EffectList.ValueParam) value).getValue()).createAnimation();
                } else if (index == 1) {
                    this.toAnimator = ((ColorValue) ((EffectList.ValueParam) value).getValue()).createAnimation();
                }
            }
            index++;
        }
    }

    /**
     * An animated start color takes priority over the fixed array. Either may be null, in which
     * case render skips the scale step.
     */
    private float[] startValues() {
        return fromAnimator != null ? fromAnimator.getValue() : fromValues;
    }

    private float[] endValues() {
        return toAnimator != null ? toAnimator.getValue() : toValuesFixed;
    }

    @Override
    public RenderNode render(RenderContext.RenderRequest request, boolean apply) {
        // Saturation is on a 0-100 scale: 30 gives a k of 0.3 and a matrix saturation of 0.7.
        // saturation is read without a null check, so a keyframe param must have set it.
        final float k = saturation.getValue() / 100f;
        request.prepare(apply);
        Canvas colorCanvas = contentNode.start(request.getWidth(), request.getHeight());
        this.colorMatrix.setSaturation(1 - k);
        this.colorFilter.setColorMatrix(this.colorMatrix);
        colorPaint.setColorFilter(colorFilter);
        boolean requestDraw = request.drawTo(colorCanvas, colorPaint);
        // The node is still ended to balance start, and null tells the caller there is no output.
        if (!requestDraw) {
            contentNode.end(colorCanvas);
            return null;
        }
        contentNode.end(colorCanvas);
        Canvas scaleCanvas = colorMatrixNode.start(request.getWidth(), request.getHeight());
        final float[] startColor = startValues();
        final float[] endColor = endValues();
        // Reset first so that, without both colors, the second pass uses the identity matrix.
        this.scaleMatrix.reset();
        if (startColor != null && endColor != null) {
            // Per-channel range: a start red of 0.2 and an end red of 0.8 give a red scale of 0.6,
            // so full red input maps to 0.6*255+51=204.
            float scaleR = endColor[0] - startColor[0];
            float scaleG = endColor[1] - startColor[1];
            float scaleB = endColor[2] - startColor[2];
            this.scaleMatrix.setScale(scaleR, scaleG, scaleB, k);
            float[] array = scaleMatrix.getArray();
            // Indexes 4, 9 and 14 are the red, green and blue offsets of the 4x5 matrix. getArray
            // exposes the backing array, so these writes change scaleMatrix. A start red of 0.2
            // gives an offset of 51.
            array[4] = startColor[0] * 255;
            array[9] = startColor[1] * 255;
            array[14] = startColor[2] * 255;
        }
        this.scaleFilter.setColorMatrix(scaleMatrix);
        // The mapped layer's alpha is scaled by k. At k 0.4 the plain desaturated image drawn here
        // shows through beneath it; at k 1 this underlay is skipped.
        if (k < 1) request.drawTo(scaleCanvas, colorPaint);
        scalePaint.setColorFilter(this.scaleFilter);
        scaleCanvas.drawNode(contentNode, scalePaint);
        colorMatrixNode.end(scaleCanvas);
        return colorMatrixNode;
    }

    @Override
    public void setProgress(float progress) {
        // The same progress goes to all three animations, and absent ones are skipped.
        if (saturation != null) saturation.setProgress(progress);
        if (fromAnimator != null) fromAnimator.setProgress(progress);
        if (toAnimator != null) toAnimator.setProgress(progress);
    }

}
