/*
 * Plays a video while keeping playback inside a trimmed range. setTrim stores the range and seeks
 * to its start. start() arms a main-thread handler that polls the position and seeks back to the
 * start once the end is reached. pause, stopPlayback and detaching cancel that polling. Volume is
 * set by reaching VideoView's private media player through reflection.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.alvaza.base.lib.utils.LogUtil;

import java.lang.reflect.Field;

public class ExtVideoView extends VideoView {
    public ExtVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
    }

    // 反射获取内部MediaPlayer
    private void setPlayerVolume(float volume, Object vv) {
        try {
            final Class<?> videoViewClass = Class.forName("android.widget.VideoView");
            final Field f = videoViewClass.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            MediaPlayer mMediaPlayer = (MediaPlayer) f.get(vv); //mMediaPlayer即为VideoView内部的MediaPlayer对象

            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(volume, volume); //参数取值范围为 0~1
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        super.pause();
        LogUtil.i("ExtVideoView", "pause: " + this);
        handler.removeMessages(messageProgress);
    }

    public void restart() {
        seekTo(trimStart);
        start();
    }

    private final int messageProgress = 2;

    /**
     * Positions are in milliseconds, as taken by seekTo. Both start at 0, so until setTrim is
     * called every poll sees a position at or past 0 and seeks back to 0.
     */
    private int trimStart;
    private int trimEnd;

    public void setTrim(int start, int end) {
        this.trimStart = start;
        this.trimEnd = end;
        seekTo(trimStart);
    }

    public void setVolume(float volume) {
        setPlayerVolume(volume, this);
    }

    /**
     * Runs on the main looper, so position reads and seeks happen on the UI thread, and each tick
     * schedules the next one 30 ms later.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageProgress:
                    int progress = getCurrentPosition();
                    // With trimEnd 5000 and a poll arriving at 5012 ms, the check passes and
                    // playback jumps to trimStart. Playback can run about one poll interval past
                    // trimEnd before it is caught.
                    if (progress >= trimEnd) {
                        seekTo(trimStart);
                    }
                    LogUtil.i("ExtVideoView", "handleMessage: " + progress + " " + trimStart + "<>" + trimEnd);
                    handler.sendEmptyMessageDelayed(messageProgress, 30);
                    break;
            }
        }
    };

    @Override
    public void start() {
        super.start();
        LogUtil.i("ExtVideoView", "start: " + this);
        // Removing first keeps repeated start calls from running two polling loops at once, and
        // the first check follows after 10 ms.
        handler.removeMessages(messageProgress);
        handler.sendEmptyMessageDelayed(messageProgress, 10);
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        handler.removeMessages(messageProgress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(messageProgress);
    }
}
