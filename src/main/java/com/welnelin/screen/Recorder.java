/*
 * Drives a native recording and live-streaming engine from a dedicated HandlerThread.
 * Caller-thread methods configure the native side through numbered initialize modes and queue
 * worker messages: 5 starts, 6 stops, 7 encodes a texture frame, 9 polls status and 10 asks for a
 * frame notification, all dispatched by handleMessage. The flags recording, paused, preparing and
 * stopping and the textureId are shared between caller and worker threads under the object's
 * monitor. Native result codes are mapped through the ERRORS table to app codes and reported to a
 * RecordListener, and encode failures are also posted to the notify handler. prepareOutput must
 * run before startRecord, and frames are queued only after startEncoder has set recording.
 */
package com.welnelin.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alvaza.models.MusicFilterType;
import com.welnelin.utils.AudioConfig;
import com.welnelin.utils.ClipPathProvider;
import com.welnelin.utils.EncodedSize;
import com.welnelin.utils.NativeException;
import com.welnelin.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
class Recorder implements Handler.Callback {
    private static final String TAG = "Recorder";
    private static final int RECORD_STATUS_OK = 1;

    private static final int RECORD_STATUS_ERROR = -1;
    /**
     * Thrown by startRecord when a session is already recording or a start is still pending.
     */
    private static final int RECORD_STATUS_BAD_TOKEN = -4;

    //存储回调消息结果，错误编码
    private static final NativeErrorInfo[] ERRORS = new NativeErrorInfo[]{
            new NativeErrorInfo(2, -8, "录制失败！"),
            new NativeErrorInfo(3, -10, "推送直播数据失败！"),
            new NativeErrorInfo(4, -11, "打开视频编码器失败！"),
            new NativeErrorInfo(5, -12, "打开音频编码器失败！"),
            new NativeErrorInfo(6, -13, "打开视频解码器失败！"),
            new NativeErrorInfo(7, -14, "打开音频编码器失败！"),
            new NativeErrorInfo(8, -15, "视频编码失败！"),
            new NativeErrorInfo(9, -16, "音频编码失败！"),
            new NativeErrorInfo(10, -17, "视频解码失败！"),
            new NativeErrorInfo(11, -18, "音频编码失败！"),
            new NativeErrorInfo(14, -19, "无效参数！"),
    };
    /**
     * Appears in the worker thread's name and as the first field of the start handle string.
     */
    private int recorderId = 0;
    private RecordListener listener;
    //1: 直播, 2: 本地录制
    private int recordType = 2;
    private Context context;
    private String filePath = null;
    /**
     * workerHandler runs on workerThread with this object as its callback; notifyHandler is owned
     * by the caller and gets only message 1 from notifyResult.
     */
    private Handler workerHandler;
    private HandlerThread workerThread;
    private Handler notifyHandler;
    /**
     * Passed to startStreamTransmission at start and replaced by each prepareOutput call.
     */
    private int maxDuration = 3500; //最大录制时间
    private boolean recording;
    /**
     * Set by requestStop and cleared by stopRecordInternal, so only one stop message is pending at
     * a time.
     */
    private boolean stopping;
    /**
     * True from the moment startRecord queues message 5 until startEncoder finishes; a second
     * startRecord in that window throws.
     */
    private boolean preparing;
    /**
     * 0x11 equals 17, one of the two values setColorFormat accepts.
     */
    private int colorFormat = 0x11;
    /**
     * Stays -1 unless setRotation is called and is handed unchanged to startStreamTransmission.
     */
    private int rotation = -1;
    /**
     * Holds the output path from prepareOutput first, followed by every clip path handed out by
     * getSplitVideoPath.
     */
    private List<String> pathList = new ArrayList();
    private int fps = 0;
    private boolean useSoftEncoder = false;
    private ClipPathProvider outputFile;
    private int textureId;
    /**
     * Joins the four fields of the start handle that startRecord builds.
     */
    private final String separator = "*";

    private RectF watermarkRect;
    private boolean paused = false;
    private int frameCount = 0;
    private Bitmap watermark;
    private long m_nNativeHandle;

    /**
     * Native mode 7 is initialized before the worker thread exists, and the handler is bound to
     * that thread's looper, so every queued message runs in handleMessage on the worker.
     */
    public Recorder(Context context, int recorderId, Handler notifyHandler) {
        LogUtil.i(TAG, "Recorder: " + Thread.currentThread().getName());
        this.context = context;
        this.recorderId = recorderId;
        this.notifyHandler = notifyHandler;
        initialize(7, new int[]{1});
        workerThread = new HandlerThread("ScreenRecorderThread" + this.recorderId);
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper(), this);
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    int getColorFormat() {
        return colorFormat;
    }

    void setColorFormat(int colorFormat) {
        // A format of -1 passes only on API 18 (JELLY_BEAN_MR2) or later; otherwise only 17
        // passes. For example 21 throws InvalidParameterException, and so does -1 on API 17.
        final boolean gles = (colorFormat == -1
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
        if (colorFormat != 17 && !gles) {
            throw new InvalidParameterException("颜色空间不支持");
        }

        this.colorFormat = colorFormat;
    }

    void setTextureId(int textureId) {
        synchronized (this) {
            this.textureId = textureId;
        }
    }

    void setRecording(boolean recording) {
        synchronized (this) {
            this.recording = recording;
        }
    }

    public boolean isRecording() {
        synchronized (this) {
            return recording;
        }
    }

    public void onGetNotifyStatus(int arg1) {
        LogUtil.i(TAG, "onGetNotifyStatus: " + arg1);
    }


    /**
     * Each call asks the provider for a new clip path, stores the raw path in pathList and returns
     * the path resolved by PathUtils. It returns null while no provider has been set.
     */
    public String getSplitVideoPath() {
        if (outputFile != null) {
            String path = outputFile.getClipPath();
            pathList.add(path);
            return PathUtils.getRealPath(context, path);
        }
        return null;
    }

    /**
     * Returns the field itself, so callers see later additions and the clear done by
     * prepareOutput.
     */
    public List<String> getPathList() {
        return pathList;
    }

    /**
     * Runs at each start through startEncoder, so fps changes take effect on the next session.
     */
    private int applyBitrate() {
        return initialize(9, new int[]{getBitrate()});
    }

    int getBitrate() {
        // fps is clamped to 0..30 and scaled by one million: fps 24 gives 24,000,000, fps 45 gives
        // 30,000,000 and a negative fps gives 0.
        return 1000 * 1000 * Math.min(30, Math.max(fps, 0));
    }

    void configureVideo(EncodedSize size) {
        if (size != null) {
            // A nonzero native result is only logged; the caller is not told that the size was
            // rejected.
            int result = initialize(3, size.getValues());
            if (result != 0)
                LogUtil.e(TAG, "配置了无效视频参数！");
        }
    }

    void configureAudio(AudioConfig config) {
        if (config != null) {
            int result = initialize(2, config.getValues());
            if (result != 0)
                LogUtil.e(TAG, "配置了无效音频参数！");
        }
    }

    void setMode(int mode) {
        // Mode 5 of initialize; its result is ignored.
        initialize(5, new int[]{mode});
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    void setShowRect(RectF rectF) {
        setShowRectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
    }

    void setClipRect(RectF rectF) {
        setClipRectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
    }

    /**
     * Resets pathList so it holds only the new output path; startRecord reads filePath and throws
     * NullPointerException if this was never called.
     */
    void prepareOutput(String outputPath, int duration, ClipPathProvider clipPathProvider) {
        this.outputFile = clipPathProvider;
        maxDuration = duration;
        filePath = outputPath;
        pathList.clear();
        pathList.add(filePath);
    }

    /**
     * The monitor is reentrant, so the nested synchronized blocks and the locked isRecording call
     * do not block. Throws for an active or pending session and for any recordType other than 1 or
     * 2.
     */
    public void startRecord() throws NativeException {
        synchronized (this) {
            if (isRecording()) {
                throw (new NativeException(RECORD_STATUS_BAD_TOKEN, "录制进行中..."));
            } else {
                synchronized (this) {
                    LogUtil.i(TAG, "startRecord: " + recordType + " m_strLocalFilePathOUri:" + filePath);
                    String mPath;
                    // Only content or file URIs are resolved to a real path, and only they decide
                    // the soft encoder from whether the AlvaZa class can be loaded; a plain path
                    // keeps the earlier value of useSoftEncoder.
                    if (filePath.startsWith("content") || filePath.startsWith("file")) {
                        mPath = PathUtils.getRealPath(context, filePath);
                        try {
                            Class local = Class.forName("com.alvaza.AlvaZa");
                            useSoftEncoder = local == null;
                        } catch (ClassNotFoundException e) {
                            useSoftEncoder = true;
                        }
                    } else {
                        mPath = filePath;
                    }

                    // Local recording ends the handle with 0 and live streaming ends it with 1000;
                    // otherwise both branches queue the same message.
                    if (recordType == 2) {
                        if (preparing) {
                            throw (new NativeException(RECORD_STATUS_BAD_TOKEN, "本地录制正在准备..."));
                        }

                        String startHandle = String.format("%d%s%s%s%s%s%d", recorderId, separator, null, separator, mPath, separator, 0);
                        preparing = true;
                        // Dropping any queued start leaves only this handle for startEncoder.
                        workerHandler.removeMessages(5);
                        workerHandler.obtainMessage(5, startHandle).sendToTarget();
                    } else if (recordType == 1) {
                        if (preparing) {
                            throw (new NativeException(RECORD_STATUS_BAD_TOKEN, "直播正在准备..."));
                        }
                        String startHandle = String.format("%d%s%s%s%s%s%s", recorderId, separator, null, separator, mPath, separator, 1000);

                        preparing = true;
                        workerHandler.removeMessages(5);
                        workerHandler.obtainMessage(5, startHandle).sendToTarget();
                    } else {
                        throw (new NativeException(RECORD_STATUS_ERROR, "Start record  failed,wrong recording type!"));
                    }
                }
            }
        }
    }

    private void onTexturePrepared(int textureId) {
        if (listener != null) {
            listener.onTextureReady(textureId);
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * A null filter falls back to MUSIC_FILTER_NORMAL, and the enum ordinal is what reaches native
     * code, so the enum's order matters.
     */
    public void setMusicFilter(MusicFilterType musicFilterType) {
        if (musicFilterType == null) {
            musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        setMusicFilterType(musicFilterType.ordinal());
    }

    private boolean isLive() {
        return recordType == 1;
    }

    //开始录制
    private void startEncoder(String handle) {
        // Runs on the worker for message 5: it resets frameCount, applies the bitrate, then starts
        // the native session with the current color format, rotation, maxDuration and soft-encoder
        // choice.
        int result = 0;
        String msg = "";

        frameCount = 0;
        try {
            applyBitrate();

            result = startStreamTransmission(handle, getColorFormat(), 0, 0,
                    4, null, maxDuration, rotation, useSoftEncoder);
        } catch (Exception e) {
            e.printStackTrace();
            msg = e.getMessage();
        }

        // A nonzero native result is mapped through findErrorInfo; on failure the listener gets
        // the mapped code with a fixed failure message.
        if (result != 0) {
            NativeErrorInfo errorInfo = findErrorInfo(result);
            if (errorInfo != null) {
                Log.e(TAG, "onStartRecord: " + result + " >" + errorInfo);
                msg = errorInfo.errorInfo;
                result = errorInfo.appResult;
            } else if (recordType == 1) {
                result = -8;
                Log.e(TAG, "onStartRecord failed-8 >>" + msg);
            } else {
                Log.e(TAG, "onStartRecord failed" + result + ">" + msg);
            }
        } else {
            // Only a zero native result sets recording, which lets encodeTexture and
            // requestFrameNotify start queueing work.
            setRecording(true);
            result = RECORD_STATUS_OK;
        }

        if (result == RECORD_STATUS_OK) {
            if (listener != null) {
                listener.onStarted();
            }
        } else {
            if (listener != null) {
                listener.onRecordStatus(isLive(), result, "录制失败！");
            }
        }

        // Cleared whatever the outcome, so startRecord can be tried again after a failure.
        synchronized (this) {
            preparing = false;
        }
    }

    /**
     * Returns false when a stop is already pending. Otherwise it drops queued status polls and
     * older stop messages and queues message 6, carrying notify in arg1 and force in arg2.
     */
    boolean requestStop(boolean notify, boolean force) {
        synchronized (this) {
            if (stopping) return false;
            stopping = true;
            if (workerHandler != null) {
                workerHandler.removeMessages(9);
                workerHandler.removeMessages(6);
                workerHandler.obtainMessage(6, notify ? 1 : 0, force ? 1 : 0).sendToTarget();
            } else if (listener != null) {
                listener.onStopped();
            }
            return true;
        }
    }

    //停止录制
    private void stopRecordInternal(boolean notify, boolean force) {
        // Runs on the worker. If not recording it only clears stopping; otherwise it drops queued
        // frames, stops the native session with force as the discard flag, and clears recording.
        Log.i(TAG, "onStopRecord: " + notify + " >" + force + " >" + recording);
        synchronized (this) {
            if (!recording) {
                stopping = false;
                return;
            }
        }
        String msg = "";
        // Removing pending frame messages first keeps the worker from encoding into a session that
        // is being closed.
        workerHandler.removeMessages(7);
        workerHandler.removeMessages(4);
        int result = stopStreamTransmission(null, force);

        setRecording(false);
        // The mapped result is computed and logged only for silent stops, and onStopped fires only
        // when notify is true.
        if (!notify) {
            if (result != 0) {
                NativeErrorInfo info = findErrorInfo(result);
                Log.e(TAG, "onStopRecord: " + result + " >" + info);
                if (info != null) {
                    msg = info.errorInfo;
                    result = info.appResult;
                } else {
                    result = RECORD_STATUS_ERROR;
                }
            } else {
                result = RECORD_STATUS_OK;
            }
        }

        LogUtil.i(TAG, "onStopRecord: > " + notify + " >" + result + " >" + msg);
        synchronized (this) {
            stopping = false;
        }
        if (notify) {
            if (listener != null)
                listener.onStopped();
        }

        // The watermark bitmap is recycled at every real stop, so setWatermark must be called
        // again for the next session.
        if (watermark != null) {
            if (!watermark.isRecycled()) {
                watermark.recycle();
            }
            watermark = null;
            watermarkRect = null;
        }
    }

    public boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    //暂停
    int pauseRecord() {
        // Returns -1 when not recording. The flag is set before the native pause, so frames still
        // queued are skipped by encodeFrame.
        if (isRecording()) {
            workerHandler.removeMessages(4);
            // The paused flag is written under the same lock that isPaused holds.
            synchronized (this) {
                paused = true;
            }
            return pauseStreamTransmission(null);
        }
        return -1;
    }


    //恢复
    int resumeRecord() {
        // Returns -1 unless paused; otherwise it clears the flag and returns the native resume
        // result.
        if (isPaused()) {
            synchronized (this) {
                paused = false;
            }
            return continueStreamTransmission(null);
        }

        return -1;
    }

    //暂停状态不进行写入操作
    private void encodeFrame(Message msg) {
        // Frames are dropped, not buffered, while stopped or paused; only message 7 actually
        // encodes.
        if (isRecording()) {
            if (!isPaused()) {
                int result = 0;
                if (msg.what == 7) {
                    // The mask keeps a negative low half from sign-extending. For 3,000,000,000
                    // µs, arg1 is 0 and arg2 is the negative int of 0xB2D05E00; masking restores
                    // 0xB2D05E00, whereas without it the high 32 bits would become all ones.
                    final long timeUs = ((long) msg.arg1 << 32 | (((long) msg.arg2) & 0xffffffffL));
                    TextureFrame texture = (TextureFrame) msg.obj;
                    // Encodes from the texture id last set through setTextureId, using the matrix
                    // carried in the message.
                    result = videoTextureEncodeAndTransmit(textureId, timeUs, texture.matrix);
                    // The overlay is redrawn after every frame, but only while the bitmap is
                    // unrecycled and the rectangle is set and not empty.
                    if (watermark != null && !watermark.isRecycled() && watermarkRect != null && !watermarkRect.isEmpty()) {
                        updateOSD(watermark, watermarkRect.left, watermarkRect.top, watermarkRect.right, watermarkRect.bottom);
                    }
                    frameCount++;
                }
                //成功时，nEcodeResultOrNotifyStaus的值大于0；反之，失败时，nEcodeResultOrNotifyStaus的值小于0
                handleEncodeResult(result);
            }
        }
    }

    //设置水印
    public void setWatermark(String path, RectF rectF) {
        // A missing file or a decode exception clears both the bitmap and the rectangle.
        if (FileUtils.isExist(path)) {
            try {
                watermark = BitmapFactory.decodeFile(path);
                watermarkRect = rectF;
            } catch (Exception e) {
                e.printStackTrace();
                watermark = null;
                watermarkRect = null;
            }
        } else {
            watermark = null;
            watermarkRect = null;
        }
    }

    //nEcodeResultOrNotifyStaus >0时,则表示返回的是结果
    private void handleEncodeResult(int nEcodeResultOrNotifyStaus) {
        // Positive values mean success and are ignored; message 9 passes 1, so status polling
        // never triggers a stop.
        int iStatusOrError = -1;
        String strErrorInfo = "";
        if (nEcodeResultOrNotifyStaus > 0) {
            //正数结果无需处理
        } else //---------------------错误
        {
            Log.e(TAG, "handleVideoEncodeOrNotify--nEcodeResultOrNotifyStaus :" + nEcodeResultOrNotifyStaus);
            NativeErrorInfo errorInfo = findErrorInfo(nEcodeResultOrNotifyStaus);
            if (errorInfo != null) {
                strErrorInfo = errorInfo.errorInfo;
                nEcodeResultOrNotifyStaus = errorInfo.appResult;
                Log.e(TAG, "handleVideoEncodeOrNotify->" + errorInfo);
            } else { //没有找到对应的错误
                if (recordType == 1) {
                    strErrorInfo = "推送直播数据失败！";
                    nEcodeResultOrNotifyStaus = -10;
                } else if (recordType == 2) {
                    strErrorInfo = "本地录制失败！";
                    nEcodeResultOrNotifyStaus = -1;
                }

                Log.e(TAG, "handleVideoEncodeOrNotify-live " + nEcodeResultOrNotifyStaus + "---kei" + strErrorInfo);

            }


            // A mapped code of 0 is reported as -1, the starting value of iStatusOrError.
            if (0 == nEcodeResultOrNotifyStaus) {
                Log.e(TAG, "recorder.handleVideoEncodeOrNotify->" + nEcodeResultOrNotifyStaus + "--" + strErrorInfo);
            } else {
                iStatusOrError = nEcodeResultOrNotifyStaus;
            }

            Log.e(TAG, "handleVideoEncodeOrNotify: " + iStatusOrError + " >" + strErrorInfo);
            // The stop runs synchronously on the worker, so recording is already false before the
            // notify handler and listener are told.
            stopRecordInternal(false, false);
            notifyResult(iStatusOrError);

            if (listener != null) {
                listener.onRecordStatus(isLive(), iStatusOrError, strErrorInfo);
            }
        }
    }


    //编码器编码视频文件
    void encodeTexture(long timeUs, float[] matrix) {
        // Keeps at most one frame pending by dropping any unprocessed one, and splits timeUs into
        // two ints because Message args are int.
        synchronized (this) {
            if (recording && workerHandler != null) {
                workerHandler.removeMessages(7);
                TextureFrame texture = new TextureFrame(matrix);
                workerHandler.obtainMessage(7, (int) (timeUs >> 32), (int) timeUs, texture).sendToTarget();
            }
        }
    }

    /**
     * Queues message 10 only while recording; the worker answers it with onFrameNotify.
     */
    void requestFrameNotify() {
        synchronized (this) {
            if (recording && workerHandler != null) {
                workerHandler.sendEmptyMessage(10);
            }
        }
    }

    void cancelFrameNotify() {
        workerHandler.removeMessages(10);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (workerHandler != null) {
                switch (msg.what) {
                    case 4:
                    case 7:
                        encodeFrame(msg);
                        break;
                    case 5:
                        startEncoder(String.valueOf(msg.obj));
                        break;
                    case 6:
                        stopRecordInternal(msg.arg1 == 1, msg.arg2 == 1);
                        break;
                    // After polling, it reschedules itself every 500 ms for as long as recording
                    // stays true.
                    case 9:
                        handleEncodeResult(1);
                        workerHandler.removeMessages(9);
                        if (isRecording()) {
                            Message message = workerHandler.obtainMessage(9);
                            workerHandler.sendMessageDelayed(message, 500);
                        }

                        break;
                    case 10:
                        if (listener != null) {
                            listener.onFrameNotify();
                        }
                        break;
                    default:
                        Log.e(TAG, "handleMessage: " + msg.what);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //通知录制结果
    private void notifyResult(int nResult) {
        // Message 1 carries recordType in arg1 and the result code in arg2.
        if (notifyHandler != null) {
            notifyHandler.obtainMessage(1, recordType, nResult).sendToTarget();
        }
    }

    //匹配错误码信息
    private NativeErrorInfo findErrorInfo(int nErrorCode) {
        int errorLine = 0, errorNo = 0;
        if (nErrorCode < -0xffff) {
            nErrorCode = -nErrorCode;
            errorLine = (nErrorCode >> 16);
            errorNo = (nErrorCode & 0xffff);
        }
        Log.e(TAG, "getNativeErrorInfo: " + errorLine + " " + nErrorCode + "--" + errorNo);
        for (int i = 0; i < ERRORS.length; i++) {
            if (ERRORS[i].nativeErrorNo == errorNo) {
                Log.e(TAG, String.format("errorLine:%d,errorNo:%d,appResult:%d", errorLine, ERRORS[i].nativeErrorNo, ERRORS[i].appResult));
                return ERRORS[i];
            }
        }
        // Reached when no table entry matches, including every code from -0xffff upwards, where
        // errorNo stays 0.
        return new NativeErrorInfo(-errorNo, -errorNo, "", errorLine);
    }

    public native void enableMixAudio(boolean enable);

    private native int initialize(int nMode, int[] params);

    private native int setCountdownTime(long countdownTime);

    private native void setShowRectF(float left, float top, float right, float botton);

    private native void setClipRectF(float left, float top, float right, float botton);

    private native int startStreamTransmission(String url, int colorFormat, long view_width, long view_height,
                                               int recordType, Object callback, long maxDuration, int rotation, boolean softType);

    private native int videoTextureEncodeAndTransmit(int textureId, long timeUs, float[] matrix);

    private native void setMixAudioFactor(double factor);

    public native int audioEncodeAndTransmit(short[] audioBuffer, int length);

    public native int audioMixEncodeAndTransmit(short[] audioBuffer, int length, int delay, float pcmGain, int volume, int effectVolume);

    public native int pauseStreamTransmission(Object audioInstance);

    public native int continueStreamTransmission(Object audioInstance);

    private native int stopStreamTransmission(Object audioInstance, boolean isDiscard);

    public native int getRecordPushTime();

    private native int getRecordFps();

    public native int getRecordUploadedTime();


    public native int setAudioMute(boolean isMute);

    public native int updateOSD(android.graphics.Bitmap bitmap, float startX, float startY, float endX, float endY);

    private native void setMusicFilterType(int filterType);

    /**
     * Callbacks run on the worker thread, except the onStopped that requestStop calls directly
     * when no worker handler exists.
     */
    interface RecordListener {
        void onStarted();

        void onStopped();

        void onRecordStatus(boolean run, int status, String error);

        void onFrameNotify();

        void onTextureReady(int textureId);
    }


    /**
     * Carries the caller's matrix array by reference through Message.obj to encodeFrame.
     */
    private static class TextureFrame {
        float[] matrix;

        TextureFrame(float[] matrix) {
            this.matrix = matrix;
        }
    }
}
