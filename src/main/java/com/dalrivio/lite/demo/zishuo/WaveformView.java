/*
 * Draws a recording waveform: each amplitude passed to addSample becomes a vertical bar around a
 * fixed center cursor, with a time ruler of ticks and labels along the top or bottom. Each sample
 * stands for 50 ms, and the bars are spaced waveWidth + barSpacing (10 px) apart. scrollOffset
 * moves the view back in time. Only while paused, drags and flings change it. onDraw clamps it,
 * marks atEdge, and reports edge state and cursor time to the WaveformListener, which must be set
 * before drawing or dragging. After release the sample list is gone, so release must be the last
 * call.
 */
package com.dalrivio.lite.demo.zishuo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.dalrivio.lite.R;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音器声音视图
 */
public class WaveformView extends View {


    private Paint cursorPaint;//指针
    private Paint wavePaint;//声音
    private Paint tickPaint;//刻度
    private Paint textPaint;//文字
    /**
     * Reused for every label measurement, so onDraw does not allocate a Rect per label.
     */
    private Rect textBounds = new Rect();
    /**
     * 0 draws bars centered vertically; 1 draws them rising from the bottom edge.
     */
    private Integer drawMode = 0;//绘制模式
    private int cursorColor = Color.RED;//指针颜色
    private int cursorWidth = 4;//指针宽度
    private int waveWidth = 2;//声音宽度
    private int barSpacing = 8; //声音间距
    private int tickWidth = 2;//刻度宽度
    private int shortTickHeight = 8;
    /**
     * With a short tick of 8 px, long ticks are 16 px.
     */
    private int longTickHeight = shortTickHeight * 2;
    /**
     * At 0 the newest bar sits just left of the cursor; -n × 10 px moves the view n samples back.
     */
    private int scrollOffset;// 滑动偏移，总是不大于0
    private int lastTouchX; //Touch事件时x的坐标
    /**
     * drawBar maps amplitudes from minAmplitude (zero height) to maxAmplitude (80% of the view
     * height).
     */
    private final int minAmplitude = 30; //有效的幅值下限
    private final int maxAmplitude = 90; //有效的幅值上限
    private List<Integer> samples = new ArrayList<>();
    /**
     * hasEnoughSamples reads this count, and reset and release set it to 0.
     */
    private int validCount;//>32的数据
    private final int threshold = 32;//阈值
    private WaveformListener listener;
    private Animation flingAnimation;
    private VelocityTracker velocityTracker;
    private float velocity = 0;
    private boolean paused = false; //是否暂停状态
    private boolean atEdge = false; //是否处在边界
    private boolean timelineInBottom = false;//时间轴位于底部

    public WaveformView(Context context) {
        super(context);
        initPaints();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        //指针
        cursorPaint = new Paint();
        cursorPaint.setStrokeWidth(cursorWidth);
        cursorPaint.setColor(cursorColor);
        //声音
        wavePaint = new Paint();
        wavePaint.setStrokeWidth(waveWidth);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(getContext().getResources().getColor(R.color.veliteuisdk_one_key_make_solid));
        //刻度
        tickPaint = new Paint();
        tickPaint.setStrokeWidth(tickWidth);
        tickPaint.setColor(getContext().getResources().getColor(R.color.veliteuisdk_edit_text_gray));
        //文字
        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_10));
        textPaint.setAntiAlias(true);
        textPaint.setColor(getContext().getResources().getColor(R.color.veliteuisdk_edit_text_gray));
    }

    /**
     * 添加声音样本
     *
     * @param sample
     */
    public void addSample(int sample) {
        // Values are clamped, so 100 becomes 90 and 10 becomes 31. Quiet input still draws a short
        // bar but is not counted, and a sample of exactly 32 is kept but not counted either.
        if (sample > maxAmplitude) {
            sample = maxAmplitude;
        }
        if (sample < threshold) {
            sample = threshold - 1;
        }
        samples.add(sample);
        if (sample > threshold) {
            validCount++;
        }
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While recording, touches are consumed but ignored, so the view keeps following new
        // samples.
        if (!paused) return true; //非暂停状态下不可以拖动
        int x = (int) event.getRawX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getRawX();
                stopFling();
                break;
            case MotionEvent.ACTION_MOVE:
                //两个边界不拖动
                if (atEdge && ((scrollOffset < 0 && lastTouchX - x <= 0)
                        || (scrollOffset >= 0 && lastTouchX - x >= 0))) {
                    break;
                }
                //调整比例
                scrollOffset = (int) (scrollOffset + (lastTouchX - x) * 0.7);
                lastTouchX = (int) event.getRawX();
                listener.onScrollChanged();
                // Velocity is computed in pixels per second, which is the unit startFling compares
                // against 300.
                velocityTracker.computeCurrentVelocity(1000);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release velocity is read before the tracker is recycled, and the next touch
                // obtains a new tracker.
                velocity = velocityTracker.getXVelocity();
                startFling();
                // 释放速度追踪器
                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int y = 0;
        //绘制中间竖线
        canvas.drawLine(centerX - cursorWidth / 2, y, centerX - cursorWidth / 2, getHeight(), cursorPaint);
        int unitWidth = waveWidth + barSpacing;
        // terminator is where the oldest bar ends. A negative value means the view has scrolled
        // past all data, so the offset is clamped to -size × 10 (for 100 samples, -1000).
        int terminator = scrollOffset + samples.size() * unitWidth;//终点
        //处理越右一直滑动无数据空白区域
        if (terminator < 0) {
            scrollOffset = -samples.size() * unitWidth;//保持在边界结束状态
            atEdge = true;
        } else if (scrollOffset > 0) {
            scrollOffset = 0;
            atEdge = true;
        } else {
            atEdge = false;
        }
        // Edge state is only reported while paused. true means the offset is 0, the newest end.
        if (paused) {
            if (scrollOffset == 0) {
                listener.onEdgeChanged(true);//到最后不能再滑动
            } else {
                listener.onEdgeChanged(false);
            }
        }
        // Java truncates toward zero, so an offset of -25 gives 2 whole units and a -5 px
        // remainder, and the first left bar is drawn at centerX - 10 + 5.
        int units = scrollOffset / unitWidth; //偏移的整段数
        int offset = scrollOffset % unitWidth;
        int sum = 1;
        // The walk goes leftward from the sample just before the cursor and stops at the first bar
        // that would start off screen.
        for (int i = samples.size() + units - 1; i >= 0; i--) {
            int left = centerX - sum * unitWidth - offset;
            if (left < 0) {
                break;
            } else {
                drawBar(left, samples.get(i), canvas);
            }
            sum++;
        }
        //绘制中心线右侧的波形，只绘制屏幕可显示的部分
        int i = 0;
        // Samples after the cursor exist only when scrolled back: the walk starts at index size +
        // units and stops at the last sample or the right edge.
        for (int segIndex = units + samples.size(); segIndex < samples.size() && segIndex >= 0; segIndex++, i++) {
            int right = centerX + i * unitWidth - offset;
            if (right > getWidth()) break;
            drawBar(right, samples.get(segIndex), canvas);
        }
        i = 0;
        int tickSeg = units + samples.size();
        // The time at the cursor is the whole samples times 50 plus the remainder scaled to ms.
        // For 100 samples at offset -25, tickSeg is 98, and 4900 + (-5 × 50 / 10) gives 4875 ms.
        listener.onTimeChanged(tickSeg * 50 + offset * 50 / unitWidth); //回调经过时间
        // The ruler steps back to a multiple of 5 samples (250 ms) so ticks line up. For example,
        // 98 becomes 95 with i = 3, placing startX 30 px left of the cursor.
        while (tickSeg % 5 != 0) {// 计算出斜向前多少刻度分割线能被5整除
            tickSeg--;
            i++;
        }
        int startX = centerX - offset - i * unitWidth;
        int endY = getHeight();
        int screenWidth = getWidth();
        //绘制中间指针右侧刻度
        for (int j = 1; ; j++) {
            int left = startX + j * unitWidth * 5;
            if (left > screenWidth) {
                break;
            } else {
                int currentSeg = tickSeg + j * 5;// 5的倍数

                // Every 20 samples (1000 ms) gets a long tick and a time label; other ticks are
                // short.
                if (currentSeg % 20 == 0) {//整数秒
                    drawTime(canvas, left, currentSeg * 50);//绘制时间
                    if (timelineInBottom) {
                        canvas.drawLine(left, endY - longTickHeight, left, endY, tickPaint);
                    } else {
                        canvas.drawLine(left, 0, left, longTickHeight, tickPaint);
                    }
                } else {
                    if (timelineInBottom) {
                        canvas.drawLine(left, endY - shortTickHeight, left, endY, tickPaint);
                    } else {
                        canvas.drawLine(left, 0, left, shortTickHeight, tickPaint);
                    }
                }

            }
        }
        //绘制中间指针左侧刻度
        for (int j = 0; ; j++) {
            int left = startX - j * unitWidth * 5;
            if (left < 0) {
                break;
            } else {
                int currentSeg = tickSeg - j * 5;
                // Ticks stop at segment 0, so nothing is drawn before time zero.
                if (currentSeg < 0) break;
                if (currentSeg % 20 == 0) {//整数秒
                    drawTime(canvas, left, currentSeg * 50);
                    if (timelineInBottom) {
                        canvas.drawLine(left, endY - longTickHeight, left, endY, tickPaint);
                    } else {
                        canvas.drawLine(left, 0, left, longTickHeight, tickPaint);
                    }
                } else {
                    if (timelineInBottom) {
                        canvas.drawLine(left, endY - shortTickHeight, left, endY, tickPaint);
                    } else {
                        canvas.drawLine(left, 0, left, shortTickHeight, tickPaint);
                    }
                }
            }
        }
    }

    private void drawBar(int startX, int amplitude, Canvas canvas) {
        // The height is a linear scale: amplitude 90 gives 0.8 × height, 60 gives 0.4 × height,
        // and 31 gives about 0.013 × height.
        int bh = (int) ((amplitude - minAmplitude + 0.0f) / (maxAmplitude - minAmplitude) * getHeight() * 0.8);//声音信号
        int stopX = 0, stopY = 0, x = startX, y = 0;
        switch (drawMode) {
            case 0:
                x = startX;
                y = (getHeight() - bh) / 2;
                stopX = startX;
                stopY = (getHeight() - bh) / 2 + bh;
                break;
            case 1:
                x = startX;
                y = getHeight() - bh;
                stopX = startX;
                stopY = getHeight();
                break;
        }
        canvas.drawLine(x, y, stopX, stopY, wavePaint);

    }

    public void setTimelineInBottom(boolean value) {
        timelineInBottom = value;
        invalidate();
    }

    private void drawTime(Canvas canvas, int x, long time) {
        String text = TimeFormatUtils.formatDuration(time);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The label is centered on its tick. Its baseline sits just above a bottom ruler's long
        // tick, or just below a top ruler's long tick.
        canvas.drawText(text, x - textBounds.width() / 2,
                timelineInBottom ? getHeight() - longTickHeight : longTickHeight + textBounds.height(),
                textPaint);
    }

    public void setRecordingPause(boolean pause) {
        // Only while this is true do drags and flings move the view, and onDraw reports edge
        // state.
        paused = pause;
    }

    public boolean hasEnoughSamples() {
        // More than 20 samples above the threshold are required; clamped quiet samples do not
        // count.
        return validCount > 20;
    }

    public void reset() {
        // Clears the data but keeps scrollOffset, whose clamp in onDraw brings it back within
        // range.
        samples.clear();
        validCount = 0;
        invalidate();
    }

    public void release() {
        samples.clear();
        validCount = 0;
        // The fling is stopped before the list is dropped, because a running fling keeps calling
        // invalidate.
        stopFling();
        flingAnimation = null;
        samples = null;
    }

    public void setTime(float time) {
        // Seconds become a sample index counted back from the newest. For 100 samples at 2 s, 2000
        // / 50 = 40, so the index is 60 and the offset is -600. A time past the end clamps the
        // index to 0.
        int index = samples.size() - TimeUtils.secondsToMillis(time) / 50;
        scrollOffset = -(index < 0 ? 0 : index) * (barSpacing + waveWidth);
        invalidate();
    }

    public void resetScroll() {
        scrollOffset = 0;
        invalidate();
    }

    public long getDuration() {
        // The duration is in milliseconds at 50 ms per sample, so 100 samples return 5000.
        return samples.size() * 50;
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    private void startFling() {
        // Releases slower than 300 px/s end without a fling.
        if (Math.abs(velocity) < 300) {
            return;
        }
        if (flingAnimation == null) {
            flingAnimation = new Animation() {
                @Override
                protected void applyTransformation(float time, Transformation t) {
                    if (atEdge) {//不能继续滑动
                        stopFling();
                    } else {
                        // Each frame moves the offset by (1 - t) × velocity / 100, so steps shrink
                        // to zero over the 2000 ms. A rightward fling (positive velocity) lowers
                        // the offset toward older samples.
                        scrollOffset -= (1 - time) * velocity / 100;
                        invalidate();
                    }
                }
            };
            flingAnimation.setInterpolator(new DecelerateInterpolator());
        }
        // The one Animation object is reused, so a fling still running is cancelled before it
        // restarts.
        stopFling();
        flingAnimation.setDuration(2000);
        startAnimation(flingAnimation);
    }

    private void stopFling() {
        if (flingAnimation != null && !flingAnimation.hasEnded()) {
            flingAnimation.cancel();
            clearAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A gesture cut off by detaching may still hold the tracker, so it is recycled here.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * onScrollChanged fires after each drag move, onTimeChanged gives the cursor time in ms on
     * every draw, and onEdgeChanged reports whether the paused view is at the newest end.
     */
    public interface WaveformListener {
        void onScrollChanged();

        void onTimeChanged(long time);

        void onEdgeChanged(boolean right);
    }
}
