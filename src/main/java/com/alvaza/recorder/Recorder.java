/*
 * Wraps a native recorder context and runs recording control on its own HandlerThread. startRecord
 * and stopRecord only post MSG_START and MSG_STOP; doStartRecord and doStopRecord then run on that
 * thread, call the native start or stop, and report through the listener and RecorderHub.
 * setFrames passes frames to native code and posts MSG_ENCODE_FRAMES, so native_encodeFrames runs
 * on the same thread. Native code reports errors and status changes through postEventFromNative,
 * and an error requests a stop. Settings reach native code through native_applyFeature, keyed by
 * an integer type. The starting, stopping, recording and paused flags are shared between threads.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tradplus.ads.FileLogger;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.MusicFilterType;
import com.alvaza.recorder.modal.AudioParams;
import com.alvaza.utils.Log;

import java.lang.ref.WeakReference;

/**
 * 录制器。
 */
class Recorder implements Handler.Callback {
    static native void native_init();

    /** @hide **/
    public interface RecordStatusListener {
        public void onStatus(int status, String message);
    }
    private RecordStatusListener listener;
    private HandlerThread thread;
    private Handler handler;
    private boolean starting, stopping;
    private boolean active, recording, paused, frontMirror;
    /**
     * Nothing in this class writes it; release reads it to decide whether native_release is
     * called.
     */
    private long m_lNativeContext;
    /**
     * When set, doStartRecord skips every native call and asks for a stop at once.
     */
    private boolean simulateRecord;
    /**
     * Last status code from a native status-change event; startRecord sets it back to 0.
     */
    private int status;

    public Recorder(Context context, int sid) {
        // Native code holds only a weak reference, so its callbacks do not keep this object alive;
        // once the object is collected, postEventFromNative returns null.
        native_setup(new WeakReference<Recorder>(this), RecorderHub
                .getInstance().isDebug(), sid);
        thread = new HandlerThread("RecorderThread-" + hashCode() + "(" + sid
                + ")");
        thread.start();
        // This object is the Callback, so handleMessage runs start, stop and encode work on the
        // recorder thread, not on the caller's thread.
        handler = new Handler(thread.getLooper(), this);
    }

    public void setListener(RecordStatusListener listener) {
        this.listener = listener;
    }

    void applyFeatures(SurfaceRenderer renderer) {
        // Features are pushed only while not recording; type 2 carries the same audio values as
        // setAudioParams, and type 9 passes the renderer object.
        if (!isRecording()) {
            native_applyFeature(1, // front mirror
                    getConfig().isEnableFrontMirror() ? 1 : 0, 0,
                    getConfig().getVideoConfiguration().getParams());

            native_applyFeature(2, 0, 0, getConfig().getAudioConfig()
                    .getValues());

            native_applyFeature(3, getConfig().isEnableHW() ? 1 : 0, 0,
                    null);

            native_applyFeature(9, 0, 0, renderer);
        }
    }

    boolean initializeTransmit(EGLContext ctx) {
        // Below Jelly Bean MR2 this returns false without calling native code.
        if (!CoreUtils.hasJELLY_BEAN_MR2())
            return false;
        // Lollipop and later pass getNativeHandle, older releases pass getHandle; a native result
        // of 0 or more counts as success.
        return native_initializeTransmit(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ctx
                        .getNativeHandle() : ctx.getHandle()) >= 0;
    }

    public void release() {
        if (thread != null) {
            // Queued encode messages are dropped before the handler reference is cleared; after
            // that, stopRecord and setFrames no longer post anything.
            handler.removeMessages(MSG_ENCODE_FRAMES);
            handler = null;
        }
        if (thread != null) {
            // quitSafely lets messages that are already due finish first; plain quit drops every
            // pending message.
            if (CoreUtils.hasJELLY_BEAN_MR2())
                thread.quitSafely();
            else {
                thread.quit();
            }
            thread = null;
        }
        if (m_lNativeContext != 0)
            native_release();
    }

    /**
     * Synchronized so the recorder thread's write is seen by isRecording callers on other threads.
     */
    private synchronized void setRecording(boolean r) {
        recording = r;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    int getStatus() {
        return status;
    }

    synchronized void setStarting(boolean start) {
        this.starting = start;
    }

    synchronized boolean isStarting() {
        return starting;
    }

    synchronized void setActive(boolean active) {
        this.active = active;
    }

    synchronized boolean isPaused() {
        return paused;
    }

    public void setParam(String arg1, String arg2, double level) {
        // The level is scaled and truncated, so 0.25 becomes 2500.
        native_applyFeature(8, (int) (level * 10000), 0, new Object[] { arg1,
                arg2 });
    }

    /**
     * Records the video without its audio track while set.
     */
    public void setAudioDisabled(boolean disabled) {
        native_applyFeature(0, disabled ? 1 : 0, 0, null);
    }

    /**
     * The angle the recorded video is shown at, in degrees.
     */
    public void setOrientation(int angle) {
        native_applyFeature(11, angle, 0, null);
    }

    void setAudioParams(AudioParams params) {
        native_applyFeature(2, 0, 0, params.getValues());
    }

    public void setMusicType(int type) {
        native_applyFeature(6, type, 0, null);
    }

    public void setFilterLevel(int level) {
        native_applyFeature(7, level, 0, null);
    }

    public void setMixLevel(int level) {
        native_applyFeature(10, level, 0, null);
    }

    /** @hide **/
    public void setFrontMirror(boolean mirror) {
        this.frontMirror = mirror;
        native_applyFeature(5, mirror ? 1 : 0, 0, null);
    }

    public boolean isFrontMirror() {
        return frontMirror;
    }

    /** @hide **/
    void setVideoQuality(int quality) {
        native_applyFeature(4, quality, 0, null);
    }

    /**
     * 开启或关闭模拟录制模式<br>
     * 模拟录制模式将跳过对编码器的调用
     *
     * @param enabled
     *            true 为开启，false为关闭
     * @hide
     */
    public synchronized void setSimulateRecord(boolean enabled) {
        this.simulateRecord = enabled;
    }

    /**
     * 开始录制新片段<br>
     * 此方法为异步，不会阻塞调用线程<br>
     * 开启后，必须在<strong>stopRecord</strong>方法后才能进行下次录制
     *
     * @throws RecorderException
     *
     * @see #stopRecord(boolean)
     */
    public void startRecord() throws RecorderException {
        // Only an active recording is rejected here; a start that is queued but has not run yet is
        // caught later by doStartRecord.
        if (isRecording()) {
            throw new RecorderException(-4, "Recording...");
        }
        synchronized (this) {
            starting = true;
            // Removing any pending MSG_START first means repeated calls collapse into a single
            // queued start.
            handler.removeMessages(MSG_START);
            handler.obtainMessage(MSG_START).sendToTarget();
        }
        status = 0;
    }

    /**
     * 停止录制，此方法为异步，不会阻塞调用线程
     *
     * @param discard
     *            为true时回调录制结束结果
     * @return 已在停止中则为false，否则为true
     * @see #startRecord()
     */
    public synchronized boolean stopRecord(boolean discard) {
        // Returns false while an earlier stop is still in progress; doStopRecord clears the flag.
        if (stopping)
            return false;
        stopping = true;
        if (handler != null) {
            handler.removeMessages(MSG_STOP);
            // discard travels as arg1, and handleMessage reads it back as arg1 == 1.
            handler.obtainMessage(MSG_STOP, discard ? 1 : 0, 0).sendToTarget();
        }
        return true;
    }

    private void doStartRecord() {
        synchronized (this) {
            // A start while already recording just clears starting and posts no event.
            if (recording) {
                starting = false;
                return;
            }
        }
        int ret = 0;
        // In simulate mode ret stays 0, so the failure branch below runs and recording stays
        // false.
        if (!simulateRecord) {
            MusicFilterType musicFilterType = RecorderHub.getInstance()
                    .getMusicFilterType();
            if (musicFilterType != null)
                setMusicType(musicFilterType.ordinal());
            setMixLevel(RecorderHub.getInstance().getMusicVolume());
            int filter = RecorderHub.getInstance().getFilterLevel();
            // A level of 0 or less is not sent, so any filter level set earlier stays in effect.
            if (filter > 0)
                setFilterLevel(filter);
            ret = native_startRecord();

        }
        int result = 1;
        String info = "";
        // A positive native result means the start worked. Zero or negative codes are mapped
        // through NativeErrorInfo to an app result and text when a mapping exists; otherwise the
        // raw code is kept.
        if (ret <= 0) {
            NativeErrorInfo error = NativeErrorInfo.fromCode(ret);
            if (null != error) {
                info = error.errorInfo;
                ret = error.appResult;
                FileLogger.log("onStartRecord:" + ret + "," + info);
                Log.e("RecorderCore(R)", "onStartRecord:" + ret + "," + info);
            } else
                FileLogger.log("onStartRecord:" + ret);
            if(listener != null){
                listener.onStatus(ret,info);
            }
            // The begin event gets 1 on success, or the mapped failure code.
            result = ret;
        } else {
            setRecording(true);
        }
        synchronized (this) {
            starting = false;
        }
        if (simulateRecord) {
            // In simulate mode the stop asked for here finds recording false, so it only clears
            // stopping, and no begin event is posted.
            stopRecord(false);
        } else {
            RecorderHub.getInstance().postRecordBegin(result, info);
        }
    }

    private void doStopRecord(boolean discard) {
        synchronized (this) {
            // A stop with no recording running clears stopping and posts nothing.
            if (!recording) {
                stopping = false;
                return;
            }
        }
        if (null != handler)
            handler.removeMessages(MSG_ENCODE_FRAMES);
        int result = native_stopRecord();
        // The end event is posted only when discard is true. A result of 0 or less with no known
        // mapping becomes -1; for example, a native 0 with no mapping is posted as -1.
        if (discard) {
            String info = "";
            if (result <= 0) {
                NativeErrorInfo error = NativeErrorInfo.fromCode(result);
                if (null != error) {
                    info = error.errorInfo;
                    result = error.appResult;
                } else {
                    result = -1;
                }
            }
            RecorderHub.getInstance().postRecordEnd(result, info);
        }
        synchronized (this) {
            // All three flags are cleared together under the lock before recording is set false.
            starting = stopping = paused = false;
        }
        setRecording(false);
    }

    /**
     * Returns -1 when not recording. Queued encode work is dropped and paused is set before the
     * native pause runs.
     */
    public int pauseRecord() {
        if (isRecording()) {
            if (null != handler)
                handler.removeMessages(MSG_ENCODE_FRAMES);
            paused = true;
            return native_pauseRecord();
        }
        return -1;
    }

    public int resumeRecord() {
        // Returns -1 unless a pause is in effect.
        if (isPaused()) {
            paused = false;
            return native_continueRecord();
        }
        return -1;
    }

    private static final int MSG_STOP = 2;
    private static final int MSG_START = 1;
    private static final int MSG_ENCODE_FRAMES = 3;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                doStartRecord();
                break;
            case MSG_STOP:
                doStopRecord(msg.arg1 == 1);
                break;
            case MSG_ENCODE_FRAMES:
                native_encodeFrames();
                break;
            default:
                return false;
        }
        return true;
    }

    /** @hide **/
    public void setFrames(M[] items, long presentTimeMs) {
        // Frames are dropped unless recording is running, the recorder is active, and it is
        // neither paused nor stopping.
        if (stopping || !recording || !active || paused)
            return;
        int ret = native_setRecordFrames(items, presentTimeMs);
        // A native result below 1 means no frames were accepted. Each accepted call posts one
        // encode message to the recorder thread.
        if (ret < 1)
            return;
        if (handler != null)
            handler.obtainMessage(MSG_ENCODE_FRAMES).sendToTarget();
    }

    /**
     * The bodies of these hooks are empty, and isTransmitting always returns false.
     */
    public void onFrameEncoded(long time) {
    }

    public void onStatusChanged(int what, int extra) {
    }

    public void onRecordStart() {
    }

    public void onEncodeDone() {
    }

    public boolean isTransmitting() {
        return false;
    }

    /** @hide **/
    public native int audioEncodeAndTransmit(short[] data, int size);

    /** @hide **/
    int transmitAudio(byte[] data) {
        // This overload always passes size 0, mix weight 1.0 and zero for bits and channels,
        // without the size check the other overload makes.
        return native_audioMixEncodeAndTransmit(0, data, 1.0f, 0, 0);
    }

    /** @hide **/
    int transmitAudio(int size, byte[] data, float lrVolume, int bitsolution,
                      int channels) {
        if (size > 0)
            return native_audioMixEncodeAndTransmit(size, data, lrVolume,
                    bitsolution, channels);
        // A size of 0 or less returns -1 without calling native code.
        return -1;
    }

    public native int uninitializeTransmit();

    private native void native_setup(Object refs, boolean debug, int sid);

    private native void native_release();

    private native Object native_applyFeature(int type, int iparam, int flags,
                                              Object oparam);

    private native int native_startRecord();

    private native int native_stopRecord();

    private native int native_pauseRecord();

    private native int native_continueRecord();

    private native int native_setRecordFrames(Object[] items, long presentTime);

    private native int native_initializeTransmit(long shared);

    /** @hide **/
    public static native int apiIsRDEncyptVideo(String inFile);
    /** @hide **/
    public static native int apiRDVideoEncypt(String inFile);

    private native int native_audioMixEncodeAndTransmit(int size, byte[] data,
                                                        float mixWeight, int bitsolution, int channels);

    private native void native_encodeFrames();

    /** @hide **/
    private InternalRecorderConfig getConfig() {
        // Looked up on RecorderHub on every call; nothing is cached here.
        return RecorderHub.getInstance().ensureConfig();
    }

    private void handleError(int err) {
        String info = "";
        NativeErrorInfo error = NativeErrorInfo.fromCode(err);
        if (null != error) {
            info = error.errorInfo;
            err = error.appResult;
        }
        FileLogger.log("Recorder got error:" + err + ",info:" + info);
        // An error code that maps to 0 is reported as -1, so listeners and RecorderHub never
        // receive 0 as an error.
        if (err == 0)
            err = -1;
        // Requests a stop with discard true, so an end event is posted if a recording was
        // running.
        stopRecord(true);
        if(listener != null){
            listener.onStatus(err,info);
        }
        RecorderHub.getInstance().notifyError(err, info);
    }

    // Called from native code with recorder errors and status changes.
    private static Object postEventFromNative(Object weakRef, int type,
                                              int what, int extra, Object data) {
        @SuppressWarnings("unchecked")
        Recorder r = ((WeakReference<Recorder>) weakRef).get();
        if (r == null) {
            return null;
        }
        // Only error and status-change types are handled; any other type is ignored. Every path
        // returns null.
        switch (type) {
            case MSG_TYPE_ERROR:
                r.handleError(what);
                break;
            case MSG_TYPE_STATUS_CHANGE:
                // The status is kept for getStatus and forwarded with its extra value.
                r.status = what;
                RecorderHub.getInstance().postStatus(what, extra);
                break;
            default:
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // super.finalize runs even if release throws.
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Event type codes that native code passes to postEventFromNative.
     */
    private static final int MSG_TYPE_STATUS_CHANGE = 2;
    private static final int MSG_TYPE_ERROR = 1;
}
