/*
 * Serves as one shared front end for a camera and video recorder, with four kinds of source
 * tracked in `state`: the camera view (0), a camera view that also reports to an external-source
 * callback (3), playback of a VirtualVideoView (1) and a custom source (2). initialize has to run
 * first: it sets up storage paths, native libraries and the licence. After that, attach,
 * attachVirtualVideo or getCustomSource picks a mode, and reset goes back to mode -1. Most setters
 * keep their value in a field or in the shared config and pass it on to the camera view when one
 * exists. The filter name and source volume are applied again each time a prepare report is sent.
 * Reports to the client go to the main looper, through uiHandler or the camera view's own queue.
 */
package com.alvaza.recorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import android.hardware.Camera;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.tradplus.ads.CameraUtils;
import com.tradplus.ads.FileLogger;
import com.alvaza.base.auth.LiveUtils;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.DeviceSupportUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.IRecorderExtSourceCallBack;
import com.alvaza.recorder.api.IRecorderInfoCallBack;
import com.alvaza.recorder.api.IRecorderPreivewCallBack;
import com.alvaza.recorder.api.IRecorderSourceCustom;
import com.alvaza.recorder.api.IRecorderTextureCallBack;
import com.alvaza.recorder.api.OSDBuilder;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.AudioParams;
import com.alvaza.recorder.modal.VideoConfig2;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.JellyBeanHelper;
import com.alvaza.utils.render.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

public class RecorderHub {

    /**
     * ensureConfig makes this config again if it is ever null, so callers go through ensureConfig
     * and not the field.
     */
    private InternalRecorderConfig internalConfig = new InternalRecorderConfig();
    private Context appContext;
    private IRecorderCallBack callBack;
    /**
     * Runs on the main looper, so every post and message below reaches the client on the UI
     * thread. Message 1 carries the status pair from postStatus. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // callBack is read when the message is handled, not when it is sent, so a reset in
            // between drops the status.
            if (message.what == 1 && callBack != null) {
                callBack.onGetRecordStatus(message.arg1, message.arg2, 0);
            }
            return false;
        }
    });
    // -1: none, 0: camera, 1: a VirtualVideoView's playback, 2: custom source, 3: external source
    private int state = -1;

    // watermark
    private Watermark watermark;
    /**
     * Only stored here; hasOsdBuilder tells whether one is set, and reset clears it.
     */
    private OSDBuilder osdBuilder;
    private CustomRecorderSource customSource;
    private PlaybackRecorderSource playbackSource;

    /**
     * Kept in the range 0 to 1 by setSourceVolume and applied again by dispatchPrepared, so a
     * value set before the source is ready still takes effect.
     */
    private float sourceVolume = 1.0f;
    /**
     * Recorded time in milliseconds, set by setDuration; a value above zero makes isResuming true.
     */
    private long duration;
    /**
     * Set when resetDuration is called during a recording; postRecordEnd clears it and performs
     * the reset.
     */
    private boolean resetPending;
    /**
     * Handed to AlvaZaAuth.init during initialize.
     */
    private String authSource;
    /**
     * Created on demand by getMusicPlayer; reset drops the reference without clearing the player.
     */
    private MusicPlayerManager musicPlayer;
    private int defaultMode = 3;

    private boolean debugEnabled;
    /**
     * The parent passed to attach. Its children are removed on attach and on reset, and release
     * takes the camera view out of it.
     */
    private ViewGroup container;
    private boolean textureEnabled;
    private boolean textureFlipped;
    /**
     * The last name passed to applyFilter; dispatchPrepared applies it again to a new source.
     */
    private String filterName;

    /**
     * Null until attach succeeds with camera permission. Most methods check it and return a
     * default (false, null, 0 or -1) when there is none.
     */
    private CameraRecorderView cameraView;
    private IRecorderInfoCallBack infoCallBack;

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static RecorderHub instance;

    private boolean audioEnabled = true;
    private boolean echoEnabled = true;

    private RecorderHub() {
    }

    /**
     * Returns false only when appKey is empty. An empty or missing secret still goes on to
     * AlvaZaAuth, and the method then returns true.
     */
    private boolean initAuth(String appKey, String appSecret) {
        if (TextUtils.isEmpty(appKey)) {
            Log.e("RecorderCore", "appkey or appSecret is null");
            return false;
        }
        String liveSecret = appSecret;
        // Only the live module gets a secret cut to its first 32 characters; AlvaZaAuth receives
        // the full one.
        if (!TextUtils.isEmpty(appSecret) && appSecret.length() > 32) {
            liveSecret = appSecret.substring(0, 32);
        }

        // appContext has to be set before this call, which is why initialize assigns it before
        // calling initAuth.
        AlvaZaAuth.init(appContext, appKey, appSecret, authSource);
        try {
            // The live module is set up only when this class can be loaded. Any exception from the
            // lookup or from initApp is swallowed, and the result stays true.
            Class.forName("okhttp3.z");
            LiveUtils.initApp(appContext, appKey, liveSecret);
        } catch (Exception e) {
        }
        return true;
    }

    public void setOsdBuilder(OSDBuilder osdBuilder) {
        this.osdBuilder = osdBuilder;
    }

    public boolean hasOsdBuilder() {
        return osdBuilder != null;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    /**
     * With a camera view, the watermark is refreshed at once. Without one, it is only stored and
     * read later through getWatermark.
     */
    public void setWatermark(Watermark be) {
        this.watermark = be;
        if (cameraView != null)
            cameraView.updateWatermark();
    }

    /**
     * A null config is ignored. Otherwise its settings are copied into the shared config and then
     * adjusted for the device.
     */
    public void applyConfig(RecorderConfig config) {

        if (config != null) {
            ensureConfig().applyChange(config);
            // Caps the frame rate at 30 fps: a request for 60 becomes 30, and 24 stays 24.
            ensureConfig().setVideoFrameRate(Math.min(30, config.getVideoFrameRate()));
            int videoWidth = config.getVideoWidth();
            int videoHeight = config.getVideoHeight();
            VideoConfig2 videoConfig = ensureConfig().getVideoConfiguration();
            // On Jelly Bean MR2 and later, a non-square output gets a 1280x720 capture on KitKat
            // and later, or 640x480 on older releases; a square output gets 1280x960. In every
            // case the output size is the requested one. Example: 720x1280 on KitKat gives a
            // 1280x720 capture with a 720x1280 output.
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                if (videoHeight != videoWidth) {

                    if(CoreUtils.hasKitKat()){
                        videoConfig.setResolution(1280, 720);
                    }else{
                        videoConfig.setResolution(640, 480);
                    }
                } else {
                    videoConfig.setResolution(1280, 960);
                }
                videoConfig.setSize(videoWidth, videoHeight);
            } else {
                // Before Jelly Bean MR2 the capture is fixed at 1280x960, and the output keeps the
                // config's current width and height instead of the requested ones.
                videoConfig.setResolution(1280, 960);
                videoConfig.setSize(
                        videoConfig.getWidth(), videoConfig.getHeight());
            }

            // Hardware encoding is turned off when the key-frame time is 0 and the device cannot
            // encode every frame as a key frame. Otherwise it needs both Jelly Bean MR2 and the
            // config's own flag.
            if (internalConfig.getKeyFrameTime() == 0 && !DeviceSupportUtils.checkSupportAllKeyFrame()) {
                internalConfig.setEnableHW(false);
            } else {
                internalConfig.setEnableHW(CoreUtils.hasJELLY_BEAN_MR2() && config.isEnableHW());
            }
        }
    }

    /**
     * False when there is no camera view or no recorder yet.
     */
    public boolean isPaused() {
        return cameraView != null && cameraView.getRecorder() != null && cameraView.getRecorder().isPaused();
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    IRecorderTextureCallBack getTextureCallBack() {
        return textureCallBack;
    }

    /**
     * The source mode: -1 none, 0 camera, 1 playback, 2 custom, 3 external.
     */
    int getMode() {
        return state;
    }

    public float getSourceVolume() {
        return sourceVolume;
    }

    InternalRecorderConfig ensureConfig() {
        if (internalConfig == null) {
            internalConfig = new InternalRecorderConfig();
        }
        return internalConfig;
    }

    /**
     * If StoragePaths fails, the method returns false before anything else is set up. The
     * JellyBeanHelper and ExImageReader setups run only when hardware is false, on Jelly Bean and
     * KitKat or later. The three native inits always run before the licence check, whose result
     * becomes the return value.
     */
    public boolean initialize(Context context, String appKey, String appSecret, String library, String authSource, boolean hardware) {
        try {
            StoragePaths.init(context, new File(library));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        // The application context is kept, so the shared hub holds no reference to an Activity
        // passed in.
        appContext = context.getApplicationContext();
        this.authSource = authSource;
        CoreUtils.init(appContext);
        CpuInfoReader.readCpuAllInfo();
        if (CoreUtils.hasJellyBean() && !hardware) {
            JellyBeanHelper.init(context, null);
        }
        if (CoreUtils.hasKitKat() && !hardware) {
            ExImageReader.native_init();
        }

        RecorderPreviewUtil.native_init();
        Recorder.native_init();
        RecordMediaPlayer.native_init();
        return initAuth(appKey, appSecret);
    }

    /**
     * A value pair whose equality and hash use both fields, so it can be used as a map key.
     */
    public static class IntPair {
        public IntPair(int key, int value) {
            this.first = key;
            this.second = value;
        }

        public int first;
        public int second;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof IntPair))
                return false;
            IntPair rhs = (IntPair) o;
            return first == rhs.first && second == rhs.second;
        }

        @Override
        public int hashCode() {
            // For example, (1, 2) hashes to 32715. Large values wrap around in int arithmetic, but
            // equal pairs still get equal hashes.
            return first * 32713 + second;
        }
    }

    private IRecorderPreivewCallBack previewCallBack;
    private IRecorderTextureCallBack textureCallBack;

    /**
     * Returns the same config object that ensureConfig holds, so changes made through it reach the
     * hub.
     */
    public RecorderConfig getConfig() {
        return ensureConfig();
    }

    public void setCameraMode(int mode) {
        if (cameraView != null) {
            cameraView.setCameraMode(mode);
        }
    }

    /**
     * Modes 0 and 3 ask the camera view, mode 2 asks the custom source, mode 1 is ready once its
     * playback source is made, and any other mode is
     * never ready.
     */
    public boolean isPreviewReady() {
        // In mode 0 or 3 with no camera view, none of the branches below match, so the result is
        // false.
        if (state == 0 || state == 3) {
            if (cameraView != null) {
                return cameraView.isPreviewReady();
            }
        }
        if (state == 2) {
            if (customSource != null) {
                return customSource.isReady();
            }
        }
        if (state == 1) {
            return playbackSource != null;
        }
        return false;
    }

    /**
     * True only while the camera view has an open Camera.
     */
    public boolean isCameraRunning() {
        return cameraView != null ? cameraView.getCamera() != null : false;
    }

    public boolean isTouchEnabled() {
        if (cameraView != null) {
            return cameraView.isEnabled();
        }
        return false;
    }

    /**
     * Returns the camera view's result; without a view the torch is not touched and the result is
     * false.
     */
    public boolean setFlashEnabled(boolean enabled) {
        if (cameraView != null) {
            return cameraView.setTorch(enabled);
        }
        return false;
    }

    public boolean isFlashEnabled() {
        if (cameraView != null) {
            return cameraView.isTorchOn();
        }
        return false;
    }

    /**
     * Returns -1 when there is no camera view.
     */
    public int getCameraId() {
        if (cameraView != null) {
            return cameraView.getCameraId();
        }
        return -1;
    }


    public boolean isBeautifyEnabled() {
        return ensureConfig().isEnableBeautify();
    }

    /**
     * The flag is kept in the config, so it survives without a view. With a view, skin beautifying
     * is switched on the view's visual filter at once.
     */
    public void setBeautifyEnabled(boolean enabled) {
        ensureConfig().setEnableBeautify(enabled);
        if (cameraView != null) {
            cameraView.getPreviewUtil().getFilterVisual().enableSkinBeauty(enabled);
        }
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        if (cameraView != null) {
            cameraView.setSkinBeauty(skinBeauty);
        }
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        if (cameraView != null) {
            cameraView.setFaceAdjustment(faceAdjustment);
        }
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra extra) {
        if (cameraView != null) {
            cameraView.setFaceAdjustmentExtra(extra);
        }
    }

    public void setToneList(List<VisualFilterConfig> tones) {
        if (cameraView != null) {
            cameraView.setToneList(tones);
        }
    }

    public void setCameraZoomHandler(ICameraZoomHandler handler) {
        if (cameraView != null) {
            cameraView.setZoomHandler(handler);
        }
    }

    /**
     * The value is stored first, so without a view it is kept and true is returned. With a view,
     * the result comes from applying it to the open camera.
     */
    public boolean setExposureCompensation(int ev) {
        ensureConfig().setExposureCompensation(ev);
        if (cameraView != null) {
            return CameraUtils.setExposureCompensation(cameraView.getCamera(), ev);
        }
        return true;
    }

    public int getExposureCompensation() {
        return ensureConfig().getExposureCompensation();
    }


    /**
     * Both bounds are 0 until a camera view has parameters, so the range reads as 0 to 0 before
     * the camera opens.
     */
    public int getMinExposureCompensation() {
        if (cameraView != null && cameraView.getCameraParameters() != null) {
            return cameraView.getCameraParameters().getMinExposureCompensation();
        }
        return 0;
    }

    public int getMaxExposureCompensation() {
        if (cameraView != null && cameraView.getCameraParameters() != null) {
            return cameraView.getCameraParameters().getMaxExposureCompensation();
        }
        return 0;
    }

    /**
     * "none", in any letter case, is passed on as a null filter. Unlike applyFilter, the name is
     * not stored, so dispatchPrepared does not apply it again, and nothing happens without a view.
     */
    public void setFilter(String filter) {
        if (cameraView != null && "none".equalsIgnoreCase(filter)) {
            cameraView.setFilter((String) null);
        } else if (cameraView != null) {
            cameraView.setFilter(filter);
        }
    }

    /**
     * With a view, the music player is pointed at the view's current recorder again, so it picks
     * up the new setting.
     */
    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
        if (cameraView != null) {
            getMusicPlayer().updateRecorder(cameraView.getRecorder());
        }
    }

    /**
     * Read back through isEnableMixAudio.
     */
    public void setEchoEnabled(boolean enabled) {
        this.echoEnabled = enabled;
    }

    /**
     * In the range 0 to 500 after setVolume; it starts at 100.
     */
    public int getVolume() {
        return volume;
    }

    MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    /**
     * With a view, the recorder's settings are synced so the new type is used.
     */
    public void setMusicFilterType(MusicFilterType musicFilterType) {
        this.musicFilterType = musicFilterType;
        if (cameraView != null) {
            cameraView.syncRecorderConfig();
        }
    }

    /**
     * Also switches LogUtil's debug logging for the whole process.
     */
    public void setDebug(boolean debug) {
        this.debugEnabled = debug;
        LogUtil.enableDebug(debug);
    }

    public boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Allowed only with no mode or when already in mode 2. Any other mode gets a -202 prepare
     * report and a null result. The report goes to the callback set earlier, because this method
     * does not set one.
     */
    public IRecorderSourceCustom getCustomSource(Context context) {
        if (state != -1 && state != 2) {
            notifyPrepared(-202, null);
            return null;
        }
        // Only the first switch from no mode reports onPrepared(1). Later calls return the same
        // source without a new report.
        boolean firstCreate = state == -1;
        state = 2;
        try {
            if (customSource == null) {
                customSource = new CustomRecorderSource(context);
            }
            return customSource;
        } finally {
            // The report is posted through uiHandler, so the client receives it after this method
            // has returned the source.
            if (firstCreate) {
                notifyPrepared(1, null);
            }
        }
    }

    /**
     * Records the playback of a VirtualVideoView (mode 1). Allowed with no mode or already in mode
     * 1; otherwise -202 is reported through the given callback's onPrepared, as for the custom
     * source. Another view replaces the source; the callback then gets onPrepared(1), or -401 when
     * the licence check refuses, as the camera's prepare reports.
     */
    public void attachVirtualVideo(VirtualVideoView view, final IRecorderCallBack callback) {
        if (view == null) {
            throw new NullPointerException("RecorderCore got null view.");
        }
        // Leaves the current mode, callback and source untouched; only the given callback hears
        // about the refusal.
        if (state != -1 && state != 1) {
            if (callback != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPrepared(-202, null);
                    }
                });
            }
            return;
        }
        this.callBack = callback;
        state = 1;
        // The same view keeps its existing source. A different view has the old source released
        // before the new one is made.
        if (playbackSource == null || !playbackSource.isAttachedTo(view)) {
            if (playbackSource != null) {
                playbackSource.release();
            }
            playbackSource = new PlaybackRecorderSource(view);
        }
        // Uses the same licence check as the camera path.
        if (checkAuthorization()) {
            notifyPrepared(1, null);
        } else {
            notifyPrepared(-401, "Auth failed");
        }
    }

    /**
     * Creates the hub on the first call and returns that same one afterwards.
     */
    public static RecorderHub getInstance() {
        if (instance == null) {
            instance = new RecorderHub();
        }
        return instance;
    }

    private MusicFilterType musicFilterType = null;
    /**
     * musicVolume starts at -1 and volume at 100; getMusicVolume and getVolume return them
     * unchanged.
     */
    private int musicVolume = -1, volume = 100;

    int getMusicVolume() {
        return musicVolume;
    }

    /**
     * Unlike setVolume, the value is not clamped, and the result is always true.
     */
    public boolean setMusicVolume(int volume) {
        this.musicVolume = volume;
        if (cameraView != null) {
            cameraView.syncRecorderConfig();
        }
        return true;
    }

    public boolean setVolume(int volume) {
        // Clamps to 0 to 500: 800 becomes 500, and -5 becomes 0.
        volume = Math.max(0, Math.min(volume, 500));
        this.volume = volume;
        if (cameraView != null) {
            cameraView.applyAudioConfig();
        }
        return true;
    }

    /**
     * assetPaths maps each handed-out id to its source; assetKeys maps the source's hashCode back
     * to that id, so a source already added returns its old id.
     */
    private LinkedHashMap<String, String> assetPaths = new LinkedHashMap<>();
    private SparseArray<String> assetKeys = new SparseArray<>();
    private int nextAssetId = 111;

    /**
     * Returns a string id for a readable, non-empty source, or null for an empty source or a read
     * failure.
     */
    public String addAsset(Context context, String source) {
        InputStream ins = null;
        try {
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            // Lookup is by hashCode, so a repeated source returns its first id without opening the
            // source again.
            if (!TextUtils.isEmpty(assetKeys.get(source.hashCode()))) {
                return assetKeys.get(source.hashCode());
            }
            if (source.startsWith("asset://") && context != null) {
                String assetName;
                if (source.startsWith("asset:///")) {
                    assetName = source.replace("asset:///", "");
                } else {
                    assetName = source.replace("asset://", "");
                }
                ins = context.getAssets().open(assetName);
            } else {
                ins = new FileInputStream(source);
            }
            // A source that reports no available bytes returns null and uses up no id.
            if (ins.available() > 0) {
                // Ids count up from 111: the first asset gets "111" and the
                // second "112".
                String id = String.valueOf(nextAssetId++);
                assetPaths.put(id, source);
                assetKeys.put(source.hashCode(), id);
                return id;
            }
            return null;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path, and an error during close is ignored.
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Takes an id from addAsset. It removes that id and the hash entry of its source, so adding
     * the same source again gives a new id.
     */
    public boolean removeAsset(String asset) {
        if (!TextUtils.isEmpty(asset) && assetPaths.containsKey(asset)) {
            // Despite its name, key holds the source stored for the id; its hashCode is the key in
            // assetKeys.
            String key = assetPaths.get(asset);
            assetPaths.remove(asset);
            if (key != null && !TextUtils.isEmpty(key)) {
                assetKeys.remove(key.hashCode());
            }
            return true;
        }
        return false;
    }

    public List<String> getAssetList() {
        return null;
    }

    /**
     * nextAssetId is not reset, so ids handed out after a clear carry on from the last one.
     */
    public boolean clearAssets() {
        assetPaths.clear();
        assetKeys.clear();
        return true;
    }

    /**
     * Same as the three-argument attach, with mediaOverlay set to false.
     */
    public void attach(ViewGroup parent, IRecorderCallBack callback) {
        attach(parent, callback, false);
    }

    /**
     * With mediaOverlay the camera's surface is drawn above another surface under it (the
     * editor's player, when a picture-in-picture is recorded over it).
     */
    public void attach(ViewGroup parent, IRecorderCallBack callback, boolean mediaOverlay) {
        if (parent == null) {
            throw new NullPointerException("RecorderCore got null parent.");
        }
        // The callback is set before the view is made, so a permission failure reaches this
        // callback.
        this.callBack = callback;
        this.container = parent;

        // Every child of the parent is removed, not only an earlier camera view.
        this.container.removeAllViews();
        // The previous camera view is released before its replacement is made.
        if (this.cameraView != null) {
            this.cameraView.release();
            this.cameraView = null;
        }

        createCameraView(this.container.getContext());

        // When permission is refused, no view is added, but the mode below is still set.
        if (this.cameraView != null) {
            if (mediaOverlay) {
                this.cameraView.setZOrderMediaOverlay(true);
            }
            this.container.addView(this.cameraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Unlike attachVirtualVideo and getCustomSource, the previous mode is not checked; it is
        // replaced.
        if (callback instanceof IRecorderExtSourceCallBack) {
            state = 3;
        } else {
            state = 0;
        }
    }

    /**
     * From Android M on, the CAMERA permission is checked at run time. If it is missing,
     * onPermissionFailed(-101, "Request permission android.permission.CAMERA") is called at once
     * on the caller's thread, and cameraView stays null. Earlier releases grant it at install, so
     * the view is made directly.
     */
    private void createCameraView(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StringBuilder builder = new StringBuilder();
            builder.append("Request permission ");
            boolean hasAuthority = true;
            if (MiscUtils.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                hasAuthority = false;
                builder.append(Manifest.permission.CAMERA);
            }

            if (!hasAuthority) {
                if (callBack != null) {
                    callBack.onPermissionFailed(-101, builder.toString());
                }
            } else {
                cameraView = new CameraRecorderView(context);
            }
        } else {
            cameraView = new CameraRecorderView(context);
        }
    }

    /**
     * Frees the view and the recorder resources and clears the music. Unlike reset, it keeps the
     * mode, callbacks and sources.
     */
    public void release() {
        if (cameraView != null) {
            // container is set whenever cameraView is, because only attach creates the view, and
            // it sets container first.
            container.removeView(cameraView);
            cameraView.release();
            cameraView = null;
        }
        RecorderCore.clearAllResource(false);
        if (musicPlayer != null) {
            musicPlayer.clear();
        }
    }

    /**
     * Returns false, and never runs the action, when there is no camera view.
     */
    public boolean post(Runnable action) {
        if (cameraView != null) {
            cameraView.runOnRenderThread(action);
            return true;
        }
        return false;
    }

    public void setInfoCallBack(IRecorderInfoCallBack infoCallBack) {
        this.infoCallBack = infoCallBack;
    }

    /**
     * Called on the caller's thread, not posted.
     */
    void dispatchInfo(int what, int extra, Object object) {
        if (infoCallBack != null) {
            infoCallBack.onInfo(what, extra, object);
        }
    }

    /**
     * While a recording runs the reset is deferred via resetPending and applied by
     * postRecordEnd. Otherwise the duration is cleared and the recorder reset at once.
     */
    public void resetDuration() {
        if (isRecording()) {
            resetPending = true;
        } else {
            duration = 0;
            if (cameraView != null) {
                cameraView.flushPreview();
            }
        }
    }

    /**
     * Seconds become whole milliseconds: 2.5 gives 2500, and 0.0004 gives 0, which is handled as a
     * reset. Returns the hub so calls can be chained.
     */
    public RecorderHub setDuration(float seconds) {
        duration = (long) (seconds * 1000);
        if (duration == 0) {
            resetDuration();
        } else {
            if (cameraView != null) {
                cameraView.refreshPreview();
            }
        }
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public int startRecording(String path, String audioFormat, double rate) {
        // Mode 1 with no playback source falls through to the camera checks below.
        if (state == 1 && playbackSource != null) {
            try {
                playbackSource.startRecord(path, audioFormat, rate);
                return 1;
            } catch (RecorderException e) {
                notifyError(e.getErrorCode(), e.getMessage());
                return e.getErrorCode();
            }
        }
        // -28 means no view, a preview that is not ready, or a recording already running; no
        // failure report is sent for it.
        if (cameraView == null || !cameraView.isPreviewReady() || cameraView.isRecorderRunning()) {
            return -28;
        }

        try {
            cameraView.startRecording(path, audioFormat, rate);
            return 1;
        } catch (RecorderException e) {
            notifyError(e.getErrorCode(), e.getMessage());
            return e.getErrorCode();
        }
    }

    /**
     * Returns 1 when a running recording stops, and -1 when the stop fails or nothing is
     * recording.
     */
    public int stopRecording() {
        if (state == 1 && playbackSource != null && playbackSource.isRecording()) {
            return playbackSource.stopRecord() ? 1 : -1;
        }
        if (cameraView != null && cameraView.isPreviewReady() && cameraView.isRecorderRunning()) {
            return cameraView.stopRecording() ? 1 : -1;
        }
        return -1;
    }


    public boolean isSupportedDevice() {
        return CoreUtils.hasJELLY_BEAN_MR2();
    }

    /**
     * Calls the client straight away on the caller's thread, and only while a camera view exists.
     */
    void dispatchRecordBegin(int code, String filepath) {
        if (callBack != null && cameraView != null) {
            callBack.onRecordBegin(code, filepath);
        }
    }

    /**
     * Posts the begin report to the client.
     */
    void postRecordBegin(final int code, final String filepath) {
        if (callBack != null && (cameraView != null || playbackSource != null)) {
            postToView(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the posted runnable runs, because reset may have cleared
                    // the callback in between.
                    if (callBack != null) {
                        callBack.onRecordBegin(code, filepath);
                    }
                }
            });
            // A code of 1 or more with a camera view refreshes the preview at once, not through
            // the post.
            if (code >= 1 && cameraView != null) {
                cameraView.refreshPreview();
            }
        }
    }

    /**
     * The camera view's queue, or the UI thread's when a playback is recorded.
     */
    private void postToView(Runnable r) {
        if (cameraView != null) {
            cameraView.post(r);
        } else {
            uiHandler.post(r);
        }
    }

    /**
     * Posts the end report to the client.
     */
    void postRecordEnd(final int status, final String filepath) {
        if (callBack != null && (cameraView != null || playbackSource != null)) {
            postToView(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onRecordEnd(status, filepath);
                    }
                }
            });
        }

        // A reset deferred by resetDuration happens here, whether or not a callback exists.
        if (resetPending) {
            resetPending = false;
            duration = 0;
            if (cameraView != null) {
                cameraView.flushPreview();
            }
        }
    }


    /**
     * Delivered to uiHandler's handleMessage as message 1.
     */
    void postStatus(int arg1, int arg2) {
        uiHandler.obtainMessage(1, arg1, arg2).sendToTarget();
    }

    /**
     * Posts onRecordFailed on the UI thread; nothing is posted when no callback is set.
     */
    void notifyError(final int code, final String message) {
        if (callBack != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onRecordFailed(code, message);
                    }
                }
            });
        }
    }


    /**
     * A null callback turns the texture output off; the flip flag is stored either way.
     */
    public void setTextureCallBack(IRecorderTextureCallBack callBack, boolean flip) {
        this.textureCallBack = callBack;
        updateTexture(callBack!=null,flip);
    }

    private void updateTexture(boolean textureEnable,boolean textureFlip){
        this.textureEnabled = textureEnable;
        this.textureFlipped = textureFlip;
        if (cameraView != null) {
            cameraView.updateTexture(textureEnable, textureFlip);
        }
    }

    /**
     * Both a callback and the enabled flag are needed.
     */
    public boolean hasTextureCallback() {
        return textureCallBack != null && textureEnabled;
    }

    public boolean isTextureFlipped() {
        return textureFlipped;
    }

    /**
     * Returns the native layer's result code unchanged.
     */
    public int encryptVideo(String videoPath) {
        return Recorder.apiRDVideoEncypt(videoPath);
    }

    public int isEncryptedVideo(String videoPath) {
        return Recorder.apiIsRDEncyptVideo(videoPath);
    }

    public boolean isPlaying() {
        // In mode 0 with no view, isPreviewReady is false, so cameraView is not used while null.
        // Mode 1 always gives false.
        if (state == 0 || (state == 3 && cameraView != null)) {
            if (isPreviewReady()) {
                return cameraView.getCamera() != null;
            }
            return false;
        }
        if (state == 2 && customSource != null) {
            return customSource.isRecording();
        }
        return false;
    }

    /**
     * Keeps the name so dispatchPrepared applies it again. A null name is passed on to the view as
     * is.
     */
    public void applyFilter(String filterName) {
        this.filterName = filterName;
        if (cameraView != null) {
            cameraView.setFilter(filterName);
        }
    }

    public void setCameraZoom(int x, int y, double zoom) {
        if (cameraView != null) {
            cameraView.setZoom(x, y, zoom);
        }
    }

    public MediaObject getMediaObject() {
        if (cameraView != null)
            return cameraView.getCameraMedia();
        return null;
    }

    public void setMusicSource(String path, String lrc, double start) {
        // Clamps the start to 0.1 to 10.0: 0 becomes 0.1, and 15 becomes 10.
        start = Math.max(0.1, Math.min(10.0, start));
        if (state == 0 || (state == 3 && cameraView != null)) {
            try {
                // A null lyrics path becomes an empty string for the camera; the custom source
                // below gets lrc as it was given.
                String lrcPath = lrc == null ? "" : lrc;
                // Points the music player at the view's current recorder before the track is
                // added.
                setAudioEnabled(audioEnabled);
                cameraView.addMusicSource(path, lrcPath, start);
            } catch (final RecorderException e) {
                notifyError(e.getErrorCode(), e.getMessage());
                FileLogger.logThrowable(e);
            } catch (Exception e) {
                FileLogger.logThrowable(e);
            }
        } else if (state == 2 && customSource != null) {
            try {
                customSource.addMusicSource(path, lrc, start);
            } catch (final RecorderException e) {
                if (callBack != null) {
                    notifyError(e.getErrorCode(), e.getMessage());
                }
            }
        }
    }

    public void setTouchEnabled(boolean enabled) {
        if (cameraView != null) {
            cameraView.setEnabled(enabled);
        }
    }

    /**
     * Creates the music player if there is none yet.
     */
    public boolean isMusicEnabled() {
        return getMusicPlayer().isEnabled();
    }

    public boolean switchCamera() {
        if (cameraView != null) {
            return cameraView.switchCamera();
        }
        return false;
    }

    public void focusAt(int x, int y, final AutoFocusCallback cb) {
        if (cameraView != null) {
            cameraView.focusAt(false, x, y, cb);
        }
    }

    /**
     * Returns the hub to no mode and drops callbacks, sources and the view. Assets, watermark,
     * volumes, noise level and the config are kept. An exception in any step is swallowed, and the
     * steps after it are skipped.
     */
    public void reset() {
        try {
            state = -1;
            // Drops status messages and posted reports that have not run yet.
            uiHandler.removeCallbacksAndMessages(null);
            musicPlayer = null;
            duration = 0;
            resetPending = false;
            filterName = null;
            sourceVolume = 1.0f;
            previewCallBack = null;
            // Clears the texture flags and tells the view before the view is released below.
            setTextureCallBack(null, false);
            infoCallBack = null;
            // With the callback cleared first, reports raised while the sources are released below
            // find no client.
            callBack = null;

            if (customSource != null) {
                customSource.release();
                customSource = null;
            }
            if (playbackSource != null) {
                playbackSource.release();
                playbackSource = null;
            }
            if (cameraView != null) {
                // Removes runnables still queued on the view, such as record begin and end
                // reports.
                if(cameraView.getHandler() != null){
                    cameraView.getHandler().removeCallbacksAndMessages(null);
                }
                cameraView.release();
                cameraView = null;
            }
            osdBuilder = null;
            if (container != null) {
                container.removeAllViews();
                container = null;
            }
        } catch (Exception e) {
        }

    }

    public boolean isRecording() {
        // In mode 1, only the playback source counts; in the other modes, the camera view's
        // recorder does.
        if (state == 1) {
            return playbackSource != null && playbackSource.isRecording();
        }
        return cameraView != null && cameraView.isRecorderRunning();
    }

    public boolean isFrontFacing() {
        if (cameraView != null) {
            return cameraView.isFrontFacing();
        }
        return false;
    }

    /**
     * False when there is no view or a shot is already in progress; otherwise it returns the
     * view's result.
     */
    public boolean takeShot(boolean hide, String filename, int width, int height, int code) {
        if (cameraView != null) {
            if (cameraView.isShotInProgress()) {
                return false;
            }
            return cameraView.takePicture(hide, filename, width, height, code);
        }
        return false;
    }

    /**
     * A null callback gives false without taking a shot. A shot already in progress calls
     * onShotFailed(-7) at once on the caller's thread.
     */
    public boolean takeShotWithCallback(boolean hide, final ShotPictureCallBack cb) {
        if (cameraView != null && cb != null) {
            if (cameraView.isShotInProgress()) {
                cb.onShotFailed(-7, "shooting...");
                return false;
            }
            cameraView.takePicture(hide, cb);
            return true;
        }
        return false;
    }

    void postScreenShot(final int code, final String path) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a callback that implements IRecorderCallBackShot receives screenshot
                // results.
                if (callBack != null && callBack instanceof IRecorderCallBackShot) {
                    ((IRecorderCallBackShot) callBack).onScreenShot(code, path);
                }
            }
        });
    }

    /**
     * Only 1 (expired) and -1 (not available) refuse, each with a log line. 0 and any other value
     * allow, so 2 gives true.
     */
    static boolean checkAuthorization() {
        int auth = AlvaZaAuth.enableEditorBase();
        if (auth == 0) {
            return true;
        } else if (auth == 1) {
            Log.e("RecorderCore", "This feature has expired, please contact us!");
            return false;
        } else if (auth == -1) {
            Log.e("RecorderCore", "This feature is not yet available!");
            return false;
        }
        return true;
    }

    private void notifyPrepared(final int status, final String error) {
        // No texture is passed with this report.
        dispatchPrepared(status, error, null);
    }

    void dispatchPrepared(final int status, final String error, final SurfaceTexture texture) {
        // The filter and source volume are applied again on the caller's thread before the report
        // is posted.
        applyFilter(filterName);
        setSourceVolume(sourceVolume);
        if (callBack != null && uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        // External-source callbacks also receive the SurfaceTexture; others get
                        // only the status and error.
                        if (callBack instanceof IRecorderExtSourceCallBack) {
                            ((IRecorderExtSourceCallBack) callBack).onPrepared(status, error, texture);
                        } else {
                            callBack.onPrepared(status, error);
                        }
                    }
                }
            });
        }
    }

    void notifyCamera(final int error,final String filepath) {
        if (callBack != null && uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onCamera(error, filepath);
                    }
                }
            });
        }
    }

    IRecorderPreivewCallBack getPreviewCallBack() {
        return previewCallBack;
    }

    public void setSourceVolume(float sourceVolume) {
        // Clamps to 0 to 1: 1.5 becomes 1.0, and -0.2 becomes 0.
        this.sourceVolume = sourceVolume = Math.max(0.0f, Math.min(sourceVolume, 1.0f));
        if (cameraView != null) {
            cameraView.setSourceVolume(sourceVolume);
        }
    }


    /**
     * Each call points the player at the current view's preview, so a player made before attach
     * follows the new view.
     */
    public MusicPlayerManager getMusicPlayer() {
        if (musicPlayer == null) {
            musicPlayer = new MusicPlayerManager();
        }
        if (cameraView != null) {
            RecorderPreviewUtil previewUtil = cameraView.getPreviewUtil();
            musicPlayer.setPreviewUtil(previewUtil);
        }
        return musicPlayer;
    }

    public boolean setMusic(Music music) {
        return getMusicPlayer().add(music);
    }

    public boolean removeMusic(Music music) {
        return getMusicPlayer().remove(music);
    }

    public void setPreviewCallBack(IRecorderPreivewCallBack previewCallBack) {
        this.previewCallBack = previewCallBack;
    }

    public RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo info, RecorderAEFragmentCtrl.Parameters ctrl) {
        if(cameraView != null){
            return cameraView.startAEFragment(info, ctrl);
        }
        return null;
    }

    public boolean applyAEFragment(AEFragmentInfo info) {
        if(cameraView != null){
            return cameraView.updateAEFragment(info);
        }
        return false;
    }

    public boolean finishRecording(boolean resetCamera) {
        if(cameraView != null){
            return cameraView.finishRecording(resetCamera);
        }
        return false;
    }

    /**
     * The effect and overlay methods from here on forward to the camera view. Without a view they
     * return null or false, and nothing is kept for a later view.
     */
    public RecorderMediaObjectCtrl addMediaObject(MediaObject object, boolean multi) {
        if(cameraView != null){
            return cameraView.addMediaObject(object, multi);
        }
        return null;
    }

    public boolean applyMediaObject(MediaObject object) {
        if(cameraView != null){
            return cameraView.updateMediaObject(object);
        }
        return false;
    }

    public boolean clearMediaObjects() {
        if (cameraView != null){
            return cameraView.clearMediaObjects();
        }
        return false;
    }

    public RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject object) {
        if(cameraView != null){
            return cameraView.addBlendEffect(object);
        }
        return null;
    }

    public boolean removeBlendEffect(BlendEffectObject object) {
        if(cameraView != null){
            return cameraView.removeBlendEffect(object);
        }
        return false;
    }

    public RecorderParticleEffectCtrl addParticle(Particle particle) {
        if (cameraView != null) {
            return cameraView.addParticle(particle);
        }
        return null;
    }

    public boolean clearParticleEffects() {
        if (cameraView != null) {
            return cameraView.clearParticleEffects();
        }
        return false;
    }

    public boolean isCameraInitialized() {
        if(cameraView != null){
            return cameraView.isPreviewReady();
        }
        return false;
    }

    public RecorderFilterEffectCtrl addFilterEffect(EffectInfo info) {
        if(cameraView != null)
            return cameraView.addFilterEffect(info,0);
        return null;
    }

    public boolean removeFilterEffect(EffectInfo info) {
        if(cameraView != null){
            return cameraView.removeFilterEffect(info);
        }
        return false;
    }

    public boolean clearEffects() {
        if(cameraView != null){
            return cameraView.clearFilterEffects();
        }
        return false;
    }

    /**
     * A camera preview size; CameraUtils picks these from the sizes the camera lists.
     */
    public static class PreviewSize {
        public int width;
        public int height;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The camera picture's size (the capture resolution).
     */
    public int getPreviewWidth() {
        return ensureConfig().getCaptureWidth();
    }

    public int getPreviewHeight() {
        return ensureConfig().getCaptureHeight();
    }

    /**
     * The camera's parameters, read and set through the view while its camera is open.
     */
    private CameraParamsController getCameraParams() {
        // A new controller is made on each call and bound to whatever Camera the view has open at
        // that moment.
        if (cameraView == null) {
            return null;
        }
        CameraParamsController params = new CameraParamsController(cameraView);
        params.setCamera(cameraView.getCamera());
        return params;
    }

    /**
     * Null when there is no camera view.
     */
    public List<String> getSupportedWhiteBalance() {
        CameraParamsController params = getCameraParams();
        return params != null ? params.getSupportedWhiteBalance() : null;
    }

    public String getWhiteBalance() {
        CameraParamsController params = getCameraParams();
        return params != null ? params.getWhiteBalance() : null;
    }

    /**
     * False when there is no camera view or the controller refuses the value.
     */
    public boolean setWhiteBalance(String value) {
        CameraParamsController params = getCameraParams();
        return params != null && params.setWhiteBalance(value);
    }

    /**
     * 0 when there is no camera view.
     */
    public int getCameraOrientation() {
        return cameraView != null ? cameraView.getCameraOrientation() : 0;
    }

    public void cameraAutoFocus() {
        if (cameraView != null) {
            cameraView.autoFocusCenter();
        }
    }

    /**
     * Starts at full strength, 1.0; setCustomColorEffect also writes it.
     */
    private float filterValue = 1.0f;

    /**
     * The strength of the lookup filter, kept for a camera view made later.
     */
    public void setFilterValue(float value) {
        filterValue = value;
        if (cameraView != null) {
            cameraView.setFilterIntensity(value);
        }
    }

    public float getFilterValue() {
        return filterValue;
    }

    /**
     * Ids of 111 and up are the filters added with addAsset; the built-in ids (0 to 4) take the
     * filter off. Only the target id is shown, at the given strength.
     */
    public void setCustomColorEffect(int src, int target, double strength) {
        // Target 111 looks up "111", the first asset added, and applies its path. A strength of
        // 0.5 becomes 0.5f. Any id that was never registered gives a null path, which is passed on
        // as a null filter.
        String path = assetPaths.get(String.valueOf(target));
        applyFilter(path);
        setFilterValue((float) strength);
    }

    /**
     * True while a camera view or custom source is being set up and has not reported ready.
     */
    public boolean isPreparing() {
        // A playback source counts as ready at once, so mode 1 with a source gives false here.
        return state != -1 && !isPreviewReady();
    }

    /**
     * Stops the recording without the end report, so the segment is dropped.
     */
    public void cancelRecord() {
        // Does nothing when neither the camera view nor the playback source has a recorder.
        Recorder recorder = getRecorder();
        if (recorder != null) {
            recorder.stopRecord(false);
        }
    }

    /**
     * -1 without a recorder; otherwise the recorder's own result code.
     */
    public int pauseRecord() {
        Recorder recorder = getRecorder();
        return recorder != null ? recorder.pauseRecord() : -1;
    }

    public int continueRecord() {
        Recorder recorder = getRecorder();
        return recorder != null ? recorder.resumeRecord() : -1;
    }

    /**
     * Stored by enableOrientation only.
     */
    private boolean orientationEnabled = true;

    public void enableOrientation(boolean enabled) {
        orientationEnabled = enabled;
    }

    public void setOrientation(int angle) {
        if (cameraView != null) {
            cameraView.setDisplayRotation(angle);
        }
    }

    /**
     * Read by the recorder through getFilterLevel.
     */
    private int nsLevel;

    /**
     * The noise suppression level the recorder's audio filter runs at (0 is off).
     */
    public boolean setAudioNsLevel(int level) {
        // With a view, the recorder's settings are synced so the new level is used; the result is
        // always true.
        nsLevel = level;
        if (cameraView != null) {
            cameraView.syncRecorderConfig();
        }
        return true;
    }

    int getFilterLevel() {
        return nsLevel;
    }

    /**
     * Returns the flag set by setEchoEnabled.
     */
    public boolean isEnableMixAudio() {
        return echoEnabled;
    }

    /**
     * Creates the music player if there is none, then returns its clear result.
     */
    public boolean clearMusic() {
        return getMusicPlayer().clear();
    }

    /**
     * Removed through the preview's timer layer, not through the view's own media methods.
     */
    public boolean removeMediaObject(MediaObject object) {
        if (cameraView != null) {
            return cameraView.getPreviewUtil().getTimerLayer().removeObject(object);
        }
        return false;
    }

    /**
     * False when there is no camera view.
     */
    public boolean removeAEFragment(AEFragmentInfo info) {
        if (cameraView != null) {
            return cameraView.getPreviewUtil().getFragmentManager().removeFragment(info);
        }
        return false;
    }

    /**
     * Clears the AE fragments. The preview keeps no cache files of its own, so clearCacheFile
     * changes nothing here.
     */
    public boolean clearAEFragments(boolean clearCacheFile) {
        if (cameraView != null) {
            return cameraView.getPreviewUtil().getFragmentManager().clearFragments();
        }
        return false;
    }

    public boolean clearBlendEffects() {
        if (cameraView != null) {
            return cameraView.clearBlendEffects();
        }
        return false;
    }

    /**
     * Set once a recorded time has been handed in (setDuration), so players carry on from it.
     */
    boolean isResuming() {
        return duration > 0;
    }

    /**
     * When both exist, the camera view's recorder wins; the playback recorder is used only when
     * there is no view.
     */
    Recorder getRecorder() {
        if (cameraView == null && playbackSource != null) {
            return playbackSource.getRecorder();
        }
        return cameraView != null ? cameraView.getRecorder() : null;
    }

    /**
     * The configured audio parameters with the microphone volume (setVolume) in them.
     */
    AudioParams getAudioParams() {
        // Sets the current volume on the params from the config each time, before handing them
        // out.
        AudioParams params = ensureConfig().getAudioConfig();
        params.setVolume(volume);
        return params;
    }
}
