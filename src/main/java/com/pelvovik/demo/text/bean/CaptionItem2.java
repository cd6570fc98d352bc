/*
 * Pairs one caption's timing node with its word settings and a rect given as fractions of the
 * workspace, and builds key-frame animations from them. Items sort by begin time. buildAnimation
 * derives, from a given key, a new key whose rect is scaled to this caption's height and then slid
 * up or turned by 90 degrees. updateTimeline writes the collected keys, the time span and the rect
 * back into the WordInfoExt it returns.
 */
package com.pelvovik.demo.text.bean;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.models.AnimationObject;

import java.util.List;

public class CaptionItem2 implements Comparable<CaptionItem2> {



    //  当前文字内容 配置
    private final  WordInfoExt wordInfo;
    //    当前字幕配置
    private final TextNode textNode;

    /**
     * Normalized 0 to 1 rect; resetRect changes it in place, and createAnimation hands this same
     * object to the key.
     */
    private final RectF rect;

    public CaptionItem2(TextNode textNode, WordInfoExt wordInfoExt, RectF rectF) {
        this.textNode = textNode;
        this.wordInfo = wordInfoExt;
        this.rect=rectF;
    }


    /**
     * Works in workspace pixels and returns fractions again; here repetitions carries the extra
     * rotation in degrees (0, -90 or 90 from buildAnimation).
     */
    private RectF transformRect(RectF startRect, float y, int startRotate, boolean isBottom, int repetitions, float maxFontScale) {

        float width = (float) CommonStyleUtils.workspaceWidth;
        float height = (float) CommonStyleUtils.workspaceHeight;
        // 工作区坐标。
        RectF startMovieRect = new RectF(startRect.left * width, startRect.top * height, startRect.right * width, startRect.bottom * height);
        RectF rectRect = new RectF(this.rect.left * width, rect.top * height, this.rect.right * width, rect.bottom * height);
        RectF temp = new RectF();
        Matrix matrix = new Matrix();
        // mapRect stores the axis-aligned bounds of the rotated start rect, so temp is the box the
        // turned rect covers.
        matrix.postRotate(startRotate, startMovieRect.centerX(), startMovieRect.centerY());
        matrix.mapRect(temp, startMovieRect);
        matrix.reset();
        float bottom = rectRect.bottom;
        // With no extra turn, scaling is anchored at a bottom corner of this rect and then the
        // result is shifted by y, a fraction of the height.
        if (repetitions == 0) {
            if (isBottom)
                // 以左下角为缩放中心
                matrix.postScale(maxFontScale, maxFontScale, rectRect.left, bottom);
            else
                matrix.postScale(maxFontScale, maxFontScale, rectRect.right, bottom);
            // 从底部开始滑动。
            matrix.postTranslate(0, y * height);
        } else if (repetitions > 0) {
            // A positive turn pivots on the bottom-right corner and a negative one on the
            // bottom-left, so the text swings about the edge it shares with this rect.
            matrix.postScale(maxFontScale, maxFontScale, rectRect.right, bottom);
            matrix.postRotate(repetitions, rectRect.right, bottom);
        } else {
            matrix.postScale(maxFontScale, maxFontScale, rectRect.left, bottom);
            matrix.postRotate(repetitions, rectRect.left, bottom);
        }
        matrix.mapRect(temp, temp);
        matrix.reset();
        // Undoes both the extra turn and the start rotation about the new center, leaving the
        // unrotated rect that goes with the key's own rotate value.
        matrix.postRotate(-repetitions - startRotate, temp.centerX(), temp.centerY());
        matrix.mapRect(temp, temp);
        temp.set(temp.left / width, temp.top / height, temp.right / width, temp.bottom / height);
        return temp;
    }


    @Override
    public int compareTo(CaptionItem2 o) {
        // Orders items by begin time only, so equal begins compare as 0.
        return Float.compare(getBeginTime(), o.getBeginTime());
    }

    /*
    生成关键动画
     */
    public AnimationObject createAnimation() {
        AnimationObject animationObject = new AnimationObject();
        animationObject.setAtTime(0);
        animationObject.setRectPosition(rect);
        animationObject.setScale(wordInfo.getCaption().getScale());
        return animationObject;
    }


    public float getDuration() {
        return textNode.getEnd() - textNode.getBegin();
    }

    public float getEndTime() {
        return textNode.getEnd();
    }

    /*
    依照传入的AnimationObject生成新的关键动画
     */
    public AnimationObject buildAnimation(AnimationObject animationObject, int repetitions, boolean isBottom, float duration, float maxFontScale) {

        float y = 0f;
        int dRotate = 0;
        // 动画要回移
        if (repetitions == 1) {
            // 1 slides the text up by one rect height, or more when the font is enlarged; for
            // example height 0.1 with maxFontScale 1.5 gives y = -0.15. Other values besides 2 and
            // 3 leave y and dRotate at 0.
            y = -rect.height() * (maxFontScale > 1 ? maxFontScale : 1);
        } else if (repetitions == 2) {
            dRotate = -90;
        } else if (repetitions == 3) {
            dRotate = 90;
        }
        // Ratio that brings the given key's rect height to this caption's; for example 0.1 over
        // 0.2 gives 0.5, which also multiplies the key's scale.
        float scale = rect.height() / animationObject.getRectPosition().height();
        RectF rect = transformRect(animationObject.getRectPosition(), y, animationObject.getRotate(), isBottom, dRotate, scale);
        AnimationObject animation = new AnimationObject();
        // The key is placed duration seconds before this caption begins, so the move ends when it
        // starts.
        animation.setAtTime(getBeginTime() - duration);
        animation.setRectPosition(rect);
        animation.setScale(animationObject.getScale() * scale);
        animation.setRotate(dRotate + animationObject.getRotate());
        return animation;
    }

    public RectF getRect() {
        return rect;
    }


    public float getBeginTime() {
        return textNode.getBegin();
    }

    public boolean isTextEmpty() {
        return TextUtils.isEmpty(wordInfo.getText());
    }

    /*更新时间线和关键动画
     * @param end 结束时间
     * @param keys 关键动画
     */
    public WordInfoExt updateTimeline(float end, List<AnimationObject> keys) {
        // The span runs from this caption's begin to the given end, not its own end, so a caption
        // can stay until a later one takes over.
        wordInfo.setTimeline(TimeUtils.toTimelineUnit(textNode.getBegin()), TimeUtils.toTimelineUnit(end));
        wordInfo.getCaption().setAutoSize(true);
        wordInfo.getCaption().refreshShowRectF(rect, true);
        AnimInfo animInfo = wordInfo.getAnimIn();

        if (keys.size() > 1) {
            wordInfo.getCaption().setKeyAnimate(keys);
            if (animInfo != null){
                // With several keys, the entry animation takes 90% of the time to the second key,
                // capped at 1; a second key at 0.8 gives 0.72, one at 2 gives 1.
                animInfo.setAnimDuration(Math.min(1, keys.get(1).getAtTime() * 0.9f));
            }
        } else {
            if (animInfo != null) {
                float duration = getDuration();

                // With one key or none, the entry animation takes 90% of the caption's own length,
                // capped at 1.
                animInfo.setAnimDuration(Math.min(1, duration * 0.9f));

            }

        }
        return wordInfo;
    }



    /**
     * 把区域移到画面的下方，左右各留 0.1 的边距。
     *
     * @param height 高度
     */
    public void resetRect(float height) {
        // Shifts the rect so its left edge is 0.1 and its bottom is height, then stretches right
        // to 0.9; for example (0.3, 0.2, 0.6, 0.3) with height 0.95 becomes (0.1, 0.85, 0.9,
        // 0.95).
        rect.offset(0.1f - rect.left, height - rect.bottom);
        rect.right = 0.9f;
    }


}
