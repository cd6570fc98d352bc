/*
 * Timeline block for one caption word, holding a WordInfoExt and mirroring its start, end and
 * level into the base timeline state through restore(). Drag edits stay in that base state until
 * apply() writes them back to the word, compacts its keyframe animation and refreshes it. Drawing
 * runs through onDrawData, which draws icons, text and the in/out animation arrows, and
 * onDrawOther, which draws keyframe markers only while selected with touch released. split() and
 * onCopy() build new WordInfoExt objects and hand them to mListener.onAdd.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.EditAnimationSync;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.List;

public class TimeDataExtWord extends TimeDataInfo<WordInfoExt> {

    /**
     * Horizontal inset of the animation arrows from each block edge; the 40 used in drawAnim is
     * twice this value.
     */
    private final static int PADDING_START_END = 20;
    /**
     * Distance of the arrow row above the block's bottom edge.
     */
    private final static int PADDING_BUTTON = 18;
    private final WordInfoExt mWordInfo;

    /**
     * Starts at 0x0 and changes only through setWidthHeight.
     */
    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);
    private final Paint mPaint = new Paint();
    private final Bitmap mBindBmp;
    private final RectF mRectF = new RectF();

    public TimeDataExtWord(Context context, WordInfoExt wordInfo, int index) {
        super(context);
        mBindBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bind);
        mWordInfo = wordInfo;
        mIsExtractWord = wordInfo.getIsExtractWord();
        mId = wordInfo.getId();
        if (mIsExtractWord) {
            mColor = UiSizeConfig.extractTextTemplatesColor;
        } else {
            mColor = UiSizeConfig.textsColor;
        }
        // Base duration in ms, e.g. start 2000 and end 5000 give 3000.
        mTime = wordInfo.getEnd() - wordInfo.getStart();
        mIndex = index;
        mType = 3002;
        mLevel = wordInfo.getLevel();
        // Must follow the assignment of mWordInfo, because restore() reads level and times from
        // it.
        restore();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
    }


    /**
     * Backs copy(): the new block shares the same WordInfoExt instance, so applying either block
     * writes to the same word, while its own bitmap and paint are created anew.
     */
    private TimeDataExtWord(TimeDataExtWord other) {
        super(other.mContext);
        mBindBmp = BitmapFactory.decodeResource(other.mContext.getResources(), R.drawable.ic_bind);
        mIsExtractWord = other.mIsExtractWord;
        mId = other.mId;
        mColor = other.mColor;
        mName = other.mName;
        mBitmap = other.mBitmap;
        mTime = other.mTime;
        mIndex = other.mIndex;
        mType = other.mType;
        mLevel = other.mLevel;
        // Takes the other block's current, possibly dragged, timeline rather than the word's
        // stored times.
        setTimeLine(other.getTimelineStart(), other.getTimelineEnd());
        mWordInfo = other.mWordInfo;

        setWidthHeight(mOutputSize.width, mOutputSize.height);

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
    }

    public void setWidthHeight(int width, int height) {
        mOutputSize.set(width, height);
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // With tracking enabled no keyframe markers are drawn.
        if (mWordInfo.isEnableTracking())
            return;
        //如果有关键帧 在画笔映射位子
        List<AnimationObject> keys = mWordInfo.getCaption().getKeyFrameAnimateList();
        if (keys != null) {
            // The first and last entries are skipped, so only inner keyframes get markers; a list
            // of 4 draws indices 1 and 2.
            for (int i = 1; i < keys.size() - 1; i++) {
                AnimationObject keyframe = keys.get(i);
                // Keyframe times are seconds relative to the word start, converted here to
                // absolute timeline ms.
                int time = mWordInfo.getStart() + TimeUtils.s2ms(keyframe.getAtTime());
                drawKeyframeItem(canvas, time, i);
            }
        }

    }

    @Override
    public boolean isFreshKeyframe(int linePainterTime) {
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationObject> keys = mWordInfo.getCaption().getKeyFrameAnimateList();
            if (keys == null)
                return false;
            // Made relative to the word start to match keyframe times converted from getAtTime().
            int time = linePainterTime - mWordInfo.getStart();
            for (int i = 1; i < keys.size() - 1; i++) {
                AnimationObject keyframe = keys.get(i);
                int x = TimeUtils.s2ms(keyframe.getAtTime());
                if (judgeKey(x, time))
                    return true;
            }
            return false;
        } else {
            int centerTime = calculationTime((int) mCurrentKeyRectF.centerX());
            return Math.abs(linePainterTime - centerTime) > TimeDataInfo.KEYFRAME_RANGE;
        }
    }

    @Override
    public int getOldLevel() {
        return mWordInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return mWordInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mWordInfo.getEnd();
    }

    @Override
    public WordInfoExt getData() {
        return mWordInfo;

    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Animation arrows appear only once the finger is lifted.
        if (mTouchStatue == TOUCH_STATUE_UP)    //在松手的时候，画动画时间
            drawAnim(canvas);
        // Icons are 20px squares inset 10px, laid left to right: the volume icon when isCV(), then
        // the bind icon shifted past it.
        float currentX = mDrawRectF.left;
        if (mWordInfo.isCV()) {
            mRectF.set(currentX + 10, mDrawRectF.top + 10, currentX + 30, mDrawRectF.top + 30);
            currentX = mRectF.right;
            canvas.drawBitmap(mVolumeBmp, null, mRectF, null);
        }

        if (mWordInfo.isBindScene()) {
            mRectF.set(currentX + 10, mDrawRectF.top + 10, currentX + 30, mDrawRectF.top + 30);
            canvas.drawBitmap(mBindBmp, null, mRectF, null);
        }

        CaptionItem captionItem = mWordInfo.getCaptionItem();
        if (captionItem != null) {
            int[] dataHeight = PaintUtils.getHeight(mDataPaint);
            // Baseline sits at the vertical center of the block, offset by the second value from
            // PaintUtils.getHeight.
            float baseLineY = mDrawRectF.bottom - mDrawRectF.height() / 2 + dataHeight[1];
            // Fallback order: the text content, then the hint, then the please_sub_hint string
            // when both are empty.
            String content = "";
            if (TextUtils.isEmpty(captionItem.getTextContent())) {
                if (TextUtils.isEmpty(captionItem.getHintContent())) {
                    content = mContext.getString(R.string.please_sub_hint);
                } else {
                    content = captionItem.getHintContent();
                }
            } else {
                content = captionItem.getTextContent();
            }
            // mName is rewritten on every draw from the caption item's current content.
            mName = content;
            mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
            float textX = mDrawRectF.left + 10 + mTextRect.width() / 2f;
            mDataPaint.setColor(Color.WHITE);
            canvas.drawText(mName, textX, baseLineY, mDataPaint);
        }

    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP)
            drawFrame(canvas);
    }

    @Override
    public void restore() {
        // Discards uncommitted drag changes by reloading level and times from the word.
        setLevel(mWordInfo.getLevel());
        setTimeLine(mWordInfo.getStart(), mWordInfo.getEnd());

    }

    @Override
    public void apply(boolean isLevelRefresh) {
        if (isLevelRefresh)
            mWordInfo.setLevel(mLevel);
        mWordInfo.setTimeline(getTimelineStart(), getTimelineEnd());
        EditAnimationSync.compactCaptionKeyAnimate(mWordInfo);
        mWordInfo.refresh(false);
    }

    @Override
    public int delete() {
        super.delete();
        // Returns the constant 3 after the base cleanup; the filter block returns 6.
        return 3;
    }

    @Override
    public TimeDataInfo<WordInfoExt> copy() {
        return new TimeDataExtWord(this);
    }

    @Override
    public boolean onCopy(int newEndTime) {
        WordInfoExt info = mWordInfo.copy();
        // The copy drops speech path and CV flag, gets a fresh copy id and level -1.
        info.setSpeechPath(null);
        info.setCV(false);
        info.setId(TimeUtils.newIdForCopy());
        info.setLevel(-1);
        int start = mListener.getCurrentPosition();
        int end = start + mWordInfo.getDuration();
        if (newEndTime > 0 && end > newEndTime)
            end = newEndTime;
        if (end <= start)
            return false;
        info.setTimeline(start, end);
        info.refresh(true);
        mListener.onAdd(info, true);
        return true;
    }

    @Override
    public void setRealLevel(int level) {
        mWordInfo.setLevel(mLevel);
    }

    @Override
    public String toString() {
        return "TimeDataExtWord{" +
                "mWordInfo=" + mWordInfo.getText() +
                ", mRectF=" + mRectF +
                '}';
    }


    /**
     * A group animation draws one arrow across the whole block; otherwise the in arrow grows
     * rightwards from the left inset and the out arrow leftwards from the right inset, each scaled
     * by its share of the word duration.
     */
    private void drawAnim(Canvas canvas) {
        AnimInfo animIn = mWordInfo.getAnimIn();
        AnimInfo animOut = mWordInfo.getAnimOut();
        AnimInfo animGroup = mWordInfo.getAnimGroup();
        float y = mDrawRectF.bottom - PADDING_BUTTON;
        float startX = mDrawRectF.left + PADDING_START_END;
        if (animGroup != null) {
            drawAL(canvas, startX, y, mDrawRectF.right - PADDING_START_END, y);
        } else {
            mPaint.setColor(Color.WHITE);
            if (animIn != null) {
                // Width 240 leaves 200px; an in animation of 1s on a 4000ms word gives
                // 1000/4000*200 = 50, ending 50px past startX.
                float endX = TimeUtils.s2ms(animIn.getAnimDuration()) * 1f / mWordInfo.getDuration() * (mDrawRectF.width() - 40) + startX;
                drawAL(canvas, startX, y, endX, y);
            }
            if (animOut != null) {
                float endX = TimeUtils.s2ms(animOut.getAnimDuration()) * 1f / mWordInfo.getDuration() * (mDrawRectF.width() - 40);
                endX = mDrawRectF.right - PADDING_START_END - endX;
                drawAL(canvas, mDrawRectF.right - PADDING_START_END, y, endX, y);
            }
        }
    }

    /**
     * Draws an arrow from (sx,sy) to (ex,ey). arrowLength is 17, the length of the head's two
     * wings, which are rotated to either side of the shaft. The shaft stops arrowLength / 2 = 8.5
     * px short of the tip, on the side where the start lies.
     */
    private void drawAL(Canvas canvas, float sx, float sy, float ex, float ey) {
        double arrowAngle = Math.atan(0.5333333333333333);
        double arrowLength = Math.sqrt(17 * 17);
        // The shaft direction rotated to each side and rescaled to arrowLength; subtracting these
        // from the tip gives the head's two back corners.
        double[] pointA = rotateVec(ex - sx, ey - sy, arrowAngle, true, arrowLength);
        double[] pointB = rotateVec(ex - sx, ey - sy, -arrowAngle, true, arrowLength);
        double x1 = ex - pointA[0];
        double y1 = ey - pointA[1];

        double x2 = ex - pointB[0];
        double y2 = ey - pointB[1];

        if (sx > ex) {
            canvas.drawLine(sx, sy, (float) (ex + arrowLength / 2), ey, mPaint);
        } else {
            canvas.drawLine(sx, sy, (float) (ex - arrowLength / 2), ey, mPaint);
        }

        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo((float) x1, (float) y1);
        triangle.lineTo((float) x2, (float) y2);
        triangle.close();
        canvas.drawPath(triangle, mPaint);
    }

    /**
     * Rotates (px, py) by ang with the standard 2D rotation; only when isChLen is set is the
     * result rescaled to newLen, otherwise the returned array stays at zeros.
     */
    private double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {

        double[] vec = new double[2];
        double mathstr[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        mathstr[0] = Math.cos(ang) * px - Math.sin(ang) * py;
        mathstr[1] = Math.sin(ang) * px + Math.cos(ang) * py;

        if (isChLen) {
            // Length of the rotated vector, used to normalize it before scaling to newLen.
            double d = Math.sqrt(mathstr[0] * mathstr[0] + mathstr[1]
                    * mathstr[1]);
            vec[0] = mathstr[0] / d * newLen;
            vec[1] = mathstr[1] / d * newLen;
        }

        return vec;

    }


    @Override
    public boolean split() {
        WordInfoExt newWordInfoExt = mWordInfo.copy();
        newWordInfoExt.setId(TimeUtils.newId());
        newWordInfoExt.setTimeline(mListener.getCurrentPosition(), newWordInfoExt.getEnd());
        // Must run before splitWordInfoExt, which uses the original's shortened duration as the
        // cut point for keyframes.
        mWordInfo.setTimeline(mWordInfo.getStart(), mListener.getCurrentPosition());
        splitWordInfoExt(mWordInfo, newWordInfoExt);

        AnimInfo animIn = mWordInfo.getAnimIn();
        if (animIn != null) {
            animIn.setAnimDuration(Math.min(animIn.mAnimDuration, TimeUtils.ms2s(mWordInfo.getDuration())));
        }
        mWordInfo.setAnim(animIn, null, mWordInfo.getAnimGroup());

        AnimInfo newAnimOut = newWordInfoExt.getAnimOut();
        if (newAnimOut != null) {
            // Clamped to the new piece's length: word 0..6000 cut at 2000 leaves 4000ms, so a 5s
            // out animation becomes 4s.
            newAnimOut.setAnimDuration(Math.min(newAnimOut.mAnimDuration, TimeUtils.ms2s(newWordInfoExt.getDuration())));
        }
        newWordInfoExt.setAnim(null, newAnimOut, newWordInfoExt.getAnimGroup());

        // The new word is refreshed with true and the original with false before the new one is
        // added through the listener.
        newWordInfoExt.refresh(true);
        mWordInfo.refresh(false);
        mListener.onAdd(newWordInfoExt, false);

        return true;
    }

    /**
     * Splits the inner keyframes at the old word's new duration: keys at or past it move to the
     * new word, shifted back by that duration, and each non-empty side gets boundary keys at 0 and
     * at its own duration; an empty side gets a null key list.
     */
    private void splitWordInfoExt(WordInfoExt oldWordInfo, WordInfoExt newWordInfo) {

        List<AnimationObject> animationObjectList = oldWordInfo.getCaption().getKeyFrameAnimateList();
        if (animationObjectList != null && animationObjectList.size() > 0) {
            List<AnimationObject> oldList = new ArrayList<>();
            List<AnimationObject> newList = new ArrayList<>();
            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                AnimationObject animationObject = animationObjectList.get(i);
                if (animationObject.getAtTime() >= TimeUtils.ms2s(oldWordInfo.getDuration())) {
                    // Mutates the shared AnimationObject in place; with a 2s cut a key at 3.5s
                    // becomes 1.5s.
                    animationObject.setAtTime(animationObject.getAtTime() - TimeUtils.ms2s(oldWordInfo.getDuration()));
                    newList.add(animationObject);
                } else {
                    oldList.add(animationObject);
                }
            }
            if (oldList.size() > 0) {
                AnimationObject firstAnimationObject = oldList.get(0);
                AnimationObject firstObject = new AnimationObject(0f);
                firstObject.setRectPosition(firstAnimationObject.getRectPosition());
                firstObject.setRotate(firstAnimationObject.getRotate());
                firstObject.setScale(firstAnimationObject.getScale());

                AnimationObject lastAnimationObject = oldList.get(oldList.size() - 1);
                AnimationObject lastObject = new AnimationObject(TimeUtils.ms2s(oldWordInfo.getDuration()));
                // The old list's closing key and the new list's opening key both take the old
                // word's show rect, so position matches on both sides of the cut.
                lastObject.setRectPosition(oldWordInfo.getShowRectF());
                lastObject.setRotate(lastAnimationObject.getRotate());
                lastObject.setScale(lastAnimationObject.getScale());

                oldList.add(0, firstObject);
                oldList.add(lastObject);
                oldWordInfo.getCaption().setKeyAnimate(oldList);
            } else {
                oldWordInfo.getCaption().setKeyAnimate(null);
            }
            if (newList.size() > 0) {
                AnimationObject firstAnimationObject = newList.get(0);
                AnimationObject firstObject = new AnimationObject(0f);
                firstObject.setRectPosition(oldWordInfo.getShowRectF());
                firstObject.setRotate(firstAnimationObject.getRotate());
                firstObject.setScale(firstAnimationObject.getScale());

                AnimationObject lastAnimationObject = newList.get(newList.size() - 1);
                AnimationObject lastObject = new AnimationObject(TimeUtils.ms2s(newWordInfo.getDuration()));
                lastObject.setRectPosition(lastAnimationObject.getRectPosition());
                lastObject.setRotate(lastAnimationObject.getRotate());
                lastObject.setScale(lastAnimationObject.getScale());

                newList.add(0, firstObject);
                newList.add(lastObject);
                newWordInfo.getCaption().setKeyAnimate(newList);

            } else {
                newWordInfo.getCaption().setKeyAnimate(null);
            }
        }
    }
}
