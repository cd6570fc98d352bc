/*
 * Links one DoodleInfo to a timeline block, keeping the dragged times in the block until apply or
 * restore. apply converts the block's milliseconds to seconds for the painting, refreshes it, and
 * passes it to the editor's video when one is reachable through the listener. Copies share the
 * same painting, and onCopy adds a new one at the playhead through the listener. There is no
 * split, so the base one refuses.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;

/**
 * Timeline item for one painting. Drags change only this item's times until apply() writes them
 * back (in seconds) and shows the painting at its new time.
 */
public class TimeDataDoodle extends TimeDataInfo<DoodleInfo> {

    /**
     * Shared with every copy of this block.
     */
    private final DoodleInfo mDoodleInfo;

    public TimeDataDoodle(Context context, DoodleInfo info, int index) {
        super(context);
        mDoodleInfo = info;
        mId = info.getId();
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        // Fixed mode 12; delete returns the same value.
        mType = 12;
        mColor = UiSizeConfig.doodlesColor;
        restore();
    }

    private TimeDataDoodle(TimeDataDoodle other) {
        super(other.mContext);
        mDoodleInfo = other.mDoodleInfo;
        mId = other.mId;
        mName = other.mName;
        mBitmap = other.mBitmap;
        mColor = other.mColor;
        mTime = other.mTime;
        mIndex = other.mIndex;
        mType = other.mType;
        mLevel = other.mLevel;
        setTimeLine(other.getTimelineStart(), other.getTimelineEnd());
    }

    @Override
    public DoodleInfo getData() {
        return mDoodleInfo;
    }

    @Override
    public TimeDataInfo<DoodleInfo> copy() {
        return new TimeDataDoodle(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    @Override
    public void setRealLevel(int level) {
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // The block holds milliseconds and the painting is set in seconds, converted through ms2s.
        mDoodleInfo.setTimeLine(TimeUtils.ms2s(getTimelineStart()), TimeUtils.ms2s(getTimelineEnd()));
        // The painting is refreshed after its times change and before the video is given it.
        mDoodleInfo.refresh(true, true);
        // With no listener or no video, only the painting itself is updated.
        if (mListener != null && mListener.getEditorVideo() != null) {
            mListener.getEditorVideo().updateDoodle(mDoodleInfo.getDoodle());
        }
    }

    @Override
    public void restore() {
        setTimeLine(mDoodleInfo.getStart(), mDoodleInfo.getEnd());
    }

    @Override
    public int getOldStart() {
        return mDoodleInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mDoodleInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        // The painting keeps no row, so the old row is the block's own.
        return mLevel;
    }

    @Override
    public int delete() {
        super.delete();
        return 12;
    }

    @Override
    public boolean onCopy(int maxEnd) {
        DoodleInfo info = mDoodleInfo.copy();
        info.setId();
        int start = mListener.getCurrentPosition();
        int end = start + (mDoodleInfo.getEnd() - mDoodleInfo.getStart());
        // A positive maxEnd caps the copy's end; with playhead 9000, length 2000 and maxEnd 10000
        // the copy spans 9000 to 10000.
        if (maxEnd > 0 && end > maxEnd) {
            end = maxEnd;
        }
        // No room left before maxEnd means no copy.
        if (end <= start) {
            return false;
        }
        // Converted to seconds, the same as apply.
        info.setTimeLine(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
        mListener.onAdd(info, true);
        return true;
    }
}
