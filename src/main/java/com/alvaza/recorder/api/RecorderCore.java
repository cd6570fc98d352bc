package com.alvaza.recorder.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderHub;

import java.util.List;

/**
 * camera_recorder api
 */
public final class RecorderCore {

    /**
     * @param context     引用
     * @param license     授权文件
     * @param extraParams 配置文件
     * @param folder      保存文件目录
     * @return 是否初始化成功
     */
    public static boolean initialize(Context context, final String license,
                                     final String extraParams,
                                     final String folder) {
        // Passes a null service config and turns debug logging off; the full overload takes the
        // folder before the service config.
        return initialize(context, license, extraParams, null, folder, false);
    }


    /**
     * 初始化SDK
     *
     * @param context       应用上下文
     * @param license       授权文件
     * @param extraParams   配置文件
     * @param serviceConfig 服务配置
     * @param folder        缓存文件目录
     * @param debug         是否可以输出日志(可以设置setDebugable)
     * @return 是否初始化成功
     */
    public static boolean initialize(final Context context, final String license,
                                     final String extraParams,
                                     final String serviceConfig,
                                     final String folder,
                                     final boolean debug) {
        // 目录在服务配置之前传入
        return RecorderHub.getInstance().initialize(context, license, extraParams, folder, serviceConfig, debug);
    }

    /**
     * 是否在LOGCAT 中输出日志
     *
     * @param debug
     */
    public static void setDebugable(boolean debug) {
        RecorderHub.getInstance().setDebug(debug);
    }

    /**
     * 配置录制项信息
     *
     * @param config 配置信息
     */
    public static void setRecorderConfig(RecorderConfig config) {
        RecorderHub.getInstance().applyConfig(config);
    }

    /**
     * 配置录制项信息
     *
     * @param config 配置信息
     */
    @Deprecated
    public static void setEncoderConfig(RecorderConfig config) {
        // This is the same call as setRecorderConfig.
        RecorderHub.getInstance().applyConfig(config);
    }

    /**
     * 准备
     *
     * @param displayView 显示容器
     * @param pb          callback
     */
    public static void prepare(ViewGroup displayView, IRecorderCallBack pb) {
        RecorderHub.getInstance().attach(displayView, pb);
    }

    /**
     * 录制播放器的画面: records what the view plays, with the microphone's sound (mode 1).
     *
     * @param view 播放器
     * @param pb   callback
     */
    public static void setVirtualVideoAndPrepare(VirtualVideoView view, IRecorderCallBack pb) {
        RecorderHub.getInstance().attachVirtualVideo(view, pb);
    }

    /**
     * 准备
     *
     * @param displayView  显示容器
     * @param mediaOverlay 摄像头画面显示在下层的画面(播放器)之上
     * @param pb           callback
     */
    public static void prepare(ViewGroup displayView, boolean mediaOverlay, IRecorderCallBack pb) {
        RecorderHub.getInstance().attach(displayView, pb, mediaOverlay);
    }

    /**
     * 重置准备状态
     */
    public static void resetPrepared() {
        RecorderHub.getInstance().release();
    }

    /**
     * 执行一个 runnable
     *
     * @param event
     */
    public static boolean queueEvent(Runnable event) {
        return RecorderHub.getInstance().post(event);
    }

    /**
     * 信息回调
     *
     * @param infoBack
     */
    public static void setInfoCallback(IRecorderInfoCallBack infoBack) {
        RecorderHub.getInstance().setInfoCallBack(infoBack);
    }

    /**
     * 切换摄像头
     *
     * @return 是否切换成功
     */
    public static boolean switchCamera() {
        return RecorderHub.getInstance().switchCamera();
    }

    /**
     * 获取相机相对于屏幕方向的角度
     *
     * @return 获取当前后摄像头选择的角度
     */
    public static int getCameraOrientation() {
        return RecorderHub.getInstance().getCameraOrientation();
    }

    /**
     * 打开自动对焦
     */
    public static void cameraAutoFocus() {
        RecorderHub.getInstance().cameraAutoFocus();

    }

    /**
     * 对焦事件
     *
     * @param x
     * @param y
     * @param afCb
     */
    public static void cameraFocus(int x, int y, AutoFocusCallback afCb) {
        RecorderHub.getInstance().focusAt(x, y, afCb);
    }

    /**
     * 是否可以采用美颜
     *
     * @param enable true 允许美颜 false 禁止美颜
     */
    public static void enableBeauty(boolean enable) {
        RecorderHub.getInstance().setBeautifyEnabled(enable);
    }

    /**
     * 是否允许美颜
     *
     * @return true 是
     */
    public static boolean isBeautyEnabled() {
        return RecorderHub.getInstance().isBeautifyEnabled();
    }

    /**
     * 设置美颜参数
     *
     * @param sb
     */
    public static void enableBeauty(VisualFilterConfig.SkinBeauty sb) {
        // Despite the name, this overload sets the beauty parameters; it does not toggle the
        // beauty switch.
        RecorderHub.getInstance().setSkinBeauty(sb);
    }

    /**
     * 是否支持美颜匹配
     *
     * @return
     */
    @Deprecated
    public static boolean isSupportBeautify() {
        return RecorderHub.getInstance().isSupportedDevice();
    }

    /**
     * 人脸微整形
     *
     * @param faceAdjustment
     */
    public static void enableFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        RecorderHub.getInstance().setFaceAdjustment(faceAdjustment);
    }

    /**
     * The further face shaping values (null removes them).
     */
    public static void enableFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra extra) {
        RecorderHub.getInstance().setFaceAdjustmentExtra(extra);
    }

    /**
     * Colour adjustments (tone, vignette, beauty) applied to the camera picture before the colour
     * filter; a null or empty list removes them.
     */
    public static void setToneList(List<VisualFilterConfig> tones) {
        RecorderHub.getInstance().setToneList(tones);
    }

    /**
     * 配置camera 放大缩小处理方式
     *
     * @param handler
     */
    public static void setCameraZoomHandler(ICameraZoomHandler handler) {
        RecorderHub.getInstance().setCameraZoomHandler(handler);
    }

    /**
     * 当前是否为前置摄像头
     */
    public static boolean isFaceFront() {
        return RecorderHub.getInstance().isFrontFacing();
    }

    /**
     * 获取闪光灯状态
     */
    public static boolean getFlashMode() {
        return RecorderHub.getInstance().isFlashEnabled();
    }

    /**
     * 打开或者禁止闪光灯
     *
     * @param running true 打开闪光灯
     * @return
     */
    public static boolean setFlashMode(boolean running) {
        return RecorderHub.getInstance().setFlashEnabled(running);
    }

    /**
     * 设置视觉滤镜
     *
     * @param path 滤镜文件路径
     */
    public static void setLookupFilter(String path) {
        RecorderHub.getInstance().applyFilter(path);

    }

    /**
     * 设置滤镜: the config's lookup file becomes the camera's filter, at the config's default value
     * as its strength unless that is NaN; a config without a file (or null) takes the filter off.
     */
    public static void setFilter(VisualFilterConfig config) {
        String path = config == null ? null : config.getFilterFilePath();
        if (TextUtils.isEmpty(path)) {
            setLookupFilter(null);
            return;
        }
        setLookupFilter(path);
        if (!Float.isNaN(config.getDefaultValue())) {
            setFilterValue(config.getDefaultValue());
        }
    }

    /**
     * 设置滤镜强度
     *
     * @param percent
     */
    public static void setFilterValue(float percent) {
        RecorderHub.getInstance().setFilterValue(percent);
    }

    /**
     * 获取滤镜强度
     *
     * @return
     */
    public static float getFilterValue() {
        return RecorderHub.getInstance().getFilterValue();
    }

    /**
     * 获取内置滤镜支持列表
     *
     * @return list
     */
    @Deprecated
    public static List<String> getSupportedColorEffects() {
        return RecorderHub.getInstance().getAssetList();
    }

    /**
     * 设置视觉滤镜
     *
     * @param effect
     */
    public static void setColorEffect(String effect) {
        RecorderHub.getInstance().setFilter(effect);
    }

    /**
     * 已废弃，调用无作用
     *
     * @param src
     * @param target
     * @param extend
     */
    @Deprecated
    public static void setLookupFilter(String src, String target, double extend) {

    }

    /**
     * These built-in filter IDs are the integers that setColorEffect(String, String, double)
     * expects as decimal strings.
     */
    public final static int BASE_FILTER_ID_NORMAL = 0;

    public final static int BASE_FILTER_ID_GRAY = 1;

    public final static int BASE_FILTER_ID_SEPIA = 2;

    public final static int BASE_FILTER_ID_COLD = 3;

    public final static int BASE_FILTER_ID_WARM = 4;

    /**
     * Custom ACV filter IDs start from this value.
     */
    public final static int CUSTOM_ACV_FILTER_ID_START = 111;

    /**
     * 设置自定义滤镜，参数为滤镜ID，可参考BASE/CUSTOM ID 系列，无法解析时按0处理
     *
     * @param params1 过滤参数1
     * @param params2 过滤参数2
     * @param strand  参数强度
     */
    public static void setColorEffect(String params1, String params2, double strand) {
        // Each ID falls back to 0 (BASE_FILTER_ID_NORMAL) when its string is null or not an
        // integer. The two strings are parsed separately, so one bad value does not reset the
        // other.
        int src = 0, target = 0;
        // Any exception is swallowed here, including the NumberFormatException from parseInt, so a
        // bad ID never reaches the caller as an error.
        try {
            src = Integer.parseInt(params1);
        } catch (Exception e) {
        }
        try {
            target = Integer.parseInt(params2);
        } catch (Exception e) {
        }
        RecorderHub.getInstance().setCustomColorEffect(src, target, strand);
    }

    /**
     * 注册滤镜信息
     *
     * @param context
     * @return
     */
    public static String registerColorEffect(Context context, String acvRaw) {
        return RecorderHub.getInstance().addAsset(context, acvRaw);
    }

    /**
     * 删除注册信息
     *
     * @param id
     * @return
     */
    public static boolean unregisterColorEffect(String id) {
        return RecorderHub.getInstance().removeAsset(id);
    }

    /**
     * 删除所有注册滤镜信息
     *
     * @return
     */
    public static boolean unregisterAllColorEffect() {

        return RecorderHub.getInstance().clearAssets();
    }

    /**
     * 设置是否禁音
     *
     * @param isMute true 表示静音
     */
    public static void setMute(boolean isMute) {
        RecorderHub.getInstance().setAudioEnabled(!isMute);
    }

    /**
     * 获取是否静音
     */
    public static boolean isMute() {
        return !RecorderHub.getInstance().isAudioEnabled();
    }

    /**
     * 是否在录制中
     */
    public static boolean isRecording() {
        return RecorderHub.getInstance().isRecording();
    }

    /**
     * 是否在准备中
     */
    public static boolean isPreparing() {
        return RecorderHub.getInstance().isPreparing();
    }

    /**
     * 是否在暂停状态
     *
     * @return
     */
    public static boolean isPausing() {
        return RecorderHub.getInstance().isPaused();
    }

    /**
     * 开始录制
     *
     * @param savePath
     */
    public static boolean startRecord(String savePath) {
        // The defaults are an empty audio format, which always passes the format check, and a rate
        // of 1.0.
        return startRecord(savePath, "", 1.0);
    }

    /**
     * 开始录制
     *
     * @param savePath
     * @param audioFormat 音频格式，可为空，否则只支持 mp4、m4a
     * @param rate        音频处理的比例
     * @return 音频格式不支持时返回false
     */
    public static boolean startRecord(String savePath, String audioFormat, double rate) {
        // An empty or null format is accepted and passed on unchanged. Otherwise only a suffix
        // match on "mp4" or "m4a" is checked, so any string that ends with those letters passes.
        if (TextUtils.isEmpty(audioFormat) || audioFormat.endsWith("mp4")
                || audioFormat.endsWith("m4a")) {
            RecorderHub.getInstance().startRecording(savePath, audioFormat, rate);
            return true;
        }
        // Nothing is started when the format is rejected; the false return and this log line are
        // the only signals the caller gets.
        Log.e("RecorderCore", "Audio format not support.");
        return false;
    }

    /**
     * 结束录制
     */
    public static void stopRecord() {
        RecorderHub.getInstance().stopRecording();
    }

    /**
     * 结束录制
     *
     * @param isAbandon true - 表示放弃当前录制
     */
    public static void stopRecord(boolean isAbandon) {
        // When abandoning, the cancel call runs before the stop, and stop is still called
        // afterwards, so the recording is ended in both cases.
        if (isAbandon) {
            RecorderHub.getInstance().cancelRecord();
        }
        RecorderHub.getInstance().stopRecording();
    }

    /**
     * 录制时长
     *
     * @param msec
     */
    public static void setRecordTime(int msec) {
        // Converts milliseconds to seconds for the float overload, for example 15000 becomes
        // 15.0f. Float division keeps fractions, so 1500 becomes 1.5f rather than 1.
        RecorderHub.getInstance().setDuration(msec / 1000.0f);
    }

    /**
     * 录制时长
     *
     * @param timeS 视频时长(秒)
     */
    public static void setRecordTime(float timeS) {
        RecorderHub.getInstance().setDuration(timeS);
    }

    /**
     * 中断录制
     *
     * @return
     */
    public static int pauseRecord() {
        return RecorderHub.getInstance().pauseRecord();
    }

    /**
     * 继续录制
     *
     * @return
     */
    public static int continueRecord() {
        return RecorderHub.getInstance().continueRecord();
    }


    /**
     * 销毁
     */
    public static void onDestory() {
        RecorderHub.getInstance().reset();
    }

    /**
     * 禁止旋转
     */
    public static void unableOrientation() {
        // Only turns orientation off; this class has no public call that turns it back on.
        RecorderHub.getInstance().enableOrientation(false);
    }

    /**
     * 设置当前旋转角度
     * {@link #unableOrientation()}
     *
     * @param turn
     */
    public static void setOrientation(int turn) {
        RecorderHub.getInstance().setOrientation(turn);
    }

    /**
     * 预览数据
     *
     * @param pb
     */
    public static void setPreviewCallBack(IRecorderPreivewCallBack pb) {
        RecorderHub.getInstance().setPreviewCallBack(pb);
    }


    /**
     * 录制数据通过Texture 回调
     */
    public static void setTextureCallBack(IRecorderTextureCallBack tb) {
        // Asks for RGBA preview data by default.
        setTextureCallBack(tb, true);
    }

    /**
     * 录制数据通过Texture 回调
     */
    public static void setTextureCallBack(IRecorderTextureCallBack tb, boolean previewRGBA) {
        RecorderHub.getInstance().setTextureCallBack(tb, previewRGBA);
    }

    /**
     * Draws over each camera frame (null removes the drawer); it takes the texture callback's
     * place.
     */
    public static void setCameraExtraDrawListener(RecorderExtraDrawFrameListener listener, boolean previewRGBA) {
        RecorderHub.getInstance().setTextureCallBack(listener, previewRGBA);
    }

    /**
     * 拍照
     *
     * @param liveEffectFilterEnable
     * @param savePath
     * @param w
     * @param h
     * @param type
     */
    public static void shotPicture(boolean liveEffectFilterEnable, String savePath, int w, int h, int type) {
        RecorderHub.getInstance().takeShot(liveEffectFilterEnable, savePath, w, h, type);
    }

    public static boolean shotPicture(boolean liveEffectFilterEnable, ShotPictureCallBack callBack) {
        return RecorderHub.getInstance().takeShotWithCallback(liveEffectFilterEnable, callBack);
    }

    /**
     * <p>
     * 配置水印
     * </p>
     * use {@link #registerOSD(OSDBuilder)}
     *
     * @param wm 水印对象
     */
    public static void setWatermark(final Watermark wm) {
        RecorderHub.getInstance().setWatermark(wm);
    }

    /**
     * use {@link #registerOSD}
     *
     * @return
     */
    public static Watermark getWatermark() {
        return RecorderHub.getInstance().getWatermark();
    }

    /**
     * 注册OSD
     *
     * @param osdBuilder
     */
    public static void registerOSD(OSDBuilder osdBuilder) {
        RecorderHub.getInstance().setOsdBuilder(osdBuilder);
    }

    /**
     * 是否注册了OSD
     *
     * @return
     */
    public static boolean isRegistedOsd(){
        return RecorderHub.getInstance().hasOsdBuilder();
    }
    /**
     * 视频加密
     *
     * @param path 视频路径
     * @return
     */
    public static int apiRDVideoEncypt(String path) {
        return RecorderHub.getInstance().encryptVideo(path);
    }

    /**
     * 是否是加密视频
     *
     * @param path
     * @return
     */
    public static int apiIsRDEncyptVideo(String path) {
        return RecorderHub.getInstance().isEncryptedVideo(path);
    }


    // -------------------------------------------相机API---------------------

    /**
     * 获取最小爆光补偿值
     */
    public static int getMinExposureCompensation() {
        return RecorderHub.getInstance().getMinExposureCompensation();
    }

    /**
     * 获取最大爆光补偿值
     */
    public static int getMaxExposureCompensation() {
        return RecorderHub.getInstance().getMaxExposureCompensation();
    }

    /**
     * 设置爆光补偿值
     *
     * @param value
     * @return 是否设置成功
     */
    public static boolean setExposureCompensation(int value) {
        return RecorderHub.getInstance().setExposureCompensation(value);
    }

    /**
     * 获取当前爆光补偿值
     */
    public static int getExposureCompensation() {
        return RecorderHub.getInstance().getExposureCompensation();
    }

    /**
     * 白平衡列表
     *
     * @return 当前相机支持的白平衡, 相机未打开时为null
     */
    public static List<String> getSupportedWhiteBalance() {
        return RecorderHub.getInstance().getSupportedWhiteBalance();
    }

    /**
     * 当前白平衡
     */
    public static String getWhiteBalance() {
        return RecorderHub.getInstance().getWhiteBalance();
    }

    /**
     * 设置白平衡
     *
     * @param value Camera.Parameters.WHITE_BALANCE_*
     */
    public static boolean setWhiteBalance(String value) {
        return RecorderHub.getInstance().setWhiteBalance(value);
    }

    /**
     * 设置自定义录制源
     *
     * @param context
     * @return
     */
    public static IRecorderSourceCustom setCustomSourceAndPrepare(Context context) {
        return RecorderHub.getInstance().getCustomSource(context);
    }

    /**
     * 设置音频滤镜
     *
     * @param filterType 为null 时忽略
     */
    public static void setAudioFilter(MusicFilterType filterType) {

        // A null filter type is ignored, so the previously set audio filter stays in effect.
        if (filterType != null) {
            RecorderHub.getInstance().setMusicFilterType(filterType);
        }
    }

    /**
     * 获取音频降噪最大级别
     *
     * @return
     */
    public static int getAudioNsMaxLevel() {
        // A fixed upper bound that is not queried from the hub; setAudioNsLevel validates against
        // this value.
        return 3;
    }

    /**
     * 设置音频降噪级别
     *
     * @param level 0 到 {@link #getAudioNsMaxLevel()}
     * @return true 成功, false失败
     */
    public static boolean setAudioNsLevel(int level) {
        // The range 0..3 is checked here before the hub is called, so out-of-range levels return
        // false without reaching the hub. Because of short-circuit evaluation, the hub call
        // happens only for valid levels.
        return level >= 0 && level <= getAudioNsMaxLevel() && RecorderHub.getInstance().setAudioNsLevel(level);
    }

    /**
     * 设置麦克风音量系数
     *
     * @return
     */
    public static boolean setMicFactor(int factor) {
        return RecorderHub.getInstance().setVolume(factor);
    }

    /**
     * 是否启动混音
     *
     * @param opened true 允许混音
     */
    public static void enableMixAudio(boolean opened) {
        RecorderHub.getInstance().setEchoEnabled(opened);
    }

    /**
     * 是否支持混音
     *
     * @return true 允许混音
     */
    public static boolean isEnableMixAudio() {
        return RecorderHub.getInstance().isEnableMixAudio();
    }

    /**
     * add mixAudioMusic
     *
     * @param music
     * @return
     */
    public static boolean addMusic(Music music) {
        return RecorderHub.getInstance().setMusic(music);
    }

    /**
     * remove music
     *
     * @param music
     * @return
     */
    public static boolean removeMusic(Music music) {
        return RecorderHub.getInstance().removeMusic(music);
    }

    /**
     * 清空混音
     *
     * @return
     */
    public static boolean clearMusic() {
        return RecorderHub.getInstance().clearMusic();
    }

    /**
     * 获取当前采集资源
     *
     * @return
     */
    public static MediaObject getCameraMedia() {
        return RecorderHub.getInstance().getMediaObject();
    }

    /**
     * 增加背景媒体
     *
     * @param bg
     * @return
     */
    public static RecorderMediaObjectCtrl addBackgroundMediaObject(MediaObject bg) {
        // Passes true so that the object is added as a background media object.
        return RecorderHub.getInstance().addMediaObject(bg, true);
    }

    /**
     * 删除媒体
     *
     * @param mb
     * @return
     */
    public static boolean removeMediaObject(MediaObject mb) {
        return RecorderHub.getInstance().removeMediaObject(mb);
    }

    /**
     * 清除所有MediaObject
     */
    public static boolean clearMediaObjects() {
        return RecorderHub.getInstance().clearMediaObjects();
    }

    /**
     * 添加AE片段
     *
     * @param aeInfo
     * @return
     */
    public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo aeInfo) {
        return addAEFragment(aeInfo, null);
    }

    /**
     * 添加AE片段
     *
     * @param aeInfo
     * @param parameter
     * @return
     */
    public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo aeInfo,
                                                       RecorderAEFragmentCtrl.Parameters parameter) {
        return RecorderHub.getInstance().addAEFragment(aeInfo, parameter);
    }

    /**
     * 删除AE片段
     *
     * @param aeInfo
     * @return
     */
    public static boolean removeAEFragment(AEFragmentInfo aeInfo) {
        return RecorderHub.getInstance().removeAEFragment(aeInfo);
    }

    /**
     * 清除AE片段
     *
     * @return
     */
    public static boolean clearAEFragments() {
        // Clears the AE fragments but keeps their cache files; use clearAllResource(true) to
        // remove those as well.
        return RecorderHub.getInstance().clearAEFragments(false);

    }

    /**
     * 添加混合特效
     *
     * @param blendEffectObject
     * @return
     */
    public static RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject blendEffectObject) {
        return RecorderHub.getInstance().addBlendEffect(blendEffectObject);
    }

    /**
     * 删除混合特效
     *
     * @param blendEffectObject
     * @return
     */
    public static boolean removeBlendEffect(BlendEffectObject blendEffectObject) {
        return RecorderHub.getInstance().removeBlendEffect(blendEffectObject);
    }

    /**
     * Emits the particle effect over the camera picture (centred on its gravity or centre point).
     */
    public static RecorderParticleEffectCtrl addPartilce(Particle particle) {
        return RecorderHub.getInstance().addParticle(particle);
    }

    public static boolean clearParticleEffects() {
        return RecorderHub.getInstance().clearParticleEffects();
    }

    /**
     * 清空混合特效
     *
     * @return
     */
    public static boolean clearBlendEffects() {
        return RecorderHub.getInstance().clearBlendEffects();
    }

    public static RecorderFilterEffectCtrl addFilterEffect(EffectInfo effectInfo) {
        return RecorderHub.getInstance().addFilterEffect(effectInfo);
    }

    public static boolean removeFilterEffect(EffectInfo effectInfo) {
        return RecorderHub.getInstance().removeFilterEffect(effectInfo);
    }

    public static boolean clearFilterEffects() {
        return RecorderHub.getInstance().clearEffects();
    }

    /**
     * 清除所有资源，包括AE片段、滤镜特效、媒体、混合特效和混音
     */
    public static void clearAllResource() {
        // Clears everything but keeps the AE cache files.
        clearAllResource(false);
    }

    /**
     * 清除所有资源，包括AE片段、滤镜特效、媒体、混合特效和混音
     */
    public static void clearAllResource(boolean clearCacheFile) {
        // The cache-file flag reaches only the AE fragment clear; the other resources are cleared
        // the same way whatever the flag is. Each clear's boolean result is discarded.
        RecorderHub.getInstance().clearAEFragments(clearCacheFile);
        clearFilterEffects();
        clearMediaObjects();
        clearBlendEffects();
        clearMusic();
    }

    /**
     * 录制源类型 摄像头
     */
    public final static int RECORDER_SOURCE_TYPE_CAMERA = 0;
    /**
     * 录制源类型 自定义录制源
     */
    public final static int RECORDER_SOURCE_TYPE_CUSTOM = 2;
}
