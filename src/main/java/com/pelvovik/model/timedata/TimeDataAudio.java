/*
 * Links one SoundInfo to a block on the timeline, holding the block's drag times and row apart
 * from the sound until apply writes them back or restore reloads them. Copies made for undo share
 * the same SoundInfo, so whichever block applies or restores works on the one sound. When the
 * block's length changes, apply also moves the sound's trim points by as much, so the file stays
 * aligned with the timeline. split and onCopy build new sounds from this one and hand them to the
 * listener's onAdd.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;

/**
 * Timeline item for one sound (music, sound effect, recording or extracted audio; the type is the
 * list's mode). Drags change only this item's level and times until apply() writes them back.
 */
public class TimeDataAudio extends TimeDataInfo<SoundInfo> {

    /**
     * Shared with every copy of this block; edits reach it only through apply, setRealLevel, split
     * and onCopy.
     */
    private final SoundInfo mSoundInfo;

    /**
     * @param type  the list the sound is in (32 music, 33 sound effect, 34 recording, 300 audio)
     * @param index its place in that list
     */
    public TimeDataAudio(Context context, SoundInfo info, int type, int index) {
        super(context);
        mSoundInfo = info;
        mId = info.getId();
        mName = info.getName();
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        mType = type;
        // Only the music list (32) gets its own colour; every other list uses the other one.
        mColor = type == 32 ? UiSizeConfig.musicsColor : UiSizeConfig.selectMusicsColor;
        // Loads row and times from the sound, which also resets the block's length.
        restore();
    }

    private TimeDataAudio(TimeDataAudio other) {
        super(other.mContext);
        // The same SoundInfo, not a copy, so restoring from this block brings back the sound's
        // stored times.
        mSoundInfo = other.mSoundInfo;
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
    public SoundInfo getData() {
        return mSoundInfo;
    }

    @Override
    public TimeDataInfo<SoundInfo> copy() {
        return new TimeDataAudio(this);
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
        mSoundInfo.setLevel(mLevel);
    }

    /**
     * A move keeps the trimmed part; a change of length trims the sound's end (or start) by as
     * much.
     */
    @Override
    public void apply(boolean isApplyLevel) {
        if (isApplyLevel) {
            mSoundInfo.setLevel(mLevel);
        }
        int start = getTimelineStart();
        int end = getTimelineEnd();
        int oldStart = mSoundInfo.getStart();
        int oldEnd = mSoundInfo.getEnd();
        int trimStart = mSoundInfo.getTrimStart();
        int trimEnd = mSoundInfo.getTrimEnd();
        // A pure move keeps the same length and leaves the trims alone; only a resize shifts them.
        if (end - start != oldEnd - oldStart) {
            if (start != oldStart) {
                // A moved start means the left edge was dragged: start 1000 to 1500 with trim
                // start 0 gives 500; dragging it left past the file start is held at 0.
                trimStart = Math.max(0, trimStart + (start - oldStart));
            } else {
                // A dragged right edge moves the trim end by as much: end 5000 to 6000 with trim
                // end 4000 gives 5000.
                trimEnd = trimEnd + (end - oldEnd);
            }
            mSoundInfo.setTrimTime(trimStart, trimEnd);
        }
        // Times are written last, after the trims were worked out from the old times.
        mSoundInfo.setLineTime(start, end);
    }

    @Override
    public void restore() {
        setLevel(mSoundInfo.getLevel());
        setTimeLine(mSoundInfo.getStart(), mSoundInfo.getEnd());
    }

    @Override
    public int getOldStart() {
        return mSoundInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mSoundInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mSoundInfo.getLevel();
    }

    /**
     * The second part plays on from where the first stops in the file.
     */
    @Override
    public boolean split() {
        int position = mListener.getCurrentPosition();
        // The playhead must lie strictly inside the sound; on or beyond either end nothing is
        // split.
        if (position <= mSoundInfo.getStart() || position >= mSoundInfo.getEnd()) {
            return false;
        }
        // Where the playhead falls in the file: start 1000, trim start 500 and playhead 3000 give
        // a cut at 2500.
        int cut = mSoundInfo.getTrimStart() + (position - mSoundInfo.getStart());
        SoundInfo second = mSoundInfo.copy();
        // The second part gets its own id.
        second.setId(TimeUtils.newId());
        second.setLineTime(position, mSoundInfo.getEnd());
        second.setTrimTime(cut, mSoundInfo.getTrimEnd());
        // The first part now stops at the cut in the file and at the playhead on the timeline.
        mSoundInfo.setTrimTime(mSoundInfo.getTrimStart(), cut);
        mSoundInfo.setLineTime(mSoundInfo.getStart(), position);
        mListener.onAdd(second, false);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        // Returns the list the sound belongs to (music, effect, recording or audio) rather than
        // one fixed mode.
        return mType;
    }

    @Override
    public boolean onCopy(int maxEnd) {
        SoundInfo info = mSoundInfo.copy();
        info.setId(TimeUtils.newIdForCopy());
        // The copy goes in with row -1 rather than the original's row.
        info.setLevel(-1);
        int start = mListener.getCurrentPosition();
        int end = start + (mSoundInfo.getEnd() - mSoundInfo.getStart());
        // A positive maxEnd caps the copy: playhead 8000, length 3000 and maxEnd 10000 give end
        // 10000; zero or less means no cap.
        if (maxEnd > 0 && end > maxEnd) {
            end = maxEnd;
        }
        // A playhead at or past maxEnd leaves no room, so nothing is added.
        if (end <= start) {
            return false;
        }
        // The copy plays from the same point in the file, for only as long as its possibly
        // shortened span.
        info.setTrimTime(mSoundInfo.getTrimStart(), mSoundInfo.getTrimStart() + (end - start));
        info.setLineTime(start, end);
        mListener.onAdd(info, true);
        return true;
    }
}
