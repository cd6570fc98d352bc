/*
 * Renders a mesh warped by a bezier patch whose twelve points come from animated trackers held by
 * an effect. setProgress moves every tracker. render then records into a RenderNode created on
 * first use by calling drawMesh, which feeds the current tracker values into a BezierSolver and
 * hands the solved vertices to the render target. Both render and drawMesh produce nothing until
 * the target is ready and all twelve points are present.
 */
package com.tradplus.ads;

import android.graphics.PointF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class BezierRenderer extends Renderer.RenderEffectBase {

    /**
     * Starts empty, so setProgress does nothing when the effect has fewer than twelve values.
     */
    private Animator2<PointF, PointF>[] pointTrackers = new Animator2[0];

    private RenderNode renderNode;

    private BezierSolver bezierSolver;

    BezierRenderer(final EffectList.Effect effect) {
        super(effect, 0);
        // Only ObjectParam entries get a tracker; the others stay null. With fewer than twelve such
        // entries no solver is made, so drawMesh returns false and render returns null.
        if (effect.getValues().size() >= 12) {
            pointTrackers = new Animator2[12];
            int sz = 0;
            for (int i = 0; i < 12; i++) {
                if (effect.getValues().get(i) instanceof EffectList.ObjectParam) {
                    final EffectList.ObjectParam pt = (EffectList.ObjectParam) effect.getValues().get(i);
                    pointTrackers[i] = ((ObjectValue) pt.getValue()).getValueCallback();
                    ++sz;
                }
            }
            if (sz == 12) {
                bezierSolver = new BezierSolver();
            }
        }
    }

    @Override
    RenderNode render(final RenderContext.RenderTarget renderTarget, final boolean applyValue) {
        if (!renderTarget.isReady()) {
            return null;
        }
        if (renderNode == null) {
            renderNode = RenderNode.create("BezierMesh");
        }
        renderTarget.prepare(applyValue);
        final Canvas canvas = renderNode.start(renderTarget.getWidth(), renderTarget.getHeight());
        // end sits in a finally block, so recording is closed even when drawMesh fails and null is
        // returned.
        try {
            if (!drawMesh(canvas, renderTarget, null)) {
                return null;
            }
        } finally {
            renderNode.end(canvas);
        }
        return renderNode;
    }

    @Override
    public void setProgress(float progress) {
        // Skips null slots, which are left by values that are not ObjectParam.
        for (final Animator2<PointF, PointF> tracker : pointTrackers) {
            if (tracker != null) {
                tracker.setProgress(progress);
            }
        }
    }

    @Override
    boolean drawMesh(final Canvas canvas, final RenderContext.RenderTarget renderTarget, final Paint extraPaint) {
        if (renderTarget == null || bezierSolver == null || !renderTarget.isReady()) {
            return false;
        }
        // Indices 0, 3, 9 and 6 are passed as the four corners, and the other eight as control
        // points in the order 1, 11, 2, 4, 8, 10, 7, 5. The solver is updated after both calls and
        // before its mesh size and vertices are read.
        bezierSolver.setCorners(pointTrackers[0].getValue(),
                pointTrackers[3].getValue(),
                pointTrackers[9].getValue(),
                pointTrackers[6].getValue());
        bezierSolver.setControlPoints(
                pointTrackers[1].getValue(),
                pointTrackers[11].getValue(),
                pointTrackers[2].getValue(),
                pointTrackers[4].getValue(),
                pointTrackers[8].getValue(),
                pointTrackers[10].getValue(),
                pointTrackers[7].getValue(),
                pointTrackers[5].getValue());
        bezierSolver.update();
        return renderTarget.drawMesh(canvas, bezierSolver.getMeshWidth(),
                bezierSolver.getMeshHeight(),
                bezierSolver.getVertices(), extraPaint);
    }

}
