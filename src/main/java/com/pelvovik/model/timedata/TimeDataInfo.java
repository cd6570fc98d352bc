package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.listener.TimeDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A block on the editor's data timeline standing for one item (a text, sticker, filter ...):
 * its time range (milliseconds) and row (level), how it draws, and how a drag of it is undone
 * (restore) or kept (apply).
 * <p>
 * The timeline view places the block: it sets the block's rectangle from its times and level
 * and the scroll offset it is drawn with.
 *
 * @param <T> the item
 */
public abstract class TimeDataInfo<T> {
    /** How near (milliseconds) the playhead must be to a key frame to stand on it. */
    public static final int KEYFRAME_RANGE = 100;
    public static final int TOUCH_STATUE_DOWN = 1;
    public static final int TOUCH_STATUE_MOVE = 2;
    public static final int TOUCH_STATUE_UP = 3;

    protected final Context mContext;
    protected TimeDataListener<T> mListener;
    protected int mId;
    protected int mIndex;
    protected int mType;
    protected int mLevel;
    protected int mColor = Color.GRAY;
    protected String mName;
    protected String mToningName;
    protected Bitmap mBitmap;
    protected Bitmap mVolumeBmp;
    protected boolean mIsExtractWord;
    /** The length in milliseconds. */
    protected int mTime;
    protected boolean mSelected;
    protected int mTouchStatue = TOUCH_STATUE_UP;
    protected int mMoveStatue;
    /** The block's rectangle on the timeline's content (before scrolling). */
    protected final RectF mDrawRectF = new RectF();
    /** The key frame under the playhead, as drawn; empty when none. */
    protected final RectF mCurrentKeyRectF = new RectF();
    protected final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Rect mTextRect = new Rect();
    protected int mWidth;
    protected int mHeight;

    private int timelineStart;
    private int timelineEnd;
    private int startY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private final List<int[]> keyTimes = new ArrayList<>();
    private final List<RectF> keyRects = new ArrayList<>();

    public TimeDataInfo(Context context) {
        mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        mDataPaint.setColor(Color.WHITE);
        mDataPaint.setTextSize(11 * density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        keyPaint.setColor(Color.WHITE);
        mVolumeBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_volume_n);
    }

    public void setListener(TimeDataListener<T> listener) {
        mListener = listener;
    }

    // ---- what the item gives

    /**
     * @return the item the block stands for
     */
    public abstract T getData();

    /**
     * @return a block for the same item, for undoing a drag
     */
    public abstract TimeDataInfo<T> copy();

    /**
     * Draws the item's own content in the block.
     */
    public abstract void onDrawData(Canvas canvas);

    /**
     * Draws what goes over the block (marks, badges).
     */
    public abstract void onDrawOther(Canvas canvas);

    /**
     * Writes the row to the item.
     */
    public abstract void setRealLevel(int level);

    /**
     * Writes the block's times (and, if asked, its row) to the item.
     */
    public abstract void apply(boolean isApplyLevel);

    /**
     * Takes the times and row from the item again.
     */
    public abstract void restore();

    public abstract int getOldStart();

    public abstract int getOldEnd();

    public abstract int getOldLevel();

    /**
     * Makes a copy of the item after the block, up to maxEnd.
     *
     * @return whether one was made
     */
    public abstract boolean onCopy(int maxEnd);

    /**
     * Splits the item at the playhead.
     *
     * @return whether it was split
     */
    public boolean split() {
        return false;
    }

    /**
     * Deletes the item.
     *
     * @return the edit mode the deletion belongs to
     */
    public int delete() {
        if (mListener != null) {
            mListener.onDelete(mIndex);
        }
        return mType;
    }

    // ---- time

    public void setTimeLine(int start, int end) {
        timelineStart = start;
        timelineEnd = end;
        mTime = end - start;
    }

    public int getTimelineStart() {
        return timelineStart;
    }

    public void setTimelineStart(int start) {
        setTimeLine(start, timelineEnd);
    }

    public int getTimelineEnd() {
        return timelineEnd;
    }

    public void setTimelineEnd(int end) {
        setTimeLine(timelineStart, end);
    }

    /**
     * @return the length in milliseconds
     */
    public int getTime() {
        return mTime;
    }

    /**
     * @return the earliest start a drag may give the block
     */
    public int getTimeMin() {
        return 0;
    }

    /**
     * @return the latest end a drag may give the block
     */
    public int getTimeMax() {
        return Integer.MAX_VALUE;
    }

    // ---- identity and state

    public int getId() {
        return mId;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * @return the edit mode of the item (text, sticker, filter ...)
     */
    public int getType() {
        return mType;
    }

    public int getColor() {
        return mColor;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getName() {
        return mName;
    }

    /**
     * Whether the item is a text recognised from the media's speech (a text item sets it from its
     * word).
     */
    public boolean getIsExtractWord() {
        return mIsExtractWord;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public void setTouchStatue(int statue) {
        mTouchStatue = statue;
    }

    public void setMoveStatue(int statue) {
        mMoveStatue = statue;
    }

    public boolean isCanMove() {
        return true;
    }

    public boolean isChangeWidth() {
        return true;
    }

    /**
     * @return whether a selected block shows handles to change its length
     */
    public boolean isDrawHand() {
        return true;
    }

    // ---- place

    public RectF getShowRectF() {
        return mDrawRectF;
    }

    public void setShowRectF(RectF rect) {
        mDrawRectF.set(rect);
    }

    public void setShowRectF(float left, float top, float right, float bottom) {
        mDrawRectF.set(left, top, right, bottom);
    }

    /**
     * @param y how far the timeline is scrolled down
     */
    public void setStartY(int y) {
        startY = y;
    }

    // ---- drawing

    public void onDraw(Canvas canvas, int width, int height) {
        mWidth = width;
        mHeight = height;
        keyTimes.clear();
        keyRects.clear();
        mCurrentKeyRectF.setEmpty();
        canvas.save();
        canvas.translate(0, -startY);
        drawFrame(canvas);
        onDrawData(canvas);
        onDrawOther(canvas);
        canvas.restore();
    }

    /**
     * The block's background, and its border while selected.
     */
    protected void drawFrame(Canvas canvas) {
        float radius = 4 * mContext.getResources().getDisplayMetrics().density;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(mColor);
        canvas.drawRoundRect(mDrawRectF, radius, radius, fill);
        if (mSelected) {
            drawRect.set(mDrawRectF);
            float half = framePaint.getStrokeWidth() / 2;
            drawRect.inset(half, half);
            canvas.drawRoundRect(drawRect, radius, radius, framePaint);
        }
    }

    /**
     * The item's name at the start of the block.
     */
    protected void drawName(Canvas canvas) {
        if (TextUtils.isEmpty(mName)) {
            return;
        }
        float left = mDrawRectF.left + 10;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            left += mDrawRectF.height();
        }
        Paint.FontMetrics fm = mDataPaint.getFontMetrics();
        float baseline = mDrawRectF.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.save();
        canvas.clipRect(mDrawRectF);
        canvas.drawText(mName, left, baseline, mDataPaint);
        canvas.restore();
    }

    /**
     * The item's picture, square, at the start of the block.
     */
    protected void drawBitmap(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        float size = mDrawRectF.height() - 8;
        drawRect.set(mDrawRectF.left + 4, mDrawRectF.top + 4, mDrawRectF.left + 4 + size, mDrawRectF.top + 4 + size);
        canvas.drawBitmap(mBitmap, null, drawRect, null);
    }

    /**
     * @return the x of a time inside the block
     */
    private float xOf(int time) {
        int length = Math.max(1, timelineEnd - timelineStart);
        return mDrawRectF.left + (time - timelineStart) * mDrawRectF.width() / length;
    }

    /**
     * @return the time at an x inside the block
     */
    protected int calculationTime(int x) {
        if (mDrawRectF.width() <= 0) {
            return timelineStart;
        }
        return timelineStart + (int) ((x - mDrawRectF.left) / mDrawRectF.width() * (timelineEnd - timelineStart));
    }

    /**
     * @return whether a key frame at keyTime counts as under the playhead at time
     */
    protected boolean judgeKey(int keyTime, int time) {
        return Math.abs(keyTime - time) <= KEYFRAME_RANGE;
    }

    /**
     * A key frame mark at the time; the one under the playhead is kept as the current one.
     */
    protected void drawKeyframeItem(Canvas canvas, int time, int index) {
        float x = xOf(time);
        float half = mDrawRectF.height() / 6;
        float cy = mDrawRectF.bottom - half - 4;
        Path diamond = new Path();
        diamond.moveTo(x, cy - half);
        diamond.lineTo(x + half, cy);
        diamond.lineTo(x, cy + half);
        diamond.lineTo(x - half, cy);
        diamond.close();
        boolean current = mListener != null && judgeKey(time, mListener.getCurrentPosition());
        keyPaint.setColor(current ? Color.parseColor("#FFFFD500") : Color.WHITE);
        canvas.drawPath(diamond, keyPaint);
        RectF rect = new RectF(x - half, cy - half - startY, x + half, cy + half - startY);
        keyTimes.add(new int[]{time, index});
        keyRects.add(rect);
        if (current) {
            mCurrentKeyRectF.set(x - half, cy - half, x + half, cy + half);
        }
    }

    /**
     * @return whether the playhead stands on a key frame of the block
     */
    public boolean isSelectKey() {
        return !mCurrentKeyRectF.isEmpty();
    }

    /**
     * @return whether the key frame under the playhead moved since it was drawn
     */
    public boolean isFreshKeyframe(int linePainterTime) {
        return false;
    }

    /**
     * @return the time of the key frame mark at the point (as the timeline shows it), or -1
     */
    public int onClickKeyframe(int x, int y) {
        for (int i = 0; i < keyRects.size(); i++) {
            RectF rect = new RectF(keyRects.get(i));
            rect.inset(-10, -10);
            if (rect.contains(x, y)) {
                return keyTimes.get(i)[0];
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + mId + ", " + timelineStart + "-" + timelineEnd
                + ", level=" + mLevel + ", type=" + mType + "}";
    }
}
