/*
 * Draws one line per music and voice clip held by the EditDataHandler, from the clip's start x at
 * the top to its end x at the bottom. Times become x positions through the same scale and
 * track-icon width that AudioView uses, shifted by centerX so that time zero sits at the
 * horizontal middle of the editing area. Position callbacks redraw the view while it is visible.
 * Nothing is drawn until setParamHandler supplies a handler that reports audio.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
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

public class AudioLineView extends View implements PositionListener {

    private EditDataHandler paramHandler;

    private Paint linePaint;

    private Context context;

    /**
     * Pixel offset for time zero. It is computed once in init from display metrics and is not
     * recomputed afterwards.
     */
    private int centerX;
    public AudioLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            // On a pad the larger display dimension is used as the width, so both orientations
            // give the same centre. For example, 1600x2560 with a 160 px toolbar gives (2560 -
            // 160) / 2 = 1200.
            if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels){
                centerX = (CoreUtils.getMetrics().heightPixels - UiSizeConfig.toolbarHeight) / 2;
            } else {
                centerX = (CoreUtils.getMetrics().widthPixels - UiSizeConfig.toolbarHeight) / 2;
            }
        }else {
            centerX = CoreUtils.getMetrics().widthPixels / 2;
        }

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(CoreUtils.dip2px(context,1));
        linePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour is reset on each draw before any lines are drawn.
        if (paramHandler != null && paramHandler.hasAudio()){
            linePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
            ArrayList<SoundInfo> soundInfoList = paramHandler.getMusicInfoList();
            // 绘制音乐分隔线
            if (soundInfoList.size() > 0){
                for (SoundInfo info : soundInfoList) {
                    drawSoundLine(canvas,info);
                }
            }
            // 绘制配音分隔线
            ArrayList<SoundInfo> voiceInfoList = paramHandler.getAudioList();
            if (voiceInfoList.size() > 0){
                for (SoundInfo info : voiceInfoList) {
                    drawSoundLine(canvas,info);
                }
            }
        }
    }

    private void drawSoundLine(Canvas canvas,SoundInfo info) {
        // Clip start and end are in milliseconds, and ms2s converts them to seconds for toPixelX.
        float startX = toPixelX(TimeUtils.ms2s(info.getStart()));
        float endX = toPixelX(TimeUtils.ms2s(info.getEnd()));
        // The line runs from (startX, top) to (endX, bottom), so it slants whenever start and end
        // differ.
        canvas.drawLine(startX,0,endX,getHeight(),linePaint);
    }

    private float toPixelX(float time) {
        // Seconds divided by scale, times icon width, gives pixels. For example, 4 s at scale 2
        // with 100 px icons lands 200 px right of centerX.
        return time / UiSizeConfig.scale * UiSizeConfig.trackIconWidth + centerX;
    }

    @Override
    public void onGetPosition(int curPosition) {
        // The position value is not used. Each report only triggers a redraw, and only while the
        // view is visible.
        if (getVisibility() == VISIBLE) invalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * This does not invalidate, so new data shows on the next redraw.
     */
    public void setParamHandler(EditDataHandler paramHandler) {
        this.paramHandler = paramHandler;
    }
}
