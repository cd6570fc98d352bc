package com.pelvovik.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TaskExecutor;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.cache.BitmapCache;
import com.pelvovik.utils.face.FaceManager;
import com.pelvovik.utils.face.FaceView;
import com.tradplus.ads.aq;
import com.tradplus.ads.hq;
import com.tradplus.ads.jr;
import com.tradplus.ads.kn;
import com.tradplus.ads.ln;
import com.tradplus.ads.mr;
import com.tradplus.ads.qr;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.up;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen. It owns the scene list played by the preview player and keeps the thumbnail
 * line, the data group track and the audio view in step with it. It also answers the editor
 * callbacks it implements.
 */
public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, ImageActionListener, BoolProvider,
        ImageItemEditListener, SimpleActionListener, aq, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    private LinearLayout bottomLeftBar;
    private LinearLayout bottomLayout;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    /**
     * Index into sceneList. deleteScene moves it back when the scene it points at is removed from
     * the end.
     */
    int currentSceneIndex;
    private ImageView zoomButton;
    private ImageView frameButton;
    private View rootView;
    private TextView timeText;
    String pendingPath;
    private BaseVirtual.Size previewSize;
    EffectHandler soundPicker;
    ThumbNailLineGroup thumbLineGroup;
    AudioView audioView;
    private TemplateInfo templateInfo;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    LinearLayout audioTrackLayout;
    kn menuProvider;
    EditMenuFragment editMenuFragment;
    rp editController;
    tp effectHandler;
    private up exportHelper;
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    private ActivityResultLauncher<SafParams> contractLauncher;
    private TextView exportButton;
    private TextView currentTimeText;
    private HorizontalEditMenuView editMenuView;
    private HorizontalEditMenuView bottomMenu;
    private FaceView faceView;
    private HorizontalEditMenuView editMenuView2;
    private HorizontalEditMenuView bottomMenu2;
    private HorizontalEditMenuView audioMenuView;
    private NoviceTutorialFragment tutorialFragment;
    private final boolean autoFlag;
    private final ArrayList<AnimInfo> animInfoList;
    private final int copyMenuId;
    private final int cutMenuId;
    private final int cropMenuId;
    private final int fadeDurationMs;
    private final int cornerRadius;
    private final int margin;
    private final int frameHeight;
    private ExportConfiguration exportConfig;
    int totalDuration;
    private int lastPosition;
    private float aspectRatio;
    List<Scene> sceneList;
    int selectedIndex;
    private String draftSavePath;
    private boolean exitAfterSave;
    private boolean isFullScreen;
    /**
     * Holds the editor step to return to after cover editing. onEditCover sets it, and
     * onCoverResult restores that step and resets it to 0.
     */
    int pendingSceneIndex;
    private ExportMode exportType;
    private boolean normalEdit;
    private boolean exampleExport;
    private boolean importExampleDraft;
    /**
     * Counts animations that are already local, finished, failed or cancelled. onAnimDownloaded
     * does its work only once this reaches animInfoList.size().
     */
    private int loadedAnimCount;
    private int intervalMs;
    int menuIndex;
    Handler uiHandler;
    private SparseArray<PositionListener> positionListeners;
    private boolean restoreContainer;

    private enum ExportMode {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
    }

    /**
     * Carries background, filters and display area of the current scene over to the new scene
     */
    private void copySceneSettings(Scene scene, Scene newScene) {
        // With no new scene nothing changes; the current scene stays in the list.
        if (newScene == null) {
            return;
        }
        editController.z2(getString(R.string.edit_menu_upside_down));
        Scene currentScene = sceneList.get(currentSceneIndex);
        Object tag = currentScene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam extScene = (ExtSceneParam) tag;
            // A fresh ExtSceneParam gets the copied values, so the two scenes never share one tag
            // object.
            ExtSceneParam rotatedParam = new ExtSceneParam();
            float angle = extScene.getAngle();
            String bgPath = extScene.getBgPath();
            int color = extScene.getColor();
            float bgBlur = extScene.getBgBlur();
            rotatedParam.setAngle(angle);
            rotatedParam.setBgPath(bgPath);
            rotatedParam.setBgBlur(bgBlur);
            rotatedParam.setColor(color);
            newScene.setTag(rotatedParam);
            MediaObject bgObject = currentScene.getBackground();
            // A blur of -1 means no blur. The blurred background is rebuilt from the new scene's
            // first media and sized to the player container.
            if (bgBlur != -1 && bgObject != null) {
                MediaObject mediaObject;
                try {
                    // Every scene here is expected to hold at least one media. get(0) throws on a
                    // scene with none.
                    MediaObject src = (MediaObject) newScene.getAllMedia().get(0);
                    mediaObject = new MediaObject(src.getMediaPath());
                    TimeUtils.blurBackground(src, mediaObject, bgBlur, playerContainer.getWidth(), playerContainer.getHeight());
                    newScene.setBackground(mediaObject);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // A colour other than -1 takes precedence. The background image path is used only
                // when no colour is set.
                if (color != -1) {
                    scene.setBackground(color);
                } else if (!TextUtils.isEmpty(bgPath)) {
                    MediaObject background = null;
                    try {
                        background = new MediaObject(PadEditActivity.this, bgPath);
                        background.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        background.setAudioMute(true);
                        newScene.setBackground(background);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A filter copy that fails is only printed, and the display area and replacement below
        // still run.
        try {
            ((MediaObject) newScene.getAllMedia().get(0)).changeFilterList(((MediaObject) currentScene.getAllMedia().get(0)).getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        MediaObject bgObject = (MediaObject) currentScene.getAllMedia().get(0);
        // The display area is copied in whichever form the current media uses: four corner points
        // or a rect.
        if (!bgObject.isShowByRectF()) {
            ((MediaObject) newScene.getAllMedia().get(0)).setShowPointFs(bgObject.getLt(), bgObject.getRt(), bgObject.getLb(), bgObject.getRb());
        } else {
            ((MediaObject) newScene.getAllMedia().get(0)).setShowRectF(bgObject.getShowRectF());
        }
        // Replacing in place keeps the scene count and currentSceneIndex unchanged.
        sceneList.set(currentSceneIndex, newScene);
        setPlaying(true);
        setEditorState(1);
    }


    final void showEditTip(String displayText, int oldStep) {
        editController.A2(displayText, oldStep);
    }

    private void init() {
        initViews();
        boolean normal = false;
        setMenuEnabled(false);
        AppPrefs.setFirstCanvasCover(true);
        initThumbnailFetcher();
        rootView = $(android.R.id.content);
        previewSize = new BaseVirtual.Size(0, 0);
        pendingPath = new mr(this).a();
        BitmapCache.getInstance().init(StoragePaths.getThumbnailDir());
        CollageThumbnailManager.getInstance().attach(this);
        TaskExecutor.getInstance().initExecutor();
        DraftManager.getInstance().setListener(new DraftManager.OnDraftListener() {

            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public List<Scene> getScene() {
                return sceneList;
            }

            @Override
            public rp getHandler() {
                return editController;
            }

            @Override
            public int getWidth() {
                return playerContainer.getWidth();
            }

            @Override
            public int getHeight() {
                return playerContainer.getHeight();
            }


            @Override
            public void onEnd() {
                // exitAfterSave wins over exportType. UI work is posted with runOnUiThread, so
                // onEnd may be called from any thread. saveTemplate runs on the calling thread.
                if (exitAfterSave) {
                    runOnUiThread(this::saveAndExit);
                } else if (exportType == ExportMode.TEMPLATE_EXPORT) {
                    runOnUiThread(this::applyTemplate);
                } else if (exportType == ExportMode.EXAMPLE_EXPORT) {
                    runOnUiThread(this::refreshEditor);
                    saveTemplate();
                } else if (exportType == ExportMode.EDIT_COVER) {
                    runOnUiThread(this::onEditCover);
                }

                // The mode is reset after every end, so a later save without a new mode triggers
                // none of the branches above.
                exportType = ExportMode.DEFAULT_EXPORT;
            }

            private void onEditCover() {
                // The current step is kept so onCoverResult can return to it after cover step 13.
                pendingSceneIndex = editController.W0();
                editController.N2(13);
                showCoverFragment(DraftManager.getInstance().getShortVideoInfoImp().getId(),
                        editController.v0(), editController.R0());
            }

            private void refreshEditor() {
                showLoading();
            }

            private void applyTemplate() {
                soundPicker.exportTemplate(PadEditActivity.this, exportHelper.j());
            }

            private void saveAndExit() {
                DraftManager.getInstance().onExit();
                hideLoading();
                // Without a draft path the screen closes as cancelled after a toast. With one, the
                // path is passed to ln.s and the screen stays open.
                if (TextUtils.isEmpty(draftSavePath)) {
                    onToast(getString(R.string.auto_save_draft));
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    ln.s(PadEditActivity.this, draftSavePath);
                }
            }
        });

        Intent intent = getIntent();
        exampleExport = intent.getBooleanExtra("example_export", false);
        boolean importExample = intent.getBooleanExtra("example_import", false);
        importExampleDraft = importExample;
        // normalEdit is true only when neither example flag is set, because normal is always false
        // here.
        normalEdit = !exampleExport && !importExample ? true : normal;
        // Importing an example needs template info. Without it the activity finishes before the
        // player is set up.
        if (importExample && (templateInfo = TemplateManager.getInstance().getTemplateInfo()) == null) {
            finish();
            return;
        }
        // The player comes first because FaceManager reads virtualVideo and the player and
        // container sizes.
        initPlayer();
        FaceManager.getInstance()
                .init(this, playerContainer.getWidth(), playerContainer.getHeight(), editController, virtualVideo,
                        videoView.getVideoWidth(), videoView.getVideoHeight());
        initHandlers();
        initListeners();
        initMenus();
        int shortId = intent.getIntExtra("intent_extra_short_id", -1);
        ArrayList scenes = intent.getParcelableArrayListExtra("intent_extra_scene");
        // Media is imported only when the intent carries a short id other than -1 or a scene list.
        if (shortId != -1 || scenes != null) {
            importMedia(null);
        }
    }

    private void initView() {
        dataGroupView.setKeyFrame(R.drawable.pad_ic_keyframe_add, R.drawable.pad_ic_keyframe_delete);
        // Raw visibility values are used throughout: 0 is View.VISIBLE and 8 is View.GONE.
        audioTrackLayout.setVisibility(8);
        exportHelper = new up(this, getSupportFragmentManager(), $(R.id.ll_root), true);
        // The size button appears only when the export configuration enables the export dialog.
        $(R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? 0 : 8);
        exportButton.setOnClickListener(this);
        currentTimeText.setOnClickListener(this);
        $(R.id.btnFullScreen).setOnClickListener(this);
        $(R.id.btn_fast_start).setOnClickListener(this);
        $(R.id.btn_fast_end).setOnClickListener(this);
        editMenuView.setOnClickListener(this);
        bottomMenu.setOnClickListener(this);
        editMenuView2.setOnClickListener(this);
        bottomMenu2.setOnClickListener(this);
        audioMenuView.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
    }

    private void processSceneAsync(float value, Scene scene) {
        // processScene runs on a pool thread. onSceneProcessed goes back through uiHandler for
        // view work.
        ThreadPoolUtils.executeEx(() -> processScene(scene, value));
    }

    private void refreshEffects() {
        effectHandler.v0();
    }

    private void togglePlay() {
        if (isPlaying()) {
            onVideoPause();
        } else {
            start();
            updatePlayButton(false);
        }
    }

    private void deleteScene() {
        // currentSceneIndex is synced from the thumbnail line before any check.
        selectScene(thumbLineGroup.getIndex());
        if (checkEditLocked()) {
            return;
        }
        // The ending scene is removed without the step record
        if (currentSceneIndex == sceneList.size() - 1 && editController.a1() != null) {
            sceneList.remove(currentSceneIndex);
            thumbLineGroup.removeEnding();
            editController.Q2(null);
            onMenuBack();
            setPlaying(true);
            onSeekTo(totalDuration - 50, true);
        } else if (sceneList.size() > 1 && editController.a1() == null || editController.a1() != null && sceneList.size() > 2) {
            showEditTip(getString(R.string.edit_menu_delete), 36);
            // The removed scene's range is handed to the step record before the scene leaves the
            // list.
            int[] range = getSceneRange(currentSceneIndex);
            editController.i0(range[0], range[1], range[1], totalDuration, range[0] - range[1]);
            sceneList.remove(currentSceneIndex);
            thumbLineGroup.delete(currentSceneIndex);
            int seekToStart;
            // Deleting the last ordinary scene moves the index back and seeks 50 before that
            // scene's end. Otherwise the same index now holds the next scene and the seek lands 50
            // after its start. Example: scenes A, B, C with no ending, delete C at 2; the size
            // becomes 2, the index becomes 1 and B's end minus 50 is shown.
            if (currentSceneIndex > sceneList.size() - 1) {
                if (editController.a1() == null) {
                    currentSceneIndex = sceneList.size() - 1;
                } else {
                    currentSceneIndex = sceneList.size() - 2;
                }
                seekToStart = 0;
            } else {
                seekToStart = 1;
            }
            setPlaying(true);
            thumbLineGroup.setIndex(currentSceneIndex);
            refreshThumbLine(false);
            seekToPosition(seekToStart != 0 ? getSceneRange(currentSceneIndex)[0] + 50 : getSceneRange(currentSceneIndex)[1] - 50);
            setEditorState(1);
            // Message 31 is sent, delayed 10 ms, only when the first scene is current.
            if (currentSceneIndex == 0) {
                uiHandler.sendEmptyMessageDelayed(31, 10L);
            }
            // Removing first keeps at most one message 28 queued.
            uiHandler.removeMessages(28);
            uiHandler.sendEmptyMessage(28);
        } else {
            onToast(getString(R.string.error_delete_only));
        }
    }

    private void onCollageReversed(CollageInfo info, MediaObject media) {
        // A null media leaves the collage unchanged.
        if (media != null) {
            showEditTip(getString(R.string.edit_menu_upside_down), 5);
            MediaObject mediaObject = info.getMediaObject();
            // The timeline range and filters are taken from the old media before the swap.
            media.setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
            try {
                media.changeFilterList(info.getMediaObject().getFilterList());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // The collage is removed from virtualVideo before its media changes and added back
            // after refresh.
            DataManager.removeCollage(virtualVideo, editController.O0());
            info.setMedia(media, null);
            info.getMediaObject().refresh();
            DataManager.updateCollage(virtualVideo, editController.O0());
            setEditorState(5);
        }
    }

    final void restoreLayout() {
        if (restoreContainer) {
            $(R.id.linear_container).setVisibility(0);
        }
        if (isFullScreen) {
            isFullScreen = false;
            setFullScreen(false, false);
            // Leaving full screen shows the drag overlay that matches the step: drag_media for 1,
            // drag_pip for 5.
            if (editController.W0() == 1) {
                $(R.id.drag_media).setVisibility(0);
            } else if (editController.W0() == 5) {
                $(R.id.drag_pip).setVisibility(0);
            }
        }
    }

    /**
     * Downloads the animations that are missing locally; every finished, failed or cancelled one is counted
     */
    private void downloadAnims() {
        showLoading();
        int index = 0;
        // The counter restarts at 0 for each call. Local files are counted at once without a
        // download.
        loadedAnimCount = 0;
        for (; index < animInfoList.size(); index++) {
            AnimInfo info = animInfoList.get(index);
            if (FileUtils.isExist(info.getLocalFilePath())) {
                loadedAnimCount++;
            } else {
                String zipPath = StoragePaths.getAnimZipPath(info.getInternetFile());
                // The list index is passed as the download id. Finished maps it back with (int)
                // id.
                new DownLoadUtils(this, index, info.getInternetFile(), zipPath).DownFile(new IDownListener() {
                    @Override
                    public void Canceled(long id) {
                        PadEditActivity.this.loadedAnimCount++;
                        PadEditActivity.this.onAnimDownloaded();
                    }

                    @Override
                    public void Finished(long id, String filePath) {
                        AnimInfo animInfo = PadEditActivity.this.animInfoList.get((int) id);
                        try {
                            FileUtils.unzip(filePath, animInfo.getLocalFilePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The zip is deleted once the unzip attempt is done.
                        FileUtils.deleteAll(filePath);
                        animInfo.setDownloaded(true);
                        PadEditActivity.this.loadedAnimCount++;
                        PadEditActivity.this.onAnimDownloaded();
                    }

                    @Override
                    public void onFailed(long id, int code) {
                        PadEditActivity.this.loadedAnimCount++;
                        PadEditActivity.this.onAnimDownloaded();
                    }

                    @Override
                    public void onProgress(long id, int progress) {}
                });
            }
        }
    }

    private void refreshCoverBitmap() {
        thumbLineGroup.freshCoverBitmap();
    }

    private void invalidateTimeline(boolean restartData) {
        timeLineView.invalidate();
        thumbLineGroup.invalidate();
        audioView.invalidate();
        // The data track is restarted only on request or while the audio track layout is shown.
        if (restartData || audioTrackLayout.getVisibility() == 0) {
            dataGroupView.start(editController, null);
        }
    }

    private void onAnimDownloaded() {
        // Each recovered in and out animation goes through animHelper.p before it is attached to
        // its word.
        if (loadedAnimCount >= animInfoList.size()) {
            hq animHelper = new hq(this);
            for (WordInfoExt ext : editController.U1()) {
                AnimInfo recoverInAnim = ext.getRecoverInAnim();
                AnimInfo recoverOutAnim = ext.getRecoverOutAnim();
                if (recoverInAnim == null && recoverOutAnim == null) {
                    continue;
                }
                if (recoverInAnim != null) {
                    animHelper.p(recoverInAnim);
                }
                if (recoverOutAnim != null) {
                    animHelper.p(recoverOutAnim);
                }
                ext.setAnim(recoverInAnim, recoverOutAnim, ext.getAnimGroup());
                ext.refresh(false);
            }
            // Playback restarts only when recovering from a backup.
            if (DraftManager.getInstance().getShortVideoInfoImp().isBackupRecover()) {
                setPlaying(true);
            }
            hideLoading();
        }
    }

    private void invalidateDataGroup() {
        dataGroupView.invalidate();
    }

    private void copyMediaParams(MediaObject target, MediaObject source) {
        qr.c(target, source, editController.v0(), true);
    }

    final void showDragMedia(boolean show) {
        if (show) {
            setDragMode(true);
            zoomButton.setVisibility(0);
            dragMediaView.setVisibility(0);
            // This centres the player inside the drag view. Example: a view 1200 wide and a
            // container 1000 wide give an offset of 100.
            float offsetX = (dragMediaView.getWidth() - playerContainer.getWidth()) / 2.0F;
            float offsetY = (dragMediaView.getHeight() - playerContainer.getHeight()) / 2.0F;
            MediaObject media = (MediaObject) getCurrentScene().getAllMedia().get(0);
            dragMediaView.setTranX(offsetX, offsetY);
            // Media with animation groups uses its own drag display.
            if (media.getAnimGroupList() != null && media.getAnimGroupList().size() > 0) {
                showAnimGroupMedia(media);
            } else {
                showMediaDrag(media);
            }
        } else {
            setDragMode(false);
            bottomLeftBar.setVisibility(8);
            bottomLayout.setVisibility(8);
            audioMenuView.setEnabled(false);
            zoomButton.setVisibility(8);
            dragMediaView.setVisibility(8);
            dragMediaView.reset();
        }
    }

    private void onSceneProcessed() {
        uiHandler.sendEmptyMessage(24);
        // The cover is refreshed after message 24 has been queued.
        uiHandler.post(() -> refreshCoverBitmap());
    }

    private void onAlbumResult(int resultCode, Intent intent) {
        // -1 is RESULT_OK. Only the first returned path is used, and a path that cannot be opened
        // is ignored.
        if (resultCode == -1 && intent != null) {
            ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("album_result");
            if (stringArrayListExtra != null) {
                MediaObject media = null;
                try {
                    media = new MediaObject(stringArrayListExtra.get(0));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                if (media == null) {
                    return;
                }
                replaceCollage(media);
            }
        }
    }

    private void onCoverResult(int resultCode, Intent intent) {
        // The saved step is restored whatever the result. A cover is applied only on RESULT_OK
        // with data.
        setViewVisibility(R.id.hsv_menu, true);
        editController.N2(pendingSceneIndex);
        pendingSceneIndex = 0;
        if (resultCode == -1 && intent != null) {
            applyCover((MediaCoverInfo) intent.getParcelableExtra("extra_cover"));
        }
    }

    private void refreshPipView() {
        if (dataGroupView != null && editController.W0() == 5) {
            runOnUiThread(() -> invalidateDataGroup());
        }
    }

    private void replaceCollage(MediaObject media) {
        CollageInfo info = editController.L0(dataGroupView.getCurrentData().getIndex());
        MediaObject mediaObject = info.getMediaObject();
        // The new media takes over the old media's parameters before the old collage is removed.
        copyMediaParams(media, mediaObject);
        DataManager.removeCollage(virtualVideo, info);
        // The duration is clipped to the shorter of the two. Example: an old part of 5 s and a new
        // clip of 3 s give 0 to 3 s.
        media.setTimeRange(0.0F, Math.min(mediaObject.getDuration(), media.getIntrinsicDuration()));
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            media.setClearImageDefaultAnimation(true);
        }
        // Start and end are read before setMedia and written back as line time, so the collage
        // keeps its place.
        long start = info.getStart();
        long end = info.getEnd();
        info.setMedia(media, null);
        info.updateLineTime(TimeUtils.toLineTime(start), TimeUtils.toLineTime(end));
        info.getMediaObject().refresh();
        jr.c(editController, info, virtualVideo);
        CollageThumbnailManager.getInstance().load(this, editController.O0(), dataGroupView.getCurrentData().getIndex(),
                () -> onCollageThumbReady());
        jr.d(editController.Y0(), media, info, virtualVideo);
        // The selected index is kept across the data track restart and passed on to the menu.
        int index = dataGroupView.getIndex();
        dataGroupView.start(editController, null);
        dataGroupView.setIndex(index);
        menuProvider.j3(index);
    }

    private void applyCover(MediaCoverInfo info) {
        if (info == null) {
            return;
        }
        showEditTip(getString(R.string.prompt_cover), 13);
        editController.K2(info);
        thumbLineGroup.freshCoverBitmap();
        setEditorState(13);
    }

    private void processScenes(float value, int[] range) {
        soundPicker.applyToScenes(this, editController, sceneList, value, range, previewSize, () -> onSceneProcessed());
    }

    final void onMenuBack() {
        restoreLayout();
        if ($(R.id.ll_menu_fragment).getVisibility() == 0) {
            showMenuFragment(false);
        }
        // A positive last step returns to that step. Otherwise the editor goes back to the main
        // menu.
        int lastStep = (editMenuFragment = menuProvider.U1()).getLastStep();
        if (lastStep > 0) {
            editController.N2(lastStep);
            thumbLineGroup.setIndex(-1);
            showDragMedia(false);
        } else {
            resetToMainMenu();
        }
    }

    private void showPipTrack() {
        dataGroupView.setStartY();
        audioView.setVisibility(8);
        audioTrackLayout.setVisibility(0);
        dataGroupView.start(editController, null);
        // The timeline takes half the screen width while the PIP track shows. resetToMainMenu sets
        // it back to full width.
        resizeTimeline(UiSizeConfig.screenWidth / 2, 1);
        thumbLineGroup.setIndex(-1);
    }

    private void resetToMainMenu() {
        setViewVisibility(R.id.hsv_menu, true);
        pendingSceneIndex = 0;
        editController.N2(0);
        showDragMedia(false);
        menuProvider.j3(-1);
        playerContainer.removeAllViews();
        playerContainer.setVisibility(0);
        audioView.setVisibility(0);
        audioView.invalidate();
        hideSubMenus();
        thumbLineGroup.setIndex(-1);
        thumbLineGroup.setHideHandle(false);
        $(R.id.paint_view).setVisibility(8);
        audioTrackLayout.setVisibility(8);
        lastPosition = 0;
        updateTotalTime(totalDuration);
        showMainMenu(true);
        if ($(R.id.ll_menu).getVisibility() == 0) {
            menuProvider.o3();
        }
        resizeTimeline(UiSizeConfig.screenWidth, 0);
        invalidateTimeline(false);
        effectHandler.r0();
        setMenuTitle(null);
        // Removing message 27 keeps a queued update from reaching the main menu.
        uiHandler.removeMessages(27);
        timeText.setVisibility(8);
        timeLineView.setIndex(-1);
    }

    private void onSceneResult(int resultCode, Intent intent) {
        if (resultCode == -1 && intent != null) {
            Scene parcelableExtra = (Scene) intent.getParcelableExtra("intent_extra_scene");
            if (parcelableExtra != null) {
                replaceScene(parcelableExtra);
            }
        }
    }
}
