/*
 * Draws an audio waveform across a padded rectangle that maps time linearly from 0 to totalTime.
 * Over it go a selected trim range with masks and handle bitmaps on either side, plus a playback
 * position line. setSoundInfo sets the duration and the starting range, and setWaveList supplies
 * the points. Each onDraw rebuilds waveRect and clamps the range to at least minDuration inside 0
 * to totalTime. The handle rectangles left over from drawing are the hit areas for onTouchEvent,
 * so touches select nothing before the first draw. Handle drags report onTrimChanged and drags
 * inside the range report onPositionChanged.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * des: 音乐前端裁剪,剪出自己想要的音频
 */
public class WaveformTrimView extends View {

    //区域
    private final RectF waveRect = new RectF();
    //左侧遮罩
    private final RectF leftRect = new RectF();
    //右侧遮罩
    private final RectF rightRect = new RectF();
    //选择区域
    private final RectF selectRect = new RectF();
    //左侧裁剪图片
    private Bitmap leftHandle;
    //右侧裁剪图片
    private Bitmap rightHandle;
    //波形画笔
    private Paint wavePaint;
    //选择画笔
    private Paint selectionPaint;
    //遮罩画笔
    private Paint maskPaint;
    //波形点
    private final ArrayList<WavePoint> waveList = new ArrayList<>();
    //最小裁剪时长
    public int minDuration = 2000;
    //默认开始时间
    private int trimStart = 0;
    //默认结束时间
    private int trimEnd = 0;
    //音乐总时长
    private int totalTime;
    //播放位置
    private int position = 0;
    //是否处理最小
    private boolean minTrimmed = false;
    //模式 0为初试模式，1为左侧模式，2为右侧模式，3为选择模式
    private int dragMode = 0;
    //水平边距
    public static int horizontalPadding = 100;
    //上下边距
    public static int verticalPadding = 40;
    // 裁剪监听
    private TrimListener listener;
    //选中的音乐
    private SoundInfo soundInfo;

    /**
     * Delegates to the three-argument constructor, which creates the paints and handle bitmaps.
     */
    public WaveformTrimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 绘制音波
     */
    private void drawWaveform(Canvas canvas) {

        if (waveList.size() <= 0 || null == soundInfo) {
            return;
        }
        final float halfY = getHeight() / 2f;
        // Points are spread evenly over the whole rect; for example width 800 and 400 points give
        // a 2 px step. Amplitude is scaled to 60% of half the height.
        final float step = waveRect.width() / waveList.size();
        float offset = waveRect.left;
        final float size = halfY * 0.6f;

        Path waveTop = new Path(),
                waveLow = new Path(), waveFlat = new Path();

        // Paths start at waveRect.left plus horizontalPadding, the first x advanced from
        // waveRect.left by one step at a time.
        waveTop.moveTo(offset + horizontalPadding, halfY);
        waveLow.moveTo(offset + horizontalPadding, halfY);
        waveFlat.moveTo(offset + horizontalPadding, halfY);


        int segmentIndex = 0, index = 0, drawCount = 0;
        int nSamplesBetweenDraw = 500;
        while (index < waveList.size()) {
            offset += step;
            index++;
            // Points at or left of horizontalPadding are counted in drawCount but not drawn.
            // Drawing stops once x passes the track's end x.
            if (offset - horizontalPadding <= 0) {
                drawCount++;
                continue;
            }
            if (offset > timeToX(totalTime) + step / 2) {
                break;
            }
            WavePoint wavePoint = waveList.get(index - 1);
            // Top values rise above the centre and bottom values fall below it; for example height
            // 200 gives halfY 100 and size 60, so a top of 0.5 lands at y 70.
            float minY = halfY - wavePoint.getTop() * size;
            float maxY = halfY + wavePoint.getBottom() * size;
            waveTop.lineTo(offset, minY);
            waveLow.lineTo(offset, maxY);
            waveFlat.lineTo(offset, halfY);
            //每隔一段采样点分段绘制
            if (drawCount++ / nSamplesBetweenDraw > segmentIndex) {
                segmentIndex++;
                waveTop.lineTo(offset, halfY);
                waveLow.lineTo(offset, halfY);
                waveFlat.lineTo(offset, halfY);

                waveTop.addPath(waveFlat);
                waveLow.addPath(waveFlat);
                canvas.drawPath(waveTop, wavePaint);
                canvas.drawPath(waveLow, wavePaint);
                waveTop = new Path();
                waveLow = new Path();
                waveFlat = new Path();
                waveTop.moveTo(offset, halfY);
                waveLow.moveTo(offset, halfY);
                waveFlat.moveTo(offset, halfY);

                waveTop.lineTo(offset, minY);
                waveLow.lineTo(offset, maxY);
                waveFlat.lineTo(offset, halfY);
            }
        }

        // Closes and draws whatever remains after the last flush, then draws the centre line from
        // time 0 to totalTime.
        waveTop.lineTo(offset, halfY);
        waveLow.lineTo(offset, halfY);
        waveFlat.lineTo(offset, halfY);

        waveTop.addPath(waveFlat);
        waveLow.addPath(waveFlat);
        canvas.drawPath(waveTop, wavePaint); //上半部分
        canvas.drawPath(waveLow, wavePaint); //下半部分
        float endX = timeToX(totalTime); //计算结束的位置
        canvas.drawLine(timeToX(0), halfY, endX, halfY, wavePaint);
    }

    /**
     * 绘制裁剪的部分
     */
    private void drawTrimHandles(Canvas canvas) {
        //获取开始和结束的位置
        trimStart = Math.max(0, trimStart);
        // The end clamp is applied last, so it wins over the minimum length; for example totalTime
        // 5000, start 4000 and minDuration 2000 give 6000, then 5000. These clamps write back to
        // the fields, so the getters see the clamped values after a draw.
        trimEnd = Math.max(trimStart + minDuration, trimEnd);
        trimEnd = Math.min(trimEnd, totalTime);
        float startX = timeToX(trimStart);
        float endX = timeToX(trimEnd);

        //selectRect,选择区域内
        selectRect.set(startX, waveRect.top + 2.5f, endX, waveRect.bottom - 2.5f);
        canvas.drawRect(selectRect, selectionPaint);


        //之前片段遮罩
        leftRect.set(waveRect.left, waveRect.top, startX, waveRect.bottom);
        canvas.drawRect(leftRect, maskPaint);
        // leftRect first holds the mask and is then replaced by the handle rect just left of
        // startX, 0.5 or 0.8 of the bitmap width. That final rect is what onTouchEvent tests, so
        // setMinTrim also narrows the touch area.
        if (minTrimmed) {
            leftRect.set(startX - leftHandle.getWidth() * 0.5f, waveRect.top, startX, waveRect.bottom);
        } else {
            leftRect.set(startX - leftHandle.getWidth() * 0.8f, waveRect.top, startX, waveRect.bottom);
        }
        canvas.drawBitmap(leftHandle, null, leftRect, null);

        //之后片段遮罩
        rightRect.set(endX, waveRect.top, waveRect.right, waveRect.bottom);
        canvas.drawRect(rightRect, maskPaint);
        // As on the left, rightRect ends up as the handle rect just right of endX and serves as
        // the right touch area.
        if (minTrimmed) {
            rightRect.set(endX, waveRect.top, endX + rightHandle.getWidth() * 0.5f, waveRect.bottom);
        } else {
            rightRect.set(endX, waveRect.top, endX + rightHandle.getWidth() * 0.8f, waveRect.bottom);
        }
        canvas.drawBitmap(rightHandle, null, rightRect, null);
    }

    /**
     * 时间转X轴的坐标
     */
    private float timeToX(int time) {
        // Linear map into waveRect; for example totalTime 10000, width 800 and left 100 put time
        // 2500 at x 300.
        return time * 1f / totalTime * waveRect.width() + waveRect.left;
    }

    /**
     * 坐标转时间
     */
    private int xToTime(float x) {
        // Inverse of timeToX, truncated to an int; x outside the rect gives times outside 0 to
        // totalTime, which callers clamp.
        return (int) ((x - waveRect.left) / waveRect.width() * totalTime);
    }

    private void initPaints(Context context) {

        // The paddings are static, so every instance that initializes overwrites them for all
        // instances with density-scaled values of 40 and 4 dp.
        horizontalPadding = CoreUtils.dip2px(context, 40);
        verticalPadding = CoreUtils.dip2px(context, 4);
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(3f);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(5f);
        selectionPaint.setColor(Color.WHITE);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(ContextCompat.getColor(context, R.color.music_kadian_mask));
        leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_trim_left);
        rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_trim_right);
    }

    /**
     * 设置音乐信息
     */
    public void setSoundInfo(SoundInfo info) {
        soundInfo = info;
        // Duration comes from the music's intrinsic duration converted with TimeUtils.s2ms.
        totalTime = TimeUtils.s2ms(info.getMusic().getIntrinsicDuration());
        trimStart = info.getTrimStart();
        // The end is kept no earlier than the start; for example start 0 and end 0 give an end of
        // totalTime, the whole track.
        trimEnd = Math.max(trimStart, info.getTrimEnd());
        if (trimEnd <= 0) {
            trimEnd = totalTime;
        }
        invalidate();
    }

    /**
     * 获取裁剪的最大值
     */
    public int getTrimMax() {
        return trimEnd;
    }

    /**
     * 获取裁剪的最小值
     */
    public int getTrimMin() {
        return trimStart;
    }

    /**
     * 获取时间区域，返回一个整形数组
     */
    public int[] getTrimTime() {
        // Values as of the last draw or touch, so clamping from drawTrimHandles is included once a
        // draw has run.
        return new int[]{trimStart, trimEnd};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (soundInfo == null) {
            return;
        }

        // 设置绘制区域
        waveRect.set(horizontalPadding, verticalPadding,
                getWidth() - horizontalPadding,
                getHeight() - verticalPadding);

        //绘制音波标准线
        drawWaveform(canvas);

        // 绘制裁剪区域
        drawTrimHandles(canvas);

        // The position is stored back clamped into the range, so a handle drag that set it to 0
        // shows it at trimStart.
        position = Math.max(Math.min(position, trimEnd), trimStart);
        //绘制播放位置线
        float posX = timeToX(position);
        canvas.drawLine(posX, 0, posX, getHeight(), selectionPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mode is chosen only on ACTION_DOWN and kept for the rest of the gesture. Returning
        // false for a down outside every rect means the view does not receive the rest of that
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (leftRect.contains(x, y)) {
                dragMode = 1;// left
            } else if (rightRect.contains(x, y)) {
                dragMode = 2;// right
            } else if (selectRect.contains(x, y)) {
                dragMode = 3;// 选择区域
            } else {
                dragMode = 0;
                return false;
            }
        }
        if (dragMode == 1) {// left
            position = 0;
            // The start stays at least minDuration before the end and not below 0; for example end
            // 8000, minDuration 2000 and a touch at 7000 give 6000.
            trimStart = Math.min((trimEnd - minDuration), xToTime(event.getX()));
            if (trimStart < 0) {
                trimStart = 0;
            }
        } else if (dragMode == 2) {// right
            position = 0;
            // The end stays at least minDuration after the start and not past totalTime.
            trimEnd = Math.max((trimStart + minDuration), xToTime(event.getX()));
            if (trimEnd > totalTime) {
                trimEnd = totalTime;
            }
        } else if (dragMode == 3) {// 选择区域
            position = xToTime(event.getX());
            position = Math.max(Math.min(position, trimEnd), trimStart);
        } else {
            return false;
        }
        // The listener is called on every event of the drag, including the final ACTION_UP.
        if (listener != null) {
            if (dragMode == 3) {
                listener.onPositionChanged(position);
            } else {
                listener.onTrimChanged(trimStart, trimEnd);
            }
        }
        invalidate();
        return true;
    }

    public void setListener(TrimListener listener) {
        this.listener = listener;
    }

    public void setMaskColor(int color) {
        maskPaint.setColor(color);
    }

    /**
     * 设置最小的时间,默认是两秒
     *
     * @param min 默认两秒
     */
    public void setMin(int min) {
        // Takes effect at the next touch or draw clamp; the range already set is not changed here.
        minDuration = min;
    }

    public void setMinTrim() {
        this.minTrimmed = true;
    }

    public void setPosition(int position) {
        // Clamped into the trim range only at the next draw, and the listener is not notified.
        this.position = position;
        invalidate();
    }

    /**
     * 设置波点列表
     *
     * @param list 音波点
     */
    public void setWaveList(ArrayList<WavePoint> list) {
        // The list is copied, so later changes to the caller's list do not affect drawing until
        // setWaveList is called again.
        this.waveList.clear();
        if (list != null && list.size() > 0) {
            this.waveList.addAll(list);
        }
        invalidate();
    }

    public WaveformTrimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public interface TrimListener {
        void onPositionChanged(int position);

        void onTrimChanged(int startTime, int endTime);
    }
}
