/*
 * Draws a noise ruler with ticks, text labels and a thumb bitmap. Dragging moves the thumb, and on
 * release it snaps to one of four levels, 0 to 3, which are reported through OnSeekListener.
 * onLayout computes the bar and the tick rectangles that onDraw and the touch mapping rely on.
 * Touch goes first through a GestureDetector; onTouchEvent then finishes any drag on ACTION_UP
 * that the detector left open. setNoise positions the thumb from a level without notifying the
 * listener.
 */
package com.pelvovik.demo.recorder.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;

import java.util.ArrayList;

/**
 * The NoiseSeekbar is the Seekbar for setting the noise of the audio.
 */
public class NoiseSeekbar extends View {

    /**
     * Every tenth tick is a major tick, and label i is drawn under tick i * TICK_STEP.
     */
    private static final int TICK_STEP = 10;
    //tick set
    private final ArrayList<RectF> tickRects = new ArrayList<>();
    /**
     * The thumb's pixel position maps onto noise along this bar, which runs from the left padding
     * to the width minus the padding.
     */
    private final RectF barRect = new RectF();
    private final RectF baselineRect = new RectF();
    private final Paint tickPaint = new Paint();
    private final Paint thumbPaint = new Paint();
    private final Paint textPaint = new TextPaint();
    private final ArrayList<String> labels = new ArrayList<>();
    private final int tickWidth;
    private final int barTop;
    private final int tickHeight;
    private final int horizontalPadding;
    private final GestureDetector gestureDetector;
    private final PaintFlagsDrawFilter drawFilter;
    /**
     * Full scale of noiseValue across the width of the bar.
     */
    private int maxNoise = 100;
    //bar set
    private float noiseValue;
    private boolean pressed = false;
    /**
     * A value of -1 means the thumb has not been placed yet; onLayout then places it from level.
     */
    private float thumbX = -1;

    //noise level
    private int level = 0;

    private OnSeekListener seekListener;
    private Bitmap thumbBitmap;

    public NoiseSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoiseSeekbar(Context context) {
        this(context, null, 0);
    }

    public NoiseSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //set the tick width, barTop_y, tickHeight and horizontal padding
        tickWidth = CoreUtils.dpToPixel(1.5f);
        barTop = CoreUtils.dpToPixel(10);
        tickHeight = CoreUtils.dpToPixel(14);
        horizontalPadding = CoreUtils.dpToPixel(8);

        tickPaint.setAntiAlias(true);
        tickPaint.setColor(getResources().getColor(R.color.ruler_background_color));

        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(getResources().getColor(R.color.white));

        textPaint.setColor(getResources().getColor(R.color.ruler_text_color));
        textPaint.setTextSize(CoreUtils.dpToPixel(14));

        gestureDetector = new GestureDetector(context, new GestureListener());

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        // The number of labels sets the number of ticks: n labels give (n - 1) * 10 + 1 ticks.
        String[] texts = context.getResources().getStringArray(R.array.vemultitrack_as);
        for (String text : texts) {
            labels.add(text);
        }

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pad_config_sbar_thumb_n);
    }

    /**
     * A down event jumps the thumb to the finger and a scroll follows it; a fling or a single tap
     * finishes the seek and snaps.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            pressed = true;
            thumbX = e.getX();
            updateNoiseFromThumb();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            finishSeek();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            thumbX = e2.getX();
            updateNoiseFromThumb();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            thumbX = e.getX();
            finishSeek();
            return false;
        }
    }

    /**
     * The noise must be refreshed from the final thumb position before snapping, and clearing
     * pressed stops onTouchEvent from finishing the same gesture again.
     */
    private void finishSeek() {
        updateNoiseFromThumb();
        snapToLevel();
        pressed = false;
    }

    private void updateNoiseFromThumb() {
        // Clamps to the bar's extent and scales to 0..maxNoise. For example, with width 416 and
        // padding 8 the bar spans 8 to 408, and x = 208 gives 100 * 200 / 400 = 50.
        thumbX = Math.max(Math.min(thumbX, getWidth() - horizontalPadding), horizontalPadding);
        noiseValue = (maxNoise * (thumbX - barRect.left) / barRect.width());
    }

    /**
     * The noise bands are: below 16 is level 0, 16 to 48 is level 1, above 48 up to 80 is level 2,
     * and above 80 up to 100 is level 3. The thumb then moves to level / 3 of the bar, so a noise
     * of 50 gives level 2 and a thumb at 2/3 * 400 + 8 ≈ 274.7.
     */
    private void snapToLevel() {
        if (noiseValue < 16) {
            level = 0;
        } else if (16 <= noiseValue && noiseValue <= 48) {
            level = 1;
        } else if (48 < noiseValue && noiseValue <= 80) {
            level = 2;
        } else if (80 < noiseValue && noiseValue <= 100) {
            level = 3;
        }
        thumbX = (level / 3f) * barRect.width() + barRect.left;
        seekListener.onLevelChanged(level);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        for (int i = 0; i < tickRects.size(); i++) {
            RectF rectF = tickRects.get(i);
            // Major ticks and minor ticks get different colours.
            if (i % TICK_STEP == 0) {
                tickPaint.setColor(getResources().getColor(R.color.pad_btn_text_color));
            } else {
                tickPaint.setColor(getResources().getColor(R.color.pad_dark_grey));
            }
            canvas.drawRect(rectF, tickPaint);
        }
        int labelCount = labels.size();
        String text;
        for (int i = 0; i < labelCount; i++) {
            text = labels.get(i);
            // Label i sits at major tick i * 10. The first label is shifted left by 20% of its
            // width, the last by 80% and the others by half, so the end labels lean inward toward
            // the bar.
            float x = Math.max(tickRects.get(i * TICK_STEP).centerX(), 0);
            if (i == 0) {
                x -= PaintUtils.getWidth(textPaint, text) * 0.2;
            } else if (i == labelCount - 1) {//最后一个
                x -= PaintUtils.getWidth(textPaint, text) * 0.8;
            } else {
                x -= PaintUtils.getWidth(textPaint, text) * 0.5;
            }
            // Label baselines sit 40dp below the vertical centre of the bar.
            canvas.drawText(text, x, barRect.centerY() + CoreUtils.dpToPixel(40) + 0, textPaint);
        }
        // The thumb is centred on thumbX; half the bitmap width is used for both the horizontal
        // and the vertical offset.
        canvas.drawBitmap(thumbBitmap, thumbX - thumbBitmap.getWidth() / 2, barRect.centerY() - thumbBitmap.getWidth() / 2, thumbPaint);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 初始化刻度尺各项位置参数
        barRect.set(horizontalPadding, barTop, getWidth() - horizontalPadding, barTop * 2);
        tickRects.clear();
        // 刻度尺分度
        int tickCount = (labels.size() - 1) * TICK_STEP + 1;
        //	小刻度的间距, 空出左右空白区为横坐标膨胀做展示空间
        float valSpace = (getWidth() - tickWidth - horizontalPadding * 2) / (float) (tickCount - 1);
        float x = horizontalPadding;
        for (int i = 0; i < tickCount; i++) {
            float baseY;
            float bottom2;
            // Major ticks are tickHeight tall and centred on the minor ticks' span. At 10 and 14
            // px, minor ticks run from 10 to 20 and major ticks from 8 to 22, both centred at 15.
            if (i % TICK_STEP == 0) {
                baseY = barTop - (tickHeight - barTop) / 2;
                bottom2 = baseY + tickHeight;
            } else {
                baseY = barTop;
                bottom2 = baseY + barTop;
            }
            tickRects.add(new RectF(x, baseY, x + tickWidth, bottom2));
            x += valSpace;
        }

        //线的初始化
        float baseLineY = barTop + (getHeight() - tickHeight) / 2f;
        baselineRect.set(barRect.left, baseLineY, barRect.right, baseLineY);

        // 初始化标记线的位置
        if (thumbX == -1) {
            thumbX = (level / 3f) * barRect.width() + barRect.left;
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a tap or fling has already finished the seek and cleared
        // pressed, and this UP branch only completes drags that the detector left open, which
        // avoids a second listener call.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressed) {
                thumbX = event.getX();
                finishSeek();
            }
        }
        // Every event triggers a redraw, so the thumb tracks the scroll even though onScroll does
        // not invalidate.
        invalidate();
        return true;
    }

    /**
     * 设置底噪等级
     */
    public void setNoise(int level) {
        this.level = level;
        // Positions the thumb from the level without calling the listener. Before the first
        // layout, the position is left to onLayout.
        if (barRect.width() <= 0) {
            thumbX = -1;
            invalidate();
            return;
        }
        // For example, level 1 on a bar starting at 8 with width 400 puts the thumb at 141.3 and
        // sets the noise to about 33.3.
        thumbX = (this.level / 3f) * barRect.width() + barRect.left;
        updateNoiseFromThumb();
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener l) {
        seekListener = l;
    }

    public interface OnSeekListener {
        void onLevelChanged(int level);
    }

}
