package com.alvaza;

/**
 * 播放控制接口
 */
public interface PlayerControl {
    /**
     * 设置播放器状态监听
     *
     */
    void setOnPlaybackListener(PlayerListener listener);

    /**
     * 针对当前显示的视频帧查找
     */
    void seekTo(float msec);

    /**
     * 播放
     */
    void start();

    /**
     * 从指定的时间播放视频
     *
     */
    void start(float start_time);

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 停止播放
     */
    void stop();


    /**
     * 播放器是否在播放
     */
    boolean isPlaying();

    /**
     * 时间轴线  当前播放位
     */
    float getCurrentPosition();

    /**
     * 获取视频总时长时间
     */
    float getDuration();

    /** 播放器重置
     **/
    void reset();

    /**播放器创建
     * **/
    void build();
    /**
     * An abstract class rather than an interface, so the error callbacks can have defaults. The
     * three-argument onPlayerError forwards to the two-argument one, which returns false.
     * Subclasses may override either.
     */
    abstract class PlayerListener {
        public abstract void onPlayerPrepared();

        public abstract void onPlayerCompletion();

        public abstract void onGetCurrentPosition(float mCurrentTimeMillis);

        public boolean onPlayerError(int what, int extra) {
            return false;
        }

        public boolean onPlayerError(int what, int extra, String msg) {
            return onPlayerError(what, extra);
        }

        /**
         * A frame taken by {@link VirtualVideoView#shotFrame()}; the listener owns the bitmap.
         */
        public void onFrame(android.graphics.Bitmap bitmap) {
        }
    }

    /**
     * 播放信息监听器
     * <p>
     * Register a callback to be invoked when an info/warning is available.
     *
     */
    void setOnInfoListener(OnInfoListener listener);

    /**
     * 跳转点完成监听器
     **/
    void setOnSeekCompleteListener(
            OnSeekCompleteListener listener);

    /**
     * 定位点完成
     */
    interface OnSeekCompleteListener {
        /**
         * seekTime is the position that was reached, in the same units as seekTo.
         */
        void onSeekComplete(float seekTime);
    }

    /**
     * 播放信息监听器
     * <p/>
     * Register a callback to be invoked when an info/warning is available.
     */
    interface OnInfoListener {
        boolean onInfo(int what, int extra, Object obj);
    }

}
