/*
 * A horizontal ruler slider that maps the thumb's x position onto a list of tick values (0.5, 1, 2
 * and 4 by default), with equal-width segments between each pair. onLayout builds the track and
 * tick rectangles from the view width. Touches pass through a GestureDetector that moves thumbX,
 * and updatePositionFromX turns that into a position from 0 to maxValue. positionToValue then
 * interpolates within the segment and rounds to one decimal, and the result goes to
 * OnSeekEndListener when a drag or tap ends. setValue runs the inverse mapping, and string
 * resources label the first four major ticks.
 */
package com.dalrivio.lite.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 压缩标尺
 */
public class CompressRulerSeekbar extends View {

    /**
     * Ten tick gaps lie between two adjacent values, so the major tick for value index v is
     * tickRects entry v * ticksPerSegment.
     */
    private static final int ticksPerSegment = 10;

    private final ArrayList<RectF> tickRects = new ArrayList<>();
    private final RectF trackRect = new RectF();
    private final RectF lineRect = new RectF();
    private final Paint tickPaint = new Paint();
    private final Paint bitmapPaint = new Paint();
    private final Paint textPaint = new TextPaint();
    /**
     * The interpolation assumes at least two values in ascending order; setValueList ignores lists
     * with fewer than two.
     */
    private final ArrayList<Float> valueList = new ArrayList<>();

    /**
     * 最大值
     */
    private int maxValue = 100;

    /**
     * 当前位置偏移值
     */
    private float position;

    /**
     * 是否正在拖动
     */
    private boolean dragging = false;;

    /**
     * 拖动时的 x 坐标
     */
    private float thumbX = -1;

    /**
     * 拖动停止回调
     */
    public interface OnSeekEndListener {

        /**
         * 拖动停止时回调
         *
         * @param position 当前值
         */
        void onSeekEnd(float position);

    }

    private final Rect textBounds = new Rect();
    private final int tickWidth;
    private final int tickTop;
    private final int tickHeight;
    private final int thumbRadius;

    private final GestureDetector gestureDetector;
    private final PaintFlagsDrawFilter drawFilter;
    private Bitmap thumbBitmap;
    private OnSeekEndListener seekListener;

    public CompressRulerSeekbar(Context context) {
        this(context, null);
    }

    public CompressRulerSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompressRulerSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickWidth = CoreUtils.dpToPixel(1.5F);
        tickTop = CoreUtils.dpToPixel(10.0F);
        tickHeight = CoreUtils.dpToPixel(14);
        thumbRadius = CoreUtils.dpToPixel(20);
        // 绘制刻度用的画笔
        tickPaint.setAntiAlias(true);
        int color = getResources().getColor(R.color.ruler_background_color);
        tickPaint.setColor(color);
        // 绘制图片使用
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(getResources().getColor(R.color.white));
        // 绘制文本使用的画笔
        color = getResources().getColor(R.color.vepub_ruler_text_color);
        textPaint.setColor(color);
        textPaint.setTextSize(CoreUtils.dpToPixel(14.0F));
        gestureDetector = new GestureDetector(context, new CompressRulerSeekbar.RulerGestureListener());
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // 添加默认的刻度值
        valueList.add(0.5f);
        valueList.add(1f);
        valueList.add(2f);
        valueList.add(4f);
        // 游标图标
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_drag_ball);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector runs first. A tap or fling already ends the seek there and clears dragging,
        // so the ACTION_UP branch below only runs for a slow drag, and each gesture reports once.
        gestureDetector.onTouchEvent(event);

        // 处理收尾事件
        if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
            thumbX = event.getX();
            onSeekFinished();
        }

        invalidate();

        return true;
    }

    /**
     * 将指定 value 转化为偏移值。是根据当前设置的最大值和刻度值列表来算的。
     * <p>
     * 比如设置的刻度值列表为 0.5 1 2 4 8 会被转化为 0 到最大值 这样的偏移值范围！
     *
     * @param value 指定值
     * @return 偏移值
     */
    private float valueToPosition(float value) {
        // 每一段的长度
        float segmentWidth = maxValue * 1f / (valueList.size() - 1);
        // 前一个刻度值
        Float lastValue = valueList.get(0);
        float pos = 0;
        // Walks the segments until value falls at or below the segment's upper value; e.g.
        // maxValue 100 with four values gives 33.33 per segment, and value 3 lands in segment 2 to
        // 4 with ratio 0.5, so 2 * 33.33 + 16.67 = 83.33.
        for (int i = 1, valueListSize = valueList.size(); i < valueListSize; i++) {
            // 第 i 个刻度值
            Float curValue = valueList.get(i);
            if (value <= curValue) {
                // 直接算出在 i-1 个刻度*每段的长度 之后额外占据的距离
                float selfRatio = (value - lastValue) / (curValue - lastValue);
                // 减一是之前有 i-1 个刻度
                pos = (i - 1) * segmentWidth + segmentWidth * selfRatio;
                break;
            }
            // 更新 lastValue 的值
            lastValue = curValue;
        }

        // If value is above the last entry, no segment matches and 0 is returned.
        return pos;
    }

    /**
     * 将偏移值转化为指定值。
     *
     * @param position 偏移值
     * @return 指定值
     */
    private float positionToValue(float position) {
        // 每一段的长度
        float segmentWidth = maxValue * 1f / (valueList.size() - 1);
        // 一段的长度占比
        float segmentRatio = 1;
        // Finds the first segment whose end reaches position; e.g. position 50 with segment width
        // 33.33 falls in segment 1 to 2 at fraction 0.5, giving 1.5.
        for (int i = 1, valueListSize = valueList.size(); i < valueListSize; i++) {
            if (position <= segmentWidth * i) {
                // 第i-1段刻度值
                Float lastValue = valueList.get(i - 1);
                // 第i段刻度值
                Float curValue = valueList.get(i);
                // 一段的长度占比
                segmentRatio = lastValue + ((position - segmentWidth * (i - 1)) / segmentWidth) * (curValue - lastValue);
                break;
            }
        }
        // 取 valueList 中最小值和最大值相对于 segmentRatio 的值
        segmentRatio = Math.max(valueList.get(0), segmentRatio);
        segmentRatio = Math.min(segmentRatio, valueList.get(valueList.size() - 1));
        BigDecimal decimal = new BigDecimal(segmentRatio);
        // 四舍五入保留一位小数
        segmentRatio = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return segmentRatio;
    }

    /**
     * 触发刷新
     */
    private void onSeekFinished() {
        // The position is recomputed from the final thumbX before dragging is cleared and the
        // listener gets the value.
        updatePositionFromX();
        dragging = false;
        if (seekListener != null) {
            seekListener.onSeekEnd(positionToValue(position));
        }
    }

    /**
     * 重新计算偏移值
     */
    private void updatePositionFromX() {
        // Clamps thumbX to the track, which runs from thumbRadius to width - thumbRadius, so
        // position stays between 0 and maxValue; e.g. width 500 and radius 60 put x 30 at 60,
        // giving position 0.
        thumbX = Math.max(Math.min(thumbX, getWidth() - thumbRadius), thumbRadius);
        position = maxValue * (thumbX - trackRect.left) / trackRect.width();
    }

    /**
     * 将当前所处的偏移值转化为指定值。
     *
     * @return 指定值
     */
    public float getValue() {
        return positionToValue(position);
    }

    /**
     * 重新绘制刻度值，及每一段的刻度值文本。
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // 刻度线
        for (int i = 0; i < tickRects.size(); i++) {
            // 找到刻度所占位置
            RectF tick = tickRects.get(i);
            // Every tenth tick is drawn in the major colour; this matches the major ticks because
            // ticksPerSegment is 10.
            if (i % 10 == 0) {
                tickPaint.setColor(getResources().getColor(R.color.pad_btn_text_color));
            } else {
                tickPaint.setColor(getResources().getColor(R.color.pad_dark_grey));
            }
            // 直接画矩形矩形
            canvas.drawRect(tick, tickPaint);
        }
        // 文本
        for (int v = 0, size = valueList.size(); v < size; v++) {
            // Only indices 0 to 3 get their own label; any later index keeps the "original"
            // string.
            String mValue = getResources().getString(R.string.veliteuisdk_compress_size_original);
            if (v == 0) {
                mValue = getResources().getString(R.string.veliteuisdk_compress_size_original);
            } else if (v == 1) {
                mValue = getResources().getString(R.string.veliteuisdk_compress_size_480);
            } else if (v == 2) {
                mValue = getResources().getString(R.string.veliteuisdk_compress_size_720);
            } else if (v == 3) {
                mValue = getResources().getString(R.string.veliteuisdk_compress_size_1080);
            }
            // 文本所占区域
            textPaint.getTextBounds(mValue, 0, mValue.length(), textBounds);
            // 当前刻度左侧到屏幕左侧边缘的距离
            float offsetX = Math.max(tickRects.get(v * ticksPerSegment).centerX() - textBounds.centerX(), 0);
            if (v == size - 1 && textBounds.centerX() + offsetX > getWidth()) {
                offsetX = getWidth() - textBounds.centerX();
            }
            canvas.drawText(mValue, offsetX, trackRect.centerY() + CoreUtils.dpToPixel(40) + textBounds.centerY(), textPaint);
        }
        // 滑块
        canvas.drawBitmap(thumbBitmap, thumbX - thumbBitmap.getWidth() / 2, trackRect.centerY() - thumbBitmap.getWidth() / 2, bitmapPaint);
    }

    /**
     * 重新计算游标所处位置
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 计算轨道所处位置
        trackRect.set(thumbRadius, tickTop, getWidth() - thumbRadius, tickTop * 2);
        tickRects.clear();
        // 计算总刻度数（两端间隔的大刻度之间有10个小刻度）
        int ticks = (valueList.size() - 1) * ticksPerSegment + 1;
        // 计算出刻度间的间距
        float mTickMargin = (float) (getWidth() - tickWidth - thumbRadius * 2) / (ticks - 1);
        // 直接加起水平起始位置
        float rectLeft = thumbRadius;
        float rectRight;
        float rectTop;
        float rectBottom;
        // 绘制刻度尺矩形
        for (int i = 0; i < ticks; i++) {
            // Major ticks are tickHeight tall and centred on the minor ones, which reuse tickTop
            // as their height; with 10dp and 14dp, major ticks span about 8 to 22dp and minor
            // ticks 10 to 20dp.
            if (i % ticksPerSegment == 0) {
                // 大刻度上下突出部分
                rectTop = tickTop - (tickHeight - tickTop) / 2;
                rectBottom = rectTop + tickHeight;
            } else {
                rectTop = tickTop;
                rectBottom = rectTop + tickTop;
            }
            rectRight = rectLeft + tickWidth;
            tickRects.add(new RectF(rectLeft, rectTop, rectRight, rectBottom));
            rectLeft += mTickMargin;
        }
        // 线段的y轴
        float lineY = tickTop + (getHeight() - tickHeight) / 2f;
        lineRect.set(trackRect.left, lineY, trackRect.right, lineY);
        // 为初始值的情况，将游标定在中间位置
        if (thumbX == -1) {
            thumbX = getWidth() / 2f;
        } else {
            thumbX = trackRect.left + trackRect.width() * position / maxValue;
        }
    }

    /**
     * 手势监听器，每次手势监听都会触发刷新
     */
    private class RulerGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Pressing starts a drag and moves the thumb to the finger at once.
            dragging = true;
            thumbX = e.getX();
            updatePositionFromX();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The seek ends at the thumbX from the last scroll, not at the fling's end point.
            onSeekFinished();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolling only moves the thumb and updates position; the listener is not called
            // until the gesture ends.
            thumbX = e2.getX();
            updatePositionFromX();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap jumps the thumb to the tap point and ends the seek in one step.
            thumbX = e.getX();
            onSeekFinished();
            return false;
        }
    }

    /**
     * 设置最大值
     *
     * @param max 最大值
     */
    public void setMax(int max) {
        // Only stored; the thumb and the value reflect it the next time the position is computed.
        this.maxValue = max;
    }

    /**
     * 拖动停止回调监听器
     *
     * @param listener 拖动停止回调监听器
     */
    public void setOnSeekListener(OnSeekEndListener listener) {
        this.seekListener = listener;
    }

    /**
     * 设置当前的值。会触发重新绘制。
     * <p>
     * 其实该方法会计算指定的值对应的偏移值是多少，然后直接调用重绘方法
     *
     * @param value 指定值
     */
    public void setValue(float value) {
        // The thumb is placed using trackRect, so this needs a prior layout; with the defaults,
        // value 1 gives position 33.33, a third of the way along the track.
        position = valueToPosition(value);
        thumbX = trackRect.left + trackRect.width() * position / maxValue;
        invalidate();
    }

    /**
     * 设置刻度值列表
     * <p>
     * 其实是添加到valueList集合中
     *
     * @param values 值列表
     */
    public void setValueList(ArrayList<Float> values) {
        // 添加值列表（大于一个，也就是最少要有两个刻度值）
        if (values != null && values.size() > 1) {
            // 添加到valueList集合中
            valueList.clear();
            // Replaces the list; requestLayout makes onLayout rebuild the ticks for the new count.
            valueList.addAll(values);
            // 重新布局
            requestLayout();
        }
    }

}
