/*
 * Runs a cover-picking screen for one scene passed in through the launching intent, with an
 * optional caption panel, and exports a video that opens with the chosen cover. The preview is
 * rebuilt by setControlsVisible from the scene (or an imported cover file) plus the saved
 * captions, and player callbacks are fanned out to the registered EditorListeners. Export runs
 * onSure, then the storage permission check, then onStorageWithPermissionGranted. That path builds
 * a cover object from the imported file or from a snapshot of the current frame, then hands it to
 * an ExportDialog, whose callback lays the scene, the cover and the captions into the export
 * video. The fields scene, cover, words and previewEnd are shared between the UI thread, the pool
 * tasks and the panels.
 */
package com.dalrivio.lite.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tradplus.ads.TtfCache;
import com.tradplus.ads.WordStyleDao;
import com.tradplus.ads.FontDao;
import com.tradplus.ads.SubtitleRecognitionModel;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.fragment.CoverFragment;
import com.dalrivio.publik.fragment.SSBaseFragment;
import com.dalrivio.publik.fragment.SubtitleFragment;
import com.dalrivio.publik.listener.IndexProvider;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.model.CoverData;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.ui.TipPopupHelper;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.SnapshotCapture;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CoverNewActivity
        extends LiteBaseActivity
        implements EditorHost, SceneProvider, IndexProvider, CoverFragment.CoverHost {
    private VirtualVideoView videoView;
    private FrameLayout wordsLayout;
    private PreviewFrameLayout playerContainer;
    private PreviewFrameLayout previewLayout;
    /**
     * Read from the SDK service in initData; showSubtitleTask reads its subUrl and fontUrl, so the
     * task must not run before initData.
     */
    private UIConfiguration uiConfig = null;
    /**
     * The scene from the intent. The snapshot and cover-export paths add copies of it, while
     * getVideo and the preview build add this instance itself.
     */
    private Scene scene = null;
    /**
     * Scene length in milliseconds; for a 12.5 s scene, toMillis gives 12500, which trims
     * TimelineStore.
     */
    private int duration = 0;
    /**
     * Shared with CoverFragment through getCover; its path and duration decide the import-mode
     * scene and how long the cover object lasts.
     */
    private CoverData cover = new CoverData();
    /**
     * Width over height of the first media; 1080x1920 gives 0.5625. Applied to both containers and
     * the player.
     */
    private float aspectRatio = 0;
    /**
     * Captions confirmed in the caption panel. onSure copies them from TimelineStore, and
     * setControlsVisible and addCoverObjects rewrite their timelines in place.
     */
    private ArrayList<WordInfoExt> words = new ArrayList<>();
    /**
     * Holds only the intent scene; both scene-list getters return this same list.
     */
    private ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Posted by openAddText on wordsLayout, so it runs on the UI thread after pending layout. It
     * hands the current words to TimelineStore before the panel reads them, and hides
     * coverFragment rather than removing it, so onSure can show it again.
     */
    private Runnable showSubtitleTask = new Runnable() {
        @Override
        public void run() {
            TimelineStore.getInstance().setWordInfos(words);
            videoView.setAutoRepeat(false);
            SubtitleRecognitionModel.setKeys("", "");
            String cover = getCover().getPath();
            subtitleFragment = SubtitleFragment.newInstanceForVideo(subtitleFlag,
                    uiConfig.subUrl,
                    uiConfig.fontUrl,
                    false, true, 0, cover
            );
            subtitleFragment.setAnchorView(findViewById(R.id.rlEditorMenuAndSubLayout));
            subtitleFragment.setMoveItem(false);
            subtitleFragment.disableAiRecognition();
            subtitleFragment.enableTimelineMode();
            FragmentTransaction f = getSupportFragmentManager().beginTransaction();
            f.hide(coverFragment);
            f.add(R.id.fragmentParent, subtitleFragment);
            f.commitAllowingStateLoss();
            // While the caption panel is open the right button reads as the next step; onSure and
            // closeSubtitleFragment set it back to export.
            setExportButtonState(false);
        }
    };
    /**
     * Keeps the style refresh to the first prepare; later rebuilds only notify listeners and
     * progress.
     */
    private boolean firstPrepare = true;
    private PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onGetCurrentPosition(float currentPosition) {
            int currentTime = TimeUtils.toMillis(currentPosition);
            // For previewRange(0, 2000, 5000), the first report at or past 5000 ms clears
            // previewEnd before pausing, so later reports no longer pause.
            if (previewEnd >= 0 && currentTime >= previewEnd) {
                previewEnd = -1;
                pause();
            }
            updateProgress(currentTime);
            TipPopupHelper.dismiss();
        }

        @Override
        public void onPlayerCompletion() {
            // At the end of playback each listener gets onEditorReady, then the progress goes back
            // to 0.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.valueAt(i).onEditorReady();
            }
            updateProgress(0);
        }

        @Override
        public boolean onPlayerError(int what, int extra) {
            Log.e("CoverNewActivity", "Player error:" + what + ',' + extra);
            DialogUtils.dismiss();
            onToast(R.string.veliteuisdk_preview_error);
            return false;
        }

        @Override
        public void onPlayerPrepared() {
            DialogUtils.dismiss();
            if (firstPrepare) {
                scheduleStyleRefresh();
                firstPrepare = false;
            }
            for (int i = 0; i < listeners.size(); i++) {
                listeners.valueAt(i).onEditorDone();
            }

            // After a rebuild the player may not sit at 0, so the real position is reported.
            int currentTime = TimeUtils.toMillis(videoView.getCurrentPosition());
            updateProgress(currentTime);
            fixWatermarkRect();

        }
    };
    /**
     * Keyed by the listener's hashCode, so adding the same listener twice fills one slot, and
     * removeEditorListener finds it by the same key.
     */
    private SparseArray<EditorListener> listeners = new SparseArray<>();
    /**
     * The preview model; setControlsVisible resets it and builds it into videoView on every
     * refresh.
     */
    private VirtualVideo editorVideo;
    private SubtitleFragment subtitleFragment;
    private CoverFragment coverFragment;
    private BaseVirtual.Size previewSize;
    /**
     * Made by getVideo, which releases the previous one first; after destroy it is released on a
     * pool thread.
     */
    private VirtualVideo exportVideo;
    /**
     * Set by openAddText and passed to the caption panel as its first argument.
     */
    private boolean subtitleFlag = true;


    /**
     * Images get the duration as their intrinsic length, and other media are cut to the range
     * 0..duration. Returns null when the media object rejects the path or range.
     */
    private Scene createSceneFromMedia(String path, float duration) {
        try {
            Scene scene = VirtualVideo.createScene();
            MediaObject object = new MediaObject(path);
            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                object.setIntrinsicDuration(duration);
            } else {
                object.setTimeRange(0, duration);
            }
            object.setClearImageDefaultAnimation(true);
            scene.addMedia(object);
            return scene;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void buildCoverVideo(MediaObject mediaObject) {
        // The dialog is made first with a callback that fills its video through addSceneAndCover;
        // the snapshot below only supplies its preview image.
        ExportDialog exportDialog = new ExportDialog(this, virtualVideo -> addCoverToVideo(mediaObject, virtualVideo));
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                // Runs off the UI thread. It takes a snapshot at the video's own width and height
                // from a video holding a copy of the scene, so the live scene is not shared.
                bitmap = SnapshotCapture.createSnapshot(CoverNewActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(),
                        virtualVideo -> addSceneCopy(virtualVideo));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportDialog.setBitmap(bitmap);
                // After the background step, the dialog gets the bitmap and the width-over-height
                // ratio; 1920x1080 gives about 1.78.
                exportDialog.setAspect((float) videoView.getVideoWidth() / videoView.getVideoHeight(), exportListener);
            }

            private void addSceneCopy(VirtualVideo video) {
                video.addScene(scene.copy());
            }
        });
    }

    private void addCoverToVideo(MediaObject coverObject, VirtualVideo virtualVideo) {
        addSceneAndCover(virtualVideo, coverObject);
    }

    private void releaseVirtualSync() {
        // Locks on the export video object so the release does not overlap other code synchronized
        // on it; called from onDestroy on a pool thread.
        if (exportVideo != null) {
            synchronized (exportVideo) {
                releaseBaseVirtual();
            }
        }
    }

    private void addCoverObjects(MediaObject coverObject, VirtualVideo video) {
        // The cover fills the whole frame (0..1 on both axes) from time 0 for the cover's
        // duration. The captions are still added when there is no cover object.
        if (coverObject != null) {
            coverObject.setShowRectF(new RectF(0, 0, 1, 1));
            coverObject.setTimelineRange(0, cover.getDuration());
            video.addPIPMediaObject(coverObject);
        }
        for (WordInfoExt word : words) {
            // Each caption is pinned to the first 0.3 s (300 ms) of the export.
            word.setTimeline(0, TimeUtils.toMillis(0.3f));
            video.addSubTemplate(word.getCaption());
        }
    }

    /**
     * 计算出预览尺寸
     */
    private void computeAspectRatio() {
        // Expects the scene to hold at least one media. If that first entry is null, the size
        // comes from the SDK's output-size rule, starting from the player's largest preview side.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        if (mediaObject != null) {
            aspectRatio = 1f * mediaObject.getWidth() / mediaObject.getHeight();
        } else {
            previewSize.set(videoView.getPreviewMaxWH(), 0);
            ArrayList<Scene> scenes = new ArrayList<>();
            scenes.add(scene);
            BaseVirtual.getMediaObjectOutSize(scenes, 0, previewSize);
            aspectRatio = 1f * previewSize.width / previewSize.height;
        }

    }

    private void buildCover(MediaObject mediaObject) {
        buildCoverVideo(mediaObject);
    }

    private void exportCoverImage() {
        // Runs on a pool thread. The bitmap matches the player's video size, and the frame comes
        // from a copy of the scene at the current position.
        Bitmap bitmap = Bitmap.createBitmap(getEditor().getVideoWidth(),
                getEditor().getVideoHeight(), Bitmap.Config.ARGB_8888);
        final VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene.copy());
        if (virtualVideo.getSnapshot(this, TimeUtils.toSeconds(getCurrentPosition()), bitmap, true)) {
            // Only a successful snapshot is saved, at quality 100, to the fragment's temp path and
            // wrapped as an image lasting the cover's duration; the export dialog is then opened
            // on the UI thread.
            String path = coverFragment.getCoverTempPath();
            try {
                BitmapUtils.saveBitmapToFile(bitmap, 100, path);
                final MediaObject mediaObject = new MediaObject(this, path);
                mediaObject.setIntrinsicDuration(cover.getDuration());
                mediaObject.setClearImageDefaultAnimation(true);
                runOnUiThread(() -> buildCover(mediaObject));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> onToast(R.string.export_failed));
            }
        }
        // Runs on both outcomes. The saved file no longer needs the bitmap, so recycling is done
        // after the write.
        virtualVideo.release();
        bitmap.recycle();
    }

    private void onPreviewLaidOut() {
        // Posted from initData, so the preview's width and height are measured before the style
        // sizes are worked out.
        CommonStyleUtils.apply(previewLayout.getWidth(), previewLayout.getHeight());
    }

    private void refreshCommonStyle() {
        CommonStyleUtils.apply(previewLayout.getWidth(), previewLayout.getHeight());
    }

    private void setExportButtonState(boolean isFinish) {
        TextView btn = $(R.id.btnRight);
        // true shows the export label, false the next-step label.
        btn.setText(isFinish ? R.string.export : R.string.velite_next_step);
    }

    private void updateProgress(int currentTime) {
        // Each listener gets the current time and the total length, both in milliseconds.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.valueAt(i).onEditorChange(currentTime, TimeUtils.toMillis(videoView.getDuration()));
        }
    }

    private void initData() {
        sceneList.clear();
        Intent intent = getIntent();
        // Without a scene the screen shows a toast and closes before any other setup, so later
        // code can assume scene is set.
        scene = (Scene) intent.getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            onToast(R.string.veliteuisdk_no_media);
            finish();
            return;
        }
        sceneList.add(scene);

        // The style and font stores are set up before any panel uses them; onDestroy releases
        // them.
        WordStyleDao.getInstance().init(this);
        FontDao.getInstance().init(this);

        uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        previewSize = new BaseVirtual.Size(0, 0);
        computeAspectRatio();
        playerContainer.setAspectRatio(aspectRatio);
        previewLayout.setAspectRatio(aspectRatio);
        videoView.setPreviewAspectRatio(aspectRatio);
        previewLayout.post(() -> onPreviewLaidOut());
        duration = TimeUtils.toMillis(scene.getDuration());
        TimelineStore.getInstance().trimToTime(duration);
        // The timeline is trimmed to the scene length and its current time is put at the end.
        TimelineStore.getInstance().setCurrentTime(duration);
        showWatermark(previewLayout);
        // coverFragment is still null here, so this first build always uses the intent scene and
        // starts the player's first prepare.
        setControlsVisible(false);

        // The cover fragment is added last, once the preview and stores are ready.
        showFragment(coverFragment = CoverFragment.newInstance());
    }

    private void releaseBaseVirtual() {
        if (exportVideo != null) {
            exportVideo.release();
            exportVideo = null;
        }
    }

    private void closeSubtitleFragment() {
        // Unlike onSure, this drops the panel without copying words back from TimelineStore and
        // without rebuilding the preview.
        if (subtitleFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(subtitleFragment)
                    .show(coverFragment)
                    .commitAllowingStateLoss();
            subtitleFragment = null;
            setExportButtonState(true);
        }
    }

    @Override
    public void applyChanges() {
        closeSubtitleFragment();
    }

    private void scheduleStyleRefresh() {
        previewLayout.post(() -> refreshCommonStyle());
    }

    private void initView() {
        // Must run before initData, which uses all four views and the editor video.
        editorVideo = new VirtualVideo();
        videoView = findViewById(R.id.epvPreview);
        wordsLayout = findViewById(R.id.linear_words);
        playerContainer = findViewById(R.id.rlPlayerContainer);
        previewLayout = findViewById(R.id.rlPreview);
        setupTitleBar(R.string.veliteuisdk_cover);
        // Registered before the first build, so the first prepare reaches playerListener.
        videoView.setOnPlaybackListener(playerListener);
    }

    private void showFragment(Fragment fragment) {
        //开启Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adds into fragmentParent, where the caption panel is added later on top of this
        // fragment.
        transaction.add(R.id.fragmentParent, fragment);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void refresh() {
        DialogUtils.dismiss();
    }

    /**
     * The end of the stretch previewRange plays, -1 when playing on.
     */
    private int previewEnd = -1;

    @Override
    public void previewRange(int index, int startMs, int endMs) {
        pause();
        seekTo(startMs);
        previewEnd = endMs;
        start();
    }

    /**
     * The player has built the edit again (a panel hands on its onEditorDone): the loading goes.
     */
    @Override
    public void onPlayerPrepared() {
        DialogUtils.dismiss();
    }

    private void addSceneAndCover(VirtualVideo virtualVideo, MediaObject coverObject) {
        // A scene copy first, then the full-frame cover and the short captions on top.
        virtualVideo.addScene(scene.copy());
        addCoverObjects(coverObject, virtualVideo);
    }

    @Override
    protected void onExport() {
        // With the caption panel open, export confirms the panel's special menu if it is visible
        // and otherwise runs its right-button action; without the panel it goes on to onSure.
        SSBaseFragment fragment = subtitleFragment;
        if (fragment != null) {
            if (fragment.specialMenuLayout.getVisibility() == View.VISIBLE) {
                subtitleFragment.onSureClick();
            } else {
                subtitleFragment.onRightClicked();
            }
        } else {
            onSure();
        }
    }

    @Override
    public FrameLayout getPreviewContainer() {
        return wordsLayout;
    }

    @Override
    public void addEditorListener(EditorListener listener) {
        // append replaces the entry if the key is already present.
        listeners.append(listener.hashCode(), listener);
    }

    @Override
    public void changeFilterLookup(VisualFilterConfig sourceFilterConfig, int gLTextureId, String outputPath) {
        //do nothing
    }

    @Override
    public VirtualVideo getVideo() {
        // Releases the previous export video before making a new one. Import mode uses a scene
        // built from the cover file, and otherwise the intent scene itself goes in.
        releaseBaseVirtual();
        exportVideo = new VirtualVideo();
        if (coverFragment.isImportMode()) {
            Scene scene = createSceneFromMedia(cover.getPath(), cover.getDuration());
            exportVideo.addScene(scene);
        } else {
            exportVideo.addScene(this.scene);
        }
        return exportVideo;
    }

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public CoverData getCover() {
        return cover;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 once the view has been cleared in onDestroy.
        if (videoView != null) {
            return TimeUtils.toMillis(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public void onStorageWithPermissionGranted() {
        pause();
        // Import mode builds the cover on this thread. A null path or a rejected file leaves
        // mediaObject null, and the dialog then gets the captions only. Frame mode moves the
        // snapshot work to a pool thread.
        if (coverFragment.isImportMode()) {
            String coverPath = cover.getPath();
            MediaObject mediaObject = null;
            if (coverPath != null) {
                try {
                    mediaObject = new MediaObject(this, coverPath);
                    mediaObject.setClearImageDefaultAnimation(true);
                    mediaObject.setIntrinsicDuration(cover.getDuration());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            buildCoverVideo(mediaObject);
        } else {
            ThreadPoolUtils.executeEx(() -> exportCoverImage());
        }
    }

    @Override
    public int getDuration() {
        // Returns 1 rather than 0 when the view is gone.
        if (videoView == null) {
            return 1;
        }
        return TimeUtils.toMillis(videoView.getDuration());
    }

    @Override
    public VirtualVideoView getEditor() {
        if (videoView != null) {
            return videoView;
        }
        return null;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        if (editorVideo != null) {
            return editorVideo;
        }
        return null;
    }

    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }

    @Override
    public boolean isPlaying() {
        return null != videoView && videoView.isPlaying();
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before setting the layout if the SDK is not set up, so the views and fields are
        // never touched.
        if (!BaseSdkEntry.isInitialized()) {
            Log.e("CoverNewActivity", "onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.velite_activity_cover_layout);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and editor video are released here on the UI thread; the export video is
        // released later on a pool thread.
        DialogUtils.dismiss();
        TtfCache.clearCache();
        FontDao.getInstance().release();
        WordStyleDao.getInstance().release();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }

        if (null != listeners) {
            listeners.clear();
            listeners = null;
        }
        subtitleFragment = null;
        coverFragment = null;
        TimelineStore.getInstance().release();
        // Runs after the shared stores are released and under the export video's lock.
        ThreadPoolUtils.executeEx(() -> releaseVirtualSync());
    }

    @Override
    public void onBackPressed() {
        // Back with the caption panel open runs the export path, which confirms the panel;
        // otherwise the quit dialog is shown.
        if (subtitleFragment != null) {
            onExport();
        } else {
            createQuitDialog();
        }
    }

    @Override
    public Scene getCurrentScene() {
        return scene;
    }

    @Override
    public void onSure() {
        // Confirming the caption panel copies its words, rebuilds the preview with them and shows
        // the cover fragment again. Otherwise the player pauses and the storage check with code 0
        // leads to onStorageWithPermissionGranted.
        if (subtitleFragment != null) {
            words.clear();
            words.addAll(TimelineStore.getInstance().getWordInfos());
            setControlsVisible(false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(subtitleFragment)
                    .show(coverFragment)
                    .commitAllowingStateLoss();
            subtitleFragment = null;
            setExportButtonState(true);
        } else {
            pause();
            checkStoragePermission(0);
        }
    }

    @Override
    public void setEditable(boolean canEdit) {
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // The visible argument is not used. Each call resets the player and the editor video and
        // rebuilds them from scratch.
        videoView.reset();
        editorVideo.reset();
        Scene scene;
        // Import mode with a chosen file previews that file for the cover's duration; if the file
        // is rejected, the new scene stays empty.
        if (coverFragment != null && coverFragment.isImportMode() && cover.getPath() != null) {
            scene = new Scene();
            try {
                MediaObject mediaObject = new MediaObject(this, cover.getPath());
                mediaObject.setIntrinsicDuration(cover.getDuration());
                scene.addMedia(mediaObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            scene = this.scene;
        }

        ArrayList<WordInfoExt> copyWords = new ArrayList<>();
        for (WordInfoExt word : words) {
            // Each caption spans the whole scene; an 8 s scene gives 0..8000 ms. The list holds
            // the same objects, so words are changed too.
            word.setTimeline(0, MiscUtils.s2ms(scene.getDuration()));
            copyWords.add(word);
        }
        for (WordInfoExt word : copyWords) {
            editorVideo.addSubTemplate(word.getCaption());
        }
        editorVideo.addScene(scene);
        try {
            editorVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float volume) {
    }

    @Override
    public void updateTime(int visibility, int frameTime, int lastVisibleTime) {
        //do nothing
    }

    @Override
    public void seekTo(int position) {
        // Negative times are raised to 0, then milliseconds are turned into seconds for the
        // player.
        position = Math.max(0, position);
        videoView.seekTo(TimeUtils.toSeconds(position));
    }

    @Override
    public void start() {
        if (videoView == null) {
            return;
        }
        videoView.start();
    }

    @Override
    public void removeEditorListener(EditorListener listener) {
        // Removes by the same hashCode key that addEditorListener used.
        listeners.remove(listener.hashCode());
    }

    @Override
    public void cancel() {
        //do nothing
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public List<Scene> getSceneList2() {
        return sceneList;
    }

    @Override
    public int getSelectedIndex() {
        // Reports the play position in milliseconds as the index.
        return getCurrentPosition();
    }

    @Override
    public void openAddText(boolean isVideo) {
        // The player is paused, then the panel opens through the posted task once layout has run.
        pause();
        subtitleFlag = isVideo;
        wordsLayout.post(showSubtitleTask);
    }
}
