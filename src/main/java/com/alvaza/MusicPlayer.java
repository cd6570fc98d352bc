/*
 * Plays one audio track through a VirtualAudio and re-exposes its callbacks with this player as
 * the source. setDataSource builds a Music from the path, resets the audio and adds the track. The
 * filter, mix, speed and range setters then act on that Music, while playback control calls go
 * straight to the VirtualAudio. reset drops the track but keeps the audio, and release cleans the
 * audio up and drops both.
 */
package com.alvaza;

import android.content.Context;
import android.util.Log;

import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MusicFilterType;
import com.alvaza.utils.render.ContextProvider;

/**
 * 配乐播放器
 * <p>
 * 简化播放音频接口,可独立播放,产生播放波形,音效等接口
 * **/
public class MusicPlayer {
    /**
     * 播放准备绪监听器
     */
    public interface OnPreparedListener {
        /**
         * 准备就绪
         *
         */
        void onPrepared(MusicPlayer mp);
    }

    /**
     * 播放完成监听器
     */
    public interface OnCompletionListener {
        /**
         * 播放完成
         *
         */
        void onCompletion(MusicPlayer mp);
    }

    /**
     * 播放错误监听器
     */
    public interface OnErrorListener {
        /**
         * 播放错误
         */
        boolean onError(MusicPlayer mp, int what, int extra, Object obj);
    }

    /**
     * 播放信息监听器
     */
    public interface OnInfoListener {
        /**
         * 播放信息
         */
        boolean onInfo(MusicPlayer mp, int what, int extra, Object obj);
    }

    /**
     * 进度监听器
     */
    public interface OnProgressListener {
        /**
         * 当前播放进度
         */
        void onProgress(MusicPlayer mp, float currentTimeMillis);
    }

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnProgressListener progressListener;
    /**
     * Current track, replaced by setDataSource and dropped by reset and release. The setters that
     * check it do nothing or return false when it is null.
     */
    private Music music;
    private VirtualAudio audio;
    /**
     * When AlvaZa is not initialized, only the context provider is set up; a failure there is
     * logged and construction goes on. The callbacks below read the listener fields each time they
     * fire, so listeners can be set at any point after construction.
     */
    public MusicPlayer(Context context){
        if(!AlvaZa.isInitialized()) {
            try {
                ContextProvider.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
                Log.e("MusicPlayer",  "MusicPlayer : AlvaZa  not be initialized....");
            }
        }
        // The audio is created even if ContextProvider setup failed above.
        audio = new VirtualAudio(context);
        audio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                if(preparedListener != null){
                    preparedListener.onPrepared(MusicPlayer.this);
                }
            }

            @Override
            public void onPlayerCompletion() {
                if(completionListener != null){
                    completionListener.onCompletion(MusicPlayer.this);
                }
            }

            @Override
            public void onGetCurrentPosition(float currentTimeMillis) {
                if (progressListener!=null){
                    progressListener.onProgress(MusicPlayer.this,currentTimeMillis);
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra, String msg) {
                if(errorListener != null){
                    return errorListener.onError(MusicPlayer.this, what, extra, msg);
                }
                // Without an error listener, this falls back to PlayerListener's default, which
                // returns false.
                return super.onPlayerError(what, extra, msg);
            }
        });
    }


    /**添加单个音频文件
     * @param audioPath - 音效文件绝对路径
     * @param chorusMax - 伴唱声音大小
     * */
    public void setDataSource(final String audioPath, final float chorusMax){
        // A chorusMax of zero or less, as the one-argument overload passes, uses the plain Music
        // constructor.
        if (chorusMax <= 0) {
            music = new Music(audioPath);
        }else {
            music = new Music(audioPath, chorusMax);
        }
        // Resetting first leaves this Music as the only track in the audio.
        audio.reset();
        try {
            audio.addMusic(music);
        } catch (InvalidArgumentException e) {
            // A rejected track is reported with what -9 and extra 0. Without an error listener it
            // is dropped silently, while music still refers to the new Music.
            if(errorListener != null){
                errorListener.onError(this,-9,0,e.getMessage());
            }
        }
    }

    public void setDataSource(final String audioPath){
        setDataSource(audioPath, 0f);
    }


    /**
     * 设置音效,用于播放music时,改变音频结果
     *
     */
    public void setMusicFilter(MusicFilterType filterType) {
        // Default strength is 0.5.
        setMusicFilter(filterType, .5f);
    }

    /**
     * 设置音效,用于播放music时,改变音频结果
     * <p>
     */
    public void setMusicFilter(MusicFilterType filterType, float percent) {
        setMusicFilter(filterType, percent, null, null);
    }

    /**
     * 音效设置--参数设置
     */
    public void setMusicFilter(MusicFilterType filterType, float percent, MusicFilterType.MusicReverbOption[] echoParam, MusicFilterType.MusicReverbOption[] reverbParam) {
        // A null filterType, or no track, makes the call do nothing.
        if(music != null && filterType != null) {
            music.setMusicFilter(filterType,percent,echoParam,reverbParam);
        }
    }

    public void setFactor(int factor){
        if(music != null) {
            music.setMixFactor(factor);
        }
    }

    public void setSpeed(float speed){
        music.setSpeed(speed);
    }


    /**
     * 设置混音裁剪范围
     *
     * @param endTime   结束时间
     * @return 成功或失败
     */
    public boolean setTimeRange(final float startTime, final float endTime) {
        if (music != null) {
            // Times pass through unchecked; the result only tells whether a track was present.
            music.setTimeRange(startTime,endTime);
            return true;
        }
        return false;
    }

    public void seekTo(float timeMS){
        if(audio != null){
            audio.seekTo(timeMS);
        }
    }

    /**播放器音量调节
     * @param vol 音量0-1之间
     * @return 是否设置成功
     * */
    public boolean setVolume(float vol){
        if(music != null) {
            // Clamped to [0, 1], then scaled and truncated to the 0 to 100 mix factor: 0.75 gives
            // 75, 1.4 gives 100, -0.2 gives 0, and 0.333 gives 33.
            vol = Math.max(0, Math.min(1, vol));
            music.setMixFactor((int) (vol*100));
            return true;
        }
        return false;
    }

    public void setAutoRepeat(boolean repeat){
        audio.setAutoRepeat(repeat);
    }


    public void start(){
        audio.start();
    }

    /**
     * 暂停播放
     */
    public void pause(){
        audio.pause();
    }

    /**
     * 停止播放
     */

    public void stop(){
        audio.stop();
    }

    //音乐作为独立播放器状态判断
    //播放控制
    public boolean isPlaying(){
        return audio.isPlaying();
    }
    public float getCurrentPosition(){
        return audio.getCurrentPosition();
    }
    public float getDuration(){
        return audio.getDuration();
    }

    //音乐播放器状态重置
    public void reset(){
        // Listeners stay set; only the audio state and the track are cleared.
        audio.reset();
        if(music != null){
            music = null;
        }
    }

    //音乐播放器创建
    public void build(){
        audio.build();
    }

    //音乐播放器清理
    public void release(){
        if(audio != null) {
            // cleanUp runs once; later release calls skip it because audio is then null.
            audio.cleanUp();
            audio = null;
        }
        if(music != null){
            music = null;
        }
    }


    /**
     * 播放信息监听器
     * <p>
     * Register a callback to be invoked when an info/warning is available.
     *
     */
    public void setOnInfoListener(final OnInfoListener infoListener) {
        // Unlike the other listeners, this one is installed on the audio at once. A null listener
        // installs a wrapper that answers false.
        audio.setOnInfoListener(new PlayerControl.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra, Object obj) {
                if (infoListener != null) {
                    return infoListener.onInfo(MusicPlayer.this, what, extra, obj);
                }
                return false;
            }
        });
    }

    /**
     * 准备就绪监听器
     *
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * 播放完成监听器
     *
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

}
