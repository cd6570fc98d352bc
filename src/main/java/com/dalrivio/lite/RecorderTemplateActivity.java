/*
 * Runs a camera screen that records video in one or more segments, or takes photos, and then
 * merges, saves or hands back the result to the calling activity. Setup runs from onCreate through
 * onCameraPermissionGranted into initTemplateHandler and initCameraLayout, which prepares
 * RecorderCore with a RecordCallback. That callback reports begin, progress, end, failure,
 * screenshots and readiness back into shared activity state: the segment list, the running and
 * finished totals, and the recording flag. User actions arrive through the RecorderTempHandler
 * listener and are sent to the record, stop, countdown, delete-segment, aspect-switch and save
 * paths. Closing normally goes through finish and finishCamGate, whose animation sets the flags
 * that onPause then uses to release the recorder and the template handler.
 */
package com.dalrivio.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.tradplus.ads.CameraZoomController;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.RecorderConfigActivity;
import com.tradplus.ads.CloudEffectDao;
import com.dalrivio.publik.fragment.caption.LookupChangeListener;
import com.dalrivio.publik.recorder.BeautyFragment;
import com.dalrivio.camera.ui.GlTouchView;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.camera.utils.StorageUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频录制界面
 *
 */
public class RecorderTemplateActivity extends AbstractRecordActivity implements LookupChangeListener {
    /**
     * Request codes for startActivityForResult; onActivityResult reacts to RECORDER_PREVIEW
     * results by value, while REQUEST_CONFIG results only reach its generic result-code branches.
     */
    private final int REQUEST_CONFIG = 0x109;
    private final int RECORDER_PREVIEW = 0x10A;
    /**
     * 结果临时文件名集合
     */
    private ArrayList<MediaObject> mRecordVideoList = new ArrayList<>();
    // 视频最大最小限制
    private int mVideoMaxTime = 0;
    /**
     * Both limits are in milliseconds once onCreate multiplies the configured seconds by 1000; a
     * zero minimum turns off the isInMin check, and a zero maximum turns off the automatic stop in
     * onGetRecordStatus.
     */
    private int mVideoMinTime = 0;
    // 是不是连拍模式
    private boolean mUseMultiShoot = false;
    // 是否保存到相册
    private boolean mIsSaveToAlbum = false;
    /**
     * 拍摄位置1：短视频 2：拍照
     */
    private final int POSITION_REC = 1;
    private final int POSITION_PHOTO = 2;
    /**
     * Written by onRecOrPhoto; only POSITION_REC enables the minimum-length checks and the
     * automatic stop at the maximum time.
     */
    private int curPosition = POSITION_REC;
    /**
     * 是否开启美颜
     */
    private boolean mEnableBeauty = true;
    /**
     * 是否开启前置镜像
     */
    private boolean mEnableFrontMirror = false;
    /**
     * 是否已进入模板预览
     */
    private boolean mTempEdit = false;
    /**
     * 是前置还是后置
     */
    private boolean mIsFrontCamera = true;
    /**
     * 录制配置
     */
    private CameraConfiguration mCameraConfig;
    /**
     * 是否可以美颜
     */
    private boolean mCanBeauty = false;
    /**
     * 已录制完成片段的总时间
     */
    private int mRecordTotalTime = 0;
    /**
     * 是否不播放关门动画直接关闭
     */
    private boolean mFinishWithoutGate = false;

    /**
     * 录制速度
     */
    private double mRecordSpeed = 1.0;
    /**
     * 是否是拷贝风格
     */
    private boolean isSameStyle = false;
    /**
     * 是否返回结果进入编辑
     */
    private boolean isGotoEdit = true;
    /**
     * 是否关闭整个界面
     */
    private boolean isFinish = false;
    /**
     * Set when the preview screen returns a finishing result; it stops onCameraPermissionGranted
     * from preparing the camera again.
     */
    private boolean isFinishActivity = false;
    /**
     * 比例
     */
    private int nRecordAspType = 4;
    /**
     * 切换比例后，准备完成时需要回调的标记
     */
    private boolean doCallBack = false;

    /**
     * Looked up once, on the first initCameraLayout call, and then reused on each aspect switch.
     */
    private RelativeLayout mCameraParent;
    private PreviewFrameLayout mCameraPreview;

    /**
     * Replaced with a new RecordCallback each time initCameraLayout prepares the recorder;
     * stopLiveOrRecordStream writes the go-to-edit flag into it.
     */
    private RecorderTemplateActivity.RecordCallback iListener;

    /**
     * Starting camera choice, passed into RecorderConfig; mIsFrontCamera holds the live state read
     * back from RecorderCore.isFaceFront.
     */
    private boolean isFrontCamera;
    /**
     * Written by setRecordingStatus on the UI thread, and directly by the callback's end and
     * failure handlers.
     */
    private boolean mIsRecording;
    private GlTouchView mGlTouchView;
    private ImageView mIvOpenCamAnimBottom;
    private ImageView mIvOpenCamAnimTop;
    /**
     * Path of the clip being recorded; the save paths reuse it as the merged or final output path,
     * resetVideo empties it, and failures set it to null.
     */
    private String mLocalSaveFileName;
    /**
     * Path of the last screenshot, set by onScreenShot and copied into every result intent.
     */
    private String mLocalSavePicName;
    /**
     * Shared between the touch view, which feeds it gestures, and RecorderCore, which gets it in
     * initCameraLayout.
     */
    private CameraZoomController m_hlrCameraZoom;
    private final int VIDEO_OUT_ORIENTAION = 0;
    private int tempVideoOrientaion = 0;

    private RelativeLayout mTemplateCameraLayout;
    /**
     * Created once by initTemplateHandler and dropped by preRelease. saveMedia, fastExport,
     * finishWaitingRecord and onPrepared use it without a null check, so they rely on it being
     * present.
     */
    private RecorderTempHandler mTemplateHandler;
    /**
     * Finished segments plus the clip in progress, in milliseconds; the minimum-length checks
     * compare against this, not mRecordTotalTime.
     */
    private int mCurrentTotalTime;
    /**
     * 定时延时
     */
    private boolean m_bIsWaiting = false;
    /**
     * Intent extra key shared by gotoRecorderTemplate and onCreate for the parcelable template
     * info.
     */
    private static final String PARAM_AE = "ae_Info";

    /**
     * The context is cast to Activity, so callers must pass an Activity for startActivityForResult
     * to deliver the result back.
     */
    public static void gotoRecorderTemplate(Context context, AETemplateInfo aTemplateInfo, int requestCode) {
        Intent intent = new Intent(context, RecorderTemplateActivity.class);
        intent.putExtra(PARAM_AE, aTemplateInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private AETemplateInfo mAETemplateInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "RecorderTemplateActivity";
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears any preview or texture callbacks a previous recorder user left registered before
        // this screen sets up its own.
        RecorderCore.setPreviewCallBack(null);
        RecorderCore.setTextureCallBack(null);

        // The filter store is initialised here and released only in the finish branch that skips
        // the gate animation.
        CloudEffectDao.getFilters().init(this);
        mCameraConfig = BaseSdkEntry.getSdkService().getCameraConfig();
        BeautyFragment.initConfig();

        mEnableBeauty = mCameraConfig.enableBeauty;
        mEnableFrontMirror = mCameraConfig.enableFrontMirror;
        // Configured values are seconds; for example 15 becomes 15000 ms, the unit every time
        // comparison in this class uses.
        mVideoMaxTime = mCameraConfig.videoMaxTime * 1000;
        mVideoMinTime = mCameraConfig.videoMinTime * 1000;
        mUseMultiShoot = mCameraConfig.useMultiShoot;
        mIsSaveToAlbum = mCameraConfig.isSaveToAlbum;
        // Both flags start from the opposite of the rear-camera default; only mIsFrontCamera is
        // updated later.
        isFrontCamera = mIsFrontCamera = !mCameraConfig.dafaultRearCamera;
        setContentView(R.layout.veliteuisdk_activity_camera_templet);

        mAETemplateInfo = getIntent().getParcelableExtra(PARAM_AE);
        // The presence of a template extra is what marks this session as same-style, and that flag
        // is passed to the template handler.
        isSameStyle = mAETemplateInfo != null;
        isFinish = false;
        // Recorder resources are cleared before the layouts and the zoom controller are created,
        // so nothing from an earlier session stays attached.
        RecorderCore.clearAllResource();
        initLayouts();

        // Aspect type 4 is the starting value, and onSegementRatio treats it as the ratio that
        // segment mode needs.
        nRecordAspType = 4;

        checkPermission();
        // Resets segment list, totals, delete parity and recording flag, and reads whether beauty
        // is available for the next RecorderConfig.
        goPreviewByCameraSizeMode();
        mTemplateCameraLayout = $(R.id.rl_template_camera);
        mTemplateCameraLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void switchAsp(int newType) {
        // Clearing both prepared flags makes initCameraLayout call RecorderCore.prepare again;
        // doCallBack is cleared so a stale request is not honoured.
        doCallBack = false;
        mCameraPrepared = false;
        mRecordPrepared = false;
        RecorderCore.resetPrepared();
        // Re-enabled in RecordCallback.onPrepared, which stops a second ratio change from starting
        // while the camera is being rebuilt.
        findViewById(R.id.btnRatio).setEnabled(false);
        RecorderCore.clearAllResource();
        if (mTemplateHandler != null) {
            mTemplateHandler.resetTemplate();
        }
        nRecordAspType = newType;
        goPreviewByCameraSizeMode();
        // Because the template handler already exists, this only resumes it and then rebuilds the
        // camera with the new aspect.
        onCameraPermissionGranted();
    }

    private void initTemplateHandler() {
        if (mTemplateHandler != null) {
            // 已初始化过（如切换比例后再次调用），只恢复界面
            mTemplateHandler.resumeTemplate();
            return;
        }
        mTemplateHandler = new RecorderTempHandler(mTemplateCameraLayout, this, getSupportFragmentManager(), isSameStyle);
        // Control indices are passed to the handler as given: music follows the camera config, and
        // 9 is enabled only when beauty is both supported and allowed.
        mTemplateHandler.setControlEnabled(6, mCameraConfig.enablePlayMusic);
        if (!RecorderCore.isSupportBeautify() || !mEnableBeauty) {
            mTemplateHandler.setControlEnabled(9, false);
        } else {
            mTemplateHandler.setControlEnabled(9, true);
        }
        mTemplateHandler.setOnTemplateListener(new RecorderTempHandler.OnTemplateListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void onRatio() {
                selectRecordAsp();
            }

            // Kept by the listener instance, so the one-second repeat guard in onRecorder lasts
            // across presses for this handler.
            private long lastPressTime;

            @Override
            public void onSegementRatio() {
                // With aspect 4 already active the handler is told at once; otherwise the switch
                // runs first and readiness is reported later from onPrepared.
                if (nRecordAspType == 4) {
                    mTemplateHandler.onSegmentRatioReady();
                } else {
                    switchAsp(4);
                    // Must come after switchAsp, because switchAsp clears doCallBack at its start;
                    // onPrepared consumes the flag and calls onSegmentRatioReady.
                    doCallBack = true;
                }
            }

            @Override
            public boolean onSwitchCamera() {
                onSwitchCameraButtonClick();
                // Returns true when the back camera is active after the switch.
                return !mIsFrontCamera;
            }

            @Override
            public void onDelay() {
                // Ignored while a countdown is running or recording, so only one countdown
                // runnable is posted at a time.
                if (m_bIsWaiting || mIsRecording) {
                    return;
                }
                m_bIsWaiting = true;
                setViewVisibility(R.id.waiting_text, true);
                mHandler.post(mRunnableWaiting);
                // Cleared so onPause and onBackPressed know a countdown is still pending and must
                // be cancelled.
                finishCountdown = false;
            }

            @Override
            public void onSetting() {
                onConfigClick();
            }

            @Override
            public void onMusic() {
                onMusicYUN();
            }

            @Override
            public void onFullScreen() {
                // Resets the segment state and re-runs camera setup with the current aspect type.
                goPreviewByCameraSizeMode();
                onCameraPermissionGranted();
            }

            @Override
            public void onAlbum() {
                goToAlbum();
            }

            @Override
            public int onDelete() {
                return deleteVideo();
            }

            @Override
            public void onSure() {
                onCloseOrPauseRecordClick();
            }

            @Override
            public void onRecOrPhoto(int type) {
                // bSelectPhoto mirrors the position so the countdown runnable and onRecorder
                // choose between shot and record.
                curPosition = type;
                if (curPosition == POSITION_PHOTO) {
                    bSelectPhoto = true;
                } else {
                    bSelectPhoto = false;
                }
            }

            @Override
            public void onRecorder(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 一秒内的重复按下不响应
                        if (!bSelectPhoto && SystemClock.uptimeMillis() - lastPressTime >= 1000) {
                            lastPressTime = SystemClock.uptimeMillis();
                            // mEven is reset to odd on each record press; deleteVideo uses its
                            // parity to decide whether a press actually removes a segment.
                            mEven = 1;
                            onRecordButtonClick();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (bSelectPhoto) {
                            // Photo mode shoots on release, so one tap gives one shot.
                            onShot(nRecordAspType, mIsSaveToAlbum);
                        } else {
                            // Releasing after a long press stops the recording a press started; a
                            // short tap leaves recording running until the next press toggles it.
                            if (SystemClock.uptimeMillis() - lastPressTime > ViewConfiguration.getLongPressTimeout()) {
                                if (mIsRecording) {
                                    stopLiveOrRecordStream(false);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFilter() {
            }

            @Override
            public void onDeleteMusic() {
            }


        });
        mTemplateHandler.selectSegmentMode();
        if (mAETemplateInfo != null) {
            mTemplateHandler.setTemplateInfo(mAETemplateInfo);
        }
        // Control 4 is enabled only while the back camera is active.
        mTemplateHandler.setControlEnabled(4, !mIsFrontCamera);
    }

    @Override
    public void onFlashModeClick() {

    }

    private void initCameraLayout() {
        if (mCameraParent == null) {
            mCameraParent = $(R.id.cameraParentLayout);
            mCameraPreview = $(R.id.cameraPreviewLayout);
        }

        Log.e(TAG, "initCameraLayout: " + nRecordAspType);

        // The preview frame takes the aspect ratio of the selected type, and the recorder output
        // size comes from CameraConfig for the same type.
        mCameraPreview.setAspectRatio(getAsp(nRecordAspType));

        VirtualVideo.Size size = CameraConfig.getVideoSize(nRecordAspType);

        RecorderCore.setRecorderConfig(new RecorderConfig()
                .setVideoSize(size.getWidth(), size.getHeight())
                .setVideoFrameRate(mCameraConfig.getRecordVideoFrameRate())
                .setVideoBitrate(CameraConfig.getVideoBitrate() * 1000)
                .setEnableFront(isFrontCamera)
                .setEnableBeautify(mCanBeauty)
                .setBeauitifyLevel(5)
                .setEnableFrontMirror(mEnableFrontMirror)
                .setKeyFrameTime(mCameraConfig.recordVideoKeyFrameTime)
                .setEnableAutoFocus(true)
                .setEnableAutoFocusRecording(false));
        RecorderCore.setMicFactor(CameraConfig.getMicFactor());

        // Prepare runs only once per prepared cycle; switchAsp, the preview-reset branch of
        // onActivityResult and onRecordEnd clear the flag to force another prepare.
        if (!mRecordPrepared) {
            iListener = new RecordCallback();
            mRecordPrepared = true;
            RecorderCore.prepare(mCameraParent, iListener);
            // The zoom controller created in initLayouts is attached here after each prepare.
            RecorderCore.setCameraZoomHandler(m_hlrCameraZoom);
            RecorderCore.setMute(mCameraConfig.audioMute);
        }

    }


    /**
     * Removes any registered OSD overlay, so recordings are made without one.
     */
    private void onInitializeScreenRecorder() {
        if (RecorderCore.isRegistedOsd()) {
            RecorderCore.registerOSD(null);
        }
    }

    @Override
    public void onCameraPermissionGranted() {
        Log.e(TAG, "onCameraPermissionGranted: " + nRecordAspType);
        // The template handler is set up even when the activity is finishing; only the camera
        // setup is skipped.
        initTemplateHandler();
        if (!isFinishActivity) {
            onInitializeScreenRecorder();
            initCameraLayout();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh resume cancels any pending request from preStop to reset the recorder when the
        // current recording ends.
        needPostRecycleCameraView = false;
        if (mTemplateHandler != null) {
            mTemplateHandler.stopTemplate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending countdown tick is removed first, so it cannot start a recording after the
        // pause.
        if (mHandler != null && mRunnableWaiting != null) {
            mHandler.removeCallbacks(mRunnableWaiting);
        }
        // A countdown that has not finished is cancelled and the record view redrawn, so the
        // screen does not return in a delayed state.
        if (mTemplateHandler != null && mTemplateHandler.isDelaying && !finishCountdown) {
            finishWaitingRecord();
            mTemplateHandler.refreshRecordView();
        }
        // A running recording is stopped through the normal path, subject to its one-second rule;
        // otherwise the recorder is stopped directly and the template marked active.
        if (mIsRecording) {
            stopLiveOrRecordStream(false);
        } else {
            if (mTemplateHandler != null) {
                mTemplateHandler.setTemplateActive(true);
            }
            RecorderCore.stopRecord();
        }
        // Recorder resources are cleared on every pause; onPrepared later reopens the camera gate
        // when the camera is ready again.
        RecorderCore.clearAllResource();

        if (mTemplateHandler != null) {
            mTemplateHandler.pauseTemplate();
        }

        // delayStop and delayRelease are set only by the finish paths, so these tear-down steps
        // run on the pause that follows a finish.
        if (delayStop) {
            preStop();
        }
        if (delayRelease) {
            preRelease();
        }
        // isFinish is set only when the gate animation ends, so the recorder is destroyed only
        // when the activity is really closing.
        if (isFinish) {
            RecorderCore.resetPrepared();
            RecorderCore.onDestory();
        }
    }

    private boolean delayStop = false;
    private boolean delayRelease = false;
    private boolean needPostRecycleCameraView = false;

    /**
     * Remembers whether a recording was active so that onRecordEnd can reset the recorder when
     * that recording's end arrives.
     */
    private void preStop() {
        if (!isFinish && permissionGranted) {
            if (mIsRecording) {
                needPostRecycleCameraView = true;
            } else {
                needPostRecycleCameraView = false;
            }
        }
        // Clears the flag directly, without going through setRecordingStatus on the UI thread.
        mIsRecording = false;

        if (mHandler != null && mRunnableWaiting != null) {
            mHandler.removeCallbacks(mRunnableWaiting);
        }
    }

    /**
     * Dropping the handler makes the next initTemplateHandler build a new one instead of resuming
     * this one.
     */
    private void preRelease() {
        if (mTemplateHandler != null) {
            mTemplateHandler.resetTemplate();
            mTemplateHandler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the countdown runnable so a queued tick cannot touch views after destroy.
        if (mHandler != null && mRunnableWaiting != null) {
            mHandler.removeCallbacks(mRunnableWaiting);
        }

        // Handlers are detached from the touch view before their references are cleared.
        if (mGlTouchView != null) {
            mGlTouchView.setViewHandler(null);
            mGlTouchView.setZoomHandler(null);
            mGlTouchView = null;
        }

        m_hlrCameraZoom = null;
        glListener = null;
        iListener = null;
        if (mIvOpenCamAnimTop != null) {
            mIvOpenCamAnimTop.setImageResource(0);
            mIvOpenCamAnimTop = null;
        }
        if (mIvOpenCamAnimBottom != null) {
            mIvOpenCamAnimBottom.setImageResource(0);
            mIvOpenCamAnimBottom = null;
        }
        super.onDestroy();
    }

    @Override
    public void setRecordSpeed(double speed) {
        // Passed to RecorderCore.startRecord when the next take begins.
        mRecordSpeed = speed;
    }

    @Override
    public void setRecordVideoMaxTime(int time) {
        // Stored as given, without the multiplication by 1000 in onCreate, so callers must pass
        // milliseconds.
        mVideoMaxTime = time;
    }

    @Override
    public void onBackPressed() {
        // A pending countdown is cancelled before deciding how to leave.
        if (m_bIsWaiting && mTemplateHandler != null && mTemplateHandler.isDelaying && !finishCountdown) {
            finishWaitingRecord();
            mTemplateHandler.refreshRecordView();
        }
        // With finished segments and a visible timer, the user is asked whether to discard them or
        // export them.
        if (mRecordTotalTime > 0 && mTemplateHandler != null && mTemplateHandler.timerText.getVisibility() == View.VISIBLE) {
            showExitDialog();
        } else {
            onBack();
        }
    }

    private void onBack() {
        // While recording, back only stops the take and stays on the screen.
        if (RecorderCore.isRecording()) {
            stopLiveOrRecordStream(false);
            return;
        }

        // 如果模板逻辑处理了回退事件，就不走下面的逻辑，为true代表模板处理了回退事件
        if (mTemplateHandler != null && mTemplateHandler.handleBackPress()) {
            return;
        }
        // Has no effect unless mIsRecording is set and the one-second or maximum-time rule is met.
        stopLiveOrRecordStream(false);

        // Segment files and the last output path are deleted on a pool thread while finish runs on
        // this one; the loop reads mRecordVideoList when the task runs.
        ThreadPoolUtils.executeEx(() -> {
            for (MediaObject object : mRecordVideoList) {
                TimeUtils.deleteFile(object.getMediaPath());
            }
            TimeUtils.deleteFile(mLocalSaveFileName);
        });
        finish();

    }

    // 开始打开camera门动画
    private void startOpenCamGate() {
        // mCameraPrepared guards against playing the open animation twice for one camera
        // preparation.
        if (mCameraPrepared) {
            return;
        }
        closeCameraFailedDialog();
        startOpenCamGateImp(mIvOpenCamAnimTop, mIvOpenCamAnimBottom, null);
        // Cleared again by switchAsp and by camera failure, so the gate opens once per successful
        // prepare.
        mCameraPrepared = true;

    }

    private void finishCamGate() {
        // When a preview has just been launched from a segment save, the screen stays open: the
        // flag is cleared and the recorder reset instead of closing.
        if (mTemplateHandler != null && mTempEdit && mTemplateHandler.isSegmentMode()
                && !TextUtils.isEmpty(mLocalSaveFileName) && mRecordVideoList.size() > 0) {
            mTempEdit = false;
            RecorderCore.resetPrepared();
            return;
        }
        // The gate animation runs to its end before the activity really finishes.
        finishCamGateImp(mIvOpenCamAnimTop, mIvOpenCamAnimBottom, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // These flags make the following onPause stop work, release the template handler
                // and destroy the recorder.
                isFinish = true;
                delayStop = true;
                delayRelease = true;
                RecorderTemplateActivity.super.finish();
                isCloseing = false;
            }
        });

    }

    /**
     * 开始录制长视频流
     */
    private synchronized void startLiveOrRecordStream() {
        // Every take writes to a new file. A failed start is only printed, and the template does
        // not enter the recorded state.
        mLocalSaveFileName = PathManager.newVideoPath();

        // Orientation is always tempVideoOrientaion, which no shown code changes from 0.
        RecorderCore.setOrientation(tempVideoOrientaion);
        try {
            // mRecordSpeed is passed per take, so a speed change affects only takes that start
            // afterwards.
            RecorderCore.startRecord(mLocalSaveFileName, null, mRecordSpeed);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The countdown text is hidden only once a start succeeds.
        if (mTemplateHandler != null) {
            setViewVisibility(R.id.waiting_text, false);
            mTemplateHandler.enterRecordedState();
        }
    }

    private boolean bSelectPhoto;

    /**
     * 判断录制时间是否太短
     * <p>
     * true：太短 false：不太短
     */
    private boolean isInMin() {
        // Photo position never counts as too short.
        if (curPosition == POSITION_REC) {
            if (mVideoMinTime == 0) {
                return false;
            }
            // When min and max are within 800 ms, a 500 ms tolerance applies: min 10000 and max
            // 10500 give a threshold of 9500 ms.
            if (mVideoMaxTime > 0 && Math.abs(mVideoMinTime - mVideoMaxTime) < 800) {
                return mCurrentTotalTime < mVideoMinTime - 500;
            } else {
                return mCurrentTotalTime < mVideoMinTime;
            }
        }
        return false;
    }

    /**
     * 录制完成单一模式进入编辑页面
     */
    private void gotoEdit() {
        // Photo selection skips the minimum-length check.
        if (curPosition == POSITION_REC && !bSelectPhoto && isInMin()) {
            onAutoToast("", getString(R.string.veliteuisdk_camera_min_limit_text, String.valueOf(mVideoMinTime / 1000)));
            return;
        }
        // Applies even when no minimum is configured; 600 ms of footage is refused with the
        // 0.8-second message.
        if (curPosition == POSITION_REC && mCurrentTotalTime < 800) {
            // 短视频至少0.8秒
            onAutoToast("", getString(R.string.veliteuisdk_camera_min_limit_text, String.valueOf(0.8)));
            return;
        }
        saveMedia();
    }

    private void saveMedia() {
        // Multi-shoot outside segment mode saves to the album and stays on the screen instead of
        // returning a result.
        if (mUseMultiShoot && !mTemplateHandler.isSegmentMode()) {
            // One clip is saved as it is; with no clips nothing is saved and nothing is reset.
            if (mRecordVideoList.size() == 1) {
                mLocalSaveFileName = mRecordVideoList.get(0).getMediaPath();
                if (!TextUtils.isEmpty(mLocalSaveFileName)) {
                    try {
                        mLocalSaveFileName = doSaveAlbum(mLocalSaveFileName);
                        onAutoToast("", getString(R.string.veliteuisdk_video_save_success));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    onAutoToast("", getString(R.string.veliteuisdk_video_save_failed));
                }
                resetVideo();
            } else if (mRecordVideoList.size() > 1) {
                // Several clips are merged first, then saved.
                onMultiShootVideoSave();
            }
        } else {
            if (mRecordVideoList.size() == 1) {
                // A single clip still goes through the merge when segment music is set, because
                // fastExport replaces the clip's audio with that music.
                if (mTemplateHandler.isSegmentMode() && mTemplateHandler.getMusic() != null) {
                    onSingleVideoSavedEndGoResultMore();
                } else {
                    onSingleVideoSavedEndGoResultSize1();
                }
            } else if (mRecordVideoList.size() > 1) {
                onSingleVideoSavedEndGoResultMore();
            } else {
                // No clips means a photo-only result: only the picture path is returned.
                onSingleVideoSavedEndGoResultSize0();
            }
        }
    }

    /*
    多拍模式，批量保存
     */
    private void onMultiShootVideoSave() {
        // The merge needs a new output path, distinct from every segment path.
        mLocalSaveFileName = PathManager.newVideoPath();
        fastExport(e -> {
            // On success the source segments are deleted before the merged file is saved to the
            // album.
            if (e >= VirtualVideo.RESULT_SUCCESS) {
                for (MediaObject object : mRecordVideoList) {
                    TimeUtils.deleteFile(object.getMediaPath());
                }
                if (!TextUtils.isEmpty(mLocalSaveFileName)) {
                    mLocalSaveFileName = doSaveAlbum(mLocalSaveFileName);
                    onAutoToast("", getString(R.string.veliteuisdk_video_save_success));
                } else {
                    onAutoToast("", getString(R.string.veliteuisdk_video_save_failed));
                }
            } else {
                // On failure only the first segment is kept on disk; resetVideo still clears the
                // list either way.
                for (MediaObject object : mRecordVideoList) {
                    if (!object.equals(mRecordVideoList.get(0))) {
                        TimeUtils.deleteFile(object.getMediaPath());
                    }
                }
            }
            resetVideo();
        });
    }

    /*
    录制完成单一模式录制一个文件无需预编辑（音乐和滤镜）
    单一视频保存 进入编辑Edit，录制完成单一模式进入编辑页面
     */
    private void onSingleVideoSavedEndGoResultSize1() {
        // 多拍不会进这个方法里面
        mLocalSaveFileName = mRecordVideoList.get(0).getMediaPath();// 录制一个文件时：结果文件即该文件
        // An empty path skips saving, but finishCamGate still closes the screen.
        if (!TextUtils.isEmpty(mLocalSaveFileName)) {
            onSaveSucceed();
        }
        // Either closes through the gate, or stays open when onSaveSucceed has just launched the
        // preview.
        finishCamGate();
    }

    /*
    单一视频保存 进入编辑Edit，录制完成单一模式进入编辑页面
     */
    private void onSingleVideoSavedEndGoResultMore() {
        // Merge target; after success it replaces the segment paths in the result.
        mLocalSaveFileName = PathManager.newVideoPath();

        fastExport(e -> {
            if (e >= VirtualVideo.RESULT_SUCCESS) {
                for (MediaObject object : mRecordVideoList) {
                    TimeUtils.deleteFile(object.getMediaPath());
                }
                if (!TextUtils.isEmpty(mLocalSaveFileName)) {
                    onSaveSucceed();
                }
                finishCamGate();
            } else {
                // A failed merge falls back to returning the first segment, or to the back path in
                // multi-shoot.
                onSingleVideoSavedEndGoResultSizeBiggerFailed();
            }

        });
    }

    /*
    保存成功后的回调，进入到编辑和预览界面
     */
    private void onSaveSucceed() {
        // Multi-shoot outside segment mode only logs the path; the album save happens in the
        // caller.
        if (mUseMultiShoot && !mTemplateHandler.isSegmentMode()) {// 连拍
            Log.e(TAG, "onSaveSucceed: " + mLocalSaveFileName);
        } else {
            // The first save in segment mode opens RecorderPreviewActivity and sets mTempEdit,
            // which finishCamGate uses to keep this screen open.
            if (mTemplateHandler != null && !mTempEdit && mTemplateHandler.isSegmentMode()
                    && !TextUtils.isEmpty(mLocalSaveFileName) && isGotoEdit) {
                mTemplateHandler.resetRecordState();
                Intent intent = new Intent(this, RecorderPreviewActivity.class);
                intent.putExtra("PATH", mLocalSaveFileName);
                startActivityForResult(intent, RECORDER_PREVIEW);
                mTempEdit = true;
            } else {
                mTempEdit = false;
                // Album saving may replace the path with the one doSaveAlbum returns, and that
                // path is what goes into the result.
                if (mIsSaveToAlbum) {// 保存到媒体库
                    mLocalSaveFileName = doSaveAlbum(mLocalSaveFileName);
                }
                // With isGotoEdit false, the exit-dialog path, the file is saved but no result is
                // set.
                if (isGotoEdit) {// 单一进编辑
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_picture_path", mLocalSavePicName);
                    intent.putExtra("intent_key_video_path", mLocalSaveFileName);
                    intent.putExtra("intent_key_use_mv_edit", false);
                    setResult(RESULT_OK, intent);
                }
            }
        }
    }

    /*
    导出失败，返回第一段视频并退出录制
     */
    private void onSingleVideoSavedEndGoResultSizeBiggerFailed() {
        // Non-multi-shoot sessions return the first segment as the result and close.
        if (!mUseMultiShoot) {
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", mLocalSavePicName);
            intent.putExtra("intent_key_video_path", mRecordVideoList.get(0).getMediaPath());
            intent.putExtra("intent_key_use_mv_edit", false);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onBackPressed();
        }
    }

    /*
    没拍摄视频就返回
     */
    private void onSingleVideoSavedEndGoResultSize0() {
        // Without clips the result carries only the screenshot path, which may be null.
        if (!mUseMultiShoot) {
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", mLocalSavePicName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * 结束拍摄
     *
     * @param isInTime 停止后是否进入编辑
     */
    private void stopLiveOrRecordStream(boolean isInTime) {
        // A take stops only when the current clip exceeds one second or the total is within 100 ms
        // of the maximum: finished 3000, current 3800 gives 800 ms and is ignored.
        if (mIsRecording) {
            if (mCurrentTotalTime - mRecordTotalTime > 1000
                    || mCurrentTotalTime >= (mVideoMaxTime - 100)) {
                iListener.setGotoEditAfterRecord(isInTime);
                RecorderCore.stopRecord();
                if (mTemplateHandler != null) {
                    mTemplateHandler.resumeRecording();
                }
            }
        }

    }

    /**
     * 设置录制变量和相关UI显示
     *
     * @param recording 录制状态
     */
    private void setRecordingStatus(final Boolean recording) {
        // Applied on the UI thread, so the flag and the camera-facing refresh change together
        // there rather than on the caller's thread.
        runOnUiThread(() -> {
            mIsRecording = recording;
            checkFlashMode();
        });
    }

    @Override
    public void checkFlashMode() {

        // Flash handling here only refreshes the camera-facing flag.
        mIsFrontCamera = RecorderCore.isFaceFront();
    }

    /**
     * 录制点击事件回调
     */
    protected void onRecordButtonClick() {
        // Storage is checked before both start and stop.
        if (!StorageUtils.hasEnoughSpace(PathManager.getVideosDir())) {
            onAutoToast("", getString(R.string.veliteuisdk_sd_not_enough_record));
            return;
        }
        if (!mIsRecording) {
            // Starting waits for the audio permission callback; startLiveOrRecordStream is
            // synchronized with the countdown runnable on this activity.
            checkAudioPermission(() -> startLiveOrRecordStream());
        } else {
            stopLiveOrRecordStream(false);
        }
    }

    @Override
    public void onSwitchCameraButtonClick() {
        // The facing is read back from RecorderCore instead of being toggled locally, so it stays
        // correct if a switch fails.
        RecorderCore.switchCamera();
        mIsFrontCamera = RecorderCore.isFaceFront();
        checkFlashMode();
    }

    /**
     * 点击参数设置事件回调
     */
    private void onConfigClick() {
        // Results come back to onActivityResult, where a result code of 1 closes this screen
        // without the gate.
        startActivityForResult(new Intent(this, RecorderConfigActivity.class), REQUEST_CONFIG);
    }

    private void goPreviewByCameraSizeMode() {
        // Resetting totals and the segment list here means an aspect change or full-screen toggle
        // discards recorded segments from the list.
        mRecordTotalTime = 0;
        mEven = 0;
        mRecordVideoList.clear();
        mIsRecording = false;
        mCanBeauty = RecorderCore.isBeautyEnabled();
    }


    /**
     * 录制暂停点击事件回调
     */
    private void onCloseOrPauseRecordClick() {
        // While recording, stopping is refused until the minimum is reached; once stopped,
        // onRecordEnd continues into gotoEdit.
        if (mIsRecording) {
            if (curPosition == POSITION_REC && !bSelectPhoto && isInMin()) {
                onAutoToast("", getString(R.string.veliteuisdk_camera_min_limit_text, String.valueOf(mVideoMinTime / 1000)));
                return;
            }
            stopLiveOrRecordStream(true);
        } else {
            gotoEdit();
        }
    }

    @Override
    public void finish() {
        // The no-gate branch is taken after a child screen returns result code 1; it also releases
        // the filter store.
        if (mFinishWithoutGate) {
            delayStop = true;
            delayRelease = true;
            super.finish();
            CloudEffectDao.getFilters().release();
            return;
        }
        // Repeated finish calls during the gate animation are ignored until the animation end
        // clears isCloseing.
        if (isCloseing) {
            return;
        }
        // finishCamGate may keep the screen open instead of finishing, in the preview case.
        finishCamGate();
    }

    /**
     * 设置拍摄时间和片段数
     *
     * @param t
     */
    private void initScreenDuration(String t) {
        // With segments the timer shows the time plus the count, for example "00:05  2" for two
        // segments.
        int totalNum = mRecordVideoList.size();
        if (totalNum > 0) {
            if (mTemplateHandler != null) {
                mTemplateHandler.setTimerText(t + "  " + totalNum);
            }
        } else {
            if (mTemplateHandler != null) {
                mTemplateHandler.setTimerText(t);
            }
        }
    }

    private int mEven;

    /**
     * 删除最后一段视频
     */
    private int deleteVideo() {

        // Outside video position the maximum counts as zero, so each delete press removes a
        // segment.
        int maxtime = 0;
        if (curPosition == POSITION_REC) {
            maxtime = mVideoMaxTime;
        }
        // With a maximum set, only even parities delete: after a record press sets mEven to 1, the
        // first delete only advances it and the second removes.
        if (maxtime == 0 || mEven % 2 == 0) {
            if (mRecordVideoList.size() > 0) {
                MediaObject object = mRecordVideoList.remove(mRecordVideoList.size() - 1);
                // The removed clip's duration is subtracted, so 5500 minus a 2500 ms clip leaves
                // 3000 ms, returned to the handler.
                mRecordTotalTime -= TimeUtils.toMilliseconds(object.getDuration());
                String t = stringForTime(mRecordTotalTime);
                initScreenDuration(t);
                PathManager.deleteFile(object.getMediaPath());
            }
        }
        // Advances even when nothing was removed, keeping the alternation going.
        mEven++;
        return mRecordTotalTime;
    }

    /**
     * 重置
     */
    private void resetVideo() {
        // Keeps the current aspect and recorder state; only the segment data and the handler's
        // record view are reset.
        mLocalSaveFileName = "";
        mRecordVideoList.clear();
        mRecordTotalTime = 0;
        if (mTemplateHandler != null) {
            mTemplateHandler.resetRecordState();
        }
    }


    /**
     * 截图存储到媒体库
     */
    private String insertPicToGallery(String path) {
        // Shows the photo success toast every time, whatever the gallery insert returns.
        String str = TimeUtils.insertToGallery(this, path);
        onAutoToast("", getString(R.string.photo_save_success));

        return str;
    }

    /**
     * 截图声音
     */
    private void shootSound() {
        try {
            AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            // The shutter sound plays only when notification volume is not zero.
            if (volume != 0) {
                MediaPlayer shootMP = MediaPlayer.create(this,
                        Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (shootMP != null) {
                    // Each player releases itself on completion; a failure to create one or any
                    // exception silently skips the sound.
                    shootMP.setOnCompletionListener(mp -> mp.release());
                    shootMP.start();
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void setMargins() {
        View view = findViewById(R.id.fl_recorder);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        DisplayMetrics displayMetrics = CoreUtils.getMetrics();
        // 按屏幕宽度计算9:16区域的高度
        int top = (int) (displayMetrics.widthPixels / 0.5625f);

        // For 1080 x 2340 the 9:16 height is 1920, leaving 420 px split as 210 top and 210 bottom;
        // odd leftovers go to the bottom margin.
        if (displayMetrics.heightPixels > top) {
            // 多出来的高度上下平分
            params.topMargin = (displayMetrics.heightPixels - top) / 2;
            //底部
            params.bottomMargin = displayMetrics.heightPixels - top - params.topMargin;
        } else {
            // Screens no taller than the 9:16 area get no margins.
            params.topMargin = 0;
            params.bottomMargin = 0;
        }
        view.setLayoutParams(params);
    }

    private void initLayouts() {
        setMargins();

        mIvOpenCamAnimTop = $(R.id.ivOpenCamAnimTop);
        mIvOpenCamAnimBottom = $(R.id.ivOpenCamAnimBottom);

        mGlTouchView = $(R.id.glTouch);
        mGlTouchView.setViewHandler(glListener);
        // The zoom controller is created here and handed to the touch view; initCameraLayout also
        // attaches it to RecorderCore.
        m_hlrCameraZoom = new CameraZoomController(this, null);
        mGlTouchView.setZoomHandler(m_hlrCameraZoom);

        mTemplateCameraLayout = $(R.id.rl_template_camera);
    }

    private void finishWaitingRecord() {
        // Resets the countdown to 5 and marks it finished, so onPause and onBackPressed no longer
        // cancel it.
        m_bIsWaiting = false;
        step = 5;
        setViewVisibility(R.id.waiting_text, false);
        mHandler.removeCallbacks(mRunnableWaiting);
        finishCountdown = true;
        // Requires mTemplateHandler to be non-null.
        mTemplateHandler.isDelaying = false;
    }

    /**
     * Countdown value shown before each one-second tick; restored to 5 by finishWaitingRecord.
     */
    private int step = 5;

    /**
     * True once a countdown has completed or been cancelled; onDelay sets it false when a new one
     * starts.
     */
    private boolean finishCountdown = false;

    private Runnable mRunnableWaiting = new Runnable() {
        @Override
        public void run() {
            // A tick after cancellation does nothing and posts no further tick.
            if (m_bIsWaiting) {
                setText(R.id.waiting_text, Integer.toString(step));
                // Shows 5, 4, 3, 2, 1 and 0 one second apart; on the 0 tick step drops below 1 and
                // the action fires.
                if (step-- < 1) {
                    finishWaitingRecord();
                    // Shares this activity's lock with startLiveOrRecordStream, so the delayed
                    // start and a direct start do not overlap.
                    synchronized (RecorderTemplateActivity.this) {
                        if (bSelectPhoto) {
                            onShot(nRecordAspType, mIsSaveToAlbum);
                        } else {
                            onRecordButtonClick();
                        }
                    }
                } else
                    mHandler.postDelayed(mRunnableWaiting, 1000);
            }
        }
    };

    private GlTouchView.ViewHandler glListener = new GlTouchView.ViewHandler() {
        @Override
        public void onSingleTap(MotionEvent event) {
            // 后置摄像头点击对焦
            if (!RecorderCore.isFaceFront()) {
                // Tap coordinates are passed as whole pixels; the front camera ignores taps.
                RecorderCore.cameraFocus((int) event.getX(), (int) event.getY(), null);
            }
        }

        @Override
        public void onSwipeLeft() {
        }

        @Override
        public void onScrollBegin(boolean left, double progress) {
        }

        @Override
        public void onSwipeRight() {
        }

        @Override
        public void onDoubleTap(MotionEvent event) {
        }

        @Override
        public void onScrolling(boolean left, double progress) {
        }

        @Override
        public void onSwipeUp() {
        }

        @Override
        public void onScrollEnd(boolean left, double progress) {
        }

        @Override
        public void onSwipeDown() {
        }
    };

    /**
     * 模板云音乐功能
     */
    private void onMusicYUN() {
        // A camera-config cloud URL takes priority, with its type URL and authorization; otherwise
        // the UI config URL is used with no type or authorization.
        if (!TextUtils.isEmpty(mCameraConfig.cloudMusicUrl)) {
            MoreMusicActivity.startMoreMusic((Activity) this, true, mCameraConfig.cloudMusicTypeUrl, mCameraConfig.cloudMusicUrl, mCameraConfig.mCloudAuthorizationInfo);
        } else {
            MoreMusicActivity.startMoreMusic((Activity) this, false, "", BaseSdkEntry.getSdkService().getUIConfig().cloudMusicUrl, null);
        }
    }

    private void goToAlbum() {
        // Result code 10 is set before finishing; the gate animation runs before the activity
        // closes.
        setResult(10);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RECORDER_PREVIEW) {
                if (data != null) {
                    // The preview's value extra decides the outcome; a missing extra reads as 0,
                    // which matches neither branch.
                    int value = data.getIntExtra("value", 0);
                    // Value 88 returns the preview's path with action 0 and finishes, through the
                    // gate.
                    if (value == 88) {
                        String path = data.getStringExtra("path");
                        Intent intent = new Intent();
                        intent.putExtra("intent_key_action", 0);
                        intent.putExtra("intent_key_video_path", path);
                        setResult(RESULT_OK, intent);
                        isFinishActivity = true;
                        finish();
                    } else if (value == 89) {
                        // Value 89 forces an album save and returns the saved path with action 1;
                        // finishCamGate then closes, since mTempEdit is cleared.
                        isFinishActivity = true;
                        mLocalSaveFileName = data.getStringExtra("path");
                        mTempEdit = false;
                        isGotoEdit = true;
                        mIsSaveToAlbum = true;
                        if (mIsSaveToAlbum) {// 保存到媒体库
                            mLocalSaveFileName = doSaveAlbum(mLocalSaveFileName);
                        }
                        if (isGotoEdit) {
                            Intent newIntent = new Intent();
                            newIntent.putExtra("intent_key_action", 1);
                            newIntent.putExtra("intent_key_picture_path", mLocalSavePicName);
                            newIntent.putExtra("intent_key_video_path", mLocalSaveFileName);
                            newIntent.putExtra("intent_key_use_mv_edit", false);
                            setResult(RESULT_OK, newIntent);
                        }
                        finishCamGate();
                    }
                } else {
                    // An OK result without data discards the segments, resets the timer and
                    // re-prepares the recorder for a new session.
                    mRecordVideoList.clear();
                    mRecordTotalTime = 0;
                    mTemplateHandler.setTimerText(" 00:00:00 ");
                    mRecordPrepared = false;
                    onInitializeScreenRecorder();
                    initCameraLayout();
                }
            }
        } else if (resultCode == 1) {
            // Result code 1 from any child screen closes this one without the gate animation.
            mFinishWithoutGate = true;
            finish();
        } else if (requestCode == 10) {
            // A non-OK result for request code 10 also closes this screen.
            finish();
        }
    }

    /**
     * Shows a short toast through the shared helper.
     */
    private void onAutoToast(String title, String e) {
        DialogToastHelper.showToast(this, title, e, Toast.LENGTH_SHORT);
    }

    /**
     * 合成录制的片段，分段模式下有音乐时使用该音乐并静音原声
     */
    private void fastExport(AbstractRecordActivity.ExportCallback callback) {
        List<Music> list;
        // In segment mode with music, every clip is muted in place, so the merged file carries
        // only the chosen music.
        if (mTemplateHandler.isSegmentMode() && mTemplateHandler.getMusic() != null) {
            for (MediaObject object : mRecordVideoList) {
                object.setAudioMute(true);
            }
            // The music list has a single entry; null keeps each clip's own audio.
            list = Arrays.asList(new Music[]{mTemplateHandler.getMusic()});
        } else {
            list = null;
        }
        // The callback receives the result code, and callers treat values at or above
        // RESULT_SUCCESS as success.
        fast(mRecordVideoList, list, mLocalSaveFileName, callback);
    }

    @Override
    public void changeFilterLookup(VisualFilterConfig config, int index, String name) {
        if (mTemplateHandler != null) {
            // The filter control is enabled only for a non-null config with a non-zero id.
            mTemplateHandler.setFilterEnabled(config != null && config.getId() != 0);
            if (config != null) {
                config.setDefaultValue(mTemplateHandler.getFilterValue());
            }
        }
        // A null config clears the lookup filter in the recorder.
        RecorderCore.setLookupFilter(config != null ? config.getFilterFilePath() : null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied only on API level 19 and above, and only when focus is gained.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            // 沉浸式全屏
            getWindow().getDecorView().setSystemUiVisibility(5892);
        }
    }

    /**
     * 退出提示：取消则直接返回，确定则导出已录制的视频
     */
    private void showExitDialog() {
        // Cancel discards through onBack; confirm exports and saves the segments to the album.
        DialogToastHelper.showAlertDialog(this, getString(R.string.veliteuisdk_template_exit_tips),
                getString(R.string.veliteuisdk_template_exit_message), getString(R.string.veliteuisdk_cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                    onBack();
                }, getString(R.string.veliteuisdk_sure), (dialog, which) -> {
                    dialog.dismiss();
                    // isGotoEdit false makes onSaveSucceed save to the album without setting a
                    // result, and finish starts the gate while the export runs.
                    isGotoEdit = false;
                    mIsSaveToAlbum = true;
                    export();
                    finish();
                }, false, null).show();
    }

    private void export() {
        // Each export writes to a new path.
        mLocalSaveFileName = PathManager.newVideoPath();
        fastExport(e -> {
            if (e >= VirtualVideo.RESULT_SUCCESS) {
                if (!TextUtils.isEmpty(mLocalSaveFileName)) {
                    onSaveSucceed();
                }
            } else {
                // On failure all segments except the first are deleted, and the list itself is
                // left unchanged.
                for (MediaObject object : mRecordVideoList) {
                    if (!object.equals(mRecordVideoList.get(0))) {
                        TimeUtils.deleteFile(object.getMediaPath());
                    }
                }
            }
        });
    }

    /**
     * Always reports index 0.
     */
    public int getCurrentLookupIndex() {
        return 0;
    }

    /**
     * Receives the RecorderCore callbacks for one prepare cycle and writes the activity's
     * recording state, segment list and totals.
     */
    class RecordCallback implements IRecorderCallBackShot {
        /*
        录制失败标记，下一次onRecordBegin时忽略
         */
        private boolean recordFailed = false;
        /**
         * Set before each stop by stopLiveOrRecordStream; true sends a finished take into
         * gotoEdit, false only updates the recorder's time.
         */
        private boolean gotoEditAfterRecord = true;
        /**
         * Wall-clock start of the current take, used when it is ahead of the recorder's progress
         * value.
         */
        long recordStartTime;// 自定义录制开始时间

        @Override
        public void onPermissionFailed(int code, String msg) {
            // A permission failure also drops the output path, so nothing later treats it as a
            // take.
            mIsRecording = false;
            setRecordingStatus(false);
            mLocalSaveFileName = null;
        }

        @Override
        public void onGetRecordStatus(int progressTime, int recordingClipTime, int recordCunt) {
            // 进度条显示的是正在录制的总时长
            int time = (int) (mRecordTotalTime + progressTime);
            // The progress bar gets finished time plus the recorder's own progress.
            if (mTemplateHandler != null) {
                mTemplateHandler.setProgressTime(time);
            }
            // 计时器显示的是，已经录制完的部分 + 正在录制的时间
            int dur1 = (int) (mRecordTotalTime + Math.max(progressTime, System.currentTimeMillis() - recordStartTime));

            // Finished 4000 with progress 1200 and wall time 1300 gives 5300; once that reaches
            // the maximum while recording, the stop-and-edit path runs.
            if (curPosition == POSITION_REC && mVideoMaxTime != 0 && mIsRecording
                    && dur1 >= mVideoMaxTime) {// 短视频录制到最大时间
                onCloseOrPauseRecordClick();
            } else {
                mCurrentTotalTime = dur1;
                initScreenDuration(stringForTime(mCurrentTotalTime));
            }
        }

        @Override
        public void onRecordFailed(int code, String recordFilePath) {
            // recordFailed makes the next onRecordBegin skip its status update.
            mIsRecording = false;
            recordFailed = true;
            // Code -3 shows the audio permission message and -16 shows the error-code message;
            // other codes fail without a toast.
            if (code == -3) {
                onAutoToast(getString(R.string.veliteuisdk_dialog_tips), getString(R.string.veliteuisdk_permission_audio_error_p_allow));
            } else if (code == -16) {
                onAutoToast(getString(R.string.veliteuisdk_dialog_tips), getString(R.string.veliteuisdk_error_code, code));
            }
            setRecordingStatus(false);
            mLocalSaveFileName = null;
        }

        /**
         * Called only from stopLiveOrRecordStream.
         */
        public void setGotoEditAfterRecord(boolean should) {
            gotoEditAfterRecord = should;
        }

        @Override
        public void onRecordEnd(int code, String path) {
            // A resume after preStop has already cleared the post-recycle flag, so this reset
            // happens only when the pause came first.
            mIsRecording = false;
            if (needPostRecycleCameraView) {
                needPostRecycleCameraView = false;
                RecorderCore.resetPrepared();
            }
            // Codes below 1 leave the totals and list unchanged.
            if (code >= 1) {
                VideoConfig config = new VideoConfig();

                // Duration is read from the file itself; a zero-length file is not added as a
                // segment.
                int duration = TimeUtils.toMilliseconds(VirtualVideo.getMediaInfo(mLocalSaveFileName, config));
                if (duration > 0) {
                    mRecordTotalTime += duration;
                    try {
                        MediaObject object =
                                VirtualVideo.createScene().addMedia(mLocalSaveFileName);
                        mRecordVideoList.add(object);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // The running total is realigned to the finished total, for example 3000 plus a
                // 2500 ms clip gives 5500 with timer "…  2".
                mCurrentTotalTime = mRecordTotalTime;
                initScreenDuration(stringForTime(mRecordTotalTime));
                setRecordingStatus(false);
                // True after a user stop or after reaching the maximum, so the finished take goes
                // straight to the save checks.
                if (gotoEditAfterRecord) {
                    gotoEdit();
                } else {
                    if (mTemplateHandler != null) {
                        RecorderCore.setRecordTime(mRecordTotalTime);
                    }
                }
            }
        }

        @Override
        public void onRecordBegin(int code, final String path) {
            // Taken even when the begin is skipped, so the next progress reading uses this start.
            recordStartTime = System.currentTimeMillis();
            if (recordFailed) {
                recordFailed = false;
                return;
            }
            // The recording flag follows what RecorderCore reports, not what was requested.
            if (RecorderCore.isRecording()) {
                setRecordingStatus(true);
            } else {
                setRecordingStatus(false);
            }
        }

        @Override
        public void onScreenShot(int code, String path) {
            // Plays the shutter sound before any saving.
            shootSound();
            // Multi-shoot only inserts into the gallery and stays on the screen; otherwise the
            // shot goes through gotoEdit, which skips the time checks in photo position.
            if (mUseMultiShoot) {// 连拍？
                insertPicToGallery(path);
            } else {
                if (mIsSaveToAlbum) {
                    insertPicToGallery(path);
                }
                mLocalSavePicName = path;
                gotoEdit();// 单一模式跳转到编辑界面
            }

        }

        @Override
        public void onCamera(int state, String msg) {
            // State -2 reports a camera failure and allows the gate to open again after recovery;
            // states of 1 or more refresh the camera facing.
            if (state == -2) {
                mCameraPrepared = false;
                onCameraPermissionFailed();
            } else if (state >= 1) {
                mIsFrontCamera = RecorderCore.isFaceFront();
            }
        }

        @Override
        public void onPrepared(int state, final String msg) {
            // Re-enables the ratio button that switchAsp disabled, for every prepare outcome.
            findViewById(R.id.btnRatio).setEnabled(true);
            // Completes a segment-ratio request that had to wait for the aspect switch.
            if (doCallBack) {
                doCallBack = false;
                mTemplateHandler.onSegmentRatioReady();
            }
            // Only state 1 opens the gate and refreshes the template; state -2 is handled as a
            // camera permission failure.
            if (state == 1) {
                mIsFrontCamera = RecorderCore.isFaceFront();
                if (mTemplateHandler != null) {
                    mTemplateHandler.openBeautyPanel();
                }
                // Guarded by mCameraPrepared, so repeated prepare callbacks play the open
                // animation once.
                startOpenCamGate();
                mTemplateHandler.refreshTemplate();
                mTemplateHandler.setControlEnabled(4, !RecorderCore.isFaceFront());
            } else if (state == -2) {
                mCameraPrepared = false;
                onCameraPermissionFailed();
            }
        }


    }

}
