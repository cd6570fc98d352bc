/*
 * Shows a StickerInfo as a timeline block that draws its bitmap, arrows for its in, out or group
 * animation, and markers for caption keyframes. Range and level edits stay on the block until
 * apply() does three things in order: it shifts and trims the captions' keyframes to the new
 * range, writes the range and level into the StickerInfo, and pushes the captions to the editor
 * video. split() and onCopy() create StickerInfo copies, rebuild their caption objects through
 * StickerExportHandler using the stored width and height, then pass them to the listener's onAdd.
 * Block and sticker times are milliseconds, while keyframe times are seconds counted from the
 * sticker's start.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.StickerExportHandler;
import com.tradplus.ads.EditAnimationSync;
import com.alvaza.VirtualVideo;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class TimeDataSticker extends TimeDataInfo<StickerInfo> {

    private final StickerInfo mStickerInfo;
    /**
     * Sizes handed to StickerExportHandler on export; as int fields they stay 0 until
     * setVirtualVideo sets them.
     */
    private int mWidth, mHeight;

    /**
     * Unlike the other constructors, this one sets no name; the paint configured at its end draws
     * the animation arrows.
     */
    public TimeDataSticker(Context context, StickerInfo stickerInfo, int index) {
        super(context);
        mStickerInfo = stickerInfo;
        mId = stickerInfo.getId();
        mColor = UiSizeConfig.stickerColor;
        mTime = stickerInfo.getEnd() - stickerInfo.getStart();
        mIndex = index;
        mType = 31;
        mLevel = mStickerInfo.getLevel();
        restore();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
    }

    /**
     * Field initializers run before any constructor body, so this paint already exists when both
     * constructors configure it, even though it is declared below them.
     */
    private final Paint mPaint = new Paint();

    /**
     * Used by copy(): carries over the export sizes and keeps the same StickerInfo reference, so
     * both blocks edit one sticker.
     */
    private TimeDataSticker(TimeDataSticker sticker) {
        super(sticker.mContext);
        mId = sticker.mId;
        mColor = sticker.mColor;
        mName = sticker.mName;
        mBitmap = sticker.mBitmap;
        mTime = sticker.mTime;
        mIndex = sticker.mIndex;
        mType = sticker.mType;
        mLevel = sticker.mLevel;
        setTimeLine(sticker.getTimelineStart(), sticker.getTimelineEnd());
        setVirtualVideo(sticker.mWidth, sticker.mHeight);
        mStickerInfo = sticker.mStickerInfo;
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
    }

    /**
     * Rotates (px, py) by ang radians and, when isChLen is true, rescales it to newLen, returning
     * {x, y}; (10, 0) rotated by 0 with newLen 17 gives (17, 0).
     */
    private double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
        double[] mathstr = new double[2];
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    /**
     * Draws a horizontal line with an arrow head at (ex, ey)
     */
    private void drawAL(Canvas canvas, float sx, float sy, float ex, float ey) {
        // The head is a triangle reaching 15 back along the line and 8 to each side, so each side
        // is atan(8/15) off the line and sqrt(15*15 + 8*8) = 17 long.
        double H = 15;
        double L = 8;
        double arrowAngle = Math.atan(L / H);
        double arrawLength = Math.sqrt(H * H + L * L);
        float dx = ex - sx;
        float dy = ey - sy;
        // Rotating the shaft direction both ways and subtracting from the tip gives the head's two
        // back corners; for a rightward shaft they sit 15 back and 8 above and below the tip.
        double[] pointA = rotateVec(dx, dy, arrowAngle, true, arrawLength);
        double[] pointB = rotateVec(dx, dy, -arrowAngle, true, arrawLength);
        double toX = ex - pointA[0];
        double toY = ey - pointA[1];
        double toX1 = ex - pointB[0];
        double toY1 = ey - pointB[1];

        // The shaft stops half the side length (8.5) before the tip on the side it comes from, so
        // the line ends inside the triangle instead of at its point.
        if (sx > ex)
            canvas.drawLine(sx, sy, (float) (ex + arrawLength / 2), ey, mPaint);
        else
            canvas.drawLine(sx, sy, (float) (ex - arrawLength / 2), ey, mPaint);

        Path path = new Path();
        path.moveTo(ex, ey);
        path.lineTo((float) toX, (float) toY);
        path.lineTo((float) toX1, (float) toY1);
        path.close(); // 闭合
        canvas.drawPath(path, mPaint); // 绘制一个封闭的三角形
    }

    /**
     * Arrows sit 18 px above the block's bottom and are inset 20 px from each side. A group
     * animation gets one arrow across the whole inset width; otherwise the in arrow points right
     * from the left inset and the out arrow points left from the right inset.
     */
    private void drawAnim(Canvas canvas) {
        AnimInfo inAnimInfo = mStickerInfo.getInAnimInfo();
        AnimInfo outAnimInfo = mStickerInfo.getOutAnimInfo();
        AnimInfo groupAnimInfo = mStickerInfo.getGroupAnimInfo();
        float y = mDrawRectF.bottom - 18;
        float x = mDrawRectF.left + 20;
        if (groupAnimInfo != null) {
            drawAL(canvas, x, y, mDrawRectF.right - 20, y);
        } else {
            if (inAnimInfo != null) {
                // Length is the animation's share of the sticker duration times the inset width,
                // e.g. 0.5 s in a 2000 ms sticker on a 240 px block gives 500 / 2000 * 200 = 50
                // px.
                float length = TimeUtils.secondsToMs(inAnimInfo.getAnimDuration()) * 1.0f / mStickerInfo.getDuration() * (mDrawRectF.width() - 40);
                drawAL(canvas, x, y, x + length, y);
            }
            if (outAnimInfo != null) {
                float length = TimeUtils.secondsToMs(outAnimInfo.getAnimDuration()) * 1.0f / mStickerInfo.getDuration() * (mDrawRectF.width() - 40);
                drawAL(canvas, mDrawRectF.right - 20, y, mDrawRectF.right - 20 - length, y);
            }
        }
    }

    /**
     * Divides each caption's keyframes between the two halves of a split, pairing captions by list
     * position and stopping at the shorter list.
     */
    private void splitSticker(StickerInfo oldStickerInfo, StickerInfo newStickerInfo) {
        ArrayList<CaptionLiteObject> oldCaptionObjects = oldStickerInfo.getList();
        ArrayList<CaptionLiteObject> newCaptionObjects = newStickerInfo.getList();
        if (oldCaptionObjects == null || newCaptionObjects == null || oldCaptionObjects.size() <= 0 || newCaptionObjects.size() <= 0) {
            return;
        }
        for (int i = 0; i < oldCaptionObjects.size() && i < newCaptionObjects.size(); i++) {
            CaptionLiteObject oldCaptionObject = oldCaptionObjects.get(i);
            CaptionLiteObject newCaptionObject = newCaptionObjects.get(i);
            List<AnimationObject> animationObjectList = oldCaptionObject.getAnimationList();
            if (animationObjectList == null || animationObjectList.size() <= 0) {
                continue;
            }
            List<AnimationObject> oldAnimationList = new ArrayList<>();
            List<AnimationObject> newAnimationList = new ArrayList<>();

            // The original rect divided by the preview size gives a normalized rect; with the
            // sticker's rotation negated, it becomes the new half's first keyframe and the old
            // half's last one.
            float w = (float) CommonStyleUtils.previewWidth;
            int h = (int) CommonStyleUtils.previewHeight;
            RectF rectOriginal = oldStickerInfo.getRectOriginal();
            RectF rectF = new RectF(rectOriginal.left / w, rectOriginal.top / h, rectOriginal.right / w, rectOriginal.bottom / h);

            AnimationObject animationObject = new AnimationObject();
            animationObject.setAtTime(0);
            animationObject.setRotate(-(int) (oldStickerInfo.getRotateAngle()));
            animationObject.setRectPosition(rectF);
            newAnimationList.add(animationObject);
            for (int j = 0; j < animationObjectList.size(); j++) {
                AnimationObject object = animationObjectList.get(j);
                // The old sticker is already shortened, so its duration is the split offset;
                // keyframes at or past it move to the new half relative to its start, so a split 2
                // s in turns a keyframe at 3.5 s into 1.5 s.
                if (object.getAtTime() >= TimeUtils.msToSeconds(oldStickerInfo.getDuration())) {
                    object.setAtTime(object.getAtTime() - TimeUtils.msToSeconds(oldStickerInfo.getDuration()));
                    newAnimationList.add(object);
                } else {
                    oldAnimationList.add(object);
                }
            }
            // Closes the old half with a boundary keyframe placed at its new end.
            AnimationObject object = animationObject.copy();
            object.setAtTime(TimeUtils.msToSeconds(oldStickerInfo.getDuration()));
            oldAnimationList.add(object);

            // A list holding only the added boundary keyframe has no other keyframes, so it is
            // replaced with null.
            if (oldAnimationList.size() > 1) {
                oldCaptionObject.setAnimationList(oldAnimationList);
            } else {
                oldCaptionObject.setAnimationList(null);
            }
            if (newAnimationList.size() > 1) {
                newCaptionObject.setAnimationList(newAnimationList);
            } else {
                newCaptionObject.setAnimationList(null);
            }
        }
    }

    /**
     * Re-times caption keyframes for a new range in seconds, comparing it with the StickerInfo's
     * still unchanged start and end. Interior keyframes shift by the change in start, and only
     * those landing inside (0, new length) are kept. The first and last keyframes are rebuilt at 0
     * and at the length, copying the position and rotation of the nearest kept keyframe.
     */
    private void updateKeyFrame(StickerInfo stickerInfo, float start, float end) {
        if (stickerInfo == null || stickerInfo.getList() == null) {
            return;
        }
        List<CaptionLiteObject> captionObjects = stickerInfo.getList();
        for (CaptionLiteObject captionObject : captionObjects) {
            List<AnimationObject> animationList = captionObject.getAnimationList();
            if (animationList == null || animationList.size() <= 0) {
                continue;
            }
            float difStart = start - TimeUtils.msToSeconds(stickerInfo.getStart());
            float difEnd = end - TimeUtils.msToSeconds(stickerInfo.getEnd());
            // Returns for all captions when only the end grew, or when start and end moved by
            // nearly the same amount (under 0.05 s), since the relative times then need no change.
            if (difStart == 0 && difEnd > 0 || Math.abs(difStart - difEnd) < 0.05) {
                return;
            }

            List<AnimationObject> newAnimationList = new ArrayList<>();
            float centerFloat = end - start;
            for (int i = 1; i < animationList.size() - 1; i++) {
                AnimationObject animationObject = animationList.get(i);
                // E.g. trimming 1 to 5 s down to 2 to 5 s gives difStart 1 and length 3: keyframes
                // at 1.5 and 3.8 s become 0.5 and 2.8 s and are kept, while 4.5 s becomes 3.5 s
                // and ends the loop.
                animationObject.setAtTime(animationObject.getAtTime() - difStart);
                if (animationObject.getAtTime() < centerFloat) {
                    if (animationObject.getAtTime() > 0) {
                        newAnimationList.add(animationObject);
                    }
                } else {
                    break;
                }
            }
            // When no interior keyframe survives, the caption's animation list is cleared.
            if (newAnimationList.size() > 0) {
                AnimationObject animationObjectFirst = newAnimationList.get(0);
                AnimationObject first = new AnimationObject(0);
                first.setRectPosition(animationObjectFirst.getRectPosition());
                first.setRotate(animationObjectFirst.getRotate());

                AnimationObject animationObjectLast = newAnimationList.get(newAnimationList.size() - 1);
                AnimationObject last = new AnimationObject(centerFloat);
                last.setRectPosition(animationObjectLast.getRectPosition());
                last.setRotate(animationObjectLast.getRotate());
                newAnimationList.add(0, first);
                newAnimationList.add(last);
                captionObject.setAnimationList(newAnimationList);
            } else {
                captionObject.setAnimationList(null);
            }
        }
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Arrows are drawn only when no touch is in progress, and before the bitmap, so the bitmap
        // is painted over them.
        if (mTouchStatue == TOUCH_STATUE_UP) {
            drawAnim(canvas);
        }
        drawBitmap(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {

        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // Keyframe markers are skipped for tracked stickers, sticker type 1 and stickers without
        // captions.
        if (mStickerInfo.isEnableTracking() || mStickerInfo.getStickerType() == 1 || mStickerInfo.getList() == null) {
            return;
        }
        List<CaptionLiteObject> captionObjects = mStickerInfo.getList();
        for (CaptionLiteObject captionObject : captionObjects) {
            List<AnimationObject> animationList = captionObject.getAnimationList();
            if (animationList == null) {
                continue;
            }
            // The first and last entries are skipped, matching the boundary keyframes placed at 0
            // and at the end; a marker's time is start plus offset, e.g. 4000 ms and 1.5 s give
            // 5500.
            for (int i = 1; i < animationList.size() - 1; i++) {
                int dis = TimeUtils.secondsToMs(animationList.get(i).getAtTime());
                int time = mStickerInfo.getStart() + dis;
                drawKeyframeItem(canvas, time, i);
            }
        }
    }


    @Override
    public boolean isFreshKeyframe(int time) {
        // A zero-width rect means no keyframe is current, so the result is true when judgeKey
        // matches the time, taken as an offset from the sticker start, to any interior keyframe.
        if (mCurrentKeyRectF.width() == 0) {
            List<CaptionLiteObject> captionObjects = mStickerInfo.getList();
            for (CaptionLiteObject captionObject : captionObjects) {
                List<AnimationObject> animationList = captionObject.getAnimationList();
                if (animationList == null) {
                    continue;
                }
                int moveTime = time - mStickerInfo.getStart();
                for (int i = 1; i < animationList.size() - 1; i++) {
                    int keyTime = TimeUtils.secondsToMs(animationList.get(i).getAtTime());
                    if (judgeKey(keyTime, moveTime)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // Otherwise the result is true once the time is more than KEYFRAME_RANGE away from the
        // time under the current rect's center.
        int currentKeyTime = calculationTime((int) mCurrentKeyRectF.centerX());
        return Math.abs(time - currentKeyTime) > KEYFRAME_RANGE;
    }

    @Override
    public int getOldStart() {
        return mStickerInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mStickerInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mStickerInfo.getLevel();
    }

    /**
     * Stores the sizes that the copy constructor carries over and that each export in onCopy,
     * split and apply passes on.
     */
    public void setVirtualVideo(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    @Override
    public void setRealLevel(int level) {
        mStickerInfo.setLevel(mLevel);
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public boolean onCopy(int endTime) {
        final StickerInfo outStickerInfo = mStickerInfo.copy();
        outStickerInfo.setId(TimeUtils.generateId());
        outStickerInfo.setLevel(-1);
        outStickerInfo.setRectOriginal(mStickerInfo.getRectOriginal());
        long old = mListener.getCurrentPosition();
        long start, end;
        start = old;
        end = start + mStickerInfo.getDuration();
        if (endTime > 0 && end > endTime) {
            end = endTime;
        }
        // With position 9000, duration 2000 and endTime 9000 the end is capped at 9000, which is
        // not after the start, so nothing is pasted.
        if (end <= start) {
            return false;
        }
        outStickerInfo.setTimelineRange(start, end);
        // The copy's caption objects are removed from the editor video and rebuilt by the export
        // before the listener adds it.
        outStickerInfo.removeListLiteObject(mListener.getEditorVideo());
        new StickerExportHandler(mContext, outStickerInfo, mWidth, mHeight).export(mListener.getEditorVideo());
        mListener.onAdd(outStickerInfo, true);
        return true;
    }

    @Override
    public boolean split() {
        StickerInfo outStickerInfo = mStickerInfo.copy();
        outStickerInfo.setId(TimeUtils.generateId());
        // The end comes from the copy itself, which still holds the old end because this sticker
        // is shortened only afterwards.
        outStickerInfo.setTimelineRange(mListener.getCurrentPosition(), outStickerInfo.getEnd());
        outStickerInfo.setRectOriginal(mStickerInfo.getRectOriginal());

        mStickerInfo.setTimelineRange(mStickerInfo.getStart(), mListener.getCurrentPosition());

        splitSticker(mStickerInfo, outStickerInfo);

        VirtualVideo virtualVideo = mListener.getEditorVideo();
        // Both stickers' caption objects are removed from the editor video and re-exported
        // together before the new sticker is added.
        outStickerInfo.removeListLiteObject(virtualVideo);
        mStickerInfo.removeListLiteObject(virtualVideo);
        ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
        stickerInfos.add(outStickerInfo);
        stickerInfos.add(mStickerInfo);
        new StickerExportHandler(mContext, stickerInfos, mWidth, mHeight).export(virtualVideo);
        mListener.onAdd(outStickerInfo, false);
        return true;
    }

    @Override
    public void restore() {
        setLevel(mStickerInfo.getLevel());
        setTimeLine(mStickerInfo.getStart(), mStickerInfo.getEnd());
    }

    @Override
    public StickerInfo getData() {
        return mStickerInfo;
    }

    @Override
    public TimeDataInfo<StickerInfo> copy() {
        return new TimeDataSticker(this);
    }


    @Override
    public void apply(boolean isApplyLevel) {
        // Must run before the range is written below, because it measures the change against the
        // StickerInfo's current start and end.
        updateKeyFrame(mStickerInfo, TimeUtils.msToSeconds(getTimelineStart()), TimeUtils.msToSeconds(getTimelineEnd()));
        // The range is written in both branches; only the level depends on the flag.
        if (isApplyLevel) {
            mStickerInfo.setLevel(mLevel);
            mStickerInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
        } else {
            mStickerInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
        }
        EditAnimationSync.trimStickerAnimations(mStickerInfo);
        ArrayList<CaptionLiteObject> captionObjects = mStickerInfo.getList();
        // A sticker without caption objects is exported anew; otherwise each caption gets the new
        // range in seconds and is updated in the editor video in place.
        if (captionObjects == null) {
            new StickerExportHandler(mContext, mStickerInfo, mWidth, mHeight).export(mListener.getEditorVideo());
        } else {
            for (CaptionLiteObject caption : captionObjects) {
                caption.setTimelineRange(TimeUtils.msToSeconds(mStickerInfo.getStart()), TimeUtils.msToSeconds(mStickerInfo.getEnd()));
                mListener.getEditorVideo().updateSubtitleObject(caption);
            }
        }
    }
}
