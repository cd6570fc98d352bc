/*
 * Records audio to a file by pairing an AudioCaptureThread, which captures microphone and/or
 * system sound, with a Recorder that is handed to that engine and given the noise-suppression
 * level and filter set here. Capture settings (AudioConfig, noise level, filter, volumes) live on
 * the instance and are copied into a fresh engine and recorder on each startRecording call, while
 * volume and filter changes also reach a running session. Every start and source switch first
 * passes checkAppKey. Recording duration is reported by a Handler that polls every 100 ms; pause,
 * resume and stop cancel or restart that polling.
 */
package com.alvaza;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.internal.AudioCaptureThread;
import com.alvaza.internal.AudioConfig;
import com.alvaza.internal.AudioDataListener;
import com.alvaza.internal.Recorder;
import com.alvaza.models.MusicFilterType;

/**
 * <p>
 * 功能：录制音频<br>
 */
public final class AudioRecord {


    /**
     * 不采集音频数据
     */
    public static final int CAPTURE_AUDIO_NONE = 0;
    /**
     * 采集麦克风音频数据
     */
    public static final int CAPTURE_AUDIO_MICROPHONE = 1;
    /**
     * 采集系统声音音频数据
     */
    public static final int CAPTURE_AUDIO_ALL = 2;
    /**
     * 采集麦克风和采集系统声音音频数据
     */
    public static final int CAPTURE_AUDIO_MICROPHONE_AND_ALL = 3;

    /**
     * 配置录制音频参数
     */
    private AudioConfig audioConfig;
    /**
     * SDK内部音频采集模块
     */
    private AudioCaptureThread engine;
    /**
     * SDK内部音频数据处理模块
     */
    private Recorder recorder;
    /**
     * 滤镜类型
     */
    private MusicFilterType filterType;
    /**
     * 降噪参数
     */
    private int nsLevel = -1;
    /**
     * 麦克风音量
     */
    private double micFactor = 1;
    /**
     * app音频音量
     */
    private double appFactor = 1;
    /**
     * 回调
     */
    private CallBack callBack;

    /**
     * 录制状态轮询消息
     */
    private final int statusMessageWhat = 0x1F;

    /**
     * reset() runs before the setters, so these defaults are applied on top of whatever reset
     * leaves: 44100 Hz, two channels, format value 16 and buffer size 65536. The four-argument
     * constructor calls this one before overriding four of them.
     */
    public AudioRecord() {
        audioConfig = new AudioConfig();
        audioConfig.reset();
        audioConfig.setSampleRate(44100);
        audioConfig.setAudioFormat(16);
        audioConfig.setBufferSize(65536);
        audioConfig.setChannels(2);

        audioConfig.setMode(1);
    }

    /**
     * AudioRecord类初始化，请在使用此类前进行初始化。
     *
     * @param context      应用上下文
     * @param api_key      申请的key
     * @param upgrade_path 申请的license地址
     * @param storagePath  申请的license存储路径
     */
    static public void initilize(Context context, String api_key, String upgrade_path, String storagePath) {
        // Static setup: prepares the Recorder module first, then passes the key, license path and
        // storage path to the auth module that checkAppKey later queries.
        Recorder.initialize();
        AlvaZaAuth.init(context, api_key, upgrade_path, storagePath);
    }

    /**
     * 是否有权限
     */
    static public boolean checkAppKey() {
        // Maps the auth status to yes or no. 0 allows; 1 (expired) and -1 (unavailable) log and
        // refuse; any other code, e.g. 2, falls through to the final return and is allowed.
        int err = AlvaZaAuth.enableEditorBase();
        if (err == 0) {
            return true;
        }
        if (err == 1) {
            Log.e("AudioRecord", "This feature has expired, please contact us!");
            return false;
        }

        if (err == -1) {
            Log.e("AudioRecord", "This feature is not yet available!");
            return false;
        }
        return true;
    }

    /**
     * 自定义音频参数
     *
     * @param sampleRateInHz 音频采样率
     * @param audioFormat    音频采样精度
     * @param nChannels      音频声道数量
     * @param minbufferSize  音频缓存大小
     */
    public AudioRecord(int sampleRateInHz, int audioFormat, int nChannels,
                       int minbufferSize) {
        // this() runs first so reset, mode and defaults apply, then four values are replaced;
        // (48000, 16, 1, 4096) gives 48 kHz mono with buffer size 4096.
        this();
        audioConfig.setSampleRate(sampleRateInHz);
        audioConfig.setAudioFormat(audioFormat);
        audioConfig.setBufferSize(minbufferSize);
        audioConfig.setChannels(nChannels);
    }

    /**
     * 降噪参数
     *
     * @param nsLevel 3 降噪 -1 原始声音
     */
    public void setNsLevel(int nsLevel) {
        // Clamps into [-1, 3]: 5 becomes 3 and -7 becomes -1. The value is only read when
        // startRecording builds a Recorder, so a change during a recording takes effect at the
        // next start.
        this.nsLevel = Math.max(-1, Math.min(3, nsLevel));
    }


    /**
     * 设置滤镜
     */
    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
        // A null filter is still stored and passed to the next Recorder, but is not pushed to a
        // running one, which keeps its current filter.
        if (recorder != null && this.filterType != null) {
            recorder.setFilterType(this.filterType);
        }
    }

    /**
     * 开始采集麦克风声音
     *
     * @param path 输出路径
     */
    public boolean startRecording(String path) throws RuntimeException {
        // Microphone only, with no Context and no MediaProjection.
        return startRecording(null, path, CAPTURE_AUDIO_MICROPHONE, null);
    }


    /**
     * 切换音频源,需要在{@link #startRecording(Context, String, int, MediaProjection)} 方法后调用
     *
     * @param sourceType 音频源类型
     * @see #CAPTURE_AUDIO_NONE
     * @see #CAPTURE_AUDIO_MICROPHONE
     * @see #CAPTURE_AUDIO_ALL
     * @see #CAPTURE_AUDIO_MICROPHONE_AND_ALL
     */
    public boolean swtichAudioSource(int sourceType) {
        // Passes no projection, so types 2 and 3 reach the engine with a null projection after the
        // log in the two-argument overload.
        return swtichAudioSource(sourceType, null);
    }


    /**
     * 切换音频源,需要在{@link #startRecording(Context, String, int, MediaProjection)} 方法后调用
     *
     * @param sourceType 音频源类型，大于等于2时projection不能为空
     * @param projection MediaProjection
     * @see #CAPTURE_AUDIO_NONE
     * @see #CAPTURE_AUDIO_MICROPHONE
     * @see #CAPTURE_AUDIO_ALL
     * @see #CAPTURE_AUDIO_MICROPHONE_AND_ALL
     */
    public boolean swtichAudioSource(int sourceType, MediaProjection projection) {
        if (!checkAppKey()) {
            return false;
        }
        // engine is tested first, so recorder is only dereferenced once a session exists; both are
        // null before the first start and after stop.
        if (engine == null || !recorder.isStarted()) {
            return false;
        }
        // Any value outside 0..3 is logged and refused with false.
        if (sourceType != CAPTURE_AUDIO_NONE && sourceType != CAPTURE_AUDIO_MICROPHONE
                && sourceType != CAPTURE_AUDIO_ALL && sourceType != CAPTURE_AUDIO_MICROPHONE_AND_ALL) {
            Log.e("AudioRecord", "swtichAudioSource: sourceType :" + sourceType);
            return false;
        }
        // Only logs; the switch below still runs with the null projection.
        if (sourceType >= CAPTURE_AUDIO_ALL && projection == null) {
            Log.e("AudioRecord", "swtichAudioSource: projection is null");
        }
        engine.switchSource(sourceType, projection);
        return true;
    }

    /**
     * 设置音频相关回调，主要是当前录制时长回调
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * 开始采集声音
     *
     * @param context         上下文，可以传Null
     * @param path            输出路径
     * @param audioType       音频源类型
     * @param mediaProjection MediaProjection
     * @see #CAPTURE_AUDIO_NONE
     * @see #CAPTURE_AUDIO_MICROPHONE
     * @see #CAPTURE_AUDIO_ALL
     * @see #CAPTURE_AUDIO_MICROPHONE_AND_ALL
     */
    public boolean startRecording(Context context, String path, int audioType, MediaProjection mediaProjection)
            throws RuntimeException {
        if (!checkAppKey()) {
            return false;
        }

        // A new engine is built on each start. Volumes come from the current micFactor and
        // appFactor, so values set before starting take effect. The handler is given to the engine
        // so it can post messages to the handler below.
        engine = new AudioCaptureThread();
        engine.setHandler(handler);
        engine.setMicVolume(micFactor);
        engine.setSystemVolume(appFactor);
        // prepare receives the same AudioConfig object that the Recorder gets below, so capture
        // and recording share one format.
        engine.prepare(audioConfig, audioType, mediaProjection);

        // The listener reads callBack on every call, so a callback set after starting still
        // receives microphone frames via onMICData and system-audio frames via onAppData.
        engine.setListener(new AudioDataListener() {

            @Override
            public void onAudioData(short[] data, int rs) {
                if (callBack != null) {
                    callBack.onMICData(data, rs);
                }
            }

            @Override
            public void onSystemAudioData(short[] data, int rs) {
                if (callBack != null) {
                    callBack.onAppData(data, rs);
                }
            }
        });

        recorder = new Recorder();
        recorder.setConfig(audioConfig);
        recorder.setNsLevel(nsLevel);
        recorder.setFilterType(filterType);
        // Order: open the output, attach the recorder to the engine, start capture, fire
        // onRecordStart, apply volumes, then schedule the first status poll 100 ms later.
        try {
            recorder.open(context, path);
            engine.setRecorder(recorder);
            engine.startCapture();
            if (callBack != null) {
                callBack.onRecordStart();
            }
            engine.applyVolume();
            handler.sendEmptyMessageDelayed(statusMessageWhat, 100);
        } catch (RuntimeException ex) {
            handler.removeMessages(statusMessageWhat);
            engine.stopCapture();
            engine = null;
            recorder.stop();
            recorder.release();
            recorder = null;
            throw ex;
        }
        return true;
    }

    /**
     * 设置实时采集后写入的比例
     *
     * @param factor [0-100],值越大，麦克风效果越响亮
     */
    public void setMICFactor(int factor) {
        // Percent to factor: 50 gives 0.5 and 100 gives 1.0, the default. It is applied to a live
        // engine at once; otherwise it is stored for the next start.
        this.micFactor = factor / 100.0;
        if (engine != null) {
            this.engine.setMicVolume(micFactor);
            this.engine.applyVolume();
        }
    }

    /**
     * 设置实时采集后写入的比例
     *
     * @param factor [0-100],值越大，系统音频效果越响亮
     */
    public void setAppFactor(int factor) {
        // Same mapping as setMICFactor, for system audio: 25 gives 0.25.
        this.appFactor = factor / 100.0;
        if (engine != null) {
            this.engine.setSystemVolume(appFactor);
            this.engine.applyVolume();
        }
    }

    /**
     * 暂停录制
     */
    public boolean pauseRecord() {
        if (engine != null) {
            // Polling is cancelled before pausing so no duration callbacks arrive while paused.
            // Returns false when no session exists; otherwise returns the engine's answer.
            handler.removeMessages(statusMessageWhat);
            return engine.pauseCapture();
        }
        return false;
    }

    /**
     * 继续录制
     */
    public boolean continueRecord() {
        // Polling restarts only when the engine reports a successful resume.
        if (engine != null && engine.resumeCapture()) {
            handler.sendEmptyMessageDelayed(statusMessageWhat, 100);
            return true;
        }
        return false;
    }

    /**
     * 是否正在录制
     *
     * @return true 正在录制
     */
    public boolean isRecording() {
        // False before the first start and after stop, since stop nulls engine.
        return engine != null && engine.isActive();
    }

    /**
     * 是否暂停
     */
    public boolean isPasuing() {
        return engine != null && engine.isPaused();
    }

    /**
     * 结束录制
     */
    public void stop() {
        final Handler handler = this.handler;
        // Pending polls are dropped first, so no status callback follows onRecordEnd.
        handler.removeMessages(statusMessageWhat);

        if (engine != null) {
            engine.stopCapture();
            engine = null;
        }

        // onRecordEnd fires only when a recorder existed, so a second stop, or a stop before any
        // start, sends nothing.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            if (null != callBack) {
                callBack.onRecordEnd();
            }
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this AudioRecord
     * and throws if that thread has none, so every callback below runs on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On a -100 message, polling stops. If a session exists and a callback is set,
                // onFailed receives ERROR_AUDIO_RECORD_START (-3). Engine and recorder stay in
                // place for stop to release.
                case -100:
                    handler.removeMessages(statusMessageWhat);
                    if (recorder != null) {
                        if (callBack != null) {
                            callBack
                                    .onFailed(
                                            CallBack.ERROR_AUDIO_RECORD_START,
                                            "Audio recorder start failed!!");
                        }
                    }
                    break;

                // statusMessageWhat can label a case because it is a final field with a constant
                // initializer. Each tick reports engine.getElapsedMs() and schedules the next tick
                // 100 ms later unless paused. With no callback set, nothing is rescheduled, so
                // polling stays off until continueRecord or a new start.
                case statusMessageWhat:
                    if (recorder != null) {
                        if (callBack != null) {
                            callBack.onGetRecordStatus(
                                    engine.getElapsedMs());

                            if (!isPasuing()) {
                                handler.sendEmptyMessageDelayed(
                                        statusMessageWhat, 100);
                            }
                        }

                    }
                    break;
            }
        }


    };

}
