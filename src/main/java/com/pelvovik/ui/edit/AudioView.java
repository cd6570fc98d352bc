/*
 * Draws the audio track of the timeline: a background band, a waveform for each music and voice
 * clip, a dot for each beat inside a clip's trimmed range, and a label with an icon. With no
 * audio, it shows the no-audio label and its icon instead, and can shift them with the host scroll
 * view so they stay on screen. Once setListener registers the view, position callbacks trigger
 * redraws, and release() removes that registration. Touches report onDown to the listener, and a
 * short tap inside the band also reports onClick. A drag or long press asks the scroll view to
 * intercept the gesture.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class AudioView extends View implements PositionListener {

    private Paint bgPaint, textPaint, wavePaint;

    /**
     * Background band rectangle. It is rebuilt on each onDraw and reused when clamping the
     * no-audio label.
     */
    private final Rect bounds = new Rect();

    /**
     * When true and a listener is set, the no-audio label follows the scroll position instead of
     * staying at the band's left side.
     */
    private boolean centered = true;

    private final Rect textBounds = new Rect();

    private Bitmap micIcon, collectionIcon;

    private EditDataHandler paramHandler;

    private int centerX;

    private String allText, noText;

    private Context context;

    private OnAudioListener listener;

    private float offsetLeft = 0;//文字偏移量

    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;//按下时间
    /**
     * Timeline positions in seconds. drawBeats clears and refills this list on every draw.
     */
    private ArrayList<Float> timeList = new ArrayList<>();//节拍时间点集合

    public AudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        int bgColor = ContextCompat.getColor(context, R.color.bg_audio);
        allText = context.getString(R.string.audio_all);
        noText = context.getString(R.string.audio_no);
        micIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        collectionIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_collection);
        // Same centre rule as AudioLineView, so waveforms and clip lines line up.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels){
                centerX = (CoreUtils.getMetrics().heightPixels - UiSizeConfig.toolbarHeight) / 2;
            } else {
                centerX = (CoreUtils.getMetrics().widthPixels - UiSizeConfig.toolbarHeight) / 2;
            }
        }else {
            centerX = CoreUtils.getMetrics().widthPixels / 2;
        }


        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CoreUtils.dip2px(context, 10));

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The band leaves centerX of empty width on each side of the view.
        bounds.set(centerX, 0, getWidth() - centerX, getHeight());
        canvas.drawRect(bounds, bgPaint);
        if (paramHandler != null && paramHandler.hasAudio()){
            wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
            ArrayList<SoundInfo> musicList = paramHandler.getMusicInfoList();
            // 音乐画波纹
            if (musicList.size() > 0){
                for (SoundInfo soundInfo : musicList) {
                    ArrayList<Float> wavePoints = soundInfo.getWavePoints();
                    // Clips with null or empty wave points get no waveform.
                    if (wavePoints != null && wavePoints.size() > 0){
                        drawWave(canvas, soundInfo);
                    }
                }
            }
            // 配音画波纹
            ArrayList<SoundInfo> voiceList = paramHandler.getAudioList();
            if (voiceList.size() > 0){
                for (SoundInfo soundInfo : voiceList) {
                    ArrayList<Float> wavePoints = soundInfo.getWavePoints();
                    if (wavePoints != null && wavePoints.size() > 0){
                        drawWave(canvas, soundInfo);
                    }
                }
            }
            // Vertically centres the icon. The label sits 20 px to the right of it.
            float y = (getHeight() - collectionIcon.getHeight()) / 2.0f;
            //绘制图标
            canvas.drawBitmap(collectionIcon, centerX + 20, y, textPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // This baseline centres the text vertically. For example, font top -10, bottom 3 and
            // view height 40 give 6.5 - 3 + 20 = 23.5.
            float baseY = (fm.bottom - fm.top) / 2 - fm.bottom + getHeight() / 2f;
            //绘制文字
            canvas.drawText(allText, centerX + 40 + collectionIcon.getWidth(), baseY, textPaint);
            drawBeats(canvas);
        }else {
            float y = (getHeight() - micIcon.getHeight()) / 2.0f;
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseY = (fm.bottom - fm.top) / 2 - fm.bottom + getHeight() / 2f;
            // startX is the text's x position, and the icon is drawn 10 px to its left.
            int startX = centerX + 40 + micIcon.getWidth();
            if (centered && listener != null) {
                textPaint.getTextBounds(noText, 0, noText.length(), textBounds);
                // The label only moves when text width plus icon width plus 50 px fits inside the
                // band.
                if (textBounds.width() + 50 + micIcon.getWidth() < bounds.width()) {
                    //中间靠左
                    startX += listener.getScroll().getScrollX() - offsetLeft;
                    //超出屏幕右侧减去剩余宽度
                    if (startX + textBounds.width() > bounds.right - 20) {
                        // Clamps the text to end 20 px inside the band's right edge. For example,
                        // right 2000 with 120 px text gives 1860.
                        startX = bounds.right - textBounds.width() - 20;
                    }
                }
            }
            //绘制图标
            canvas.drawBitmap(micIcon, startX - 10 - micIcon.getWidth(), y,textPaint);
            canvas.drawText(noText, startX, baseY, textPaint);
        }
    }

    //画音频波形
    private void drawWave(Canvas canvas, SoundInfo soundInfo) {
        float centerY = getHeight() / 2f;
        // These x values are relative to the clip start. s2ms(scale) is the number of milliseconds
        // per icon width.
        int startX = (int) ((soundInfo.getStart() * 1.0f / TimeUtils.s2ms(UiSizeConfig.scale)) * UiSizeConfig.trackIconWidth);
        int endX = (int) ((soundInfo.getEnd() * 1.0f / TimeUtils.s2ms(UiSizeConfig.scale)) * UiSizeConfig.trackIconWidth);
        // Target drawn length is the clip's pixel length divided by speed. For example, 400 px at
        // speed 2 gives 200 px.
        int shouldEndX = (int) ((endX - startX) / soundInfo.getSpeed());
        // startX is recomputed with the centerX offset to get the absolute x, while the earlier
        // value only fed shouldEndX.
        startX = (int) (soundInfo.getStart() * 1.0f / TimeUtils.s2ms(UiSizeConfig.scale) * UiSizeConfig.trackIconWidth + centerX);
        //每个波形点(50ms)的宽度
        float totalWidth = UiSizeConfig.trackIconWidth * 50f / TimeUtils.s2ms(UiSizeConfig.scale);

        // With 100 px icons at scale 1 (1000 ms per icon), each 50 ms point advances 5 px.
        int originX = startX;
        ArrayList<Float> wavePoints = soundInfo.getWavePoints();
        float currentX = originX;
        float tempX = currentX;
        Path leftTop = new Path();
        Path leftBottom = new Path();
        // Both outlines start 6 px inside the clip, and the loop also stops 6 px before the far
        // end.
        leftTop.moveTo(originX + 6, centerY);
        leftBottom.moveTo(originX + 6, centerY);
        // The first point is trimStart divided by 50 ms. For example, a 1200 ms trim starts at
        // point 24.
        int index = soundInfo.getTrimStart() / 50;
        int count = 0;
        int flag = 0;
        int k = 0;
        while (index < wavePoints.size()) {
            currentX += totalWidth;
            if (currentX - 6 > originX) {// 一端不动
                // The loop stops before passing the far end and steps back one point, so the
                // closing segment meets the last plotted x.
                if (currentX + 6 >= originX + shouldEndX) {// 另外一端达到预期位置
                    currentX -= totalWidth;
                    break;
                }
                tempX = currentX;
                leftTop.lineTo(currentX, centerY - (wavePoints.get(index) / 2));
                leftBottom.lineTo(currentX, centerY + (wavePoints.get(index) / 2));
                // About every 500 steps, the current shape is closed to the centre line and drawn,
                // and a fresh pair of paths continues from the same x. This keeps each path to a
                // bounded number of segments.
                if (count / 500 > flag) {
                    flag++;
                    leftTop.lineTo(tempX, centerY);
                    leftBottom.lineTo(tempX, centerY);
                    // The bottom outline is appended to the top one, so one drawPath fills both
                    // halves.
                    leftTop.addPath(leftBottom);
                    canvas.drawPath(leftTop, wavePaint);
                    leftTop = new Path();
                    leftBottom = new Path();
                    leftTop.moveTo(tempX, centerY);
                    leftBottom.moveTo(tempX, centerY);
                    leftTop.lineTo(currentX, centerY - (wavePoints.get(index) / 2));
                    leftBottom.lineTo(currentX, centerY + (wavePoints.get(index) / 2));
                }
            }
            k++;
             // The source index advances by speed per drawn step, so at speed 2 every second point
             // is used. For example, k = 3 with a 1000 ms trim gives 6 + 20 = 26.
             index = (int) (k * soundInfo.getSpeed()) + soundInfo.getTrimStart() / 50;
            count++;
        }

        // Closes whatever shape remains after the loop and draws it.
        leftTop.lineTo(currentX, centerY);
        leftBottom.lineTo(currentX, centerY);
        leftTop.addPath(leftBottom);
        canvas.drawPath(leftTop, wavePaint);
    }

    /**
     * Gathers beat times from music and voice clips into timeline seconds, then draws a small dot
     * 10 px above the bottom for each one.
     */
    private void drawBeats(Canvas canvas) {
        timeList.clear();
        ArrayList<SoundInfo> soundInfoList = paramHandler.getMusicInfoList();
        ArrayList<SoundInfo> voiceInfoList = paramHandler.getAudioList();
        for (int i = 0; i < soundInfoList.size(); i++) {
            ArrayList<Float> soundInfoBeatList = soundInfoList.get(i).getBeatList();
            if (soundInfoBeatList.size() > 0){
                for (int j = 0; j < soundInfoBeatList.size(); j++) {
                    // A beat is kept only if it lies between trimStart and trimEnd, both
                    // inclusive, with both converted from ms to seconds.
                    if (soundInfoBeatList.get(j) >= (soundInfoList.get(i).getTrimStart() / 1000f)
                            && (soundInfoBeatList.get(j) <= (soundInfoList.get(i).getTrimEnd() / 1000f))){
                        // Shifts a source beat onto the timeline. Example at speed 1: beat 5 s,
                        // trimStart 2000, start 10000 gives 10 + 3 = 13 s.
                        timeList.add((float) (soundInfoList.get(i).getStart() / 1000f + (soundInfoBeatList.get(j) - soundInfoList.get(i).getTrimStart() / 1000f) / soundInfoList.get(i).getSpeed()));
                    }
                }
            }
        }
        for (int i = 0; i < voiceInfoList.size(); i++) {
            ArrayList<Float> voiceInfoBeatList = voiceInfoList.get(i).getBeatList();
            if(voiceInfoBeatList.size() > 0){
                for (int j = 0; j < voiceInfoBeatList.size(); j++) {
                    if (voiceInfoBeatList.get(j) >= voiceInfoList.get(i).getTrimStart() / 1000f
                            && voiceInfoBeatList.get(j) <= voiceInfoList.get(i).getTrimEnd() / 1000f){
                        timeList.add((float) (voiceInfoList.get(i).getStart() / 1000f + (voiceInfoBeatList.get(j) - voiceInfoList.get(i).getTrimStart() / 1000f) / voiceInfoList.get(i).getSpeed()));                    }
                }
            }
        }
        if (timeList.size() <= 0) return;
        wavePaint.setColor(Color.parseColor("#C2B45E"));
        for (int i = 0; i < timeList.size(); i++) {
            float v = toPixelX(timeList.get(i));
            // Dots beyond width minus centerX are skipped, matching the band's right edge.
            if (v <= getWidth() - centerX){
                canvas.drawCircle(v, getHeight() - 10, 4, wavePaint);
            }
        }
    }

    private float toPixelX(float time) {
        return time / UiSizeConfig.scale * UiSizeConfig.trackIconWidth + centerX;
    }

    @Override
    public void onGetPosition(int curPosition) {
        if (getVisibility() == VISIBLE) invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener set, touches are not consumed.
        if (listener == null) return false;
        int action = event.getAction();
        int count = event.getPointerCount();
        // Events with more than one pointer are not consumed.
        if (count != 1) return false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                touchDownY = event.getY();
                listener.onDown();
                break;
            case MotionEvent.ACTION_MOVE:
                //大幅度滑动或者长按不触发click
                if (Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10
                        || System.currentTimeMillis() - touchDownTime > 1000) {
                    listener.getScroll().setIntercept(true);
                    return false;
                } else {
                    invalidate();
                    return true;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // performClick runs on every up or cancel, whether or not onClick follows.
                performClick();
                //防误触
                if (Math.abs(touchDownX - event.getX()) < 10 && Math.abs(touchDownY - event.getY()) < 10
                        && System.currentTimeMillis() - touchDownTime < 500
                        && touchDownX > centerX && touchDownX < getWidth() - centerX) {
                    listener.onClick();
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * None of these setters invalidate, so changes show on the next redraw.
     */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setCenter(boolean centered) {
        this.centered = centered;
    }

    public void setParamHandler(EditDataHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    public void setListener(OnAudioListener listener) {
        // Registering makes position reports redraw this view, and release() must be called to
        // undo it.
        this.listener = listener;
        if (listener != null) listener.registerPositionListener(this);
    }

    public void release() {
        if (listener != null) {
            listener.unregisterPositionListener(this);
        }
    }

    /**
     * The list set here is cleared and refilled by drawBeats on every draw.
     */
    public void setTimeList(ArrayList<Float> timeList) {
        this.timeList = timeList;
    }

    public interface OnAudioListener {

        ThumbHorizontalScrollView getScroll();

        void onDown();

        void onClick();

        void registerPositionListener(PositionListener listener);

        void unregisterPositionListener(PositionListener listener);

    }
}
