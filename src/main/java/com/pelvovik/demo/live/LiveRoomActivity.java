/*
 * Runs a live-room editor: a looping asset video plays in a VirtualVideoView while
 * LiveCameraController feeds camera frames, face points, beauty and sticker effects into the
 * LiveRoomViewModel project. View-model LiveData drives rebuilds, layout, mute and the selection
 * overlays, and taps on the preview are hit-tested against picture-in-picture media, stickers and
 * words, with overlay drags written back as 0..1 rects. Second-level panels share one container
 * through showFragment and close through hideLevelTwoAnimated. onCreate wires views and requests
 * permissions, and init runs from onPermissionGranted. RecorderCore is configured on the first
 * record toggle, and export opens PreviewActivity, whose result ends or rebuilds the session.
 */
package com.pelvovik.demo.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.live.fragment.MediaFragment;
import com.pelvovik.demo.live.fragment.MenuMainFragment;
import com.pelvovik.demo.live.fragment.SegmentFragment;
import com.pelvovik.demo.live.fragment.StickerAndSubtitleFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.recorder.RecorderFilterFragment;
import com.pelvovik.fragment.recorder.RecorderToningFragment;
import com.pelvovik.fragment.recorder.OnSureListener;
import com.pelvovik.listener.PointsCallback;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AreaInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ColorpickerView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.CameraSettings;
import com.tradplus.ads.LiveRoomProject;
import com.tradplus.ads.LiveCameraController;
import com.pelvovik.demo.live.fragment.LiveRoomHost;
import com.tradplus.ads.StickerExportHandler;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.infer.bean.Sticker;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.ExportUtils;
import com.dalrivio.camera.fragment.BeautyFragmentNew;
import com.dalrivio.camera.fragment.sticker.StickerFragment;
import com.dalrivio.camera.viewmodel.BeautyViewModel;
import com.dalrivio.camera.viewmodel.StickerViewModel;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomActivity extends BaseActivity implements LiveRoomHost, OnSureListener {

    /**
     * Message code posted by onFrameCaptured and handled by the main-looper handler below, which
     * hands the scaled frame to the color picker.
     */
    private static final int MSG_FAN_BITMAP = 101;
    /**
     * Limit on how many captured frames onFrameCaptured writes to temp files; saveCount counts up
     * to it, so the files run from bmp_0 to bmp_29.
     */
    private static final int CAPTURE_COUNT = 30;

    /**
     * Created in initViewModel, so it is null until init has run after permissions; onPause and
     * onDestroy check it for that reason.
     */
    private LiveRoomViewModel liveViewModel;
    /**
     * Created in onCreate rather than initViewModel, because initViewModel subscribes to its
     * beauty LiveData and needs it to exist already.
     */
    private BeautyViewModel beautyViewModel;
    private StickerViewModel stickerViewModel;

    // Video components
    private PreviewFrameLayout previewFrame;
    /**
     * Player view; onDestroy sets it to null, which is why startPreview, pausePreview, stopPreview
     * and rebuildPreview check for null first.
     */
    private VirtualVideoView videoView;
    /**
     * Timeline that rebuildPreview resets and rebuilds; sticker, caption and pip edits are applied
     * to it directly, and onDestroy releases it and sets it to null.
     */
    private VirtualVideo virtualVideo = new VirtualVideo();
    /**
     * True when no build is in flight. rebuildPreview sets it false before building,
     * onPlayerPrepared sets it true again, and a failed build restores it at once.
     */
    private boolean previewReady = true;
    /**
     * Records a rebuild asked for while a build was still in flight; onPlayerPrepared runs that
     * rebuild instead of starting playback.
     */
    private boolean pendingRebuild = false;
    /**
     * Starts at 9:16 (0.5625) and is replaced in init by screen width over height. It sets the
     * preview aspect and the recorder height (720 / aspect); a value of zero makes callers fall
     * back to the view's own size.
     */
    private float aspectRatio = 9f / 16;
    /**
     * Created in initPlayerAndGestures; it is null before init, and the lifecycle methods check it
     * for that reason.
     */
    private LiveCameraController liveController;
    private PushHandler pushHelper;
    /**
     * Set from onPrepared when its code is 1 or more; while false, each toggleRecord configures
     * and prepares RecorderCore again.
     */
    private boolean recorderPrepared = false;
    /**
     * Set only for a plain file recording; onRecordEnd adds the file to the media list when it is
     * set and then clears it.
     */
    private String recordPath;
    private int saveCount;

    // Live stream control
    private CheckBox liveCheckBox;
    private LinearLayout pushLayout;

    // UI components
    private TextView playerTimeText;
    private ColorpickerView colorPicker;
    private UIConfiguration uiConfig;

    // Selected media
    private MediaObject selectedMedia;

    // Drag views
    private EditDragMediaView dragMediaView;
    /**
     * Overlay for the selected sticker or word; dragMediaView handles picture-in-picture media,
     * and the code hides one whenever it shows the other.
     */
    private EditDragView dragView;
    private FrameLayout containerLayout;

    // Panels
    private View maniMenuView;
    /**
     * Holds the second-level panel; its VISIBLE state is what tap, back and single-tap handling
     * treat as a panel being open.
     */
    private View menuLevelTwoView;
    private MenuMainFragment menuMainFragment;
    /**
     * Panel fragment currently shown in twoMenuFragment, or null when none is; it also receives
     * onActivityResult.
     */
    private Fragment currentFragment;
    private SegmentFragment segmentFragment;
    private BeautyFragmentNew beautyFragment;
    private RecorderToningFragment toningFragment;
    private RecorderFilterFragment filterFragment;
    private MusicFragment musicFragment;
    private StickerFragment stickerFragment;
    private StickerAndSubtitleFragment stickerSubtitleFragment;
    private MediaFragment mediaFragment;
    /**
     * Keyboard and caption-input helper; onCanvasTap and the gesture listener check
     * isKeyboardShown before doing any hit testing.
     */
    private SubtitleInputHelper gestureHelper;

    /**
     * Registered in onCreate, since androidx requires result launchers to be registered before the
     * activity starts; results go to onEditorResult.
     */
    private ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Bound to the main looper so the color picker is updated on the UI thread, whatever thread
     * liveController calls onFrameCaptured on; it also runs the delayed face adjustments from
     * init.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FAN_BITMAP:
                    ScaledBitmap sb = (ScaledBitmap) msg.obj;
                    colorPicker.setOriginalDrawable(
                            sb.bitmap, 0, sb.rect, sb.width, sb.height
                    );
                    // The flag is true only when the scaled bitmap is a new copy, so the frame
                    // handed to the picker is freed here after use; a bitmap that was not copied
                    // is left alone.
                    if (sb.recycle) {
                        sb.bitmap.recycle();
                    }
                    break;
            }
        }
    };

    // Recorder callback
    private final IRecorderCallBack recorderCallback = new IRecorderCallBack() {
        @Override
        public void onCamera(int index, String message) {
            LogUtil.i(tag, "onCamera: " + index + " " + message);
        }

        // Forwards the reported time and frame count to the view model, which keeps the recording
        // progress.
        public void onGetRecordStatus(int time, int frameCount, int totalFrames) {
            liveViewModel.setVideoSize(time, frameCount);
        }

        public void onPermissionFailed(int errorCode, String message) {
            Log.e(tag, "onPermissionFailed: " + errorCode + " " + message);
            onToast(R.string.permission_camera_error);
        }

        public void onPrepared(int code, String message) {
            LogUtil.i(tag, "onPrepared: " + code + " " + message);
            // Any code of 1 or more counts as prepared, and that stops toggleRecord from
            // configuring again; setMicFactor(400) is applied after every prepare result.
            recorderPrepared = code >= 1;
            RecorderCore.setMicFactor(400);
        }

        // The paused state is shown whatever the code; the push helper is enabled only on success
        // while in live mode.
        public void onRecordBegin(int code, String message) {
            liveViewModel.showPaused();
            if (code >= 1) {
                if (liveStarted) {
                    pushHelper.enable();
                    onToast(R.string.vemultitrack_start_live);
                }
            } else {
                Log.e(tag, "onRecordBegin: " + code);
            }
        }

        // In live mode this disables the push and shows a toast; otherwise the recorded file, if a
        // path was set, joins the media list, and the path is cleared so the next recording picks
        // a new one.
        public void onRecordEnd(int code, String message) {
            liveViewModel.showPlaying();
            if (liveStarted) {
                pushHelper.disable();
                onToast(R.string.vemultitrack_stop_live);
            } else {
                if (!TextUtils.isEmpty(recordPath)) {
                    liveViewModel.addMedia(recordPath);
                }
                recordPath = null;
            }
        }

        public void onRecordFailed(int errorCode, String message) {
            Log.e(tag, "onRecordFailed: " + errorCode + " " + message);
            liveViewModel.showPlaying();
            // Playback state returns at once, but the push controls come back only after a
            // one-second delay.
            pushLayout.postDelayed(() -> restoreLayout(), 1000);
        }

        private void restoreLayout() {
            // Restores the controls only if they were visible when recording began, as captured in
            // lastVisibility by toggleRecord.
            if (lastVisibility == View.VISIBLE) {
                pushLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Read from the checkbox each time recording starts, so switching the box mid-recording does
     * not change how that recording ends.
     */
    private boolean liveStarted = false;
    /**
     * Defaults to GONE, so the restore steps do nothing until a recording has captured the real
     * visibility.
     */
    private int lastVisibility = View.GONE;

    /**
     * Opens this screen for a result with a fade transition; the result is set in onEditorResult.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LiveRoomActivity.class), requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Tap priority: when the keyboard or a panel is open, the tap only closes the panel, after
     * letting the text fragment close its edit panel. Otherwise, with the root menu visible, media
     * is tested before stickers and words, and each hit hides the other overlay. A miss hides both
     * overlays.
     */
    public void onCanvasTap(float x, float y) {
        if (gestureHelper.isKeyboardShown() || menuLevelTwoView.getVisibility() == View.VISIBLE) {
            if (currentFragment != null && currentFragment instanceof StickerAndSubtitleFragment) {
                if (((StickerAndSubtitleFragment) currentFragment).hideEditPanel()) {
                    // A true result drops the fragment reference, so onTextClick creates a fresh
                    // one next time.
                    stickerSubtitleFragment = null;
                }
            }
            onSure();
            return;
        }

        // Hit testing runs only while the root menu is showing; with a submenu level open, the tap
        // just clears both overlays.
        if (menuMainFragment.isRootMenuVisible()) {
            if (hitMediaAt(x, y)) {
                dragView.setVisibility(View.GONE);
                return;
            }
            if (hitStickerAt(x, y)) {
                dragMediaView.setVisibility(View.GONE);
                return;
            }
        }

        dragMediaView.setVisibility(View.GONE);
        dragView.setVisibility(View.GONE);
    }

    /**
     * Clamps the value to the range 0..getMaxFrames, so -5 becomes 0 and anything above the
     * maximum becomes the maximum. It is then converted with TimeUtils.millisToSeconds for seekTo.
     */
    public void onSeekTo(int frameIndex) {
        int clamped = Math.max(0, Math.min(frameIndex, liveViewModel.getMaxFrames()));
        if (videoView != null) {
            videoView.seekTo(TimeUtils.millisToSeconds(clamped));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPlayerAndGestures() {
        videoView.shotFrame();

        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            boolean firstPrepare = true;

            @Override
            public void onGetCurrentPosition(float seconds) {
                // Shows "position/duration". Both values come in seconds and are converted to
                // milliseconds before TimeFormatter formats them.
                playerTimeText.setText(
                        TimeFormatter.format(TimeUtils.secondsToMillis(seconds)) + "/"
                                + TimeFormatter.format(
                                TimeUtils.secondsToMillis(videoView.getDuration())
                        )
                );
            }

            @Override
            public void onPlayerCompletion() {
                // Completion rewinds to the start and resumes playback.
                onSeekTo(0);
                startPreview();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // Any player error shows its code and leaves through onBackPressed, which may
                // bring up the discard dialog when media exist.
                onToast("code:" + what + "  " + getString(R.string.preview_error));
                onBackPressed();
                return true;
            }

            @Override
            public void onPlayerPrepared() {
                if (firstPrepare) {
                    firstPrepare = false;
                }
                // Cached captions are cleared on each prepare; the canvas size is posted so it
                // reads the container after the pending layout pass.
                clearCaptionCache();
                previewFrame.post(() -> applyCanvasSize());

                // A prepare means the build has finished. A queued rebuild goes first, and it
                // clears previewReady again; otherwise the controller is told and playback starts.
                previewReady = true;
                if (pendingRebuild) {
                    rebuildPreview();
                } else {
                    liveController.onPrepared();
                    startPreview();
                }
                pushHelper.logInit(
                        1.0f * videoView.getVideoWidth()
                                / videoView.getVideoHeight()
                );
            }

            private void applyCanvasSize() {
                CommonStyleUtils.setCanvasSize(
                        containerLayout.getWidth(),
                        containerLayout.getHeight()
                );
            }
        });

        // Face landmarks from the camera go into the project; on failure the face data is cleared
        // with a ratio of 1.
        liveController = new LiveCameraController(this, new PointsCallback() {
            @Override
            public void onPoints(PointF[] source, PointF[] target, float ratio) {
                liveViewModel.getProject().setFaceData(source, target, ratio);
            }

            @Override
            public void onFail(String message) {
                liveViewModel.getProject().setFaceData(null, null, 1f);
            }
        });

        liveController.setFrameListener(bitmap -> onFrameCaptured(bitmap));
        // The camera is enabled only when preview is allowed and the project is not combined;
        // onRefreshEvent applies the same rule again whenever the preview flag changes.
        liveController.setCameraEnabled(
                liveViewModel.isPreviewAllowed()
                        && !liveViewModel.isCombined()
        );

        // onDown returns true so the detector keeps receiving the rest of each gesture, since the
        // touch listener returns the detector's result.
        GestureDetector gestureDetector = new GestureDetector(
                this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // A double tap while the root menu is hidden calls hideRootMenu(false) and consumes
            // the event.
            public boolean onDoubleTap(MotionEvent e) {
                if (!menuMainFragment.isRootMenuVisible()) {
                    menuMainFragment.hideRootMenu(false);
                    return true;
                }
                return super.onDoubleTap(e);
            }

            // Fires only once a tap can no longer become a double tap. An open panel without the
            // keyboard is closed; otherwise the tap goes to onCanvasTap.
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!gestureHelper.isKeyboardShown()
                        && menuLevelTwoView.getVisibility() == View.VISIBLE) {
                    onSure();
                    return true;
                }
                onCanvasTap(e.getX(), e.getY());
                return true;
            }
        });

        previewFrame.setOnTouchListener(
                (view, event) -> gestureDetector.onTouchEvent(event)
        );

        liveViewModel.onCallback(liveController);
    }

    /**
     * Runs from onPermissionGranted. Order matters: the view models come before the views and
     * player, and the menu, input helper, preview source and observers come after them.
     */
    private void init() {
        uiConfig = SdkEntry.getSdkService().getUIConfig();

        DisplayMetrics metrics = CoreUtils.getMetrics();
        // Screen width over height, for example 1080 by 2400 gives 0.45; this replaces the default
        // 9:16 for the preview and the recorder.
        aspectRatio = metrics.widthPixels * 1f / metrics.heightPixels;
        initViewModel();
        initView();
        initPlayerAndGestures();

        // The main menu fragment goes into the maniMenuFragment container; the second-level panels
        // use twoMenuFragment.
        menuMainFragment = MenuMainFragment.newInstance();
        changeFragment(R.id.maniMenuFragment, menuMainFragment);

        gestureHelper = new SubtitleInputHelper(
                this,
                $(R.id.ll_root),
                new SubtitleInputHelper.SubtitleInputCallback() {
                    @Override
                    public void onKeyboardHidden() {
                    }

                    // Selecting the same word again makes the selection observer run showTextDrag,
                    // so the overlay picks up the refreshed caption rect.
                    @Override
                    public void onCaptionRefreshed() {
                        liveViewModel.selectWord(liveViewModel.getSelectedWord());
                    }

                    @Override
                    public void onKeyboardShown() {
                    }
                }
        );

        // The bundled video is copied out of the assets only when the target file is missing. The
        // copy runs on a background thread, and preview starts in onEnd; when the file already
        // exists, preview starts at once.
        final String assetPath = StoragePaths.getAssetFilePathWithName(
                "liveRoom_", ".mp4"
        );
        if (FileUtils.isExist(assetPath)) {
            liveViewModel.startPreview(assetPath, aspectRatio);
        } else {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    CoreUtils.assetRes2File(
                            getAssets(), "liveRoom.mp4", assetPath
                    );
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    liveViewModel.startPreview(assetPath, aspectRatio);
                }
            });
        }
        // The rotate stream sets the controller's rotation and the scale stream sets its scale.
        liveViewModel.getRotateValue().observe(this, value -> onBeautyValue(value));
        liveViewModel.getScaleValue().observe(this, value -> onFaceValue(value));
        // Default face settings are applied 100 ms after init through the main handler: beauty
        // 0.6, thin face 0.4, nose width 0.3, eye size 0.2.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                liveController.getEffect().getFaceAdjustment().adjustBeauty(0.6f);
                liveController.getEffect().getFaceAdjustment().adjustThinFace(0.4f);
                liveController.getEffect().getFaceAdjustment().adjustNoseWidth(0.3f);
                liveController.getEffect().getFaceAdjustment().adjustEyeSize(0.2f);
            }
        }, 100);
    }

    private void initView() {
        maniMenuView = $(R.id.maniMenuFragment);
        menuLevelTwoView = $(R.id.menuLevelTwo);
        previewFrame = $(R.id.pfl_video);
        videoView = $(R.id.vvp_video);
        containerLayout = $(R.id.container);

        dragMediaView = $(R.id.dragMedia);
        // The media overlay has no draw button and a locked angle.
        dragMediaView.setDrawButton(false);
        dragMediaView.setLockAngle(true);
        dragMediaView.setListener(
                new EditDragMediaView.OnDragListener() {
                    private final RectF rectBuffer = new RectF();

                    public void onDown() {
                    }

                    public void onTouchUp() {
                    }

                    public void onClick(float x, float y) {
                        onCanvasTap(x, y);
                    }

                    public void onDelete() {
                    }

                    // Converts the overlay's pixel rect into fractions of the container. With a
                    // 1000x2000 container, a rect of 250,500,750,1000 becomes 0.25,0.25,0.75,0.5.
                    // The angle is negated and truncated for the media, and the layout is applied
                    // again.
                    public boolean onRectChange(RectF rect, float angle) {
                        rectBuffer.set(
                                rect.left / containerLayout.getWidth(),
                                rect.top / containerLayout.getHeight(),
                                rect.right / containerLayout.getWidth(),
                                rect.bottom / containerLayout.getHeight()
                        );
                        if (selectedMedia != null) {
                            selectedMedia.setShowAngle((int) -angle);
                            selectedMedia.setShowRectF(rectBuffer);
                            selectedMedia.refresh(
                                    MediaRefreshType.POSITION
                            );
                        }
                        liveViewModel.applyLayout(
                                liveViewModel.isPreviewAllowed(),
                                virtualVideo,
                                videoView,
                                getPreviewAspect()
                        );
                        return true;
                    }

                    public boolean onPointFChange(
                            ArrayList<PointF> points, float angle
                    ) {
                        // Point changes are not handled; returning false reports that.
                        return false;
                    }

                    @Override
                    public float getWidth() {
                        return containerLayout.getWidth();
                    }

                    @Override
                    public float getHeight() {
                        return containerLayout.getHeight();
                    }
                }
        );

        dragView = $(R.id.dragView);
        dragView.setListener(
                new EditDragView.OnDragListener() {
                    private final RectF rectBuffer = new RectF();
                    // Tap-timing state for telling a double tap on the selected item apart from a
                    // single one.
                    private long lastTapTime = 0;
                    private int tapCount = 0;

                    @Override
                    public void onAlign(int alignType) {

                    }

                    @Override
                    public void onClickOther(int index) {

                    }

                    public void onTouchDown() {
                    }

                    public void onTouchUp() {
                    }

                    public void onClick(
                            boolean isCurrentSelected, float x, float y
                    ) {
                        // A first tap (lastTapTime 0) gives a count of 1, and a second tap within
                        // 300 ms gives 2, which opens the editor and resets the count. A tap after
                        // more than 300 ms resets the count to 0, so two more quick taps are
                        // needed. The editor opens only if stickerSubtitleFragment already exists.
                        if (isCurrentSelected) {
                            // A second tap within 300 ms opens the editor for the selection
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastTapTime < 300 || lastTapTime == 0) {
                                tapCount++;
                            } else {
                                tapCount = 0;
                            }
                            if (tapCount >= 2) {
                                tapCount = 0;
                                if (liveViewModel.getSelectedSticker() != null) {
                                    StickerInfo sticker = liveViewModel.getSelectedSticker();
                                    if (stickerSubtitleFragment != null) {
                                        stickerSubtitleFragment.setEditTarget(null, sticker);
                                        onTextClick();
                                    }
                                } else if (liveViewModel.getSelectedWord() != null) {
                                    WordInfoExt word = liveViewModel.getSelectedWord();
                                    if (stickerSubtitleFragment != null) {
                                        stickerSubtitleFragment.setEditTarget(word, null);
                                        gestureHelper.bindWordInfo(word);
                                        onTextClick();
                                    }
                                }
                            }
                            lastTapTime = System.currentTimeMillis();
                        } else {
                            // A tap that is not on the current selection goes through the full
                            // canvas hit test.
                            onCanvasTap(x, y);
                        }
                    }

                    public void unableTrackView(boolean show) {
                    }

                    // Removes the selected sticker's lite objects from the timeline, or the
                    // selected word's caption objects, then clears the selection. It also
                    // refreshes the player, clears the text fragment's target and closes the
                    // panel.
                    public void onDelete() {
                        if (liveViewModel.getSelectedSticker() != null) {
                            StickerInfo sticker = liveViewModel.getSelectedSticker();
                            sticker.removeListLiteObject(virtualVideo);
                            liveViewModel.removeSticker(sticker);
                            liveViewModel.selectSticker(null);
                        } else if (liveViewModel.getSelectedWord() != null) {
                            WordInfoExt word = liveViewModel.getSelectedWord();
                            word.getCaption().removeListLiteObject();
                            liveViewModel.removeWord(word);
                            liveViewModel.selectWord(null);
                            gestureHelper.hideKeyboard();
                        }
                        videoView.refresh();
                        if (stickerSubtitleFragment != null) {
                            stickerSubtitleFragment.setEditTarget(null, null);
                        }
                        onSure();
                    }

                    public void onEdit() {
                        if (liveViewModel.getSelectedWord() != null
                                && stickerSubtitleFragment != null) {
                            WordInfoExt word = liveViewModel.getSelectedWord();
                            stickerSubtitleFragment.setEditTarget(word, null);
                            gestureHelper.bindWordInfo(word);
                            onTextClick();
                        }
                    }

                    // Stores a normalized copy of the pixel rect in rectBuffer. Stickers keep both
                    // the normalized center and the raw pixel rect, while words keep only the
                    // normalized rect.
                    public boolean onRectChange(RectF rect, float angle) {
                        rectBuffer.set(
                                rect.left / getWidth(),
                                rect.top / getHeight(),
                                rect.right / getWidth(),
                                rect.bottom / getHeight()
                        );
                        if (liveViewModel.getSelectedSticker() != null) {
                            StickerInfo sticker = liveViewModel.getSelectedSticker();
                            sticker.setCenterxy(
                                    new float[] {
                                            rectBuffer.centerX(),
                                            rectBuffer.centerY()
                                    }
                            );
                            sticker.setRectOriginal(rect);
                            sticker.setRotateAngle(angle);
                            ArrayList<CaptionLiteObject> list = sticker.getList();
                            // A sticker with no lite objects yet has them created by StickerExportHandler at
                            // container size. Existing ones are moved in place.
                            if (list == null) {
                                StickerExportHandler handler = new StickerExportHandler(
                                        LiveRoomActivity.this, sticker,
                                        containerLayout.getWidth(),
                                        containerLayout.getHeight()
                                );
                                handler.export(virtualVideo);
                            } else {
                                for (CaptionLiteObject item : list) {
                                    item.setShowRectF(rectBuffer);
                                    // The lite object angle is the negated sticker angle truncated
                                    // to int, so 30.7 degrees becomes -30.
                                    item.setAngle(-(int) sticker.getRotateAngle());
                                    virtualVideo.fastCaptionLite(item);
                                }
                            }
                        } else if (liveViewModel.getSelectedWord() != null) {
                            // For a word, the caption rect is refreshed in place from the
                            // normalized rect and angle.
                            WordInfoExt word = liveViewModel.getSelectedWord();
                            word.setAngle(angle);
                            word.refreshShow(rectBuffer);
                            word.getCaption().fastRefreshRectF();
                        } else {
                            // With nothing selected, a drag just hides the overlay.
                            dragView.setVisibility(View.GONE);
                        }
                        return true;
                    }

                    public float getWidth() {
                        return containerLayout.getWidth();
                    }

                    public float getHeight() {
                        return containerLayout.getHeight();
                    }
                }
        );
    }

    /**
     * Observers are registered here, so every LiveData update from this point reaches the handlers
     * below; beautyViewModel must already exist from onCreate.
     */
    private void initViewModel() {
        liveViewModel = new ViewModelProvider(this).get(
                LiveRoomViewModel.class
        );
        stickerViewModel = new ViewModelProvider(this).get(
                StickerViewModel.class
        );
        // The busy flag turns camera capture on or off through onPlayingChanged; onPause and
        // onDestroy push false here.
        liveViewModel.getBusy().observe(
                this, this::onPlayingChanged
        );
        // Status strings are routed through onBuildEvent: "bg", "music" and "_build_all".
        liveViewModel.getStatusText().observe(
                this, s -> onBuildEvent(s)
        );
        liveViewModel.getPreviewEnabled().observe(
                this, this::onRefreshEvent
        );
        liveViewModel.getMuteState().observe(
                this, this::onTrackEvent
        );
        // The sticker and word selection observers each switch dragView into their own mode, or
        // hide it when the selection is null.
        liveViewModel.getStickerSelection().observe(
                this, this::showStickerDrag
        );
        liveViewModel.getWordSelection().observe(
                this, this::showTextDrag
        );
        beautyViewModel.getBeautyValueLive().observe(this, value -> applyBeauty(value));
        stickerViewModel.getStickerLive().observe(this, value -> applySticker(value));
    }

    /**
     * Sticker mode offers rotate and delete without edit or extra areas, and uses the sticker's
     * stored pixel rect as it is.
     */
    private void showStickerDrag(StickerInfo sticker) {
        if (sticker == null) {
            dragView.setVisibility(View.GONE);
            return;
        }
        dragMediaView.setVisibility(View.GONE);
        dragView.setVisibility(View.VISIBLE);
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setOtherShow(false);
        dragView.setShowArea(false);
        dragView.setData(
                sticker.getRectOriginal(), sticker.getRotateAngle()
        );
    }

    /**
     * Word mode also offers edit. Its rect is stored as fractions and is scaled to pixels here:
     * 0.1..0.9 of a 1000-wide container becomes 100..900.
     */
    private void showTextDrag(WordInfoExt word) {
        if (word == null) {
            dragView.setVisibility(View.GONE);
            return;
        }
        dragMediaView.setVisibility(View.GONE);
        dragView.setVisibility(View.VISIBLE);
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(false);

        // Each caption item's rect and angle go to the overlay as an extra area; with no items,
        // the extra areas are turned off.
        ArrayList<CaptionItem> items = word.getCaption().getCaptionAll();
        if (items != null) {
            ArrayList<AreaInfo> areas = new ArrayList<>();
            for (CaptionItem item : items) {
                areas.add(new AreaInfo(item.getShowRect(), item.getAngle()));
            }
            dragView.setOtherAreaList(areas);
            dragView.setOtherShow(true);
        } else {
            dragView.setOtherShow(false);
        }

        RectF showRect = word.getShowRectF();
        RectF rectF = new RectF(
                showRect.left * containerLayout.getWidth(),
                showRect.top * containerLayout.getHeight(),
                showRect.right * containerLayout.getWidth(),
                showRect.bottom * containerLayout.getHeight()
        );
        dragView.setData(rectF, word.getAngle());
    }

    @Override
    public void onMediaClick() {
        // Created once with the media URLs from uiConfig and then reused, so it keeps its state
        // across openings.
        if (mediaFragment == null) {
            mediaFragment = MediaFragment.newInstance(
                    uiConfig.mResTypeUrl, uiConfig.filterUrl
            );
        }
        showFragment(mediaFragment, true);
    }

    @Override
    public void onSegmentClick() {
        if (segmentFragment == null) {
            segmentFragment = SegmentFragment.newInstance();
        }
        showFragment(segmentFragment, true);
    }

    /**
     * Keeps a single second-level panel: it hides the previous one, adds the target on first use,
     * commits while allowing state loss, and shows the panel area. It also hides both drag
     * overlays and the main menu.
     */
    private void showFragment(Fragment target, boolean animate) {
        if (target == null) return;

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            tx.hide(currentFragment);
        }

        if (!target.isAdded()) {
            // Removing before adding only when the fragment is not added lets one transaction both
            // attach and show it.
            tx.remove(target);
            tx.add(R.id.twoMenuFragment, target).show(target);
        } else {
            tx.show(target);
        }

        tx.commitAllowingStateLoss();
        menuLevelTwoView.setVisibility(View.VISIBLE);
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in);
            menuLevelTwoView.startAnimation(anim);
        }

        currentFragment = target;
        dragMediaView.setVisibility(View.GONE);
        dragView.setVisibility(View.GONE);
        maniMenuView.setVisibility(View.GONE);
    }

    /**
     * Skipped when the layout is normal or the view model reports muted. selectedMedia is set to
     * the found media, or null, before the rotated-bounds test, and the pip buttons act on that
     * value.
     */
    private boolean hitMediaAt(float x, float y) {
        if (liveViewModel.isLayoutNormal() || liveViewModel.isMuted()) return false;

        MediaObject media = findMediaAt(x, y);
        selectedMedia = media;
        if (media == null) return false;

        RectF showRect = media.getShowRectF();
        Matrix mtx = new Matrix();
        // The tap is turned into container fractions and rotated back by the media angle around
        // the rect center. A plain contains test then works for a rotated rect.
        mtx.setRotate(
                -selectedMedia.getAngle(),
                showRect.centerX(),
                showRect.centerY()
        );

        float[] pt = new float[2];
        mtx.mapPoints(
                pt, new float[] {
                        x / containerLayout.getWidth(),
                        y / containerLayout.getHeight()
                }
        );

        if (showRect.contains(pt[0], pt[1])) {

            dragMediaView.setVisibility(View.VISIBLE);
            // The overlay is centered after it lays out, when its own size is known.
            dragMediaView.post(() -> centerDragMedia());
            RectF rect = new RectF(
                    showRect.left * containerLayout.getWidth(),
                    showRect.top * containerLayout.getHeight(),
                    showRect.right * containerLayout.getWidth(),
                    showRect.bottom * containerLayout.getHeight()
            );
            dragMediaView.setData(rect, -selectedMedia.getShowAngle());

            return true;
        }
        return false;
    }

    /**
     * Offsets the overlay by half the size difference; an overlay 1200 wide over a 1000-wide
     * container shifts by 100.
     */
    private void centerDragMedia() {
        float tx = (dragMediaView.getWidth() - containerLayout.getWidth()) / 2f;
        float ty = (dragMediaView.getHeight() - containerLayout.getHeight()) / 2f;
        dragMediaView.setTranX(tx, ty);
    }

    /**
     * Stickers are tested before words, and each list is walked from its last entry to its first.
     * Sticker rects are in pixels, while word rects are fractions of the preview frame; the first
     * hit is selected.
     */
    private boolean hitStickerAt(float x, float y) {
        ArrayList<StickerInfo> stickers = liveViewModel.getProject().getStickers();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerInfo sticker = stickers.get(i);
            RectF rect = sticker.getRectOriginal();
            Matrix mtx = new Matrix();
            mtx.setRotate(
                    -sticker.getRotateAngle(),
                    rect.centerX(),
                    rect.centerY()
            );

            float[] pt = new float[2];
            mtx.mapPoints(pt, new float[] { x, y });
            // The un-rotated point is truncated to whole pixels before the sticker test.
            if (rect.contains((int) pt[0], (int) pt[1])) {
                liveViewModel.selectSticker(sticker);
                return true;
            }
        }

        ArrayList<WordInfoExt> words = liveViewModel.getProject().getWords();
        for (int i = words.size() - 1; i >= 0; i--) {
            WordInfoExt word = words.get(i);
            RectF rect = word.getShowRectF();
            Matrix mtx = new Matrix();
            mtx.setRotate(
                    -word.getAngle(),
                    rect.centerX(),
                    rect.centerY()
            );

            float[] pt = new float[2];
            mtx.mapPoints(
                    pt, new float[] {
                            x / previewFrame.getWidth(),
                            y / previewFrame.getHeight()
                    }
            );
            if (rect.contains(pt[0], pt[1])) {
                liveViewModel.selectWord(word);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first pip whose show rect holds the tap as a fraction of the container. This
     * first pass ignores rotation, which hitMediaAt checks afterwards.
     */
    private MediaObject findMediaAt(float x, float y) {
        float[] coords = new float[] {
                x / containerLayout.getWidth(),
                y / containerLayout.getHeight()
        };

        List<MediaObject> mediaList = liveViewModel.getProject().getPipList();
        if (mediaList.size() > 0) {
            for (MediaObject media : mediaList) {
                RectF show = media.getShowRectF();
                if (show.contains(coords[0], coords[1])) {
                    return media;
                }
            }
        }
        return null;
    }

    private void hideMenuLevelTwo() {
        hideLevelTwoAnimated();
    }

    /**
     * The slide-out plays first. Only when it ends is the fragment hidden, the main menu restored
     * and playback restarted, so every panel close resumes the preview.
     */
    private void hideLevelTwoAnimated() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out);
        menuLevelTwoView.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(currentFragment)
                            .commitAllowingStateLoss();
                }
                currentFragment = null;
                menuLevelTwoView.setVisibility(View.GONE);
                maniMenuView.setVisibility(View.VISIBLE);
                startPreview();
            }
        });
    }

    @Override
    public void onRecordClick() {
        toggleRecord();
    }

    /**
     * Persists the boolean returned by switchCamera() under key_live_camera.
     */
    @Override
    public void onSwitchCameraClick() {
        // Returns quietly before init, while liveController is still null.
        if (liveController != null) {
            boolean usedFront = liveController.switchCamera();
            SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
            editor.putBoolean("key_live_camera", usedFront);
            editor.apply();
        }
    }

    @Override
    public void onMusicClick() {
        // Created once with the sound URLs. Cancel closes the panel, and a selection passes the
        // track's path and name to the view model.
        if (musicFragment == null) {
            musicFragment = MusicFragment.newInstance(
                    uiConfig.soundTypeUrl,
                    uiConfig.soundUrl,
                    uiConfig.mCloudAuthorizationInfo
            );
            musicFragment.setMusicListener(
                    new MusicFragment.MusicListener() {
                        @Override
                        public void onCancel() {
                            hideLevelTwoAnimated();
                        }

                        @Override
                        public void onMusicSelected(SoundInfo info) {
                            liveViewModel.setBackgroundMusic(
                                    info.getMusic(), info.getName()
                            );
                        }
                    }
            );
        }
        // Opens without animation and pauses playback; closing the panel restarts it.
        showFragment(musicFragment, false);
        pausePreview();
    }

    @Override
    public void onFilterClick() {
        showFilterPanel(true);
    }

    @Override
    public void onBeautyClick() {
        showBeautyPanel();
    }

    @Override
    public void clearStickerSelection() {
        // Also hides the media overlay; the sticker overlay is hidden through the selection
        // observer when the sticker becomes null.
        liveViewModel.selectSticker(null);
        dragMediaView.setVisibility(View.GONE);
    }

    @Override
    public void onStickerClick() {
        showStickerPanel();
    }

    @Override
    public void onTextClick() {
        // Created once with a host that exposes the container size, timeline, player and input
        // helper. Double-tap and edit only reach it after this first creation.
        if (stickerSubtitleFragment == null) {
            stickerSubtitleFragment = StickerAndSubtitleFragment.newInstance();
            stickerSubtitleFragment.setVideoHost(
                    new StickerAndSubtitleFragment.VideoHost() {
                        public int getHeight() {
                            return containerLayout.getHeight();
                        }

                        public int getWidth() {
                            return containerLayout.getWidth();
                        }

                        public VirtualVideo getVirtualVideo() {
                            return virtualVideo;
                        }

                        public VirtualVideoView getPlayerView() {
                            return videoView;
                        }

                        @Override
                        public SubtitleInputHelper getEditor() {
                            return gestureHelper;
                        }
                    }
            );
        }

        showFragment(stickerSubtitleFragment, true);
        // showFragment hides dragView, so it is shown again whenever a sticker or word is still
        // selected.
        if (liveViewModel.getSelectedSticker() != null) {
            dragView.setVisibility(View.VISIBLE);
        } else if (liveViewModel.getSelectedWord() != null) {
            dragView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "bg" updates the pip background, "music" rebuilds the music timeline between a pause and a
     * start, and "_build_all" does a full rebuild; any other string is ignored.
     */
    private void onBuildEvent(String text) {
        switch (text) {
            case "bg":
                refreshBackground();
                break;
            case "music":
                pausePreview();
                liveViewModel.refreshMusicTimeline(virtualVideo, videoView);
                startPreview();
                break;
            case "_build_all":
                rebuildPreview();
                break;
        }
    }

    /**
     * The argument is not used; the camera rule and layout are worked out again from the view
     * model's current state.
     */
    private void onRefreshEvent(Boolean allowed) {
        if (liveController != null) {
            liveController.setCameraEnabled(
                    liveViewModel.isPreviewAllowed()
                            && !liveViewModel.isCombined()
            );
        }
        liveViewModel.applyLayout(
                liveViewModel.isPreviewAllowed(),
                virtualVideo,
                videoView,
                getPreviewAspect()
        );
    }

    /**
     * Mute is applied with the new value, and then the layout is applied again.
     */
    private void onTrackEvent(Boolean enabled) {
        liveViewModel.applyMute(
                virtualVideo,
                videoView,
                enabled
        );
        liveViewModel.applyLayout(
                liveViewModel.isPreviewAllowed(), virtualVideo, videoView, getPreviewAspect()
        );
    }

    /**
     * A request made while a build is in flight is queued through pendingRebuild and runs from
     * onPlayerPrepared. With videoView null (after onDestroy) the request is dropped. Otherwise
     * the player and timeline are reset, configured, filled by the view model and built.
     */
    private void rebuildPreview() {
        if (videoView == null || !previewReady) {
            if (!previewReady) {
                pendingRebuild = true;
            }
            return;
        }

        pendingRebuild = false;
        previewReady = false;

        videoView.reset();
        virtualVideo.reset();
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setAutoRepeat(true);
        videoView.setPreviewAspectRatio(aspectRatio);
        previewFrame.setAspectRatio(aspectRatio);
        liveController.onRebuild();
        // When the view model reports muted, the camera layer is hidden after the controller
        // rebuild.
        if (liveViewModel.isMuted()) {
            liveController.hideCamera();
        }

        // With aspectRatio 0 the view's size is used, so 1080 by 1920 gives 0.5625.
        float ratio = aspectRatio;
        if (ratio == 0) {
            ratio =
                    1f * videoView.getWidth()
                            / videoView.getHeight();
        }
        liveViewModel.buildTimeline(virtualVideo, videoView, ratio, liveController);

        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
            // A failed build never reaches onPlayerPrepared, so the flag is restored here;
            // otherwise every later rebuild would be queued forever.
            previewReady = true;
        }
    }

    /**
     * Uses the same zero-aspect fallback as rebuildPreview, then asks the view model to update
     * only the pip timeline.
     */
    private void refreshBackground() {
        float aspect = aspectRatio;
        if (aspect == 0) {
            aspect =
                    1f * videoView.getWidth()
                            / videoView.getHeight();
        }
        liveViewModel.updatePipTimeline(
                virtualVideo, videoView, aspect
        );
    }

    private float getPreviewAspect() {
        if (aspectRatio == 0) {
            return videoView.getWidth()
                    * 1f
                    / videoView.getHeight();
        }
        return aspectRatio;
    }

    private void startPreview() {
        if (videoView == null) return;
        videoView.start();
    }

    private void pausePreview() {
        if (videoView == null) return;
        videoView.pause();
    }

    private void stopPreview() {
        if (videoView == null) return;
        videoView.stop();
    }

    /**
     * The busy flag decides whether the controller keeps capturing camera frames.
     */
    private void onPlayingChanged(Boolean isPlaying) {
        if (liveController != null) {
            liveController.setCapturing(isPlaying);
        }
    }

    /**
     * Reads the LiveData's current value rather than the argument, which is the same value when
     * the observer fires.
     */
    private void applyBeauty(BeautyValue value) {
        liveController.setBeautyValue(beautyViewModel.getBeautyValueLive().getValue());
    }

    private void applySticker(Sticker value) {
        liveController.setSticker(stickerViewModel.getStickerLive().getValue());
    }

    /**
     * Removes every observer this activity has on the refresh event after the first delivery,
     * which makes the observer added in onEditorResult fire only once.
     */
    private void onCaptionObserved(Void unused) {
        liveViewModel.getRefreshEvent().removeObservers(this);
    }

    /**
     * Called by liveController with a captured frame. The frame is used only when the project has
     * a collage entry. It is scaled to that media's on-screen size: a 1080x1920 view with a show rect
     * 0.5 wide and 0.25 high gives 540x480. The result is posted to the main-thread handler. The
     * incoming bitmap is recycled here unless it is itself the bitmap that was posted.
     */
    private void onFrameCaptured(Bitmap bitmap) {
        // Frames are used only when the project has a collage; without one the frame is just
        // recycled.
        LiveRoomProject editor = liveViewModel.getProject();
        if (editor != null && editor.getCollage() != null) {
            MediaObject media = editor.getCollage().getMediaObject();
            // Only the first CAPTURE_COUNT frames are written to disk
            if (saveCount < CAPTURE_COUNT) {
                try {
                    BitmapUtils.saveBitmapToFile(
                            bitmap, false, 100,
                            StoragePaths.getTempFilePath(
                                    "bmp_" + saveCount, ".png"
                            )
                    );
                } catch (Exception e) {
                    Log.e(tag, "onFrameCaptured: save failed", e);
                }
                saveCount++;
            }

            // Sizes are truncated to int, so 1080 by 0.33 gives 356.
            int viewWidth = videoView.getWidth();
            int viewHeight = videoView.getHeight();
            RectF showRect = media.getShowRectF();
            int destWidth = (int) (viewWidth * showRect.width());
            int destHeight = (int) (viewHeight * showRect.height());
            Bitmap scaled = BitmapUtils.getScaleBitmap(
                    bitmap, destWidth, destHeight
            );
            // The recycle flag tells the handler to free the scaled copy once the picker has it.
            ScaledBitmap sb = new ScaledBitmap(
                    scaled, showRect, viewWidth, viewHeight,
                    bitmap != scaled
            );
            handler.obtainMessage(MSG_FAN_BITMAP, sb).sendToTarget();
            if (scaled == bitmap) {
                return;
            }
        }
        bitmap.recycle();
    }

    /**
     * The argument only chooses whether the panel slides in. Adjust opens toning without
     * animation, and toning's filter button comes back here the same way.
     */
    private void showFilterPanel(boolean showFilter) {
        if (filterFragment == null) {
            filterFragment = RecorderFilterFragment.newInstance(
                    uiConfig.mResTypeUrl, uiConfig.filterUrl
            );
            filterFragment.setFilterListener(
                    new RecorderFilterFragment.OnFilterChangeListener() {
                        @Override
                        public void onSeekStart() {
                        }

                        @Override
                        public void onSeekStop() {
                        }

                        @Override
                        public void onFilterChanged(FilterInfo filter) {
                            liveViewModel.getProject().setFilter(filter);
                        }

                        @Override
                        public void onAdjust() {
                            showToningPanel(false);
                        }
                    }
            );
        }
        showFragment(filterFragment, showFilter);
    }

    private void showToningPanel(boolean showList) {
        if (toningFragment == null) {
            toningFragment = RecorderToningFragment.newInstance();
            toningFragment.setToningListener(
                    new RecorderToningFragment.ToningListener() {
                        @Override
                        public void onFilterClick() {
                            showFilterPanel(false);
                        }

                        @Override
                        public void onParamChanged(IMediaParamImp param) {
                            LiveRoomProject editor = liveViewModel.getProject();
                            FilterInfo filter = editor.getFilter();
                            if (filter != null) {
                                filter.setMediaParamImp(param);
                                editor.setFilter(filter);
                            } else {
                                editor.setFilter(new FilterInfo(param));
                            }
                        }
                    }
            );
        }
        showFragment(toningFragment, showList);
    }

    private void showBeautyPanel() {
        // Face tracking is turned on each time the beauty panel opens, before the panel is shown.
        liveController.setFaceTracking(true);
        if (beautyFragment == null) {
            beautyFragment = BeautyFragmentNew.newInstance();
            beautyFragment.setOnSureListener(() -> onBeautyDone());
        }
        showFragment(beautyFragment, true);
    }

    /**
     * Confirming beauty only closes the panel; the values have already reached the controller
     * through the beauty LiveData.
     */
    private void onBeautyDone() {
        hideLevelTwoAnimated();
    }

    private void onBeautyValue(Float value) {
        liveController.setRotation(value);

    }

    private void onFaceValue(Float value) {
        liveController.setScale(value);
    }

    private void showStickerPanel() {
        if (stickerFragment == null) {
            // Created once with the network config from CameraSettings; confirming closes the
            // panel.
            stickerFragment = StickerFragment.newInstance(
                    CameraSettings.getInstance()
                            .getNetConfig()
            );
            stickerFragment.setOnSureListener(() -> hideMenuLevelTwo());
        }
        showFragment(stickerFragment, true);
    }

    /**
     * When AlvaZa is not initialised the activity finishes before any field is set. That is why
     * onDestroy guards every field. init() runs only after the permissions are granted.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The tag is set before the init check so the error log carries it.
        super.onCreate(savedInstanceState);
        tag = "LiveRoomActivity";
        if (!AlvaZa.isInitialized()) {
            Log.e(tag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        beautyViewModel = new ViewModelProvider(this).get(BeautyViewModel.class);

        setContentView(R.layout.activity_live_room);
        playerTimeText = $(R.id.tvPlayer);
        colorPicker = $(R.id.color_picker);
        liveCheckBox = findViewById(R.id.cbLive);
        pushLayout = findViewById(R.id.pushLayout);
        // The push helper exists from onCreate on, before init, so the recorder callbacks and
        // onDestroy can reach it.
        pushHelper = new PushHandler(this);
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onEditorResult(result)
        );

        // These buttons act on selectedMedia, the result of the last media hit test, which may be
        // null.
        findViewById(R.id.btnAddPip).setOnClickListener(v -> onAddPipClick(v));
        findViewById(R.id.delPip).setOnClickListener(v -> onDelPipClick(v));
        findViewById(R.id.restore).setOnClickListener(
                v -> onRestoreClick(v)
        );
        findViewById(R.id.btnTop).setOnClickListener(v -> onTopClick(v));
        findViewById(R.id.btnBottom).setOnClickListener(v -> onBottomClick(v));
        findViewById(R.id.btnKeyAnim).setOnClickListener(v -> onKeyAnimClick(v));
        findViewById(R.id.btnEffect).setOnClickListener(v -> onEffectClick(v));
        findViewById(R.id.btnAnim).setOnClickListener(v -> onAnimClick(v));

        // Requesting permissions comes last; granting leads to onPermissionGranted and then init.
        requestAllPermissions();
    }

    private void onRestoreClick(View v) {
        liveViewModel.restorePendingObject();
    }

    private void onTopClick(View v) {
        liveViewModel.moveToTop(virtualVideo, selectedMedia);
    }

    private void onBottomClick(View unused) {
        liveViewModel.moveToBottom(virtualVideo, selectedMedia);
    }

    private void onKeyAnimClick(View unused) {
        liveViewModel.addAnimations(videoView, selectedMedia);
    }

    private void onEffectClick(View unused) {
        liveViewModel.applyFilter(videoView, selectedMedia);
    }

    private void onAnimClick(View view) {
        liveViewModel.addAnimation(videoView, selectedMedia);
    }

    private void onAddPipClick(View btn) {
        liveViewModel.addRandomPip(virtualVideo, videoView);
    }

    private void onDelPipClick(View btn) {
        liveViewModel.detachMedia(virtualVideo, videoView, selectedMedia);
    }

    /**
     * Called on each player prepare so captions are rebuilt from the project and not served from
     * cache.
     */
    private void clearCaptionCache() {
        LiveRoomProject editor = liveViewModel.getProject();
        editor.clearCaptionCache();
    }

    @Override
    protected void onPermissionGranted() {
        init();
    }

    /**
     * Prepares the recorder when needed, then flips between stopping and starting. Starting
     * records whether this is a live push and hides the push controls; stopping puts them back if
     * they had been visible.
     */
    private void toggleRecord() {
        if (!recorderPrepared) {
            // The recorder is 720 wide and 720 / aspect high, so an aspect of 0.5625 gives 720 by
            // 1280, at 30 fps, audio (1, 44100) and a bitrate of 5,000,000.
            RecorderCore.setRecorderConfig(
                    new RecorderConfig()
                            .setVideoSize(
                                    720, (int) (720 / aspectRatio)
                            )
                            .setVideoFrameRate(30)
                            .setAudioEncodingParameters(1, 44100)
                            .setVideoBitrate(5000000)
            );
            RecorderCore.setVirtualVideoAndPrepare(videoView, recorderCallback);
        }

        if (RecorderCore.isRecording()) {
            RecorderCore.stopRecord();
            if (lastVisibility == View.VISIBLE) {
                pushLayout.setVisibility(View.VISIBLE);
            }
        } else {
            lastVisibility = pushLayout.getVisibility();
            // In live mode, a non-empty URL goes to pushHelper.showUnsupported and the controls
            // are hidden; an empty URL only shows a toast. RecorderCore.startRecord is not called
            // on this branch.
            liveStarted = liveCheckBox.isChecked();
            if (liveStarted) {
                String url = ((EditText) findViewById(R.id.tvUrl)).getText().toString();
                if (!TextUtils.isEmpty(url)) {
                    pushHelper.showUnsupported(url);
                    pushLayout.setVisibility(View.GONE);
                } else {
                    onToast(R.string.vemultitrack_push_url_error);
                }
            } else {
                // A plain recording gets a fresh public video path, which onRecordEnd adds to the
                // media list.
                recordPath = StoragePaths.getPublicVideoPath();
                RecorderCore.startRecord(recordPath);
                pushLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gets the output path chosen before export and the result code that ExportListener reports.
     */
    interface ExportCallback {
        void onResult(String videoPath, int resultCode);
    }

    /**
     * Picks the output path first, shows a loading dialog when export starts, and dismisses it at
     * the end before the callback gets the same path and the result code.
     */
    private void exportVideo(ExportCallback callback) {
        String videoPath = StoragePaths.getPublicVideoPath();

        ExportListener exportListener = new ExportListener() {
            @Override
            public boolean onExporting(int currentTime, int totalTime) {
                return true;
            }

            @Override
            public void onExportStart() {
                DialogToastUtils.showLoading(LiveRoomActivity.this, null);
            }

            @Override
            public void onExportEnd(int resultCode, int errorCode, String extraMsg) {
                DialogToastUtils.dismissProgress();
                callback.onResult(videoPath, resultCode);
            }
        };

        // Exports the view model's media list, not the live timeline.
        ExportUtils.fastExport(
                this, liveViewModel.getMediaList(), videoPath, exportListener
        );
    }

    /**
     * Pushes false through getBusy so liveController.setCapturing is told to stop.
     */
    @Override
    protected void onPause() {
        // Playback is paused as well, and onResume restarts it.
        super.onPause();
        pausePreview();

        if (liveViewModel != null) {
            liveViewModel.getBusy().setValue(false);
        }
    }

    @Override
    protected void onResume() {
        // Before init, liveController is null and resume does nothing; afterwards the controller
        // and playback resume together.
        super.onResume();

        if (liveController != null) {
            liveController.onResume();

            startPreview();
        }
    }

    @Override
    protected void onDestroy() {
        // Every field is checked because onCreate may finish before setting them. The order is:
        // capture off, controller destroyed, player and timeline released and set to null,
        // recorder destroyed, push helper reset.
        super.onDestroy();

        if (liveViewModel != null) {
            liveViewModel.getBusy().setValue(false);
        }
        if (liveController != null) {
            liveController.onDestroy();
        }
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        // Called whether or not recording was ever prepared.
        RecorderCore.onDestory();
        if (pushHelper != null) {
            pushHelper.reset();
            pushHelper = null;
        }
    }

    @Override
    public void onCancel() {
        // Cancel from the host interface acts like a back press.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, @Nullable Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive the old way are forwarded to the open panel, while activityLauncher
        // results go to onEditorResult.
        if (currentFragment != null) {
            currentFragment.onActivityResult(
                    requestCode, resultCode, data
            );
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (liveController != null) {
            liveController.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        // Back works in layers: an open panel is closed first, then the main menu may use it, then
        // unsaved media ask for confirmation, and only then does the screen exit.
        if (menuLevelTwoView.getVisibility() == View.VISIBLE
                && currentFragment != null) {
            hideLevelTwoAnimated();
            return;
        }

        // Any value other than -1 from the main menu means it handled back.
        if (menuMainFragment.onBackPressed() != -1) {
            return;
        }

        if (liveViewModel.getMediaList().size() > 0) {
            // Cancel only dismisses; confirming goes to onDiscardConfirmed, which clears the media
            // and exits. A touch outside also dismisses.
            Dialog dialog = DialogToastUtils.createConfirmDialog(
                    this, getString(R.string.dialog_tips),
                    getString(R.string.cancel_all_changed),
                    getString(R.string.cancel), R.color.confirm_exits,
                    (dialog1, which) -> dialog1.dismiss(),
                    getString(R.string.sure), R.color.cancel,
                    (dialog1, which) -> onDiscardConfirmed(dialog1, which), false, null
            );
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }

        exitActivity();
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        liveViewModel.clearMedia();
        exitActivity();
    }

    /**
     * Playback stops before finish, so the player is halted before onDestroy releases it.
     */
    private void exitActivity() {
        stopPreview();
        finish();
    }

    /**
     * Results with no data intent are ignored. The "value" extra defaults to 0. Code 88 ends with
     * continue_editing false, and 89 with true, each passing the video path back with RESULT_OK;
     * any other code clears the media and rebuilds.
     */
    private void onEditorResult(ActivityResult result) {
        if (result != null && result.getData() != null) {
            Intent data = result.getData();
            int action = data.getIntExtra("value", 0);

            if (action == 88) {
                Intent backResult = new Intent();
                backResult.putExtra("continue_editing", false);
                backResult.putExtra(
                        "intent_key_video_path", data.getStringExtra("intent_key_video_path")
                );
                setResult(RESULT_OK, backResult);
                exitActivity();
            } else if (action == 89) {
                Intent backResult = new Intent();
                backResult.putExtra("continue_editing", true);
                backResult.putExtra(
                        "intent_key_video_path", data.getStringExtra("intent_key_video_path")
                );
                setResult(RESULT_OK, backResult);
                exitActivity();
            } else {
                // The one-shot observer is attached before the null is posted, so
                // onCaptionObserved receives that post and removes itself.
                liveViewModel.getRefreshEvent().observe(this, v -> onCaptionObserved(v));
                liveViewModel.clearMedia();
                liveViewModel.getRefreshEvent().postValue(null);
                rebuildPreview();
            }
        }
    }

    private void onExportResult(String path, int resultCode) {
        // Any code at or above RESULT_SUCCESS opens PreviewActivity through the launcher, so its
        // answer comes back to onEditorResult; playback stops while it is shown.
        if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
            Intent intent = PreviewActivity.createIntent(this, path);
            activityLauncher.launch(intent);
            videoView.stop();
        } else {
            onToast(getString(R.string.loading_error));
        }
    }

    @Override
    public void onExportClick() {
        exportVideo((path, code) -> onExportResult(path, code));
    }

    @Override
    public ColorpickerView getColorPicker() {
        return colorPicker;
    }

    @Override
    public void onSure() {
        // Confirming any panel closes it with the slide-out, which also restarts playback.
        hideLevelTwoAnimated();
    }

    /**
     * Carries a scaled frame from onFrameCaptured to the handler: the bitmap, the media's
     * fractional show rect, the player view size and whether the handler should recycle it.
     */
    private static class ScaledBitmap {
        Bitmap bitmap;
        RectF rect;
        int width, height;
        boolean recycle;

        public ScaledBitmap(
                Bitmap bitmap, RectF rect, int width, int height,
                boolean recycle
        ) {
            this.bitmap = bitmap;
            this.rect = rect;
            this.width = width;
            this.height = height;
            this.recycle = recycle;
        }
    }

    @Override
    public ArrayList<PermissionInfo> getPermissionList() {
        // Camera and microphone are always requested. Write storage is added below Android 10, and
        // read storage when either the device or the app's target is below Android 13.
        ArrayList<PermissionInfo> permissions = new ArrayList<>();
        permissions.add(
                new PermissionInfo(
                        R.drawable.ic_permission_camera, Manifest.permission.CAMERA,
                        getString(R.string.vemultitrack_permission_camera),
                        getString(R.string.vemultitrack_permission_camera_memo)
                )
        );
        permissions.add(
                new PermissionInfo(
                        R.drawable.ic_permission_audio, Manifest.permission.RECORD_AUDIO,
                        getString(R.string.vemultitrack_permission_audio),
                        getString(R.string.vemultitrack_permission_audio_memo)
                )
        );
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(
                    new PermissionInfo(
                            R.drawable.ic_permission_storage,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.vemultitrack_permission_storage_write),
                            getString(R.string.vemultitrack_permission_storage_write_memo)
                    )
            );
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || CoreUtils.getAppTargetApi() < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(
                    new PermissionInfo(
                            R.drawable.ic_permission_storage,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            getString(R.string.vemultitrack_permission_storage),
                            getString(R.string.vemultitrack_permission_storage_memo)
                    )
            );
        }
        return permissions;
    }

}
