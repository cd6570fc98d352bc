/*
 * Builds keyframe lists of AnimationObject for a numeric animation type, sized to a display
 * rectangle and a total duration. Types 1 to 8 each produce three keyframes, at time 0, at
 * duration/2 and at duration. Each of these moves, scales, rotates or fades the clip between those
 * points and can set an interpolation on the later keyframes. Type 100 loads its keyframes from
 * KeyframeLoader. Types 101 and 102 generate one keyframe per fixed time step, each with four
 * corner points. Any other type gets two keyframes at random positions. The scaleRect helper
 * shrinks rectangles about their centre, and each call returns a new list.
 */
package com.dalrivio.lite.animation;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据动画类型生成对应的关键帧列表
 */

public class AnimationPresetBuilder {
    String tag = "AnimHanlder";

    /**
     * 根据动画类型、显示区域、时长生成不同动画效果
     *
     * @param type        动画类型
     * @param clipCentral 显示区域
     * @param duration    整个动画显示的时间
     * @return 动画关键帧列表
     */
    public List<AnimationObject> createAnimations(int type, RectF clipCentral, float duration) {

        // A fresh list per call; type 100 replaces it with the list returned by the loader.
        List<AnimationObject> animationObjects = new ArrayList<>();
        if (type == 1) {

            AnimationObject animationObject = new AnimationObject(0.0f);
            RectF show = new RectF(clipCentral);
            // Shifts the start rectangle down by its own height, so with clipCentral (0,0,1,1) the
            // clip starts at (0,1,1,2), just below the display area.
            show.offset(0.0f, show.height());
            animationObject.setAlpha(1.f);
            animationObject.setRectPosition(show);

            animationObjects.add(animationObject);

            AnimationObject animationObject1 = new AnimationObject(duration / 2);
            // The middle keyframe stores the caller's own clipCentral instance rather than a copy.
            animationObject1.setRectPosition(clipCentral);
            animationObject1.setRotate(90);
            animationObject1.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);


            animationObject1.setAlpha(0.5f);
            animationObjects.add(animationObject1);

            AnimationObject animationObject2 = new AnimationObject(duration);
            // The end rectangle derives from the shifted start rectangle, not from clipCentral;
            // with the example above it becomes (0.5,1.2,1.5,2.2).
            RectF show2 = new RectF(show);
            animationObject2.setRotate(0);
            animationObject2.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
            show2.offset(0.5f, 0.2f);
            animationObject2.setRectPosition(show2);
            animationObject2.setAlpha(0.9f);


            animationObjects.add(animationObject2);
        } else if (type == 2) {

            AnimationObject animationObject = new AnimationObject(0.0f);

            // A 1% rectangle about the centre; for (0,0,100,100) this gives (49.5,49.5,50.5,50.5),
            // so the clip grows from a point to full size and shrinks back.
            RectF show = scaleRect(clipCentral, 0.01f);
            animationObject.setAlpha(0.2f);

            animationObject.setRectPosition(show);
            animationObjects.add(animationObject);

            AnimationObject animationObject1 = new AnimationObject(duration / 2);
            animationObject1.setRectPosition(new RectF(clipCentral));
            animationObject1.setAlpha(0.9f);

            animationObjects.add(animationObject1);

            AnimationObject animationObject2 = new AnimationObject(duration);
            // Copies show so the first and last keyframes hold separate RectF instances.
            animationObject2.setRectPosition(new RectF(show));
            animationObject2.setAlpha(0.3f);

            animationObjects.add(animationObject2);

        } else if (type == 3) {

            AnimationObject o1 = new AnimationObject(0.0f);
            RectF show = new RectF(clipCentral);
            o1.setAlpha(0.25f);

            // Starts one width to the left and scaled to 1%, passes through the full area, then
            // ends one width to the right at 10% size.
            show.offset(-show.width(), 0.0f);
            o1.setRectPosition(scaleRect(show, 0.01f));
            animationObjects.add(o1);

            AnimationObject animationObject1 = new AnimationObject(duration / 2);
            animationObject1.setAlpha(0.5f);
            animationObject1.setRectPosition(new RectF(clipCentral));
            animationObjects.add(animationObject1);


            AnimationObject animationObject2 = new AnimationObject(duration);
            show = new RectF(clipCentral);
            show.offset(show.width(), 0.0f);
            animationObject2.setRectPosition(scaleRect(show, 0.1f));
            animationObjects.add(animationObject2);

        } else if (type == 4) {

            AnimationObject animationObject = new AnimationObject(0.0f);
            animationObject.setRotate(0);
            animationObject.setRectPosition(new RectF(clipCentral));
            animationObjects.add(animationObject);

            // The middle and end keyframes set only rotation, so the rectangle is given once at
            // time 0 and the clip turns to 180 and back.
            AnimationObject animationObject1 = new AnimationObject(duration / 2);
            animationObject1.setRotate(180);

            animationObjects.add(animationObject1);


            AnimationObject animationObject2 = new AnimationObject(duration);
            animationObject2.setRotate(0);
            animationObjects.add(animationObject2);

        } else if (type == 5) {

            AnimationObject animationObject = new AnimationObject(0.0f);
            animationObject.setRotate(0);
            RectF show = scaleRect(clipCentral, 0.1f);

            animationObject.setRectPosition(show);
            animationObjects.add(animationObject);

            AnimationObject animationObject1 = new AnimationObject(duration / 2);
            animationObject1.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
            // Spins out to 1080 while accelerating, then decelerates back to 0 by the end, on a
            // rectangle at 10% size.
            animationObject1.setRotate(1080);

            animationObjects.add(animationObject1);


            AnimationObject animationObject2 = new AnimationObject(duration);

            animationObject2.setRectPosition(new RectF(show));
            animationObject2.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
            animationObject2.setRotate(0);
            animationObjects.add(animationObject2);

        } else if (type == 6) {
            AnimationObject animationObject = new AnimationObject(0.0f);
            // Pure fade: alpha 0 to 1 to 0 with no rectangle set on any keyframe.
            animationObject.setAlpha(0.0f);
            animationObjects.add(animationObject);

            AnimationObject animationObject1 = new AnimationObject(duration / 2);
            animationObject1.setAlpha(1.0f);

            animationObjects.add(animationObject1);


            AnimationObject animationObject2 = new AnimationObject(duration);
            animationObject2.setAlpha(0.0f);
            animationObjects.add(animationObject2);

        } else if (type == 7) {

            // Uses the no-argument constructor and sets the time separately; rotation stays at 45
            // on all three keyframes while the clip sits one width to the right.
            AnimationObject animationObject = new AnimationObject();
            animationObject.setAtTime(0.0f);
            animationObject.setRotate(45);
            RectF show = new RectF(clipCentral);
            show.offset(show.width(), 0.0f);
            animationObject.setRectPosition(new RectF(show));
            animationObjects.add(animationObject);

            AnimationObject animationObject1 = new AnimationObject(duration / 2);

            animationObject1.setRotate(45);

            animationObjects.add(animationObject1);


            AnimationObject animationObject2 = new AnimationObject(duration);

            animationObject2.setRectPosition(new RectF(show));
            animationObject2.setRotate(45);
            animationObjects.add(animationObject2);

        } else if (type == 8) {
            AnimationObject animationObject = new AnimationObject(0.0f);
            RectF show = new RectF(clipCentral);
            // Starts one width to the right, accelerates into clipCentral at the midpoint, then
            // decelerates back out to the right.
            show.offset(show.width(), 0.0f);
            animationObject.setRectPosition(show);
            animationObjects.add(animationObject);

            AnimationObject animationObject1 = new AnimationObject(duration / 2);

            animationObject1.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
            animationObject1.setRectPosition(clipCentral);
            animationObjects.add(animationObject1);

            AnimationObject animationObject2 = new AnimationObject(duration);
            animationObject2.setRectPosition(new RectF(show));
            animationObject2.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
            animationObjects.add(animationObject2);


        } else if (type == 100) {
            KeyframeLoader loader = new KeyframeLoader();
            animationObjects = loader.loadAnimationObjects();

        } else if (type == 101) {
            // One keyframe per 0.06666667 time step. If duration is shorter than one step, count
            // is 0, the loop never runs, and the list stays empty.
            int count = (int) (duration / 0.06666667f);
            float step = 0.5f / count;
            // count / 2 is integer division. For count 10, step is 0.05, alphaStep is 0.2 and
            // rotateStep is 180.
            float alphaStep = 1.0f / (count / 2);
            // Guards only the integer division, which would throw when count is 0; the float
            // divisions above do not throw.
            int rotateStep = count > 0 ? 1800 / count : 0;
            for (int j = 0; j < count; j++) {
                AnimationObject animationObject = new AnimationObject(j * 0.06666667f);
                PointF p1 = new PointF(j * step, 0.0f);
                // Up to count/2, alpha rises by alphaStep per frame (0, 0.2, ... 1.0 for count
                // 10); after that it is 1.5 minus alphaStep per frame past the midpoint.
                if (j > count / 2) {
                    animationObject.setAlpha(1.5f - (j - count / 2) * alphaStep);
                } else {
                    animationObject.setAlpha(j * alphaStep);
                }
                animationObject.setRotate(rotateStep * j);
                // p1 slides along the top edge from x 0 toward 0.5, and the other corners are
                // derived from p1.x or fixed.
                animationObject.setShowPointFs(p1,
                        new PointF(1.0f, 0.0f),
                        new PointF(p1.x, 0.5f),
                        new PointF(0.8f, 1 - p1.x)
                );
                animationObjects.add(animationObject);
            }
        } else if (type == 102) {
            int count = (int) (duration / 0.06666667f);
            float step = 0.5f / count;
            float alphaStep = 1.0f / (count / 2);
            int rotateStep = count > 0 ? 1800 / count : 0;
            for (int j = 0; j < count; j++) {
                AnimationObject animationObject = new AnimationObject(j * 0.06666667f);
                // Same schedule as type 101, but p1 starts halfway down and the other three
                // corners sit in the lower part of the frame.
                PointF p1 = new PointF(j * step, 0.5f);
                if (j > count / 2) {
                    animationObject.setAlpha(1.5f - (j - count / 2) * alphaStep);
                } else {
                    animationObject.setAlpha(j * alphaStep);
                }
                animationObject.setRotate(rotateStep * j);
                animationObject.setShowPointFs(p1,
                        new PointF(1.0f, 0.6f),
                        new PointF(p1.x, 0.98f),
                        new PointF(0.9f, 0.85f)
                );
                animationObjects.add(animationObject);
            }
        } else {
            // Two keyframes, at 0 and duration/3. Alpha is 0.1 then 0.4, and rotation is 30 then
            // 146, because 350 * 1 / 3 truncates to 116. Each keyframe gets a 0.2-square at a
            // random position in [0,1).
            for (int i = 0; i < 2; i++) {
                AnimationObject animationObject = new AnimationObject(i * duration / 3);
                animationObject.setAlpha(0.3f * i + 0.1f);
                animationObject.setRotate(30 + 350 * i / 3);
                float x = (float) Math.random();
                float y = (float) Math.random();
                animationObject.setRectPosition(new RectF(x, y, x + 0.2f, y + 0.2f));
                animationObjects.add(animationObject);
            }
        }
        return animationObjects;
    }

    /**
     * 以中心点缩放矩形；缩放比例为负时返回原矩形的副本
     */
    private RectF scaleRect(RectF src, float scale) {
        // For scale 0.1 on (0,0,100,100), the centre is (50,50), giving (45,45,55,55); a negative
        // scale returns an unscaled copy instead.
        if (scale >= 0) {
            Matrix matrix = new Matrix();

            matrix.postScale(scale, scale, src.centerX(), src.centerY());
            RectF dst = new RectF();
            matrix.mapRect(dst, src);
            return dst;
        }
        return new RectF(src);
    }
}
