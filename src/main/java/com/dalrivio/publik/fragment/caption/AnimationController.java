/*
 * Builds per-word caption animation timelines and, at playback time, turns them into the four
 * rotated corner points shown by a CaptionDrawRect. setupAnimations, setupWord and buildAnimations
 * un-rotate a word's stored corners into a pixel rectangle. addAnimations then splits the word's
 * time span into an optional entry step, a resting step and an optional exit step, and stores that
 * IAnim list on the word. updateFrame and updateHighlight later pick the word active at a given
 * time, and frameParamAt interpolates the matching step into corner points. The current word and
 * the word list persist between calls as fallbacks for updateFrame.
 */
package com.dalrivio.publik.fragment.caption;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionAnimation.CaptionAnimationType;
import com.dalrivio.publik.model.IAnim;
import com.dalrivio.publik.model.IFrameParam;
import com.pelvovik.model.WordInfo;
import com.dalrivio.publik.ui.CaptionDrawRect;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕动画
 * 自动计算动画
 *
 * @hide
 */
public class AnimationController {
    /**
     * Receives the corner points of whichever word is active and is hidden by updateFrame when no
     * candidate word covers the time.
     */
    private CaptionDrawRect drawRect;

    /**
     * Video size in pixels; createAnimStep and placeRectAt use it to convert push points between
     * normalized and pixel coordinates.
     */
    private VirtualVideo.Size videoSize = new VirtualVideo.Size(0, 0);
    /**
     * Shared by every frameParamAt call and reset before each use, so the mapped corners are
     * copied out into new PointF objects.
     */
    private Matrix matrix = new Matrix();
    /**
     * Extra time weight added to the entry and exit durations when addAnimations decides whether
     * they must be shrunk to fit a word.
     */
    public static final int PADDING = TimeUtils.secondsToMs(2f);
    /**
     * Fallback list scanned in order by updateFrame when neither the passed word nor currentWord
     * is active.
     */
    private List<WordInfo> words = new ArrayList<>();
    /**
     * Last word set up by setupAnimations; updateFrame checks it second, updateHighlight checks
     * only it, and clearCurrent drops it.
     */
    private WordInfo currentWord;

    public AnimationController(int videoWidth, int videoHeight, CaptionDrawRect drawRect) {
        videoSize.set(videoWidth, videoHeight);
        this.drawRect = drawRect;
    }

    /**
     * Accepts exactly four corner points only, otherwise leaves the word untouched. The duration
     * is end minus start truncated to int. The word's animation list is replaced before it becomes
     * currentWord.
     */
    public void setupAnimations(WordInfo word, List<PointF> pointFList, CaptionAnimation animation) {
        if (pointFList == null || pointFList.size() != 4) {
            return;
        }

        int time = (int) (word.getEnd() - word.getStart());
        int rotateAngle = (int) word.getRotateAngle();
        final ArrayList<IAnim> list = new ArrayList<IAnim>();
        final Rect rect = toPixelRect(rotateAngle, pointFList);
        addAnimations(rotateAngle, rect, animation, time, word, list);
        word.setAnimList(list);

        currentWord = word;
    }

    /**
     * Same as setupAnimations, using the word's own corner points and caption animation.
     */
    public void setupWord(WordInfo wordInfo) {
        setupAnimations(wordInfo, wordInfo.getListPointF(), wordInfo.getCaptionAnimation());
    }

    /**
     * Treats corners 0 and 2 as opposite corners and rotates both by the negative word angle about
     * their midpoint, undoing the word's rotation to get an axis-aligned rectangle. With angle 0,
     * corners (10.7, 20.2) and (110.9, 60.5) give Rect(10, 20, 110, 60) because coordinates are
     * truncated. Returns null for a null or empty list.
     */
    private Rect toPixelRect(int rotateAngle, List<PointF> list) {
        if (list == null || list.size() == 0)
            return null;

        final PointF p0 = list.get(0); // leftTop
        final PointF p2 = list.get(2); // rightBottom

        float[] t0 = new float[2], t1 = new float[2];
        Matrix r = new Matrix();
        r.postRotate(-rotateAngle, (p2.x + p0.x) / 2f, (p2.y + p0.y) / 2f);
        r.mapPoints(t0, new float[]{p0.x, p0.y});
        r.mapPoints(t1, new float[]{p2.x, p2.y});
        return new Rect((int) t0[0], (int) t0[1], (int) t1[0], (int) t1[1]);
    }

    // 清除当前高亮
    public void clearCurrent() {
        // Afterwards updateFrame skips straight from the passed word to the word list, and
        // updateHighlight does nothing until setupAnimations runs again.
        currentWord = null;
    }

    public void setWords(List<WordInfo> infos) {
        // Keeps the caller's list reference; updateFrame reads it on each call.
        this.words = infos;
    }

    /**
     * Like setupAnimations but without the four-point check and without changing currentWord; a
     * word with no corner points keeps its previous animation list.
     */
    public void buildAnimations(WordInfo wordInfo) {
        CaptionAnimation animation = wordInfo.getCaptionAnimation();
        int time = (int) (wordInfo.getEnd() - wordInfo.getStart());

        final ArrayList<IAnim> list = new ArrayList<IAnim>();
        final int rotateAngle = (int) wordInfo.getRotateAngle(); //旋转
        final Rect rect = toPixelRect(rotateAngle, wordInfo.getListPointF());//矩形
        if (rect != null) {
            addAnimations(rotateAngle, rect, animation, time, wordInfo, list);
            wordInfo.setAnimList(list);
        }
    }

    /**
     * 调整动画, 出入场动画可能重叠
     *
     * @param rotateAngle 角度
     * @param rect        像素矩形
     * @param animation   动画
     */
    private void addAnimations(int rotateAngle, Rect rect, CaptionAnimation animation, int time,
                               WordInfo info, List<IAnim> list) {
        // With no caption animation the list stays empty, and callers still store it. frameParamAt
        // then finds no step and returns null for that word.
        if (animation == null)
            return;

        // 时间重设,排除重叠
        int inDuration = TimeUtils.secondsToMs(animation.getInDuration());
        int outDuration = TimeUtils.secondsToMs(animation.getOutDuration());
        int total = inDuration + outDuration + PADDING;
        // When entry, exit and PADDING together reach the word length, entry and exit are scaled
        // by time/total, so their sum stays below the word length and the resting step keeps the
        // rest. Example with PADDING at 2000: 1000 ms in and 1000 ms out for a 3000 ms word give a
        // total of 4000, so in and out each become 750 and the resting step gets 1500.
        if (total >= time) {
            inDuration = inDuration * time / total;
            outDuration = time * outDuration / total;
        }

        // One rectangle is the final shape of every step; moving or zooming steps only vary their
        // start or end rectangle relative to it.
        final RectF rectF = new RectF(rect); //当前矩形
        // disf is the word's resting scale; zoom steps replace it with ranges 0 to disf on entry
        // and disf to 0 on exit.
        final float disf = info.getDisf();
        // start advances past the entry step, so the resting step begins exactly where entry ends.
        int start = (int) info.getStart();

        // 入场动画
        if (inDuration > 0 && animation.getAnimationType() != null) {
            // Entry starts at the word start and lasts inDuration; it is skipped when that
            // duration is zero or no entry type is set.
            final IAnim anim = createAnimStep(rotateAngle, disf, animation,
                    animation.getAnimationType(), true, rectF, start, start + inDuration);
            list.add(anim);
            start += inDuration;
        }

        // 常驻
        IAnim anim2 = createAnim(rotateAngle);
        // The resting step keeps the word's angle and scale at both ends.
        anim2.setScale(disf, disf);
        // The resting step ends before the exit step only when an exit type exists; otherwise it
        // lasts to the word end even if outDuration is non-zero.
        if (animation.getAnimationTypeOut() != null) {
            anim2.setTimelineRange(start, (int) (info.getEnd() - outDuration)); //时间
        } else { //出去动画为空
            anim2.setTimelineRange(start, (int) info.getEnd());
        }
        anim2.setShowRectangle(rectF, rectF); //最终矩形
        list.add(anim2);

        // 退场
        if (outDuration > 0 && animation.getAnimationTypeOut() != null) {
            // The exit step fills the last outDuration ms and ends exactly at the word end.
            int end = (int) info.getEnd();
            final IAnim anim = createAnimStep(rotateAngle, disf, animation,
                    animation.getAnimationTypeOut(), false, rectF,
                    end - outDuration, end);
            list.add(anim);
        }
    }

    /**
     * When currentWord covers currentTime (both bounds inclusive), pushes the caption object's
     * points to drawRect rather than animated ones. Otherwise drawRect is left unchanged.
     */
    public void updateHighlight(int currentTime) {
        if (currentWord != null &&
                currentWord.getStart() <= currentTime &&
                currentTime <= currentWord.getEnd()) {
            drawRect.setPoints(currentWord.getCaptionObject().getListPoint());
        }
    }

    /**
     * 贴图动画
     */
    public void updateFrame(int time, WordInfo word) {
        // Priority order: the passed word, then currentWord, then the first active entry in words.
        // The first match wins, so overlapping words are never drawn together.
        boolean drawn = false;

        if (word != null) {
            drawn = drawIfActive(time, word);
        }

        if (!drawn) {
            drawn = drawIfActive(time, currentWord);
        }

        if (!drawn) {
            for (int i = 0, count = words.size(); i < count; i++) {
                final WordInfo info = words.get(i);
                if (drawIfActive(time, info)) {
                    drawn = true;
                    break;
                }
            }
        }

        // 没有字幕不能显示
        if (!drawn) {
            // Hides the frame only when no candidate covers the time.
            drawRect.setVisibleUI(false);
        }
    }

    /**
     * 当前时间字幕需要显示时更新边框
     *
     * @return true if the word is active at ms
     */
    private boolean drawIfActive(int ms, WordInfo word) {
        //显示边框,在当前
        if (word != null && word.getStart() <= ms && ms <= word.getEnd()) {
            // A word covering ms counts as active even when frameParamAt returns null. For
            // example, at ms equal to the word end no half-open step matches. The frame then keeps
            // its previous points, but updateFrame still stops searching.
            IFrameParam param = frameParamAt(word, ms);
            if (param != null)
                drawRect.setPoints(param.getList());

            return true;
        }

        return false;
    }

    /**
     * 获取对应位置的帧参数
     *
     * @param wordInfo 当前帧参数
     * @param ms       当前毫秒
     * @return 参数
     */
    public IFrameParam frameParamAt(WordInfo wordInfo, int ms) {
        if (wordInfo == null)
            return null;

        // A null list means animations were never built, so the stored corners, angle and scale
        // are returned with fraction 1. A non-null list returns the first step covering ms, or
        // null when no step does.
        List<IAnim> animList = wordInfo.getAnimList();  //时间, 播放中
        if (animList != null) { //分时段, 动画时间段
            for (int i = 0, count = animList.size(); i < count; i++) {
                IAnim anim = animList.get(i);
                // Ranges are half-open, so at a shared boundary the later step wins. Example: for
                // a step from 1000 to 1750 whose getDuration() is 750, ms 1300 gives fraction 0.4.
                if (anim.getLineFrom() <= ms && ms < anim.getLineTo()) { //最大 最小
                    float fraction = (ms - anim.getLineFrom() + 0f) / anim.getDuration(); //分数
                    RectF rectF = anim.getCurrentRect(fraction);
                    float angle = anim.getCurrentAngle(fraction);

                    //矩阵
                    matrix.reset();
                    // Rotates the interpolated rectangle about its own center. Corners are mapped
                    // in the order left-top, left-bottom, right-bottom, right-top, and that order
                    // carries into the returned list.
                    matrix.postRotate(angle, rectF.centerX(), rectF.centerY());
                    float[] kv = new float[8];
                    matrix.mapPoints(kv,
                            new float[]{
                                    rectF.left, rectF.top, // 左上
                                    rectF.left, rectF.bottom, // 左下
                                    rectF.right, rectF.bottom, // 右下
                                    rectF.right, rectF.top,
                            });// 右上

                    //四个点
                    List<PointF> rectList = new ArrayList<>();
                    rectList.add(new PointF(kv[0], kv[1]));
                    rectList.add(new PointF(kv[2], kv[3]));
                    rectList.add(new PointF(kv[4], kv[5]));
                    rectList.add(new PointF(kv[6], kv[7]));

                    //泛化参数
                    return new IFrameParam(fraction, rectList, angle, anim.getScale(fraction));
                }
            }
            // 区间外
        } else {
            return new IFrameParam(1.f, wordInfo.getListPointF(),
                    wordInfo.getRotateAngle(), wordInfo.getDisf());
        }

        return null;
    }

    /**
     * 默认动画
     */
    private IAnim createAnim(int rotateAngle) {
        // Start and end angles are equal, so no step built here rotates over time.
        final IAnim anim = new IAnim();
        anim.setShowAngle(rotateAngle, rotateAngle);
        return anim;
    }


    private IAnim createAnimStep(int rotateAngle, float disf, CaptionAnimation animation,
                                 CaptionAnimationType type, boolean inAnim, RectF bounds,
                                 int from, int to) {
        // Every step starts with the word's scale at both ends; zoom steps then overwrite it.
        IAnim anim = createAnim(rotateAngle);
        anim.setTimelineRange(from, to);
        anim.setScale(disf, disf);
        // Zoom in goes from the bounds scaled by getZoomIn to the bounds while scale goes from 0
        // to disf. Zoom out mirrors this with getZoomOut.
        if (type == CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) { //缩放
            if (inAnim) {
                anim.setShowRectangle(scaleRect(bounds, animation.getZoomIn()), bounds);//缩放
                anim.setScale(0, disf);

            } else {
                anim.setScale(disf, 0);
                anim.setShowRectangle(bounds, scaleRect(bounds, animation.getZoomOut()));
            }
        } else if (type == CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) { //移动动画
            if (inAnim) {
                PointF p = null;

                //目前没有中心坐标
                p = animation.getPushStartPointF();
                // With no push start point, the bounds center is normalized by video size, which
                // placeRectAt maps back to the same spot, so the step does not move.
                if (p == null) {
                    p = new PointF(bounds.centerX() / videoSize.width, bounds.centerY() / videoSize.height);
                }
                anim.setShowRectangle(placeRectAt(bounds, p), bounds);
            } else {
                PointF p = null;
                // 目前底部点没有中心坐标
                p = animation.getPushEndPointF();
                // Same fallback for the exit end point: the rectangle stays where it is.
                if (p == null) {
                    p = new PointF(bounds.centerX() / videoSize.width, bounds.centerY() / videoSize.height);
                }
                anim.setShowRectangle(bounds, placeRectAt(bounds, p));
            }
        } else if (type == CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) { //展开动画
            // Expand, fade and every other type keep the bounds at both ends, so their rectangle
            // does not change during the step.
            anim.setShowRectangle(bounds, bounds);
        } else if (type == CaptionAnimationType.MO_ANIMATION_TYPE_FADE) { //渐隐渐现
            anim.setShowRectangle(bounds, bounds);
        } else { // HOLD
            anim.setShowRectangle(bounds, bounds);
        }
        return anim;
    }

    // pf 归一化坐标
    private RectF placeRectAt(RectF bounds, PointF pf) {
        // pf is a normalized center, and the result keeps the size of bounds. Example: video
        // 1920x1080, pf (0.5, 0.5) and bounds 200x100 give (860, 490, 1060, 590). A null pf
        // returns a new copy of bounds.
        if (pf != null) {
            float width = bounds.width();
            float height = bounds.height();
            float left = videoSize.width * pf.x;
            float top = videoSize.height * pf.y;
            return new RectF(left - width / 2, top - height / 2, left + width / 2, top + height / 2);
        }

        return new RectF(bounds);
    }

    // 缩放
    private RectF scaleRect(RectF bounds, float zoom) {
        // Scales about the center; zoom 0 collapses the rectangle to its center point, which the
        // next step widens. A negative zoom returns a new copy of bounds.
        if (zoom >= 0) {
            final Matrix zoomMatrix = new Matrix();
            zoomMatrix.postScale(zoom, zoom, bounds.centerX(), bounds.centerY());
            final RectF result = new RectF();
            zoomMatrix.mapRect(result, bounds);

            float width = result.width();
            float height = result.height();
            // Sides under 1.6 are raised to 1.6, growing right and down from the left-top corner,
            // so the rectangle is never empty.
            if (width < 1.6f || height < 1.6f) {
                // 保证最小尺寸, 从左上角展开
                result.set(result.left, result.top,
                        result.left + Math.max(1.6f, width),
                        result.top + Math.max(1.6f, height));
            }
            return result;
        }

        return new RectF(bounds);
    }
}
