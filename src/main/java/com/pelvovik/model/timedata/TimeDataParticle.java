/*
 * Shows a ParticleInfo as a moveable timeline block. The ParticleInfo keeps its range in seconds,
 * while the block works in milliseconds. restore(), apply() and the getOld* methods convert
 * between the two through TimeUtils. The constructor fills the name, id, color, duration and
 * level, then restore() loads the block's range and level. apply() writes the edited range, and
 * the level if asked, back to the shared ParticleInfo and calls its refresh(), while onCopy() and
 * isDrawHand() both report false.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;

public class TimeDataParticle extends TimeDataInfo<ParticleInfo> {

    private final ParticleInfo mParticleInfo;

    public TimeDataParticle(Context context, ParticleInfo particleInfo, int index) {
        super(context);
        mParticleInfo = particleInfo;
        // A null or empty name falls back to the particle menu string plus the 1-based index, so
        // index 0 shows that string followed by 1.
        mName = TextUtils.isEmpty(particleInfo.getName()) ? mContext.getString(R.string.edit_menu_particle) + (index + 1) : particleInfo.getName();
        mId = particleInfo.getId();
        mColor = UiSizeConfig.particleColor;
        // Duration is the span in seconds converted to milliseconds.
        mTime = TimeUtils.secondsToMs(particleInfo.getTimelineEnd() - particleInfo.getTimelineStart());
        mIndex = index;
        mType = 16;
        mLevel = mParticleInfo.getLevel();
        restore();
    }

    /**
     * Used by copy(): the new block holds the same ParticleInfo reference, so edits applied from
     * either block reach the same data.
     */
    private TimeDataParticle(TimeDataParticle particle) {
        super(particle.mContext);
        mId = particle.mId;
        mColor = particle.mColor;
        mName = particle.mName;
        mBitmap = particle.mBitmap;
        mTime = particle.mTime;
        mIndex = particle.mIndex;
        mType = particle.mType;
        mLevel = particle.mLevel;
        setTimeLine(particle.getTimelineStart(), particle.getTimelineEnd());
        mParticleInfo = particle.mParticleInfo;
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
        // Unlike apply(), this stores the given level argument directly in the ParticleInfo.
        mParticleInfo.setLevel(level);
    }

    @Override
    public int delete() {
        super.delete();
        return 12;
    }

    @Override
    public int getOldStart() {
        // Returns the stored start as milliseconds, to match the block's own units.
        return TimeUtils.secondsToMs(mParticleInfo.getTimelineStart());

    }

    @Override
    public int getOldEnd() {
        return TimeUtils.secondsToMs(mParticleInfo.getTimelineEnd());
    }

    @Override
    public int getOldLevel() {
        return mParticleInfo.getLevel();
    }

    @Override
    public boolean isDrawHand() {
        return false;
    }

    @Override
    public boolean onCopy(int maxEnd) {
        // Always refuses to paste, so particles are never duplicated through this path.
        return false;
    }

    @Override
    public void apply(boolean isApplyLevel) {
        if (isApplyLevel) {
            mParticleInfo.setLevel(mLevel);
        }
        // The block's millisecond range is converted to seconds before it is stored, and refresh()
        // is called only after both level and range are set.
        mParticleInfo.setTimeline(TimeUtils.msToSeconds(getTimelineStart()), TimeUtils.msToSeconds(getTimelineEnd()));
        mParticleInfo.refresh();
    }

    @Override
    public boolean isCanMove() {
        return true;
    }

    @Override
    public void restore() {
        setLevel(mParticleInfo.getLevel());
        // Converts the stored seconds back to milliseconds for the block.
        setTimeLine(TimeUtils.secondsToMs(mParticleInfo.getTimelineStart()), TimeUtils.secondsToMs(mParticleInfo.getTimelineEnd()));
    }

    @Override
    public ParticleInfo getData() {
        return mParticleInfo;
    }

    @Override
    public TimeDataInfo<ParticleInfo> copy() {
        return new TimeDataParticle(this);
    }

}
