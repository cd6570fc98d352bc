package com.pelvovik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.fragment.PadAlbumFragment;
import com.pelvovik.fragment.PadCollageFragment;
import com.pelvovik.fragment.cover.PadCoverFragment;
import com.pelvovik.fragment.edit.CropFragment;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.listener.ActionListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.BackgroundView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.aq;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.up;
import com.tradplus.ads.vp;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import java.util.ArrayList;
import java.util.List;

public class PadEditActivity extends BaseActivity
    implements View.OnClickListener, EditorHost, ImageActionListener, BoolProvider, ImageItemEditListener,
    SimpleActionListener, aq, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    private enum ExportMode {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
    }

    private LinearLayout bottomLeftBar;
    private ExtSeekBar2 progressSeekBar;
    private LinearLayout bottomLayout;
    private CropFragment cropFragment;
    private PreviewFrameLayout previewFrame;
    private ViewStub layoutStub;
    private VirtualVideoView videoView;
    long recordedTime;
    private RelativeLayout coverLayout;
    VirtualVideo virtualVideo;
    int currentSceneIndex;
    private PadCoverFragment coverFragment;
    private ImageView playButton;
    private ImageView fullPlayButton;
    private BackgroundView backgroundView;
    private View overlayView;
    private RelativeLayout toolbarLayout;
    private TextView timeText;
    private int layoutWidth;
    private int layoutHeight;
    String pendingPath;
    private BaseVirtual.Size previewSize;
    private ImageView backButton;
    private HorizontalEditMenuView editMenuView;
    private TextView sceneText;
    private ImageView endImage;
    private ImageView prevFrameButton;
    private ImageView frameButton;
    private CenterlineView centerLine;
    EffectHandler soundPicker;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout bottomBar;
    private TimelineView timelineView;
    ThumbNailLineGroup thumbLineGroup;
    AudioView audioView;
    private TemplateInfo templateInfo;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    LinearLayout audioTrackLayout;
    private LoadingDialog loadingDialog;
    private LinearLayout effectTrackLayout;
    kn menuProvider;
    private ImageView previewIcon;
    EditMenuFragment editMenuFragment;
    rp editController;
    private vp keyframeHelper;
    tp effectHandler;
    private up exportSettings;
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    private EffectInfo currentEffect;
    private DragBorderLineView dragBorderView;
    private ActivityResultLauncher<SafParams> contractLauncher;
    private TextView currentTimeText;
    private TextView currentTimeText2;
    private boolean isStickerMode;
    private TextView currentTimeText3;
    private PadAlbumFragment albumFragment;
    private RelativeLayout exportLayout;
    private DragLibraryView dragLibraryView;
    private HorizontalEditMenuView editMenuView2;
    private LinearLayout filterTrackLayout;
    private EditDragView dragView;
    private HorizontalEditMenuView bottomMenu;
    private LinearLayout filterTrackLayout2;
    private FaceView faceView;
    private HorizontalEditMenuView bottomMenu2;
    private ImageView fastStartButton;
    private HorizontalEditMenuView editMenuView3;
    private RelativeLayout noviceLayout;
    private HorizontalEditMenuView audioMenuView;
    private NoviceTutorialFragment tutorialFragment;
    private ImageView fastEndButton;
    private ImageView fullScreenButton;
    private ImageView exportIcon;
    private RelativeLayout albumLayout;
    private ImageView prevPositionButton;
    private TextView exportButton;
    private PadCollageFragment collageFragment;
    private ImageView nextPositionButton;
    private TextView timeText2;
    private int menuState;
    private final boolean autoFlag;
    private final ArrayList<AnimInfo> animInfoList;
    private final int fadeDurationMs;
    private final int frameHeight;
    private final int cutMenuId;
    private final int copyMenuId;
    private final int msgHideMenu;
    private final int margin;
    private final int cornerRadius;
    private final int cropMenuId;
    private final int minZoom;
    private final int defaultZoom;
    private UIConfiguration uiConfig;
    private ExportConfiguration exportConfig;
    private String draftPath;
    int totalDuration;
    private int minDuration;
    private float aspectRatio;
    List<Scene> sceneList;
    int selectedIndex;
    private boolean isFilterMode;
    private String draftSavePath;
    private boolean isSpeedMode;
    private boolean isLoadingMedia;
    private boolean exampleExport;
    boolean exitAfterSave;
    private boolean isExportUiReady;
    private boolean fullScreen;
    private boolean isHardwareSupported;
    int pendingSceneIndex;
    private boolean isFirstLaunch;
    private ExportMode exportType;
    private boolean needAspectRatioApply;
    private boolean dragMenuShown;
    private boolean isDragging;
    private int lastPosition;
    private boolean isBackPressed;
    private final BroadcastReceiver exportReceiver;
    private float scaleFactor;
    private int lastCheckedPosition;
    private boolean trimMode;
    private int loadedAnimCount;
    int audioTrackIndex;
    private boolean isCollageMode;
    Handler uiHandler;
    private SparseArray<PositionListener> positionListeners;
    private boolean isExporting;
    private boolean isLoaded;
    private boolean isFullscreen;
    private boolean hasSeekTarget;
    private boolean isMenuOpen;
    private boolean isSplitPending;
    private boolean isBusy;
    private boolean isPipRectSet;
    private ActionListener collageMenuListener;

    public PadEditActivity() {
        autoFlag = true;
        animInfoList = new ArrayList<>();
        fadeDurationMs = 24;
        frameHeight = 25;
        cutMenuId = 26;
        copyMenuId = 27;
        msgHideMenu = 28;
        margin = 29;
        cornerRadius = 31;
        cropMenuId = 32;
        minZoom = 33;
        defaultZoom = 34;
        uiConfig = null;
        exportConfig = null;
        draftPath = null;
        totalDuration = 0;
        minDuration = 0;
        aspectRatio = 0.0F;
        sceneList = new ArrayList<>();
        selectedIndex = -1;
        isFilterMode = false;
        draftSavePath = null;
        isSpeedMode = false;
        isLoadingMedia = false;
        exampleExport = false;
        exitAfterSave = false;
        isExportUiReady = false;
        fullScreen = false;
        isHardwareSupported = false;
        pendingSceneIndex = 0;
        isFirstLaunch = true;
        exportType = ExportMode.DEFAULT_EXPORT;
        needAspectRatioApply = false;
        dragMenuShown = false;
        isDragging = false;
        lastPosition = 0;
        isBackPressed = false;
        // Handles one export request, then unregisters itself before exporting, so a repeated
        // broadcast cannot start a second export.
        exportReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "msg_export")) {
                    // Watermark defaults to on when the extra is missing; the export is
                    // watermarked only if exportConfig also allows it.
                    boolean withWatermark = intent.getBooleanExtra("msg_export_watermark", true);
                    boolean useExportConfig = intent.getBooleanExtra("msg_export_config", false);
                    LocalBroadcastManager.getInstance(PadEditActivity.this)
                            .unregisterReceiver(PadEditActivity.this.exportReceiver);
                    VideoConfig config;
                    // Either takes the prepared settings from exportSettings or builds them from
                    // the SDK export config and the current aspectRatio.
                    if (useExportConfig) {
                        config = PadEditActivity.this.exportSettings.i();
                    } else {
                        config = new VideoConfig();
                        ExportConfiguration sdkExportConfig = SdkEntry.getSdkService().getExportConfig();
                        config.setAspectRatio(sdkExportConfig.getVideoMinSide(), PadEditActivity.this.aspectRatio);
                        config.setVideoEncodingBitRate(sdkExportConfig.getVideoBitRateBps());
                        config.setVideoFrameRate(sdkExportConfig.getVideoFrameRate());
                        config.setBackgroundColor(-16776961);
                    }
                    PadEditActivity activity = PadEditActivity.this;
                    activity.startExport(withWatermark && activity.exportConfig.isWatermark(), config, false);
                }
            }
        };
        scaleFactor = 0.0F;
        lastCheckedPosition = 0;
        trimMode = false;
        loadedAnimCount = 0;
        audioTrackIndex = 0;
        isCollageMode = false;
        // A Handler without an explicit Looper binds to the constructing thread, which is the main
        // thread for an activity, so messages run on the UI thread.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return PadEditActivity.this.handleMessage(msg);
            }
        });
        positionListeners = new SparseArray<>();
        isExporting = false;
        isLoaded = false;
        isFullscreen = false;
        hasSeekTarget = false;
        isMenuOpen = false;
        isSplitPending = false;
        isBusy = false;
        isPipRectSet = false;
        // Both "show" callbacks refresh the album for the current scene before switching the
        // collage fragment's selected mode; hide only acts when the album is visible.
        collageMenuListener = new ActionListener() {
            @Override
            public void onSelectedShow() {
                PadEditActivity.this.albumLayout.setVisibility(View.VISIBLE);
                PadEditActivity activity = PadEditActivity.this;
                activity.refreshCollageScene(activity.getCurrentScene());
                PadEditActivity.this.collageFragment.setSelectedMode(true);
            }

            @Override
            public void onUnselectedShow() {
                PadEditActivity.this.albumLayout.setVisibility(View.VISIBLE);
                PadEditActivity activity = PadEditActivity.this;
                activity.refreshCollageScene(activity.getCurrentScene());
                PadEditActivity.this.collageFragment.setSelectedMode(false);
            }

            @Override
            public void onHide() {
                if (PadEditActivity.this.albumLayout.getVisibility() == View.VISIBLE) {
                    PadEditActivity.this.albumLayout.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * A nonzero ratio from editController wins; 0 falls back to the aspectRatio computed in
     * updatePreviewSize.
     */
    private void updatePreviewAspectRatio() {
        float ratio = editController.v0();
        if (ratio != 0) {
            videoView.setPreviewAspectRatio(ratio);
        } else {
            videoView.setPreviewAspectRatio(aspectRatio);
        }
    }

    private void handleMediaResult(int requestCode, Intent data) {
        if (requestCode != 512 && requestCode != Activity.RESULT_OK) return;
        if (data == null) return;
        ArrayList<MediaObject> mediaObjects = data.getParcelableArrayListExtra("extra_media_list");
        addMediaScenes(mediaObjects, data);
    }

    final void selectSceneAt(int index) {
        currentSceneIndex = index;
    }

    /**
     * Recomputes aspectRatio from the scenes within the preview's maximum size. The preview and
     * the default export use that value, so run this before them. previewSize must already exist.
     */
    private void updatePreviewSize() {
        previewSize.set(videoView.getPreviewMaxWH(), 0);
        aspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, editController.v0(), previewSize);
    }

    /**
     * Each tap that starts playback restarts the 5-second delay for message 26; removing it first
     * keeps at most one queued.
     */
    private void onPlayViewClick(View view) {
        togglePlayback();
        if (isPlaying()) {
            uiHandler.removeMessages(26);
            uiHandler.sendEmptyMessageDelayed(26, 5000);
        }
    }

    /**
     * Inserts one scene per media object after, or before, the current scene, depending on
     * editController.a1(). The current scene's end (range[1]) and the old totalDuration are
     * captured before the list grows, so editController.H gets the pre-insert position, the old
     * length and the added length.
     */
    private void addMediaScenes(ArrayList<MediaObject> mediaObjects, Intent data) {
        if (mediaObjects == null) return;

        showEditTip(getString(R.string.edit_menu_add_media), 36);

        editController.f3(0);

        int mediaCount = mediaObjects.size();
        int insertIndex = resolveCurrentSceneIndex();
        int[] range = getSceneRange(insertIndex);
        int index = range[1];
        int oldDuration = totalDuration;

        // A negative or too large index, including -1 from an empty list, means append at the end.
        if (insertIndex < 0 || insertIndex >= sceneList.size()) {
            insertIndex = sceneList.size();
        }

        ArrayList<Scene> newScenes = new ArrayList<>();
        // New scenes go at insertOffset + 1 + i, which keeps the picker's order. With 3 scenes and
        // an out-of-range index: 3, offset 2, so they land at 3, 4, and so on. With index 1 and
        // a1() null: offset 1, so they land at 2, 3 (after the current scene). With a1() set:
        // offset 0, so they land at 1, 2 (before it).
        int insertOffset = insertIndex;
        if (editController.a1() != null || insertIndex == sceneList.size()) {
            insertOffset--;
        }
        int addedDuration = 0;
        for (int i = 0; i < mediaCount; i++) {
            MediaObject media = mediaObjects.get(i);
            if (editController.f2()) {
                media.setMixFactor(0);
            }
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(media);
            applyDefaultMediaSettings(scene);
            newScenes.add(scene);
            addedDuration += TimeUtils.toTimeUnit(scene.getDuration());
            sceneList.add(insertOffset + 1 + i, scene);
            if (data != null) {
                // The ext-pic flag and info are read from the same intent for every item, so they
                // apply to the whole batch. Only a flag of 1 passes an ExtPicInfo; otherwise, and
                // when there is no intent, null is passed.
                int isExtPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
                if (isExtPic == 1) {
                    addClipToScene(scene.getAllMedia().get(0), isExtPic,
                            (ExtPicInfo) data.getParcelableExtra("extra_ext_pic_info"));
                } else {
                    addClipToScene(scene.getAllMedia().get(0), isExtPic, null);
                }
            } else {
                addClipToScene(scene.getAllMedia().get(0), 0, null);
            }
        }

        // Thumbnails are inserted at the same position as in sceneList, so scene and thumbnail
        // indexes stay aligned.
        thumbLineGroup.addSceneList(newScenes, insertOffset + 1);
        // Runs after sceneList is updated, so this is the start time of the first inserted scene.
        audioTrackIndex = getSceneRange(insertOffset + 1)[0];

        thumbLineGroup.startLoadPicture(1);
        editController.H(index, oldDuration, addedDuration);

        // Removing before sending keeps a single pending msgHideMenu, because removeMessages
        // clears every queued message with that code.
        uiHandler.removeMessages(msgHideMenu);
        uiHandler.sendEmptyMessage(msgHideMenu);
        setPlaying(true);
        // Posted so the seek runs after the scroll view has been laid out for the new, wider
        // track.
        thumbScrollView.post(new Runnable() {
            @Override
            public void run() {
                seekToSavedPosition();
            }
        });
        setEditorState(1);
    }

    private void updateRectButtonState(MediaObject media) {
        if (media.isShowByRectF()) {
            audioMenuView.setEnabled(true);
            audioMenuView.setSelected(false);
        } else {
            audioMenuView.setSelected(true);
        }
    }

    private void applyDefaultMediaSettings(Scene scene) {
        for (MediaObject media : scene.getAllMedia()) {
            media.setClearImageDefaultAnimation(true);
            media.setBackgroundVisiable(false);
            media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        }
    }

    private void handleSoundResult(int requestCode, Intent data) {
        SoundInfo musicInfo = soundPicker.resolveSoundInfo(
            requestCode, data, getCurrentPosition(), totalDuration - editController.M1());
        // A null result means no sound was chosen; the timeline and playback are left as they are.
        if (musicInfo != null) {
            editController.G(musicInfo, true);
            setPlaying(false);
        }
    }

    /**
     * Turning trim mode off also calls effectHandler.p0(false); turning it on changes only the
     * flag.
     */
    private void setTrimMode(boolean enable) {
        this.trimMode = enable;
        if (!enable) {
            effectHandler.p0(false);
        }
    }

    /**
     * @param restoreAll apply to every scene instead of only the current one
     */
    final void resetMediaVolume(boolean restoreAll) {
        // Resets the first media of every scene. It sends no handler message and assumes each
        // scene holds at least one media.
        if (restoreAll) {
            for (Scene scene : sceneList) {
                vp.w(scene.getAllMedia().get(0));
            }
            return;
        }
        // Single-scene reset needs a valid current index and a keyframeHelper; otherwise it does
        // nothing.
        if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
            return;
        }
        if (keyframeHelper == null) {
            return;
        }
        vp.w(sceneList.get(currentSceneIndex).getAllMedia().get(0));
        uiHandler.removeMessages(minZoom);
        uiHandler.sendEmptyMessage(minZoom);
    }

    /**
     * The menu fragment is fetched from menuProvider the first time it is needed.
     */
    private void closeEditMenu() {
        if (editMenuFragment == null) {
            editMenuFragment = menuProvider.U1();
        }
        editMenuFragment.resetBackgroundsForMode();
        editMenuFragment.setNewPipBackground(false);
        isMenuOpen = false;
        menuState = 0;
        albumLayout.setVisibility(View.GONE);
    }

    private void openAudioMenu() {
        if (editMenuFragment == null) {
            editMenuFragment = menuProvider.U1();
        }
        editMenuFragment.onMenuSelected(2);
        editController.N2(4);
        resetEditorState();
        showEditMenuTitle(getString(R.string.edit_menu_audio));
    }

    /**
     * isLoaded is a one-shot flag: the first call after it is set refreshes both buttons from the
     * current item and clears it. Otherwise isExporting decides which single button is refreshed.
     */
    private void updateTimelineButtons(int position) {
        TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
        if (timeData == null) return;

        if (isLoaded) {
            updateSegmentButtons(timeData, isExporting);
            isLoaded = false;
            return;
        }

        if (isExporting) {
            // Needs a 100-unit margin before the item end, and is off when both start and position
            // are 0. For an item at 0..3000: position 2950 gives disabled, 1500 gives enabled, 0
            // gives disabled.
            prevPositionButton.setEnabled(
                position < timeData.getTimelineEnd() - 100
                    && (timeData.getTimelineStart() != 0 || position != 0));
        } else {
            // Needs a 100-unit margin after the item start, and is off when the item ends at the
            // timeline end and the playhead is there too.
            nextPositionButton.setEnabled(
                position > timeData.getTimelineStart() + 100
                    && (position != totalDuration || timeData.getTimelineEnd() != totalDuration));
        }
    }

    /**
     * Assumes the selected item holds a CollageInfo; null when nothing is selected.
     */
    private CollageInfo getCurrentCollageInfo() {
        TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
        return timeData == null ? null : (CollageInfo) timeData.getData();
    }

    /**
     * Toggles audio separation for the selected media. It handles only step 5 (timeline item) and
     * step 1 (main-track scene). The VideoOb tag is created on first use.
     */
    private void onSeparateAudioClick() {
        int step = editController.W0();
        if (step == 5) {
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            if (timeData == null) return;
            MediaObject media = editController.L0(timeData.getIndex()).getMediaObject();
            VideoOb videoOb = (VideoOb) media.getTag();
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(media.getMediaPath());
                media.setTag(videoOb);
            }
            // Restoring puts back the mix factor stored in VideoOb; separating copies the audio to
            // a sound track and sets the media's mix to 0.
            if (videoOb.isAudioSeparate()) {
                showEditTip(getString(R.string.edit_menu_audio_restore), step);
                videoOb.setAudioSeparate(false);
                media.setMixFactor(videoOb.getMixFactor());
                backToMenu();
            } else {
                showEditTip(getString(R.string.edit_menu_audio_separate), step);
                // Step 5 separates over the media's own trim range, converted to timeline units;
                // step 1 uses the selected range.
                int start = TimeUtils.toTimeUnit(media.getTrimStart());
                int end = TimeUtils.toTimeUnit(media.getTrimEnd());
                addSoundFromMedia(media, start, end);
                videoOb.setAudioSeparate(true);
                media.setMixFactor(0);
                openAudioMenu();
                setPlaying(false);
            }
        } else if (step == 1) {
            Scene scene = getCurrentScene();
            MediaObject media = scene.getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) media.getTag();
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(media.getMediaPath());
                media.setTag(videoOb);
            }
            if (videoOb.isAudioSeparate()) {
                showEditTip(getString(R.string.edit_menu_audio_restore), step);
                videoOb.setAudioSeparate(false);
                media.setMixFactor(videoOb.getMixFactor());
                backToMenu();
            } else {
                showEditTip(getString(R.string.edit_menu_audio_separate), step);
                int[] range = getSelectedRange();
                addSoundFromMedia(media, range[0], range[1]);
                videoOb.setAudioSeparate(true);
                media.setMixFactor(0);
                setPlaying(false);
                openAudioMenu();
            }
        }
        // Runs for every step, including steps neither branch acts on.
        setEditorState(step);
    }

    /**
     * isExporting also decides which seek button updateTimelineButtons refreshes; the two bottom
     * bars are always shown one at a time.
     */
    private void setTimelineMode(boolean enable) {
        this.isExporting = enable;
        if (enable) {
            bottomLeftBar.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLeftBar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
        if (timeData == null) return;
        updateSegmentButtons(timeData, this.isExporting);
    }

    /**
     * Ignored while the menu fragment container is showing. The last argument is how many scenes
     * may still be added: 40 scenes allow 59.
     */
    private void openAddMediaPicker() {
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) return;
        onVideoPause();
        soundPicker.openPicker(this, uiConfig, getSceneNum(), 99 - sceneList.size());
    }

    /**
     * Step 5 is handed to menuProvider, and step 1 duplicates the current scene right after it.
     * Other steps copy the selected timeline item and report when the copy is refused.
     */
    private void copyCurrentSelection() {
        int step = editController.W0();
        effectHandler.r0();
        if (step == 5) {
            menuProvider.e3();
        } else if (step == 1) {
            editController.z2(getString(R.string.edit_menu_copy));
            // The scene end and the old duration are taken before the copy is inserted, as
            // editController.H expects.
            int[] range = getSceneRange(currentSceneIndex);
            int index = range[1];
            int oldDuration = totalDuration;
            int duration = 0;
            Scene sourceScene = getCurrentScene();
            Scene newScene = sourceScene.copy();
            duration += TimeUtils.toTimeUnit(newScene.getDuration());
            sceneList.add(currentSceneIndex + 1, newScene);
            thumbLineGroup.addScene(currentSceneIndex + 1, newScene);
            editController.H(index, oldDuration, duration);
            uiHandler.removeMessages(msgHideMenu);
            uiHandler.sendEmptyMessage(msgHideMenu);
            setPlaying(true);
            seekAndRefresh(getSceneRange(currentSceneIndex + 1)[0]);
            setEditorState(1);
        } else {
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            if (timeData == null) {
                onToast(getString(R.string.unknown_mistake));
            } else if (!timeData.onCopy(totalDuration)) {
                onToast(getString(R.string.error_copy_no));
            } else if (timeData.getType() != 7 && (timeData.getType() == 32 || timeData.getType() == 33
                    || timeData.getType() == 34 || timeData.getType() == 300)) {
                menuProvider.x3();
            }
        }
    }

    /**
     * 设置预览区域的宽高
     */
    private void setPreviewSize(int width, int height) {
        previewSize.set(width, height);
    }

    /**
     * Maps a time to the scene that contains it. A time equal to a scene's end belongs to that
     * scene. With durations 1000 and 2000: 1000 gives 0, 1001 gives 1, and 5000 is past the end
     * and is clamped to 1. An empty list returns -1.
     */
    private int findSceneIndexAt(int position) {
        int sceneCount = sceneList.size();
        int index = 0;
        // A position of 0 is read as "use the scroll position" whenever the scroller is not at its
        // start.
        if (position == 0 && thumbScrollView.getProgress() != 0) {
            position = thumbScrollView.getProgress();
        }
        int accumulated = 0;
        while (index < sceneCount) {
            Scene scene = sceneList.get(index);
            accumulated += TimeUtils.toTimeUnit(scene.getDuration());
            if (position <= accumulated) {
                break;
            }
            index++;
        }
        return Math.min(index, sceneCount - 1);
    }

    /**
     * 开始编辑封面
     */
    final void startEditCover() {
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) return;
        exportType = ExportMode.EDIT_COVER;
        DraftManager.getInstance().onSaveDraftAllCompulsory();
    }

    /**
     * Resizes every track to the same width so they scroll together. Durations below a positive
     * minDuration are raised to it.
     */
    private void updateTimelineWidth(int durationMs) {
        if (durationMs < minDuration && minDuration > 0) {
            durationMs = minDuration;
        }
        int containerWidth;
        // Uses the longer screen side minus the toolbar, so the padding does not change with
        // orientation.
        if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels) {
            containerWidth = CoreUtils.getMetrics().heightPixels - UiSizeConfig.toolbarHeight;
        } else {
            containerWidth = CoreUtils.getMetrics().widthPixels - UiSizeConfig.toolbarHeight;
        }
        // Pixels = duration / scale (in time units) × icon width. For example, if scale is 1000
        // units and the icon is 60 px, then 5000 gives 300 px.
        int contentWidth = (int) Math.ceil(
            durationMs * 1.0f / TimeUtils.toTimeUnit(UiSizeConfig.scale) * UiSizeConfig.trackIconWidth);
        int trackWidth = contentWidth + containerWidth;

        thumbScrollView.setDuration(durationMs);
        thumbScrollView.setLineWidth(contentWidth);

        FrameLayout.LayoutParams barParams =
            (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        barParams.width = trackWidth;
        bottomBar.setLayoutParams(barParams);

        LinearLayout.LayoutParams timelineParams =
            (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineParams.width = trackWidth;
        timelineView.setLayoutParams(timelineParams);

        LinearLayout.LayoutParams sceneParams =
            (LinearLayout.LayoutParams) thumbLineGroup.getLayoutParams();
        sceneParams.width = trackWidth;
        thumbLineGroup.setLayoutParams(sceneParams);

        LinearLayout.LayoutParams audioParams =
            (LinearLayout.LayoutParams) audioView.getLayoutParams();
        audioParams.width = trackWidth;
        audioView.setLayoutParams(audioParams);

        LinearLayout.LayoutParams audioTrackParams =
            (LinearLayout.LayoutParams) audioTrackLayout.getLayoutParams();
        audioTrackParams.width = trackWidth;
        audioTrackLayout.setLayoutParams(audioTrackParams);

        LinearLayout.LayoutParams dataParams =
            (LinearLayout.LayoutParams) dataGroupView.getLayoutParams();
        dataParams.width = trackWidth;
        dataGroupView.setLayoutParams(dataParams);

        // The ruler is sized from totalDuration, not from the clamped argument, so it can differ
        // from the track width.
        int ruleWidth = (int) Math.ceil(
            TimeUtils.toLength(totalDuration)
                / UiSizeConfig.scale
                * UiSizeConfig.trackIconWidth) + containerWidth;
        timeLineView.setWidth(ruleWidth);
    }

    /**
     * For types 9 and 999, audio requests call effectHandler.r0() before the data is returned.
     * Null means nothing is selected.
     */
    private Object getCurrentTimelineData(boolean isAudio) {
        TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
        if (timeData == null) return null;
        if ((timeData.getType() == 9 || timeData.getType() == 999) && isAudio) {
            effectHandler.r0();
        }
        return dataGroupView.getCurrentData().getData();
    }
}
