/*
 * Serializable, chainable settings for the recorder. Camera, preview, beautify and layout flags
 * are held directly, and audio and video parameters live in nested AudioParams and VideoConfig2
 * objects that several setters and getters forward to. Both constructors run setDefault, which
 * rebuilds both nested objects and resets most flags, so a new config starts from those defaults.
 * applyChange copies another config into this one: it builds new nested objects from the source's
 * values and routes most fields through their setters, so rules such as the positive bufferTime
 * check still apply.
 */
package com.alvaza.recorder.api;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AspectRatioFitMode;

import java.io.Serializable;

import com.alvaza.recorder.modal.AudioParams;
import com.alvaza.recorder.modal.VideoConfig2;

public class RecorderConfig implements Serializable {
    /**
     * In milliseconds; setBufferTime accepts only positive values.
     */
    private int bufferTime = 3000;
    private int beautifyLevel = 3;
    /**
     * The field starts as true, but setDefault replaces it with the result of
     * CoreUtils.hasJELLY_BEAN_MR2().
     */
    private boolean enableHW = true;
    private boolean enableBeautify = true;
    private boolean enableFront = true;
    private boolean enableLowPreview = false;
    private boolean enableFrontMirror = true;
    private boolean recordingHint;
    private boolean enableAutoFocus = false;
    private boolean enableAutoFocusRecording = false;
    private boolean zOrderOnTop = true;
    private boolean zOrderMediaOverlay = true;
    /**
     * The field starts as false, but setDefault, which every constructor runs, turns it on.
     */
    private boolean toggleVideoStabilization;
    /**
     * The initial value is Integer.MAX_VALUE. setDefault leaves it alone, so a fresh config keeps
     * that value until setExposureCompensation or applyChange changes it.
     */
    private int exposureCompensation = Integer.MAX_VALUE;
    private boolean enableCameraAutoClip = true;
    private boolean enableSimulateRecord = false;
    private AudioParams audioConfig;
    private VideoConfig2 videoConfig;
    private int previewFrameRate = 30;
    /**
     * setDefault does not touch the fit mode, and applyChange copies the source's value as is,
     * including null.
     */
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING;
    /**
     * Has no default; it stays null until it is set or copied by applyChange.
     */
    private String whiteBalance;
    /**
     * Read when a SourceCustomRecorder is built, to choose between microphone capture and starting
     * the recorder's audio without it.
     */
    private boolean enableAudioRecorder = true;

    public RecorderConfig() {
        this(false);
    }


    public RecorderConfig(boolean portrait) {
        setDefault(portrait);
    }

    /**
     * Leaves enableFrontMirror, exposureCompensation, enableSimulateRecord, previewFrameRate,
     * aspectRatioFitMode, whiteBalance and enableAudioRecorder as they were.
     */
    public RecorderConfig setDefault(boolean portrait) {
        audioConfig = new AudioParams();
        // setDefaults runs first, so the explicit sample rate, channel config, bitrate and encode
        // channel count set below override its values.
        audioConfig.setDefaults();
        audioConfig.setSampleRate(44100);
        audioConfig.setChannelConfig(16);
        audioConfig.setBitrate(65536);
        audioConfig.setEncodeChannels(2);
        bufferTime = 3000;
        enableFront = true;
        beautifyLevel = 3;

        // A new VideoConfig2 replaces any earlier one, so a size, frame rate, bitrate or key-frame
        // time set before this call is lost.
        videoConfig = new VideoConfig2();
        videoConfig.setPortrait(portrait);
        enableHW = CoreUtils.hasJELLY_BEAN_MR2();

        enableBeautify = true;
        enableFront = true;
        enableLowPreview = false;
        recordingHint = false;
        enableAutoFocus = false;
        enableAutoFocusRecording = false;
        zOrderOnTop = true;
        zOrderMediaOverlay = true;
        toggleVideoStabilization = true;
        enableCameraAutoClip = true;
        return this;
    }

    public RecorderConfig setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        this.aspectRatioFitMode = aspectRatioFitMode;
        return this;
    }

    protected void applyChange(RecorderConfig configuration) {
        if (null != configuration.audioConfig) {
            // The nested objects are rebuilt rather than taken from the source; a null source
            // object leaves this config's own object in place.
            audioConfig = new AudioParams(configuration.audioConfig.getValues());
        }
        if (null != configuration.videoConfig) {
            videoConfig = new VideoConfig2(configuration.videoConfig.getParams());
        }
        enableHW = configuration.isEnableHW();
        // Because this goes through the setter, a source bufferTime of 0 or less leaves this
        // config's value unchanged.
        setBufferTime(configuration.bufferTime);
        setEnableBeautify(configuration.isEnableBeautify());
        setEnableFront(configuration.isEnableFront());
        // The front-camera choice is also pushed into the video config; this relies on videoConfig
        // being non-null, which setDefault ensures for constructed instances.
        getVideoConfiguration().setFrontCamera(configuration.isEnableFront());
        setEnableFrontMirror(configuration.enableFrontMirror);
        setEnableLowPreview(configuration.enableLowPreview);
        setEnableRecordingHint(configuration.recordingHint);
        setEnableAutoFocus(configuration.enableAutoFocus);
        setEnableAutoFocusRecording(configuration.enableAutoFocusRecording);
        setZOrderOnTop(configuration.zOrderOnTop);
        setZOrderMediaOverlay(configuration.zOrderMediaOverlay);
        setToggleVideoStabilization(configuration.toggleVideoStabilization);
        setExposureCompensation(configuration.exposureCompensation);
        setEnableCameraAutoClip(configuration.enableCameraAutoClip);
        setEnableSimulateRecord(configuration.enableSimulateRecord);
        previewFrameRate = configuration.previewFrameRate;
        aspectRatioFitMode = configuration.getAspectRatioFitMode();
        setWhiteBalance(configuration.getWhiteBalance());
    }

    /**
     * @return 音频配置参数
     */
    protected AudioParams getAudioConfig() {
        return audioConfig;
    }

    public boolean isEnableAudioRecorder() {
        return enableAudioRecorder;
    }

    public void setEnableAudioRecorder(boolean enableAudioRecorder) {
        this.enableAudioRecorder = enableAudioRecorder;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }


    /**
     * 用于设置音频采样频率、声道数、比特率.
     *
     * @param sampleRate 音频采样率,如:44100(单位hz)
     * @param channel    音频声道数（单位声道）,如:2
     * @param bitRate    音频比特率（单位bit）如:65536
     * @return this
     */
    public RecorderConfig setAudioEncodingParameters(int sampleRate,
                                                     int channel, int bitRate) {
        // With a null audioConfig this changes nothing but still returns this for chaining.
        if (audioConfig != null) {
            // Sets the encode sample rate, which is separate from the capture sample rate that
            // setDefault sets through setSampleRate.
            audioConfig.setEncodeSampleRate(sampleRate);
            audioConfig.setEncodeChannels(channel);
            audioConfig.setBitrate(bitRate);
        }

        return this;
    }

    /**
     * 用于设置音频采样频率、声道数，比特率为65536.
     *
     * @param sampleRate 音频采样率,如:44100(单位hz)
     * @param channel    音频声道数（单位声道）,如:2
     * @return this
     */
    public RecorderConfig setAudioEncodingParameters(int sampleRate,
                                                     int channel) {
        return setAudioEncodingParameters(sampleRate, channel, 65536);
    }

    /**
     * 打开关闭硬件加速
     *
     * @param enableHW 是否打开硬件加速
     * @return this
     */
    public RecorderConfig setEnableHW(boolean enableHW) {
        this.enableHW = enableHW;
        return this;
    }

    public boolean isEnableHW() {
        return enableHW;
    }

    /**
     * 设置是否开启美颜开关，默认开启
     *
     * @param enableBeautify 是否开启
     * @return this
     */
    public RecorderConfig setEnableBeautify(boolean enableBeautify) {
        this.enableBeautify = enableBeautify;
        return this;
    }

    /**
     * 设置是否开启前置摄像头,默认开启
     *
     * @param enableFront 是否开启
     * @return this
     */
    public RecorderConfig setEnableFront(boolean enableFront) {
        this.enableFront = enableFront;
        return this;
    }

    /**
     * 设置视频录制的缓存时间,默认为3s，小于等于0的值被忽略
     *
     * @param bufferTime 缓存时间 单位为ms
     */
    public void setBufferTime(int bufferTime) {
        if (bufferTime > 0)
            this.bufferTime = bufferTime;
    }

    /**
     * 获取视频录制的缓存时间
     *
     * @return int
     */
    public int getBufferTime() {
        return bufferTime;
    }

    /**
     * @return 获取视频的配置参数
     */
    protected VideoConfig2 getVideoConfiguration() {
        return videoConfig;
    }

    public int getVideoBitrate() {
        // The video getters read through to the VideoConfig2, so they reflect the object last
        // installed by setDefault or applyChange.
        return videoConfig.getBitrate();
    }

    public int getKeyFrameTime() {
        return videoConfig.getKeyFrameTime();
    }

    public int getVideoFrameRate() {
        return videoConfig.getFrameRate();
    }

    public int getVideoHeight() {
        return videoConfig.getHeight();
    }

    public int getVideoWidth() {
        return videoConfig.getWidth();
    }

    /**
     * 设置美颜的级别
     *
     * @param level 美颜的级别
     * @return this
     */
    public RecorderConfig setBeauitifyLevel(int level) {
        // There is no range check; any int is stored.
        this.beautifyLevel = level;
        return this;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    /**
     * 设置预览帧率
     *
     * @param rate 帧率
     * @return this
     */
    public RecorderConfig setPreviewFrameRate(int rate) {
        // Stored as given; applyChange copies the field directly without calling this setter.
        this.previewFrameRate = rate;
        return this;
    }

    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    /**
     * 设置是否开启相机自动裁剪
     *
     * @param enableCameraAutoClip 默认为true
     * @return this
     */
    public RecorderConfig setEnableCameraAutoClip(boolean enableCameraAutoClip) {
        this.enableCameraAutoClip = enableCameraAutoClip;
        return this;
    }

    public boolean isEnableCameraAutoClip() {
        return enableCameraAutoClip;
    }


    /**
     * 设置低预览模式
     *
     * @param enableLowPreview 是否开启
     * @return this
     */
    @Deprecated
    public RecorderConfig setEnableLowPreview(boolean enableLowPreview) {
        this.enableLowPreview = enableLowPreview;
        return this;
    }

    /**
     * 设置前置镜像 默认开启
     * 针对前置摄像头 视频在屏幕数据 还原后是否左右反转
     *
     * @param enableFrontMirror true为反转
     * @return this
     */
    @Deprecated
    public RecorderConfig setEnableFrontMirror(boolean enableFrontMirror) {
        this.enableFrontMirror = enableFrontMirror;
        return this;
    }

    public boolean isEnableSimulateRecord() {
        return enableSimulateRecord;
    }

    /**
     * 是否开启模拟录制,不存在视频生成
     *
     * @param enableSimulateRecord 默认不开启
     */
    public RecorderConfig setEnableSimulateRecord(boolean enableSimulateRecord) {
        this.enableSimulateRecord = enableSimulateRecord;
        return this;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * 摄像头的曝光补偿，数值越大画面越白，数值越小画面越暗
     *
     * @param exposureCompensation 曝光补偿值
     * @return this
     */
    public RecorderConfig setExposureCompensation(int exposureCompensation) {
        // Any int is accepted, including Integer.MAX_VALUE, the initial value.
        this.exposureCompensation = exposureCompensation;
        return this;
    }


    public int getExposureCompensation() {
        return exposureCompensation;
    }

    /**
     * Set key frame time.
     */
    public RecorderConfig setKeyFrameTime(int time) {
        // Key-frame time, size, frame rate and bitrate live only in the video config. A later
        // setDefault, or an applyChange whose source has a video config, replaces them.
        videoConfig.setKeyFrameTime(time);
        return this;
    }

    /**
     * 设置录制分辨率
     */
    public RecorderConfig setVideoSize(int w, int h) {
        videoConfig.setSize(w, h);
        return this;
    }


    /**
     * 设置帧率
     */
    public RecorderConfig setVideoFrameRate(int frameRate) {
        videoConfig.setFrameRate(frameRate);
        return this;
    }


    /**
     * 设置比特率
     */
    public RecorderConfig setVideoBitrate(int bitRate) {
        videoConfig.setBitrate(bitRate);
        return this;
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    /**
     * 设置是否支持相机预览在上面
     *
     * @param zOrderOnTop Defaults to true.
     * @return this
     */
    public RecorderConfig setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }


    public boolean getZOrderMediaOverlay() {
        return zOrderMediaOverlay;
    }

    /**
     * 设置是否支持相机预览在中间
     *
     * @param zOrderMediaOverlay Defaults to true.
     * @return this
     */
    public RecorderConfig setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        this.zOrderMediaOverlay = zOrderMediaOverlay;
        return this;
    }

    public boolean isEnableAutoFocusRecording() {
        return enableAutoFocusRecording;
    }

    /**
     * 是否支持录制时自动聚焦
     *
     * @param enableAutoFocusRecording true为支持录制时自动聚焦,默认为false
     * @return this
     */
    @Deprecated
    public RecorderConfig setEnableAutoFocusRecording(boolean enableAutoFocusRecording) {
        this.enableAutoFocusRecording = enableAutoFocusRecording;
        return this;
    }

    public boolean isEnableAutoFocus() {
        return enableAutoFocus;
    }

    /**
     * Set if support auto focus
     *
     * @param enableAutoFocus support if auto focus
     * @return this
     */
    @Deprecated
    public RecorderConfig setEnableAutoFocus(boolean enableAutoFocus) {
        this.enableAutoFocus = enableAutoFocus;
        return this;
    }

    public boolean isToggleVideoStabilization() {
        return toggleVideoStabilization;
    }

    /**
     * 是否开启视频播放更加稳定，默认开启
     *
     * @param toggleVideoStabilization 是否开启
     * @return this
     */
    public RecorderConfig setToggleVideoStabilization(boolean toggleVideoStabilization) {
        this.toggleVideoStabilization = toggleVideoStabilization;
        return this;
    }

    /**
     * 是否开启录制hint
     *
     * @param flag 是否开启
     * @return this
     */
    public RecorderConfig setEnableRecordingHint(boolean flag) {
        this.recordingHint = flag;
        return this;
    }

    public boolean isEnableRecordingHint() {
        return recordingHint;
    }

    public boolean isEnableLowPreview() {
        return enableLowPreview;
    }

    public boolean isEnableBeautify() {
        return enableBeautify;
    }

    public boolean isEnableFront() {
        return enableFront;
    }


    public boolean isEnableFrontMirror() {
        return enableFrontMirror;
    }

}
