/*
 * Builds the outline of a star or regular polygon as a Path from keyframe animations for point
 * count, position, rotation, radii and roundness. The constructor creates each animation from the
 * PolystarShape, hands it to the base layer and listens for its updates; only stars get the inner
 * radius and inner roundness animations. getPath rebuilds the path only when pathDirty is false,
 * choosing createStarPath or createPolygonPath by starType, then applies the simultaneous trim
 * paths gathered by setContents. A value change calls onValueChanged, which clears pathDirty so
 * that the next getPath call rebuilds the path.
 */
package com.tradplus.ads;

import android.graphics.PointF;

import shape.PolystarShape;
import shape.ShapeTrimPath;

import render.RenderContext;

import com.alvaza.graphics.Path;

import java.util.List;

public class StarPolygonContent implements PathHolder, BaseKeyframeAnimation2.AnimationUpdateListener, RenderNode2  {

    private final Path path = new Path();

    private final RenderRequest lottieDrawable;
    private final PolystarShape.Type starType;
    private final BaseKeyframeAnimation2<?, Float> points;
    private final BaseKeyframeAnimation2<?, PointF> position;
    private final BaseKeyframeAnimation2<?, Float> rotation;
    private final BaseKeyframeAnimation2<?, Float> innerRadius;
    private final BaseKeyframeAnimation2<?, Float> outerRadius;
    private final BaseKeyframeAnimation2<?, Float> innerRoundness;
    private final BaseKeyframeAnimation2<?, Float> outerRoundness;
    private final String contentName;

    /**
     * True while the path matches the current values. getPath sets it after building, and
     * invalidatePath clears it.
     */
    private boolean pathDirty;

    private final boolean hidden;

    /**
     * Trim paths of type SIMULTANEOUSLY collected by setContents and applied to each rebuilt path.
     */
    private CompoundTrimPath pathModifiers = new CompoundTrimPath();


    public StarPolygonContent(RenderRequest lottieDrawable, RenderContext baseLayer, PolystarShape polygonStar) {
        this.lottieDrawable = lottieDrawable;

        this.contentName = polygonStar.getName();
        this.starType = polygonStar.getType();
        this.hidden = polygonStar.isHidden();

        this.points = polygonStar.getPoints().createAnimation();
        this.position = polygonStar.getPosition().createAnimation();
        this.rotation = polygonStar.getRotation().createAnimation();
        this.outerRadius = polygonStar.getOuterRadius().createAnimation();
        this.outerRoundness = polygonStar.getOuterRoundness().createAnimation();
        // Only stars have an inner ring of vertices, so polygons leave both inner animations null.
        // Every later use of them sits behind the STAR check, or inside createStarPath, which is
        // reached only for stars.
        if (starType == PolystarShape.Type.STAR) {
            this.innerRadius = polygonStar.getInnerRadius().createAnimation();
            this.innerRoundness = polygonStar.getInnerRoundness().createAnimation();
        } else {
            this.innerRadius = null;
            this.innerRoundness = null;
        }

        baseLayer.addAnimation(this.points);
        baseLayer.addAnimation(this.position);
        baseLayer.addAnimation(this.rotation);
        baseLayer.addAnimation(this.outerRadius);
        baseLayer.addAnimation(this.outerRoundness);
        if (starType == PolystarShape.Type.STAR) {
            baseLayer.addAnimation(this.innerRadius);
            baseLayer.addAnimation(this.innerRoundness);
        }

         this.points.addUpdateListener(this);
         this.position.addUpdateListener(this);
         this.rotation.addUpdateListener(this);
         this.outerRadius.addUpdateListener(this);
         this.outerRoundness.addUpdateListener(this);
        if (starType == PolystarShape.Type.STAR) {
             this.innerRadius.addUpdateListener(this);
             this.innerRoundness.addUpdateListener(this);
        }
    }

    private void createPolygonPath() {
        // Fractional point counts are floored: 5.7 gives 5 vertices, each 72 degrees apart.
        int numPoints = (int) Math.floor(this.points.getValue());
        // The first vertex sits at rotation minus 90 degrees; with rotation 0 and radius 100, that
        // is (0, -100).
        double currentAngle = Math.toRadians((this.rotation == null ? 0.0 : this.rotation.getValue()) - 90.0);
        double anglePerPoint = (float) (2 * Math.PI / numPoints);
        // Roundness is a percentage, so 50 becomes 0.5.
        float roundedness = this.outerRoundness.getValue() / 100f;

        float radius = outerRadius.getValue();

        float x;
        float y;
        float previousX;
        float previousY;
        
        x = (float) (radius * Math.cos(currentAngle));
        y = (float) (radius * Math.sin(currentAngle));
        path.moveTo(x, y);
        currentAngle += anglePerPoint;
        // Each pass draws one edge to the next vertex. After numPoints passes the angle has come a
        // full turn back to the starting vertex, which closes the outline.
        for (int i = 0; i < Math.ceil(numPoints); i++) {
            previousX = x;
            previousY = y;
            
            x = (float) (radius * Math.cos(currentAngle));
            y = (float) (radius * Math.sin(currentAngle));

            if (roundedness != 0) {
                // Rounded edges put their handles along the tangent at each vertex (the radius
                // angle minus 90 degrees), each radius * roundedness * 0.25 long; radius 100 at
                // roundness 50 gives handles 12.5 long.
                double previousAngle = (float) (Math.atan2(previousY, previousX) - Math.PI / 2);
                float previousOuterDx = (float) Math.cos(previousAngle);
                float previousOuterDy = (float) Math.sin(previousAngle);

                double angle = (float) (Math.atan2(y, x) - Math.PI / 2);
                float outerDx = (float) Math.cos(angle);
                float outerDy = (float) Math.sin(angle);

                float cp1Dx = radius * roundedness * .25f;
                float cp2Dx = cp1Dx;

                // cp1 moves from the previous vertex in the direction of travel, and cp2 moves
                // back from the new vertex against it.
                float cp1OuterX = previousX - previousOuterDx * cp1Dx;
                float cp1OuterY = previousY - previousOuterDy * cp1Dx;
                float cp2OuterX = x + outerDx * cp2Dx;
                float cp2OuterY = y + outerDy * cp2Dx;

                path.cubicTo(cp1OuterX, cp1OuterY, cp2OuterX, cp2OuterY, x, y);
            } else {
                path.lineTo(x, y);
            }
            
            currentAngle += anglePerPoint;
        }

        // The shape is built around the origin and only moved to the animated position here.
        PointF position = this.position.getValue();
        path.offset(position.x, position.y);
        path.close();
    }

    private void createStarPath() {

        // Unlike in the polygon path, the point count stays fractional here. Each point spans
        // anglePerPoint, split into an outer half-step and an inner half-step.
        float numPoints = points.getValue();

        double currentAngle = Math.toRadians((rotation == null ? 0.0 : rotation.getValue()) - 90.0);
        float anglePerPoint = (float) (2 * Math.PI / numPoints);
        float halfAnglePerPoint = anglePerPoint / 2.0f;

        // A fractional point count starts the path with a partial point.
        float partialPointAmount = (numPoints - (int) numPoints);
        if (partialPointAmount != 0) {
            // Example with 5.5 points: anglePerPoint is about 65.45 degrees and partialPointAmount
            // is 0.5, so the start angle moves forward by half of halfAnglePerPoint, about 16.36
            // degrees.
            currentAngle += halfAnglePerPoint * (1f - partialPointAmount);
        }

        float outerRadius = this.outerRadius.getValue();
        // innerRadius is read without a null check. This method runs only from the STAR branch of
        // getPath, where the constructor has created it.
        float innerRadius = StarPolygonContent.this.innerRadius.getValue();

        // A null roundness animation counts as 0.
        float innerRoundedness = 0f;
        if (innerRoundness != null) {
            innerRoundedness = innerRoundness.getValue() / 100f;
        }

        float outerRoundedness = 0f;
        if (outerRoundness != null) {
            outerRoundedness = outerRoundness.getValue() / 100f;
        }

        float x;
        float y;
        float previousX;
        float previousY;
        float partialPointRadius = 0;
        // With a partial point, the path starts between the two rings. For 5.5 points with outer
        // radius 100 and inner radius 50, partialPointRadius is 50 + 0.5 * 50 = 75, and the first
        // step is anglePerPoint * 0.5 / 2 instead of a half step.
        if (partialPointAmount != 0) {
            partialPointRadius = innerRadius + partialPointAmount * (outerRadius - innerRadius);
            x = (float) (partialPointRadius * Math.cos(currentAngle));
            y = (float) (partialPointRadius * Math.sin(currentAngle));
            path.moveTo(x, y);
            currentAngle += anglePerPoint * partialPointAmount / 2f;
        } else {
            x = (float) (outerRadius * Math.cos(currentAngle));
            y = (float) (outerRadius * Math.sin(currentAngle));
            path.moveTo(x, y);
            currentAngle += halfAnglePerPoint;
        }

        // longSegment flips each pass: false targets the inner ring and true the outer ring, so a
        // whole star goes outer, inner, outer and so on.
        boolean longSegment = false;
        // There are two segments per point, with the count rounded up: 5.5 points gives 12
        // segments and 5 points gives 10.
        double numPointsCeil = Math.ceil(numPoints) * 2;
        for (int i = 0; i < numPointsCeil; i++) {
            float radius = longSegment ? outerRadius : innerRadius;
            float dTheta = halfAnglePerPoint;
            // In the partial case, the second-to-last segment uses the shortened angle step, and
            // the last segment ends at partialPointRadius, the same radius the path started on.
            if (partialPointRadius != 0 && i == numPointsCeil - 2) {
                dTheta = anglePerPoint * partialPointAmount / 2f;
            }
            if (partialPointRadius != 0 && i == numPointsCeil - 1) {
                radius = partialPointRadius;
            }
            previousX = x;
            previousY = y;
            x = (float) (radius * Math.cos(currentAngle));
            y = (float) (radius * Math.sin(currentAngle));

            // When both roundness values are 0, every segment is straight; otherwise each segment
            // becomes a cubic with tangent handles.
            if (innerRoundedness == 0 && outerRoundedness == 0) {
                path.lineTo(x, y);
            } else {
                double angle = Math.atan2(previousY, previousX) - Math.PI / 2f;
                float cp1Theta = (float) (angle);
                float cp1Dx = (float) Math.cos(cp1Theta);
                float cp1Dy = (float) Math.sin(cp1Theta);

                double angle1 = (Math.atan2(y, x) - Math.PI / 2f);
                float cp2Theta = (float) (angle1);
                float cp2Dx = (float) Math.cos(cp2Theta);
                float cp2Dy = (float) Math.sin(cp2Theta);

                // Each handle's length follows the ring its end lies on: cp1 uses the previous
                // vertex's radius and roundness, cp2 the new vertex's, each scaled by 0.47829.
                float cp1Roundedness = longSegment ? innerRoundedness : outerRoundedness;
                float cp2Roundedness = longSegment ? outerRoundedness : innerRoundedness;
                float cp1Radius = longSegment ? innerRadius : outerRadius;
                float cp2Radius = longSegment ? outerRadius : innerRadius;

                float cp1x = cp1Radius * cp1Roundedness * 0.47829f * cp1Dx;
                float cp1y = cp1Radius * cp1Roundedness * 0.47829f * cp1Dy;
                float cp2x = cp2Radius * cp2Roundedness * 0.47829f * cp2Dx;
                float cp2y = cp2Radius * cp2Roundedness * 0.47829f * cp2Dy;

                // For a partial point, the first handle and the last handle are scaled by
                // partialPointAmount, so a 0.5 point gets half-length handles at its ends.
                if (partialPointAmount != 0) {
                    if (i == 0) {
                        cp1x *= partialPointAmount;
                        cp1y *= partialPointAmount;
                    } else if (i == numPointsCeil - 1) {
                        cp2x *= partialPointAmount;
                        cp2y *= partialPointAmount;
                    }
                }

                path.cubicTo(previousX - cp1x, previousY - cp1y, x + cp2x, y + cp2y, x, y);
            }
            currentAngle += dTheta;
            longSegment = !longSegment;
        }
        PointF position = this.position.getValue();
        path.offset(position.x, position.y);
        path.close();
    }

    private void invalidatePath() {
        pathDirty = false;
    }

    @Override
    public void onValueChanged() {
        invalidatePath();
    }

    @Override
    public void setContents(List<RenderNode2> contentsBefore, List<RenderNode2> contentsAfter) {
        // Only the contents placed before this one are scanned, and contentsAfter is ignored. Each
        // SIMULTANEOUSLY trim path joins pathModifiers and gets this object as its listener.
        for (int i = 0; i < contentsBefore.size(); i++) {
            RenderNode2 content = contentsBefore.get(i);
            if (content instanceof TrimPathContent) {
                TrimPathContent trimPath = (TrimPathContent) content;
                if (trimPath.getType() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
                    pathModifiers.addTrimPath(trimPath);
                    trimPath.addListener(this);
                }
            }
        }
    }


    @Override
    public Path getPath() {
        // When pathDirty is set, the cached path is returned without rebuilding.
        if (pathDirty) {
            return path;
        }
        path.reset();

        // A hidden shape yields an empty path, still marked as current so that later calls skip
        // the reset.
        if (hidden) {
            pathDirty = true;
            return path;
        }

        switch (starType) {
            case STAR:
                createStarPath();
                break;
            case POLYGON:
                createPolygonPath();
                break;
        }

        path.close();
        // Trim paths are applied after the shape is built and closed, so they act on the complete
        // outline.
        pathModifiers.apply(path);
        pathDirty = true;
        return path;
    }
}
