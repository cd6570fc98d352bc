/*
 * Fills the union of the paths supplied by later sibling nodes with an animated colour and
 * opacity. The constructor creates the colour and opacity animations, listens to them and
 * registers them with the layer. setContents collects the path holders. draw and getBounds each
 * rebuild the one shared path from those holders under the parent matrix before using it.
 */
package com.tradplus.ads;

import android.graphics.RectF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.ColorFilter;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class FillContent implements DrawingContent, BaseKeyframeAnimation2.AnimationUpdateListener, RenderNode2 {

    private final Path path = new Path();
    private final Paint fillPaint = new Paint(1);
    private final LayerModels.BaseLayer lottieLayer;
    private final String name;
    /**
     * setContents appends to this list and never clears it; getBounds and draw read it.
     */
    private final List<PathHolder> pathContents = new ArrayList<>();
    private final BaseKeyframeAnimation2<Integer, Integer> colorAnimation;
    private final BaseKeyframeAnimation2<Integer, Integer> opacityAnimation;
    private BaseKeyframeAnimation2<ColorFilter, ColorFilter> colorFilterAnimation;
    private final boolean hidden;
    private final RenderRequest renderRequest;

    public FillContent(RenderRequest renderRequest, LayerModels.BaseLayer lottieLayer, RenderContext.Fill fill) {
        this.lottieLayer = lottieLayer;
        this.name = fill.getName();
        this.hidden = fill.isHidden();
        this.renderRequest = renderRequest;

        // With no colour or no opacity the constructor stops here: both animations stay null and
        // the fill type is never set on the path.
        if (fill.getColor() == null || fill.getOpacity() == null) {
            colorAnimation = null;
            opacityAnimation = null;
            return;
        }

        path.setFillType(fill.getFillType());

        colorAnimation = fill.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        lottieLayer.addAnimation(colorAnimation);

        opacityAnimation = fill.getOpacity().createAnimation();
        opacityAnimation.addUpdateListener(this);
        lottieLayer.addAnimation(opacityAnimation);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        path.reset();
        for (int i = 0; i < pathContents.size(); i++) {
            path.addPath(pathContents.get(i).getPath(), parentMatrix);
        }
        RectF lineBounds = new RectF();
        path.computeBounds(lineBounds, false);

        // Grows the bounds by one unit on every side, so a path spanning 10 to 20 horizontally
        // reports 9 to 21.
        lineBounds.set(lineBounds.left - 1, lineBounds.top - 1, lineBounds.right + 1, lineBounds.bottom + 1);
        outBounds.set(lineBounds);
    }

    @Override
    public void setContents(List<RenderNode2> contentsBefore, List<RenderNode2> contentsAfter) {
        // Only the nodes after this one are scanned; contentsBefore is ignored.
        for (int i = 0; i < contentsAfter.size(); i++) {
            RenderNode2 content = contentsAfter.get(i);
            if (content instanceof PathHolder) {
                pathContents.add((PathHolder) content);
            }
        }
    }

    @Override
    public void onValueChanged() {
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // A hidden fill returns before the trace section opens, so each begin still has its
        // matching end.
        if (hidden) {
            return;
        }
        TraceUtils.beginSection("FillContent#draw");
        fillPaint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());

        // Opacity is on a 0 to 100 scale and scales the parent alpha: a parent of 255 with opacity
        // 50 gives 127.5, truncated to 127. The clamp keeps an out-of-range opacity within 0 to
        // 255.
        int alpha = (int) ((parentAlpha / 255f * (opacityAnimation.getValue())/ 100f) * 255);
        fillPaint.setAlpha(MathUtils.clamp(alpha, 0, 255));


        // Without a filter animation the paint keeps whatever filter it already had.
        if (colorFilterAnimation != null) {
            fillPaint.setColorFilter((colorFilterAnimation).getValue());
        }

        path.reset();
        for (int i = 0; i < pathContents.size(); i++) {
            path.addPath(pathContents.get(i).getPath(), parentMatrix);
        }
        canvas.drawPath(path, fillPaint);
        TraceUtils.endSection("FillContent#draw");
    }
}
