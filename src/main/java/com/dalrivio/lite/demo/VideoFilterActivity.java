/*
 * Previews a single Scene passed in the launching Intent, lets the user adjust its filter or
 * toning through a FilterGroupFragment, and exports the result. onCreate wires the play button and
 * seek bar, then init and loadScene read the extras, create the player objects in initView and
 * build the scene list into the VirtualVideoView through rebuildVideo. The player's prepared
 * callback records the duration and, the first time only, shows the filter UI. Registered editor
 * listeners are held in filterItems and told about playback time, preparation and completion.
 * Export goes from onExport through a main-thread message and the storage permission check to
 * prepareExport, which renders a cover off the UI thread before showing the export dialog.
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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.VideoEditorHost;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.fragment.filter.FilterGroupFragment;
import com.dalrivio.publik.listener.ToggleListener;
import com.dalrivio.publik.listener.IndexProvider;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.camera.model.AETemplateInfo;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.publik.utils.MixFactorProvider;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.CollagePipManager;
import com.dalrivio.publik.utils.SnapshotCapture;
import com.dalrivio.publik.utils.VideoConfigurer;
import com.dalrivio.publik.utils.DialogUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the host for the filter fragments: it hands them the scenes, the playback controls, the
 * shared MixFactorProvider and IMediaParamImp, and it receives their callbacks.
 */
public class VideoFilterActivity extends LiteBaseActivity implements VideoEditorHost, ConfigProvider, ToggleListener, SceneProvider, IndexProvider, FilterGroupFragment.ParamProvider {


    private VirtualVideoView videoView;
    private VirtualVideo editVideo;
    /**
     * Playback position in seconds, kept in step with the player callback and the seek bar.
     */
    private float playPosition;
    /**
     * Length of the built video in seconds; it is zero until onPlayerPrepared sets it, so seek bar
     * conversions before then produce 0.
     */
    private float totalDuration;
    private FilterGroupFragment filterFragment;
    /**
     * Built lazily by getPreviewVideo and then reused, so it keeps the scenes that existed at its
     * first call.
     */
    private VirtualVideo previewVideo;
    /**
     * Current time in milliseconds, which start() resumes from.
     */
    private int currentTime;
    private float previewAspect = 0;
    private PreviewFrameLayout previewContainer;
    private RelativeLayout previewLayout;
    /**
     * Makes sure initFilterUi runs only on the first onPlayerPrepared callback.
     */
    private boolean firstLoad = true;
    private MixFactorProvider editState = new MixFactorProvider();
    private List<Scene> sceneList = new ArrayList<>();
    private boolean isFilterMode = false;
    /**
     * Editor listeners keyed by their hashCode, so adding a listener whose hash equals an existing
     * key replaces the stored one.
     */
    private SparseArray<com.dalrivio.publik.EditorHost.EditorListener> filterItems = new SparseArray<>();
    private BaseVirtual.Size previewSize;
    /**
     * Message code shared by onExport and the handler to start the export path.
     */
    private int seekMessage = 20;
    private RelativeLayout timeBar;
    private ImageView playButton;
    private TextView playTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;

    @Override
    protected void onExport() {
        // The export step is posted to the main-thread handler rather than run inline; the handler
        // dismisses any dialog and pauses before checking storage permission.
        onSure();
        handler.sendEmptyMessage(seekMessage);
    }

    @Override
    public void removeEditorListener(com.dalrivio.publik.EditorHost.EditorListener listener) {
        // Removal uses the same hashCode key that addEditorListener stored, so it removes
        // whichever listener currently holds that key.
        filterItems.remove(listener.hashCode());
    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    private void confirmDiscard() {
        // The cancel button does nothing and leaves the editor open; only the confirm button
        // finishes the activity, which drops all changes.
        DialogUtils.createAlertDialog(VideoFilterActivity.this, getString(R.string.veliteuisdk_dialog_tips),
                getString(R.string.veliteuisdk_cancel_all_changed), getString(R.string.veliteuisdk_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, getString(R.string.veliteuisdk_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDiscardConfirm(dialog, which);
                    }
                }, false, null).show();
    }

    private void onDiscardConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    @Override
    public void addEditorListener(com.dalrivio.publik.EditorHost.EditorListener listener) {
        filterItems.append(listener.hashCode(), listener);
    }

    @Override
    public VirtualVideo getPreviewVideo() {
        // Each scene is copied and its transition cleared, so the preview video shows no
        // transitions and edits to it leave sceneList untouched.
        if (previewVideo == null) {
            previewVideo = new VirtualVideo();
            for (Scene media : sceneList) {
                Scene scene = media.copy();
                scene.setTransition(null);
                previewVideo.addScene(scene);
            }
        }
        return previewVideo;
    }

    @Override
    public void changeFilterLookup(VisualFilterConfig filterConfig, int type, String name) {
        // The view must exist because the change goes to editVideo, which initView creates
        // together with videoView; playback is paused first and not resumed here.
        if (null != videoView) {
            boolean isPlaying = videoView.isPlaying();
            if (isPlaying)
                pause();
            try {
                editVideo.changeFilter(filterConfig);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onStorageWithPermissionGranted() {
        prepareExport();
    }

    private void prepareExport() {
        pause();
        // onBuildVideo fills the export editor with the same scenes as the preview, and onCancel
        // rebuilds the preview and rewinds both player and seek bar to 0.
        final ExportDialog dialog = new ExportDialog(VideoFilterActivity.this, new ExportDialog.ExportListener2() {
            @Override
            public void onBuildVideo(VirtualVideo editor) {
                addScenesTo(editor);
            }

            @Override
            public void onCancel() {
                rebuildVideo(false);
                seekTo(currentTime = 0);
                seekBar.setProgress(0);
            }

        });

        // The cover snapshot is rendered on a background thread from the same scene list and the
        // view's video size; onEnd then hands it to the dialog and opens export.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap snapshot = null;

            @Override
            public void onBackground() {
                snapshot = SnapshotCapture.createSnapshot(VideoFilterActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(), new VideoConfigurer() {
                    @Override
                    public void apply(VirtualVideo sdkEditor) {
                        addSnapshotScenes(sdkEditor);
                    }
                });
            }

            private void addSnapshotScenes(VirtualVideo sdkEditor) {
                addScenesTo(sdkEditor);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                dialog.setCover(snapshot);
                // Adding 0f forces float division, so a 1280 by 720 video gives an aspect of about
                // 1.78 instead of 1.
                dialog.showExport(videoView.getVideoWidth() / (videoView.getVideoHeight() + 0f), exportListener);
            }
        });


    }

    private void updatePreviewSize() {
        // Starts from the view's maximum preview edge and lets the library fill previewSize from
        // the scenes; previewSize must already exist, so loadScene creates it before calling this.
        previewSize.set(videoView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(sceneList, 0f, previewSize);
        // For an output size of 720 by 1280 the aspect is 720 / 1280.0 = 0.5625.
        previewAspect = previewSize.width / (previewSize.height + 0f);
    }

    private void initFilterUi() {
        // The effect and filter stores are initialized here and released in onDestroy.
        CloudEffectDao.getEffects().init(this);
        CloudEffectDao.getFilters().init(this);
        // The Intent flag picks the title: filter mode shows the filter title, otherwise the
        // toning title.
        if (isFilterMode) {
            setupTitleBar(R.string.veliteuisdk_filter);
        } else {
            setupTitleBar(R.string.veliteuisdk_toning);
        }
        showFilterFragment();
    }


    private void adjustPreviewStyle() {
        CommonStyleUtils.initSize(previewLayout.getWidth(), previewLayout.getHeight());
    }

    @Override
    public void onToggled(boolean show) {
        // INVISIBLE, unlike GONE, hides the title buttons but keeps their space, so the layout
        // does not shift.
        $(R.id.btnLeft).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        $(R.id.btnRight).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onTemplateSelected(AETemplateInfo info) {

    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog();
    }

    private int exitMode = 0;

    @Override
    public void requestExit() {
        // With exitMode at 0 the user must confirm discarding changes; any other value finishes at
        // once.
        if (exitMode == 0) {
            confirmDiscard();
        } else {
            finish();
        }
    }

    /**
     * The context must be an Activity, because the Intent is started for a result; any other
     * Context type fails the cast.
     */
    public static void launch(Context context, Scene scene, int requestCode, boolean isFilterMode) {
        Intent intent = new Intent(context, VideoFilterActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("filter", isFilterMode);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void updateFilterTime(int msTime) {
        // Every listener receives the time in milliseconds together with the full duration
        // converted from seconds.
        for (int index = 0; index < filterItems.size(); index++) {
            filterItems.valueAt(index).onEditorChange(msTime, TimeUtils.secondsToMs(videoView.getDuration()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leave before inflating the layout, because nothing below works without AlvaZa.
        if (!AlvaZa.isInitialized()) {
            Log.e("VideoFilterActivity", "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        // Reset here so the filter UI is set up once the player is ready for the first time.
        firstLoad = true;
        setContentView(R.layout.velite_activity_video_filter_layout);
        timeBar = $(R.id.rlTime);
        playButton = $(R.id.btnPlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback; start() also swaps the button to the pause icon and pause()
                // swaps it back.
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        playTimeText = $(R.id.tvPlayTime);
        totalTimeText = $(R.id.tvTotalTime);
        seekBar = $(R.id.seekBarTime);
        timeBar.setVisibility(View.VISIBLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether playback was running when the drag began, so it can resume when
            // the drag ends.
            boolean playState = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, which keeps the player callback's own setProgress
                // calls from seeking again.
                if (fromUser) {
                    pause();
                    // Maps progress to seconds: with max 1000 and a 10 s video, progress 250 gives
                    // 0.25 * 10 = 2.5 s, sent as 2500 ms.
                    playPosition = progress * 1.0f / VideoFilterActivity.this.seekBar.getMax() * totalDuration;
                    seekTo(MiscUtils.s2ms(playPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                playState = videoView.isPlaying();
                if (playState) {
                    pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                playPosition = seekBar.getProgress() * 1.0f / VideoFilterActivity.this.seekBar.getMax() * totalDuration;
                // Seeks the view directly in seconds, so the clamping and time label update in
                // seekTo are bypassed here.
                videoView.seekTo(playPosition);
                if (playState)
                    start();
            }
        });
        init();
    }

    private void loadScene() {
        // Missing extras default to toning mode, and a missing scene shows a toast and finishes
        // before any view is set up.
        isFilterMode = getIntent().getBooleanExtra("filter", false);
        Scene scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            onToast(R.string.veliteuisdk_no_media);
            finish();
            return;
        }
        sceneList.add(scene);
        // initView has to run before rebuildVideo, because it creates editVideo and videoView and
        // attaches the playback listener.
        initView();

        rebuildVideo(false);

        previewSize = new BaseVirtual.Size(0, 0);
        updatePreviewSize();

        previewContainer.setAspectRatio(previewAspect);

        videoView.setPreviewAspectRatio(previewAspect);

        // Deferred with post so the preview's width and height are read after layout instead of
        // during onCreate, when they can still be zero.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustPreviewStyle();
            }
        });
        // The scene length in seconds is converted to milliseconds and used to size the shared
        // timeline and the edit state.
        int duration = TimeUtils.secondsToMs(scene.getDuration());
        TimelineStore.getInstance().trimToTime(duration);
        TimelineStore.getInstance().setCurrentTime(duration);

        showWatermark(previewLayout);
        //设置水印
        //将时长传入编辑属性
        editState.setDuration(duration);
    }

    private void addScenesTo(VirtualVideo editor) {
        // Adds the same Scene objects, not copies, so the preview and export editors share them.
        int size = sceneList.size();
        for (int i = 0; i < size; i++) {
            editor.addScene(sceneList.get(i));
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only the export message is handled; any other code is ignored.
            if (msg.what == seekMessage) {
                DialogUtils.dismissDialog();
                pause();
                checkStoragePermission(0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog();
        // Releases the shared caches and stores filled while editing, then the player objects;
        // after this videoView is null, which isPlaying and getCurrentPosition check for.
        ImageCache2.getInstance().recycle();
        TtfCache.clearCache();
        FontDao.getInstance().release();
        WordStyleDao.getInstance().release();
        CloudEffectDao.getEffects().release();
        CloudEffectDao.getFilters().release();
        CollagePipManager.clear();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (editVideo != null) {
            editVideo.release();
            editVideo = null;
        }
        if (filterItems != null) {
            filterItems.clear();
            filterItems = null;
        }
        editState = null;
        TimelineStore.getInstance().release();
        BitmapCache.getInstance().release();
    }

    private void showFilterFragment() {
        // The fragment is built for the current mode, then playback rewinds to 0 and starts, so
        // the preview reflects the filter from the start.
        filterFragment = FilterGroupFragment.newInstance(isFilterMode);
        filterFragment.setBottomMenuHidden(true);
        changeFragment(R.id.fl_fragment_container, filterFragment);
        seekTo(0);
        if (!isPlaying())
            start();//to current time position to update
    }

    @Override
    public void onFrameInfo(int time, int row, int column) {

    }

    @Override
    public void pause() {
        // The icon is reset to play even when nothing was playing, so it always matches the paused
        // state.
        if (videoView.isPlaying()) {
            videoView.pause();
        }

        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    @Override
    public boolean isSaving() {
        return false;
    }

    @Override
    public void onSure() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void setEditable(boolean enable) {

    }

    @Override
    public void onScaleChanged(float currentScale) {

    }

    @Override
    public FrameLayout getOverlayLayout() {
        return null;
    }

    @Override
    public MixFactorProvider getMixFactorProvider() {
        return editState;
    }

    @Override
    public void rebuildVideo(boolean forceCreate) {
        // Both the view and the video are reset before the scenes are added again, so rebuilding
        // never adds scenes twice; a build failure is only logged, leaving the view empty.
        videoView.reset();
        editVideo.reset();
        addScenesTo(editVideo);
        try {
            this.editVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Duration in milliseconds, set in onPlayerPrepared; while it is 0, seekTo sets no upper bound
     * and start never wraps.
     */
    private int maxDuration = 0;

    @Override
    public void seekTo(int timeMS) {

        // Clamps to the valid range: -20 becomes 0, and 12000 becomes 10000 for a 10 s video.
        timeMS = Math.max(timeMS, 0);
        if (maxDuration > 0) {
            timeMS = Math.min(timeMS, maxDuration);
        }
        // Skips seeking when already at the target, so currentTime changes only when a seek really
        // happens, while the time label is still refreshed.
        if (videoView != null && timeMS != getCurrentPosition()) {
            videoView.seekTo(TimeUtils.msToSeconds(timeMS));
            currentTime = timeMS;
        }

        playTimeText.setText(getTime(timeMS));
    }

    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public void start() {
        // Rewinds when within 5 ms of the end: for a 10000 ms video, a currentTime of 9996
        // restarts at 0.
        if (maxDuration > 0) {
            if (currentTime >= maxDuration - 5) {
                currentTime = 0;
            }
        }
        seekTo(currentTime);
        videoView.start();
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void apply() {
        // Turns the shared media parameters into an ordered filter list and applies it to the
        // first media of the first scene, so the list must hold at least one scene with one media.
        List<VisualFilterConfig> orderFilter = CameraUtils.buildVisualFilters(mediaParam);
        try {
            ((MediaObject) sceneList.get(0).getAllMedia().get(0)).changeFilterList(orderFilter);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSelectedIndex() {
        return getCurrentPosition();
    }

    private IMediaParamImp mediaParam = new IMediaParamImp();

    @Override
    public IMediaParamImp getMediaParam() {
        return mediaParam;
    }

    private void init() {
        BitmapCache.getInstance().init(PathManager.getTempDir());
        loadScene();
    }

    @Override
    public int getCurrentPosition() {
        // The player reports seconds, so the result is converted to milliseconds; with no view it
        // returns 0.
        return videoView != null ? ((int) TimeUtils.secondsToMs(videoView.getCurrentPosition())) : 0;
    }

    @Override
    public int getDuration() {
        // Returns 1 rather than 0 when there is no view.
        return videoView == null ? 1 : ((int) TimeUtils.secondsToMs(videoView.getDuration()));
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView != null ? videoView : null;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return editVideo != null ? editVideo : null;
    }

    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }

    private void initView() {
        editVideo = new VirtualVideo();
        previewContainer = $(R.id.rlPlayerContainer);
        previewLayout = $(R.id.rlPreview);
        videoView = $(R.id.epvPreview);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                // Runs for each position update: the time is stored in milliseconds for start()
                // and the listeners, and in seconds for the seek bar.
                currentTime = TimeUtils.secondsToMs(position);
                updateFilterTime(currentTime);
                playPosition = position;
                // Scales seconds to bar progress: 2.5 s of a 10 s video on a bar of max 100 gives
                // 25.
                float curPosition = (position / totalDuration * seekBar.getMax());
                playTimeText.setText(getTime(MiscUtils.s2ms(position)));
                seekBar.setProgress((int) Math.floor(curPosition));

            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e("VideoFilterActivity", "Player error:" + what + "," + extra);
                DialogUtils.dismissDialog();
                // Returning false passes the error result back to the player unchanged after the
                // alert is shown.
                DialogUtils.showAlertDialog(VideoFilterActivity.this, "", getString(R.string.veliteuisdk_preview_error),
                        getString(R.string.veliteuisdk_sure), null, null, null);
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                // At the end of playback listeners are told first, then the player, time and seek
                // bar are rewound to 0.
                for (int index = 0; index < filterItems.size(); index++) {
                    filterItems.valueAt(index).onEditorReady();
                }
                pause();
                playPosition = 0;
                seekTo(0);
                seekBar.setProgress(0);
            }

            @Override
            public void onPlayerPrepared() {
                DialogUtils.dismissDialog();
                // The duration is stored in milliseconds for clamping and in seconds for seek bar
                // scaling.
                maxDuration = TimeUtils.secondsToMs(videoView.getDuration());
                totalDuration = videoView.getDuration();
                int videoDuration = MiscUtils.s2ms(totalDuration);
                totalTimeText.setText(getTime(videoDuration));
                // Later prepared callbacks skip this block and only refresh durations, listeners
                // and the watermark.
                if (firstLoad) {
                    firstLoad = false;
                    initFilterUi();
                }
                for (int index = 0; index < filterItems.size(); index++) {
                    filterItems.valueAt(index).onEditorDone();
                }
                updateFilterTime(TimeUtils.secondsToMs(videoView.getCurrentPosition()));
                fixWatermarkRect();
            }


        });
    }
}
