package com.alvaza.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceTextureProvider;
import com.alvaza.recorder.modal.RecorderVisual;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 录制预播放器。
 **/
class RecordMediaPlayer {
    /**
     * Java-side wrapper around a native preview player. Native events reach it through
     * postEventFromNative; all listeners run on the looper of the handler built in init().
     */
    protected String TAG = "RecorderCore(player)";
    /**
     * Zero means no native player exists. Each path into native code checks this first, except
     * speed, time range, data source and position queries.
     */
    private long m_nNativeContext; // accessed by native methods

    private PlayerHandler handler;
    private RecorderVisual visual;
    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private InfoListener infoListener;
    private PositionListener positionListener;
    private VideoSizeListener videoSizeListener;
    private FrameListener frameListener;
    /**
     * prepareRequested blocks repeat prepareAsync calls until the PREPARED or ERROR message, or
     * reset, clears it.
     * startPending and pausePending record a start or pause asked for before preparation, and are
     * replayed once it completes.
     */
    private boolean looping, prepared, prepareRequested, pausePending,
            startPending;
    /**
     * -1 means no seek is waiting for preparation.
     */
    private int seekPosition = -1;
    private double speed = 1;
    private RecorderPreviewUtil previewUtil;
    /**
     * Kept for the source that drives this player: the preview time its playback counts from, and
     * whether its position still has to be brought in line with that time.
     */
    long startPosition;
    private boolean seeking;

    public RecordMediaPlayer(RecorderPreviewUtil previewUtil) {
        init();
        this.previewUtil = previewUtil;
    }

    public RecordMediaPlayer() {
        this(null);
    }

    /**
     * 获取是否循环
     *
     * @return 是否循环
     */

    public boolean isLooping() {
        return looping;
    }

    /**
     * 设置是否循环。
     *
     * @param isLooping true,循环播放
     */
    public RecordMediaPlayer setLooping(boolean isLooping) {
        this.looping = isLooping;
        return this;
    }

    /**
     * 获取预播放器速度
     *
     * @return 输出预播放器速度
     */

    public double getSpeed() {
        return speed;
    }

    /**
     * 调整预播放器速度。
     *
     * @param speed 设置速度
     */
    public RecordMediaPlayer setSpeed(double speed) {
        // The player is paused before the speed changes and is not restarted here, so callers must
        // call start() again.
        if (isPlaying())
            pause();
        this.speed = speed;
        logDebug("Play speed:" + speed);
        native_setSpeed(speed);
        return this;
    }

    /**
     * 以文件路径作为视频源。
     *
     * @param filePath
     * @throws IOException
     */
    public final void setDataSource(String filePath) throws IOException {
        // The existence check uses the path exactly as given. Only the value handed to native code
        // is trimmed.
        if (filePath == null || !new File(filePath).exists()) {
            throw new IOException("Invalid path: " + filePath);
        }
        native_setDataSource(filePath.trim());
    }

    public final void enableHWDecoder(boolean enable) {
        native_enableHWDecoder(enable);
    }

    public final void setAutoRepeat(boolean enable) {
        native_setAutoRepeat(enable);
    }

    /**
     * @hide
     */
    public final void setTimeRange(float startTime, float endTime) {
        // Seconds become whole milliseconds by truncation, e.g. 1.5f gives 1500 and 0.0004f gives
        // 0.
        native_setTimeRange((int) (startTime * 1000), (int) (endTime * 1000));
    }

    private void init() {
        // Throws before any native setup, so a failed constructor leaves no native context behind.
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");

        Looper looper;
        // The handler uses the constructing thread's looper, falling back to the main looper.
        // Without a handler, native events other than surface requests are dropped and no position
        // updates run.
        if ((looper = Looper.myLooper()) != null) {
            handler = new PlayerHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new PlayerHandler(this, looper);
        } else {
            handler = null;
        }

        // A weak reference is passed so native code does not keep this player reachable. Once it
        // is collected, postEventFromNative returns null.
        native_setup(new WeakReference<>(this),
                RecorderHub.getInstance().isDebug());
    }

    /**
     * @hide
     */
    final void setOutputFrame(RecorderVisual v) {
        visual = v;
        native_setOutputFrame(v.getVisual());
    }

    /**
     * Prepares the player for playback, asynchronously.
     */
    public final void prepareAsync() {
        // Repeat requests are ignored while one is outstanding. prepareRequested is cleared by
        // the PREPARED and ERROR messages and by reset.
        if (prepareRequested || m_nNativeContext == 0)
            return;
        native_prepareAsync();
        prepareRequested = true;
    }

    /**
     * Resets the player to its uninitialized state.
     */
    public final void reset() {
        logDebug("resetAndPlay");
        // The progress task is cancelled first so it does not query the position of a player being
        // reset.
        if (handler != null)
            handler.removeCallbacks(progressTask);
        if (m_nNativeContext != 0)
            native_reset();
        resetPosition();
        prepared = false;
        prepareRequested = false;
        // Deferred start, pause and seek requests are dropped along with the prepared state.
        pausePending = startPending = false;
        seekPosition = -1;
    }

    private final void resetPosition() {
        videoWidth = videoHeight = -1;
    }

    /**
     * Releases the listeners and the native resources associated with this
     * player.
     */
    public void release() {
        resetPosition();
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        videoSizeListener = null;
        frameListener = null;
        positionListener = null;
        // The mix recorder is detached before the native player is released.
        if (m_nNativeContext != 0) {
            setMixRecorder((Recorder) null);
            native_release();
        }
        if (handler != null)
            handler.removeCallbacks(progressTask);
    }

    /**
     * Checks whether the player is playing.
     *
     * @return true if currently playing, false otherwise
     */
    public final boolean isPlaying() {
        return m_nNativeContext != 0 && native_isPlaying();
    }

    /**
     * Starts or resumes playback. If the player is not prepared yet, it is
     * prepared first and playback starts once preparation completes.
     */
    public final void start() {
        logDebug("start");
        // Before preparation, start only triggers prepareAsync and sets startPending. Playback
        // begins in the PREPARED handler.
        if (!prepared) {
            prepareAsync();
            startPending = true;
        } else if (!isPlaying()) {
            startPlayback();
        }
    }

    private void startPlayback() {
        if (m_nNativeContext != 0) {
            native_start();
            if (handler != null)
                handler.postDelayed(progressTask, 100);
        }
    }

    /**
     * Pauses playback.
     */
    public final void pause() {
        logDebug("pause");
        if (m_nNativeContext != 0) {
            // Pausing an unprepared player also starts preparation. If a start is also pending,
            // the start wins when PREPARED arrives.
            if (!prepared) {
                prepareAsync();
                pausePending = true;
            } else {
                pausePlayback();
            }
        }
    }

    private void pausePlayback() {
        native_pause();
        if (handler != null)
            handler.removeCallbacks(progressTask);
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    public final void seekTo(int msec) {
        if (prepared) {
            logDebug("seekTo " + msec);
            seekNative(msec);
        } else {
            // Only the latest seek before preparation is kept. It is applied after the pending
            // start or pause.
            seekPosition = msec;
            prepareAsync();
        }
    }

    private void seekNative(int msec) {
        if (m_nNativeContext != 0)
            native_seekTo(msec);
    }

    /**
     * Stops playback.
     */
    public final void stop() {
        logDebug("stop");
        if (m_nNativeContext != 0) {
            native_stop();
            if (handler != null)
                handler.removeCallbacks(progressTask);
        }
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public final int getCurrentPosition() {
        // The native position is scaled by speed and truncated, e.g. native 1500 at speed 2.0
        // gives 3000.
        return (int) (native_getCurrentPosition() * speed);
    }

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    public final int getDuration() {
        return (int) (native_getDuration() * speed);
    }

    void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    boolean isSeeking() {
        return seeking;
    }

    /**
     * @hide
     */
    void setMixRecorder(Recorder r) {
        native_setMixHandle(r);
    }

    /**
     * 播放器对象已准备播放时，返回 true 。
     *
     * @return true if the player has been prepared
     */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Register a callback to be invoked when the媒体文件 is loaded and ready to
     * go.
     *
     * @param listener the callback that will be run
     */
    public final void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * Register a callback to be invoked when the end of a media file has been
     * reached during playback.
     *
     * @param listener the callback that will be run
     */
    public final void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Register a callback to be invoked when an error occurs during playback.
     * If no listener is specified or it does not handle the error, a message
     * "Player error (what,extra)" will be printed to LogCat.
     *
     * @param listener the callback that will be run.
     */
    public final void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Register a callback to be invoked when an info/warning is available.
     *
     * @param listener the callback that will be run
     */
    public final void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    private class PlayerHandler extends Handler {
        private RecordMediaPlayer player;

        public PlayerHandler(RecordMediaPlayer player, Looper loop) {
            super(loop);
            this.player = player;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped when no native player exists.
            if (player.m_nNativeContext == 0)
                return;
            switch (msg.what) {
                case 0:
                    // ignored
                    break;
                case NATIVE_LISTENER_PREPARED:
                    videoWidth = msg.arg1;
                    videoHeight = msg.arg2;
                    prepared = true;
                    prepareRequested = false;
                    // A pending start takes precedence over a pending pause, and both flags are
                    // cleared either way.
                    if (startPending) {
                        startPending = false;
                        pausePending = false;
                        startPlayback();
                    } else if (pausePending) {
                        pausePending = false;
                        startPending = false;
                        pausePlayback();
                    }
                    // The deferred seek runs before the prepared listener is told, so the listener
                    // sees the seeked position.
                    if (seekPosition >= 0) {
                        seekNative(seekPosition);
                        seekPosition = -1;
                    }
                    if (preparedListener != null)
                        preparedListener.onPrepared(player);
                    break;
                case NATIVE_LISTENER_PLAY_COMPLETED:
                    if (completionListener != null)
                        completionListener.onCompletion(player);
                    // Completion stops position reports. They resume only through startPlayback.
                    if (handler != null)
                        handler.removeCallbacks(progressTask);
                    break;
                case NATIVE_LISTENER_ERROR:
                    boolean handled = false;
                    if (errorListener != null) {
                        handled = errorListener.onError(player, msg.arg1,
                                msg.arg2);
                    }
                    // An error that no listener handles is logged rather than lost.
                    if (!handled) {
                        Log.e(TAG, "Player error (" + msg.arg1 + ","
                                + msg.arg2 + ")");
                    }
                    prepareRequested = false;
                    if (handler != null)
                        handler.removeCallbacks(progressTask);
                    break;
                case NATIVE_LISTENER_VIDEO_SIZE_CHANGE:
                    videoWidth = msg.arg1;
                    videoHeight = msg.arg2;
                    if (videoSizeListener != null) {
                        videoSizeListener.onVideoSizeChanged(player, videoWidth,
                                videoHeight);
                    }
                    // The visual is kept in step with the latest size the native side reports.
                    if (visual != null)
                        visual.setSize(videoWidth, videoHeight);
                    break;
                case NATIVE_LISTENER_INFO:
                    if (infoListener != null)
                        infoListener.onInfo(player, msg.arg1, msg.arg2);
                    break;
                case NATIVE_LISTENER_FRAME:
                    if (frameListener != null)
                        frameListener.onFrame(RecordMediaPlayer.this, msg.arg1);
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (positionListener != null) {
                positionListener.onPosition(getCurrentPosition());
            }
            if (handler != null) {
                // Removing before reposting keeps at most one pending copy of this task, giving
                // one report every 300 ms.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 300);
            }
        }
    };

    // Called from native code. Surface requests are answered directly, other
    // events are posted to the handler.
    private static Object postEventFromNative(Object weakThiz, int what,
                                              int arg1, int arg2, Object obj) {
        // Surface requests are answered synchronously, and the returned object goes back to native
        // code. Other events are queued to the handler and always return null.
        @SuppressWarnings("unchecked")
        RecordMediaPlayer player = ((WeakReference<RecordMediaPlayer>) weakThiz)
                .get();
        if (player == null) {
            return null;
        }
        Object result = null;
        if (what == NATIVE_LISTENER_REQUEST_SURFACE) {
            // arg1 == 0 asks for a new surface; any other value asks to attach the visual.
            result = player.handleSurfaceRequest(arg1 == 0);
        } else if (player.handler != null) {
            Message m = player.handler.obtainMessage(what, arg1, arg2, obj);
            player.handler.sendMessage(m);
        }
        return result;
    }

    /**
     * -1 means the size is unknown until PREPARED or a size-change message arrives.
     */
    private int videoWidth = -1, videoHeight = -1;

    /**
     * For create, returns a new Surface over the provider's SurfaceTexture, or null. For attach,
     * returns Boolean.TRUE on success and null otherwise. Returns null whenever no visual was set.
     */
    private Object handleSurfaceRequest(boolean createOrAttach) {
        Boolean res = null;
        if (visual != null && previewUtil != null) {
            if (createOrAttach) {
                Object obj = previewUtil.getNativeVisual(visual);
                if (obj instanceof SurfaceTextureProvider) {
                    SurfaceTextureProvider stp = (SurfaceTextureProvider) obj;
                    return new Surface(stp.getSurfaceTexture());
                }
                if (obj instanceof SurfaceTexture) {
                    return new Surface((SurfaceTexture) obj);
                }
                return null;
            }
            if (previewUtil.getNativeVisual(visual) != null) {
                res = true;
            }
        }
        return res;
    }

    @Override
    protected void finalize() {
        // Native finalization runs only while a native context still exists.
        if (m_nNativeContext != 0)
            native_finalize();
    }

    private void logDebug(String msg) {
        if (RecorderHub.getInstance().isDebug()) {
            Log.d(TAG, msg);
        }
    }

    /**
     * These codes must match the values native code posts through postEventFromNative.
     */
    private static final int NATIVE_LISTENER_PREPARED = 1,
            NATIVE_LISTENER_PLAY_COMPLETED = 2, NATIVE_LISTENER_ERROR = 100,
            NATIVE_LISTENER_INFO = 200, NATIVE_LISTENER_FRAME = 4,
            NATIVE_LISTENER_VIDEO_SIZE_CHANGE = 5,
            NATIVE_LISTENER_REQUEST_SURFACE = 300;

    private native void native_setup(Object weak_this, boolean debug);

    private native void native_finalize();

    /**
     * @hide
     */
    private native void native_setOutputFrame(Object visual);

    /**
     * set Surface of the output video.
     *
     * @param surface
     * @hide
     **/
    private native void native_setVideoSurface(Surface surface);

    /**
     * @param mute true: set mute for current movie.
     * @hide
     */
    private native void native_mute(boolean mute);

    private native void native_prepareAsync();

    private native void native_enableHWDecoder(boolean enable);

    private native void native_setDataSource(String path);

    private native void native_setRateRange(long startRate, long endRate,
                                            float duration);

    private native void native_reset();

    private native void native_setAutoRepeat(boolean auto);

    private native boolean native_isPlaying();

    private native void native_pause();

    private native void native_start();

    private native void native_stop();

    private native void native_seekTo(int mesc);

    @SuppressWarnings("UnusedReturnValue")
    private synchronized native boolean native_getSnapshot(long timestamp,
                                                           Bitmap bitmap, boolean exactly);

    private native void native_release();

    private native void native_setMixHandle(Object o);

    private native void native_setSpeed(double speed);

    private native void native_setTimeRange(int start, int end);

    private native void native_enableDropFrame(boolean enable);

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    static native void native_init();

    protected native void native_setMixFactor(float audioFactor);

    public static interface PreparedListener {
        public void onPrepared(RecordMediaPlayer mp);
    }

    public static interface CompletionListener {
        public void onCompletion(RecordMediaPlayer mp);
    }

    private static interface VideoSizeListener {
        public void onVideoSizeChanged(RecordMediaPlayer mp, int width,
                                       int height);
    }

    public static interface ErrorListener {
        /**
         * (what,extra)
         *
         * @param mp
         * @param what
         * @param extra
         * @return boolean True if the method handled the error, false if it didn't. Returning false
         * causes the error to be printed to LogCat.
         */
        boolean onError(RecordMediaPlayer mp, int what, int extra);
    }

    public static interface InfoListener {
        /**
         * (what,extra)
         *
         * @param mp
         * @param what
         * @param extra
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(RecordMediaPlayer mp, int what, int extra);
    }

    public static interface PositionListener {
        public void onPosition(int position);
    }

    public static interface FrameListener {
        public void onFrame(RecordMediaPlayer mp, int mtype);
    }
}
