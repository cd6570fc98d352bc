/*
 * Links one GraffitiInfo to a timeline block and draws its picture as a square at the block's left
 * edge. Dragged times stay in the block until apply passes them to the graffiti in milliseconds
 * through updateTimeline, or until restore reloads them. Copies share the same graffiti. onCopy
 * places a copy at the playhead, capped by maxEnd, through the listener. There is no split, so the
 * base one refuses, and there is no row, so the old row is the block's own.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.utils.UiSizeConfig;

/**
 * Timeline item for one graffiti picture, drawn with the picture at its start. Drags change only
 * this item's times until apply() writes them back.
 */
public class TimeDataGraffiti extends TimeDataInfo<GraffitiInfo> {

    private final GraffitiInfo mGraffitiInfo;
    /**
     * Reused on every draw so that drawing creates no rectangle.
     */
    private final RectF mRectF = new RectF();

    /**
     * @param bitmap the graffiti's picture, or null
     */
    public TimeDataGraffiti(Context context, GraffitiInfo info, Bitmap bitmap, int index) {
        super(context);
        mGraffitiInfo = info;
        mId = info.getId();
        // May be null; then the block draws only its frame.
        mBitmap = bitmap;
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        // Fixed mode 12; delete returns the same value.
        mType = 12;
        mColor = UiSizeConfig.graffitiColor;
        restore();
    }

    private TimeDataGraffiti(TimeDataGraffiti other) {
        super(other.mContext);
        mGraffitiInfo = other.mGraffitiInfo;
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
    public GraffitiInfo getData() {
        return mGraffitiInfo;
    }

    @Override
    public TimeDataInfo<GraffitiInfo> copy() {
        return new TimeDataGraffiti(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Draws nothing for a missing or recycled picture, or for a block with no height yet.
        if (mBitmap != null && !mBitmap.isRecycled() && mDrawRectF.height() > 0) {
            // A square inset 4 on each side: a block 48 high gives a 40 by 40 picture starting 4
            // in from the left and top.
            float side = mDrawRectF.height() - 8;
            mRectF.set(mDrawRectF.left + 4, mDrawRectF.top + 4, mDrawRectF.left + 4 + side, mDrawRectF.top + 4 + side);
            canvas.drawBitmap(mBitmap, null, mRectF, null);
        }
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    @Override
    public void setRealLevel(int level) {
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // Times go over in milliseconds, with no conversion.
        mGraffitiInfo.updateTimeline(getTimelineStart(), getTimelineEnd());
    }

    @Override
    public void restore() {
        // Only times are reloaded; graffiti has no row.
        setTimeLine(mGraffitiInfo.getStart(), mGraffitiInfo.getEnd());
    }

    @Override
    public int getOldStart() {
        return mGraffitiInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mGraffitiInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mLevel;
    }

    @Override
    public int delete() {
        super.delete();
        return 12;
    }

    @Override
    public boolean onCopy(int maxEnd) {
        GraffitiInfo info = mGraffitiInfo.copy();
        int start = mListener.getCurrentPosition();
        int end = start + (mGraffitiInfo.getEnd() - mGraffitiInfo.getStart());
        // A positive maxEnd caps the copy's end; zero or less means no cap.
        if (maxEnd > 0 && end > maxEnd) {
            end = maxEnd;
        }
        // A playhead at or past maxEnd leaves no room, so nothing is added.
        if (end <= start) {
            return false;
        }
        // The copy's times are set, then it goes to the listener to be added.
        info.updateTimeline(start, end);
        mListener.onAdd(info, true);
        return true;
    }
}
