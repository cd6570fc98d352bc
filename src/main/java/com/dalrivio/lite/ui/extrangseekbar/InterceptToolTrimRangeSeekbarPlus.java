/*
 * A video trim range bar that draws two hands for a start and end time, a thin playhead rectangle
 * and shaded masks, and lets the user drag any of them. Times share duration's unit and become
 * pixels by scaling against getSeekbarWith() and adding getSeekbarLeft(), so setDuration must run
 * before setMin, setMax or setProgress produce positions. On a touch, ACTION_DOWN hit-tests the
 * hands and the playhead, ACTION_MOVE turns x into a clamped time and calls setMin, setMax or
 * setProgress plus onValueChanging, and ACTION_UP reports onRangeChanged. displayMode 1 keeps the
 * span between the hands, and mode 2 marks it as removed. Each mode stores its own range, which
 * switchTab restores. Both listeners must be set before touches or switchTab, since they are
 * called without null checks.
 */
package com.dalrivio.lite.ui.extrangseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.HandDrawables;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;

public class InterceptToolTrimRangeSeekbarPlus extends RangSeekBarBase {
    private Paint mLinePaint;
    private Paint mPointPaint;
    private Paint mProgressPaint;
    private Paint mMaskPaint;
    private Paint mBorderPaint;
    private Paint mTextPaint;
    private Paint mGradientPaint;  // 渐变画笔
    private Rect mRectLeft = new Rect(); // 左边滑块矩形
    private Rect mRectRight = new Rect(); // 右边滑块矩形
    private Rect mRectProgress = new Rect(); // 进度条滑块矩形

    private Rect mRectLeftShade = new Rect(); // 左滑块蒙层
    private Rect mRectRightShade = new Rect(); // 右滑块蒙层
    private Rect mLeftInsideRect = new Rect(); // 左侧选择框
    private Rect mRightInsideRect = new Rect(); // 右侧选择框
    private Rect mRectSelection = new Rect(); // 左右滑块之间的区域
    private Rect mRectPointLeft = new Rect();
    private Rect mRectDottedLine = new Rect();  // 虚线
    private Rect mRectMiddle = new Rect(); // 中间蒙层

    /**
     * When false, onDraw skips the hands, the dotted line and the playhead clamping, and
     * setProgress uses its alternate mapping.
     */
    private boolean mMoveMode = true;                    //拖动模式
    private int mProgressWidth = 10; // 进度条矩形宽度
    private int mHandleWidth = 20; // 按钮宽度
    private int mValueHeight = 10; // 指示值的高度
    private int mInset = 2; // 选择框的内缩距离

    private Drawable mLeftHand;
    private Drawable mRightHand;
    private Drawable mMoveLine;
    private Drawable mDuration;
    private Drawable mDottedLine;

    private int mRangSeekbarPlusH;
    private int mPointSize = 10; //高亮点的半径
    private int mTransparent;  //间隙透明色

    private int mDottedLineW;
    private int mDottedLineH;
    private final int mUnit = 1000;
    /**
     * Minimum time, in duration units, that the handle clamps in onTouchEvent keep: the selected
     * length in mode 1, and the remaining unremoved length in mode 2.
     */
    private int mCutoffminmax = 1000;  //最小选取时长
    /**
     * Range kept for displayMode 2. setDuration defaults it to the middle half, e.g. duration 8000
     * gives 2000 to 6000.
     */
    private long dotMax; //游标的最大值
    private long dotMin; //游标的最小值

    public final int handleLeft = 1;
    public final int handleRight = 2;
    public final int handleNone = 0;
    /**
     * One of the three handle constants. setHandle compares against it so that it reloads
     * drawables only when the selection changes.
     */
    public int selectedHandle = handleNone;

    private long duration; //视频时长
    /**
     * minValue and maxValue hold the range currently shown. likelyleft and likelyright keep the
     * displayMode 1 range so that switchTab can restore it.
     */
    private long minValue; // 调整后的最小值
    private long maxValue; //  调整后的最大值
    private long likelyleft; //滑道的左边界
    private long likelyright;//滑道的右边界
    /**
     * Pixel x of the dotted snap line, or -1 when none. It is copied from stableVideoPosition by
     * updateHandleTips and read by snapToHighlight.
     */
    private int slidingPos = -1; //吸附虚线的位置

    private long mTouchDownX; //按下时的x坐标

    private boolean mPlayingStatus;  //是否正在播放

    private final int startOffset = 0;
    private View mAdjustView;

    private int mTop;
    private int mBottom;

    private long mCurrentMin;   //当前最小值
    private long mCurrentMax;  //当前最大值
    private int[] mHighLights; //高亮点的集合
    private boolean snapped = false;  //吸附
    private boolean vibrateSwitch = false; //震动开关
    private int mSnapAdjustment = 2; //吸附增量

    private Vibrator vibrator; //震动
    /**
     * Set on ACTION_DOWN by hitTestHandle and reset to 0 at the end of every gesture.
     */
    private int mHandleState = 0; //滑块状态  0：没有点中  1：拖动左边滑块 2:拖动右边滑块 3:拖动进度条或者游标
    /**
     * Pixel x of the playhead, recorded by setProgress only while mPlayingStatus is true. It stays
     * -1 until the first such call.
     */
    private int stableVideoPosition = -1;//记录稳定的位置
    private Resources mResource;
    private boolean slidingFlag = false;

    private PopupDottedTips mPopupDottedTips;
    private int mBgW;
    private int mBgH;
    private int mItemDuration = 0;
    private int mCurrentHand = 0; //1左 2右
    /**
     * 1 or 2. setShaowType sets it together with mType to the same value.
     */
    private int displayMode = 1;
    private boolean isJustifyPopup;
    private ItemVideoListener itemVideoListener;
    private Context mContext;
    private boolean slidingProgressFlag = false; //拖动进度条标志

    private RangSeekBarBase.OnRangeSeekBarChangeListener onRangeSeekBarChangeListener;
    private RangSeekBarBase.OnInterceptActivityListener activityListener;

    /**
     * Selects the hand geometry in setMin and setMax and the drawable pairing in setHandle.
     */
    private int mType = 1;

    /**
     * Loads the hand and line drawables and builds the paints. It also creates the popup tip,
     * whose close action clears the dotted line.
     */
    public InterceptToolTrimRangeSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = getResources();
        mLeftHand = mResource.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
        mRightHand = mResource.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
        mDuration = mResource.getDrawable(R.drawable.veliteuisdk_tool_edit_duration_bg_white);
        mDottedLine = mResource.getDrawable(R.drawable.veliteuisdk_dotted_line);

        //渐变画笔
        mGradientPaint = new Paint();
        mGradientPaint.setAntiAlias(true);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(mResource.getColor(R.color.veliteuisdk_white));
        mProgressPaint.setAntiAlias(true);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(mResource.getColor(R.color.veliteuisdk_white));
        mLinePaint.setStrokeWidth(3);

        mTextPaint = new Paint();//文本画笔
        mTextPaint.setColor(mResource.getColor(R.color.veliteuisdk_black));
        mTextPaint.setAntiAlias(true);

        // 选择框画笔
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mResource.getColor(R.color.veliteuisdk_white));
        mBorderPaint.setStrokeWidth(3);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAlpha(1000);

        // 蒙层画笔
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setColor(mResource.getColor(R.color.veliteuisdk_transparent_black80));
        mHandleWidth = mResource.getDimensionPixelSize(R.dimen.veliteuisdk_handWidth);
        mProgressWidth = mResource.getDimensionPixelSize(R.dimen.veliteuisdk_progressbarWidth);
        mBgH = mResource.getDimensionPixelSize(R.dimen.veliteuisdk_preview_rangseekbarplus_height);
        mRangSeekbarPlusH = mResource.getDimensionPixelSize(R.dimen.veliteuisdk_preview_rangseekbarplus_height);
        mBgW = mResource.getDimensionPixelSize(R.dimen.veliteuisdk_preview_intercept_margintop); //此时是高度
        // All three sizes scale by mBgW over 52. For example, mBgW 104 gives a factor of 2, so the
        // dotted line is 168 by 104 and the text size is 36.
        double height = mBgW / (52d);

        mDottedLineW = (int) (height * 84);
        mDottedLineH = (int) (height * 52);
        mTextPaint.setTextSize((int) (height * 18));
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setColor(mResource.getColor(R.color.veliteuisdk_trim_point_color));
        mPointSize = mResource.getDimensionPixelSize(R.dimen.veliteuisdk_point_width);
        mTransparent = mResource.getColor(R.color.veliteuisdk_transparent);
        // Used only by snapToHighlight, which buzzes once on entering a snap.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mPopupDottedTips = new PopupDottedTips(
                context,
                R.layout.veliteuisdk_popup_dotted_tips,
                (int) getResources().getDimension(R.dimen.dp_295),
                (int) getResources().getDimension(R.dimen.dp_125));

        // PopupDottedTips.dismissTips calls onClick, so closing the popup also removes the dotted
        // line.
        mPopupDottedTips.setOnInterceptPopupDottedListener(new OnInterceptPopupDottedListener() {
            @Override
            public void onClick() {
                updateHandleTips(0);
            }
        });
    }

    /**
     * 获取视频时长
     *
     * @return 视频时长
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 设置视频时长
     *
     * @param duration 视频时长
     */
    public void setDuration(long duration) {
        // Resetting maxValue to the full length leaves minValue, likelyleft and likelyright as
        // they were. The hand rectangles move only on the next setMin or setMax.
        this.duration = duration;
        this.maxValue = duration;

        this.dotMin = duration / 4;
        this.dotMax = duration - dotMin;
        invalidate();
    }


    /**
     * 设置默认手柄
     *
     */
    public void setHandle() {
        // Selects the left hand and puts the dotted line at the last recorded playhead position,
        // without showing the popup.
        setHandle(1);
        slidingFlag = true;
        updateHandleTips(1);
    }

    /**
     * 设置左边滑块位置 时间
     *
     * @param time
     */
    public void setMin(long time) {

        // Before the first layout mBottom is still 0, so the bounds are computed here, otherwise
        // the hand rectangle would have no height.
        if (mBottom == 0) {
            updateBounds();
        }
        if (time < 0) {
            time = 0;
        }

        this.minValue = time;
        if (displayMode == 1) {
            likelyleft = time;
        } else {
            dotMin = time;
        }
        // Maps time onto the bar width minus the playhead width. With width 1000, playhead 10,
        // duration 10000 and time 2500, leftRect is 247. mType 1 then subtracts a hand width of
        // 20, giving 227, so the hand sits just left of the point. Both types add the left margin.
        int leftRect = (int) ((((double) getSeekbarWith() - mProgressWidth) * minValue) / duration);
        if(mType == 1){
            leftRect -= mHandleWidth;
            leftRect = getSeekbarLeft() + leftRect;} else if (mType == 2) {
            leftRect = getSeekbarLeft() + leftRect;
        }
        mRectLeft.set(leftRect, mTop, leftRect + mHandleWidth, mBottom);
        // Only the selection's left edge follows the left hand. Its right edge stays where setMax
        // last put it.
        mRectSelection.set(mRectLeft.left, mTop, mRectSelection.right, mBottom);

        // Moving the left hand also moves the playhead to the new start.
        setProgress(minValue);
    }

    public void setSeekBarRangeValues(long minValue, long maxValue) {
        setMax(maxValue);
        setMin(minValue);
    }


    /**
     * 设置右边滑块位置 时间，超过时长时取时长
     *
     * @param time
     */
    public void setMax(long time) {
        // Only the upper bound is clamped here, to duration.
        if (time > duration) {
            time = duration;
        }
        this.maxValue = time;
        if (displayMode == 1) {
            likelyright = this.maxValue;
        } else {
            dotMax = time;
        }
        // The right hand starts one hand width after the scaled point, minus half the left margin.
        // With hand 20, width 1000, playhead 10, duration 10000, max 7500 and margin 30, this
        // gives 20 + 742 - 15 = 747. mType 2 subtracts another hand width, giving 727.
        int rightRect = (int) (mHandleWidth
                + ((((double) getSeekbarWith() - mProgressWidth) * maxValue) / duration));
        if(mType == 1) {
            rightRect -= getSeekbarLeft() / 2;
        } else if (mType == 2) {
            rightRect -= getSeekbarLeft() / 2;
            rightRect -= mHandleWidth;
        }
        mRectRight.set(rightRect, mTop, rightRect + mHandleWidth, mBottom);
        mRectSelection.set(mRectSelection.left, mTop, mRectRight.right, mBottom);
        // Moving the right hand also moves the playhead to the new end.
        setProgress(maxValue);
    }

    /**
     * 获取滑块 左边位置时间
     *
     * @return
     */
    public long getSelectedMinValue() {
        return minValue;
    }

    /**
     * 获取滑块 右边位置时间
     *
     * @return
     */
    public long getSelectedMaxValue() {
        return maxValue;

    }

    /**
     * 设置进度条位置
     *
     * @param progress
     */
    public void setProgress(long progress) {

        // Skipped while duration is 0 to avoid dividing by it. The view is still invalidated.
        if (duration > 0) {
            int widthRect = 0;
            if (mMoveMode) {
                if (displayMode == 1) {
                    // Both display modes use the same mapping: the fraction of duration times the
                    // travel width, which is the bar width minus the playhead width. Duration
                    // 10000, progress 5000 and travel 990 give 495 before the left margin.
                    widthRect = (int) ((((double) progress + startOffset) / duration) * (getSeekbarWith() - mRectProgress.width()));
                } else if (displayMode == 2) {
                    widthRect = (int) ((((double) progress + startOffset) / duration) * (getSeekbarWith() - mRectProgress.width()));
                }
            } else {
                // Without move mode, the playhead is offset by half a hand width and spans the
                // full bar width, which is the same mapping onDraw uses for highlight points.
                widthRect = (int) (mHandleWidth / 2 + (((double) progress + startOffset) / duration) * getSeekbarWith());
            }
            widthRect = getSeekbarLeft() + widthRect;
            // Only positions set while playing become the anchor for the dotted line and the
            // popup.
            if (mPlayingStatus) {
                stableVideoPosition = widthRect;
            }
            // The playhead extends mValueHeight above and below the bar's vertical bounds.
            mRectProgress.set(widthRect, mTop - mValueHeight, widthRect + mProgressWidth,
                    mBottom + mValueHeight);
        }
        invalidate();
    }

    /**
     * 显示吸附虚线
     */
    public void updateHandleTips(int type) {
        // Types 1 and 2 place the dotted line at stableVideoPosition. Type 2 also shows the popup
        // once if it is pending. Type 0 clears the line.
        switch (type) {
            case 1:
            case 2:
                slidingPos = stableVideoPosition;
                if (slidingPos != -1) {
                    mRectDottedLine.set(slidingPos, mTop - mValueHeight,
                            slidingPos + mProgressWidth, mBottom + mValueHeight);
                    if (isJustifyPopup && type == 2) {
                        // The width is split into thirds to choose where the popup sits, and y
                        // becomes the arrow offset inside the popup. For example, with view width
                        // 1000, bar width 980, popup width 590 and slidingPos 700, the line is
                        // past 653, so x is 410 and y is 290 plus the playhead width.
                        double left = getSeekbarWith() / 3D;
                        int gravity;
                        int x = -1;
                        int y;
                        if (slidingPos <= left) {
                            gravity = Gravity.LEFT;
                            y = slidingPos + mProgressWidth;
                        } else if (slidingPos >= (left * 2)) {
                            gravity = Gravity.RIGHT;
                            x = getWidth() - mPopupDottedTips.popupWidth;
                            y = slidingPos - x;
                            y = y + mProgressWidth;
                        } else {
                            gravity = Gravity.CENTER;
                            x = (getWidth() - mPopupDottedTips.popupWidth) / 2;
                            y = slidingPos - x;
                            y = y + mProgressWidth;
                        }

                        mPopupDottedTips.showDropDown(this, x, 0, gravity, y - getSeekbarLeft());
                        // Cleared so that the popup appears once per setPopupPending(true).
                        isJustifyPopup = false;
                    }
                }
                break;
            case 0:
                mRectDottedLine.set(0, 0, 0, 0);
                break;
        }

        invalidate();
    }

    //画布宽度
    public double getSeekbarWith() {
        // The view width minus dp_20, which matches the dp_10 margins returned by getSeekbarLeft
        // and getSeekbarRight.
        return getWidth() - getResources().getDimension(R.dimen.dp_20);
    }

    /**
     * 右边界
     *
     * @return
     */
    private int getSeekbarRight() {
        return (int) (getWidth() - getResources().getDimension(R.dimen.dp_10));
    }

    /**
     * 左边界
     *
     * @return
     */
    private int getSeekbarLeft() {
        return (int) getResources().getDimension(R.dimen.dp_10);
    }

    //滑块宽度和进度条矩形宽度
    public long getCutoffminmax() {
        // The time span covered by one hand plus the playhead. For example, (20 + 10) / 980 ×
        // 98000 gives 3000.
        return (long) (((double) (mHandleWidth + mProgressWidth) / (double) getSeekbarWith()) * duration);
    }

    /**
     * 设置高亮点位置
     *
     * @param highLights
     */
    public void setHighLights(int[] highLights) {
        // Values are in duration units. onDraw draws each one as a circle on the bar.
        mHighLights = highLights;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps mTop and mBottom in step with the new height.
        updateBounds();
    }

    // 计算绘制区域的上下边界
    private void updateBounds() {
        // Both heights are read from the same dimension and startOffset is 0, so mTop evaluates to
        // 0 and mBottom to the view height.
        mTop = mRangSeekbarPlusH - mBgH + startOffset;
        mBottom = getHeight() + startOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are recomputed on every draw, so hand rectangles built from earlier values pick
        // up the new top and bottom only on the next setMin or setMax.
        updateBounds();

        // Spans the gap between the hands, overlapping each by 10 px. Both gradient colours are
        // mTransparent, so it fills with that single colour.
        Rect gradientRect = new Rect(mRectLeft.right - 10, mTop, mRectRight.left + 10, mBottom);
        LinearGradient gradient = new LinearGradient(
                0f,
                0f,
                gradientRect.width(),
                gradientRect.height(),
                mTransparent, mTransparent, Shader.TileMode.MIRROR);
        mGradientPaint.setShader(gradient);

        // Mode 2 shades the removed span between min and max, and outlines the kept parts on
        // either side.
        if (displayMode == 2) {
            int left = (int) (getSeekbarWith() * minValue / duration) + getSeekbarLeft();
            int right = (int) (getSeekbarWith() / duration * maxValue);
            mRectMiddle.set(left, mTop, right, mBottom);
            canvas.drawRect(mRectMiddle, mMaskPaint);

            left = (int) (getSeekbarWith() * minValue / duration) + getSeekbarLeft();
            right = (int) (getSeekbarWith() / duration * maxValue);
            mLeftInsideRect.set(getSeekbarLeft() + mInset, mTop + mInset, left + mInset, mBottom - mInset);

            mRightInsideRect.set(right, mTop + mInset, getSeekbarRight() - mInset, mBottom - mInset);
            canvas.drawRect(mLeftInsideRect, mBorderPaint);
            canvas.drawRect(mRightInsideRect, mBorderPaint);
        } else if (displayMode == 1) {
            // Mode 1 shades the parts outside the selection and outlines the selection itself.
            int left = (int) (getSeekbarWith() * minValue / duration);
            int right = (int) (getSeekbarWith() / duration * maxValue);
            mRectLeftShade.set(getSeekbarLeft(), mTop, left, mBottom);
            mRectRightShade.set(right + mHandleWidth, mTop, getSeekbarRight(), mBottom);
            canvas.drawRect(mRectLeftShade, mMaskPaint);
            canvas.drawRect(mRectRightShade, mMaskPaint);

            left = (int) (getSeekbarWith() * minValue / duration);
            right = (int) (getSeekbarWith() / duration * maxValue);
            mLeftInsideRect.set(
                    left,
                    mTop + mInset,
                    right + getSeekbarLeft() * 2,
                    mBottom - mInset
            );
            canvas.drawRect(mLeftInsideRect, mBorderPaint);
        }

        //渐变矩形
        canvas.drawRect(gradientRect, mGradientPaint);

        //画点
        if (mHighLights != null) {
            int len = mHighLights.length;
            // Points are centred vertically on the left hand's rectangle.
            int y = mTop + mRectLeft.height() / 2;
            for (int i = 0; i < len; i++) {
                // Highlight x uses half a hand width plus the fraction of the full width, with no
                // left margin added.
                int x = (int) (mHandleWidth / 2 + (((double) mHighLights[i] + startOffset) / duration) * getSeekbarWith());
                canvas.drawCircle(x, y, mPointSize, mPointPaint);
            }
        }

        // The hands and the dotted line are drawn only in move mode.
        if (mMoveMode) {
            //左右滑块
            mLeftHand.setBounds(mRectLeft);
            mLeftHand.draw(canvas);
            mRightHand.setBounds(mRectRight);
            mRightHand.draw(canvas);

            //虚线
            mDottedLine.setBounds(mRectDottedLine);
            mDottedLine.draw(canvas);

            //限制进度条滑块
            if (displayMode == 1) {
                //矩形左边小于左手柄右
                if (mRectProgress.left < mRectLeft.left + mHandleWidth) {
                    // The playhead's new position is written back to mRectProgress, so this clamp
                    // persists beyond the current frame.
                    mRectProgress.set(mRectLeft.left + mHandleWidth, mTop - mValueHeight,
                            mRectLeft.left + mHandleWidth + mProgressWidth, mBottom + mValueHeight);
                }
            } else if (displayMode == 2) {
                // In mode 2, a playhead inside the removed span jumps to the left hand. A playhead
                // over the right hand is pushed just past it.
                if (mRectProgress.left > mRectLeft.left && mRectProgress.left < mRectRight.left) {
                    mRectProgress.set(mRectLeft.left, mTop - mValueHeight,
                            mRectLeft.left + mProgressWidth, mBottom + mValueHeight);
                } else if (mRectProgress.left > mRectRight.left && mRectProgress.left < mRectRight.left + mHandleWidth) {
                    mRectProgress.set(mRectRight.left + mHandleWidth, mTop - mValueHeight,
                            mRectRight.left + mProgressWidth + mHandleWidth, mBottom + mValueHeight);
                }

            }

        }

        //绘制进度线
        canvas.drawRect(mRectProgress, mProgressPaint); // 绘制进度条矩形

    }

    /**
     * Reads displayMode without changing it, so setShaowType must run first. The range stored for
     * that mode is reapplied and reported with position -1.
     */
    public void switchTab() {
        if (displayMode == 1) {
            //底图
            mCurrentMin = likelyleft;
            mCurrentMax = likelyright;
        } else {
            mCurrentMin = dotMin;
            mCurrentMax = dotMax;
        }
        setMin(mCurrentMin);
        setMax(mCurrentMax);
        onRangeSeekBarChangeListener.onRangeChanged(mCurrentMin, mCurrentMax, -1);
        if (displayMode == 1) {
            // After the switch, the playhead goes just right of the left hand in mode 1, and to
            // the bar's left edge in mode 2.
            mRectProgress.set(mRectLeft.left + mHandleWidth, mTop - mValueHeight,
                    mRectLeft.left + mHandleWidth + mProgressWidth, mBottom + mValueHeight);
        } else if (displayMode == 2) {
            mRectProgress.set(getSeekbarLeft(), mTop - mValueHeight,
                    getSeekbarLeft() + mProgressWidth, mBottom + mValueHeight);
        }
        activityListener.tabSwitchChanged(mCurrentMin, mCurrentMax, displayMode);
        invalidate();
    }

    /**
     * When false, onDraw omits the hands and setProgress uses its alternate mapping.
     */
    public void setMoveMode(boolean moveMode) {
        this.mMoveMode = moveMode;
        if (!moveMode) {
            mMoveLine = mResource.getDrawable(R.drawable.veliteuisdk_tool_trim_line);
        }
        updateBounds();
    }

    public void setItemDuration(int time) {
        // Fixes the selection length to time, starting at the current min. If the end would pass
        // duration, the range is shifted to end at duration. For example, duration 10000, min 8000
        // and time 3000 give 7000 to 10000.
        this.mItemDuration = Math.max(0, time);
        long mLeftMin = getSelectedMinValue();
        long mRightMax = (int) (mItemDuration + mLeftMin);
        if (mRightMax <= duration) {
            setSeekBarRangeValues(mLeftMin, mRightMax);
        } else {
            // If time exceeds duration, the start is negative, and setMin raises it to 0.
            setSeekBarRangeValues(duration - mItemDuration, duration);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the popup is showing, touches are not consumed.
        if (mPopupDottedTips.popupWindow != null) {
            return false;
        }
        // mPosX is measured from the bar's left margin, while hit testing uses the raw x.
        float mPosX = event.getX() - getSeekbarLeft();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = (int) event.getX();
                if (mMoveMode) {
                    mHandleState = hitTestHandle(mTouchDownX);
                    if (handleLeft == mHandleState) {
                        setHandle(handleLeft);
                        slidingFlag = true;
                        updateHandleTips(1);
                    } else if (handleRight == mHandleState) {
                        setHandle(handleRight);
                        slidingFlag = true;
                        updateHandleTips(1);
                    } else if (mHandleState == 3) {
                        slidingFlag = false;
                        setHandle(handleNone);
                    }
                    // The listener is told the hit result even when nothing was hit, which is
                    // state 0.
                    onRangeSeekBarChangeListener.onTouchHandle(mHandleState);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMoveMode) {
                    if (3 != mHandleState) {
                        // A move that has not left the down x is consumed without changes. Any
                        // other move outside a playhead drag passes through the snap.
                        if (event.getX() == mTouchDownX) return true;
                        else {
                            mPosX = snapToHighlight(mPosX);
                        }
                    }
                    slidingProgressFlag = true;
                    if (mHandleState != 0) {
                        // Converts x into time over the travel width. With travel 990, duration
                        // 10000 and mPosX 495, the result is 5000.
                        long posCal = (long) ((mPosX / (double) (getSeekbarWith() - mProgressWidth)) * duration);
                        if (handleLeft == mHandleState) {
                            //左手柄移动
                            if (displayMode == 2) {
                                posCal = (long) ((mPosX / (double) (getSeekbarWith() - mProgressWidth)) * duration);
                                if (posCal < 0) {
                                    posCal = 0;
                                }
                                // Keeps the left hand at least 100 px of time before the right
                                // hand. With width 1000 and duration 10000, that is 1000.
                                long lt = (long) (maxValue - 100.0 / getSeekbarWith() * duration);
                                if (posCal > lt) {
                                    posCal = lt;
                                }
                                // If the unremoved remainder, which is duration minus the removed
                                // span, would fall below mCutoffminmax, the previous min is kept.
                                if (duration - (maxValue - posCal) < mCutoffminmax) {
                                    posCal = minValue;
                                }
                            } else {
                                // In mode 1, the left hand stays at least mCutoffminmax before
                                // maxValue. setMin handles negative values.
                                long lt = maxValue - mCutoffminmax;
                                if (posCal > lt) {
                                    posCal = lt;
                                }
                            }
                            setHandle(handleLeft);
                            setMin(posCal);

                            onRangeSeekBarChangeListener.onValueChanging(posCal);
                        } else if (handleRight == mHandleState) {
                            //右手柄移动
                            if (displayMode == 2) {
                                posCal = (long) ((mPosX / (double) (getSeekbarWith() - mProgressWidth)) * duration);
                                if (posCal > getDuration()) {
                                    posCal = getDuration();
                                }
                                // Keeps the right hand at least 100 px of time after the left
                                // hand, and, as on the left side, keeps the previous max if the
                                // remainder would fall below the minimum.
                                long lt = (long) (minValue + 100.0 / getSeekbarWith() * duration);
                                if (posCal < lt) {
                                    posCal = lt;
                                }
                                if (duration - (posCal - minValue) < mCutoffminmax) {
                                    posCal = maxValue;
                                }
                            } else {
                                // In mode 1, the right hand stays at least mCutoffminmax after
                                // minValue. setMax caps the value at duration.
                                long lt = minValue + mCutoffminmax;
                                if (posCal < lt) {
                                    posCal = lt;
                                }
                            }
                            setHandle(handleRight);
                            setMax(posCal);
                            onRangeSeekBarChangeListener.onValueChanging(posCal);
                        } else if (3 == mHandleState) {
                            // Marking playback lets setProgress record stableVideoPosition, which
                            // the next dotted line uses.
                            setPlayingStatus(true);
                            //进度条滑块移动
                            if (displayMode == 1) {
                                // In mode 1, the playhead is confined to the selected range.
                                if (posCal < minValue) {
                                    posCal = minValue;
                                }
                                if (posCal > maxValue) {
                                    posCal = maxValue;
                                }
                            } else if (displayMode == 2) {
                                // 按进度条可移动宽度重新计算 posCal
                                posCal = (long) (mPosX / (getSeekbarWith() - mRectProgress.width()) * duration);
                                // 限制在 0 到时长之间
                                if (posCal < 0) {
                                    posCal = 0;
                                }
                                if (posCal > getDuration()) {
                                    posCal = getDuration();
                                }
                            }

                            setProgress(posCal);
                            onRangeSeekBarChangeListener.onValueChanging(posCal);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slidingProgressFlag = false;
                slidingFlag = false;
                if (mMoveMode) {
                    if (mHandleState != 0) {
                        setPlayingStatus(false);
                        // Converts the playhead's left pixel back to time, inverting setProgress's
                        // move-mode mapping.
                        long pos = (long) (((mRectProgress.left - getSeekbarLeft()) / (double) (getSeekbarWith() -
                                mRectProgress.width())) * duration);
                        // The popup appears only after a hand drag while a popup is pending.
                        // Otherwise the dotted line is removed.
                        if (mHandleState == 3 || !isJustifyPopup) updateHandleTips(0);
                        else updateHandleTips(2);

                        onRangeSeekBarChangeListener.onRangeChanged(minValue, maxValue, pos);
                    }
                }
                invalidate();
                // The state resets after every gesture ends, including gestures that started
                // outside the bar.
                mHandleState = 0;
                break;
        }

        return true;
    }

    private int hitTestHandle(float pos) {

        // Each test widens the rectangle by one hand width on both sides, so hands closer than
        // that both match and need the tie rule below.
        boolean isTouchingLeftHandle = isTouchingRect(pos, mRectLeft);
        boolean isTouchingRightHandle = isTouchingRect(pos, mRectRight);
        boolean isTouchingProgress = isTouchingRect(pos, mRectProgress);

        // 检查是否同时触及左手柄和右手柄
        if (isTouchingLeftHandle && isTouchingRightHandle) {
            // 如果x位置在中点以右，选择左手柄
            if (pos / getSeekbarWith() > 0.5) {
                return handleLeft;
            } else {
                return handleRight;
            }
        }

        // 检查是否仅触及左手柄或右手柄
        if (isTouchingLeftHandle) {
            return handleLeft;
        } else if (isTouchingRightHandle) {
            return handleRight;
        } else if (isTouchingProgress) {
            return 3;
        } else {
            //displayMode=1 时在两手柄之间，displayMode=2 时在两手柄之外，均视为拖动进度条；否则未触及任何部分
            if (displayMode == 1 ? (mRectLeft.right < pos && pos < mRectRight.left) : displayMode == 2 && (mRectLeft.right > pos || pos > mRectRight.left)) {
                return 3;
            }
            return 0;
        }
    }

    /**
     * 触摸位置是否 在 手柄范围内
     */
    private boolean isTouchingRect(float position, Rect rect) {
        //左右各扩展一个手柄宽度
        return position > (rect.left - mHandleWidth) && position < (rect.right + mHandleWidth);
    }


    public void setItemVideo(ItemVideoListener itemVideoListener) {
        this.itemVideoListener = itemVideoListener;
    }

    public void setOnRangSeekBarChangeListener(RangSeekBarBase.OnRangeSeekBarChangeListener onRangeSeekBarChangeListener) {
        this.onRangeSeekBarChangeListener = onRangeSeekBarChangeListener;
    }

    public void setOnInterceptActivityListener(RangSeekBarBase.OnInterceptActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    public interface ItemVideoListener {
    }

    /**
     * type： 0：默认显示效果   1：左游标   2：右游标
     *
     * @param type
     */
    public void setHandle(int type) {
        // Drawables are reloaded only when the selection changes. With mType 2, the left and right
        // hand images are exchanged.
        if (selectedHandle == type) return;
        selectedHandle = type;
        if (type == handleLeft) {
            mCurrentHand = 1;
            if (mType == 1) {
                mRightHand = mResource.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
                mLeftHand = mResource.getDrawable(HandDrawables.handLeftSelected);
            } else if (mType == 2) {
                mRightHand = mResource.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
                mLeftHand = mResource.getDrawable(HandDrawables.handRightSelected);
            }
        } else if (type == handleRight) {
            mCurrentHand = 2;
            if (mType == 1) {
                mRightHand = mResource.getDrawable(HandDrawables.handRightSelected);
                mLeftHand = mResource.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
            } else if (mType == 2) {
                mRightHand = mResource.getDrawable(HandDrawables.handLeftSelected);
                mLeftHand = mResource.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
            }
        } else {
            mCurrentHand = 0;
            if (mType == 1) {
                mRightHand = mResource.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
                mLeftHand = mResource.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
            } else {
                mRightHand = mResource.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
                mLeftHand = mResource.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
            }
        }


        // The adjust view is visible only while a hand is selected.
        if (mAdjustView != null) {
            if (type != handleNone) mAdjustView.setVisibility(VISIBLE);
            else mAdjustView.setVisibility(GONE);
        }
    }

    /**
     * 靠近吸附虚线时吸附到虚线位置
     *
     * @param position 触摸位置
     * @return 吸附后的位置
     */
    public float snapToHighlight(float position) {
        // Snap windows are measured in bar-relative x. With playhead width 10, slidingPos 500 and
        // margin 30, mode 1 snaps x in (450, 480) to 470. Mode 2 uses the same window for the
        // right hand, and (460, 490) for the left.
        if (displayMode == 1) {
            if (slidingPos != -1) {
                if (position > (slidingPos - mProgressWidth * mSnapAdjustment) - getSeekbarLeft() &&
                        position < (slidingPos + mProgressWidth * mSnapAdjustment / 2) - getSeekbarLeft()
                ) {
                    position = slidingPos - getSeekbarLeft();
                    snapped = true;
                }
            }
        } else if (displayMode == 2) {
            if (handleRight == mHandleState) {
                if (slidingPos != -1) {
                    if (position > (slidingPos - mProgressWidth * mSnapAdjustment) - getSeekbarLeft() &&
                            position < (slidingPos - getSeekbarLeft()) + mProgressWidth * mSnapAdjustment / 2
                    ) {
                        position = slidingPos - getSeekbarLeft();
                        snapped = true;
                    }
                }
            } else {
                if (slidingPos != -1) {
                    if (position > (slidingPos - mProgressWidth) - getSeekbarLeft() &&
                            position < (slidingPos - getSeekbarLeft()) + mProgressWidth * mSnapAdjustment
                    ) {
                        position = slidingPos - getSeekbarLeft();
                        snapped = true;
                    }
                }
            }
        }

        // Vibrates for 60 ms on entering a snap. vibrateSwitch stays true until a move lands
        // outside the window, so holding a snapped position does not vibrate again.
        if (snapped) {
            if (vibrateSwitch == false) {
                vibrator.vibrate(60);
                vibrateSwitch = true;
            }
            snapped = false;
        } else {
            vibrateSwitch = false;
        }
        return position;
    }


    /**
     * 设置显示模式
     *
     * @param type
     */
    public void setShaowType(int type) {
        // Both the display mode and the hand geometry take the same value, so mode 1 always pairs
        // with type 1 here.
        displayMode = type;
        this.mType = type;
    }

    /**
     * 设置播放状态
     */
    public void setPlayingStatus(boolean start) {
        // setProgress records stableVideoPosition only while this is true.
        mPlayingStatus = start;
    }

    public void setAdjustView(View view) {
        mAdjustView = view;
    }

    public void setPopupPending(boolean pending) {
        // The next updateHandleTips(2) shows the popup once and then clears this flag.
        isJustifyPopup = pending;
    }
}
