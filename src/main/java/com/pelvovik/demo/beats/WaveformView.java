/*
 * Draws a waveform of the trimmed part of a track to the right of a horizontal offset, with time
 * markers as triangles below it. Markers come from a manual list and an automatic list, both
 * holding times on the whole track. x is time divided by zoom, times sampleStep, plus offsetX.
 * Markers within reach of the playback time are drawn larger in the selected color. On each draw
 * the leftmost of them becomes the selection sent to SelectListener, relative to the trim start.
 * updateSelection converts that relative value back to adds or removes in the lists. onDraw calls
 * the listener without a null check, so it must be set before a track is drawn.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * des: 音乐添加裁剪节点
 */
public class WaveformView extends View {
    //起始横向偏移
    private float offsetX;

    //前景画笔
    private Paint paint;
    //波形颜色
    private int pointColor;
    //正常线颜色
    private int normalColor;
    //选择时的线颜色
    private int selectedColor;
    //背景颜色
    private int backgroundColor;
    //单位时间对应的宽度
    private int sampleStep;
    //上下文
    private Context context;
    //节点选择监听
    private SelectListener listener;
    // 当前音乐
    private SoundInfo soundInfo;

    // 节点时间
    private final ArrayList<Float> timeList = new ArrayList<>();
    //自动节点时间
    private final ArrayList<Float> autoTimeList = new ArrayList<>();
    //所有选择的时间
    private final ArrayList<Float> selectedTimes = new ArrayList<>();
    //波形点
    private final ArrayList<WavePoint> waveList = new ArrayList<>();

    private float zoom = 1f;
    //播放位置时间
    private float positionTime = 0;
    // 选中的节点时间
    private float lastSelected = -1f;
    // 选中的节点在音乐中的绝对时间
    private float lastSelectedAbs = -1f;

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void drawWaveform(Canvas canvas) {
        if (waveList.size() <= 0) {
            return;
        }
        float halfY = getHeight() / 2f;
        // Spacing per wave point falls as zoom grows, matching timeToX, which also divides by
        // zoom.
        float step = 50f / TimeUtils.s2ms(zoom) * sampleStep;
        float xStart = offsetX;
        float offset = xStart;
        final float size = halfY * 0.6f;
        Path waveTop = new Path(),
                waveLow = new Path(), waveFlat = new Path();

        offset += 1;
        waveTop.moveTo(offset, halfY);
        waveLow.moveTo(offset, halfY);
        waveFlat.moveTo(offset, halfY);
        int segmentIndex = 0, index = 0, drawCount = 0;
        int nSamplesBetweenDraw = 500;

        // start is how far the trim start lies right of offsetX. Shifting offset left by it lines
        // the wave point for trimStart up with offsetX, and points that land at or before offsetX
        // plus 1 are skipped.
        float start = timeToX(TimeUtils.ms2s(soundInfo.getTrimStart())) - offsetX;
        float end = 0;
        // A trim end of 0 or less means the whole duration.
        if (soundInfo.getTrimEnd() <= 0) {
            end = timeToX(soundInfo.getDuration());
        } else {
            end = timeToX(TimeUtils.ms2s(soundInfo.getTrimEnd()));
        }
        offset = xStart - start;

        while (index < waveList.size()) {
            offset += step;
            index++;
            if (offset - 1 <= offsetX) {
                drawCount++;
                continue;
            }
            // Drawing stops once offset reaches the shifted trim end, so only the trimmed span is
            // drawn.
            if (offset + 1 >= end - start) {
                break;
            }
            WavePoint wavePoint = waveList.get(index - 1);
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
                canvas.drawPath(waveTop, paint);
                canvas.drawPath(waveLow, paint);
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

        waveTop.lineTo(offset, halfY);
        waveLow.lineTo(offset, halfY);
        waveFlat.lineTo(offset, halfY);

        waveTop.addPath(waveFlat);
        waveLow.addPath(waveFlat);
        canvas.drawPath(waveTop, paint); //上半部分
        canvas.drawPath(waveLow, paint); //下半部分


        // The centre line spans the full duration from offsetX, not only the trimmed span.
        float endX = timeToX(soundInfo.getDuration());//绘制中心线
        canvas.drawLine(timeToX(0), halfY, endX, halfY, paint);
    }

    //绘制时间节点
    private void drawTimeMarkers(Canvas canvas, ArrayList<Float> timeList) {
        if (timeList.size() <= 0) {
            return;
        }

        paint.setColor(normalColor);
        float minStart = -1f;
        selectedTimes.clear();

        // Markers before the trim start are skipped, and x is measured from the trim start. The
        // break below assumes ascending order, which updateSelection keeps for timeList by
        // sorting.
        float trimStart = TimeUtils.ms2s(soundInfo.getTrimStart());
        for (int i = 0; i < timeList.size(); i++) {
            float time = timeList.get(i);
            if (time < trimStart) {
                continue;
            }
            float startX = timeToX(time - trimStart);
            if (startX > getWidth() - offsetX) {
                break;
            }
            // delta is the pixel distance between the marker and the playback time, compared
            // against 20 divided by zoom.
            float distance = Math.abs(positionTime - time);
            float delta = timeToX(distance) - offsetX;
            float minDistance = 20f / zoom;
            if (delta > minDistance) {
                Path triangle = new Path();
                triangle.moveTo(startX - 10, getHeight() - 50);
                triangle.lineTo(startX + 10, getHeight() - 50);
                triangle.lineTo(startX, getHeight() - 80);
                triangle.close();
                canvas.drawPath(triangle, paint);
            } else {
                // minStart is local to this call, so a match found in the automatic list, drawn
                // second, replaces one from the manual list in lastSelected.
                if (minStart < 0 || minStart > startX) {
                    lastSelected = timeList.get(i);
                    minStart = startX;
                }
                selectedTimes.add(startX);
            }
        }
        // Selected markers are drawn after the loop, 26 px wide and 40 px tall against 20 by 30
        // for normal ones, so they end up on top.
        for (Float startX : selectedTimes) {
            paint.setColor(selectedColor);
            Path triangle = new Path();
            triangle.moveTo(startX - 13, getHeight() - 50);
            triangle.lineTo(startX + 13, getHeight() - 50);
            triangle.lineTo(startX, getHeight() - 90);
            triangle.close();
            canvas.drawPath(triangle, paint);
        }
    }

    /**
     * 时间转X轴坐标
     */
    private float timeToX(float millsec) {
        return millsec / zoom * sampleStep + offsetX;
    }

    private void initPaints(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.YELLOW);
        normalColor = ContextCompat.getColor(context, R.color.lu_yin);
        selectedColor = ContextCompat.getColor(context, R.color.red);
        pointColor = ContextCompat.getColor(context, R.color.wave_point);
        backgroundColor = ContextCompat.getColor(context, R.color.select_title_bg);
        sampleStep = UiSizeConfig.trackIconWidth;
        offsetX = (float) CoreUtils.getMetrics().widthPixels / 2;
    }

    public void updateSelection(boolean showAnim, float posX) {
        if (posX < 0 || soundInfo == null) {
            return;
        }
        // With showAnim and posX equal to the current selection, the absolute time saved by onDraw
        // is used, so remove gets the same float that is stored. Otherwise the trim start is added
        // back.
        posX = showAnim && posX == lastSelected ? lastSelectedAbs : posX + TimeUtils.ms2s(soundInfo.getTrimStart());//转为音乐中的绝对时间
        if (showAnim) {
            // A float argument boxes to Float, so this is remove(Object), which drops the first
            // equal element and not an index.
            timeList.remove(posX);
            autoTimeList.remove(posX);
        } else {
            timeList.add(posX);
            Collections.sort(timeList);
        }
        invalidate();
    }

    public void clearTimes() {
        autoTimeList.clear();
        timeList.clear();
        invalidate();
    }

    public void setSoundInfo(SoundInfo soundInfo, float viewWH) {
        this.soundInfo = soundInfo;
        offsetX = viewWH;
        invalidate();
    }

    public ArrayList<Float> getAutoTimeList() {
        // Returns the live list; changes made by a caller show at the next draw.
        return autoTimeList;
    }

    public ArrayList<Float> getTimeList() {
        return timeList;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // gap equals the height, so the background rect starts at y 0 and stops 50 px above the
        // bottom, leaving the strip where markers are drawn.
        float gap = (float) getHeight();
        Rect rect = new Rect();
        if (soundInfo == null) {
            rect.set((int) offsetX, (int) ((getHeight() - gap) / 2), CoreUtils.getMetrics().widthPixels, getHeight() - 50);
            paint.setColor(backgroundColor);
            canvas.drawRect(rect, paint);
            return;
        }
        rect.set((int) offsetX, (int) ((getHeight() - gap) / 2), (int) (getWidth() - offsetX), getHeight() - 50);
        paint.setColor(backgroundColor);
        canvas.drawRect(rect, paint);
        paint.setColor(pointColor);
        drawWaveform(canvas); //绘制音波

        // Reset before both marker passes. With nothing selected it stays -1, and after
        // subtracting the trim start it is negative, so onSelect receives false; for example trim
        // start 0 gives -1.
        lastSelected = -1f;
        drawTimeMarkers(canvas, timeList);
        drawTimeMarkers(canvas, autoTimeList);
        lastSelectedAbs = lastSelected;
        lastSelected = lastSelected - TimeUtils.ms2s(soundInfo.getTrimStart());
        listener.onSelect(lastSelected >= 0, lastSelected);
    }

    public void setAutoTimeList(ArrayList<Float> timeList) {
        this.autoTimeList.clear();
        if (timeList != null && timeList.size() > 0) {
            this.autoTimeList.addAll(timeList);
        }
        invalidate();
    }

    public void setOnTimeSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        if (soundInfo == null) {
            return;
        }
        // The position is relative to the trim start and is stored as absolute track time to match
        // the marker lists.
        positionTime = TimeUtils.ms2s(position + soundInfo.getTrimStart());
        invalidate();
    }

    /**
     * 设置波形点
     */
    public void setWaveList(ArrayList<WavePoint> list) {
        this.waveList.clear();
        if (list != null && list.size() > 0) {
            this.waveList.addAll(list);
        }
        invalidate();
    }

    public void setZoom(float zoom) {
        // Negative zoom is clamped to 0.
        this.zoom = Math.max(zoom, 0);
        invalidate();
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * 选择节点的控制接口
     */
    public interface SelectListener {
        void onSelect(boolean selected, float millsec);
    }
}
