/*
 * Supplies a shape's outline as a Path built from an animated path value and kept cached until the
 * animation or an attached trim path reports a change. The constructor registers the animation
 * with the render context and listens to it; setContents attaches qualifying trim paths; getPath
 * rebuilds only after the cache flag has been cleared.
 */
package com.tradplus.ads;

import model.ShapeModel;
import model.TrimPathModel;
import render.RenderContext;

import com.alvaza.graphics.Path;

import java.util.List;

public class ShapeContent implements PathHolder, Animator2.AnimationUpdateListener {
    private final TrimPathGroup trimPaths;
    private final String shapeName;
    private final boolean hidden;
    private final RenderRequest layer;
    private final Animator2<?, Path> animation;
    private final Path path = new Path();
    /**
     * Cleared by every update callback; getPath rebuilds and sets it again.
     */
    private boolean pathValid;

    public ShapeContent(RenderRequest layer, RenderContext renderContext, ShapeModel shape) {
        this.trimPaths = new TrimPathGroup();
        this.shapeName = shape.getName();
        this.hidden = shape.isHidden();
        this.layer = layer;
        this.animation = shape.getShapePath().createAnimation();
        renderContext.addAnimation(this.animation);
        this.animation.addUpdateListener(this);
    }

    private void invalidatePath() {
        this.pathValid = false;
    }

    @Override // com.tradplus.ads.Animator2.AnimationUpdateListener
    public void onValueChanged() {
        invalidatePath();
    }

    @Override // com.tradplus.ads.RenderNode2
    public void setContents(List<RenderNode2> contentsBefore, List<RenderNode2> contentsAfter) {
        // Only trim paths of type SIMULTANEOUSLY among the earlier contents are applied; other
        // contents and contentsAfter are ignored.
        for (int i = 0; i < contentsBefore.size(); i++) {
            RenderNode2 content = contentsBefore.get(i);
            if (content instanceof TrimPath) {
                TrimPath trimPath = (TrimPath) content;
                if (trimPath.getType() == TrimPathModel.Type.SIMULTANEOUSLY) {
                    this.trimPaths.addTrimPath(trimPath);
                    // Trim path changes also reach onValueChanged and invalidate the cached path.
                    trimPath.addListener(this);
                }
            }
        }
    }

    @Override // com.tradplus.ads.PathHolder
    public Path getPath() {
        if (this.pathValid) {
            return this.path;
        }
        this.path.reset();
        // A hidden shape yields an empty path, which is cached like any other.
        if (this.hidden) {
            this.pathValid = true;
            return this.path;
        }
        this.path.set(this.animation.getValue());
        // Fill type and trimming are set on every rebuild, after the animated value is loaded.
        this.path.setFillType(Path.FillType.EVEN_ODD);
        this.trimPaths.apply(this.path);
        this.pathValid = true;
        return this.path;
    }
}
