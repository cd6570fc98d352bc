/*
 * Links one ExtEffectInfo to a timeline block, keeping the dragged row and times in the block
 * until apply writes them or restore reloads them. The id and name shown come from the effect's
 * tag when it is an EffectsTag; otherwise the effect's own id is used and no name is drawn. Times
 * go to the effect in seconds through ms2s. split cuts the effect at the playhead into two, and
 * onCopy places a copy at the playhead; both hand the new effect to the listener's onAdd.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;

/**
 * Timeline item for one picture effect. Drags change only this item's level and times until
 * apply() writes them back.
 */
public class TimeDataEffect extends TimeDataInfo<ExtEffectInfo> {

    /**
     * Shared with every copy of this block.
     */
    private final ExtEffectInfo mEffectInfo;

    public TimeDataEffect(Context context, ExtEffectInfo info, int index) {
        super(context);
        mEffectInfo = info;
        // Any tag that is not an EffectsTag is ignored.
        EffectsTag tag = info.getTag() instanceof EffectsTag ? (EffectsTag) info.getTag() : null;
        mId = tag != null ? tag.getNId() : info.getId();
        // Without a name, drawName draws nothing in the block.
        mName = tag != null ? tag.getName() : null;
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        mType = 6;
        // Adjustments and other effects get different colours.
        mColor = info.isAdjust() ? UiSizeConfig.adjustColor : UiSizeConfig.effectsColor;
        restore();
    }

    private TimeDataEffect(TimeDataEffect other) {
        super(other.mContext);
        mEffectInfo = other.mEffectInfo;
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
    public ExtEffectInfo getData() {
        return mEffectInfo;
    }

    @Override
    public TimeDataInfo<ExtEffectInfo> copy() {
        return new TimeDataEffect(this);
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
        // Writes the row the block currently holds, not the argument.
        mEffectInfo.setLevel(mLevel);
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // The row is written only when asked; the times always are.
        if (isApplyLevel) {
            mEffectInfo.setLevel(mLevel);
        }
        // The block's milliseconds become seconds for the effect.
        mEffectInfo.setTimelineRange(TimeUtils.ms2s(getTimelineStart()), TimeUtils.ms2s(getTimelineEnd()));
    }

    @Override
    public void restore() {
        setLevel(mEffectInfo.getLevel());
        setTimeLine(mEffectInfo.getStart(), mEffectInfo.getEnd());
    }

    @Override
    public int getOldStart() {
        return mEffectInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mEffectInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mEffectInfo.getLevel();
    }

    @Override
    public boolean split() {
        int position = mListener.getCurrentPosition();
        // The playhead must lie strictly inside the effect; otherwise there is nothing to cut.
        if (position <= mEffectInfo.getStart() || position >= mEffectInfo.getEnd()) {
            return false;
        }
        ExtEffectInfo second = mEffectInfo.copy();
        second.setId(TimeUtils.newId());
        // The second part runs from the playhead to the effect's old end; this is read before the
        // first part is shortened.
        second.setTimelineRange(TimeUtils.ms2s(position), mEffectInfo.getEndTime());
        // The first part keeps its start and now ends at the playhead.
        mEffectInfo.setTimelineRange(mEffectInfo.getStartTime(), TimeUtils.ms2s(position));
        mListener.onAdd(second, false);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        // Fixed mode 6, the same as the type.
        return 6;
    }

    @Override
    public boolean onCopy(int maxEnd) {
        ExtEffectInfo info = mEffectInfo.copy();
        info.setId(TimeUtils.newIdForCopy());
        // The copy goes in with row -1 rather than the original's row.
        info.setLevel(-1);
        int start = mListener.getCurrentPosition();
        int end = start + (mEffectInfo.getEnd() - mEffectInfo.getStart());
        // A positive maxEnd caps the copy: playhead 4000, length 3000 and maxEnd 6000 give 4000 to
        // 6000.
        if (maxEnd > 0 && end > maxEnd) {
            end = maxEnd;
        }
        // A playhead at or past maxEnd leaves no room, so nothing is added.
        if (end <= start) {
            return false;
        }
        info.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
        mListener.onAdd(info, true);
        return true;
    }
}
