/*
 * Shows an MOInfo as one block on an editing timeline. The constructor copies the MOInfo's id,
 * duration and level into the base fields, then restore() loads the block's start, end and level
 * from it. Drags change only the block's own range and level until apply() writes them back into
 * the MOInfo and refreshes the listener's editor; restore() discards such edits. split() and
 * onCopy() make new MOInfo copies and hand them to the listener's onAdd, while copy() makes a
 * second block over the same MOInfo object.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.MOInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.exception.InvalidArgumentException;

/**
 * Time axis data backed by an {@link MOInfo}
 */
public class TimeDataMOInfo extends TimeDataInfo<MOInfo> {

    private final MOInfo mMOInfo;

    /**
     * The suffix becomes the shown name, and a type of 9 selects the primary color while any other
     * type selects the secondary one.
     */
    public TimeDataMOInfo(Context context, MOInfo info, String suffix, int index, int type) {
        super(context);
        mMOInfo = info;
        mId = info.getId();
        mName = suffix;
        // Duration is end minus start, so a span of 2000 to 5000 gives 3000.
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        mType = type;
        if (type == 9) {
            mColor = UiSizeConfig.moPrimaryColor;
        } else {
            mColor = UiSizeConfig.moSecondaryColor;
        }
        mLevel = info.getLevel();
        // Runs last so the block's range and level come from the MOInfo after every other field is
        // set.
        restore();
    }

    /**
     * Used by copy(): it copies the base fields and range but keeps the same MOInfo reference, so
     * apply() on either block writes to the same data.
     */
    private TimeDataMOInfo(TimeDataMOInfo info) {
        super(info.mContext);
        mId = info.mId;
        mColor = info.mColor;
        mName = info.mName;
        mBitmap = info.mBitmap;
        mTime = info.mTime;
        mIndex = info.mIndex;
        mType = info.mType;
        mLevel = info.mLevel;
        setTimeLine(info.getTimelineStart(), info.getTimelineEnd());
        mMOInfo = info.mMOInfo;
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
        mMOInfo.setLevel(mLevel);
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // The level is pushed only when asked, but the range is always written and the editor is
        // refreshed afterwards.
        if (isApplyLevel) {
            mMOInfo.setLevel(mLevel);
        }
        mMOInfo.setTimelineRange(getTimelineStart(), getTimelineEnd(), false);
        mListener.getEditor().refresh();
    }

    @Override
    public boolean split() {
        final MOInfo tempMOInfo = mMOInfo.copy();
        tempMOInfo.setId(TimeUtils.generateUniqueId());
        // The copy's end is read from this MOInfo before the next lines shorten it, so these two
        // steps must stay in this order.
        tempMOInfo.setTimelineRange(mListener.getCurrentPosition(), mMOInfo.getEnd());
        final long oldStart = mMOInfo.getStart();
        mMOInfo.setTimelineRange(oldStart, mListener.getCurrentPosition());
        mListener.onAdd(tempMOInfo, false);
        return true;
    }

    @Override
    public int getOldStart() {
        return mMOInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mMOInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mMOInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mMOInfo.getLevel());
        setTimeLine(mMOInfo.getStart(), mMOInfo.getEnd());
    }

    @Override
    public MOInfo getData() {
        return mMOInfo;
    }

    @Override
    public int delete() {
        super.delete();
        return 9;
    }

    @Override
    public boolean onCopy(int endTime) {
        final MOInfo outMOInfo = mMOInfo.copy();
        outMOInfo.setId(TimeUtils.generateId());
        outMOInfo.setLevel(-1);
        final long old = mListener.getCurrentPosition();
        long duration = old + (mMOInfo.getEnd() - mMOInfo.getStart());
        // A positive endTime caps the end, e.g. position 8000 with length 3000 gives 11000, capped
        // at 10000.
        if (endTime > 0 && duration > endTime) {
            duration = endTime;
        }
        outMOInfo.setTimelineRange(old, duration);
        // Both objects are bound to the editor video and leave caption edit mode; an
        // InvalidArgumentException is only printed and the add below still runs.
        try {
            mMOInfo.getObject().setVirtualVideo(mListener.getEditorVideo(), mListener.getEditor());
            mMOInfo.getObject().quitEditCaptionMode(true);
            outMOInfo.getObject().setVirtualVideo(mListener.getEditorVideo(), mListener.getEditor());
            outMOInfo.getObject().quitEditCaptionMode(true);
            mListener.getEditor().refresh();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // The copy is added only if its range has positive length; at or past endTime nothing is
        // added and false is returned.
        if (duration > old) {
            mListener.onAdd(outMOInfo, true);
            return true;
        }
        return false;
    }

    @Override
    public TimeDataInfo<MOInfo> copy() {
        return new TimeDataMOInfo(this);
    }
}
