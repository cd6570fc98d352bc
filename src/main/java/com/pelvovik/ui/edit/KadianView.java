/*
 * Draws one audio clip on a horizontally scrolling edit timeline: a filled waveform between the
 * clip's timeline start and end, then dots for two lists of marker times. Every x coordinate comes
 * from toCenterPos, so originX, zoom and density together set the mapping for both the wave and
 * the markers. Each redraw clears the selected marker, lets drawPoints pick one near the playhead
 * for each list, and then tells the listener whether one was found and its time. Setters for
 * position, zoom, offset and the lists trigger a redraw; setTimeDataInfo must be called before any
 * marker list is drawn, because drawPoints reads the clip bounds from it.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * Draws a clip's waveform and time markers on a timeline where x = originX + seconds / zoom *
 * density, and reports which marker sits at the playhead.
 */
public class KadianView extends View {
    /**
     * Marker times in seconds, drawn before autoTimeList; the view keeps its own copy of whatever
     * the setter receives.
     */
    private final ArrayList<Float> timeList = new ArrayList<>();
    private final ArrayList<Float> autoTimeList = new ArrayList<>();
    /**
     * Scratch list that every drawPoints call rebuilds with the x of markers near the playhead, so
     * the highlighted one can be drawn after the loop has found the leftmost.
     */
    private final ArrayList<Float> scrPointList = new ArrayList<>();
    private Paint paint;
    private TimeDataInfo timeDataInfo;
    public static final int DATA_SHRINK_LR = 1;
    private Context mContext;
    /**
     * Pixels per second at zoom 1, taken from UiSizeConfig.trackIconWidth.
     */
    private int density;
    private float originX;
    private float playheadTime;
    private float zoom = 1;
    /**
     * Offset in seconds added to each marker time before it is placed; the reported selection is
     * still the unshifted list value.
     */
    private float timeDifference = 0;
    /**
     * Raw list value of the marker chosen at the playhead during the current draw, or -1 when none
     * is close enough.
     */
    private float mLu = -1;
    private OnTimeSelectListener onTimeSelectListener;

    public KadianView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KadianView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 绘制波形
     */
    private void drawWave(Canvas canvas) {
        // Nothing is drawn without wave data; the cast assumes the clip data is a SoundInfo.
        if (timeDataInfo == null || ((SoundInfo) timeDataInfo.getData()).getWavePoints() == null || ((SoundInfo) timeDataInfo.getData()).getWavePoints().size() <= 0)
            return;
        float h2 = getHeight() / 2f;
        // The center line spans the whole clip on screen, even where no wave points remain.
        canvas.drawLine(toCenterPos(timeDataInfo.getTimelineStart() / 1000f), h2,
                toCenterPos(timeDataInfo.getTimelineEnd() / 1000f), h2, paint);
        // each wave point covers 50 ms
        float v = 50f / TimeUtils.s2ms(zoom) * density;
        // r is the running x: it starts at the clip's visible left edge and advances by v, the
        // pixel step per point at the current zoom and density.
        float r = timeDataInfo.getShowRectF().left;
        ArrayList<Float> wavePoints = ((SoundInfo) timeDataInfo.getData()).getWavePoints();
        Path path = new Path();
        // path traces the wave top and path1 the center line; at each flush path drops back to the
        // center and path1 is appended, so the filled shape closes along the axis.
        Path path1 = new Path();
        path.moveTo(r + 1, h2);
        path1.moveTo(r + 1, h2);
        // Points before the trim start are skipped: trimStart in ms divided by 50 gives the first
        // index to read.
        int start = ((SoundInfo) timeDataInfo.getData()).getTrimStart() / 50;
        int i = start;
        int h = 0;
        int li = 0;
        int b = 0;
        while (i < wavePoints.size()) {
            r += v;
            // Points at or left of the visible left edge plus one pixel draw nothing but still
            // advance the source index.
            if (r - 1 > timeDataInfo.getShowRectF().left) {
                // Stops one pixel before the clip end so the wave never runs past it.
                if (r + 1 >= toCenterPos(timeDataInfo.getTimelineEnd() / 1000f)) break;
                float y = h2 - wavePoints.get(i);
                path.lineTo(r, y);
                path1.lineTo(r, h2);
                // flush the path every 500 points
                if (li / 500 > h) {
                    h++;
                    path.lineTo(r, h2);
                    path1.lineTo(r, h2);
                    path.addPath(path1);
                    canvas.drawPath(path, paint);
                    path = new Path();
                    path1 = new Path();
                    // The new segment starts at the same x on the axis and repeats the current
                    // point, so neighbouring segments join without a gap.
                    path.moveTo(r, h2);
                    path1.moveTo(r, h2);
                    path.lineTo(r, y);
                    path1.lineTo(r, h2);
                }
            }
            b++;
            // The source index steps by the clip speed and truncates: speed 1.5 reads start, +1,
            // +3, +4, +6, skipping samples, while speeds below 1 read some samples twice.
            i = start + (int) (b * ((SoundInfo) timeDataInfo.getData()).getSpeed());
            li++;
        }
        // Closes and draws whatever the last segment holds.
        path.lineTo(r, h2);
        path1.lineTo(r, h2);
        path.addPath(path1);
        canvas.drawPath(path, paint);
    }

    /**
     * Among markers close to the playhead, keeps the leftmost in mLu; selectPos restarts at -1 per
     * call, so the later call for autoTimeList overwrites mLu whenever it finds one.
     */
    private void drawPoints(Canvas canvas, ArrayList<Float> list) {
        if (list.size() <= 0) return;
        float selectPos = -1;
        scrPointList.clear();
        float h2 = getHeight() / 2f;
        // start and end are the clip's on-screen x bounds; markers left of start are skipped.
        float start = toCenterPos(TimeUtils.ms2s(timeDataInfo.getTimelineStart()));
        float end = toCenterPos(TimeUtils.ms2s(timeDataInfo.getTimelineEnd()));
        for ( int i = 0; i < list.size(); i++) {
            float time = list.get(i) + timeDifference;
            float scrPos = toCenterPos(time);
            if (scrPos < start) continue;
            // The first marker past a right bound ends the loop, so the list is treated as
            // ascending in time.
            if (scrPos > getWidth() - originX || scrPos > end) break;
            // Only markers within 20 / zoom px of the playhead can be selected. With density 100
            // and zoom 1 that is 0.2 s. The others get a small dot.
            if (toCenterPos(Math.abs(playheadTime - time)) - originX > 20f / zoom) {
                canvas.drawCircle(scrPos, h2 + 50, 6, paint);
                continue;
            }
            if (selectPos < 0 || selectPos > scrPos) {
                mLu = list.get(i);
                selectPos = scrPos;
            }
            scrPointList.add(scrPos);
        }
        // The chosen marker gets radius 15 and the other close ones 6.
        for (Float p : scrPointList)
            canvas.drawCircle(p, h2 + 50, p == selectPos ? 15 : 6, paint);
    }

    /**
     * Seconds to x. At zoom 1 and density 100, 2 s lands 200 px right of originX.
     */
    private float toCenterPos(float time) {
        return time / zoom * density + originX;
    }

    private void init(Context context) {
        mContext = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        paint.setColor(Color.YELLOW);
        density = UiSizeConfig.trackIconWidth;
        originX = CoreUtils.getMetrics().widthPixels / 2f;
    }

    /**
     * Returns the live list; edits to it show only after something else triggers a redraw.
     */
    public ArrayList<Float> getAutoTimeList() {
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

        // The wave uses its own color, then every marker dot uses lu_yin.
        paint.setColor(ContextCompat.getColor(mContext, R.color.wave_point));
        drawWave(canvas);
        paint.setColor(ContextCompat.getColor(mContext, R.color.lu_yin));
        // Cleared each frame so the listener reports no selection when no marker is close.
        mLu = -1;
        drawPoints(canvas, timeList);
        drawPoints(canvas, autoTimeList);
        // The listener is called on every redraw, not only when the selection changes.
        if (onTimeSelectListener != null)
            onTimeSelectListener.onSelect(mLu >= 0, mLu);
    }

    public void setAutoTimeList(ArrayList<Float> list) {
        autoTimeList.clear();
        // Copies the entries; null or empty clears the markers.
        if (list != null && list.size() > 0) autoTimeList.addAll(list);
        invalidate();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public void setPosition(int pos) {
        // pos is in milliseconds and is stored in seconds, the unit the marker times use.
        playheadTime = TimeUtils.ms2s(pos);
        invalidate();
    }

    public void setTimeDataInfo(TimeDataInfo timeDataInfo) {
        // No redraw is requested here; the new clip shows on the next draw.
        this.timeDataInfo = timeDataInfo;
    }

    public void setTimeDifference(float poorTime) {
        this.timeDifference = poorTime;
        invalidate();
    }

    public void setTimeList(ArrayList<Float> list) {
        timeList.clear();
        if (list != null && list.size() > 0) timeList.addAll(list);
        invalidate();
    }

    public void setWidth(float offset) {
        // originX is the x of time zero. It starts at half the screen width.
        this.originX = offset;
        invalidate();
    }

    public void setZoom(float zoom) {
        // Negative zoom is clamped to 0.
        this.zoom = Math.max(zoom, 0);
        invalidate();
    }

    public interface OnTimeSelectListener {
        void onSelect(boolean isLy, float time);
    }
}
