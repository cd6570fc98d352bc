/*
 * Previews one video scene passed in through the launch intent and hosts a tool fragment that
 * removes watermarks from it. setupFromIntent builds a VirtualVideo from the scene into the player
 * view. The first onPlayerPrepared call then runs setupForType, which shows the tool fragment for
 * type "OSD" and finishes for any other type. While the video plays, the player callbacks send the
 * position in milliseconds to every registered EditorListener. Export runs from onSure through the
 * main-thread handler and the storage permission check to an ExportDialog, which gets the same
 * scenes and dewatermark objects plus a cover snapshot taken on a background thread.
 */
package com.dalrivio.lite.demo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tradplus.ads.FirstRunPrefs;
import com.tradplus.ads.ActionCallback;
import com.dalrivio.publik.cache.ImageCache2;
import com.tradplus.ads.TtfCache;
import com.tradplus.ads.CloudEffectDao;
import com.tradplus.ads.WordStyleDao;
import com.tradplus.ads.FontDao;
import com.pelvovik.utils.cache.BitmapCache;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.EditorHost;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.fragment.OSDToolFragment;
import com.dalrivio.lite.ui.extrangseekbar.PopupDottedTips;
import com.dalrivio.publik.EditorHost.EditorListener;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.listener.IndexProvider;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.listener.ToggleListener;
import com.dalrivio.camera.model.AETemplateInfo;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.CollagePipManager;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.MixFactorProvider;
import com.dalrivio.publik.utils.SnapshotCapture;
import com.pelvovik.utils.TimeUtils;

import static com.synerel.ChangeLanguageHelper.isZh;

import java.util.ArrayList;
import java.util.List;

/**
 * 去除水印界面
 */
public class RemovewatermarkActivity extends LiteBaseActivity implements EditorHost, ConfigProvider, ToggleListener, SceneProvider, IndexProvider {
    /**
     * Mode read from the intent extra "type". Only "OSD" keeps the activity open, and it also
     * decides whether dewatermark objects are added and what back and export do.
     */
    private String type = null;

    private RelativeLayout previewLayout;
    private RelativeLayout rootLayout; // 最外层布局
    private PreviewFrameLayout playerContainer;
    private OSDToolFragment osdFragment;

    private VirtualVideoView videoView;
    /**
     * virtualVideo is the preview timeline that setControlsVisible rebuilds; editorVideo is built
     * lazily by getVideo from copies of the scenes.
     */
    private VirtualVideo virtualVideo, editorVideo;
    private BaseVirtual.Size previewSize;
    /**
     * Width divided by height of the output size, set in computePreviewSize; for example 1280 by
     * 720 gives about 1.78.
     */
    private float aspectRatio = 0;

    /**
     * Makes setupForType run only on the first onPlayerPrepared, because each rebuild in
     * setControlsVisible can prepare the player again.
     */
    private boolean needsSetup = true;

    /**
     * Playback position in milliseconds, updated by the position callback, seekTo and
     * previewRange; start resumes from it.
     */
    private int currentPos;
    private MixFactorProvider playbackSync = new MixFactorProvider();

    private List<Scene> scenes = new ArrayList<>();

    /**
     * On ACTION_DOWN it passes the touch point, in the player container's coordinates, to the tool
     * fragment's selectAt. It returns false so the touch is not consumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (osdFragment != null) {
                    osdFragment.selectAt(x, y);
                }
            }
            return false;
        }
    };
    /**
     * Listeners keyed by their hashCode, so a second listener with an equal hash code replaces the
     * first and removal finds it by the same key.
     */
    private SparseArray<EditorListener> editorListeners = new SparseArray<>();
    private int exportMsg = 20;
    /**
     * Runs on the main looper, so the work queued by onSure (dismissing the loading dialog,
     * pausing, checking storage permission) runs on the UI thread after the current call returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == exportMsg) {
                DialogUtils.dismissLoading();
                pause();
                checkStoragePermission(0);
            }
        }
    };
    /**
     * Created only on the first run, in onPlayerPrepared; otherwise it stays null, which
     * dismissDottedTips allows for.
     */
    public PopupDottedTips dottedTips;

    /**
     * 开始导出
     */
    @Override
    public void onStorageWithPermissionGranted() {
        startExportDialog();
    }

    /**
     * No-op callback handed to the tool fragment as its finish callback.
     */
    private ActionCallback callback = () -> {
    };
    private FrameLayout wordsContainer;

    /**
     * Works out where the player sits inside the root layout: centred horizontally, and centred
     * vertically in the space above a bottom strip of dp_254. For example, root 1080x2000, strip
     * 700 and player 1080x900 give top (2000-700-900)/2 = 200 and left 0. With a margin of 90, a
     * touch at y=100 is below 110, so the selection is cleared. It always returns true, so the
     * root consumes its touches.
     */
    private boolean handleRootTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int width = videoView.getWidth();
            int height = videoView.getHeight();
            int rootWidth = rootLayout.getWidth();
            int rootHeight = rootLayout.getHeight();

            int touchMargin = (int) getResources().getDimension(R.dimen.dp_30);

            int stripHeight = (int) getResources().getDimension(R.dimen.dp_254);
            int tmpPlayerTop = (rootHeight - stripHeight - height) / 2;
            int tmpPlayerLeft = (rootWidth - width) / 2;
            if (osdFragment != null && (x < tmpPlayerLeft - touchMargin || x > tmpPlayerLeft + width + touchMargin || y < tmpPlayerTop - touchMargin || y > tmpPlayerTop + height + touchMargin)) {
                osdFragment.clearSelection();
            }
            // Any down touch on the root closes the tips popup, even inside the player area.
            dismissDottedTips();
        }
        return true;
    }

    private void applyCommonStyle() {
        // Posted from setupFromIntent so it runs after layout, when the preview layout has its
        // real width and height.
        CommonStyleUtils.applyStyle(previewLayout.getWidth(), previewLayout.getHeight());
    }

    /**
     * Duration in milliseconds, set when the player is prepared. seekTo clamps to it only while it
     * is positive, and start compares against it to rewind.
     */
    private int maxPosition = 0;

    /**
     * Cancel does nothing and confirm finishes the activity. Only back presses outside "OSD" mode
     * use this.
     */
    private void confirmExit() {
        DialogUtils.showConfirmDialog(this, getString(R.string.veliteuisdk_dialog_tips), getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel), (dialog, witch) -> {
                },
                getString(R.string.veliteuisdk_sure), this::dismissAndFinish, false, null)
                .show();
    }

    private void dismissAndFinish(DialogInterface dialog, int witch) {
        dialog.dismiss();
        finish();
    }

    /**
     * The cast means context must be an Activity. The extras are read back by setupFromIntent
     * under the same keys.
     */
    public static void launch(Context context, Scene scene, String type, int requestCode) {
        Intent launch = new Intent(context, RemovewatermarkActivity.class);
        launch.putExtra("intent_extra_scene", scene);
        launch.putExtra("type", type);
        ((Activity) context).startActivityForResult(launch, requestCode);
    }

    private void updateEditorTime(int time) {
        // Each listener gets the given time together with the total duration, both in
        // milliseconds.
        for (int i = 0; i < editorListeners.size(); i++) {
            editorListeners.valueAt(i).onEditorChange(time, TimeUtils.toMillis(videoView.getDuration()));
        }
    }

    /**
     * Order matters. The scene must be in the list and type must be read before setControlsVisible
     * builds the preview, because addScenesTo reads both. computePreviewSize needs the scene and
     * the view found by initView. Without a scene it shows a toast and finishes before touching
     * any view.
     */
    private void setupFromIntent() {
        Scene splitScene = getIntent().getParcelableExtra("intent_extra_scene");
        if (splitScene == null) {
            onToast(R.string.veliteuisdk_no_media);
            finish();
            return;
        }

        scenes.add(splitScene);

        initView();

        type = getIntent().getStringExtra("type");

        // The argument is ignored. The call resets and builds virtualVideo into the view, which
        // starts player preparation.
        setControlsVisible(false);

        previewSize = new BaseVirtual.Size(0, 0);
        computePreviewSize();
        playerContainer.setAspectRatio(aspectRatio);
        videoView.setPreviewAspectRatio(aspectRatio);

        previewLayout.post(this::applyCommonStyle);

        int duration = TimeUtils.toMillis(splitScene.getDuration());
        // Sets both the trim length and the current time of the shared timeline store to the scene
        // duration in milliseconds.
        TimelineStore.getInstance().trimToTime(duration);
        TimelineStore.getInstance().setCurrentTime(duration);

        //添加水印
        showWatermark(previewLayout);

        playbackSync.setDuration(duration);
    }

    //显示去除水印的界面
    private void showOsdFragment() {
        // Turns auto repeat off and pauses before the tool appears, and reuses the fragment
        // instance if one already exists.
        videoView.setAutoRepeat(false);
        pause();
        if (osdFragment == null) {
            osdFragment = OSDToolFragment.newInstance(true, true);
        }
        osdFragment.setFinishCallback(callback);
        osdFragment.setUseMosaicStyle(false);
        changeFragment(R.id.tmp, osdFragment);
    }

    /**
     * Adds the scenes in list order. In "OSD" mode it also adds each dewatermark object held by
     * TimelineStore, and a null list adds none. Preview and export both use this method, so the
     * exported video gets the same objects the preview shows.
     */
    private void addScenesTo(VirtualVideo virtualVideo) {
        int size = scenes.size();
        Scene scene;
        for (int i = 0; i < size; i++) {
            scene = scenes.get(i);
            virtualVideo.addScene(scene);
        }

        if ("OSD".equals(type)) {
            List<DewatermarkObject> dewatermarkObjects = TimelineStore.getInstance().getDewatermarkObjects();
            if (dewatermarkObjects != null) {
                size = dewatermarkObjects.size();
                for (int i = 0; i < size; i++) {
                    virtualVideo.addDewatermark(dewatermarkObjects.get(i));
                }
            }
        }
    }

    private void init() {
        // The bitmap cache is pointed at the temp directory before setupFromIntent builds any
        // views or video.
        BitmapCache.getInstance().init(PathManager.getTempDir());
        setupFromIntent();
    }

    /**
     * Creates the preview VirtualVideo and finds the views, then wires the touch handlers and the
     * player callbacks that drive setup, listeners and range previews.
     */
    private void initView() {
        virtualVideo = new VirtualVideo();
        playerContainer = $(R.id.rlPlayerContainer);
        previewLayout = $(R.id.rlPreview);
        rootLayout = $(R.id.RelativeLayout);
        videoView = $(R.id.epvPreview);
        wordsContainer = $(R.id.linear_words); // 添加文字的跟布局


        rootLayout.setOnTouchListener(this::handleRootTouch);
        playerContainer.setOnTouchListener(touchListener);

        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onPlayerPrepared() {
                // Resets the range and position each time the player is prepared, including after
                // every rebuild.
                maxPosition = TimeUtils.toMillis(videoView.getDuration());
                currentPos = 0;
                if (needsSetup) {
                    needsSetup = false;
                    setupForType(type);
                }
                DialogUtils.dismissLoading();
                int i;
                for (i = 0; i < editorListeners.size(); i++) {
                    editorListeners.valueAt(i).onEditorDone();
                }

                updateEditorTime(TimeUtils.toMillis(videoView.getCurrentPosition()));

                fixWatermarkRect();

                int prePopWidth, prePopHeight, offsetY;
                // The tips popup and the fragment's activity link are only set up when FirstRunPrefs.isOSFirstRun
                // returns true. Chinese locales use a smaller popup with a different vertical
                // offset.
                boolean firstPopup = FirstRunPrefs.isOSFirstRun(RemovewatermarkActivity.this);
                // The first-run flag is cleared at once so the popup appears only once across
                // launches; the local firstPopup keeps the old value for the check below.
                if (firstPopup) {
                    FirstRunPrefs.setOSFirstRunDone(RemovewatermarkActivity.this);
                }

                if (isZh(getBaseContext())) {
                    prePopWidth = (int) getResources().getDimension(R.dimen.dp_193);
                    prePopHeight = (int) getResources().getDimension(R.dimen.dp_71);
                    offsetY = (int) getResources().getDimension(R.dimen.dp_193);
                } else {
                    prePopWidth = (int) getResources().getDimension(R.dimen.dp_250);
                    prePopHeight = (int) getResources().getDimension(R.dimen.dp_120);
                    offsetY = (int) getResources().getDimension(R.dimen.dp_154);
                }
                if (firstPopup) {
                    dottedTips = new PopupDottedTips(getBaseContext(), R.layout.veliteuisdk_popup_osd_tips, prePopWidth, prePopHeight);
                    dottedTips.showAtLocation(videoView, 0, offsetY, Gravity.CENTER);
                    osdFragment.setActivity(RemovewatermarkActivity.this);
                }
            }

            @Override
            public void onPlayerCompletion() {
                // When playback finishes, every listener gets onEditorReady.
                for (int i = 0; i < editorListeners.size(); i++) {
                    editorListeners.valueAt(i).onEditorReady();
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // Logs the codes, closes any loading dialog and shows an error dialog, then
                // returns false.
                Log.e(TAG, "Player error:" + what + "," + extra);
                DialogUtils.dismissLoading();
                DialogUtils.showErrorDialog(RemovewatermarkActivity.this, "",
                        getString(R.string.veliteuisdk_preview_error), getString(R.string.veliteuisdk_sure), null, null, null);
                return false;
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // The position arrives in seconds and is converted to milliseconds. After
                // previewRange sets an end, the first callback at or past it pauses playback and
                // sets previewEnd back to -1, so it fires only once per range.
                currentPos = TimeUtils.toMillis(position);
                updateEditorTime(currentPos);
                if (previewEnd >= 0 && currentPos >= previewEnd) {
                    previewEnd = -1;
                    pause();
                }
            }
        });
    }

    private void dismissDottedTips() {
        if (dottedTips != null) {
            dottedTips.dismissQuietly();
        }
    }

    /**
     * 开始导出
     * 将当前播放视频信息传递到export对话框中
     */
    private void startExportDialog() {
        // Playback is paused first. On cancel the dialog rebuilds the preview through
        // setControlsVisible.
        pause();
        final ExportDialog exportDialog = new ExportDialog(this, new ExportDialog.ExportListener2() {

            @Override
            public void onBuildVideo(VirtualVideo virtualVideo) {
                addScenesTo(virtualVideo);
            }

            @Override
            public void onCancel() {
                //恢复视频界面显示
                setControlsVisible(false);
            }
        });

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Written by onBackground and read by onEnd when the snapshot task completes.
            Bitmap bitmap = null;

            private void addScenes(VirtualVideo virtualVideo) {
                RemovewatermarkActivity.this.addScenesTo(virtualVideo);
            }

            @Override
            public void onBackground() {
                //截取当前视频界面
                bitmap = SnapshotCapture.createSnapshot(RemovewatermarkActivity.this, videoView.getVideoWidth(),
                        videoView.getVideoHeight(), this::addScenes);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                //设置导出界面的封面和长宽比例
                exportDialog.setCover(bitmap);
                // The ratio is width divided by height of the video, for example 1920/1080f ≈
                // 1.78.
                exportDialog.setRatio(videoView.getVideoWidth() / (float) videoView.getVideoHeight(), exportListener);
            }
        });
    }

    /**
     * 计算预览视频的宽高
     */
    private void computePreviewSize() {
        // Starts with a width of the preview maximum and a height of 0, passes it with the scenes
        // to BaseVirtual.getMediaObjectOutSize, then reads the ratio from the size afterwards. The
        // +0f forces float division, so 1280/720f ≈ 1.778 rather than 1.
        previewSize.set(videoView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(scenes, 0, previewSize);
        aspectRatio = previewSize.width / (previewSize.height + 0f);
    }

    /**
     * OSD编辑显示工具界面
     *
     * @param type OSD编辑类型
     */
    private void setupForType(String type) {
        // For any type other than "OSD" it finishes the activity and passes a title resource of 0.
        int titlebar = 0;
        if ("OSD".equals(type)) {
            titlebar = R.string.veliteuisdk_dewatermark;
            showOsdFragment();
        } else {
            finish();
        }
        setupTitleBar(titlebar);
    }

    @Override
    public void addEditorListener(EditorListener listener) {
        editorListeners.append(listener.hashCode(), listener);
    }

    /**
     * Starts playback first if it is paused, then changes the filter on the preview video. An
     * invalid filter only prints a stack trace.
     */
    @Override
    public void changeFilterLookup(VisualFilterConfig filter, int from, String path) {
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                start();
            }
            try {
                virtualVideo.changeFilter(filter);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setCurrentTemplate(AETemplateInfo info) {
    }

    @Override
    public void cancel() {
    }

    @Override
    public Scene getCurrentScene() {
        // Always returns null.
        return null;
    }

    @Override
    public void refresh() {
        DialogUtils.dismissLoading();
    }

    @Override
    public void onPlayerPrepared() {
        DialogUtils.dismissLoading();
    }

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public int getCurrentPosition() {
        // Current position in milliseconds, or 0 before the view exists or after onDestroy.
        if (videoView != null) {
            return TimeUtils.toMillis(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // Returns 1 rather than 0 when there is no view.
        if (videoView == null) {
            return 1;
        }
        return TimeUtils.toMillis(videoView.getDuration());
    }

    @Override
    public int getSelectedIndex() {
        int selectedIndex = 0;
        if (videoView != null) {
            // The value is a time, converted by MiscUtils.s2ms from the view's current position.
            selectedIndex = MiscUtils.s2ms(videoView.getCurrentPosition());
        }
        return selectedIndex;
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView != null ? videoView : null;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo != null ? virtualVideo : null;
    }

    @Override
    public FrameLayout getPreviewContainer() {
        return wordsContainer;
    }

    @Override
    public List<Scene> getSceneList() {
        return scenes;
    }

    @Override
    public VirtualVideo getVideo() {
        // Built only once, from copies of the scenes with transitions cleared. Later changes to
        // the scene list do not reach it.
        if (editorVideo == null) {
            editorVideo = new VirtualVideo();
            VirtualVideo vvEditorVideo = editorVideo;
            Scene scene;
            for (Scene sceneSource : scenes) {
                scene = sceneSource.copy();
                scene.setTransition(null);
                vvEditorVideo.addScene(scene);
            }
        }
        return editorVideo;
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void applyChanges() {
        finish();
    }

    @Override
    public void onToggled(boolean toggle) {
        // INVISIBLE hides both title bars but keeps the space they take in the layout.
        $(R.id.titlebar_layout).setVisibility(toggle ? View.VISIBLE : View.INVISIBLE);
        $(R.id.llTitlebar).setVisibility(toggle ? View.VISIBLE :
                View.INVISIBLE);
    }

    @Override
    public void removeEditorListener(EditorListener listener) {
        editorListeners.remove(listener.hashCode());
    }

    @Override
    public void setEditable(boolean editable) {
    }

    @Override
    public void updateTime(int position, int duration, int fps) {
    }

    @Override
    public void onBackPressed() {
        // In "OSD" mode the fragment's left action handles back; otherwise the exit confirmation
        // dialog appears.
        if ("OSD".equals(type)) {
            if (osdFragment != null) {
                osdFragment.onLeftClick();
            }
        } else {
            confirmExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check the lib status.
        if (!AlvaZa.isInitialized()) {
            Log.e(TAG, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.veliteuisdk_activity_removewatermark);
        init();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared caches and singletons, then cleans up and nulls the view, the
        // preview video and the listeners. Removing pending messages stops a queued export from
        // running after destroy.
        super.onDestroy();
        DialogUtils.dismissLoading();
        ImageCache2.getInstance().recycle();
        TtfCache.clearCache();
        FontDao.getInstance().release();
        WordStyleDao.getInstance().release();
        WordStyleDao.getInstance().release();
        CloudEffectDao.getFilters().release();
        CollagePipManager.clear();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (editorListeners != null) {
            editorListeners.clear();
            editorListeners = null;
        }
        playbackSync = null;
        osdFragment = null;
        TimelineStore.getInstance().release();
        BitmapCache.getInstance().release();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onExport() {
        // Export in "OSD" mode goes through the fragment's right action.
        if ("OSD".equals(type)) {
            osdFragment.onRightClick();
        }
    }


    @Override
    public void onSure() {
        // Queues the export message, so the export steps run later on the main thread.
        handler.sendEmptyMessage(exportMsg);
    }


    @Override
    public void finish() {
        // The tips popup is dismissed before the window closes.
        dismissDottedTips();
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes window focus to the visible tool fragment as its play state.
        if (osdFragment != null && osdFragment.isVisible()) {
            osdFragment.onPlayStateChanged(hasFocus);
        }
    }

    @Override
    public void pause() {
        // Only pauses when the player is playing.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public MixFactorProvider getMixFactorProvider() {
        return playbackSync;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // The visible argument is ignored. It resets the view and the video, adds the scenes and
        // dewatermark objects again and builds into the view; a failed build only prints a stack
        // trace.
        videoView.reset();
        virtualVideo.reset();
        addScenesTo(virtualVideo);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int msec) {
        // Clamps to the range 0 to maxPosition. With maxPosition 10000, 12000 becomes 10000 and
        // -50 becomes 0. Before the player is prepared maxPosition is 0, so there is no upper
        // limit. It skips the seek when the clamped value equals the current position.
        int position = Math.max(msec, 0);
        int max = maxPosition;
        if (max > 0 && position > max) {
            position = max;
        }
        if (position != getCurrentPosition()) {
            videoView.seekTo(TimeUtils.toSeconds(position));
            currentPos = position;
        }
    }

    @Override
    public void setVolume(float volume) {
    }

    /**
     * The end of the stretch previewRange plays, -1 when playing on.
     */
    private int previewEnd = -1;

    @Override
    public void previewRange(int index, int startMs, int endMs) {
        // The index argument is not used. The end time set here is checked in
        // onGetCurrentPosition, which pauses once playback reaches it.
        pause();
        seekTo(startMs);
        currentPos = startMs;
        previewEnd = endMs;
        videoView.start();
    }

    @Override
    public void start() {
        // Rewinds when within 5 ms of the end; for example, with maxPosition 8000, a currentPos of
        // 7996 restarts from 0.
        if (maxPosition > 0 && currentPos >= (maxPosition - 5)) {
            currentPos = 0;
        }
        seekTo(currentPos);
        videoView.start();
    }

}
