/*
 * Timeline block for one filter, holding a FilterInfo whose start, end and level restore() loads
 * into the base timeline state and apply() writes back through setLineTime. Keyframe markers come
 * from the filter config of each of the filter's EffectInfo entries and are drawn only while
 * selected with touch released. split() and onCopy() create FilterInfo copies with new ids and
 * pass them to mListener.onAdd.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.List;

public class TimeDataFilter extends TimeDataInfo<FilterInfo> {

    private final FilterInfo mFilterInfo;

    /**
     * The display name and the second text come from the caller; text2 is kept as mToningName and
     * mTime is the duration in ms.
     */
    public TimeDataFilter(Context context, FilterInfo filterInfo, int color, String text1, String text2, int index, int type) {
        super(context);
        mFilterInfo = filterInfo;
        mId = filterInfo.getId();
        mColor = color;
        mName = text1;
        mToningName = text2;
        mTime = filterInfo.getEndTime() - filterInfo.getStartTime();
        mIndex = index;
        mType = type;
        mLevel = filterInfo.getLevel();
        // Must follow the assignment of mFilterInfo, since restore() reads from it.
        restore();
    }

    /**
     * Backs copy(); the new block shares the same FilterInfo instance, so both blocks apply to the
     * same filter.
     */
    private TimeDataFilter(TimeDataFilter other) {
        super(other.mContext);
        mId = other.mId;
        mColor = other.mColor;
        mName = other.mName;
        mToningName = other.mToningName;
        mBitmap = other.mBitmap;
        mTime = other.mTime;
        mIndex = other.mIndex;
        mType = other.mType;
        mLevel = other.mLevel;
        setTimeLine(other.getTimelineStart(), other.getTimelineEnd());
        mFilterInfo = other.mFilterInfo;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        //如果有关键帧 在画笔映射位子
        List<EffectInfo> effectInfos = mFilterInfo.getEffectInfo();

        // Markers are drawn for each effect's inner keyframes, skipping the first and last entries
        // of each list.
        for (EffectInfo effectInfo : effectInfos) {
            List<VisualFilterConfigKeyFrame> keys = effectInfo.getFilterConfig().getKeyFrames();
            if (keys != null) {
                for (int i = 1; i < keys.size() - 1; i++) {
                    VisualFilterConfigKeyFrame keyframe = keys.get(i);
                    int time = mFilterInfo.getStartTime() + TimeUtils.s2ms(keyframe.getAtTime());
                    drawKeyframeItem(canvas, time, i);
                }
            }
        }
    }

    @Override
    public boolean isFreshKeyframe(int linePainterTime) {
        if (mCurrentKeyRectF.width() == 0) {
            List<EffectInfo> effectInfos = mFilterInfo.getEffectInfo();
            List<VisualFilterConfigKeyFrame> keys = effectInfos.get(0).getFilterConfig().getKeyFrames();
            if (keys == null || keys.size() <= 0)
                return false;
            int time = linePainterTime - mFilterInfo.getStartTime();
            for (int i = 0; i < keys.size(); i++) {
                VisualFilterConfigKeyFrame config = keys.get(i);
                int x = TimeUtils.s2ms(config.getAtTime());
                if (judgeKey(x, time)) {
                    return true;
                }
            }
            return false;
        } else {
            int centerTime = calculationTime((int) mCurrentKeyRectF.centerX());
            return Math.abs(linePainterTime - centerTime) > TimeDataInfo.KEYFRAME_RANGE;
        }
    }

    @Override
    public int getOldLevel() {
        return mFilterInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return mFilterInfo.getStartTime();
    }

    @Override
    public int getOldEnd() {
        return mFilterInfo.getEndTime();
    }

    @Override
    public FilterInfo getData() {
        return mFilterInfo;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP)
            drawFrame(canvas);
    }

    @Override
    public void restore() {
        setLevel(mFilterInfo.getLevel());
        setTimeLine(mFilterInfo.getStartTime(), mFilterInfo.getEndTime());

    }

    @Override
    public void apply(boolean isLevelRefresh) {
        if (isLevelRefresh)
            mFilterInfo.setLevel(mLevel);
        // Writes times back without a refresh call, unlike the word block.
        mFilterInfo.setLineTime(getTimelineStart(), getTimelineEnd());
    }

    @Override
    public int delete() {
        super.delete();
        // Returns the constant 6 after the base cleanup.
        return 6;
    }

    @Override
    public TimeDataInfo<FilterInfo> copy() {
        return new TimeDataFilter(this);
    }

    @Override
    public boolean onCopy(int newEndTime) {

        FilterInfo info = mFilterInfo.copy();
        info.setId(TimeUtils.newId());

        int start = mListener.getCurrentPosition();
        int end = start + (mFilterInfo.getEndTime() - mFilterInfo.getStartTime());
        if (newEndTime > 0 && end > newEndTime)
            end = newEndTime;
        if (end <= start)
            return false;
        info.setLineTime(start, end);
        mListener.onAdd(info, true);
        return true;
    }

    @Override
    public boolean split() {
        FilterInfo info = mFilterInfo.copy();
        info.setId(TimeUtils.newId());
        //设置开始 结束时间
        int start = mListener.getCurrentPosition();
        int end = mFilterInfo.getEndTime();

        // Checked before any change, so a rejected split leaves the filter untouched.
        if (end <= start)
            return false;
        mFilterInfo.setLineTime(mFilterInfo.getStartTime(), mListener.getCurrentPosition());
        info.setLineTime(start, end);
        mListener.onAdd(info, true);
        return true;
    }


    @Override
    public void setRealLevel(int level) {
        mFilterInfo.setLevel(mLevel);
    }
}
