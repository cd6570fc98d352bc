/*
 * Builds a background Music clip from the view model's SoundInfo and plays it on its own
 * VirtualAudio, sizing the clip from ViewMetrics. buildMusic takes the sound's music, trims it and
 * sets its mix and timeline from the settings. addMusicTo hands that clip to any VirtualAudio, and
 * restartAudio uses it to reset and replay the internal player. The duration last read from
 * settings is kept in currentDuration for callers.
 */
package com.tradplus.ads;

import android.content.Context;
import android.util.Log;

import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.model.SoundInfo;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;

/**
 * @Desc 用于管理音频播放器（VirtualAudio）和音乐配置的工具类。
 */
class ExtBgAudioPlayer {

    private VirtualAudio audio;
    private ViewMetrics settings;
    private float currentDuration = 0.0f;
    private TextToSpeechActivityViewModel viewModel;

    public ExtBgAudioPlayer(Context context, TextToSpeechActivityViewModel viewModel, ViewMetrics settings) {
        this.settings = settings;
        audio = new VirtualAudio(context);
        // The listener only logs completion and preparation; position updates are ignored.
        audio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerCompletion() {
                Log.e("ExtBGPlayer","onPlayerCompletion: "+audio.getDuration());
            }

            @Override
            public void onGetCurrentPosition(float v) {

            }

            @Override
            public void onPlayerPrepared() {
                Log.e("ExtBGPlayer","onPlayerPrepared: "+this);
            }
        });
        this.viewModel = viewModel;
    }

    /**
     * 创建并返回 Music 对象。
     */
    public Music createMusic(float captionDuration) {
        return buildMusic(captionDuration);
    }

    /**
     * 获取最近一次构建音乐时使用的时长值。
     */
    public float getCurrentDuration() {
        return currentDuration;
    }

    /**
     * 构建音乐配置对象。
     * <p>
     * 根据当前设置配置音乐对象。
     *
     * @return 配置后的音乐对象，没有声音信息时返回 null。
     */
    public Music buildMusic(float captionDuration) {
        // 根据设置值确定音乐的裁剪范围和时间线范围
        currentDuration = settings.getScale();
        // settings.getScale() is read as the base duration before the null check, so
        // currentDuration updates even when no sound is set and null is returned.
        SoundInfo soundInfo = viewModel.getSoundInfo();
        if (soundInfo != null) {
            Music music = soundInfo.getMusic().copy();
            // Example: trim start 1, scale 5, caption duration 2 and intrinsic length 10 give a
            // range from 1 to min(10, 8) = 8 and a timeline of 0 to 7; the end is capped at the
            // track's intrinsic length.
            music.setTimeRange(soundInfo.getTrimStart(),
                    Math.min(music.getIntrinsicDuration(), soundInfo.getTrimStart() + currentDuration + captionDuration)); // 裁剪起始和结束时间

            // Rotation is scaled by ten and truncated, so 0.55 becomes 5.
            music.setMixFactor((int) (settings.getRotation() * 10)); // 计算混音因子并赋值给 mixFactor
            music.setTimelineRange(0, currentDuration + captionDuration); // 设置时间线范围为 0 到 currentDuration + captionDuration

            return music; // 返回配置好的音乐对象
        } else {
            return null;
        }
    }

    /**
     * Adds nothing when there is no sound info; an exception from addMusic propagates to the
     * caller.
     */
    public void addMusicTo(VirtualAudio audioToAddTo, float captionDuration) throws InvalidArgumentException {
        Music music = buildMusic(captionDuration);
        if (music != null) {
            audioToAddTo.addMusic(music, false); // 将音乐添加到音频对象
        }
    }

    /**
     * 暂停音频播放。
     */
    public void pauseAudio() {
        if (audio != null) {
            audio.pause(); // 暂停音频播放
        }
    }

    /**
     * 重新开始音频播放。
     * <p>
     * 重置音频设置，根据当前设置重新配置音乐对象并加载到音频对象中。
     */
    public void restartAudio() {
        // 重置音频设置
        if (audio.isPlaying()) {
            audio.pause(); // 如果音频正在播放，暂停它
        }
        // The reset clears the player before the new clip is added and built.
        audio.reset(); // 重置音频设置

        // 根据当前设置配置音乐对象
        float extendedDuration;
        extendedDuration = settings.getScale();
        if (viewModel.getSoundInfo() != null) {
            try {
                // 1800 is added on top of the settings value; buildMusic still caps the trim end
                // at the track's intrinsic length.
                addMusicTo(audio, extendedDuration + 30 * 60);
                // The order here is add, build, then start; an InvalidArgumentException from any
                // step is printed and skips the rest.
                audio.build();
                audio.start();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止音频播放并重置。
     */
    public void stopAudio() {
        // Unlike pauseAudio this also resets the player; restartAudio is the path that loads a
        // clip again.
        if (audio != null) {
            audio.pause(); // 暂停音频播放
            audio.reset(); // 重置音频设置
        }
    }

    /**
     * 恢复音频播放。
     */
    public void resumeAudio() {
        if (audio != null) {
            audio.start(); // 开始播放音频
        }
    }
}
