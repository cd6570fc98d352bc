/*
 * Runs the camera recording screen. View-model LiveData carries filter, tone, white-balance,
 * beauty, effect, zoom and mode changes to RecorderCore, and the bottom menu and panels write into
 * those view models. A shutter tap, volume key or countdown passes a storage check and a
 * permission request before toggleRecording starts the engine. RecordCallback then reports
 * progress, clip ends and screenshots, adding each finished clip to the shared media list and to
 * totalDuration. Completion checks minimum durations, branches on clip count to a single clip,
 * merged or listed clips, or a picture, sets the result and shuts the engine down. prepareRecorder
 * must run through initCamera before recording, and a mode change resets and re-prepares it.
 */
package com.dalrivio.camera.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.tradplus.ads.CameraSettings;
import com.dalrivio.publik.utils.ButtonDialog;
import com.tradplus.ads.CameraZoomController;
import com.tradplus.ads.EventListener;
import com.tradplus.ads.CameraFilterListener;
import com.tradplus.ads.CameraMenuListener;
import com.tradplus.ads.FaceDetectorManager;
import com.tradplus.ads.FaceInfo;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.infer.bean.Sticker;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.Log;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.fragment.BeautyFragmentNew;
import com.dalrivio.camera.fragment.CameraMenuFragment;
import com.dalrivio.camera.fragment.CameraSettingFragment;
import com.dalrivio.camera.fragment.DelayFragment;
import com.dalrivio.camera.fragment.EffectsFragment;
import com.dalrivio.camera.fragment.FilterGroupFragment;
import com.dalrivio.camera.fragment.MusicFragment;
import com.dalrivio.camera.fragment.ParticleFragment;
import com.dalrivio.camera.fragment.TemplateFragment;
import com.dalrivio.camera.fragment.sticker.StickerFragment;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyEffectApplier;
import com.dalrivio.camera.model.MusicItem;
import com.dalrivio.camera.ui.GlTouchView;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.ui.RecorderProgressViewNew;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.camera.utils.StorageUtils;
import com.dalrivio.camera.utils.UriPathUtils;
import com.dalrivio.camera.viewmodel.BeautyViewModel;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.EffectsViewModel;
import com.dalrivio.camera.viewmodel.StickerViewModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing CameraFilterListener lets the filter panel call back here; those callbacks only
 * post to cameraViewModel, and the observers registered in onCreate forward the values to
 * RecorderCore.
 */
public class RecorderActivity extends AbstractRecordActivity implements CameraFilterListener {
    private final String tag = "RecorderActivity";
    /**
     * Defaults to -1 and is replaced by the "only_mode" intent extra; the activity only hands it
     * back to the menu through getOnlyMode.
     */
    private int onlyMode = -1;
    /**
     * Request code used to tell results from the editor apart; onActivityResult ignores any result
     * that arrives with a different code.
     */
    private final int requestCode = 266;

    private int uiType = 0;
    /**
     * Chooses which duration limits apply (video or MV) in isBelowMinDuration, checkAndFinish and
     * the progress callback; the menu's setRecordMode changes it, and uiType 3 starts it in MV
     * mode.
     */
    private int recordMode = RecorderProgressViewNew.STATUE_VIDEO;
    /**
     * Maximum video length in milliseconds, taken from the configured seconds times 1000; zero
     * means the progress callback applies no video cap. setMaxVideoTime and the delay panel also
     * overwrite it.
     */
    private int maxVideoTime = 0;
    /**
     * Minimum video length in milliseconds; zero disables the minimum check in isBelowMinDuration.
     */
    private int minVideoTime = 0;
    /**
     * Maximum MV length in milliseconds; onCreate sets it to 15000 when the configuration gives
     * zero, so MV recording always has a cap.
     */
    private int maxMvTime = 0;
    private int minMvTime = 0;

    /**
     * Seconds still to show in the countdown; startCountdown seeds it and countdownRunnable
     * decrements it once per tick.
     */
    private int countdown = 5;
    /**
     * Speed factor passed to RecorderCore.startRecord for each new clip; the menu changes it
     * through setRecordSpeed.
     */
    private double recordSpeed = 1.0;

    private final int initialPosition = 0;
    private PreviewFrameLayout previewLayout;
    /**
     * Sum in milliseconds of the finished clips in the media list. onRecordEnd adds to it,
     * deleteLastSegment subtracts, and resets set it to zero. Live progress is this value plus the
     * current clip's time.
     */
    private int totalDuration = 0;
    /**
     * Only reset to zero here; the shutter's down handler refuses to start while it is at least
     * screenWidth.
     */
    private int recordCount = 0;


    /**
     * When true, a taken picture is only copied to the gallery, and picture completion goes
     * through onBackPressed instead of returning a result. Returning from the editor forces it
     * false.
     */
    private boolean keepOpen = false;
    private boolean saveToAlbum = false;
    /**
     * True between startCountdown and cancelCountdown; it stops a second countdown from starting
     * and makes countdownRunnable do nothing once cleared.
     */
    private boolean countingDown = false;
    /**
     * True only when the menu selects photo mode; it routes the shutter, volume keys and countdown
     * to takePicture instead of recording.
     */
    private boolean pictureMode;
    /**
     * Becomes true only when the engine reports onRecordBegin; onRecordEnd, onStop, resets and
     * permission failure clear it. It does not change when startRecord is called.
     */
    private boolean recording;
    /**
     * Set from the "edit_camera_way" extra; when true, every completion path ends in returnResult.
     */
    private boolean editCameraWay = false;
    private String videoPath;
    private String picturePath;
    private boolean beautyEnabled = false;
    /**
     * Set by exitRecorder so that a later onStop does not reset the engine of an activity that is
     * already closing.
     */
    private boolean finishing = false;
    /**
     * Set when onStop runs while a clip is still recording; onRecordEnd then resets the engine's
     * prepared state after that clip is written, instead of onStop doing it mid-clip.
     */
    private boolean pendingReset = false;
    /**
     * Chooses whether completion merges all clips into one file or returns the list of clip paths
     * (collectMediaPaths).
     */
    private boolean multiMerge = true;
    /**
     * When true, each clip is also copied to the gallery, both in merge mode after a successful
     * merge and in list mode.
     */
    private boolean saveEachToAlbum = false;
    private int screenWidth;
    /**
     * Template length, in the same units as totalDuration plus the current clip's time; the
     * progress callback stops recording once that sum reaches it.
     */
    private int templateTime = 0;
    /**
     * Latest recorded length in milliseconds, including the clip in progress. It drives the
     * minimum-duration checks and the 800 ms floor in checkAndFinish.
     */
    private int recordTime;
    private boolean isTemplate = false;
    /**
     * Uptime in milliseconds of the last record press from the shutter or a volume key. It gives a
     * one-second debounce on shutter presses and lets onShutterRelease tell a long hold from a
     * tap.
     */
    long lastPressTime = 0;
    /**
     * Hides the zoom indicator; the zoom controller's onPrepared posts it 800 ms later, after
     * removing any pending copy.
     */
    private Runnable hideMenuRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraMenuFragment != null) {
                cameraMenuFragment.setZoomVisibility(View.GONE);
            }
        }
    };
    /**
     * One countdown tick per second. For startCountdown(3) it shows "3", "2" and "1" a second
     * apart, each scaling from 1x to 2x about its centre for 500 ms. On the fourth run the count
     * is 0, so it cancels the countdown and then takes a picture or starts recording, depending on
     * pictureMode.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (RecorderActivity.this.countingDown) {
                if (countdown < 1) {
                    // Cancelling first clears countingDown and hides the digits, so a later run of
                    // this runnable does nothing.
                    cancelCountdown();
                    synchronized (RecorderActivity.this) {
                        if (pictureMode) {
                            takePicture(cameraViewModel.getSelectedIndex().getValue());
                        } else {
                            checkStorageAndRecord();
                        }
                    }
                } else {
                    waitingText.setText(Integer.toString(countdown));
                    ScaleAnimation animation = new ScaleAnimation(1f, 2f, 1f, 2f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    waitingText.startAnimation(animation);
                    handler.postDelayed(RecorderActivity.this.countdownRunnable, 1000);
                    countdown--;
                }
            }
        }
    };
    /**
     * Engine callback object; prepareRecorder creates a new one each time it calls
     * RecorderCore.prepare, and stopRecording sets its autoAdvance flag before stopping.
     */
    private RecordCallback cameraCallback;

    // 当前竖屏底部控制菜单功能界面
    private CameraMenuFragment cameraMenuFragment;
    /**
     * Panels below are each created on first use and then reused; the music panel is the
     * exception, since it is rebuilt on every open and dropped after use.
     */
    private BeautyFragmentNew beautyFragment;
    private ParticleFragment particleFragment;
    private FilterGroupFragment filterGroupFragment;

    private MusicFragment musicFragment;


    private CameraSettingFragment cameraSettingFragment;

    private EffectsFragment effectsFragment;
    private DelayFragment delayFragment;

    private TemplateFragment templateFragment;
    private StickerFragment stickerFragment;

    /**
     * Camera configuration read once in onCreate; time limits, merge options, gallery saving,
     * frame rate, key-frame time and mute come from it.
     */
    private CameraConfiguration configuration;


    /**
     * Applies beauty, sticker and face or hand detection to the preview; it is shared with the
     * sticker view model and the template panel, and it is created in initView before onCreate
     * hands it to stickerViewModel.
     */
    private BeautyEffectApplier effectManager;

    private CameraViewModel cameraViewModel;
    private BeautyViewModel beautyViewModel;
    private EffectsViewModel effectsViewModel;
    private StickerViewModel stickerViewModel;

    private RelativeLayout parentLayout;
    private TextView waitingText;
    /**
     * Player for the countdown sound; null when no countdown sound is active.
     * releaseCountdownAudio stops it and clears it.
     */
    private VirtualAudio countdownAudio;

    private GlTouchView glTouchView;
    /**
     * One zoom controller shared by the touch view (pinch input) and RecorderCore (applying zoom).
     */
    private CameraZoomController zoomHandler;

    /**
     * Template passed in through the "ae_Info" extra, set only when uiType is 4 or 5; initCamera
     * and the template panel read it.
     */
    private AETemplateInfo templateInfo;


    /**
     * Makes the green-screen tip appear at most once per activity instance.
     */
    private boolean greenScreenTipPending = true;
    /**
     * Makes onInitializeSession, which builds the menu, run only on the first initCamera.
     */
    private boolean initialized = false;
    private SharedPreferences preferences;
    /**
     * Used both as the preferences file name and as the key of the stored camera-facing flag.
     */
    private String prefsName = "ve_camera";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // LiveData observers registered below with this activity as owner receive values only once
        // the activity is started, so the values set later in onCreate (facing, mode index) reach
        // them after onCreate returns.
        super.onCreate(savedInstanceState);
        // 保存用户设置（前后镜像）
        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // the camera's folders (recordings, downloaded filters, particles, music): nothing else sets them
        StoragePathUtils.setStorageRoot(this, null);
        FaceDetectorManager.getInstance().init(this);

        // All four view models are scoped to this activity, so fragments that use the same
        // provider share their state.
        cameraViewModel = new ViewModelProvider(this).get(CameraViewModel.class);
        beautyViewModel = new ViewModelProvider(this).get(BeautyViewModel.class);
        effectsViewModel = new ViewModelProvider(this).get(EffectsViewModel.class);

        //滤镜特效 发生改变 驱动
        effectsViewModel.getEffectInfo().observe(this, new Observer<EffectInfo>() {
            @Override
            public void onChanged(EffectInfo effectInfo) {
                RecorderCore.addFilterEffect(effectInfo);
            }
        });

        stickerViewModel = new ViewModelProvider(this).get(StickerViewModel.class);


        // 滤镜 发生变化，驱动底层录制器引擎 修改滤镜参数
        cameraViewModel.getFilterConfig().observe(this, RecorderCore::setFilter);
        // 色调参数 发生改变，驱动底层录制器引擎
        cameraViewModel.getMediaParam().observe(this, imp -> {
            applyToneParams(imp);
        });
        // 滤镜特效强度 发生改变，需要同步到引擎
        cameraViewModel.getSpeed().observe(this, RecorderCore::setFilterValue);
        //白平衡进行修改
        cameraViewModel.getText().observe(this, RecorderCore::setWhiteBalance);

        // 美颜参数 发生改变，驱动底层美颜具体参数进行设置
        beautyViewModel.getBeautyValueLive().observe(this, RecorderActivity.this::applyBeauty);
        //当前模式 发生改变，需要重置
        cameraViewModel.getSelectedIndex().observe(this, RecorderActivity.this::onModeChanged);
        //是否为前置摄像头 发生改变
        cameraViewModel.getMirrorEnabled().observe(this, RecorderActivity.this::onFrontCameraChanged);
        //缩放参数 发生改变
        cameraViewModel.getScale().observe(this, RecorderActivity.this::onZoomChanged);
        //辅助线是否显示 发生改变
        cameraViewModel.getBeautyEnabled().observe(this, RecorderActivity.this::onLineToggled);

        //当前模板 发生改变
        cameraViewModel.getSelectedTemplate().observe(this, info -> onTemplateChanged(info));

        Intent intent = getIntent();
        // Keeps the screen on while the recorder is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        editCameraWay = intent.getBooleanExtra("edit_camera_way", false);
        onlyMode = intent.getIntExtra("only_mode", onlyMode);

        // The limits below are stored in milliseconds: a configured 10-second maximum becomes
        // 10000.
        configuration = CameraSettings.getInstance().getCameraConfig();
        multiMerge = configuration.enableMultiMerge;
        saveEachToAlbum = configuration.enableMultiRecordSaveToAlbum;

        // Clears any preview or texture callbacks left on the engine before it is prepared for
        // this screen.
        RecorderCore.setPreviewCallBack(null);
        RecorderCore.setTextureCallBack(null);

        maxVideoTime = configuration.videoMaxTime * 1000;
        minVideoTime = configuration.videoMinTime * 1000;
        maxMvTime = configuration.cameraMVMaxTime * 1000;

        // 未配置 MV 最长时长时默认 15 秒
        if (maxMvTime == 0) {
            maxMvTime = 15 * 1000;
        }
        minMvTime = configuration.cameraMVMinTime * 1000;
        uiType = configuration.cameraUIType;
        saveToAlbum = configuration.isSaveToAlbum;

        // 恢复上次使用的前后置摄像头
        boolean prevMirror = preferences.getBoolean(prefsName, false);
        cameraViewModel.getMirrorEnabled().setValue(!prevMirror);

        //如果是编辑完返回的 keepOpen 要为 false
        if (editCameraWay) keepOpen = false;

        // The layout must be set before initView and the view lookups that follow.
        setContentView(R.layout.vecamera_activity_recorder_layout);

        // uiType picks the starting mode: 0, 2, 4 and 5 select index 4, 1 selects index 1, and 3
        // switches to MV recording. Any other value keeps the defaults. prepareRecorder later
        // takes the preview size and aspect ratio from the selected index.
        if (uiType == 0 || uiType == 2) {
            cameraViewModel.getSelectedIndex().setValue(4);
        } else if (uiType == 3) {
            recordMode = RecorderProgressViewNew.STATUE_MV;
        } else if (uiType == 1) {
            cameraViewModel.getSelectedIndex().setValue(1);
        } else if (uiType == 4 || uiType == 5) {
            templateInfo = intent.getParcelableExtra("ae_Info");
            cameraViewModel.getSelectedIndex().setValue(4);
        }

        // initView creates effectManager, so it must run before stickerViewModel.setProvider
        // below.
        initView();

        setupRecordUi(true);

        waitingText = $(R.id.waiting_text);
        // templateTime is only read from the intent when "is_template" is set; otherwise it stays
        // 0 and the template stop in the progress callback is skipped.
        isTemplate = intent.getBooleanExtra("is_template", false);
        if (isTemplate) {
            templateTime = intent.getIntExtra("template_time", 0);
        }

        stickerViewModel.setProvider(effectManager);

        // Default beauty strengths are applied 100 ms later through the handler.
        handler.postDelayed(() -> applyDefaultBeauty(), 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopRecordingIfActive();

        if (!finishing && cameraStarted) {
            if (recording) {
                pendingReset = true;
            } else {
                pendingReset = false;
                RecorderCore.resetPrepared();
            }
        }

        // Cleared here so the activity does not count as recording after it stops, even if the
        // engine's end callback has not arrived yet.
        recording = false;

        if (handler != null && countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        releaseCountdownAudio();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || requestCode != this.requestCode) return;
        if (data != null) {
            int action = data.getIntExtra("value", 0);
            if (action == 88) {
                String draft = data.getStringExtra("path");
                Intent mIntent = new Intent();
                mIntent.putExtra("intent_key_action", 0);
                mIntent.putExtra("intent_key_video_path", draft);
                setResult(RESULT_OK, mIntent);
                finish();
            } else if (action == 89) {
                videoPath = data.getStringExtra("path");
                saveToAlbum = true;
                // saveToAlbum is forced true first, so the returned video path is the gallery
                // copy.
                videoPath = saveToGallery(videoPath);
                Intent mIntent = new Intent();
                mIntent.putExtra("intent_key_action", 1);
                mIntent.putExtra("intent_key_picture_path", picturePath);
                mIntent.putExtra("intent_key_video_path", videoPath);
                mIntent.putExtra("intent_key_use_mv_edit", false);
                setResult(RESULT_OK, mIntent);
                exitRecorder();
            }
        } else {
            // 无返回数据时重置录制状态
            ((ArrayList) cameraViewModel.getMediaList().getValue()).clear();
            totalDuration = 0;
            if (cameraMenuFragment != null) {
                cameraMenuFragment.setRecordProgress(-1);
                cameraMenuFragment.setTempletVisible(true);
                cameraMenuFragment.updateRecordButtons(false);
                cameraMenuFragment.updatePhotoButton(false);
            }
            // Clearing the flag makes prepareRecorder call RecorderCore.prepare again instead of
            // only updating the config.
            recorderPrepared = false;
            prepareRecorder();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment == musicFragment) {
            musicFragment.onBackPressed();
            return;
        }
        // 功能面板显示时先收起面板
        if (findViewById(R.id.functionFragment).getVisibility() == View.VISIBLE) {
            hideFunctionFragment();
        } else if (RecorderCore.isRecording()) {
            ButtonDialog baseDialog = new ButtonDialog(this);
            baseDialog.setMessageText(getString(R.string.vecamera_recording_msg));
            baseDialog.setPositiveButton(getString(R.string.vecamera_recording_exit),
                    (dialog, which) -> onExitConfirmed(dialog, which));
            baseDialog.setNegativeButton(getString(R.string.vecamera_recording_cancel),
                    (dialog, which) -> dialog.dismiss());
            baseDialog.show();
        } else {
            exitRecorder();
        }
    }

    private void initView() {
        // 拦截功能面板区域的点击，避免穿透到下层
        $(R.id.functionFragment).setOnClickListener(view -> {

        });
        // Screen width in pixels; only used as the bound for recordCount in the shutter handler.
        screenWidth = CoreUtils.getMetrics(this).widthPixels;
        parentLayout = $(R.id.cameraParentLayout);
        previewLayout = $(R.id.cameraPreviewLayout);
        glTouchView = $(R.id.glTouch);
        // Taps on the preview focus the camera; focusCamera ignores them until the camera is
        // ready, and it ignores them on the front camera.
        glTouchView.setViewHandler((x, y) -> focusCamera(x, y));

        // 缩放控制
        zoomHandler = new CameraZoomController(this, new EventListener() {
            @Override
            public void onPrepared() {
                if (cameraMenuFragment != null) {
                    cameraMenuFragment.setZoomVisibility(View.VISIBLE);
                }
                glTouchView.removeCallbacks(hideMenuRunnable);
                glTouchView.postDelayed(hideMenuRunnable, 800);
            }

            @Override
            public void onRelease() {
                if (cameraMenuFragment != null) {
                    cameraMenuFragment.setZoomVisibility(View.VISIBLE);
                }
            }
        });
        // Pinch scale goes to the view model through setZoom, and the scale observer
        // (onZoomChanged) then applies it with zoomHandler.zoomTo.
        glTouchView.setZoomHandler(zoomHandler, scale -> setZoom(scale));
        effectManager = new BeautyEffectApplier(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 音量键拍照或录制
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (cameraViewModel.getFaceEnabled().getValue()) {
                if (!pictureMode) {
                    lastPressTime = SystemClock.uptimeMillis();
                    checkStorageAndRecord();
                } else {
                    // Zero makes the long-press check in onShutterRelease irrelevant; in photo
                    // mode it takes the picture straight away.
                    lastPressTime = 0;
                    onShutterRelease();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 切换视频拍摄动作
     */
    private void toggleRecording() {
        if (!recording) {
            startRecording();
        } else {
            stopRecording(false);
            cameraMenuFragment.stopProgress();
        }
    }

    /**
     * Re-runs prepareRecorder, which only calls RecorderCore.prepare again if recorderPrepared was
     * cleared beforehand, then refreshes the duration display when no clips exist.
     */
    private void resetPreview() {
        prepareRecorder();
        showMenuIfEmpty();
    }

    /**
     * Shutter release. In photo mode it takes the picture. In video mode it stops only when the
     * press lasted longer than the system long-press timeout, so holding records while held and a
     * short tap keeps recording until the next tap.
     */
    private void onShutterRelease() {
        if (pictureMode) {
            takePicture(cameraViewModel.getSelectedIndex().getValue());//拍照
        } else {
            // 录像：长按松开时停止录制
            if (SystemClock.uptimeMillis() - lastPressTime > ViewConfiguration.getLongPressTimeout()) {
                if (recording) {
                    stopRecording(false);
                }
            }
        }

    }

    /**
     * 合并已录制的片段
     */
    private void mergeClips(AbstractRecordActivity.MergeListener callback) {
        ArrayList parts = (ArrayList) cameraViewModel.getMediaList().getValue();
        mergeVideos(parts, null, videoPath, callback);
    }

    /**
     * 退出录制界面
     */
    private void exitRecorder() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(prefsName, !RecorderCore.isFaceFront());
        editor.apply();
        releasing = true;
        finishing = true;
        finish();
        RecorderCore.resetPrepared();
        RecorderCore.onDestory();
        releasing = false;
    }

    /**
     * 加载背景音乐
     */
    private void applyMusic() {
        Music music = (Music) cameraViewModel.getMusic().getValue();
        RecorderCore.clearMusic();
        if (music != null)
            RecorderCore.addMusic(music);
    }

    /**
     * Each clip gets its own new file path. Music is added only when no template is selected.
     * Exceptions are only printed, and recording stays false because only onRecordBegin sets it.
     */
    private void startRecording() {
        //生成文件路径
        videoPath = StoragePathUtils.newVideoFilePath();
        RecorderCore.setOrientation(0);
        try {
            // 未选择模板时添加背景音乐
            if (cameraViewModel.getSelectedTemplate().getValue() == null) {
                applyMusic();
            }
            RecorderCore.startRecord(videoPath, null, recordSpeed);
            if (cameraMenuFragment != null) {
                cameraMenuFragment.setZoomViewHidden(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 片段处理结果回调
     */
    interface MergeCallback {
        void onFailure();

        void onSuccess(String path);

        void onSuccess(ArrayList<String> videos);
    }

    /**
     * 停止录制或完成拍摄
     */
    private void stopOrFinishRecord() {
        if (recording) {
            if (recordMode == RecorderProgressViewNew.STATUE_VIDEO) {
                if ((pictureMode || !isBelowMinDuration())) {
                    stopRecording(true);
                } else {
                    onToast(getString(R.string.camera_min_limit_text, String.valueOf(minVideoTime / 1000)));
                }
            } else if (recordMode == RecorderProgressViewNew.STATUE_MV) {
                if (!isBelowMinDuration()) {
                    stopRecording(true);
                } else {
                    onToast(getString(R.string.camera_min_limit_text, String.valueOf(minMvTime / 1000)));
                }
            } else
                stopRecording(true);
        } else {
            checkAndFinish();
        }
    }

    /**
     * 尝试完成
     */
    private void checkAndFinish() {
        if (recordMode == RecorderProgressViewNew.STATUE_VIDEO) {
            if (!pictureMode && isBelowMinDuration()) {
                onToast(getString(R.string.camera_min_limit_text, String.valueOf(minVideoTime / 1000)));
                return;
            }
        } else if (recordMode == RecorderProgressViewNew.STATUE_MV) {
            if (isBelowMinDuration()) {
                onToast(getString(R.string.camera_min_limit_text, String.valueOf(minMvTime / 1000)));
                return;
            }
        }
        if (!isTemplate && (recordMode == RecorderProgressViewNew.STATUE_VIDEO || recordMode == RecorderProgressViewNew.STATUE_MV)) {
            if (recordTime < 800) {
                onToast(getString(R.string.camera_min_limit_text, String.valueOf(0.8)));
                return;
            }
        }
        finishByClipCount();
    }

    /**
     * One clip is returned as it is, two or more go through merging or listing, and an empty list
     * is treated as a picture completion.
     */
    private void finishByClipCount() {
        if (((ArrayList) cameraViewModel.getMediaList().getValue()).size() == 1) {
            finishWithSingleClip();
        } else if (((ArrayList) cameraViewModel.getMediaList().getValue()).size() > 1) {
            finishWithClips();
        } else {
            finishWithPicture();
        }
    }

    /**
     * A merged result returns only videoPath (the list is null), a list result returns every path,
     * and a failed merge falls back to the first clip.
     */
    private void finishWithClips() {
        collectMediaPaths(new MergeCallback() {


            @Override
            public void onSuccess(ArrayList<String> videos) {
                finishWithVideo(videos);
            }

            @Override
            public void onSuccess(String video) {
                finishWithVideo(null);
            }

            @Override
            public void onFailure() {
                finishWithFirstClip(null);
            }
        });
    }


    /**
     * Copies the video to the gallery only when saveToAlbum is set and the file exists, and then
     * uses the gallery path. In edit mode the result is built by returnResult. Otherwise it
     * carries the picture path, the video path, the clip list when there is one, and the MV flag,
     * and then the recorder exits.
     */
    private void finishWithVideo(ArrayList<String> videos) {
        if (FileUtils.isExist(this, videoPath)) {
            if (saveToAlbum) {
                videoPath = saveToGallery(videoPath);
            }
        }

        if (editCameraWay) {
            returnResult(videos);
        } else {
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", picturePath);
            intent.putExtra("intent_key_video_path", videoPath);
            if (videos != null && videos.size() > 0) {
                intent.putStringArrayListExtra("intent_key_video_list_path", videos);
            }
            putUseMvEditExtra(intent);
            setResult(RESULT_OK, intent);
            exitRecorder();
        }
    }

    /**
     * 完成拍照
     */
    private void finishWithPicture() {
        if (saveToAlbum) {
            picturePath = saveImageToGallery(picturePath);
        }
        if (editCameraWay) {
            returnResult(null);
        } else if (!keepOpen) {
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", picturePath);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * 尝试完成 (只有一个片段走的这里)
     */
    private void finishWithSingleClip() {
        videoPath = ((MediaObject) ((ArrayList) cameraViewModel.getMediaList().getValue()).get(0)).getMediaPath();
        if (!TextUtils.isEmpty(videoPath)) {
            finishWithVideo(null);
        }
    }

    /**
     * True only when recording in MV mode.
     */
    private void putUseMvEditExtra(Intent intent) {
        intent.putExtra("intent_key_use_mv_edit", recordMode == RecorderProgressViewNew.STATUE_MV);
    }

    /**
     * 片段合并失败时返回第一个片段
     */
    private void finishWithFirstClip(ArrayList<String> videos) {
        if (editCameraWay) {
            returnResult(videos);
        } else if (!keepOpen) {
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", picturePath);
            intent.putExtra("intent_key_video_path",
                    ((MediaObject) ((ArrayList) cameraViewModel.getMediaList().getValue()).get(0)).getMediaPath());
            putUseMvEditExtra(intent);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * 将图片存入相册，失败返回 null
     */
    private String saveImageToGallery(String path) {
        if (!FileUtils.isExist(this, path)) {
            Log.e(tag, "insertPicToGallery: file not found : " + path);
            onToast(R.string.file_not_found);
            return null;
        }
        String galleryPath = UriPathUtils.resolvePath(this, CameraUtils.insertToGallery(this, path));
        if (FileUtils.isExist(this, galleryPath)) {
            return galleryPath;
        }
        Log.e(tag, "insertPicToGallery: save gallery failed : " + galleryPath);
        onToast(R.string.save_file_failed);
        return null;
    }

    /**
     * Ignored while a countdown or a recording is running. The sound is copied from assets into
     * the cache once. For a 3-second countdown it is trimmed to its last 3.2 s so it ends with the
     * count. Ticks start only when the player is prepared, so digits and sound begin together.
     */
    private void startCountdown(int seconds) {
        if (!countingDown && !recording) {
            countingDown = true;
            countdown = seconds;

            try {
                File countdownAudioFile = new File(StoragePathUtils.getAssetCacheDir(), "camera_delay.mp3");
                if (!countdownAudioFile.exists()) {
                    CoreUtils.assetRes2File(getAssets(), "camera_delay.mp3", countdownAudioFile.getAbsolutePath());
                }

                Music countdown = BaseVirtual.createMusic(countdownAudioFile.getPath());
                countdown.setFadeInOut(0f, 0f);
                if (seconds == 3) {
                    countdown.setTimeRange(countdown.getDuration() - 3.2f, countdown.getDuration());
                }

                countdownAudio = new VirtualAudio(this);
                countdownAudio.addMusic(countdown);
                countdownAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                    @Override
                    public void onPlayerPrepared() {
                        countdownAudio.start();
                        waitingText.setVisibility(View.VISIBLE);
                        handler.post(countdownRunnable);
                    }

                    @Override
                    public void onGetCurrentPosition(float videoTime) {
                    }

                    @Override
                    public void onPlayerCompletion() {
                    }
                });

                countdownAudio.build();
            } catch (InvalidArgumentException e) {
                countdownAudio = null;
                e.printStackTrace();

                waitingText.setVisibility(View.VISIBLE);
                handler.post(countdownRunnable);
            }
        }
    }

    /**
     * Clears the flag, removes the pending tick, hides the digits and releases the sound; the
     * countdown tick itself calls it before shooting.
     */
    private void cancelCountdown() {
        countingDown = false;
        handler.removeCallbacks(countdownRunnable);
        waitingText.setVisibility(View.GONE);
        releaseCountdownAudio();
    }


    /**
     * Changes that arrive before the menu exists are ignored, so the starting index set in
     * onCreate does not trigger a reset; later changes reset and re-prepare for the new mode.
     */
    private void onModeChanged(Integer type) {
        if (cameraMenuFragment != null) {
            resetForNewMode();
        }
    }


    /**
     * 切换摄像头
     */
    public void switchCamera() {
        effectManager.onSwitchCamera();
        RecorderCore.switchCamera();
    }

    @Override
    public void initCamera() {
        if (handler != null && countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        countingDown = false;
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        releaseCountdownAudio();
        if (waitingText != null) {
            waitingText.setVisibility(View.GONE);
        }
        if (effectManager != null) {
            effectManager.reset();
        }
        prepareRecorder();
        if (!initialized) {
            onInitializeSession();
        }
        if (greenScreenTipPending && templateInfo != null) {
            if (templateInfo.getName().equals("林中阳光") || templateInfo.getName().equals("雪景")) {
                greenScreenTipPending = false;
                onToast(getString(R.string.vecamera_green_screen));
            }
        }
    }

    /**
     * 准备录制器
     */
    private void prepareRecorder() {
        if (parentLayout == null) {
            parentLayout = $(R.id.cameraParentLayout);
            previewLayout = $(R.id.cameraPreviewLayout);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int selectedIndex = cameraViewModel.getSelectedIndex().getValue();
        layoutParams.gravity = selectedIndex != 4
                && selectedIndex != 2 ? Gravity.CENTER : Gravity.TOP | Gravity.CENTER_HORIZONTAL;


        DisplayMetrics dm = CoreUtils.getMetrics();
        float sR = (float) dm.widthPixels / (float) dm.heightPixels;
        // Example: a 1080 x 2400 screen gives a ratio of 0.45, so index 2 gets a 60 dp top margin;
        // a 1080 x 1920 screen (0.5625) gets none.
        layoutParams.topMargin = (selectedIndex == 2 && sR < 0.5f ? CoreUtils.dpToPixel(60) : 0);
        previewLayout.setLayoutParams(layoutParams);
        previewLayout.setAspectRatio(CameraUtils.getAspectRatio(selectedIndex, this));

        // Video size, frame rate, bitrate (the configured value times 1000), facing, beauty flag
        // and a fixed beauty level of 5 all go into the config.
        BaseVirtual.Size size = CameraConfig.getVideoSize(selectedIndex);

        //录制配置初始化
        RecorderConfig recorderconfig = new RecorderConfig()
                .setVideoSize(size.getWidth(), size.getHeight())
                .setVideoFrameRate(configuration.getRecordVideoFrameRate())
                .setVideoBitrate(CameraConfig.getBitrate() * 1000)
                .setEnableFront(cameraViewModel.getMirrorEnabled().getValue())
                .setEnableBeautify(beautyEnabled)
                .setBeauitifyLevel(5)
                .setKeyFrameTime(configuration.recordVideoKeyFrameTime);

        String text = cameraViewModel.getText().getValue();
        // White balance is set only when the view model holds a non-empty value.
        if (!TextUtils.isEmpty(text)) {
            recorderconfig.setWhiteBalance(text);
        }
        recorderconfig.setEnableFront(cameraViewModel.getMirrorEnabled().getValue());

        RecorderCore.setRecorderConfig(recorderconfig);
        RecorderCore.setMicFactor(CameraConfig.getMicFactor());
        // The zoom controller and the mute setting are attached only on a fresh prepare.
        if (!recorderPrepared) {
            cameraCallback = new RecordCallback();
            recorderPrepared = true;
            RecorderCore.prepare(parentLayout, cameraCallback);
            RecorderCore.setCameraZoomHandler(zoomHandler);
            RecorderCore.setMute(configuration.audioMute);
        }
    }

    /**
     * 没有录制片段时刷新时长显示
     */
    private void showMenuIfEmpty() {
        if (cameraMenuFragment != null) {
            int size = ((ArrayList) cameraViewModel.getMediaList().getValue()).size();
            if (size == 0) {
                cameraMenuFragment.refreshDuration();
            }
        }
    }

    /**
     * 创建底部菜单并监听其操作
     */
    private void setupMenuFragment() {
        if (cameraMenuFragment == null) {
            cameraMenuFragment = CameraMenuFragment.newInstance();
        }
        cameraMenuFragment.setListener(new CameraMenuListener() {

            @Override
            public void showMusicPanel() {
                showMusicFragment();
            }

            @Override
            public void switchCamera() {
                RecorderActivity.this.switchCamera();
            }

            @Override
            public void showBeautyPanel() {
                showBeautyFragment();
            }

            @Override
            public void showFilterPanel() {
                showFilterFragment();
            }

            @Override
            public void setRecordSpeed(double speed) {
                RecorderActivity.this.setRecordSpeed(speed);
            }

            @Override
            public void showEffectsPanel() {
                showEffectsFragment();
            }

            @Override
            public void showSettingPanel() {
                showSettingFragment();
            }

            @Override
            public boolean hidePanel() {
                return hideFunctionFragment();
            }

            @Override
            public void showTemplatePanel() {
                showTemplateFragment();
            }

            @Override
            public int getOnlyMode() {
                return onlyMode;
            }

            @Override
            public int getClipCount() {
                return ((ArrayList) cameraViewModel.getMediaList().getValue()).size();
            }

            @Override
            public void onMusicSelected(Music music) {
                cameraViewModel.getMusic().setValue(music);

                if (music == null) {

                    RecorderCore.clearMusic();
                } else {

                    if (cameraViewModel.getSelectedTemplate().getValue() != null) {
                        applyMusic();
                    }
                }
            }

            @Override
            public void cancelAndFinish() {
                RecorderActivity.this.cancelAndFinish();
            }

            @Override
            public GlTouchView getTouchView() {
                return glTouchView;
            }

            @Override
            public boolean onShutterTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!pictureMode) {
                            long now = SystemClock.uptimeMillis();
                            if (now - lastPressTime < 1000) break;
                            if (recordCount >= screenWidth) break;
                            lastPressTime = SystemClock.uptimeMillis();
                            checkStorageAndRecord();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        onShutterRelease();
                        break;
                }
                return false;
            }


            @Override
            public void showParticlePanel() {
                showParticleFragment();
            }

            @Override
            public void onCancel() {
                RecorderActivity.this.onBackPressed();
            }

            @Override
            public void onComplete() {
                onCompleteClicked();
            }

            @Override
            public void onDelete() {
                deleteLastSegment();
            }

            // Sets pictureMode together with recordMode so the two never disagree.
            @Override
            public void setRecordMode(int mode) {
                recordMode = mode;
                pictureMode = mode == RecorderProgressViewNew.STATUE_PHOTO;
            }

            @Override
            public void showDelayPanel(int seconds) {
                showDelayFragment(seconds);
            }

            @Override
            public void showStickerPanel() {
                showStickerFragment();
            }

            @Override
            public int getBottomSpace() {
                return CoreUtils.getMetrics(RecorderActivity.this).heightPixels - previewLayout.getHeight();
            }
        });
        changeFragment(R.id.menuFragment, cameraMenuFragment);
    }


    /**
     * Writes to the view model only; the scale observer applies the zoom.
     */
    private void setZoom(float value) {
        cameraViewModel.setScale(value);
    }

    private void onZoomChanged(Float scale) {
        zoomHandler.zoomTo(scale);
    }


    /**
     * 粒子特效面板
     */
    private void showParticleFragment() {
        if (particleFragment == null) {
            particleFragment = ParticleFragment.newInstance();
            particleFragment.setListener(new ParticleFragment.ParticleListener() {
                @Override
                public void onClose() {
                    hideFunctionFragment();
                }

                @Override
                public void setFaceDetection(boolean enabled) {
                    effectManager.setFaceDetectEnabled(enabled);
                }

                @Override
                public void setHandDetection(boolean enabled) {
                    effectManager.setGestureDetectEnabled(enabled);
                }
            });
            effectManager.setOnFaceResultListener(faceResult -> applyParticle(faceResult));
            effectManager.setOnHandGestureListener(report -> {
                dispatchHandGesture(report);
            });
        }

        showBottomFragment(particleFragment);
    }

    private void onEffectsDone() {
        hideFunctionFragment();
    }

    /**
     * 添加滤镜特效
     */
    private void showEffectsFragment() {
        // Built with the configured type and data URLs; closing with confirm only hides the panel.
        if (effectsFragment == null) {
            NetWorkConfiguration config = CameraSettings.getInstance().getNetConfig();
            effectsFragment = EffectsFragment.newInstance(config.mTypeUrl, config.mAppDataUrl);
            effectsFragment.setOnSureListener(() -> onEffectsDone());
        }
        showBottomFragment(effectsFragment);
    }

    private void applyParticle(FaceInfo result) {
        if (particleFragment != null) {
            particleFragment.onFaceResult(result);
        }
    }


    /**
     * 加载音乐面板
     */
    private void showMusicFragment() {
        NetWorkConfiguration config = CameraSettings.getInstance().getNetConfig();
        musicFragment = MusicFragment.newInstance(config.mTypeUrl, config.mSoundUrl);
        musicFragment.setCallback(new MusicFragment.MusicCallback() {
            private void removeFragment() {
                if (musicFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(musicFragment).commitAllowingStateLoss();
                    musicFragment = null;
                }
            }

            @Override
            public void onMusicPicked(MusicItem music) {
                //添加背景音乐后，对UI进行处理。
                if (cameraMenuFragment != null) {
                    cameraMenuFragment.setMusicItem(music);
                }
                hideFunctionFragment();
                removeFragment();
            }

            @Override
            public void onSure() {
                hideFunctionFragment();
                removeFragment();
            }
        });


        showBottomFragment(musicFragment);
    }

    /**
     * 加载设置Fragment
     */
    private void showSettingFragment() {
        if (cameraSettingFragment == null) {
            cameraSettingFragment = CameraSettingFragment.newInstance();
        }
        cameraSettingFragment.setListener(this::onSettingChanged);
        showBottomFragment(cameraSettingFragment);
    }

    /**
     * An MV change clears recorderPrepared so resetPreview prepares the engine again with new
     * preview sizes; otherwise only the duration display is refreshed.
     */
    private void onSettingChanged(boolean isMv) {
        if (isMv) {
            recorderPrepared = false;//需要重新设置预览尺寸
            RecorderActivity.this.resetPreview();
        } else {
            showMenuIfEmpty();
        }
        hideFunctionFragment();
    }

    /**
     * 添加滤镜
     */
    private void showFilterFragment() {
        if (filterGroupFragment == null) {
            filterGroupFragment = FilterGroupFragment.newInstance(CameraSettings.getInstance().getNetConfig(), true);
        }
        filterGroupFragment.setSureListener(() -> onFilterDone());
        showBottomFragment(filterGroupFragment);
    }

    private void onFilterDone() {
        hideFunctionFragment();
    }

    private void showBeautyFragment() {
        if (beautyFragment == null) {
            beautyFragment = BeautyFragmentNew.newInstance();

            beautyFragment.setOnSureListener(() -> onBeautyDone());
        }
        showBottomFragment(beautyFragment);
    }

    private void onBeautyDone() {
        hideFunctionFragment();
    }

    /**
     * 贴纸面板
     */
    private void showStickerFragment() {
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance(CameraSettings.getInstance().getNetConfig());
            stickerFragment.setOnSureListener(() -> onStickerDone());
        }
        showBottomFragment(stickerFragment);
    }

    /**
     * 前后置摄像头发生改变时刷新触控视图
     */
    private void onFrontCameraChanged(Boolean enabled) {
        if (glTouchView != null) {
            glTouchView.resetTouchState();
        }
    }

    /**
     * 重置录制状态
     */
    private void resetRecordState() {
        recordCount = 0;
        totalDuration = 0;
        ((ArrayList) cameraViewModel.getMediaList().getValue()).clear();
        // 重置菜单录制状态
        cameraMenuFragment.updateRecordButtons(((ArrayList) cameraViewModel.getMediaList().getValue()).size() > 0);
        recording = false;
        beautyEnabled = RecorderCore.isBeautyEnabled();
        cameraMenuFragment.resetProgress();
    }

    /**
     * Marks the camera not ready and the recorder unprepared, resets the engine and the clips, and
     * then initCamera prepares again with the new index's size and aspect ratio.
     */
    private void resetForNewMode() {
        cameraReady = false;
        recorderPrepared = false;                //需要重新设置预览尺寸

        RecorderCore.resetPrepared();
        resetRecordState();
        initCamera();
    }

    /**
     * Runs on the first initCamera only. In the special ui types it builds the template panel but
     * keeps the panel container hidden.
     */
    private void onInitializeSession() {
        initialized = true; // 成功初始化完成

        setupMenuFragment();

        //录制进度
        resetRecordState();
        if (CameraUtils.isSpecialMode(uiType)) {
            showTemplateFragment();
            RecorderActivity.this.$(R.id.functionFragment).setVisibility(View.GONE);
        }
    }

    /**
     * Fed by the view model's getBeautyEnabled value, which shows or hides the touch view's guide
     * lines.
     */
    private void onLineToggled(Boolean enabled) {
        if (glTouchView != null) {
            glTouchView.setEnableLine(enabled);
        }
    }

    /**
     * If no filter is set yet, it posts an index-0 filter config first; then it sends the tone
     * list built from the parameters. A null parameter set does nothing.
     */
    private void applyToneParams(IMediaParamImp imp) {
        if (imp != null) {
            if (cameraViewModel.getFilterConfig().getValue() == null) {
                cameraViewModel.getFilterConfig().postValue(new VisualFilterConfig(0));
            }
            RecorderCore.setToneList(CameraUtils.buildVisualFilters(imp));
        }
    }

    /**
     * Engine callbacks for this recorder. Progress enforces the limits, clip end adds the clip and
     * may auto-finish, and screenshot results route to the picture completion.
     */
    class RecordCallback implements IRecorderCallBackShot {
        /**
         * Set by onRecordFailed so the next onRecordBegin does not mark the activity as recording.
         */
        private boolean ignoreRecordBegin = false;
        /**
         * Set by stopRecording before each stop; decides whether onRecordEnd goes on to
         * checkAndFinish.
         */
        private boolean autoAdvance = true;

        public void setAutoAdvance(boolean v) {
            autoAdvance = v;
        }

        @Override
        public void onGetRecordStatus(int time, int info, int what) {
            if (isTemplate && templateTime <= totalDuration + time) {
                stopOrFinishRecord();
            }
            if (cameraMenuFragment != null) {
                cameraMenuFragment.setRecordProgress(totalDuration + time);
            }

            if (recordMode == RecorderProgressViewNew.STATUE_MV) {
                if (recording && totalDuration + time > (maxVideoTime > 0 ? Math.min(maxVideoTime, maxMvTime) : maxMvTime)) {
                    stopOrFinishRecord();
                    return;
                }
            } else if (recordMode == RecorderProgressViewNew.STATUE_VIDEO && maxVideoTime != 0) {
                if (recording && totalDuration + time > maxVideoTime) {
                    stopOrFinishRecord();
                    return;
                }
            }
            recordTime = totalDuration + time;
        }

        @Override
        public void onCamera(int msgId, String msg) {
            LogUtil.i(tag, "onCamera: " + msgId + " resultInfo:" + msg + " ");
            if (msgId == -2) {
                cameraReady = false;
                onCameraOpenFailed();
            } else if (msgId >= 1) {
                cameraReady = true;
                //需要更新UI
                cameraViewModel.getMirrorEnabled().setValue(RecorderCore.isFaceFront());
            }
        }


        @Override
        public void onPrepared(int code, String msg) {
            LogUtil.i(tag, "onPrepared: " + code + " " + msg + " " + RecorderCore.isFaceFront());
            if (code == 1) {
                glTouchView.onCameraPrepared();
                cameraViewModel.getMirrorEnabled().postValue(RecorderCore.isFaceFront());

                cameraViewModel.restoreState();
                // 重新应用滤镜、美颜、特效等状态
                VisualFilterConfig filterConfig = cameraViewModel.getFilterConfig().getValue();
                if (filterConfig != null) {
                    float speed = cameraViewModel.getSpeed().getValue();
                    if (!Float.isNaN(speed)) {
                        filterConfig.setDefaultValue(speed);
                    }
                    cameraViewModel.getFilterConfig().setValue(filterConfig);
                }
                IMediaParamImp mediaParam = cameraViewModel.getMediaParam().getValue();
                if (mediaParam != null) {
                    cameraViewModel.getMediaParam().postValue(mediaParam);
                }
                BeautyValue beauty = beautyViewModel.getBeautyValueLive().getValue();
                if (beauty != null) {
                    beautyViewModel.getBeautyValueLive().postValue(beauty);
                }
                EffectInfo effectInfo = effectsViewModel.getEffectInfo().getValue();
                if (effectInfo != null) {
                    effectsViewModel.getEffectInfo().postValue(effectInfo);
                }
                Sticker sticker = effectManager.getStickerLive().getValue();
                if (sticker != null) {
                    effectManager.applySticker(sticker);
                }
                if (templateFragment != null) {
                    templateFragment.downloadOrApply();
                }
                if (cameraViewModel.getTemplateInfo().getValue() != null) {
                    cameraViewModel.getEnabled().setValue(true);
                }

                cameraViewModel.getSelectedTemplate().getValue();
            } else {
                Log.e(tag, "onPrepared: " + code + " " + msg);
            }
        }

        @Override
        public void onRecordBegin(int code, String msg) {
            // Skips exactly one begin event after a failure, then clears the flag.
            if (ignoreRecordBegin) {
                ignoreRecordBegin = false;
                return;
            }
            setRecording(RecorderCore.isRecording());
        }

        @Override
        public void onRecordEnd(int code, String msg) {
            recording = false;
            if (pendingReset) {
                pendingReset = false;
                RecorderCore.resetPrepared();
            }
            if (code >= 1) {
                VideoConfig config = new VideoConfig();
                int mediaDuration = CameraUtils.toMillis(VirtualVideo.getMediaInfo(videoPath, config));
                if (mediaDuration > 0) {
                    totalDuration += mediaDuration;
                }
                recordTime = totalDuration;
                try {
                    MediaObject part = VirtualVideo.createScene().addMedia(videoPath);
                    ((ArrayList) cameraViewModel.getMediaList().getValue()).add(part);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                setRecording(false);
                if (autoAdvance) {
                    checkAndFinish();
                }
            }
        }

        @Override
        public void onRecordFailed(int code, String msg) {
            ignoreRecordBegin = true;
            if (code == -3) {
                Toast.makeText(RecorderActivity.this,
                        RecorderActivity.this.getString(R.string.vecamera_permission_audio_error_p_allow),
                        Toast.LENGTH_SHORT).show();
            } else if (code == -16) {
                Toast.makeText(RecorderActivity.this,
                        RecorderActivity.this.getString(R.string.vecamera_error_code, code),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPermissionFailed(int code, String msg) {
            Log.e(tag, "onPermissionFailed: " + code + " " + msg);
            recording = false;
            videoPath = null;
            onToast(R.string.permission_camera_error);
            finish();
        }

        @Override
        public void onScreenShot(int code, String picPath) {
            if (code == 1) {
                if (editCameraWay) {
                    String path = saveImageToGallery(picPath);
                    if (!TextUtils.isEmpty(path)) {
                        picturePath = path;
                        checkAndFinish();
                    }
                } else if (keepOpen) {
                    saveImageToGallery(picPath);
                } else if (!TextUtils.isEmpty(picPath)) {
                    picturePath = picPath;
                    checkAndFinish();
                }
            } else {
                Toast.makeText(RecorderActivity.this,
                        RecorderActivity.this.getResources().getString(R.string.vecamera_take_photo_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The observed argument is ignored; the current value is read from the view model again and
     * passed to the effect applier.
     */
    private void applyBeauty(BeautyValue beautyValue) {
        effectManager.setBeautyValue(beautyViewModel.getBeautyValueLive().getValue());
    }

    private void onCompleteClicked() {
        stopOrFinishRecord();
    }

    /**
     * Removes the current effect from the engine and reposts it, so the effect observer adds it
     * again on top of the new template.
     */
    private void onTemplateChanged(AETemplateInfo info) {
        EffectInfo effect = effectsViewModel.getEffectInfo().getValue();
        if (effect != null) {
            RecorderCore.removeFilterEffect(effect);
            effectsViewModel.getEffectInfo().postValue(effect);
        }
    }

    /**
     * Applying the delay sets maxVideoTime to the chosen duration, closes the panel and starts the
     * countdown; getDuration returns the seconds the menu passed in.
     */
    private void showDelayFragment(int seconds) {
        if (delayFragment == null) {
            delayFragment = DelayFragment.newInstance();
        }
        delayFragment.setListener(new DelayFragment.OnDelayListener() {
            @Override
            public void onDelayApplied(int delaySeconds, int duration) {
                maxVideoTime = duration;
                hideFunctionFragment();
                startCountdown(delaySeconds);
            }

            @Override
            public int getDuration() {
                return seconds;
            }

            @Override
            public void onSure() {
                hideFunctionFragment();
            }
        });

        showBottomFragment(delayFragment);
    }

    /**
     * Refuses to record when the storage root lacks space; otherwise toggleRecording runs after
     * the recording permission request succeeds.
     */
    protected void checkStorageAndRecord() {
        if (!StorageUtils.hasEnoughSpace(StoragePathUtils.getRootPath())) {
            onToast(R.string.sd_not_enough_record);
            return;
        }
        requestRecordPermission(this::toggleRecording);
    }

    @Override
    public void setMaxVideoTime(int time) {
        maxVideoTime = time;
        if (cameraMenuFragment != null) {
            cameraMenuFragment.setTotalTime(time);
        }
    }

    public void setRecordSpeed(double cameraSpeed) {
        this.recordSpeed = cameraSpeed;
    }

    /**
     * postValue hands the strength to the view model from any thread; the strength observer
     * applies it to the engine.
     */
    @Override
    public void onFilterStrengthChanged(float strength) {
        cameraViewModel.getSpeed().postValue(strength);
    }

    @Override
    public void onFilterChanged(VisualFilterConfig itemFilterInfo, int index, String name) {
        cameraViewModel.getFilterConfig().postValue(itemFilterInfo);
    }

    // 在功能区域显示面板
    private void showBottomFragment(BaseFragment fragment) {
        // Every panel opens in the same container, so the container's visibility tells
        // hideFunctionFragment whether any panel is open.
        showFunctionFragment(R.id.functionFragment, fragment, true);
    }

    // 模板面板
    private void showTemplateFragment() {
        // Created once with the template from the intent. Its listener gives the panel the effect
        // applier and tells it whether the special ui mode is active.
        if (templateFragment == null) {
            templateFragment = TemplateFragment.newInstance(CameraSettings.getInstance().getNetConfig(), templateInfo);
        }

        templateFragment.setListener(new TemplateFragment.TemplateListener() {
            @Override
            public void onReady() {
                if (particleFragment != null) {
                    particleFragment.resetPanel();
                }
            }

            @Override
            public BeautyEffectApplier getRecorder() {
                return effectManager;
            }

            @Override
            public boolean isActive() {
                return CameraUtils.isSpecialMode(uiType);
            }

            @Override
            public void onSure() {
                hideFunctionFragment();
            }
        });

        templateFragment.setTemplateInfo(templateInfo);

        showBottomFragment(templateFragment);


    }

    /**
     * 隐藏功能面板
     */
    private boolean hideFunctionFragment() {
        boolean ret = false;               //表示。是否隐藏底部Fragment的标志
        final int resID = R.id.functionFragment;
        View view = $(resID);
        int visibility = view.getVisibility();
        //如果没在显示底部菜单，则不做处理
        if (visibility == View.GONE) {
            return false;
        }

        //重置粒子界面
        if (currentFragment instanceof ParticleFragment) {
            ParticleFragment fragment = (ParticleFragment) currentFragment;
            fragment.hideParticleView();
        }

        //设置菜单按钮显示
        cameraMenuFragment.setBottomHidden(false);

        //动画效果
        final Animation pushDown = AnimationUtils.loadAnimation(this, R.anim.vecamera_slide_in_from_top);
        $(resID).startAnimation(pushDown);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            ret = true;
        }

        return ret;
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        exitRecorder();
    }

    /**
     * Stops without auto-finishing, so a clip ended by onStop is kept but not completed.
     */
    private void stopRecordingIfActive() {
        if (recording) {
            stopRecording(false);
        }
    }

    private void cancelAndFinish() {
        // Result code 10 is set for the menu's cancel action.
        setResult(10);///录制界面取消按钮被按下，返回的结果
        finish();
    }

    private void dispatchHandGesture(HandGestureDetectionReport report) {
        if (particleFragment != null) {
            particleFragment.onHandReport(report);
        }
    }

    /**
     * Hides the menu while recording and shows it otherwise.
     */
    private void setRecording(Boolean isRecording) {
        recording = isRecording;
        cameraMenuFragment.setMenuHidden(recording);
    }

    /**
     * In merge mode a new output path is created and the merge result goes to onMergeResult.
     * Otherwise each clip path is returned, a gallery copy when saveEachToAlbum is set, and
     * videoPath is cleared so only the list is returned.
     */
    private void collectMediaPaths(MergeCallback callback) {

        if (multiMerge) {
            videoPath = StoragePathUtils.newVideoFilePath();
            mergeClips(result -> onMergeResult(callback, result));
        } else {
            ArrayList<String> videoPaths = new ArrayList<String>();
            for (MediaObject media : (ArrayList<MediaObject>) (ArrayList) cameraViewModel.getMediaList().getValue()) {
                String mediaPath = media.getMediaPath();
                if (saveEachToAlbum) {
                    mediaPath = saveToGallery(mediaPath);
                }
                videoPaths.add(mediaPath);
            }
            videoPath = null;
            callback.onSuccess(videoPaths);
        }
    }

    /**
     * 处理片段合并结果
     */
    private void onMergeResult(MergeCallback callback, int result) {

        if (result >= BaseVirtual.RESULT_SUCCESS) {
            for (MediaObject media : (ArrayList<MediaObject>) (ArrayList) cameraViewModel.getMediaList().getValue()) {
                if (saveEachToAlbum) {
                    saveToGallery(media.getMediaPath());
                } else {
                    CameraUtils.deleteFile(media.getMediaPath());
                }
            }
            callback.onSuccess(videoPath);
        } else {
            for (MediaObject media : (ArrayList<MediaObject>) (ArrayList) cameraViewModel.getMediaList().getValue()) {
                if (!media.equals(((ArrayList) cameraViewModel.getMediaList().getValue()).get(0))) {
                    CameraUtils.deleteFile(media.getMediaPath());
                }
            }
            callback.onFailure();
        }
    }

    private void onStickerDone() {  // 关闭贴纸列表
        hideFunctionFragment();
    }

    /**
     * Fixed starting strengths: beauty 0.6, thin face 0.4, nose width 0.3, eye size 0.2.
     */
    private void applyDefaultBeauty() {
        BeautyEffectApplier applier = effectManager;
        applier.getBeautyConfig().getFaceAdjustment().adjustBeauty(0.6f);
        applier.getBeautyConfig().getFaceAdjustment().adjustThinFace(0.4f);
        applier.getBeautyConfig().getFaceAdjustment().adjustNoseWidth(0.3f);
        applier.getBeautyConfig().getFaceAdjustment().adjustEyeSize(0.2f);
    }

    /**
     * Removes the last clip, subtracts its length and deletes its file: 6500 minus a 2500 ms clip
     * gives 4000. It then syncs the engine's record time, recordTime and the menu progress to the
     * new total.
     */
    private void deleteLastSegment() {
        if (((ArrayList) cameraViewModel.getMediaList().getValue()).size() > 0) {
            MediaObject part = cameraViewModel.removeLastMedia();
            totalDuration -= CameraUtils.toMillis(part.getDuration());
            StoragePathUtils.deleteFile(part.getMediaPath());
            RecorderCore.setRecordTime(totalDuration);
            recordTime = totalDuration;
            cameraMenuFragment.onRecordProgress(totalDuration);
        }
    }


    /**
     * A photo returns only the picture path; a video returns videoPath and, when present, the clip
     * list. Both carry the MV flag and then exit the recorder.
     */
    private void returnResult(ArrayList<String> videoPaths) {
        Intent intent = new Intent();
        if (pictureMode) {
            intent.putExtra("intent_key_picture_path", picturePath);
        } else {
            intent.putExtra("intent_key_video_path", videoPath);
            if (videoPaths != null && videoPaths.size() > 0) {
                intent.putStringArrayListExtra("intent_key_video_list_path", videoPaths);
            }
        }
        putUseMvEditExtra(intent);
        setResult(RESULT_OK, intent);
        exitRecorder();
    }

    /**
     * autoAdvance is set before stopRecord so onRecordEnd already knows whether to finish. Music
     * is cleared only when no template is active, matching when startRecording added it.
     */
    private void stopRecording(boolean autoFinish) {
        if (recording) {
            //如果录制中，调用停止录制
            cameraCallback.setAutoAdvance(autoFinish);
            RecorderCore.stopRecord();

            // 重置音乐
            if (cameraViewModel.getSelectedTemplate().getValue() == null) {
                RecorderCore.clearMusic();
            }
        }
    }

    /**
     * Focus is applied only once the camera reports ready, and only on the back camera.
     */
    private void focusCamera(int x, int y) {
        if (cameraReady && !RecorderCore.isFaceFront()) {
            RecorderCore.cameraFocus(x, y, null);
        }
    }

    /**
     * Zero minimum disables the check. When the minimum is within 800 ms of the maximum, 500 ms of
     * slack is allowed: minimum 10000 and maximum 10500 give a threshold of 9500, so 9600 passes.
     * Otherwise the exact minimum applies.
     */
    private boolean isBelowMinDuration() {
        if (recordMode == RecorderProgressViewNew.STATUE_VIDEO) {
            if (minVideoTime == 0) {
                return false;
            }
            if (maxVideoTime > 0 && Math.abs(minVideoTime - maxVideoTime) < 800) {
                return recordTime < minVideoTime - 500;
            } else {
                return recordTime < minVideoTime;
            }
        } else if (recordMode == RecorderProgressViewNew.STATUE_MV) {
            if (minMvTime == 0) {
                return false;
            }
            if (maxMvTime > 0 && Math.abs(minMvTime - maxMvTime) < 800) {
                return recordTime < minMvTime - 500;
            } else {
                return recordTime < minMvTime;
            }
        }
        return false;
    }

    /**
     * Stops and resets the player and clears the field, so a later countdown creates a new one.
     */
    private void releaseCountdownAudio() {
        if (countdownAudio != null) {
            countdownAudio.stop();
            countdownAudio.reset();
            countdownAudio = null;
        }
    }
}
