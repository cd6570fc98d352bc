/*
 * Wraps one text template as a timeline item. The constructor seeds the item's timeline from the
 * template's start and end. Drags then move only that timeline; apply() writes it back and
 * refreshes the template, and restore() copies the template's times over it again. The getOld*
 * methods read the template, so before apply() they give the times from before the edit. split()
 * and onCopy() build new templates from this one and pass them to mListener.onAdd.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.PaintUtils;
import com.pelvovik.R;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;

/**
 * Timeline item for one text template. Drags change only this item's times until apply() writes
 * them back into the template.
 */
public class TimeDataWordTemplate extends TimeDataInfo<WordTemplateInfo> {

    private final WordTemplateInfo mTemplateInfo;
    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);
    private final Bitmap mBindBmp;
    private final RectF mRectF = new RectF();

    public TimeDataWordTemplate(Context context, WordTemplateInfo info, int index) {
        super(context);
        mBindBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bind);
        mTemplateInfo = info;
        mId = info.getId();
        mColor = UiSizeConfig.textTemplatesColor;
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        mType = 3001;
        // restore() copies the template's start and end into the item's timeline, so a fresh item
        // sits where the template does.
        restore();
    }

    private TimeDataWordTemplate(TimeDataWordTemplate other) {
        super(other.mContext);
        mBindBmp = other.mBindBmp;
        // The copy holds the same WordTemplateInfo object, so apply() on either one writes into
        // the same template; only its timeline and output size are its own.
        mTemplateInfo = other.mTemplateInfo;
        mId = other.mId;
        mColor = other.mColor;
        mName = other.mName;
        mBitmap = other.mBitmap;
        mTime = other.mTime;
        mIndex = other.mIndex;
        mType = other.mType;
        mLevel = other.mLevel;
        setTimeLine(other.getTimelineStart(), other.getTimelineEnd());
        setWidthHeight(other.mOutputSize.width, other.mOutputSize.height);
    }

    /**
     * The size of the preview the template is drawn in.
     */
    public void setWidthHeight(int width, int height) {
        mOutputSize.set(width, height);
    }

    @Override
    public WordTemplateInfo getData() {
        return mTemplateInfo;
    }

    @Override
    public TimeDataInfo<WordTemplateInfo> copy() {
        return new TimeDataWordTemplate(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        float currentX = mDrawRectF.left;
        if (mTemplateInfo.isCv()) {
            // Each icon is 20 by 20, placed 10 in from the rect's top and from the previous right
            // edge: with left 100 the cv icon spans 110..130.
            mRectF.set(currentX + 10, mDrawRectF.top + 10, currentX + 30, mDrawRectF.top + 30);
            currentX = mRectF.right;
            canvas.drawBitmap(mVolumeBmp, null, mRectF, null);
        }
        if (mTemplateInfo.isBindScene()) {
            // The bind icon follows the cv icon when both show (140..160 in that example);
            // otherwise it takes the first slot.
            mRectF.set(currentX + 10, mDrawRectF.top + 10, currentX + 30, mDrawRectF.top + 30);
            canvas.drawBitmap(mBindBmp, null, mRectF, null);
        }
        // The text shown is the template's text, else its hint, else the generic hint.
        String content = mTemplateInfo.getText();
        if (TextUtils.isEmpty(content)) {
            content = mTemplateInfo.getHintText();
        }
        if (TextUtils.isEmpty(content)) {
            content = mContext.getString(R.string.please_sub_hint);
        }
        mName = content;
        int[] dataHeight = PaintUtils.getHeight(mDataPaint);
        float baseLineY = mDrawRectF.bottom - mDrawRectF.height() / 2 + dataHeight[1];
        mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
        float textX = mDrawRectF.left + 10 + mTextRect.width() / 2f;
        mDataPaint.setColor(Color.WHITE);
        canvas.drawText(mName, textX, baseLineY, mDataPaint);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // The frame is drawn only for a selected item once the finger is up, not while it is being
        // dragged.
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    @Override
    public void setRealLevel(int level) {
        mLevel = level;
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // Writes the dragged timeline into the template, then refreshAnim and refresh bring it up
        // to date with the new times.
        mTemplateInfo.setTimeline(getTimelineStart(), getTimelineEnd());
        mTemplateInfo.refreshAnim();
        mTemplateInfo.refresh(false);
    }

    @Override
    public void restore() {
        setTimeLine(mTemplateInfo.getStart(), mTemplateInfo.getEnd());
    }

    @Override
    public int getOldStart() {
        // The template keeps its times until apply(), so this is the start from before the current
        // edit.
        return mTemplateInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mTemplateInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mLevel;
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public boolean split() {
        WordTemplateInfo second = mTemplateInfo.copy();
        second.setId(TimeUtils.newId());
        // For a template at 1000..5000 with the playhead at 3000, the new template (with a fresh
        // id) gets 3000..5000 and this one is cut to 1000..3000.
        second.setTimeline(mListener.getCurrentPosition(), mTemplateInfo.getEnd());
        mTemplateInfo.setTimeline(mTemplateInfo.getStart(), mListener.getCurrentPosition());
        second.refresh(false);
        mTemplateInfo.refresh(false);
        mListener.onAdd(second, false);
        return true;
    }

    @Override
    public boolean onCopy(int newEndTime) {
        WordTemplateInfo info = mTemplateInfo.copy();
        // The copy drops the speech path and the cv flag, so only the text template itself is
        // duplicated.
        info.setSpeechPath(null);
        info.setCv(false);
        info.setId(TimeUtils.newIdForCopy());
        int start = mListener.getCurrentPosition();
        int end = start + mTemplateInfo.getDuration();
        // A positive newEndTime caps the end: a duration of 4000 at playhead 2000 gives
        // 2000..6000, cut to 2000..5000 when newEndTime is 5000.
        if (newEndTime > 0 && end > newEndTime) {
            end = newEndTime;
        }
        // If the cap falls at or before the playhead (newEndTime 1500 in that example), nothing is
        // added and false is returned.
        if (end <= start) {
            return false;
        }
        info.setTimeline(start, end);
        info.refresh(false);
        mListener.onAdd(info, true);
        return true;
    }
}
