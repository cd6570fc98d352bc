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
import com.tradplus.ads.EndingClip;
import com.tradplus.ads.LockPopup;
import com.tradplus.ads.MediaShowRectHelper;
import com.tradplus.ads.MediaSwapHelper;
import com.tradplus.ads.SceneResizer;
import com.tradplus.ads.PadTimelineHost;
import com.tradplus.ads.EditMenuHandler;
import com.tradplus.ads.EditDataHandler;
import com.tradplus.ads.OverlayEditController;
import com.tradplus.ads.ExportSettingsPanel;
import com.tradplus.ads.EditAnimationSync;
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
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordTemplateInfo;
import com.tradplus.ads.StickerExportHandler;
import com.alvaza.exception.InvalidArgumentException;
import android.annotation.SuppressLint;
import android.util.Log;
import com.pelvovik.fragment.cover.CoverCallback;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoObjectPack;
import com.tradplus.ads.MediaObjectHelper2;
import com.tradplus.ads.ReverseMediaHelper;
import com.tradplus.ads.MediaSourceResolver;
import com.alvaza.models.MediaType;
import com.alvaza.models.Transition;
import java.util.Arrays;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.ShortVideoInfoImp;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.utils.MiscUtils;
import android.widget.SeekBar;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.alvaza.models.FlipType;
import android.view.GestureDetector;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.utils.FloatAnimator;
import com.tradplus.ads.PreviewFitHelper;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.manager.MorphManager;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.MorphInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.FrameSaver;
import com.pelvovik.utils.ShortVideoRestorer;
import com.pelvovik.utils.DialogToastUtils;
import com.alvaza.PlayerControl;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.model.MOInfo;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.face.FaceStickerManager;
import com.tradplus.ads.VideoSceneUtils;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TaskExecutor;
import com.pelvovik.utils.cache.BitmapCache;
import com.tradplus.ads.MediaAnimHelper;
import com.tradplus.ads.ShortVideoExporter;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import java.io.IOException;
import com.pelvovik.listener.PlayerListener;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.utils.SnapshotUtils;
import com.alvaza.models.Trailer;
import com.alvaza.models.caption.CaptionLiteObject;
import java.io.File;
import com.pelvovik.utils.GlideCacheManager;
import android.content.IntentFilter;
import android.os.Bundle;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.PictureDownloader;
import com.tradplus.ads.EditorCallbacks;
import com.alvaza.AlvaZa;
import com.pelvovik.ui.TrackView;
import com.alvaza.BaseVirtualView;

/**
 * Editing screen that ties the video view, timeline, thumbnail line and edit menus together.
 * Cursor and range values are compared in the same units as totalDuration.
 *
 * Pad editor screen that ties together the preview player, the timeline and the drag overlays.
 * Media placement is stored as fractions of playerContainer.
 *
 * Editing screen that serves as host and callback target for its own preview, timeline, menus and
 * collage fragment through the interfaces it implements.
 *
 * Editor screen that owns the preview player, the timeline, draft recovery, morph templates and
 * the picture-in-picture rectangle; most edit state is reached through editController.
 *
 * Pad edit screen: video preview, thumbnail timeline and data tracks, with tap selection of
 * overlays on the preview.
 *
 * Editing screen. It owns the scene list played by the preview player and keeps the thumbnail
 * line, the data group track and the audio view in step with it. It also answers the editor
 * callbacks it implements.
 *
 * 平板端编辑界面Activity
 *
 * 剪辑编辑界面
 *
 * 自定义编辑
 */
public class PadEditActivity extends BaseActivity
    implements View.OnClickListener, EditorHost, ImageActionListener, BoolProvider, ImageItemEditListener,
    SimpleActionListener, PadTimelineHost, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    /**
     * Export path chosen by the click handlers before saving or exporting.
     */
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
    /** 预览容器框架 */
    private PreviewFrameLayout previewFrame;
    private ViewStub layoutStub;
    /** 预览视频视图 */
    private VirtualVideoView videoView;
    long recordedTime;
    private RelativeLayout coverLayout;
    VirtualVideo virtualVideo;
    /**
     * Index into sceneList. deleteScene moves it back when the scene it points at is removed from
     * the end.
     */
    /** 当前片段索引 */
    int currentSceneIndex;
    private PadCoverFragment coverFragment;
    /** 播放按钮 */
    private ImageView playButton;
    /** 全屏模式下的播放按钮 */
    private ImageView fullPlayButton;
    private BackgroundView backgroundView;
    private View overlayView;
    private RelativeLayout toolbarLayout;
    private TextView promptText;
    private int layoutWidth;
    private int layoutHeight;
    String pendingPath;
    /** 预览尺寸 */
    private BaseVirtual.Size previewSize;
    private ImageView backButton;
    private HorizontalEditMenuView keyframeMenu;
    private TextView sceneText;
    private ImageView endImage;
    private ImageView prevFrameButton;
    private ImageView frameButton;
    /** 中心线视图 */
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
    EditMenuHandler menuProvider;
    private ImageView previewIcon;
    EditMenuFragment editMenuFragment;
    EditDataHandler editController;
    private EditAnimationSync keyframeHelper;
    OverlayEditController effectHandler;
    private ExportSettingsPanel exportSettings;
    /**
     * 媒体区域预览view
     */
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    private EffectInfo currentEffect;
    private DragBorderLineView dragBorderView;
    /**
     * 持久化权限获取
     */
    private ActivityResultLauncher<SafParams> contractLauncher;
    private TextView currentTimeText;
    private TextView currentTimeText2;
    private boolean isStickerMode;
    private TextView currentTimeText3;
    private PadAlbumFragment albumFragment;
    private RelativeLayout exportLayout;
    private DragLibraryView dragLibraryView;
    private HorizontalEditMenuView splitMenu;
    private LinearLayout filterTrackLayout;
    private EditDragView dragView;
    private HorizontalEditMenuView copyMenu;
    private LinearLayout filterTrackLayout2;
    private FaceView faceView;
    private HorizontalEditMenuView deleteMenu;
    private ImageView fastStartButton;
    private HorizontalEditMenuView editMenuView3;
    private RelativeLayout noviceLayout;
    private HorizontalEditMenuView morphMenu;
    private NoviceTutorialFragment tutorialFragment;
    private ImageView fastEndButton;
    private ImageView fullScreenButton;
    private ImageView exportIcon;
    private RelativeLayout albumLayout;
    private ImageView prevPositionButton;
    private TextView exportButton;
    private PadCollageFragment collageFragment;
    private ImageView nextPositionButton;
    /** 时间显示文本（当前位置/总时长） */
    private TextView progressText;
    /**
     * When above 0, the minimum length in ms a replacement video must have. It is reset to 0 after
     * a replacement.
     */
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
    /** 视频播放总时长（毫秒） */
    int totalDuration;
    private int minDuration;
    private float aspectRatio;
    /** 片段列表 */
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
    /**
     * Holds the editor step to return to after cover editing. onEditCover sets it, and
     * onCoverResult restores that step and resets it to 0.
     */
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
    /**
     * Also used by applyTransitions as the end of the transition preview window.
     */
    private int lastCheckedPosition;
    private boolean trimMode;
    /**
     * Counts animations that are already local, finished, failed or cancelled. onAnimDownloaded
     * does its work only once this reaches animInfoList.size().
     */
    private int loadedAnimCount;
    /**
     * Also used by applyTransitions as the start of the transition preview window.
     */
    int audioTrackIndex;
    private boolean isCollageMode;
    Handler uiHandler;
    /** 位置监听器集合 */
    private SparseArray<PositionListener> positionListeners;
    /**
     * Also written during item selection to record that the start-side bar was chosen.
     */
    private boolean isExporting;
    private boolean isLoaded;
    private boolean isFullscreen;
    private boolean hasSeekTarget;
    private boolean isMenuOpen;
    boolean isSplitPending;
    private boolean isBusy;
    private boolean isPipRectSet;
    private ActionListener collageMenuListener;
    private TextView tipText;

    private boolean tipShown;
    // Root container and player widgets.
    private View rootView;
    private TextView totalTimeText;
    private LinearLayout bottomMenuLayout;

    // Timeline and tabs.
    private LinearLayout timelinePanel;

    // Fragment containers and frames.
    private ViewStub cropFragmentFrame;
    private RelativeLayout coverContainerFrame;
    private RelativeLayout ll_album;
    private EditDragMediaView drag_view;

    private int editPictureRequestCode;
    private int albumPickerRequestCode;
    private int exportRequestCode;
    private int pipPictureRequestCode;
    private int cutGap;
    private int gapTimeDelay;
    int currentDuration;
    private float ratio;
    List<Scene> scene_list;
    int tailEditorStep;
    /** 是否处于全屏模式 */
    private boolean isFullScreen;
    private boolean isEdit;
    private int oldProgress;
    private int lastState;
    /** 上次按播放位置定位片段的时间戳 */
    long durationMs;
    private int filterMenuId;
    private int exportQuality;
    private int exportResolution;
    private SparseArray<PositionListener> listenerMap;
    private View titleBar;
    String projectName;
    private ImageView fullscreenButton;
    private LinearLayout timelineLayout;
    private LinearLayout menuLayout;
    private ImageView saveButton;
    private int menuItemWidth;
    private int menuItemHeight;
    private int editorMode;
    int timelineWidth;
    private PlayerListener previewCallback;
    private boolean isPrepared;
    private boolean isEdited;
    private ActionListener playbackListener;
    private LinearLayout leftPanel;
    private LinearLayout timeLayout;
    private int editMode;
    private int getCropRect;
    private int pendingHeight;
    private HorizontalEditMenuView aspectMenu;
    private NoviceTutorialFragment mNoviceTutorialFragment;
    private int exportHeight;
    private int deleteMenuId;
    List<Scene> mSceneList;
    int exportMode;
    private boolean playerPrepared;
    private boolean recoverPending;
    private boolean isPlaybackReady;
    private boolean isPlaying;

    private ImageView lockButton;
    private boolean trackTouchLocked = true;

    private int firstRequestCode;
    private int secondRequestCode;
    private int thirdRequestCode;
    private int fourthRequestCode;
    private int fifthRequestCode;
    private int sixthRequestCode;
    private int seventhRequestCode;
    int savedPosition;

    private ViewStub cropStub;
    private ImageView zoomButton;
    private ExportSettingsPanel exportHelper;
    private boolean normalEdit;
    private boolean importExampleDraft;
    private int intervalMs;
    int menuIndex;
    private boolean restoreContainer;

    private View contentView;

    private int viewOriginX;

    private int rootX;
    private int maxZoom;
    private int zoomStep;
    private ImageView toolbarImage;
    private int pendingWidth;
    private ImageView statusImage;
    EditMenuHandler editMenuProvider;
    OverlayEditController timeLineController;
    private int splitInterval;
    private float previewAspectRatio;
    private boolean isMenuHidden;
    private boolean isViewChangePending;
    private int keyFrameIndex;

    LinearLayout dataGroupLayout;
    int lastIndex;
    private boolean hasLoaded;
    /**
     * Set by playRange. hasPendingSelect is false when a negative index was given.
     */
    private int pendingSelectType;
    int pendingSelectIndex;
    private boolean hasPendingSelect;


    private ImageView getMaxSegmentCount;

    long beginDuration;
    private boolean isGifMode;
    private boolean reloadPending;
    private int editRequestCode;
    private int mediaRequestCode;
    private int musicRequestCode;
    private int coverRequestCode;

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
                    // Either takes the prepared settings from exportHelper or builds them from
                    // the SDK export config and the current aspectRatio.
                    if (useExportConfig) {
                        config = PadEditActivity.this.exportHelper.getExportVideoConfig();
                    } else {
                        config = new VideoConfig();
                        ExportConfiguration sdkExportConfig = SdkEntry.getSdkService().getExportConfig();
                        config.setAspectRatio(sdkExportConfig.getVideoMinSide(), PadEditActivity.this.aspectRatio);
                        config.setVideoEncodingBitRate(sdkExportConfig.getVideoBitRateBps());
                        config.setVideoFrameRate(sdkExportConfig.getVideoFrameRate());
                        config.setBackgroundColor(Color.BLACK);
                    }
                    PadEditActivity activity = PadEditActivity.this;
                    activity.exportVideo(withWatermark && activity.exportConfig.isWatermark(), config, false);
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
        // The side listener EditMenuHandler is handed (ActionListener in its callers' form): both
        // "show" callbacks refresh the album for the current scene before switching the collage
        // fragment's pages (a canvas picture: the photo page, as the cover's picture; a new
        // picture-in-picture: all pages, as the pip menu's album); hide only acts when the album
        // is visible.
        collageMenuListener = new ActionListener() {
            @Override
            public void pausePlayer() {
                onVideoPause();
            }

            @Override
            public void onLocalStyleClick() {
                PadEditActivity.this.albumLayout.setVisibility(View.VISIBLE);
                PadEditActivity activity = PadEditActivity.this;
                activity.updateBackgroundRect(activity.getCurrentScene());
                PadEditActivity.this.collageFragment.setVideoOnly(false);
            }

            @Override
            public void openMediaPanel() {
                PadEditActivity.this.albumLayout.setVisibility(View.VISIBLE);
                PadEditActivity activity = PadEditActivity.this;
                activity.updateBackgroundRect(activity.getCurrentScene());
                PadEditActivity.this.collageFragment.showAllTabs();
            }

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
        float ratio = editController.getProportion();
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
        aspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, editController.getProportion(), previewSize);
    }

    /**
     * Each tap that starts playback restarts the 5-second delay for message 26; removing it first
     * keeps at most one queued.
     */
    private void onPlayViewClick(View view) {
        togglePlay();
        if (isPlaying()) {
            uiHandler.removeMessages(26);
            uiHandler.sendEmptyMessageDelayed(26, 5000);
        }
    }

    /**
     * Inserts one scene per media object after, or before, the current scene, depending on
     * editController.getEndingMedia(). The current scene's end (range[1]) and the old totalDuration are
     * captured before the list grows, so editController.applyTransition gets the pre-insert position, the old
     * length and the added length.
     */
    private void addMediaScenes(ArrayList<MediaObject> mediaObjects, Intent data) {
        if (mediaObjects == null) return;

        showEditTip(getString(R.string.edit_menu_add_media), 36);

        editController.setMode(0);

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
        // getEndingMedia() null: offset 1, so they land at 2, 3 (after the current scene). With getEndingMedia() set:
        // offset 0, so they land at 1, 2 (before it).
        int insertOffset = insertIndex;
        if (editController.getEndingMedia() != null || insertIndex == sceneList.size()) {
            insertOffset--;
        }
        int addedDuration = 0;
        for (int i = 0; i < mediaCount; i++) {
            MediaObject media = mediaObjects.get(i);
            if (editController.isMute()) {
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
        editController.applyTransition(index, oldDuration, addedDuration);

        // Removing before sending keeps a single pending msgHideMenu, because removeMessages
        // clears every queued message with that code.
        uiHandler.removeMessages(msgHideMenu);
        uiHandler.sendEmptyMessage(msgHideMenu);
        setEditing(true);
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
            morphMenu.setEnabled(true);
            morphMenu.setSelected(false);
        } else {
            morphMenu.setSelected(true);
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
        SoundInfo musicInfo = soundPicker.onMusicResult(
            requestCode, data, getCurrentPosition(), totalDuration - editController.getNoneIndex());
        // A null result means no sound was chosen; the timeline and playback are left as they are.
        if (musicInfo != null) {
            editController.addMusic(musicInfo, true);
            setEditing(false);
        }
    }

    /**
     * Turning trim mode off also calls effectHandler.setHidden(false); turning it on changes only the
     * flag.
     */
    @Override
    public void setLoopPlay(boolean enable) {
        this.isPlaybackReady = enable;
        if (!enable) {
            effectHandler.setHidden(false);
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
                EditAnimationSync.trimMediaAnimation(scene.getAllMedia().get(0));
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
        EditAnimationSync.trimMediaAnimation(sceneList.get(currentSceneIndex).getAllMedia().get(0));
        uiHandler.removeMessages(minZoom);
        uiHandler.sendEmptyMessage(minZoom);
    }

    /**
     * The menu fragment is fetched from menuProvider the first time it is needed.
     */
    private void closeEditMenu() {
        if (editMenuFragment == null) {
            editMenuFragment = menuProvider.getEditMenuFragment();
        }
        editMenuFragment.resetBackgroundsForMode();
        editMenuFragment.setNewPipBackground(false);
        isMenuOpen = false;
        menuState = 0;
        albumLayout.setVisibility(View.GONE);
    }

    private void openAudioMenu() {
        if (editMenuFragment == null) {
            editMenuFragment = menuProvider.getEditMenuFragment();
        }
        editMenuFragment.onMenuSelected(2);
        editController.setStep(4);
        showPipTrack();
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
        int step = editController.getStep();
        if (step == 5) {
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            if (timeData == null) return;
            MediaObject media = editController.getCollage(timeData.getIndex()).getMediaObject();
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
                onMenuBack();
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
                setEditing(false);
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
                onMenuBack();
            } else {
                showEditTip(getString(R.string.edit_menu_audio_separate), step);
                int[] range = getTimeRange();
                addSoundFromMedia(media, range[0], range[1]);
                videoOb.setAudioSeparate(true);
                media.setMixFactor(0);
                setEditing(false);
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
        soundPicker.selectMedia(this, uiConfig, getSceneNum(), 99 - sceneList.size());
    }

    /**
     * Step 5 is handed to menuProvider, and step 1 duplicates the current scene right after it.
     * Other steps copy the selected timeline item and report when the copy is refused.
     */
    private void copyCurrentSelection() {
        int step = editController.getStep();
        effectHandler.clearSelection();
        if (step == 5) {
            menuProvider.copyPip();
        } else if (step == 1) {
            editController.saveStepText(getString(R.string.edit_menu_copy));
            // The scene end and the old duration are taken before the copy is inserted, as
            // editController.applyTransition expects.
            int[] range = getSceneRange(currentSceneIndex);
            int index = range[1];
            int oldDuration = totalDuration;
            int duration = 0;
            Scene sourceScene = getCurrentScene();
            Scene newScene = sourceScene.copy();
            duration += TimeUtils.toTimeUnit(newScene.getDuration());
            sceneList.add(currentSceneIndex + 1, newScene);
            thumbLineGroup.addScene(currentSceneIndex + 1, newScene);
            editController.applyTransition(index, oldDuration, duration);
            uiHandler.removeMessages(msgHideMenu);
            uiHandler.sendEmptyMessage(msgHideMenu);
            setEditing(true);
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
                menuProvider.refreshCurrentFragment();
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
     * For types 9 and 999, audio requests call effectHandler.clearSelection() before the data is returned.
     * Null means nothing is selected.
     */
    private Object getCurrentTimelineData(boolean isAudio) {
        TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
        if (timeData == null) return null;
        if ((timeData.getType() == 9 || timeData.getType() == 999) && isAudio) {
            effectHandler.clearSelection();
        }
        return dataGroupView.getCurrentData().getData();
    }

    /**
     * User drags pause playback and leave trim mode; other changes are passed to AnalyzerManager
     * instead.
     */
    private void onSeekChanged(int postion, boolean user, boolean seek) {
        if (user) {
            setLoopPlay(false);
            onVideoPause();

            restoreDragMenu();
            if (editMenuFragment != null) {
                editMenuFragment.onSeekFraction(thumbScrollView.getProgress() / 1000.0F);
            }
        }
        if (!user) {
            AnalyzerManager.getInstance().seekScroll(seek);
        }
        int progress = thumbScrollView.getProgress();
        // During playback or in filter mode no seek happens; isFilterMode is cleared, so it skips
        // only one event.
        if (!isPlaying() && !isFilterMode) {
            // seekTo runs only when the seek flag is false; startLoadPicture gets the flag either
            // way.
            if (!seek) {
                seekTo(progress);
            }
            demandStartLoadPicture(seek);
        } else {
            isFilterMode = false;
        }
        // The position label follows the thumbnail scroll only when paused.
        if (!isPlaying()) {
            setCurrentPosition(progress);
        }
    }

    private void updateEditMenu(int mediaIndex, int type) {
        // Nothing changes while step is 1.
        if (editController.getStep() == 1) {
            return;
        }
        setEditMenuEnabled(false);
        if (editMenuFragment == null) {
            editMenuFragment = menuProvider.getEditMenuFragment();
        }
        thumbLineGroup.setIndex(-1);
        if (mediaIndex != -1) {
            if (type != 0) {
                // Pops menu levels when a typed item is chosen; a positive result becomes the new
                // step and hides the drag view.
                int step =  editMenuFragment.popLevel();
                if (step > 0) {
                    editController.setStep(step);
                    setPanelVisible(false);
                }
            }
            int currentStep = editController.getStep();
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            // Stops without a current item, after the thumbnail selection has already been
            // cleared.
            if(timeData == null){
                return;
            }
            if(type == 3002){
                editMenuFragment.setTextBindingVisible(timeData.getIsExtractWord());
            }else if (currentStep == 4) {
                editMenuFragment.setPlantedPointVisible(type == 32 || type == 34);
            }
            if (currentStep != 4 && currentStep != 5) {
                // Compares the clip's midpoint with the cursor. Example: clip 1000..3000 has
                // midpoint 2000, so a cursor at 1500 shows the left bar and sets isExporting to
                // true, which updateSegmentButtons then receives.
                if ((timeData.getTimelineEnd() - timeData.getTimelineStart()) / 2 + timeData.getTimelineStart() >= getCurrentPosition()) {
                    bottomLeftBar.setVisibility(View.VISIBLE);
                    isExporting = true;
                    dataGroupView.setMove(true, false);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    isExporting = false;
                    bottomLeftBar.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    dataGroupView.setMove(false, true);
                }
                updateSegmentButtons(timeData, isExporting);
            }
            if(currentStep == 3){
                menuProvider.handleMenuSelection(type);
                openEditMenu(currentStep, type);
                effectHandler.selectByType(timeData.getIndex(), type);
            }else if (currentStep == 4) {
                openEditMenu(currentStep, type);
                setEditMenuEnabled(true);
            } else if (currentStep == 5) {
                // collage section
                morphMenu.setEnabled(true);
                updateRectButtonState(getCurrentCollageInfo().getMediaObject());
                openEditMenu(currentStep, type);
                editMenuFragment.setCollageInfo(editController.getCollage(mediaIndex));
                menuProvider.setEditorDragPipMode(mediaIndex);
            } else if (currentStep == 6) {
                if (type == 6) {
                    openEditMenu(currentStep, type);
                    menuProvider.handleMenuSelection(type);
                    deleteMenu.setEnabled(true);
                    copyMenu.setEnabled(true);
                    splitMenu.setEnabled(true);
                } else if(type == 16){
                    editMenuFragment.setMenuMode(12);
                    deleteMenu.setEnabled(true);
                }
            } else if (currentStep == 7) {
                editMenuFragment.setMenuMode(6);
                menuProvider.handleMenuSelection(type);
                deleteMenu.setEnabled(true);
                copyMenu.setEnabled(true);
                splitMenu.setEnabled(true);
            } else if (currentStep == 12) {
                editMenuFragment.setMenuMode(10);
                copyMenu.setEnabled(true);
                splitMenu.setEnabled(true);
                deleteMenu.setEnabled(true);
            } else if (currentStep == 9) {
                copyMenu.setEnabled(true);
                deleteMenu.setEnabled(true);
                splitMenu.setEnabled(true);
                effectHandler.selectByType(timeData.getIndex(), currentStep);
                editMenuFragment.setMenuMode(9);
            } else if(currentStep == 3001){
                openEditMenu(currentStep, type);
                WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) timeData.getData();
                editMenuFragment.setTemplateBindingLabel(wordTemplateInfo.isBindScene());
            }else if(currentStep == 16){
                if(type == 6){
                    openEditMenu(6, type);
                    menuProvider.handleMenuSelection(type);
                    deleteMenu.setEnabled(true);
                    copyMenu.setEnabled(true);
                    splitMenu.setEnabled(true);
                }else {
                    editMenuFragment.setMenuMode(12);
                    deleteMenu.setEnabled(true);
                }
            }
        } else {
            // With no item selected, the open menu fragment is closed only when menuProvider.onBackPressed()
            // is 0; the bars are hidden in every case.
            if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                if (menuProvider.onBackPressed() == 0) {
                    hideMenuFragment(false);
                }
                int step = editController.getStep();
                if(step == 5) {
                    editMenuFragment.onLegacyMenuSelected(step);
                }
            } else if (editMenuFragment.getSelectedTab() > 2 && editController.getStep() == 5){
                morphMenu.setEnabled(false);
                editMenuFragment.onLegacyMenuSelected(editController.getStep());
                menuProvider.setEditorDragPipMode(-1);
            } else  if (editMenuFragment.getSelectedTab() > 2) {
                editMenuFragment.onLegacyMenuSelected(editController.getStep());
            }

            timeLineView.setIndex(-1);
            effectHandler.clearSelection();
            bottomLeftBar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void setCurrentPosition(int time) {
        updateDuration();
        // Used only for the time labels and the step 1 range test; the other checks and
        // notifyPosition get the raw time.
        int clamped = Math.max(0, Math.min(time, totalDuration));
        String durationString = getTime(clamped) + "/" + getTime(totalDuration);
        progressText.setText(durationString);
        // While the drag menu is shown, only the total time label is updated.
        if(dragMenuShown)return;
        if (dataGroupView.getIndex() != -1) {
            updateTimelineButtons(time);
        }
        if (fullScreen) {
            currentTimeText2.setText(getTime(clamped));
        }
        int step = editController.getStep();
        if (step == 1) {
            final int[] range = getSceneRange(currentSceneIndex);
            // Menus are enabled only when the scene is not the last one in sceneList.
            if (clamped >= range[0] && clamped <= range[1]) {
                if (this.currentSceneIndex != -1 && currentSceneIndex < sceneList.size() - 1) {
                    keyframeMenu.setEnabled(true);
                    splitMenu.setEnabled(true);
                }
            } else {
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    keyframeMenu.setEnabled(false);
                    splitMenu.setEnabled(false);
                } else if (!isSplitPending) {
                    onMenuBack();
                }
            }
        } else if (step == 8) {
            int[] timeRange = getSceneRange(currentSceneIndex);
            // Once the cursor leaves the selected scene, the scene under the cursor is selected
            // instead.
            if (time < timeRange[0] || time > timeRange[1]) {
                selectSceneAt(resolveCurrentSceneIndex());
                setPanelVisible(true);
                thumbLineGroup.setIndex(currentSceneIndex);
                menuProvider.resetCurrentFragment();
            }
        }else if (step == 4) {
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            if (dataInfo != null) {
                if (time >= dataInfo.getTimelineStart() && time <= dataInfo.getTimelineEnd()) {
                    keyframeMenu.setEnabled(true);
                    splitMenu.setEnabled(true);
                    copyMenu.setEnabled(true);
                    deleteMenu.setEnabled(true);
                } else {
                    keyframeMenu.setEnabled(false);
                    splitMenu.setEnabled(false);
                }
            } else {
                setEditMenuEnabled(false);
            }
        }
        if (audioTrackLayout.getVisibility() == View.VISIBLE) {
            dataGroupView.freshKeyframe(time);
        }
        notifyPosition(time);
        // The index is checked before sceneList.get; the scene must hold at least one media.
        if (keyframeHelper != null && this.currentSceneIndex >= 0&& this.currentSceneIndex <this.sceneList.size()) {
            keyframeHelper.refreshMediaView(time, sceneList.get(this.currentSceneIndex).getAllMedia().get(0), getSceneRange(this.currentSceneIndex), this.dragMediaView);
        }
    }

    /**
     * Total length of all scenes; 0 for an empty list.
     */
    private int sumSceneDurations() {
        int size = sceneList.size();
        int total = 0;
        for (int i = 0; i < size; i++) {
            total += TimeUtils.secondsToMs(sceneList.get(i).getDuration());
        }
        return total;
    }

    private void onDeleteClick() {
        int step = editController.getStep();
        effectHandler.clearSelection();
        if (step == 1) {
            // Delete scene
            deleteScene();
        } else if (step == 5) {
            editMenuFragment.onMenuSelected(4);
            menuProvider.isStickerLocked();
        } else if (step == 10) {
            menuProvider.refreshWatermark();
        }else{
            // Delegate to timeline
            int type = dataGroupView.delete();
            // A positive type means an item was deleted; 0 or less changes no menu.
            if (type > 0) {
                if(step == 3 && findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE){
                    if(menuProvider.getCurrentFragment() instanceof AnimPaintFragment){
                        menuProvider.clearOverlayFragments();
                    }else {
                        if (menuProvider.onBackPressed() == 0) {
                            hideMenuFragment(false);
                        }
                    }
                }
                setEditMenuEnabled(false);
                // Reflect deletion into menu/state
                editMenuFragment.onMenuSelected(type);
            }

        }
        // Runs on every path, because any deletion can change the total length.
        updateDuration();
    }

    private void moveToEdge(boolean move) {
        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
        if (dataInfo == null) {
            return;
        }
        editController.saveStepWithType(dataInfo.getType());
        int[] position;

        if(move){
            // true limits the item to 0..its end; false limits it to its start..totalDuration.
            // position holds the new start, end and the left and right x.
            position = dataGroupView.judgmentCorrect(move, dataGroupView.getIndex(), 0, dataInfo.getTimelineEnd());
        } else {
            position = dataGroupView.judgmentCorrect(move, dataGroupView.getIndex(), dataInfo.getTimelineStart(), totalDuration);
        }

        dataInfo.setTimeLine(position[0], position[1]);
        // Vertical bounds come from the track level. Example: level 2 with a 40 px track gives
        // 80..120.
        dataInfo.setShowRectF(position[2], dataInfo.getLevel() * UiSizeConfig.trackIconSmallHeight, position[3], (dataInfo.getLevel() + 1) * UiSizeConfig.trackIconSmallHeight);
        dataInfo.apply(false);
        setEditorState(dataInfo.getType());
        dataGroupView.invalidate();
        updateSegmentButtons(dataInfo, move);

        // The toast shows when the start is still above 0, or the end still below totalDuration.
        if (move) {
            if (dataInfo.getTimelineStart() > 0) {
                Toast.makeText(PadEditActivity.this, getResources().getString(R.string.vemultitrack_fast_positioning_toast), Toast.LENGTH_LONG).show();
            }
        } else if (dataInfo.getTimelineEnd() < totalDuration) {
            Toast.makeText(PadEditActivity.this, getResources().getString(R.string.vemultitrack_fast_positioning_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns {start, end} of a scene on the timeline, in the units TimeUtils.secondsToMs
     * produces. The index is clamped, so out-of-range values return the first or last scene;
     * sceneList must not be empty. Example: lengths 2000, 3000, 4000 give {2000, 5000} for index 1
     * and {5000, 9000} for index 7.
     */
    final int[] getSceneRange(int sceneIndex) {
        int targetIndex = Math.max(0, Math.min(sceneIndex, sceneList.size() - 1));
        int startTime = 0;
        int endTime;
        for (int i = 0; i < targetIndex; i++) {
            startTime += TimeUtils.secondsToMs(sceneList.get(i).getDuration());
        }
        endTime = startTime + TimeUtils.secondsToMs(sceneList.get(targetIndex).getDuration());
        return new int[]{startTime, endTime};
    }

    private void adjustOverlaysToSize() {
        int playerWidth = playerContainer.getWidth();
        int playerHeight = playerContainer.getHeight();
        for (WordInfo wordInfo : editController.getWords()) {
            try {
                Point point = wordInfo.getCaptionObject().getParentSize();
                // Getting a scale from both axes needs the player and the caption's parent to be
                // laid out; sizes of 10 or less skip scaling, but the caption is still re-attached
                // and applied below. Example: parent 540x1080 in a 1080x1920 player gives min(2.0,
                // 1.777) = 1.777.
                if (point != null && point.x > 10 && point.y > 10 && playerWidth > 10 && playerHeight > 10) {
                    float scaleFactor = Math.min(playerWidth * 1.0F / point.x, playerHeight * 1.0F / point.y);
                    wordInfo.getCaptionObject().offSetScale(scaleFactor);
                }
                wordInfo.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
                wordInfo.getCaptionObject().apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        ArrayList<StickerInfo> stickers = editController.getStickers();
        if (stickers != null && stickers.size() > 0) {
            for (StickerInfo stickerInfo : stickers) {
                stickerInfo.removeListLiteObject(virtualVideo);
                // Copied before setRectOriginal replaces it, so all four edges are computed from
                // the old rectangle.
                RectF rect = new RectF(stickerInfo.getRectOriginal());
                float width = playerWidth;
                float height = playerHeight;
                // Maps each edge from the old parent size to the player size. Example: left 100 in
                // a 500-wide parent with a 1000-wide player becomes 200.
                stickerInfo.setRectOriginal(new RectF(rect.left / stickerInfo.getParentWidth() * width, rect.top / stickerInfo.getParentHeight()
                        * height, rect.right / stickerInfo.getParentWidth() * width, rect.bottom / stickerInfo.getParentHeight() * height));
                // Stores the new size so a later pass divides by the size used here.
                stickerInfo.setParent(width, height);
            }
            new StickerExportHandler(this, stickers, playerWidth, playerHeight).export(virtualVideo);
        }
    }

    private void enterDoodleMode() {
        editController.setStep(12);
        editMenuFragment.onMenuSelected(10);
        showPipTrack();

        showEditMenuTitle(getString(R.string.edit_menu_doodle));
        // The graffiti button and background are set only when getGraffitisInRange() is empty.
        if(editController.getGraffitisInRange().size() <= 0){
            menuProvider.selectMenu(R.id.btn_graffiti);
            editMenuFragment.setGraffitiBackground(true);
        }
    }

    private void showEditMenuTitle(String title) {
        // An empty title shows save-and-exit instead of close.
        if (TextUtils.isEmpty(title)) {
            $(R.id.tv_save_and_exit).setVisibility(View.VISIBLE);
            $(R.id.rb_close).setVisibility(View.GONE);
        } else {
            $(R.id.tv_save_and_exit).setVisibility(View.GONE);
            $(R.id.rb_close).setVisibility(View.VISIBLE);
        }
    }

    private void hideEditViews() {
        if (!isBackPressed) {
            // Latches true once linear_container was visible. It has to be read before that view
            // is hidden below.
            isBackPressed = ($(R.id.linear_container).getVisibility()) == View.VISIBLE;
        }
        $(R.id.drag_media).setVisibility(View.GONE);
        $(R.id.drag_pip).setVisibility(View.GONE);
        $(R.id.linear_container).setVisibility(View.GONE);
    }

    final void enterSceneEdit(boolean byPosition) {
        morphMenu.setEnabled(true);
        updateRectButtonState(getCurrentScene().getAllMedia().get(0));
        // In full screen only the audio menu and rect button are updated; the scene is not
        // selected.
        if (fullScreen) {
            return;
        }
        if (byPosition) {
            selectSceneAt(resolveCurrentSceneIndex());
            thumbLineGroup.setIndex(currentSceneIndex);
        } else {
            // Keep the cursor inside the selected scene
            int[] range = getSceneRange(currentSceneIndex);
            // Moves the cursor 50 inside the scene so it sits strictly within it. Example: a
            // cursor at 2000 with scene {2000, 5000} is scrolled to 2050.
            if (getCurrentPosition() <= range[0]) {
                seekAndRefresh(range[0] + 50);
            } else if (getCurrentPosition() >= range[1]) {
                seekAndRefresh(range[1] - 50);
            }
            if (editMenuFragment == null) {
                editMenuFragment = menuProvider.getEditMenuFragment();
            }
            menuProvider.setEditMenuVisible(true);
            selectedIndex = currentSceneIndex;
        }
        // When getEndingMedia() is non-null and the cursor is on the last scene, the menus stay disabled apart
        // from deleteMenu.
        if (editController.getEndingMedia() != null && currentSceneIndex >= sceneList.size() - 1) {
            editMenuFragment.onMenuSelected(1);
            editMenuFragment.setSingleMenuMode(true);
            setEditMenuEnabled(false);
            deleteMenu.setEnabled(true);
        } else {
            setPanelVisible(true);
            editMenuFragment.setSingleMenuMode(false);
            editMenuFragment.updateMorphState(!sceneList.get(currentSceneIndex).getAllMedia().get(0).isShowByRectF());
            editMenuFragment.onMenuSelected(1);
            setEditMenuEnabled(true);
        }
        editController.setStep(1);
        showEditMenuTitle(getString(R.string.edit_menu_edit));
        showEditTip();
        // Comes after setEditMenuEnabled so that a motion image keeps splitMenu disabled.
        if (getCurrentScene().getAllMedia().get(0).isMotionImage()) {
            splitMenu.setEnabled(false);
        }
    }

    private void showEditTip() {
        // The tip is shown once per activity instance.
        if (tipShown) {
            return;
        }
        tipShown = true;
        promptText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_in);
        promptText.startAnimation(animation);
        // Message 27 hides the tip again
        uiHandler.removeMessages(27);
        uiHandler.sendEmptyMessageDelayed(27, 3000L);
    }

    private void hideMenuFragment(boolean animated) {
        int menuFragmentId = R.id.ll_menu_fragment;
        if ($(menuFragmentId).getVisibility() == View.GONE) {
            return;
        }
        setLoopPlay(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right);
        $(menuFragmentId).startAnimation(animation);
        // The listener is set after startAnimation, before the first frame, so menuProvider.hideMenuFragment()
        // runs when the slide ends.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                PadEditActivity.this.menuProvider.hideMenuFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
    }

    private boolean onTouchCanvas(View v, MotionEvent event) {
        // Only single-finger touches are forwarded; returning false leaves the event unconsumed
        // for other handlers.
        if (event.getPointerCount() == 1) {
            onEmptyClick(event.getX(), event.getY());
        }
        return false;
    }

    /**
     * The main menu's particles: the effects step (particles are among its timeline items) with
     * the effect menu's particle panel opened.
     */
    private void showParticleMenu() {
        editController.setStep(6);
        editMenuFragment.onMenuSelected(5);
        showPipTrack();
        showEditMenuTitle(getString(R.string.edit_menu_particle));
        editMenuFragment.dispatchMenuClick(R.id.btn_particle);
    }

    private void enterEffectMode() {
        editController.setStep(6);
        editMenuFragment.onMenuSelected(5);
        showPipTrack();
        showEditMenuTitle(getString(R.string.edit_menu_effect));
        // The effects tab and background are set only when getEffects() is empty.
        if (editController.getEffects().size() <= 0) {
            editMenuFragment.dispatchMenuClick(R.id.btn_effects);
            editMenuFragment.setEffectsBackground(true);
        }
    }


    /**
     * An existing fragment is reused, so the arguments are only used when it is first created. The
     * callback is replaced on every call.
     */
    private void showCoverFragment(int proportion, float cropRate, MediaCoverInfo coverInfo) {
        if (coverFragment == null) {
            coverFragment = PadCoverFragment.newInstance(proportion, cropRate, coverInfo);
        }
        coverFragment.setCallback(new CoverCallback() {
            @Override
            public void onCoverInfoChanged(MediaCoverInfo coverInfo) {
                applyCover(coverInfo);
                // The fragment is removed and dropped, so the next showCoverFragment builds a
                // fresh one with new arguments.
                getSupportFragmentManager().beginTransaction().remove(coverFragment).commitAllowingStateLoss();
                coverFragment = null;
                coverContainerFrame.setVisibility(View.GONE);
                resetProportion();
            }

            @Override
            public void onCoverConfirmed() {
                ll_album.setVisibility(View.VISIBLE);
                updateBackgroundRect(getCurrentScene());
                collageFragment.setVideoOnly(false);
            }

            @Override
            public void onPictureSelected(String path) {
                Scene scene = VirtualVideo.createScene();
                try {
                    scene.addMedia(new MediaObject(path));
                    showCropFragment(3, scene, false);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        coverContainerFrame.setVisibility(View.VISIBLE);
        // Removing before adding lets an already attached fragment be put back into ll_cover
        // without a duplicate add. commitAllowingStateLoss lets this run after the state has been
        // saved.
        getSupportFragmentManager().beginTransaction().remove(coverFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.ll_cover, coverFragment).show(coverFragment).commitAllowingStateLoss();
    }

    private void showAlbumFragment() {
        if (albumFragment == null) {
            albumFragment = new PadAlbumFragment();
        }
        // Same remove-then-add pattern as the cover fragment, so repeated calls re-attach the one
        // instance.
        getSupportFragmentManager().beginTransaction().remove(albumFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.ll_album, albumFragment).show(albumFragment)
                .commitAllowingStateLoss();
    }


    private void applyFilterMenu() {
        editController.setStep(7);
        editMenuFragment.onMenuSelected(6);
        showPipTrack();
        showEditMenuTitle(getString(R.string.edit_menu_filter));
    }








    /**
     * Splits the current scene at the playhead into two consecutive scenes. It returns false and
     * changes nothing when the index is out of range or the cut is too close to an edge. A
     * non-empty step is recorded through saveStepText before any change.
     */
    private boolean splitAtCurrentPosition(String step) {
        if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
            return false;
        }
        Scene scene = sceneList.get(currentSceneIndex);

        int[] timeArray = getSceneRange(currentSceneIndex);
        // Refuses the split when the playhead is within 100 of either end of the scene range, so
        // neither half can come out near-empty; the caller gets false and a toast.
        if (getCurrentPosition() - timeArray[0] <= 100 || timeArray[1] - getCurrentPosition() <= 100) {
            onToast(getString(R.string.error_split_no));
            return false;
        }

        if (!TextUtils.isEmpty(step)) {
            editController.saveStepText(step);
        }
        thumbLineGroup.setIndex(currentSceneIndex);

        int sceneDuration = timeArray[1] - timeArray[0];
        // Offset into the scene is turned into source time. For example, if toSeconds gives 2.0
        // and the media speed is 2, the cut falls 4.0 seconds into the trimmed source.
        float currentTime = TimeUtils.toSeconds(getCurrentPosition() - timeArray[0]);
        currentTime *= scene.getAllMedia().get(0).getSpeed();
        // Handle video with fast motion effect.
        MediaObject lastMedia = scene.getAllMedia().get(0);
        // When a source media is attached, the first media is swapped for the copy from MediaObjectHelper2.copyWithSrcMedia
        // before the split. The scene is pushed to the player so both halves come from that copy.
        SrcMedia srcMedia = MediaSourceResolver.resolve(lastMedia).getSrcMedia();
        if (srcMedia != null) {
            Log.e(tag, "split:srcMedia: " + srcMedia + " array:" + Arrays.toString(timeArray));
            Log.e(tag, "split: lastMedia:" + VirtualVideo.getMediaInfo(lastMedia.getMediaPath(), new VideoConfig()) + " >" + lastMedia);
            MediaObject copy = MediaObjectHelper2.copyWithSrcMedia(this, lastMedia);
            if (copy != null) {
                Log.e(tag, "split: " + currentTime + " >" + copy);
                scene.getAllMedia().remove(lastMedia);
                scene.getAllMedia().add(0, copy);
                virtualVideo.updateScene(scene);
                refreshPreview(true, null);
                onSceneChanged();
                // The copy's speed is applied on top of the earlier scaling. sceneDuration is an
                // int, so this compound assignment truncates the product back to an int.
                currentTime *= copy.getSpeed();
                sceneDuration *= copy.getSpeed();
                onToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
            }

        }

        // The copy must be taken before the transition is cleared below, so the second half keeps
        // the original outgoing transition and the first half ends without one.
        Scene newScene = scene.copy();

        MediaObject firstObject = scene.getAllMedia().get(0);
        scene.setTransition(null);
        MediaObject secondObject = newScene.getAllMedia().get(0);

        if (firstObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {//图片的特殊处理
            // Images have no trim range, so each half gets its share of the scene length as its
            // intrinsic duration instead.
            firstObject.setIntrinsicDuration(currentTime);
            secondObject.setIntrinsicDuration(TimeUtils.toSeconds(sceneDuration) - currentTime);

        } else {
            // Both halves share the cut point. For example, a trim of 1.0 to 6.0 cut at 2.0
            // becomes 1.0 to 3.0 and 3.0 to 6.0.
            firstObject.setTimeRange(firstObject.getTrimStart(), firstObject.getTrimStart() + currentTime);
            secondObject.setTimeRange(secondObject.getTrimStart() + currentTime, secondObject.getTrimEnd());
        }

        keyframeHelper.splitMediaAnimation(firstObject, secondObject);
        Object sceneTag = scene.getTag();
        if (sceneTag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) sceneTag;
            MediaObject background = scene.getBackground();
            float bgBlur = param.getBgBlur();
            // A blur of -1 means no blurred background. Otherwise the background is trimmed to
            // match the first half, and a muted copy is trimmed to match the second half.
            if (bgBlur != -1f && background != null) {
                background.setTimeRange(firstObject.getTrimStart(), firstObject.getTrimEnd());
                ExtSceneParam extSceneParam = (ExtSceneParam) newScene.getTag();
                // Creates a param on the new scene when it has none, so the blur value can be
                // carried over.
                if (extSceneParam == null) {
                    extSceneParam = new ExtSceneParam();
                    newScene.setTag(extSceneParam);
                }
                extSceneParam.setBgBlur(bgBlur);
                MediaObject copy = background.copy();
                copy.setTimeRange(secondObject.getTrimStart(), secondObject.getTrimEnd());
                copy.setAudioMute(true);
                newScene.setBackground(copy);
            }
        }


        // A transition may last at most half of its scene.
        Transition transition = newScene.getTransition();
        if (transition != null) {
            // Caps the transition at half of the shortened scene. For example, a 2 s transition on
            // a 3 s half becomes 1.5 s.
            transition.setDuration(Math.min(transition.getDuration(), newScene.getDuration() / 2.0F));
            newScene.setTransition(transition);
        }

        if (currentSceneIndex > 0) {
            Scene headScene = sceneList.get(currentSceneIndex - 1);
            Transition headTransition = headScene.getTransition();
            if (headTransition != null) {
                // The previous scene's transition runs into the now shorter first half, so it is
                // capped the same way.
                headTransition.setDuration(Math.min(headTransition.getDuration(), scene.getDuration() / 2.0F));
                headScene.setTransition(headTransition);
            }
        }
        // The first half stays at the current index and the second half is inserted right after
        // it, which shifts every later scene up by one.
        sceneList.set(currentSceneIndex, scene);
        sceneList.add(currentSceneIndex + 1, newScene);
        onSceneChanged();
        setEditing(true);
        setEditorState(1);
        editMenuFragment.updateTransitionVisibility();
        return true;
    }

    private void stopPlayback() {
        // Nothing is done before the player view exists.
        if (videoView == null) {
            return;
        }
        videoView.stop();
        playButton.setBackgroundResource(R.drawable.pad_btn_edit_play);
    }

    private void demandStartLoadPicture(boolean isAdd) {
        if (isAdd)
            thumbLineGroup.startLoadPictureSeek();
        else
            thumbLineGroup.startLoadPicture(2);

    }









    @SuppressLint("InlinedApi")
    private void toggleFullScreen() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        if (!isFullScreen) {
            // The playing state is read before pausing, so playback can resume after the layout
            // change.
            boolean isPlaying = isPlaying();
            isFullScreen = true;
            fullScreen = true;
            onVideoPause();
            // Leaving a non-zero editor state first closes the open menu and returns to the main
            // menu, so no edit panel is hidden under the full-screen player.
            if (editController.getStep() != 0) {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    int back = menuProvider.onBackPressed();
                    if (back == 0) {
                        exitEdit(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    menuProvider.closeEditMenu();
                }
                onMenuBack();
            }
            if (CoreUtils.hasIceCreamSandwich()) {
                // Immersive full screen without status and navigation bars.
                int options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                rootView.setSystemUiVisibility(options);
            }

            lp.setMargins(0, 0, 0, 0);
            bottomMenuLayout.setLayoutParams(lp);
            $(R.id.titlebar_layout).setVisibility(View.GONE);
            $(R.id.rl_play).setVisibility(View.GONE);
            $(R.id.rl_menu).setVisibility(View.GONE);
            $(R.id.rl_menu2).setVisibility(View.GONE);
            $(R.id.fragment).setVisibility(View.GONE);
            $(R.id.hsv_menu).setVisibility(View.GONE);
            $(R.id.ll_full_screen).setVisibility(View.VISIBLE);
            currentTimeText3.setText(getTime(totalDuration));
            // Progress is position over total duration, scaled to the bar. For example, 5000 of
            // 20000 with a max of 100 gives 25.
            progressSeekBar.setProgress((int) (getCurrentPosition() * 1.0f / totalDuration * progressSeekBar
                    .getMax()));
            if (isPlaying) {
                onVideoStart();
            }
        } else {
            isFullScreen = false;
            fullScreen = false;
            lp.setMargins(UiSizeConfig.menuMarginLeft, 0, 0, 0);
            bottomMenuLayout.setLayoutParams(lp);
            $(R.id.btnExport).setVisibility(View.VISIBLE);
            $(R.id.btnTemplate).setVisibility(View.VISIBLE);
            if (CoreUtils.hasIceCreamSandwich()) {
                // Leaving full screen keeps only the layout flag, which brings back the status and
                // navigation bars.
                int options = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                rootView.setSystemUiVisibility(options);
            }
            $(R.id.titlebar_layout).setVisibility(View.VISIBLE);
            $(R.id.rl_play).setVisibility(View.VISIBLE);
            $(R.id.rl_menu).setVisibility(View.VISIBLE);
            $(R.id.rl_menu2).setVisibility(View.VISIBLE);
            $(R.id.fragment).setVisibility(View.VISIBLE);
            $(R.id.hsv_menu).setVisibility(View.VISIBLE);
            $(R.id.ll_full_screen).setVisibility(View.GONE);

            // Playback always stays paused after leaving full screen, whatever the state before.
            onVideoPause();
        }
        // Redraws the player for the new container size in both directions.
        videoView.refresh();
    }

    private void showCropFragment(int type, Scene scene, boolean isVideo) {

        $(R.id.ll_crop).setVisibility(View.VISIBLE);
        if (type == 1) {
            cropFragment = CropFragment.newInstanceWithRotation(scene, isVideo, scene.getAllMedia().get(0).getShowAngle());
        } else if (type == 2) {
            // Type 2 ignores the scene argument and crops the current scene. It passes the video
            // aspect and the playhead offset within that scene in seconds.
            cropFragment = CropFragment.newInstanceWithCropAsp(
                    getCurrentScene(),
                    (videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight()),
                    TimeUtils.toSeconds(getCurrentPosition() - getSceneRange(currentSceneIndex)[0]),
                    drag_view.isLockAngle(),
                    getCurrentScene().getAllMedia().get(0).getShowAngle());
        } else if (type == 3) {
            cropFragment = CropFragment.newInstance(scene, true, Boolean.TRUE, (videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight()));
        } else if (type == 4) {
            // Type 4 passes an aspect of 0, while type 3 uses the player's video aspect.
            cropFragment = CropFragment.newInstance(scene, true, Boolean.FALSE, 0.0f);
        }
        // The callback carries the type, so closeCropThen can tell which flow opened the crop.
        cropFragment.setCallback((newScene, path) -> closeCropThen(type, newScene, path));
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_crop, cropFragment).commitAllowingStateLoss();
    }

    private void resetEditState() {
        editController.commitEditor();
    }






    /**
     * Toggles reverse playback of the selected clip. State 1 works on the main track scene, and
     * state 5 works on the selected PIP. Anything other than a video only shows a toast.
     */
    private void reverseCurrentMedia() {
        IPip preInsertPip = null;
        int state = editController.getStep();
        if (state == 1) {
            Scene scene = getCurrentScene();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            if (mediaObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
                onToast(R.string.fix_video);
                return;
            }
            onVideoPause();
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb.getVideoObjectPack() == null) {
                showReplaceDialog(scene);
            } else {
                VideoObjectPack videoObjectPack = videoOb.getVideoObjectPack();
                MediaObject objectPack = videoObjectPack.mediaObject;
                VideoOb objectPackTag = (VideoOb) objectPack.getTag();
                float playStartRealTime, playEndRealTime;
                if (!videoObjectPack.isReverse) {
                    // In the forward direction, the current range must lie inside the range the
                    // pack was built for. Otherwise the replace dialog is shown and nothing
                    // changes.
                    if (videoOb.rStart < videoObjectPack.originReverseStartTime) {
                        showReplaceDialog(scene);
                        return;
                    }
                    if (videoOb.rEnd > videoObjectPack.originReverseEndTime) {
                        showReplaceDialog(scene);
                        return;
                    }
                    // Maps the current range onto the opposite playback direction measured from
                    // originReverseEndTime. For example, with an end of 10, rStart 2 and rEnd 5,
                    // the result is 5 to 8.
                    playStartRealTime = videoObjectPack.originReverseEndTime - videoOb.rEnd;
                    playEndRealTime = videoObjectPack.originReverseEndTime - videoOb.rStart;
                } else {
                    playStartRealTime = videoObjectPack.originReverseEndTime - videoOb.rEnd;
                    playEndRealTime = videoObjectPack.originReverseEndTime - videoOb.rStart;
                }
                // The current media is copied with its pack cleared, then stored in a new pack
                // with isReverse flipped, so the next call can switch back to it.
                MediaObject copy = mediaObject.copy();
                VideoOb copyTag = (VideoOb) copy.getTag();
                copyTag.setVideoObjectPack(null);
                objectPack.setSpeed(mediaObject.getSpeed());
                objectPackTag.rStart = playStartRealTime;
                objectPackTag.rEnd = playEndRealTime;
                // Timeline positions are real times divided by speed and truncated to int. For
                // example, 5.0 at speed 2 gives 2.
                objectPackTag.nStart = (int) (playStartRealTime / objectPack.getSpeed());
                objectPackTag.nEnd = (int) (playEndRealTime / objectPack.getSpeed());
                objectPackTag.setCropMode(videoOb.getCropMode());
                objectPackTag.setVideoObjectPack(new VideoObjectPack(copy, !videoObjectPack.isReverse,
                        videoObjectPack.originReverseStartTime, videoObjectPack.originReverseEndTime));
                // The source range is offset by TStart, so the real times stay relative to that
                // start.
                objectPack.setTimeRange(objectPackTag.rStart
                        + objectPackTag.TStart, objectPackTag.rEnd + objectPackTag.TStart);
                ReverseMediaHelper.copyAttributes(objectPack, copy);

                Scene newScene = new Scene();
                newScene.addMedia(objectPack);
                newScene.setTransition(scene.getTransition());
                Object obj = objectPack.getTag();
                if (obj instanceof VideoOb) {
                    VideoOb forView = (VideoOb) obj;
                    forView.setVideoObjectPack(null);
                }
                obj = scene.getTag();
                if (obj instanceof ExtSceneParam) {
                    ExtSceneParam param = (ExtSceneParam) obj;
                    int color = param.getColor();
                    float bgBlur = param.getBgBlur();
                    String bgPath = param.getBgPath();
                    ExtSceneParam newParam = new ExtSceneParam();
                    newParam.setAngle(param.getAngle());
                    newParam.setBgPath(bgPath);
                    newParam.setBgBlur(bgBlur);
                    newParam.setColor(color);
                    newScene.setTag(newParam);
                    MediaObject background = scene.getBackground();
                    // The background is rebuilt with blur first, then a solid colour, then an
                    // image path. -1 marks an unset blur or colour.
                    if (bgBlur != -1f && null != background) {
                        try {
                            MediaObject foregroundObject = newScene.getAllMedia().get(0);
                            MediaObject blurBackground = new MediaObject(foregroundObject.getMediaPath());
                            TimeUtils.applyBlurBackground(foregroundObject, blurBackground, bgBlur, playerContainer.getWidth(), playerContainer.getHeight());
                            newScene.setBackground(blurBackground);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (color != -1) {
                        newScene.setBackground(color);
                    } else if (!TextUtils.isEmpty(bgPath)) {
                        try {
                            MediaObject backgroundMedia = new MediaObject(this, bgPath);
                            backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            backgroundMedia.setAudioMute(true);
                            newScene.setBackground(backgroundMedia);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The display position is copied either as four corner points or as a rectangle,
                // whichever the old media used.
                if (!mediaObject.isShowByRectF()) {
                    newScene.getAllMedia().get(0).setShowPointFs(mediaObject.getLt(),
                            mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                } else {
                    newScene.getAllMedia().get(0).setShowRectF(mediaObject.getShowRectF());
                }
                //修改UI操作
                editController.saveStepText(getString(R.string.edit_menu_upside_down));
                sceneList.set(currentSceneIndex, newScene);
                setEditing(true);
                setEditorState(1);
            }
        } else if (state == 5) {
            //画中画
            TimeDataInfo<Object> object = dataGroupView.getCurrentData();
            if (object == null) {
                return;
            }
            CollageInfo collageInfo = editController.getCollage(object.getIndex());
            if (collageInfo == null) {
                return;
            }
            MediaObject mediaObject = collageInfo.getMediaObject();
            if (mediaObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
                onToast(R.string.fix_video);
                return;
            }
            onVideoPause();
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            // A PIP clip without a prepared pack goes to the collage editor. A missing tag is
            // created first, so that editor always finds a VideoOb on the media.
            if (videoOb == null || videoOb.getVideoObjectPack() == null) {
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                    mediaObject.setTag(videoOb);
                }
                showCollageEditor(collageInfo);
                return;
            }
            VideoObjectPack videoObjectPack = videoOb.getVideoObjectPack();
            MediaObject objectPack = videoObjectPack.mediaObject;
            VideoOb objectPackTag = (VideoOb) objectPack.getTag();
            float playStartRealTime, playEndRealTime;
            if (!videoObjectPack.isReverse) {
                if (videoOb.rStart < videoObjectPack.originReverseStartTime) {
                    showCollageEditor(collageInfo);
                    return;
                }
                if (videoOb.rEnd > videoObjectPack.originReverseEndTime) {
                    showCollageEditor(collageInfo);
                    return;
                }
                playStartRealTime = videoObjectPack.originReverseEndTime - videoOb.rEnd;
                playEndRealTime = videoObjectPack.originReverseEndTime - videoOb.rStart;
            } else {
                playStartRealTime = videoObjectPack.originReverseEndTime - videoOb.rEnd;
                playEndRealTime = videoObjectPack.originReverseEndTime - videoOb.rStart;
            }
            MediaObject copy = mediaObject.copy();
            VideoOb copyTag = (VideoOb) copy.getTag();
            copyTag.setVideoObjectPack(null);
            objectPack.setSpeed(mediaObject.getSpeed());
            objectPackTag.rStart = playStartRealTime;
            objectPackTag.rEnd = playEndRealTime;
            objectPackTag.nStart = (int) (playStartRealTime / objectPack.getSpeed());
            objectPackTag.nEnd = (int) (playEndRealTime / objectPack.getSpeed());
            objectPackTag.setCropMode(videoOb.getCropMode());
            objectPackTag.setVideoObjectPack(new VideoObjectPack(copy, !videoObjectPack.isReverse,
                    videoObjectPack.originReverseStartTime, videoObjectPack.originReverseEndTime));
            objectPack.setTimeRange(objectPackTag.rStart
                    + objectPackTag.TStart, objectPackTag.rEnd + objectPackTag.TStart);
            ReverseMediaHelper.copyAttributes(objectPack, copy);
            Object obj = objectPack.getTag();
            if (obj instanceof VideoOb) {
                VideoOb forView = (VideoOb) obj;
                forView.setVideoObjectPack(null);
            }

            // Keeps the new media at the same place on the timeline as the one it replaces.
            objectPack.setTimelineRange(copy.getTimelineFrom(), copy.getTimelineTo());
            DataManager.removeCollage(virtualVideo, collageInfo);
            collageInfo.setMedia(objectPack, null);
            collageInfo.getMediaObject().refresh();
            // The collage is reinserted before the PIP that followed it, which keeps the list
            // order. The last item gets null.
            int index = editController.getPipList().indexOf(object);
            if (index >= 0 && index < editController.getPipList().size() - 1) {
                preInsertPip = editController.getPipList().get(index + 1);
            }
            DataManager.upInsertCollage(virtualVideo, collageInfo, preInsertPip);
            setEditorState(5);
        }
    }


    private void handleKeyframeEdit() {
        int type = editController.getStep();
        TimeDataInfo<Object> object = dataGroupView.getCurrentData();
        if (type == 3) {
            if (object != null) {
                effectHandler.refreshSelected(false);
                // Data of type 30 only enters state 30 when findWordAt finds it. Any other type enters
                // state 31.
                if (object.getType() == 30) {
                    if (editController.findWordAt(object.getIndex()) != null) {
                        setEditorState(30);
                    }
                }else {
                    setEditorState(31);
                }
            }
            // The data view is redrawn only while the menu fragment is shown.
            if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                dataGroupView.invalidate();
            }
        } else if (type == 5) {
            if (object != null && editController.getCollage(object.getIndex()) != null) {
                menuProvider.restartPlayerIfNeeded();
            }
        } else if (type == 1) {
            editController.saveStep(getString(R.string.edit_menu_keyframe), 1);
            updateKeyframe(false);
        } else if (type == 4) {
            if (null != object) {
                editController.saveStep(getString(R.string.edit_menu_keyframe), object.getType());
                // In state 4, the selected data is taken to be a SoundInfo.
                SoundInfo soundInfo = (SoundInfo) object.getData();
                keyframeHelper.updateSoundMixPoints(soundInfo, false);
                setEditing(false);
                dataGroupView.invalidate();
            }
        }
    }

    private ShortVideoInfoImp restoreShortVideo(MediaObject previewMedia) {
        ShortVideoInfoImp data = null;
        int shortVideoId = -1;
        // While dragging, the template result is returned and no draft is looked up.
        if (isDragging) {
            return applyTemplate(templateInfo);
        }
        // -1 means no draft. A draft id that is not found closes the activity and returns null.
        shortVideoId = getIntent().getIntExtra("intent_extra_short_id", -1);
        if (shortVideoId != -1) {
            data = DraftManager.getInstance().queryOne(shortVideoId);
            if (data == null) {
                finish();
                return null;
            }
            data.restoreData(this);
        }
        if (data != null) {
            ArrayList<Scene> scene = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            // A scene list passed in the intent takes precedence over the draft's own scenes.
            if (scene != null) {
                sceneList = scene;
            } else {
                sceneList.clear();
                sceneList.addAll(data.getSceneList());
            }
            editController.applyShortVideoInfo(data);
            exportConfig = data.getExportConfiguration();
            uiConfig = data.getUIConfiguration();
            // If either config is missing, both are replaced from the SDK and written back, so the
            // draft always carries a matching pair.
            if (uiConfig == null || exportConfig == null) {
                exportConfig = SdkEntry.getSdkService().getExportConfig();
                uiConfig = SdkEntry.getSdkService().getUIConfig();
                data.setUIConfiguration(uiConfig);
                data.setExportConfiguration(exportConfig);
            }
        } else {
            // Without a draft, a single preview media becomes a one-scene project; otherwise the
            // scenes come from the intent.
            if (previewMedia != null) {
                // 创建场景并添加媒体
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(previewMedia);
                sceneList.add(scene);
            } else {
                sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            }
            editController.setProportion(getIntent().getFloatExtra("extra_media_proportion", 0f));
            exportConfig = SdkEntry.getSdkService().getExportConfig();
            uiConfig = SdkEntry.getSdkService().getUIConfig();
        }
        return data;
    }

    private void openEditMenu(int menuId, int subMenuId) {
        editMenuFragment.onMenuOpen(menuId, subMenuId);
    }


    private void trimDataEdge(boolean trimStart) {
        TimeDataInfo<Object> item = dataGroupView.getCurrentData();
        if (item == null)
            return;
        editController.saveStepWithType(item.getType());
        int[] range;
        if (trimStart) {
            // Trimming the start needs at least 100 ms kept before the end: with the end at 5000,
            // a playhead at 4950 is refused.
            if (getCurrentPosition() >= item.getTimelineEnd() - 100) {
                return;
            }
            // judgmentCorrect may move the requested bounds. Its result holds the timeline start
            // and end in [0] and [1], and the left and right draw bounds in [2] and [3].
            range = dataGroupView.judgmentCorrect(
                    true, dataGroupView.getIndex(), getCurrentPosition(), item.getTimelineEnd());
        } else {
            // Trimming the end needs the playhead at least 100 ms after the start.
            if (getCurrentPosition() < item.getTimelineStart() + 100) {
                return;
            }
            range = dataGroupView.judgmentCorrect(
                    false, dataGroupView.getIndex(), item.getTimelineStart(), getCurrentPosition());
        }
        item.setTimeLine(range[0], range[1]);

        // The row is set by the track level: level 2 spans 2 to 3 times trackIconSmallHeight.
        item.setShowRectF(range[2],
                item.getLevel() * UiSizeConfig.trackIconSmallHeight,
                range[3],
                (item.getLevel() + 1) * UiSizeConfig.trackIconSmallHeight);

        item.apply(false);
        setEditorState(item.getType());
        dataGroupView.invalidate();
        updateSegmentButtons(item, trimStart);
        if (trimStart) {
            // Warns when the corrected start ended up after the playhead.
            if (item.getTimelineStart() > getCurrentPosition()) {
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
            prevPositionButton.setEnabled(false);
        } else {
            // Warns when the corrected end ended up before the playhead.
            if (item.getTimelineEnd() < getCurrentPosition()) {
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
            nextPositionButton.setEnabled(false);
        }

    }

    private void setupDragViews() {
        dragMediaView = $(R.id.drag_media);
        dragBorderView = $(R.id.dbl_view);
        menuProvider.setDragBorderLineView(dragBorderView);//设置虚线框
        dragView = $(R.id.drag_sticker);
        faceView = $(R.id.face_sticker);
        effectHandler.bindDragView(dragView, dragBorderView, this);
        effectHandler.setFaceView(faceView);
        effectHandler.setEditCallback(new OverlayEditController.EditActionCallback() {
            @Override
            public void onShowChanged(boolean shown) {
                keyframeMenu.setEnabled(shown);
            }

            @Override
            public void onEditRequested(boolean isSubtitle) {
                if (isSubtitle) {
                    menuProvider.toggleSubtitle(true);
                } else {
                    menuProvider.editSticker();
                }
            }

            @Override
            public void onDelete() {
                onDeleteClick();
            }

            @Override
            public void onTap(float x, float y) {
                if (!onEmptyClick(x, y)) {
                    selectById(-1);
                }
            }

            @Override
            public void onRefresh() {
                dataGroupView.invalidate();
            }
        });
        // Drag handling for the media overlay, with centre snapping and guide lines.
        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            // Snapping applies within 6 dp of the centre and within 1000 ms of the last unsnapped
            // move.
            final int snapDistance = CoreUtils.dpToPixel(6);
            final int snapInterval = 1000;
            final RectF showRect = new RectF();
            boolean wasXCentered = false;
            boolean wasYCentered = false;
            long lastXSnapTime = 0;
            long lastYSnapTime = 0;

            @Override
            public float getWidth() {
                return playerContainer.getWidth();
            }

            @Override
            public float getHeight() {
                return playerContainer.getHeight();
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> points, float angle) {
                if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                    return false;
                }
                if (null == points || points.size() < 3) {
                    return false;
                }
                PointF lt = points.get(0);
                PointF rt = points.get(1);
                PointF rb = points.get(2);
                PointF lb = points.get(3);
                Scene scene = sceneList.get(currentSceneIndex);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                int width = playerContainer.getWidth();
                int height = playerContainer.getHeight();
                // Points arrive as lt, rt, rb, lb but setShowPointFs takes lt, rt, lb, rb, so the
                // last two swap here. Each coordinate becomes a fraction of the player: x 540 in a
                // 1080-wide player is 0.5.
                mediaObject.setShowPointFs(
                        new PointF(lt.x / width, lt.y / height),
                        new PointF(rt.x / width, rt.y / height),
                        new PointF(lb.x / width, lb.y / height),
                        new PointF(rb.x / width, rb.y / height));
                // The view's angle has the opposite sign to the media's; updateDragView negates it
                // back.
                mediaObject.setShowAngle((int) -angle);
                Object tag = scene.getTag();
                // An existing scene param gets its blurred background recomputed for the new
                // placement; otherwise a fresh param is attached.
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam sceneParam = (ExtSceneParam) tag;
                    TimeUtils.applyBlurBackground(mediaObject, scene.getBackground(), sceneParam.getBgBlur(), (int) getWidth(), (int) getHeight());
                } else {
                    tag = new ExtSceneParam();
                    scene.setTag(tag);
                }
                ExtSceneParam param = (ExtSceneParam) tag;
                param.setAngle((int) -angle);
                List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
                // With keyframes, the edit is written into the keyframes and the timeline markers
                // are redrawn; without them, refresh applies the static placement.
                if (animGroupList != null && animGroupList.size() > 0) {
                    int[] sceneRange = getSceneRange(currentSceneIndex);
                    keyframeHelper.syncMediaKeyFrame(mediaObject, sceneRange, true);
                    keyframeHelper.refreshMediaView(getCurrentPosition(), mediaObject, sceneRange, dragMediaView);
                    thumbLineGroup.freshKeyframe(currentSceneIndex);
                } else {
                    mediaObject.refresh();
                }
                return true;
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                // Converts the pixel rect into fractions of the player, e.g. 270..810 in a
                // 1080-wide player becomes 0.25..0.75.
                showRect.set(rect.left / playerContainer.getWidth(), rect.top / playerContainer.getHeight(),
                        rect.right / playerContainer.getWidth(), rect.bottom / playerContainer.getHeight());
                PointF center = dragMediaView.getCenter();

                boolean isXCenter = Math.abs(center.x - dragMediaView.getWidth() / 2) < snapDistance;
                // true 表示未发生吸附
                boolean tag;
                // Snapping to the horizontal centre only happens while the last unsnapped move is
                // less than snapInterval old. A centred rect of width 0.4 becomes left (1-0.4)/2 =
                // 0.3 and right (1+0.4)/2 = 0.7. If a centred drag lasts longer than the interval,
                // one move goes through unsnapped and refreshes the timestamp.
                if (isXCenter && System.currentTimeMillis() - lastXSnapTime < snapInterval) {
                    showRect.set((1 - showRect.width()) / 2, showRect.top,
                            (showRect.width() + 1) / 2, showRect.bottom);
                    dragMediaView.setMoveShowRect(
                            showRect.left * playerContainer.getWidth(),
                            showRect.top * playerContainer.getHeight(),
                            showRect.right * playerContainer.getWidth(),
                            showRect.bottom * playerContainer.getHeight()
                    );
                    tag = false;
                } else {
                    lastXSnapTime = System.currentTimeMillis();
                    tag = true;
                }
                dragBorderView.drawHorLine(isXCenter);

                boolean isYCenter = Math.abs(center.y - dragMediaView.getHeight() / 2) < snapDistance;
                // Same rule on the vertical axis: a height of 0.5 gives top 0.25 and bottom 0.75.
                // This branch only ever sets tag to false, so a vertical miss keeps whatever the
                // horizontal step decided.
                if (isYCenter && System.currentTimeMillis() - lastYSnapTime < snapInterval) {
                    showRect.set(showRect.left, (1 - showRect.height()) / 2,
                            showRect.right, (showRect.height() + 1) / 2);
                    dragMediaView.setMoveShowRect(
                            showRect.left * playerContainer.getWidth(),
                            showRect.top * playerContainer.getHeight(),
                            showRect.right * playerContainer.getWidth(),
                            showRect.bottom * playerContainer.getHeight()
                    );
                    tag = false;
                } else {
                    lastYSnapTime = System.currentTimeMillis();
                }
                dragBorderView.drawVerLine(isYCenter);
                // Vibrates only when a move enters a centre zone, not on every move while it stays
                // inside.
                if ((isXCenter && !wasXCentered) || (isYCenter && !wasYCentered)) {
                    TimeUtils.vibrate(PadEditActivity.this);
                }

                this.wasXCentered = isXCenter;
                this.wasYCentered = isYCenter;

                if (currentSceneIndex >= 0 && currentSceneIndex < sceneList.size()) {
                    Scene scene = sceneList.get(currentSceneIndex);
                    MediaObject mediaObject = scene.getAllMedia().get(0);

                    List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
                    if (animGroupList != null && animGroupList.size() > 0) {
                        // Media with keyframes get the rect through updateMediaRect instead of a
                        // fixed rect and angle.
                        updateMediaTransform(angle, this.showRect);
                    } else {
                        mediaObject.setShowAngle((int) -angle);
                        mediaObject.setShowRectF(showRect);
                    }
                    Object sceneTag = scene.getTag();
                    ExtSceneParam param;
                    if (sceneTag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) sceneTag;
                        TimeUtils.applyBlurBackground(mediaObject, scene.getBackground(), param.getBgBlur(),
                                (int) getWidth(), (int) getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setAngle((int) -angle);
                    param.setMediaShowRectF(showRect);

                    if (animGroupList != null && animGroupList.size() > 0) {
                        int[] sceneRange = getSceneRange(currentSceneIndex);
                        keyframeHelper.syncMediaKeyFrame(mediaObject, sceneRange, true);
                        keyframeHelper.refreshMediaView(getCurrentPosition(), mediaObject, sceneRange, dragMediaView);
                        thumbLineGroup.freshKeyframe(currentSceneIndex);
                    } else {
                        mediaObject.refresh();
                    }

                }
                return tag;
            }

            @Override
            public void onDown() {
                editController.saveStepText(getString(R.string.prompt_adjust_show));
                // Cleared so that the first centred move of a new drag vibrates again.
                wasXCentered = false;
                wasYCentered = false;
                onVideoPause();
            }

            @Override
            public void onTouchUp() {
                // Hides the guide lines left over from the last centred move.
                dragBorderView.drawHorLine(false);
                dragBorderView.drawVerLine(false);
                setEditorState(1);
                updateKeyframe(true);
            }

            @Override
            public void onDelete() {
            }

            @Override
            public void onClick(float x, float y) {
            }
        });
    }

    /**
     * Views are bound before the listeners and drag views are set up, and every scene's first
     * media is added before refreshTimeline runs.
     */
    private void initEditor(ShortVideoInfoImp data) {
        initView();
        setupTimelineListeners();
        setupDragViews();
        updatePreviewSize();
        refreshAspectRatio();
        for (Scene scene : sceneList) {
            MediaObject object = scene.getAllMedia().get(0);
            addClipToScene(object, 0, null);
        }
        showPipTrack();
        // Posted so it runs after the drag view has been laid out: the editor starts outside the
        // clip's drag mode.
        dragMediaView.post(() -> showDragMedia(false));
        if (data != null) {
            // An ending clip is appended only for a draft that has one and whose file still
            // exists; it joins the timeline through addEnding, after the loop above.
            if (data.isEnding() && FileUtils.isExist(pendingPath)) {
                try {
                    MediaObject mediaObject = new MediaObject(this, pendingPath);
                    editController.setEndingMediaSilently(mediaObject);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    sceneList.add(scene);
                    thumbLineGroup.addEnding(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (data.isTemplate()) {
                MediaCoverInfo coverInfo = data.getCoverInfo();
                // Only a cover video that has not been changed schedules message 31.
                if (coverInfo != null && coverInfo.isCoverVideo() && !coverInfo.isChange()) {
                    uiHandler.sendEmptyMessageDelayed(31, 100);
                }
                isLoadingMedia = false;
            }
        }
        isLoadingMedia = true;
        isLoadingMedia = !uiConfig.hideExportTemplate;
        AnalyzerManager.getInstance().init(this);
        reloadPreview(false, false);
        setMenuEnabled(true);
        ((TextView) $(R.id.tv_save_and_exit)).setText(getString(R.string.vemultitrack_save_and_exit));
    }


    private void enterPipMode() {
        editController.setStep(5);
        editMenuFragment.onMenuSelected(4);
        showPipTrack();
        showEditMenuTitle(getString(R.string.edit_menu_pip));
        playerContainer.setVisibility(View.VISIBLE);
        // The album opens only when the list from getCollages() is empty.
        if (editController.getCollages().size() <= 0) {
            editMenuFragment.setNewPipBackground(true);
            albumLayout.setVisibility(View.VISIBLE);
            collageFragment.showAllTabs();
        }
    }

    private void addMediaToPreview(MediaObject mediaObject) {
        playButton.getBackground().setAlpha(255);
        progressText.setTextColor(getResources().getColor(R.color.pad_paly_color));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        // The scene background rect is only updated while the album is showing.
        if (albumLayout.getVisibility() == View.VISIBLE) {
            updateBackgroundRect(scene);
        }
        // Reloads the preview before the new scene is added and the video is rebuilt.
        reloadPreview(false, true);
        virtualVideo.addScene(scene);
        videoView.setPreviewAspectRatio(0);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        hideEditViews();
        togglePlay();

    }


    /**
     * 显示当前媒体区域
     */
    private void updateDragView(MediaObject mediaObject) {
        int width = playerContainer.getWidth();
        int height = playerContainer.getHeight();
        // Seconds measured from the start of the current scene, the same base as the frame times
        // compared below.
        float positionSeconds = (MiscUtils.ms2s(getCurrentPosition() -
                getSceneRange(currentSceneIndex)[0]));
        Object o = mediaObject.getTag();
        if (!(o instanceof VideoOb)) {
            return;
        }
        VideoOb ob = (VideoOb) o;
        MediaAnimParam animParam = ob.getAnimParam();
        if (animParam == null) {
            List<AnimationGroup> groupList = mediaObject.getAnimGroupList();
            if (groupList == null || groupList.size() <= 0) {
                // Media are placed either by a rect or by four corner points; each is sent to the
                // drag view in pixels.
                if (mediaObject.isShowByRectF()) {
                    RectF showRectF = mediaObject.getShowRectF();
                    // An empty rect is replaced with the full frame and stored, so later drags
                    // start from it.
                    if (showRectF.isEmpty()) {
                        showRectF = new RectF(0, 0, 1, 1);
                        mediaObject.setShowRectF(showRectF);
                        mediaObject.refresh();
                    }
                    RectF rectF = new RectF(showRectF.left * width,
                            showRectF.top * height,
                            showRectF.right * width,
                            showRectF.bottom * height);
                    dragMediaView.setData(rectF, -mediaObject.getShowAngle());
                } else {
                    ArrayList<PointF> list = new ArrayList<>();
                    list.add(new PointF(mediaObject.getLt().x * width, mediaObject.getLt().y * height));
                    list.add(new PointF(mediaObject.getRt().x * width, mediaObject.getRt().y * height));
                    list.add(new PointF(mediaObject.getRb().x * width, mediaObject.getRb().y * height));
                    list.add(new PointF(mediaObject.getLb().x * width, mediaObject.getLb().y * height));
                    dragMediaView.setData(list, -mediaObject.getShowAngle());
                }
            } else {
                // Media with keyframes but no anim param are placed by seeking to the current
                // position.
                setCurrentPosition(getCurrentPosition());
            }
        } else {
            int size = animParam.getList().size();
            lastPosition = 0;
            // Finds the last frame whose time is at or before the playhead. With frames at 0, 1
            // and 2 s and the playhead at 1.5 s, the loop stops at 2 and the index becomes 1. A
            // playhead before the first frame clamps to 0.
            while (lastPosition < size) {
                MediaAnimParam.IFrame iFrame = animParam.getList().get(lastPosition);
                if (iFrame.getAnimationObject().getAtTime() > positionSeconds) {
                    break;
                }
                lastPosition++;
            }
            lastPosition = Math.max(0, Math.min(size - 1, lastPosition - 1));
            MediaAnimParam.IFrame iFrame = animParam.getList().get(lastPosition);
            float angle = iFrame.getDstAngle();

            // Assumes the group's animation objects line up index for index with the anim param
            // frames.
            AnimationGroup animationGroup = (AnimationGroup) mediaObject.getAnimGroupList().get(0);
            AnimationObject animationObject = (AnimationObject)
                    (animationGroup.getAnimationObjectList().get(lastPosition));
            PointF lt0 = new PointF(animationObject.getLt().x * width,
                    animationObject.getLt().y * height);
            PointF rb0 = new PointF(animationObject.getRb().x * width,
                    animationObject.getRb().y * height);
            PointF c0 = new PointF((lt0.x + rb0.x) * .5f, (lt0.y + rb0.y) * .5f);
            Matrix matrix0 = new Matrix();
            // Rotates both corners about the rect centre by the frame's angle so the drag rect
            // matches what is drawn.
            matrix0.setRotate(-angle, c0.x, c0.y);

            float[] lt0Array = new float[2];
            float[] rb0Array = new float[2];
            matrix0.mapPoints(lt0Array, new float[]{lt0.x, lt0.y});
            matrix0.mapPoints(rb0Array, new float[]{rb0.x, rb0.y});

            RectF lastRect = new RectF(lt0Array[0], lt0Array[1], rb0Array[0], rb0Array[1]);

            // 获取某一动画表示
            AnimationObject objectAtTime = ob.getAnimParam().getList().get(lastPosition).getAnimationObject();
            PointF lt = new PointF(objectAtTime.getLt().x * width, objectAtTime.getLt().y * height);
            PointF rb = new PointF(objectAtTime.getRb().x * width, objectAtTime.getRb().y * height);
            PointF c = new PointF((lt.x + rb.x) * .5f, (lt.y + rb.y) * .5f);
            Matrix matrix = new Matrix();
            matrix.setRotate(-iFrame.getAngle(), c.x, c.y);
            float[] lta = new float[2];
            float[] rba = new float[2];
            matrix.mapPoints(lta, new float[]{lt.x, lt.y});
            matrix.mapPoints(rba, new float[]{rb.x, rb.y});
            Rect src = new Rect((int) lta[0], (int) lta[1], (int) rba[0], (int) rba[1]);
            // Pixel width of the rotated rect of the selected frame.
            scaleFactor = src.width();

            // The angle is passed relative to the media's own show angle.
            dragMediaView.setData(lastRect, angle - mediaObject.getShowAngle());
        }
    }

    /**
     * Places the drag overlay over the media. The media's rect and corner points are fractions
     * (0..1) of the preview, so each is scaled by the container's pixel size; for example, left
     * 0.25 in a 1080-wide container is 270 px.
     */
    private void setDragMediaData(MediaObject object) {

        int width = playerContainer.getWidth();
        int height = playerContainer.getHeight();
        if (object.isShowByRectF()) {
            RectF rectF = MediaShowRectHelper.getShowRect(object, width, height);
            // An empty computed rect falls back to the full frame and is written back to the media
            // so later reads agree.
            if (rectF.isEmpty()) {
                rectF = new RectF(0, 0, 1, 1);
                object.setShowRectF(rectF);
                object.refresh();
            } else {
                RectF showRectF = object.getShowRectF();
                // A non-empty rect already stored on the media takes precedence over the computed
                // one.
                if (showRectF != null && !showRectF.isEmpty()) {
                    rectF = showRectF;
                }
            }
            RectF showRect = new RectF(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
            dragMediaView.setData(showRect, -object.getShowAngle());
        } else {
            // Corners go clockwise from the top-left: lt, rt, rb, lb.
            final ArrayList<PointF> showOrderPoints = new ArrayList<>();
            showOrderPoints.add(new PointF(object.getLt().x * width, object.getLt().y * height));
            showOrderPoints.add(new PointF(object.getRt().x * width, object.getRt().y * height));
            showOrderPoints.add(new PointF(object.getRb().x * width, object.getRb().y * height));
            showOrderPoints.add(new PointF(object.getLb().x * width, object.getLb().y * height));
            dragMediaView.setData(showOrderPoints, -object.getShowAngle());
        }
    }

    private void loadShortVideoInfo(MediaObject object) {
        ShortVideoInfoImp localDraft = restoreShortVideo(object);
        // Without a draft, the duration limit is the sum of the scene durations.
        int maxVideoDuration = localDraft != null ? TimeUtils.toMs(localDraft.getDuration()) : sumSceneDurations();
        editController.setDuration(maxVideoDuration);
        // The aspect ratio still has to be applied when there is no draft or when the draft stores
        // a proportion of 0.
        needAspectRatioApply = localDraft == null || localDraft.getProportionAsp() == 0f;

        //处理current的宽高
        switch (uiConfig.videoProportion) {

            // Only a getProportion() of 0 is replaced: proportion 1 passes 1 and proportion 2 passes 16/9.
            // Any other proportion leaves it untouched.
            case 1:
                if (editController.getProportion() == 0) {
                    editController.setProportion(1f);
                }
                break;
            case 2:
                if (editController.getProportion() == 0) {
                    editController.setProportion(16f / 9);
                }
                break;
        }
        DraftManager.getInstance().setShortInfo(localDraft);
        // runOnUiThread makes this run on the main thread even when this method is called from
        // another thread.
        runOnUiThread(() -> initEditor(localDraft));
    }

    private void showProportion() {
        isBusy = true;
        menuProvider.showProportionFragment();
    }

    private void initPlayerControls() {
        fullPlayButton.setOnClickListener(v -> onPlayViewClick(v));
        $(R.id.btn_full).setOnClickListener(v -> onFullPlay(v));
        progressSeekBar.setHidePrompt();
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Multiplying by 1f first keeps the division in float. For example, progress
                    // 250 of max 1000 over a total of 8000 gives 2000, where integer division
                    // would give 0.
                    int dest = (int) (progress * 1f / progressSeekBar.getMax() * totalDuration);
                    seekTo(dest);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers whether playback was running before the pause, so releasing the thumb
                // resumes only in that case.
                isPlaying = isPlaying();
                onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    onVideoStart();
                }
                if (isPlaying()) {
                    // Removing first leaves only one delayed message 26 pending. It fires 5 s
                    // after the last drag ends while playing.
                    uiHandler.removeMessages(26);
                    uiHandler.sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });

        $(R.id.ll_full_screen).setOnClickListener(v -> toggleControls(v));
    }

    private void resetMediaPosition() {
        int param = editController.getStep();
        // Only getStep() values 1 and 8 reset the media position here; all other values hand off to the
        // menu and effect handlers.
        if (param != 1 && param != 8) {
            menuProvider.confirmPip();
            effectHandler.resetSelected();
        } else {
            // An out-of-range scene index returns without any change or tip.
            if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                return;
            }
            showEditTip(getString(R.string.reset), 36);
            // Only the first media of the scene is reset, so the scene must hold at least one.
            MediaObject mediaObject = sceneList.get(currentSceneIndex).getAllMedia().get(0);
            int width = playerContainer.getWidth();
            int height = playerContainer.getHeight();
            if (mediaObject.isShowByRectF()) {
                VideoOb videoOb = (VideoOb) mediaObject.getTag();
                if (videoOb != null) {
                    AnimInfo animInfo = videoOb.getAnimInfo();
                    MediaAnimParam animParam = videoOb.getAnimParam();
                    List<AnimationGroup> groups = mediaObject.getAnimGroupList();
                    if (animInfo != null && animParam != null
                            && groups != null && groups.size() >= 1) {
                        TimeUtils.resetAnimation(this, mediaObject, animParam, editController.getProportion());
                    }
                }
                RectF rectF = new RectF();
                RectF showRectF = mediaObject.getClipRectF();
                float nRatio;
                // The clip rect's shape wins over the source size, so a cropped media is fitted by
                // its cropped ratio.
                if (showRectF != null && !showRectF.isEmpty()) {
                    nRatio = showRectF.width() / showRectF.height();
                } else {
                    nRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
                }
                float mRatio = editController.getProportion();
                // fit the media into the frame by its aspect ratio
                if (nRatio > mRatio) {
                    // A 16:9 media (1.78) in a 1:1 frame gives nW 0.5625 and a centered band from
                    // 0.21875 to 0.78125 in height. A 9:16 media gives the same band in width.
                    float nW = mRatio / nRatio;
                    rectF.set(0, (1 - nW) / 2, 1, (nW + 1) / 2);
                } else {
                    float nW = nRatio / mRatio;
                    rectF.set((1 - nW) / 2, 0, (nW + 1) / 2, 1);
                }
                mediaObject.setShowAngle(0);

                mediaObject.setShowRectF(rectF);
                mediaObject.refresh();

                {
                    Object sceneTag = sceneList.get(currentSceneIndex).getTag();
                    // A tag of another type is replaced by a fresh ExtSceneParam, so the reset
                    // angle and rect are kept on the scene.
                    ExtSceneParam extSceneParam = sceneTag instanceof ExtSceneParam ? (ExtSceneParam) sceneTag : new ExtSceneParam();
                    if (!(sceneTag instanceof ExtSceneParam)) {
                        sceneList.get(currentSceneIndex).setTag(extSceneParam);
                    }
                    extSceneParam.setAngle(0);
                    extSceneParam.setMediaShowRectF(rectF);
                }

                RectF showRect = new RectF(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
                dragMediaView.setData(showRect, 0);
            } else {
                mediaObject.setShowAngle(0);
                // Full-frame corners with no rotation.
                mediaObject.setShowPointFs(new PointF(0, 0), new PointF(1.0f, 0), new PointF(0, 1.0f), new PointF(1.0f, 1.0f));

                final ArrayList<PointF> showOrderPoints = new ArrayList<>();
                showOrderPoints.add(new PointF(mediaObject.getLt().x * width, mediaObject.getLt().y * height));
                showOrderPoints.add(new PointF(mediaObject.getRt().x * width, mediaObject.getRt().y * height));
                showOrderPoints.add(new PointF(mediaObject.getRb().x * width, mediaObject.getRb().y * height));
                showOrderPoints.add(new PointF(mediaObject.getLb().x * width, mediaObject.getLb().y * height));
                dragMediaView.setData(showOrderPoints, 0);
            }

            // Runs after both branches so the keyframe update sees the reset position.
            updateKeyframe(true);
            setEditorState(1);
        }

    }

    private void initCollage() {
        backgroundView = $(R.id.bg_view);
        albumLayout = $(R.id.ll_gallery);
        if (collageFragment == null) {
            collageFragment = PadCollageFragment.newInstance();
        }
        collageFragment.setBackListener(() -> closeEditMenu());

        // Removing before adding keeps a repeated call from adding the same fragment twice, which
        // FragmentManager rejects. commitAllowingStateLoss lets both commits go through even after
        // the activity state is saved.
        getSupportFragmentManager().beginTransaction().remove(collageFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.ll_collage, collageFragment).show(collageFragment).commitAllowingStateLoss();
    }

    private void splitCurrent() {
        int para = editController.getStep();
        if (para == 5) {
            menuProvider.splitPip();
        } else if (para == 1) {

            // The thumbnail line's index decides the scene; an index outside the scene list aborts
            // the split.
            selectSceneAt(thumbLineGroup.getIndex());
            if (isSelectionOutOfRange()) {
                return;
            }
            splitAtCurrentPosition(getString(R.string.edit_menu_split));
        } else {

            TimeDataInfo<Object> core = dataGroupView.getCurrentData();
            if (core != null) {
                // A split needs at least 100 on each side of the playhead. For example, data
                // spanning 1000–5000 cannot be split at 1050 or at 4950.
                if (core.getTimelineEnd() - getCurrentPosition() < 100 || getCurrentPosition() - core.getTimelineStart() < 100) {
                    onToast(getString(R.string.error_split_no));
                    return;
                } else {

                    effectHandler.clearSelection();
                    showEditTip(getString(R.string.edit_menu_split), core.getType());
                    boolean needUpdateEffect = core.split();
                    if (core.getType() == 32 ||
                            core.getType() == 33 ||
                            core.getType() == 34 ||
                            core.getType() == 300) {
                        menuProvider.refreshCurrentFragment();
                    }
                    // When split() returns false, the edit state is reset here.
                    if (!needUpdateEffect) {
                        resetEditState();
                    }

                }

            }
        }

    }

    private void extractAudio(MediaObject selected) {
        String path = selected.getMediaPath();
        if (!selected.isHasAudio()) {
            onToast(getString(R.string.video_no_audio));
            return;
        }
        // The name is the text after the last '/'. A path with no slash is used whole, since
        // lastIndexOf returns -1.
        String name = path.substring(path.lastIndexOf("/") + 1);
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setName(name);
        soundInfo.setTrimStart(0);
        // The whole source is used: the trim runs from 0 to the media's full duration.
        soundInfo.setTrimEnd(TimeUtils.toMs(selected.getDuration()));

        int progress = thumbScrollView.getProgress();
        soundInfo.setStart(progress);
        int end = progress + soundInfo.getTrimEnd() - soundInfo.getTrimStart();
        // The end is clamped to the timeline. For example, a start of 3000 with 8000 of audio on a
        // 10000 timeline ends at 10000.
        soundInfo.setEnd((end > totalDuration) ? totalDuration : end);
        soundInfo.setId(TimeUtils.generateId());
        soundInfo.setPath(path);
        editController.addMusic(soundInfo, true);
        setEditing(false);

    }

    /**
     * editController is built first because menuProvider takes it in its constructor. The
     * callbacks read fields such as effectHandler when they run, so they see the later assignments
     * only if they run after this method returns.
     */
    private void initControllers() {
        editController = new EditDataHandler(this, $(R.id.btn_undo), $(R.id.btn_reduction));
        editController.setEditor(new EditDataHandler.EditorCallback() {
            private void invalidateDataGroup() {
                dataGroupView.invalidate();
            }

            @Override
            public void setScenes(ArrayList<Scene> scenes) {
                boolean lockSize = dragMediaView.isLockSize();
                boolean lockAngle = dragMediaView.isLockAngle();
                // Scenes are paired by index, so lock carry-over only runs when both lists have
                // the same length.
                boolean sameSize = sceneList.size() == scenes.size();
                if (sameSize && (lockSize || lockAngle)) {
                    for (int i = 0; i < scenes.size(); i++) {
                        Scene scene = scenes.get(i);
                        // Each scene is assumed to hold at least one media. get(0) throws on an
                        // empty list.
                        MediaObject media = scenes.get(i).getAllMedia().get(0);
                        MediaObject currentMedia = sceneList.get(i).getAllMedia().get(0);
                        if (media == null || currentMedia == null)
                            continue;
                        String path = media.getMediaPath();
                        String currentPath = currentMedia.getMediaPath();
                        // The first pair whose media paths differ ends the carry-over. Later
                        // scenes keep their own geometry.
                        if (!path.equals(currentPath)) {
                            break;
                        }
                        // The tag is created when missing, so the recorded angle and rect stay
                        // attached to the scene.
                        ExtSceneParam tag;
                        if (scene.getTag() instanceof ExtSceneParam) {
                            tag = (ExtSceneParam) scene.getTag();
                        } else {
                            tag = new ExtSceneParam();
                            scene.setTag(tag);
                        }
                        // First records the incoming scene's own angle and rect. The lock branches
                        // below overwrite them with the current scene's values.
                        tag.setAngle(media.getShowAngle());
                        tag.setMediaShowRectF(media.getShowRectF());

                        if (lockSize) {
                            media.setShowRectF(currentMedia.getShowRectF());
                            if (media.getAnimGroupList() != null && media.getAnimGroupList().size() > 0) {
                                updateMediaTransform(media.getAngle(), currentMedia.getShowRectF());
                            } else {
                                media.setShowRectF(currentMedia.getShowRectF());
                            }

                            media.refresh();
                            tag.setMediaShowRectF(currentMedia.getShowRectF());
                        }
                        if (lockAngle) {
                            media.setShowAngle(currentMedia.getShowAngle());
                            tag.setAngle(currentMedia.getShowAngle());
                            MediaObject background = scene.getBackground();
                            // The background follows the angle only when getBgBlur() is not -1 and
                            // a background exists.
                            if (tag.getBgBlur() != -1 && background != null) {
                                background.setShowAngle(TimeUtils.normalizeAngle(currentMedia.getShowAngle()));
                            }
                        }
                    }
                }
                // The list is replaced in place rather than reassigned, because getSceneList hands
                // out this same list object.
                sceneList.clear();
                sceneList.addAll(scenes);
                // The drag view is shown only while getStep() is 1, and only then does the menu go
                // back.
                setPanelVisible(editController.getStep() == 1);
                if (editController.getStep() == 1) {
                    onMenuBack();
                }
                thumbLineGroup.undoReduction(scenes);
            }

            @Override
            public void setEditorProportion(float pro) {
                onVideoPause();
                applyAspectRatio(pro);
                if (editMenuFragment != null) {
                    editMenuFragment.selectProportion(editController.getProportion());
                }
            }

            @Override
            public boolean isPlaying() {
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    editMenuFragment.resetBackgroundsForMode();
                    hideMenuFragment(true);
                    timeLineView.setIndex(-1);
                    effectHandler.clearSelection();
                    editMenuFragment.onLegacyMenuSelected(editController.getStep());
                }
                return true;
            }

            @Override
            public void setPlaybackEnabled(boolean enabled) {
                Log.e(tag, "onRefresh: " + enabled);
                setEditing(enabled);
            }

            @Override
            public FrameLayout getContainer() {
                return playerContainer;
            }

            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public int getPlayerPosition() {
                return getCurrentPosition();
            }

            @Override
            public void selectItem(int position) {
                PadEditActivity.this.selectById(position);
            }

            @Override
            public void refreshEditor(boolean timing) {
                // The audio layout may not exist yet when this fires, so it returns early.
                if (audioTrackLayout == null){
                    return ;
                }
                if (audioTrackLayout.getVisibility() == View.VISIBLE) {
                    dataGroupView.start(editController, null);
                }

            }

            @Override
            public void removeTimelineAt(int position, boolean selected) {
                if (selected) {
                    dataGroupView.setIndex(-1);
                    timeLineView.setIndex(-1);
                    updateEditMenu(-1, -1);
                    onVideoPause();
                } else {
                    updateDuration();
                    setEditing(false);
                    if (audioTrackLayout.getVisibility() == View.VISIBLE) {
                        dataGroupView.start(editController, null);
                    }
                    if (position == 1) {
                        reload(true);
                    } else if (position == 2) {
                        reload(false);
                    } else {
                        videoView.refresh();
                    }
                }
            }

            @Override
            public void refreshTimeline() {
                if (dataGroupView != null && editController.getStep() == 5) {
                    // May be reached off the UI thread. runOnUiThread runs at once when already on
                    // it and posts otherwise.
                    runOnUiThread(() -> invalidateDataGroup());
                }
            }

            @Override
            public void refreshCover() {
                if (thumbLineGroup != null) {
                    // Any pending message 29 is dropped before sending, so bursts of requests
                    // collapse into one.
                    uiHandler.removeMessages(29);
                    uiHandler.sendEmptyMessage(29);
                }
            }

            @Override
            public void onSeekTo(int timeMs, boolean forceRefresh) {
                PadEditActivity.this.onSeekTo(timeMs, forceRefresh);
            }

            @Override
            public void updateTimeData(TimeDataInfo item, int position) {
                if (audioTrackLayout.getVisibility() == View.VISIBLE) {
                    // A negative position or a null item only redraws the group without changing
                    // its data.
                    if (position < 0 || item == null){
                        dataGroupView.invalidate();
                    } else {
                        dataGroupView.setDataItem(item, position);
                    }
                }
            }
        });
        menuProvider = new EditMenuHandler(this, $(R.id.ll_root), editController,
                getSupportFragmentManager(),new EditMenuHandler.EditMenuHost() {
            // True when the media is turned by roughly 90 or 270 degrees.
            private boolean isVerticalAngle(MediaObject media) {
                // With the angle brought into 0..359, this returns true for 45..135 and 225..315, ends
                // included. Worked numbers: 100 gives |100-90| = 10, so true; 250 gives |160| >
                // 45, then 250-270 = -20, so true; 180 gives 90 and then -90, so false.
                int angle = TimeUtils.normalizeAngle(media.getShowAngle());
                if (Math.abs(angle - 90) > 45) {
                    angle -= 270;
                    if (Math.abs(angle) > 45) {
                        return false;
                    }
                }
                return true;
            }

            private void seekToInsertPosition() {
                seekAndRefresh(audioTrackIndex);
            }

            @Override
            public void segmentPerson() {
                showEditTip(getString(R.string.edit_menu_keying), 1);
                AnalyzerManager.getInstance().keyingSegment(PadEditActivity.this,
                        getCurrentScene().getAllMedia().get(0));
            }

            @Override
            public void toggleMute() {
                onSeparateAudioClick();
            }

            @Override
            public void applyCurrent() {
                TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                if (currentData == null) {
                    return;
                }
                if (currentData.getType() == 3002) {
                    WordInfoExt word = (WordInfoExt) currentData.getData();
                    String editorId = editController.getEditorId();
                    if (editorId != null && editorId.indexOf(getResources().getString(R.string.edit_menu_binding)) != -1) {
                        editController.commitEditor();
                    } else {
                        if (word.getCaption().getApplyScene() != null) {
                            editController.saveStep(getResources().getString(R.string.edit_menu_binding_un), 3002);
                        } else {
                            editController.saveStep(getResources().getString(R.string.edit_menu_binding), 3002);
                        }
                    }
                    // The scene is looked up by the caption's start time, and the result indexes
                    // sceneList directly, so it must lie within the list.
                    int index = findSceneIndexAt(TimeUtils.secondsToMs(word.getCaption().getStartTimeline()));
                    word.setApplyScene(sceneList.get(index), false);
                    setEditing(true);
                    editController.saveDraft(3002);
                } else if (currentData.getType() == 3001) {
                    WordTemplateInfo word = (WordTemplateInfo) currentData.getData();
                    String editorId = editController.getEditorId();
                    if (editorId != null && editorId.indexOf(getResources().getString(R.string.edit_menu_binding)) != -1) {
                        editController.commitEditor();
                    } else {
                        if (word.getCaption().getApplyScene() != null) {
                            editController.saveStep(getResources().getString(R.string.edit_menu_binding_un), 3001);
                        } else {
                            editController.saveStep(getResources().getString(R.string.edit_menu_binding), 3001);
                        }
                    }
                    int index = findSceneIndexAt(TimeUtils.secondsToMs(word.getCaption().getStartTimeline()));
                    word.setApplyScene(sceneList.get(index), false);
                    setEditing(true);
                    editController.saveDraft(3001);
                }
            }

            @Override
            public boolean hasSelection() {
                return isPositionValid(getCurrentPosition());
            }

            @Override
            public void stopPreview() {
                setPanelVisible(false);
            }

            @Override
            public void resetSelection() {
                setEditMenuEnabled(true);
            }

            @Override
            public void setLocked(boolean checked) {
                if (checked) {
                    TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                    if (currentData == null) {
                        return;
                    }
                    showEditTip(getString(R.string.prompt_switch_spindle), 38);
                    CollageInfo collage = editController.getCollage(currentData.getIndex());
                    editMenuFragment.onMenuSelected(4);
                    editController.removeCollage(collage, false);
                    menuProvider.isStickerLocked();
                    int pos = resolveCurrentSceneIndex();
                    // When getEndingMedia() is non-null, pos is capped at the last scene index, so
                    // getSceneRange(pos) gets an index that is in the list.
                    if (editController.getEndingMedia() != null && pos >= sceneList.size() - 1) {
                        pos = sceneList.size() - 1;
                    }
                    int[] range = getSceneRange(pos);
                    int insertTime;
                    // Decides whether the new scene goes before or after the scene under the
                    // playhead. The playhead is compared with the scene's midpoint (start +
                    // end) / 2. With a range of 2000..6000 and a position of 3000, which is
                    // below 4000, the scene is inserted at 2000 in front of it.
                    // Otherwise pos moves one step on and the insert time becomes the range end.
                    if (getCurrentPosition() < (range[0] + range[1]) / 2) {
                        insertTime = range[0];
                    } else {
                        pos++;
                        insertTime = range[1];
                    }
                    // Captured before the scene is added, so applyTransition receives the total from before the
                    // insert.
                    int total = totalDuration;
                    ArrayList<Scene> sceneArrayList = new ArrayList<>();
                    // Works on a copy, so the collage's own media object is left unchanged.
                    MediaObject src = collage.getMediaObject().copy();
                    boolean hidden = !collage.isVisible();
                    // For a hidden collage, alpha is set to 1 before it is copied into the tag, so
                    // the tag records full opacity and visible=false. The media is then set to 0,
                    // so the new scene stays invisible until it is shown again.
                    if (hidden) {
                        src.setAlpha(1.0f);
                        VideoOb tag = (VideoOb) src.getTag();
                        if (tag == null) {
                            tag = VideoOb.createVideoOb(src.getMediaPath());
                            src.setTag(tag);
                        }
                        tag.setVisible(!hidden);
                        tag.setAlpha(src.getAlpha());
                        src.setAlpha(0.0f);
                    }
                    src.setTimelineRange(0, 0);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(src);
                    applyDefaultMediaSettings(scene);
                    sceneArrayList.add(scene);
                    int duration = TimeUtils.secondsToMs(scene.getDuration());
                    // Inserted into sceneList before the thumbnail line gets the same list at the
                    // same pos, so both agree on indices.
                    sceneList.add(pos, scene);

                    VideoOb tag = (VideoOb) src.getTag();
                    if (tag != null) {
                        addClipToScene(scene.getAllMedia().get(0), tag.isExtPic, tag.getExtpic());
                    } else {
                        addClipToScene(scene.getAllMedia().get(0), 0, null);
                    }

                    thumbLineGroup.addSceneList(sceneArrayList, pos);
                    // Stores the start of the inserted scene. seekToInsertPosition reads this
                    // value later.
                    audioTrackIndex = getSceneRange(pos)[0];
                    thumbLineGroup.startLoadPicture(1);
                    editController.applyTransition(insertTime, total, duration);
                    // Posted rather than called directly, so the seek runs after the current UI
                    // pass, once the thumbnail line has taken the new scene.
                    thumbScrollView.post(() -> seekToInsertPosition());
                } else {
                    selectSceneAt(thumbLineGroup.getIndex());
                    // Nothing happens when the selection lies outside the scene list.
                    if (isSelectionOutOfRange()) {
                        return;
                    }
                    showEditTip(getString(R.string.prompt_switch_pip), 39);

                    boolean next;
                    // The main track must keep at least one scene after the removal, or two when
                    // getEndingMedia() is non-null. Otherwise the move is refused with a toast.
                    if ((sceneList.size() > 1 && editController.getEndingMedia() == null) || (editController.getEndingMedia() != null && sceneList.size() > 2)) {
                        next = true;
                    } else {
                        next = false;
                    }
                    if (!next) {
                        onToast(getString(R.string.error_switch));
                        return;
                    }
                    // Read before the scene is removed. The range is reused below for the
                    // collage's timeline span and for the seek target.
                    int[] range = getSceneRange(currentSceneIndex);
                    editController.applyEffect(range[0], range[1], 0, range[1], totalDuration, range[0] - range[1]);
                    // Scenes are removed from sceneList and thumbLineGroup at the same index, so
                    // the two stay aligned.
                    Scene scene = sceneList.remove(currentSceneIndex);
                    thumbLineGroup.delete(currentSceneIndex);
                    onMenuBack();
                    // Seeks to the end of the previous scene, which is where the removed scene
                    // started. It seeks to 0 when the first scene was removed.
                    int start = 0;
                    if (currentSceneIndex > 0) {
                        start = getSceneRange(currentSceneIndex - 1)[1];
                    }
                    seekAndRefresh(start);
                    MediaObject src = scene.getAllMedia().get(0).copy();
                    // The collage keeps the removed scene's time span. The range is in
                    // milliseconds and is converted to seconds for the media.
                    src.setTimelineRange(TimeUtils.msToSeconds(range[0]), TimeUtils.msToSeconds(range[1]));
                    CollageInfo collage = new CollageInfo(src, null, null);
                    // A scene whose media alpha is 0 becomes a hidden collage. The same trick
                    // applies: record alpha 1 in the collage, then zero the media alpha.
                    if (scene.getAllMedia().get(0).getAlpha() == 0) {
                        src.setAlpha(1.0f);
                        collage.setVisible(false);
                        collage.setAlpha(src.getAlpha());
                        src.setAlpha(0);
                    }

                    editController.addCollageWithUi(collage, false);
                }
                setEditing(false);
                setEditing(true);
                setEditorState(1);
            }

            @Override
            public void splitCurrent() {
                PadEditActivity.this.splitCurrent();
            }

            @Override
            public void undoLast() {
                albumLayout.setVisibility(View.GONE);
            }

            @Override
            public void setPreviewScale(float scalePro) {
                onVideoPause();
                if (scalePro == editController.getProportion()) {
                    return;
                }
                showEditTip(getString(R.string.prompt_adjust), 2);
                applyAspectRatio(scalePro);
            }

            @Override
            public void setTimelineEnabled(boolean enabled) {
                TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                if (enabled && currentData instanceof TimeDataSticker) {
                    editController.saveStep(getString(R.string.edit_menu_mirror), 31);
                    StickerInfo sticker = ((TimeDataSticker) currentData).getData();
                    if (sticker.getFlipType() != FlipType.FLIP_TYPE_HORIZONTAL) {
                        sticker.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    } else {
                        sticker.setFlipType(FlipType.FLIP_TYPE_NONE);
                    }
                    currentData.apply(false);
                } else {
                    if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                        return;
                    }
                    editController.saveStepText(getString(enabled ? R.string.mirror_hor : R.string.mirror_ver));
                    Scene scene = sceneList.get(currentSceneIndex);
                    MediaObject media = scene.getAllMedia().get(0);
                    // With the media turned about 90 or 270 degrees, the screen's horizontal axis
                    // is the media's vertical. The requested axis is swapped to match.
                    if (isVerticalAngle(media)) {
                        enabled = !enabled;
                    }
                    // Horizontal toggle: both↔vertical and horizontal↔none. The vertical toggle
                    // below is the mirror: both↔horizontal and vertical↔none.
                    if (enabled) {
                        if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == media.getFlipType()) {
                            media.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                        } else if (FlipType.FLIP_TYPE_VERTICAL == media.getFlipType()) {
                            media.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                        } else if (FlipType.FLIP_TYPE_HORIZONTAL == media.getFlipType()) {
                            media.setFlipType(FlipType.FLIP_TYPE_NONE);
                        } else {
                            media.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                        }
                    } else {
                        if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == media.getFlipType()) {
                            media.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                        } else if (FlipType.FLIP_TYPE_VERTICAL == media.getFlipType()) {
                            media.setFlipType(FlipType.FLIP_TYPE_NONE);
                        } else if (FlipType.FLIP_TYPE_HORIZONTAL == media.getFlipType()) {
                            media.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                        } else {
                            media.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                        }
                    }
                    Object sceneTag = scene.getTag();
                    if (sceneTag instanceof ExtSceneParam) {
                        ExtSceneParam tag = (ExtSceneParam) sceneTag;
                        MediaObject background = scene.getBackground();
                        // The background copies the media flip only when getBgBlur() is not -1 and
                        // a background exists. It is then pushed with updateScene.
                        if (tag.getBgBlur() != -1 && background != null) {

                            background.setFlipType(media.getFlipType());
                            virtualVideo.updateScene(scene);
                        }
                    }
                    media.refresh();
                    setEditorState(1);
                }
            }

            @Override
            public void onCancelEdit() {
                if (albumLayout.getVisibility() == View.VISIBLE) {
                    albumLayout.setVisibility(View.GONE);
                }
                deleteMenu.setDrawables(R.drawable.pad_ic_morph);
                deleteMenu.setEnabled(false);
                onMenuBack();
            }

            @Override
            public void reloadMedia() {
                reverseCurrentMedia();
            }

            @Override
            public void onDelete() {
                PadEditActivity.this.onDeleteClick();
            }

            @Override
            public void cropCurrent() {
                if (dragMediaView.isLockSize()) {
                    onToast(getString(R.string.locking_size_prompt));
                    return;
                }
                showCropFragment(2, null, false);
            }

            @Override
            public void addMedia() {
                albumLayout.setVisibility(View.VISIBLE);

                updateBackgroundRect(getCurrentScene());
                MediaObject media = null;
                if (editController.getStep() == 5) {
                    media = getCurrentCollageInfo().getMediaObject();
                } else if (editController.getStep() == 1) {
                    media = getCurrentScene().getAllMedia().get(0);
                }
                if (media == null) {
                    return;
                }
                isMenuOpen = true;
                boolean isVideo = media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
                if (isVideo) {
                    collageFragment.setVideoOnly(true);
                    // For video, menuState keeps the media duration in milliseconds. The same
                    // value goes to the collage fragment.
                    menuState = TimeUtils.secondsToMs(media.getDuration());
                    collageFragment.setMediaType(TimeUtils.secondsToMs(media.getDuration()));
                } else {
                    collageFragment.setVideoOnly(false);
                }
            }

            @Override
            public void undoAction() {
                if (dragMediaView.isLockAngle()) {
                    onToast(getString(R.string.locking_angle_prompt));
                    return;
                }
                if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                    return;
                }
                editController.saveStepText(getString(R.string.edit_menu_rotate));
                Scene scene = sceneList.get(currentSceneIndex);
                MediaObject media = scene.getAllMedia().get(0);
                media.setShowAngle(media.getShowAngle() + 90);
                media.refresh();
                dragMediaView.setAngle(-media.getShowAngle());
                ExtSceneParam tag;
                Object sceneTag = scene.getTag();
                if (sceneTag instanceof ExtSceneParam) {
                    tag = (ExtSceneParam) sceneTag;
                    MediaObject background = scene.getBackground();
                    if (tag.getBgBlur() != -1 && background != null) {
                        background.setShowAngle(TimeUtils.normalizeAngle(media.getShowAngle()));
                        virtualVideo.updateScene(scene);
                    }
                } else {
                    // A fresh tag is created here, but the background is not touched on this path.
                    tag = new ExtSceneParam();
                    scene.setTag(tag);
                }
                tag.setAngle(media.getShowAngle());
                updateKeyframe(true);
                setEditorState(1);
                setPanelVisible(true);
            }

            @Override
            public void copyCurrent() {
                copyCurrentSelection();
            }

            @Override
            public void setHandleVisible(boolean lockStatus) {
                setEditMenuEnabled(lockStatus);
                keyframeMenu.setEnabled(true);
                copyMenu.setEnabled(true);
            }

            @Override
            public void restartPlayback() {
                int state = editController.getStep();
                if (state == 1) {
                    if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                        return;
                    }
                    showEditTip(getString(R.string.prompt_adjust_volume), 1);
                    MediaObject media = sceneList.get(currentSceneIndex).getAllMedia().get(0);
                    // The tag is created on demand, so the restore below always has a place to
                    // read from.
                    VideoOb tag = (VideoOb) media.getTag();
                    if (tag == null) {
                        tag = VideoOb.createVideoOb(media.getMediaPath());
                        media.setTag(tag);
                    }
                    if (media.getMixFactor() > 0) {
                        media.setMixFactor(0);
                        editController.setOriginalVolume(0);
                    } else {
                        if (tag.getMixFactor() == 0) {
                            tag.setMixFactor(100);
                        }
                        media.setMixFactor(tag.getMixFactor());
                        editController.setOriginalVolume(100);
                        editController.setMute(false);
                    }
                    refreshAudio();
                    setEditorState(1);
                } else if (state == 5) {
                    TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                    if (currentData == null) {
                        return;
                    }
                    CollageInfo collage = editController.getCollage(currentData.getIndex());
                    if (collage != null) {
                        MediaObject media = collage.getMediaObject();
                        VideoOb tag = (VideoOb) media.getTag();
                        if (tag == null) {
                            tag = VideoOb.createVideoOb(media.getMediaPath());
                            media.setTag(tag);
                        }
                        if (media.getMixFactor() > 0) {
                            media.setMixFactor(0);
                        } else {
                            media.setMixFactor(tag.getMixFactor());
                        }
                    }
                    if (isStickerMode) {
                        refreshPipView();
                    }
                    setEditorState(1);
                }
                // The fragment is fetched from menuProvider on first need, so the volume icon can
                // still be refreshed when the field was never set.
                if (editMenuFragment == null) {
                    editMenuFragment = menuProvider.getEditMenuFragment();
                }
                if (editMenuFragment != null) {
                    editMenuFragment.updateVolumeIcon();
                }
            }

            @Override
            public OverlayEditController getStickerHandler() {
                return effectHandler;
            }

            @Override
            public void clearSelectionAll() {
                if (albumLayout.getVisibility() == View.VISIBLE) {
                    albumLayout.setVisibility(View.GONE);
                }
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    hideMenuFragment(false);
                }
                if (editMenuFragment.hasLevel()) {
                    setPanelVisible(false);
                    editController.setStep(editMenuFragment.popLevel());
                    setEditMenuEnabled(false);
                    dataGroupView.setIndex(-1);
                    thumbLineGroup.setIndex(-1);
                    timeLineView.setIndex(-1);
                } else {
                    if (editController.getStep() != 1) {
                        setEditMenuEnabled(false);
                        dataGroupView.setIndex(-1);
                        thumbLineGroup.setIndex(-1);
                        timeLineView.setIndex(-1);
                        bottomLeftBar.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void hideMenuPanel() {
            }

            @Override
            public DataGroupView getDataGroupView() {
                return dataGroupView;
            }

            @Override
            public Object getSelectedItem(boolean byType) {
                return getCurrentTimelineData(byType);
            }

            @Override
            public void prepareForMenu() {
                updateMenuForState(false);
            }

            @Override
            public float getCurrentDuration() {
                if (currentSceneIndex >= sceneList.size() - 1) {
                    return -1;
                }
                Scene scene = sceneList.get(currentSceneIndex + 1);
                return scene.getDuration();
            }

            @Override
            public void openCrop(Scene scene, boolean showBG, int outline) {
                showCropFragment(1, scene, showBG);
            }

            @Override
            public void clearOverlay() {
                bottomLeftBar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                setEditMenuEnabled(false);
            }

            @Override
            public CollageInfo getCollage() {
                TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                if (currentData == null) {
                    return null;
                }
                return editController.getCollage(currentData.getIndex());
            }

            @Override
            public void saveState() {
                updateTrackType(UiSizeConfig.editMenuLineHeight / 2, 1);
            }

            @Override
            public Object getCurrent() {
                return getCurrentTimelineData(true);
            }

            @Override
            public Object getTimeData() {
                TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                if (currentData == null) {
                    return null;
                }
                int index = getCurrentPosition();
                if (index < currentData.getTimelineStart()) {
                    seekAndRefresh(currentData.getTimelineStart() + 50);
                } else if (index > currentData.getTimelineEnd()) {
                    seekAndRefresh(currentData.getTimelineEnd() - 50);
                }
                if (currentData.getType() == 9 || currentData.getType() == 999) {
                    effectHandler.clearSelection();
                }
                return dataGroupView.getCurrentData();
            }

            @Override
            public void onMorphOption(int index) {
                onMorphMenuSelected(index);
            }

            @Override
            public void setSpeedRatio(float ratio) {
            }
        },collageMenuListener , this);
        // The handler makes the menu fragment (hidden) as it is built; the editor reads it from here on.
        editMenuFragment = menuProvider.getEditMenuFragment();
        ((EditDragMediaView) $(R.id.drag_pip)).setDrawButton(false);
        keyframeHelper = new EditAnimationSync(this);
        // Timeline callbacks call clearSelection() on this field, so it must be assigned before any of them
        // fires.
        effectHandler = new OverlayEditController(this, this, $(R.id.ll_input), false);
        editMenuProvider = menuProvider;
        timeLineController = effectHandler;
    }

    /////// 添加贴纸
    private void showStickerMenu() {
        // Returns before showing anything if the container, the controller or the menu provider is
        // not ready yet.
        if (playerContainer == null || editController == null || menuProvider == null) {
            return;
        }
        playerContainer.setVisibility(View.VISIBLE);
        editController.setStep(3);
        editMenuFragment = menuProvider.getEditMenuFragment();
        editMenuFragment.onMenuSelected(3);
        showPipTrack();
        showEditMenuTitle(getString(R.string.text_sticker));
    }

    private void addPipClip(MediaObject mediaObject, int start) {
        // The show rect is fitted inside the player container using the clip's width/height
        // aspect, so the media must have a nonzero height.
        mediaObject.setShowRectF(PreviewFitHelper.fitInView(playerContainer, 1f * mediaObject.getWidth() / mediaObject.getHeight()));
        mediaObject.setBlendEnabled(true);

        // Caps the clip so it ends no later than the end of the last scene. For example, if the
        // last scene ends at 10000 ms and start is 4000 ms, pipLength is 6 s, so an 8 s clip is
        // trimmed to 6 s.
        int sceneRange[] = getSceneRange(sceneList.size() - 1);
        float pipLength = TimeUtils.msToSeconds(sceneRange[1] - start);
        mediaObject.setTimeRange(0, Math.min(mediaObject.getIntrinsicDuration(), pipLength));

        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mediaObject.setClearImageDefaultAnimation(true);
        }
        float startTime = TimeUtils.msToSeconds(start);
        // The time range must be set first, because getDuration here is expected to reflect the
        // capped length when computing the timeline end.
        mediaObject.setTimelineRange(startTime, mediaObject.getDuration() + startTime);
        CollageInfo collage = new CollageInfo(mediaObject, null, null);
        editController.addCollageWithUi(collage, true);
        DataManager.upInsertCollage(virtualVideo, collage);
        editController.setStep(5);
        showEditMenuTitle(getString(R.string.edit_menu_pip));
        showPipTrack();
        // Select the collage only after it has been inserted into the video, so selecting it can
        // find it by id.
        selectById(collage.getId());
    }

    private void initThumbnailFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(PadEditActivity.this, "video_thumbnails");
        // The thumbnail memory cache is limited to 10% of the available cache memory.
        cacheParams.setMemCacheSizePercent(0.1f);
        int width = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width);
        int height = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height);
        GalleryImageFetcher videoThumbnailFetcher = new GalleryImageFetcher(this, width, height);
        videoThumbnailFetcher.setLoadingImage(R.drawable.ve_default);
        videoThumbnailFetcher.addImageCache(PadEditActivity.this, cacheParams);
        dragLibraryView.setGalleryImageFetcher(videoThumbnailFetcher);
    }

    private void hideTipLayout(View view) {
        exportLayout.setVisibility(View.GONE);
    }

    private void showMosaicMenu(){
        editController.setStep(9);
        playerContainer.setVisibility(View.VISIBLE);
        editMenuFragment.onMenuSelected(9);
        showPipTrack();
        showEditMenuTitle(getString(R.string.edit_menu_mosaic));
    }

    private void loadScenesToVideo(VirtualVideo videoObject, boolean fromAnotherPage) {
        float duration = 0;
        for (Scene scene : sceneList) {
            videoObject.addScene(scene);
            scene.getAllMedia().get(0).setClearImageDefaultAnimation(true);

            // Durations are summed in seconds. For example, scenes of 3 s and 4.5 s give 7.5.
            duration += scene.getDuration();
        }

        DataManager.loadPreview(videoObject, editController, 0, fromAnotherPage);
        AnalyzerManager.getInstance().extraMedia(sceneList, fromAnotherPage);

        if (editController.getEndingMedia() != null && editController.getSelectedWord() != null) {
            // The caption is pinned to the final maxRatio seconds of the total duration. This only
            // happens when both getEndingMedia() and getSelectedWord() are present.
            editController.getSelectedWord().getCaptionObject().setTimelineRange(duration - UiSizeConfig.maxRatio, duration);
        }
    }

    /******************载入模板引导界面*******************************/
    private void showNoviceTutorial() {
        if (tutorialFragment == null) {
            tutorialFragment = NoviceTutorialFragment.newInstance();
            // The close listener is set once, when the fragment is first created, and it removes
            // this same instance.
            tutorialFragment.setOnCloseListener(new NoviceTutorialFragment.OnCloseListener() {
                @Override
                public void onClose() {
                    noviceLayout.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().remove(tutorialFragment)
                            .commitAllowingStateLoss();
                }
            });
        }
        // The cached fragment is removed before being added again, so repeated calls re-attach the
        // single instance to rlNovice.
        getSupportFragmentManager().beginTransaction().remove(tutorialFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rlNovice, tutorialFragment)
                .show(tutorialFragment).commitAllowingStateLoss();
    }

    private void onCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Scene scene = data.getParcelableExtra("intent_extra_scene");
            if(scene == null)
                return;
            MediaObject media = scene.getAllMedia().get(0);
            RectF rectF = media.getClipRectF();
            float width = 0;
            float height = 0;
            if (rectF != null && !rectF.isEmpty()) {
                width = rectF.width();
                height = rectF.height();
            } else {
                width = media.getWidth();
                height = media.getHeight();
            }
            // The aspect comes from the crop rect when one is set and non-empty, otherwise from
            // the full media size. For example, a 400x300 crop gives 1.333.
            float widthShowRatio = width / height;
            // Existing animations are cleared here and reapplied below by applySceneAnimation on
            // the replaced scene.
            media.setAnimationList(null);

            RectF showRectF = null;
            float pWidth;
            float pHeight;
            final float ratio = videoView.getPreviewAspectRatio();
            RectF videoRectF = new RectF();
            pWidth = 1000; // 1000唯一定值fixShowRectF
            // The rect is fitted into a fixed 1000-wide box with the preview's aspect. For
            // example, a ratio of 16/9 gives a height of 562.5, which is truncated to 562.
            pHeight = pWidth / ratio;
            MiscUtils.fixShowRectF(widthShowRatio, (int) pWidth, (int) pHeight, videoRectF);

            // For media that checkIsLandRotate reports as landscape-rotated, the show rect stays
            // null and is not fitted.
            if (!media.checkIsLandRotate())
                showRectF = videoRectF;
            media.setShowRectF(showRectF);

            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                ExtSceneParam param = (ExtSceneParam) tag;
                MediaObject bgMedia = scene.getBackground();
                // The blurred background copies the foreground's trim, crop, normalized angle and
                // flip, so it stays aligned. This only happens when blur is not -1 and a
                // background exists.
                if (param.getBgBlur() != -1 && bgMedia != null) {
                    bgMedia.setTimeRange(media.getTrimStart(), media.getTrimEnd());
                    bgMedia.setClipRectF(rectF);
                    bgMedia.setShowAngle(TimeUtils.normalizeAngle(media.getShowAngle()));
                    bgMedia.setFlipType(media.getFlipType());
                }
            }

            editController.saveStepText(getString(R.string.edit_menu_crop));

            // This overwrites the scene at currentSceneIndex, so the index must already be within
            // the list, or set throws.
            sceneList.set(currentSceneIndex, scene);

            thumbLineGroup.onChange(scene, currentSceneIndex);
            if (currentSceneIndex >= 0 && currentSceneIndex < sceneList.size()) {
                FloatAnimator.applySceneAnimation(this,
                        sceneList.get(currentSceneIndex), videoView.getVideoWidth(), videoView.getVideoHeight());
            }
            editMenuFragment.setSubMenuMode(1);
            onMenuBack();
            setEditing(true);
            setEditorState(1);
        }
    }

    private void updateKeyframe(boolean syncOnly) {
        if (currentSceneIndex < 0 || keyframeHelper == null)
            return;
        // When getEndingMedia() is present, the last scene is excluded from keyframe updates.
        if (editController.getEndingMedia() != null) {
            if (currentSceneIndex >= sceneList.size() - 1)
                return;
        }

        if (currentSceneIndex >= sceneList.size()) {
            return;
        }
        MediaObject m = sceneList.get(currentSceneIndex).getAllMedia().get(0);
        int sceneRange[] = getSceneRange(currentSceneIndex);

        if (!syncOnly) {
            // Before full keyframe processing, a rect-placed media with an empty show rect is
            // given its core show rect, so the keyframe starts from the actual placement.
            if (m.getShowRectF().isEmpty() && m.isShowByRectF()) {
                m.setShowRectF(m.getCoreShowRectF());
            }
        }
        // The keyframe data is written first, and then refreshMediaView places the drag view for the current
        // position.
        keyframeHelper.syncMediaKeyFrame(m, sceneRange, syncOnly);

        keyframeHelper.refreshMediaView(getCurrentPosition(), m, sceneRange, dragMediaView);
        thumbLineGroup.freshKeyframe(currentSceneIndex);
        setEditorState(1);
    }

    private ShortVideoInfoImp applyTemplate(TemplateInfo templateInfo) {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        // The aspect is template width over height. For example, 1080x1920 gives 0.5625.
        aspectRatio = 1.0f * templateInfo.getWidth() / templateInfo.getHeight();
        totalDuration = TimeUtils.secondsToMs(templateInfo.getDuration());
        ShortVideoInfoImp shortInfo = templateInfo.getShortInfoImp();
        shortInfo.setTemplate(true);
        shortInfo.setBackupRecover(true);
        // Template scenes are appended to sceneList, not swapped in, so anything already in the
        // list stays ahead of them.
        sceneList.addAll(shortInfo.getSceneList());
        editController.applyShortVideoInfo(shortInfo);
        editController.setDuration(TimeUtils.secondsToMs(templateInfo.getDuration()));
        editController.setProportion(aspectRatio);
        editController.setDuration(totalDuration);
        DraftManager.getInstance().setShortInfo(shortInfo);
        shortInfo.moveToDraft(this);
        shortInfo.restoreData(this);
        return shortInfo;
    }

    private boolean handleMessage(Message msg) {
        handleMessage2(msg);
        return false;
    }

    private void replaceScene(Scene scene) {
        if (scene == null)
            return;
        editController.saveStepText(getString(R.string.edit_menu_crop));
        // The current scene's media must be read before sceneList.set below replaces it.
        MediaObject nMedia = getCurrentScene().getAllMedia().get(0);

        MediaObject oMedia = scene.getAllMedia().get(0);
        RectF rectF = oMedia.getClipRectF();
        float width = 0;
        float height = 0;
        if (rectF != null && !rectF.isEmpty()) {
            width = rectF.width();
            height = rectF.height();
        } else {
            width = oMedia.getWidth();
            height = oMedia.getHeight();
        }
        float widthShowRatio = width / height;
        oMedia.setAnimationList(null);

        RectF videoRectF = null;
        float pWidth;
        float pHeight;
        final float ratio = videoView.getPreviewAspectRatio();
        RectF rectf2 = new RectF();
        pWidth = 1000; // 1000唯一定值fixShowRectF
        pHeight = pWidth / ratio;
        MiscUtils.fixShowRectF(widthShowRatio, (int) pWidth, (int) pHeight, rectf2);

        if (!oMedia.checkIsLandRotate()) {
            videoRectF = rectf2;
        }

        // When the replaced media is placed by corner points rather than by a rect, the incoming
        // media inherits those four points so it keeps the same free-form placement. Otherwise it
        // gets the fitted rect.
        if (!nMedia.isShowByRectF()) {
            oMedia.setShowPointFs(nMedia.getLt(), nMedia.getRt(), nMedia.getLb(), nMedia.getRb());
        } else {
            oMedia.setShowRectF(videoRectF);
        }

        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) tag;
            MediaObject bgMedia = scene.getBackground();
            if (param.getBgBlur() != -1 && bgMedia != null) {
                bgMedia.setTimeRange(oMedia.getTrimStart(), oMedia.getTrimEnd());
                bgMedia.setClipRectF(rectF);
                bgMedia.setShowAngle(TimeUtils.normalizeAngle(oMedia.getShowAngle()));
                bgMedia.setFlipType(oMedia.getFlipType());
            }
        }

        sceneList.set(currentSceneIndex, scene);

        thumbLineGroup.onChange(scene, currentSceneIndex);

        if (currentSceneIndex >= 0 && currentSceneIndex < sceneList.size()) {
            FloatAnimator.applySceneAnimation(this,
                    sceneList.get(currentSceneIndex), videoView.getVideoWidth(), videoView.getVideoHeight());
        }
        editMenuFragment.setSubMenuMode(1);
        onMenuBack();
        setEditing(true);
        setEditorState(1);
    }


    private void addClipToScene(MediaObject media, int index, ExtPicInfo picInfo) {
        // An existing tag is kept. A new VideoOb seeds all three start/end pairs with the current
        // trim.
        if (media.getTag() == null) {
            VideoOb videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart()
                    , media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), index, picInfo, 1);
            media.setTag(videoOb);
        }
    }

    private void setupTimelineListeners() {
        audioView.setParamHandler(editController);
        timeLineView.setParamHandler(editController);
        editMode = 0;
        timeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void onClick() {
                // When the step is 1, the menu backgrounds are reset before returning to the menu.
                if (editController.getStep() == 1) {
                    editMenuFragment.resetEditMenuBackgrounds();
                }
                onMenuBack();
            }

            @Override
            public void onClickPIP(TimeDataInfo newTimeDataInfo) {
                if (editMenuFragment == null) {
                    editMenuFragment = menuProvider.getEditMenuFragment();
                }
                // The horizontal menu is hidden and playback is paused before the pip menu opens,
                // and then the tapped item is selected.
                findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                onVideoPause();
                menuProvider.setEditMenuVisible(true);
                onClickMenu($(R.id.rb_pip));
                dataGroupView.setSelectId(newTimeDataInfo.getId());
            }
        });
        thumbLineGroup.setBtnKeyframe(keyframeMenu);
        thumbLineGroup.setKeyFrame(R.drawable.pad_ic_keyframe_add, R.drawable.pad_ic_keyframe_delete);
        updateTimelineWidth(totalDuration);//　设置时间轴lyaout宽度
        thumbLineGroup.setSceneList(sceneList);

        audioView.setListener(new AudioView.OnAudioListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void onClick() {
                onClickMenu($(R.id.rb_audio));
            }

            @Override
            public void onDown() {
                onVideoPause();
            }

            @Override
            public void registerPositionListener(PositionListener listener) {
                PadEditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PositionListener listener) {
                PadEditActivity.this.unregisterPositionListener(listener);
            }
        });

        centerLine.setListener(() -> openAddMediaPicker());

        thumbScrollView.setScrollViewListener((position, clickValue, stopValue) -> onSeekChanged(position, clickValue, stopValue));

        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap only leaves step 1. It returns false, so the scroll view
                // still handles the event.
                if (editController.getStep() == 1) {
                    onVideoPause();
                    onMenuBack();
                    morphMenu.setEnabled(false);
                }
                return false;
            }
        });

        ((EditZoomRelativeLayout) $(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            TimeDataInfo timeDataInfo;
            int downPosition = 0; // 记录按下的时间轴位置
            float startScale = 1.0f;

            @Override
            public void onDown() {
                restoreDragMenu();
                onVideoPause();
                startScale = UiSizeConfig.scale;
                downPosition = getCurrentPosition();
                // Any pressed menu is reset, and the selected data is captured so the zoom gesture
                // keeps its context.
                updateEditMenu(-1, 0);
                timeDataInfo = dataGroupView.getCurrentData();
            }

            @Override
            public void onSingleDown() {
                updateEditMenu(-1, 0);
            }

            @Override
            public void onUp() {
                thumbLineGroup.sortEnd();
                // Handles stay hidden after a sort while the step is 8.
                if (editController.getStep() != 8) {
                    thumbLineGroup.setHideHandle(false);
                }
            }

            @Override
            public void onZoom(double scaleFactor) {
                // 缩放值限制在 0.1-15 之间
                UiSizeConfig.setScale(Math.max(0.1f, Math.min(15, (float) (startScale * scaleFactor))));
                thumbLineGroup.zoomChange();

                updateTimelineWidth(totalDuration);//　设置时间轴lyaout宽度
                // Seeking back to the position captured at onDown keeps the playhead on the same
                // time while the timeline width changes.
                seekAndRefresh(downPosition);
                setEditing(false);
            }
        });
        thumbLineGroup.setListener(new TimelineListener(this));
        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
            @Override
            public void onMaxTime(int i) {
                // editMode holds the last max time reported by the group view, and it overrides
                // totalDuration for the timeline width until the next report.
                editMode = i;
                updateTimelineWidth(editMode);
            }

            @Override
            public void onChangeTrim(boolean start) {
                if (start) {
                    timeLineView.setVisibility(View.INVISIBLE);
                } else {
                    timeLineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getCurrentPosition() {
                return PadEditActivity.this.getCurrentPosition();
            }

            @Override
            public void onSeekTo(int position, boolean isKey) {
                // A key seek refreshes the preview and shows the play icon if playback is paused.
                // A non-key seek only moves the position. Both then reload thumbnails.
                if (isKey) {
                    if (!isPlaying()) {
                        playButton.setImageResource(R.drawable.btn_edit_play);
                    }
                    seekAndRefresh(position);
                } else {
                    seekTo(position);
                }

                demandStartLoadPicture(true);
            }

            // The current position is recorded and isLoaded is set before the negative-position
            // early return, so both still happen when position is below zero.
            @Override
            public void onUp(int position) {
                int step = editController.getStep();
                isLoaded = true;
                setCurrentPosition(getCurrentPosition());
                if (position < 0) {
                    return;
                }
                // In step 3, only data of type 30 forwards the position, and applyCurrentStep is never reached.
                if (step == 3) {
                    TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
                    if (timeDataInfo != null && timeDataInfo.getType() == 30) {
                        effectHandler.onGetPosition(getCurrentPosition());
                    }
                    return;
                }
                // Step 9 skips every branch below and always reaches applyCurrentStep, as do any steps not
                // listed there.
                if (step != 9) {
                    if (step == 4) {
                        seekAfterSceneChange(false, position);
                        return;
                    }
                    if (step == 12) {
                        return;
                    }
                    if (step == 5) {
                        return;
                    }
                    // For steps 6 and 7, the pip is refreshed in the video directly. FilterInfo is
                    // updated through its wrapped pip, while ExtEffectInfo is passed as-is.
                    if (step == 6 || step == 7) {
                        IPip currentInfo = getPip();
                        if (currentInfo instanceof FilterInfo) {
                            virtualVideo.updatePip(((FilterInfo) currentInfo).getPip(), true);
                        } else if (currentInfo instanceof ExtEffectInfo) {
                            virtualVideo.updatePip(((ExtEffectInfo) currentInfo), true);
                        }
                        return;
                    }
                }

                editController.applyCurrentStep(position);
            }

            @Override
            public void saveDraft(int index) {
                setEditorState(index);
            }

            @Override
            public void saveStep(int step) {
                editController.saveStepWithType(step);
            }

            @Override
            public List<Scene> getSceneList() {
                return PadEditActivity.this.sceneList;
            }

            @Override
            public void onHandle(boolean isDown) {
                // Handle presses do not switch the timeline mode while the step is 4 or 5.
                if (editController.getStep() == 4 || editController.getStep() == 5) {
                    return;
                }
                setTimelineMode(isDown);
            }

            @Override
            public void onIndex(int position, int time, int action) {
                restoreDragMenu();
                updateEditMenu(position, time);
                if (editMenuFragment != null) {
                    editMenuFragment.onGetPosition(getCurrentPosition());
                }
            }

            @Override
            public void onEdit(TimeDataInfo timeDataInfo) {
                if (timeDataInfo == null) {
                    return;
                }
                int type = timeDataInfo.getType();
                if (type == 30) {
                    menuProvider.toggleSubtitle(true);
                } else if (type == 31) {
                    menuProvider.editSticker();
                } else if (type == 3002) {
                    menuProvider.toggleSubtitle(true);
                } else if (type == 3001) {
                    menuProvider.showSubtitleTemplate(false);
                }
            }

            @Override
            public void onFastMove() {
                int scrollX = thumbScrollView.getScrollX();
                // Converts the scroll offset to a playhead time. It is the inverse of changeWidth:
                // each trackIconWidth pixels equal scale seconds. For example, with scrollX 300,
                // trackIconWidth 100 and scale 2, the playhead is at 6 s, then converted to
                // milliseconds.
                int scrollPosition = TimeUtils.secondsToMs(scrollX * 1f / UiSizeConfig.trackIconWidth * UiSizeConfig.scale);

                String timeStr = getTime(scrollPosition) + "/" + getTime(totalDuration);
                progressText.setText(timeStr);
            }

            @Override
            public int getXiaoBtnH() {
                return 0;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public int getDuration() {
                return totalDuration;
            }

            @Override
            public void maxLevel(boolean isMax) {
                centerLine.setLevel(isMax);
            }

            @Override
            public void onChangeLevel() {
                // In step 5, a level change calls applyCurrentStep at the current position before the
                // preview refreshes.
                if (editController.getStep() == 5) {
                    editController.applyCurrentStep(getCurrentPosition());
                }
                videoView.refresh();
            }

            @Override
            public void setIndex(int index) {
                // An index of -1 means nothing is selected, so clearSelection is called.
                if (index == -1) {
                    effectHandler.clearSelection();
                }
            }

            @Override
            public void changeWidth(int w) {
                int scrollerW = (CoreUtils.getMetrics(PadEditActivity.this).widthPixels);
                // The track width is the duration in seconds divided by scale, times
                // trackIconWidth, rounded up, plus one screen width. For example, 6000 ms at scale
                // 2 with trackIconWidth 100 gives 300 px plus the screen width.
                int width = (int) Math.ceil(TimeUtils.msToSeconds(w) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth) + scrollerW;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) audioTrackLayout.getLayoutParams();
                params.width = width;
                audioTrackLayout.setLayoutParams(params);
            }
        });
    }

    private enum ExportType {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
    }

    /**
     * Returns null when the path is rejected, after a toast has been shown, so callers must handle
     * a null result.
     */
    private MediaObject createMediaObject(ImageItem imageItem) {
        MediaObject mediaObject = null;
        try {
            mediaObject = new MediaObject(this, imageItem.image.getDataPath());
        } catch (InvalidArgumentException e) {
            DialogToastUtils.showToast(PadEditActivity.this, null, getString(R.string.unsupport_video_o_photo), 0);
        }
        return mediaObject;
    }

    /**
     * Two recovery paths. A backup restore rebuilds template data on a worker thread and then
     * defers the caption and sticker refresh to the next prepare. Otherwise captions are rebound
     * here directly. Both paths queue in and out animations that are not yet downloaded.
     */
    private void recoverDraftEdits() {
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        // The afresh-apply flag is consumed once. The post defers the overlay resize to the UI
        // thread after the current pass, so the container has a size.
        if (shortVideoInfoImp != null && shortVideoInfoImp.isAfreshApply()) {
            playerContainer.post(() -> adjustOverlaysToSize());
            shortVideoInfoImp.setAfreshApply(false);
        }
        if (shortVideoInfoImp != null && shortVideoInfoImp.isBackupRecover()) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    // The container size is captured here and handed to the restorer, which gets
                    // it together with the current video objects.
                    int viewWidth = playerContainer.getWidth();
                    int viewHeight = playerContainer.getHeight();
                    ShortVideoRestorer shortVideoRestorer = new ShortVideoRestorer();
                    shortVideoRestorer.restoreTemplateData(PadEditActivity.this, virtualVideo, videoView, editController, sceneList, viewWidth, viewHeight);
                    // In and out animations are checked independently, so one word can queue zero,
                    // one or two entries.
                    ArrayList<WordInfoExt> wordExtList = editController.getWordExts();
                    if (wordExtList != null && wordExtList.size() > 0) {
                        for (WordInfoExt wordInfoExt : wordExtList) {
                            AnimInfo animInfoIn = wordInfoExt.getRecoverInAnim();
                            if (animInfoIn != null && !animInfoIn.isDownloaded()) {
                                animInfoList.add(animInfoIn);
                            }
                            AnimInfo animInfoOut = wordInfoExt.getRecoverOutAnim();
                            if (animInfoOut != null && !animInfoOut.isDownloaded()) {
                                animInfoList.add(animInfoOut);
                            }
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // Set before any download or restore, so the next onPlayerPrepared refreshes
                    // captions, templates and stickers exactly once.
                    recoverPending = true;
                    // A nonzero checkNetworkInfo result counts as connected. With nothing queued
                    // or no network, the restore starts with every queued animation counted.
                    if (animInfoList.size() > 0 && CoreUtils.checkNetworkInfo(PadEditActivity.this) != 0) {
                        downloadAnims();
                    } else {
                        loadedAnimCount = animInfoList.size();
                        onAnimDownloaded();
                    }
                }
            });
        } else {
            // Each word must be rebound to the current virtualVideo and videoView before its
            // caption is re-registered or refreshed.
            ArrayList<WordInfoExt> arrayList = editController.getWordExts();
            if (arrayList != null && arrayList.size() > 0) {
                for (WordInfoExt packageData : arrayList) {
                    packageData.setVirtualVideo(virtualVideo, videoView);//重新生成了虚拟器
                    if (packageData.isFontSize()) {
                        packageData.recoverBubble();
                        packageData.registeredCaption();
                        packageData.getCaption().refresh(false, true);
                    }
                    AnimInfo animInfoIn = packageData.getRecoverInAnim();
                    if (animInfoIn != null && !animInfoIn.isDownloaded()) {
                        animInfoList.add(animInfoIn);
                    }
                    AnimInfo animInfoOut = packageData.getRecoverOutAnim();
                    if (animInfoOut != null && !animInfoOut.isDownloaded()) {
                        animInfoList.add(animInfoOut);
                    }
                }
            }
            if (animInfoList.size() > 0 && CoreUtils.checkNetworkInfo(PadEditActivity.this) != 0) {
                downloadAnims();
            } else {
                // On this path the loading indicator is hidden only when nothing has to be
                // downloaded.
                hideLoading();
            }
        }
    }

    private void seekToSavedPosition() {
        seekAndRefresh(audioTrackIndex);
    }

    private void saveDraftAll() {
        exitAfterSave = true;
        showLoading(getString(R.string.isDrafting));
        DraftManager.getInstance().onSaveDraftAll();
    }

    /**
     * A cover is captured only if one exists and the user has not changed it. It is queued with
     * priority 5, while the first clip insert uses priority 1.
     */
    final void captureCoverIfUnchanged() {
        MediaCoverInfo coverInfo = editController.getCoverInfo();
        if (coverInfo != null && !coverInfo.isChange()) {
            DraftManager.getInstance().execute(new RunnablePriority(5, () -> DraftManager.getInstance().captureCover()));
        }
    }

    /**
     * 播放器初始化
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPlayer() {
        // Dimmed colour until the first clip arrives; addFirstClip switches it to pad_paly_color.
        progressText.setTextColor(getResources().getColor(R.color.pad_paly_color_21));
        previewFrame.setOnTouchListener((view, motionEvent) -> onTouchCanvas(view, motionEvent));
        virtualVideo = new VirtualVideo();

        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // After a draft restore, refreshes captions and sticker animations once; on first prepare, recovers the draft edits
            private void recoverAfterPrepared() {
                // recoverPending is cleared before the refresh, so a later prepare does not repeat
                // it. videoView.refresh runs once after all captions and stickers are updated.
                if (recoverPending) {
                    recoverPending = false;
                    ArrayList<WordTemplateInfo> templateList = editController.getWordTemplates();
                    if (templateList != null && templateList.size() > 0) {
                        for (WordTemplateInfo templateInfo : templateList) {
                            if (templateInfo.isFontSize()) {
                                templateInfo.registeredCaption();
                                templateInfo.getCaption().refresh(false, true);
                            }
                        }
                    }
                    ArrayList<WordInfoExt> wordExtList = editController.getWordExts();
                    if (wordExtList != null && wordExtList.size() > 0) {
                        for (WordInfoExt wordInfoExt : wordExtList) {
                            if (wordInfoExt.isFontSize()) {
                                wordInfoExt.registeredCaption();
                                wordInfoExt.getCaption().refresh(false, true);
                            }
                        }
                    }
                    ArrayList<StickerInfo> stickerList = editController.getStickers();
                    if (stickerList != null && stickerList.size() > 0) {
                        for (StickerInfo stickerInfo : stickerList) {
                            stickerInfo.recoverAnimation(virtualVideo);
                        }
                    }
                    videoView.refresh();
                }
                // isFirstLaunch is cleared before recoverDraftEdits, so draft recovery runs only
                // on the first prepare.
                if (!isFirstLaunch) {
                    return;
                }
                isFirstLaunch = false;
                recoverDraftEdits();
            }

            private void applyPreviewSize() {
                CommonStyleUtils.setPreviewSize(playerContainer.getWidth(), playerContainer.getHeight());
            }

            @Override
            public void onFrame(Bitmap bitmap) {
                // The bitmap is recycled right after saving and must not be kept past this call.
                FrameSaver frameSaver = new FrameSaver();
                frameSaver.save(PadEditActivity.this, bitmap, exportConfig);
                bitmap.recycle();
            }

            @Override
            public void onGetCurrentPosition(float positionSec) {
                if (editMenuFragment != null) {
                    editMenuFragment.onSeekFraction(positionSec);
                }
                int positionMs = TimeUtils.toMillis(positionSec);
                seekToPosition(positionMs);

                if (!dragMenuShown) {
                    //Preview 不是拖动的进度条
                    AnalyzerManager.getInstance().seekScroll(true);
                    // Once playback is ready and the position reaches lastCheckedPosition, any
                    // pending seek target is applied once and playback pauses.
                    if (isPlaybackReady && positionMs >= lastCheckedPosition) {
                        if (hasSeekTarget) {
                            seekAndRefresh(audioTrackIndex);
                            hasSeekTarget = false;
                        }
                        onVideoPause();
                    }

                    thumbLineGroup.startLoadPicture(1);
                    // Within 200 ms of the end counts as finished. For example, with totalDuration
                    // 10000 a position of 9850 sets isFilterMode.
                    if (Math.abs(positionMs - totalDuration) < 200) {
                        //快播放结束
                        isFilterMode = true;
                    }
                }
            }

            @Override
            public void onPlayerCompletion() {
                menuProvider.stopAudioPlayback();
                playButton.setBackgroundResource(R.drawable.pad_btn_edit_play);
                if (fullScreen) {
                    // In full screen, pending message 26 is dropped so it cannot fire after
                    // completion.
                    uiHandler.removeMessages(26);
                    fullPlayButton.setImageResource(R.drawable.pad_btn_edit_play);
                }
                if (isPlaybackReady) {
                    // Same pending-seek handling as in onGetCurrentPosition, so a target is
                    // applied even when playback ends before the check there.
                    if (hasSeekTarget) {
                        seekAndRefresh(audioTrackIndex);
                        hasSeekTarget = false;
                    }
                    setLoopPlay(false);
                }
                notifyCompletion();
            }


            @Override
            public boolean onPlayerError(int what, int extra) {
                hideLoading();
                onToast("code:" + what + "  " + getString(R.string.preview_error));
                // Only on first launch are the export buttons forced visible after an error.
                if (isFirstLaunch) {
                    setExportButtonsVisible(true);
                }
                return true;
            }

            @Override
            public void onPlayerPrepared() {
                // Posted so the preview size is read from the container after layout.
                previewFrame.post(() -> applyPreviewSize());
                isPrepared = true;
                // Recovery runs on every prepare. Everything below the playerPrepared check runs
                // only while that flag is false.
                recoverAfterPrepared();
                if (playerPrepared) {
                    return;
                }
                // Seconds to milliseconds; for example, 12.5 s gives 12500.
                totalDuration = TimeUtils.toMillis(videoView.getDuration());
                editController.setDuration(totalDuration);

                float proportion = videoView.getPreviewAspectRatio();
                aspectMenu.setText(getString(soundPicker.getRatioTextRes(proportion)));

                // The aspect value is pushed to editController only once, on the first prepare
                // after the flag is set.
                if (needAspectRatioApply) {
                    needAspectRatioApply = false;
                    float value = soundPicker.getRatioValue(proportion);
                    editController.setProportion(value);
                }
                if (!dragMenuShown) {
                    CollageInfo watermarkInfo;
                    // The watermark is attached only when the step is not 10, and is stretched from 0
                    // to the full duration in seconds.
                    if (editController.getStep() != 10) {
                        watermarkInfo = editController.getWatermark();
                        if (watermarkInfo != null) {
                            watermarkInfo.fixMediaLine(0, TimeUtils.toSeconds(totalDuration));
                            virtualVideo.setWatermark(watermarkInfo.getMediaObject());
                        }
                    }
                    updateTimelineWidth(totalDuration);
                }
                String totalTime = getTime(getCurrentPosition()) + "/" + getTime(totalDuration);
                progressText.setText(totalTime);
                thumbLineGroup.startLoadPicture(sceneList);
                notifyPrepared();
                // On first launch the loading indicator stays up; the recovery path started by
                // recoverAfterPrepared hides it.
                if (!isFirstLaunch) {
                    hideLoading();
                }
                //画中画
                if (!isPipRectSet && sceneList.size() > 0) {
                    isPipRectSet = true;
                    MediaObject mediaObject = getCurrentScene().getAllMedia().get(0);
                    // The screen origin of videoView is cached once: getCropRect holds x and
                    // pendingHeight holds y.
                    if (getCropRect == 0) {
                        int[] location = new int[2];
                        videoView.getLocationOnScreen(location);
                        getCropRect = location[0];
                        pendingHeight = location[1];
                    }
                    // The media is fitted to the view height and centred horizontally. For a
                    // 1000x500 view and 1920x1080 media: ratio 0.463, width 888.9, offset 55.5, so
                    // the left edge is x + 55 after truncation.
                    float ratio = videoView.getHeight() * 1.0F / mediaObject.getHeight();
                    float width = mediaObject.getWidth() * ratio;
                    float leftOffset = (videoView.getWidth() - width) / 2;
                    dragLibraryView.setPipMediaRect((int) (getCropRect + leftOffset), pendingHeight, (int) width, videoView.getHeight());
                }
            }
        });
        videoView.setOnInfoListener((what, extra, obj) -> false);
    }

    /**
     * Searched from the highest index down, so the last-added graffiti covering the current
     * position wins. Both ends of the range are inclusive.
     */
    private boolean selectGraffitiAtPosition(boolean isOpenDialog) {
        ArrayList<GraffitiInfo> graffitiInfoList = editController.getGraffitisInRange();
        for (int i = graffitiInfoList.size() - 1; i >= 0; i--) {
            GraffitiInfo graffitiInfo = graffitiInfoList.get(i);
            if (graffitiInfo.getStart() <= getCurrentPosition() && graffitiInfo.getEnd() >= getCurrentPosition()) {
                if (isOpenDialog) {
                    // The doodle menu is opened before the selection is made, so dataGroupView
                    // shows the graffiti in that menu.
                    onClickMenu($(R.id.rb_doodle));
                }
                onVideoPause();
                dataGroupView.start(editController, null);
                dataGroupView.setSelectId(graffitiInfo.getId());
                return true;
            }
        }
        return false;
    }

    /**
     * A media added from the album page (its add mark): the first one starts the project, later
     * ones go in as scenes after the current one, as a drop from the drag library does.
     */
    private void onMediaAdded(MediaObject media) {
        if (sceneList.size() < 1) {
            showLoading();
            addFirstClip(media);
        } else {
            ArrayList<MediaObject> objects = new ArrayList<>();
            objects.add(media);
            addMediaScenes(objects, null);
            editMenuFragment.refreshMenu();
        }
    }

    /**
     * 第一次添加片段
     */
    private void addFirstClip(MediaObject firstClip) {
        // The placeholder styling is switched to active styling only for the first clip. Later
        // clips only hide the prompt and queue the insert.
        if (!isExportUiReady) {
            isExportUiReady = true;
            exportButton.setBackground(getResources().getDrawable(R.drawable.bg_edit_export));
            exportButton.setTextColor(getResources().getColor(R.color.black));
            currentTimeText.setBackground(getResources().getDrawable(R.drawable.bg_edit_export));
            currentTimeText.setTextColor(getResources().getColor(R.color.black));
            sceneText.setBackground(getResources().getDrawable(R.drawable.bg_arc_size));
            sceneText.setTextColor(getResources().getColor(R.color.white));
            Drawable drawableRight = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down);
            sceneText.setCompoundDrawables(null, null, drawableRight, null);
            playButton.getBackground().setAlpha(255);
            progressText.setTextColor(getResources().getColor(R.color.pad_paly_color));
            fullScreenButton.getBackground().setAlpha(255);
            fastEndButton.setVisibility(View.VISIBLE);
            fastStartButton.setVisibility(View.VISIBLE);
            timelineView.setVisibility(View.VISIBLE);
        }
        $(R.id.tv_promptss).setVisibility(View.GONE);
        // The insert is queued on DraftManager instead of running inline.
        DraftManager.getInstance().execute(new RunnablePriority(1, () -> loadShortVideoInfo(firstClip)));
    }

    /**
     * 应用变形模板文件并生成变形特效。
     * <p>
     * 处理通过{@link SafResult}返回的变形模板文件：获取文件URI、设置URI权限、解析变形特效信息，
     * 并根据当前编辑模式将变形特效应用到主媒体或画中画素材。
     *
     * @param t 变形模板文件结果，包含文件URI和访问标志；若为{@code null}则不处理
     */
    private void applyMorphResult(SafResult t) {
        // A null result is ignored.
        if (t != null) {
            // Only the first returned URI is used.
            Uri uri = (Uri) t.getUris().get(0);
            // Masking with 3 keeps only the read (1) and write (2) grant flags, the only ones
            // takePersistableUriPermission accepts.
            int takeFlags = t.getFlags() & 3;
            grantUriPermission(getPackageName(), uri, takeFlags);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            MorphInfo morphInfo = MorphManager.getInstance().parsing(this, uri);
            if (morphInfo != null) {
                // Step 1 targets the first media of the current scene; step 5 targets the selected
                // collage.
                if (editController.getStep() == 1) {
                    editController.saveStep(getString(R.string.edit_menu_morph_add), 1);
                    MediaObject mediaObject = getCurrentScene().getAllMedia().get(0);
                    mediaObject.setShowPointFs(new PointF(0, 0), new PointF(0, 0), new PointF(1, 1), new PointF(1, 1));
                    // Keyframes are generated over the media's own duration.
                    mediaObject.setAnimationList(morphInfo.getKeyframeList(mediaObject.getDuration(), true));
                    mediaObject.refresh();
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    // A VideoOb is created on demand, with the trim bounds repeated, so the import
                    // flag has somewhere to live.
                    if (videoOb == null) {
                        videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                                mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 1);
                        mediaObject.setTag(videoOb);
                    }
                    videoOb.setImportMorph(true);
                    dragMediaView.setMorphEnabled(false);
                    dragMediaView.setImportMorph(true);
                    thumbLineGroup.refresh();
                    editMenuFragment.updateMorphState(true);
                    editController.saveDraft(1);
                } else if (editController.getStep() == 5) {
                    TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
                    // With no selected collage, nothing is changed and no undo entry is added.
                    if (timeDataInfo == null) {
                        return;
                    }
                    editController.saveStep(getString(R.string.edit_menu_morph_add), 5);
                    CollageInfo collageInfo = (CollageInfo) timeDataInfo.getData();
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    mediaObject.setShowPointFs(new PointF(0, 0), new PointF(0, 0), new PointF(1, 1), new PointF(1, 1));
                    mediaObject.setAnimationList(morphInfo.getKeyframeList(mediaObject.getDuration(), true));
                    mediaObject.refresh();
                    collageInfo.setImportMorph(true);
                    menuProvider.setMorphEnabled(false);
                    editMenuFragment.updateMorphState(true);
                    editController.saveDraft(5);
                }
                // Seeking to the current position redraws the frame with the new keyframes.
                seekTo(getCurrentPosition());
            } else {
                onToast("文件格式不支持，请查看开发文档！");
            }
        }
    }

    /**
     * 处理变形菜单选择事件。
     *
     * @param position 变形菜单选项的位置：
     *                 <ul>
     *                   <li>0：触发变形模板文件选择；</li>
     *                   <li>1：应用当前媒体的变形设置；</li>
     *                   <li>2：关闭变形编辑。</li>
     *                 </ul>
     */
    private void onMorphMenuSelected(int position) {
        if (position == 0) {
            // Position 0 only opens the document picker. The result comes back through
            // contractLauncher and is handled in applyMorphResult.
            contractLauncher.launch(new SafParams(new String[]{"text/*"}, false));
        } else if (position == 1) {
            //去应用变形
            editController.saveStep(getString(R.string.edit_menu_morph), 1);
            MediaObject mediaObject = getCurrentScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                        mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 1);
                mediaObject.setTag(videoOb);
            }
            // Acts as a toggle. If a morph file was imported, it is removed and the points are
            // cleared. Otherwise point editing is enabled. Either way the import flag ends up
            // false.
            boolean bImportMorph = videoOb.isImportMorph();
            videoOb.setImportMorph(false);
            dragMediaView.setImportMorph(false);
            if (bImportMorph) {
                //关掉了变形
                mediaObject.setAnimationList(null);
                mediaObject.setShowPointFs(null, null, null, null);
                // The existing show rect is re-applied after the corner points are cleared.
                mediaObject.setShowRectF(mediaObject.getShowRectF());
                dragMediaView.setMorphEnabled(false);
            } else {
                //设置点
                dragMediaView.setMorphEnabled(true);
                // Rect-mode keyframes are dropped before the switch to corner points.
                if (mediaObject.isShowByRectF()) {
                    mediaObject.setAnimationList(null);
                }
                // Without saved corners, the points come from the show rect. An empty rect is
                // first filled from the container size.
                if (mediaObject.getLb() == null) {
                    RectF dstRect = mediaObject.getShowRectF();
                    if (dstRect.isEmpty()) {
                        RectF showRect = MediaShowRectHelper.getShowRect(mediaObject, playerContainer.getWidth(), playerContainer.getHeight());
                        dstRect.set(showRect);
                    }
                    // Corner order is left-top, right-top, left-bottom, right-bottom, matching the
                    // saved-corner branch.
                    mediaObject.setShowPointFs(new PointF(dstRect.left, dstRect.top),
                            new PointF(dstRect.right, dstRect.top),
                            new PointF(dstRect.left, dstRect.bottom),
                            new PointF(dstRect.right, dstRect.bottom));
                } else {
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                }
            }
            mediaObject.refresh();
            getEditor().refresh();

            thumbLineGroup.refresh();
            editMenuFragment.updateMorphState(false);
            showDragMedia(true);
        } else if (position == 2) {
            //关闭变形编辑
            dragMediaView.setMorphEnabled(false);
        }
    }

    private boolean handleCaptionTouch(float x, float y) {
        // Caption hits are tested only during the last stretch of the timeline equal to getEndingMedia()'s
        // duration. For example, with a total of 10000 ms and a 3 s duration, they start at 7000
        // ms.
        if (editController.getEndingMedia() != null && getCurrentPosition() >= totalDuration - TimeUtils.toMillis(editController.getEndingMedia().getDuration())) {
            WordInfo word = editController.getSelectedWord();
            RectF rectF = word.getCaptionObject().getCaptionDisplayRectF();
            Matrix matrix = new Matrix();
            // The touch point is rotated back by the caption angle around the rect centre, so the
            // containment test runs against the unrotated rect.
            matrix.setRotate(-word.getRotateAngle(), rectF.centerX(), rectF.centerY());
            float[] pt = new float[2];
            // The touch is normalised by the preview size, so the display rect must be in 0..1
            // units too.
            matrix.mapPoints(pt, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
            if (rectF.contains(pt[0], pt[1])) {
                onVideoPause();
                effectHandler.selectByType(0, 14);
                return true;
            }
        }
        return false;
    }

    private void replaceSceneMedia(MediaObject object) {
        // Does nothing when the album gave no usable media or no scene is selected.
        if (object == null || (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size())) {
            return;
        }
        // The first media object is taken as the scene's clip, so the current scene must hold at
        // least one.
        MediaObject oldMedia = sceneList.get(currentSceneIndex).getAllMedia().get(0);
        int[] pos = getTimeRange();
        // 移除人脸贴纸
        ArrayList<StickerInfo> faces = editController.getClippedStickers();
        for (int j = 0; j < faces.size(); j++) {
            StickerInfo sticker = faces.get(j);
            // Only face stickers lying wholly inside the selected range are removed, with both
            // ends inclusive; stickers that overlap the range only partly stay.
            if (sticker.getStart() >= pos[0] && sticker.getEnd() <= pos[1]) {
                editController.removeStickerById(sticker);
                FaceStickerManager.getInstance().removeSticker(sticker);
            }
        }
        copyMediaParams(object, oldMedia);
        Scene scene = sceneList.get(currentSceneIndex);
        ExtSceneParam tagScene = (ExtSceneParam) scene.getTag();
        Scene dest = VirtualVideo.createScene();
        //bg
        ExtSceneParam tag = new ExtSceneParam();
        // Background settings are copied from the old scene when it has them. A scene with no tag
        // gets defaults: blur -1, no path, color 0.
        if (tagScene != null) {
            tag.setBgBlur(tagScene.getBgBlur());
            tag.setBgPath(tagScene.getBgPath());
            tag.setColor(tagScene.getColor());
        } else {
            tag.setBgBlur(-1f);
            tag.setBgPath(null);
            tag.setColor(0);
        }
        dest.setTag(tag);

        // A background built from the old clip's own file is rebuilt from the new clip, so the
        // blurred backdrop follows the replacement. If the new path is rejected, dest keeps no
        // background and bgPath keeps the old value.
        if (scene.getBackground() != null && scene.getBackground().getMediaPath().equals(oldMedia.getMediaPath())) {
            try {
                MediaObject background = new MediaObject(object.getMediaPath());
                tag.setBgPath(background.getMediaPath());
                TimeUtils.applyBlurBackground(object, background, tag.getBgBlur(), playerContainer.getWidth(), playerContainer.getHeight()
                );
                dest.setBackground(background);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(tag.getBgPath())) {
            dest.setBackground(scene.getBackground());
        } else {
            dest.setBackground(scene.getBackgroundColor());
        }
        dest.addMedia(object);

        dest.setTransition(scene.getTransition());
        showEditTip(getString(R.string.edit_menu_replace), 36);
        // Signed change in length, converted from the media's seconds to milliseconds. Replacing a
        // 3 s clip with a 5.5 s one gives 2500; a shorter clip gives a negative value.
        int newd = TimeUtils.secondsToMillis(object.getDuration() - oldMedia.getDuration());
        // The range is read before sceneList.set below, so it still gives the bounds of the clip
        // being replaced; moving it after the swap would shift every later item by the wrong
        // amount.
        int[] posNew = getSceneRange(currentSceneIndex);
        editController.applyEffect(posNew[0], posNew[1], newd, posNew[1], getDuration(), newd);

        sceneList.set(currentSceneIndex, dest);

        addClipToScene(dest.getAllMedia().get(0), 0, null);
        thumbLineGroup.replace(currentSceneIndex, dest);

        setEditing(true);
        onMenuBack();
        setEditorState(1);
    }

    private void onAlbumResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("album_result");
        if (paths != null && paths.size() > 0) {
            MediaObject object = null;
            try {
                // Only the first selected path is used. If it cannot be opened, object stays null
                // and replaceSceneMedia leaves the scene untouched.
                object = new MediaObject(paths.get(0));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            replaceSceneMedia(object);
        }
    }

    final void setEditorState(int state) {
        editController.saveDraft(state);
    }

    /**
     * In state 1 the edit menu follows the flag. States 3, 4 and 5 leave the menus as they are,
     * and any other state turns all edit menus off.
     */
    private void updateMenuForState(boolean seekToSelection) {
        int state = editController.getStep();
        if (state == 1) {
            keyframeMenu.setEnabled(seekToSelection);
        }
        if (state != 1
                && state != 3
                && state != 5
                && state != 4) {
            setEditMenuEnabled(false);
        }
    }

    private void initViews() {
        $(R.id.rb_close).setOnClickListener(this);
        $(R.id.tv_save_and_exit).setOnClickListener(this);
        $(R.id.ll_lock).setVisibility(View.GONE);
        playButton = $(R.id.btn_play);

        fastStartButton = $(R.id.btn_fast_start);
        fastEndButton = $(R.id.btn_fast_end);
        fullScreenButton = $(R.id.btnFullScreen);
        effectTrackLayout = $(R.id.ll_video);
        fastEndButton.setVisibility(View.GONE);
        fastStartButton.setVisibility(View.GONE);

        fullScreenButton.getBackground().setAlpha(50);

        playButton.getBackground().setAlpha(50);
        playButton.setOnClickListener(this);
        lockButton = $(R.id.btn_lock);
        frameButton = $(R.id.btn_reset);
        previewIcon = $(R.id.cvToast);
        exportButton = $(R.id.btnExport);

        currentTimeText = $(R.id.btnTemplate);
        sceneText = $(R.id.btn_size);

        exportButton.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        exportButton.setTextColor(getResources().getColor(R.color.pad_bg_color));

        currentTimeText.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        currentTimeText.setTextColor(getResources().getColor(R.color.pad_bg_color));
        //关闭模板
        if (!TemplateEntry.enableTemplate) {
            // The template button is hidden when templates are turned off.
            currentTimeText.setVisibility(View.GONE);
        }
        sceneText.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        sceneText.setTextColor(getResources().getColor(R.color.pad_bg_color));
        Drawable rightDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_e);
        sceneText.setCompoundDrawables(null, null, rightDrawable, null);
        aspectMenu = $(R.id.rb_proportion);
        toolbarLayout = $(R.id.rl_fu_screen);
        bottomMenuLayout = $(R.id.ll_content);
        promptText = $(R.id.tv_prompt);
        thumbScrollView = $(R.id.hsv_timeline);
        bottomBar = $(R.id.rl_timeline);
        //设置缩略图条
        timelineView = $(R.id.timeline);
        timelineView.setVisibility(View.GONE);
        centerLine = $(R.id.center_line);
        thumbLineGroup = $(R.id.thumbnail);
        //data 时间轴
        timeLineView = $(R.id.dataline);
        dataGroupView = $(R.id.data_group);
        playerContainer = $(R.id.linear_container);
        audioTrackLayout = $(R.id.ll_data_group);
        //键帧图片
        keyframeMenu = $(R.id.btn_keyframe);
        dataGroupView.setBtnKeyframe(keyframeMenu);
        //音频视图
        audioView = $(R.id.audio);
        copyMenu = $(R.id.btn_copy);
        splitMenu = $(R.id.btn_split);
        deleteMenu = $(R.id.btn_delete);
        morphMenu = $(R.id.btn_morph);

        backButton = $(R.id.iv_start);
        endImage = $(R.id.iv_end);
        prevPositionButton = $(R.id.iv_split);
        nextPositionButton = $(R.id.iv_split1);
        bottomLeftBar = $(R.id.ll_start);
        bottomLayout = $(R.id.ll_end);
        backButton.setOnClickListener(this);
        endImage.setOnClickListener(this);
        prevPositionButton.setOnClickListener(this);
        nextPositionButton.setOnClickListener(this);

        // The morph menu starts disabled.
        morphMenu.setEnabled(false);

        fullPlayButton = $(R.id.btn_full_play);

        currentTimeText2 = $(R.id.tv_current_time);
        currentTimeText3 = $(R.id.tv_total_time);

        //横向seekbar
        progressSeekBar = $(R.id.sb_time);

        cropStub = $(R.id.vsCrop);

        coverLayout = $(R.id.rl_cover);
        coverContainerFrame = coverLayout;
        // Consume clicks so they do not reach the views below the cover
        coverLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        progressText = $(R.id.tv_progress);
        previewFrame = $(R.id.pfl_video);
        videoView = $(R.id.vvp_video);
        dragLibraryView = $(R.id.dragLv);
        dragLibraryView.setItemOnClickListener(new DragLibraryView.ItemOnClickListener() {
            @Override
            public void onUp(ImageItem imageItem, boolean isPip) {
                // The menu fragment is fetched lazily, on the first drop.
                if (editMenuFragment == null) {
                    editMenuFragment = menuProvider.getEditMenuFragment();
                }

                dragLibraryView.setVisibility(View.GONE);
                if (imageItem != null) {
                    albumLayout.setVisibility(View.GONE);
                    MediaObject object = createMediaObject(imageItem);
                    thumbLineGroup.setTips(false);
                    // A picture-in-picture drop is added at the timeline's current scroll
                    // progress, not appended as a scene.
                    if (isPip) {
                        playerContainer.setVisibility(View.VISIBLE);
                        editController.setStep(5);
                        if (editMenuFragment == null) {
                            editMenuFragment = menuProvider.getEditMenuFragment();
                        }
                        editMenuFragment.onMenuSelected(4); // 切换到画中画菜单
                        showPipTrack();        // 重置编辑器状态
                        showEditMenuTitle(getString(R.string.edit_menu_pip));
                        addPipClip(object, thumbScrollView.getProgress());
                        menuProvider.setEditMenuVisible(true);
                    } else {
                        // The first clip is added with the loading shown; later clips are
                        // appended as new scenes.
                        if (sceneList.size() < 1) {
                            showLoading();
                            addFirstClip(object);
                        } else {
                            ArrayList<MediaObject> objects = new ArrayList<>();
                            objects.add(object);
                            addMediaScenes(objects, null);
                            editMenuFragment.refreshMenu();
                        }
                    }
                } else {
                    if (sceneList.size() < 1) {
                        thumbLineGroup.setTips(true);
                    }
                }
            }

        });

        // Edit menus start disabled and the frame button hidden.
        setEditMenuEnabled(false);
        // The first-use dialog appears until its OK button stores the flag, so it shows once. The
        // tips row stays hidden while the dialog is up.
        boolean firstEdit = AppPrefs.isPadFirstEdit();
        if (!firstEdit) {
            ViewStub viewStub = findViewById(R.id.vStubFirstLayout);
            viewStub.inflate();
            // Empty handler so taps on the dialog backdrop do not fall through to the editor.
            $(R.id.ll_dialog).setOnClickListener(v -> {
            });
            $(R.id.tv_dialog_ok).setOnClickListener(v -> {
                AppPrefs.setPadFirstEdit(true);
                viewStub.setVisibility(View.GONE);
            });
            $(R.id.llTisps).setVisibility(View.GONE);
        }else{
            $(R.id.llTisps).setVisibility(View.VISIBLE);
        }
        noviceLayout = $(R.id.rlNovice);
        fullscreenButton = $(R.id.ivNovice);
        fullscreenButton.setOnClickListener(this);
        exportLayout = $(R.id.llExport);
        leftPanel = $(R.id.tv_video);
        filterTrackLayout = $(R.id.tv_gif);
        exportLayout.setOnClickListener(v -> hideTipLayout(v));
        leftPanel.setOnClickListener(this);
        filterTrackLayout.setOnClickListener(this);
    }

    private void seekToPosition(int position) {
        // Clamped to 0..totalDuration: -200 becomes 0, totalDuration + 50 becomes totalDuration.
        int clamped = Math.max(0, Math.min(position, totalDuration));
        setCurrentPosition(clamped);
        // While the drag menu is shown, the thumbnail scroll and the seek bar are left where they
        // are; only the player position moves.
        if (!dragMenuShown) {
            thumbScrollView.appScrollTo(thumbScrollView.getScrollX(clamped), false);
            if (fullScreen) {
                // The seek bar is driven only in full screen, as a fraction of its max, from the
                // position before clamping.
                progressSeekBar.setProgress((int) ((position * 1f / totalDuration) * progressSeekBar.getMax()));
            }
        }
    }

    private boolean selectMosaicAtPoint(float x, float y, boolean isPad) {
        ArrayList<MOInfo> mosaics = editController.getMosaics();
        // Walks from the end of the list so the item added last, drawn on top, is picked first.
        // Only items whose span contains the current position, ends included, can be hit.
        for (int i = mosaics.size() - 1; i >= 0; i--) {
            MOInfo info = mosaics.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                RectF showRectF = info.getShowRectF();
                float[] r = new float[2];
                r[0] = x / previewFrame.getWidth();
                r[1] = y / previewFrame.getHeight();
                if (showRectF.contains(r[0], r[1])) {
                    // On the pad layout the matching menu is opened before the item is selected in
                    // the data group.
                    if (isPad) {
                        onClickMenu($(R.id.rb_mosaic));
                    }
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    onVideoPause();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSelectionOutOfRange() {
        // Has a side effect: selects the scene under the thumbnail index before checking that the
        // index is within sceneList.
        selectSceneAt(thumbLineGroup.getIndex());
        return currentSceneIndex < 0 || currentSceneIndex >= sceneList.size();
    }

    private void refreshDataGroup() {
        dataGroupView.invalidate();
    }

    private void seekAfterSceneChange(boolean shouldResume, int targetPosition) {
        onVideoPause();
        // Preview is reloaded without autoplay when shouldResume is true.
        reloadPreview(!shouldResume, false);
        // Targets past the end of the last scene are pulled back to its end. sceneList must not be
        // empty here, since the range of index size() - 1 is read.
        int[] lastSceneRange = getSceneRange(sceneList.size() - 1);
        int lastSceneEnd = lastSceneRange[1];
        if (targetPosition > lastSceneEnd) {
            targetPosition = lastSceneEnd;
        }
        seekAndRefresh(targetPosition);
    }

    private boolean selectCollageAtPoint(float x, float y, boolean isPad) {
        ArrayList<CollageInfo> collages = editController.getCollages();
        for (int i = collages.size() - 1; i >= 0; i--) {
            CollageInfo info = collages.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                //进行旋转
                RectF showRectF = info.getMediaObject().getShowRectF();
                Matrix matrix = new Matrix();
                // Undoes the collage's rotation on the tap point, turning the hit test on a
                // rotated box into a test on an unrotated one.
                matrix.setRotate(-info.getMediaObject().getAngle(), showRectF.centerX(), showRectF.centerY());
                float[] r = new float[2];
                // The tap is scaled to 0..1 of the preview, the space the show rect uses; a tap at
                // x = 540 in a 1080-wide preview maps to 0.5.
                float[] c = new float[]{
                        x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()
                };
                matrix.mapPoints(r, c);
                if (showRectF.contains(r[0], r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_pip));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }
        return false;
    }

    private void setEditMenuEnabled(boolean enabled) {
        keyframeMenu.setEnabled(enabled);
        copyMenu.setEnabled(enabled);
        splitMenu.setEnabled(enabled);
        deleteMenu.setEnabled(enabled);
        // The frame button is shown only while the edit menus are enabled.
        frameButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Tests sticker, caption, word template and extra text layers in that order; the first hit
     * wins, so a sticker takes precedence over text drawn at the same place.
     */
    private boolean selectOverlayAtPoint(float x, float y, boolean isPad) {
        ArrayList<StickerInfo> stickers = editController.getStickers();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerInfo info = stickers.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                //进行旋转
                RectF rect = info.getRectOriginal();
                Matrix matrix = new Matrix();
                // The tap is rotated back by the item's angle around the rect center, so a plain
                // axis-aligned contains() test works for a rotated item.
                matrix.setRotate(-info.getRotateAngle(), rect.centerX(), rect.centerY());
                float[] r = new float[2];
                matrix.mapPoints(r, new float[]{x, y});
                // Stickers are hit-tested in raw view pixels against their original rect,
                // truncated to whole pixels; captions, templates and the other text items below
                // use fractions of the preview size.
                if (rect.contains((int) r[0], (int) r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_sticker));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }
        ArrayList<WordInfo> words = editController.getWords();
        for (int i = words.size() - 1; i >= 0; i--) {
            WordInfo info = words.get(i);
            // A caption that is currently being edited is never selected by a tap.
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition() && !info.getCaptionObject().isEdit()) {
                //进行旋转
                RectF rect = info.getCaptionObject().getCaptionDisplayRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getRotateAngle(), rect.centerX(), rect.centerY());
                float[] r = new float[2];
                float[] c = new float[]{
                        x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()
                };
                matrix.mapPoints(r, c);
                if (rect.contains(r[0], r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }

        ArrayList<WordTemplateInfo> wordTemplates = editController.getWordTemplates();
        for (int i = wordTemplates.size() - 1; i >= 0; i--) {
            WordTemplateInfo info = wordTemplates.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                //进行旋转
                RectF rect = info.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getAngle(), rect.centerX(), rect.centerY());
                float[] r = new float[2];
                float[] c = new float[]{
                        x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()
                };
                matrix.mapPoints(r, c);
                if (rect.contains(r[0], r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }

        ArrayList<WordInfoExt> exts = editController.getWordExts();
        for (int i = exts.size() - 1; i >= 0; i--) {
            WordInfoExt info = exts.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                //进行旋转
                RectF rect = info.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getAngle(), rect.centerX(), rect.centerY());
                float[] r = new float[2];
                float[] c = new float[]{
                        x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()
                };
                matrix.mapPoints(r, c);
                if (rect.contains(r[0], r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshDataGroupOnUi() {
        // Refreshes only in editor state 5, and posts to the UI thread because callers may run
        // elsewhere; on the UI thread it runs at once.
        if (dataGroupView != null && editController.getStep() == 5) {
            runOnUiThread(() -> refreshDataGroup());
        }
    }

    /**
     * When show is true, the settings background appears but stays disabled and the export,
     * template and size buttons are hidden. False reverses all of this.
     */
    private void setExportButtonsVisible(boolean show) {
        if (show) {
            $(R.id.setting_bg).setVisibility(View.VISIBLE);
            $(R.id.setting_bg).setEnabled(false);
            $(R.id.btnExport).setVisibility(View.GONE);
            $(R.id.btnTemplate).setVisibility(View.GONE);
            $(R.id.btn_size).setVisibility(View.GONE);
        } else {
            $(R.id.setting_bg).setVisibility(View.GONE);
            $(R.id.setting_bg).setEnabled(true);
            $(R.id.btnExport).setVisibility(View.VISIBLE);
            $(R.id.btnTemplate).setVisibility(View.VISIBLE);
            $(R.id.btn_size).setVisibility(View.VISIBLE);
        }
    }

    private void sendSceneDescription(Scene scene, float ratio) {
        String desc = VideoSceneUtils.snapshotScene(this, editController.getProportion(), scene, ratio);
        // The description goes to uiHandler as message 25 with the string in obj; Message.obtain
        // reuses a pooled message.
        Message message = Message.obtain();
        message.what = 25;
        message.obj = desc;
        uiHandler.sendMessage(message);
    }

    /**
     * Carries background, filters and display area of the current scene over to the new scene
     */
    private void copySceneSettings(Scene scene, Scene newScene) {
        // With no new scene nothing changes; the current scene stays in the list.
        if (newScene == null) {
            return;
        }
        editController.saveStepText(getString(R.string.edit_menu_upside_down));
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
                    MediaObject src = newScene.getAllMedia().get(0);
                    mediaObject = new MediaObject(src.getMediaPath());
                    TimeUtils.applyBlurBackground(src, mediaObject, bgBlur, playerContainer.getWidth(), playerContainer.getHeight());
                    newScene.setBackground(mediaObject);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // A colour other than -1 takes precedence. The background image path is used only
                // when no colour is set.
                if (color != -1) {
                    newScene.setBackground(color);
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
            newScene.getAllMedia().get(0).changeFilterList(currentScene.getAllMedia().get(0).getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        MediaObject bgObject = currentScene.getAllMedia().get(0);
        // The display area is copied in whichever form the current media uses: four corner points
        // or a rect.
        if (!bgObject.isShowByRectF()) {
            newScene.getAllMedia().get(0).setShowPointFs(bgObject.getLt(), bgObject.getRt(), bgObject.getLb(), bgObject.getRb());
        } else {
            newScene.getAllMedia().get(0).setShowRectF(bgObject.getShowRectF());
        }
        // Replacing in place keeps the scene count and currentSceneIndex unchanged.
        sceneList.set(currentSceneIndex, newScene);
        setEditing(true);
        setEditorState(1);
    }


    final void showEditTip(String displayText, int oldStep) {
        editController.saveStep(displayText, oldStep);
    }

    private void init() {
        initViews();
        boolean normal = false;
        setMenuEnabled(false);
        AppPrefs.setFirstCanvasCover(true);
        initThumbnailFetcher();
        rootView = $(android.R.id.content);
        previewSize = new BaseVirtual.Size(0, 0);
        pendingPath = new EndingClip(this).getPath();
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
            public EditDataHandler getHandler() {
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
                pendingSceneIndex = editController.getStep();
                editController.setStep(13);
                showCoverFragment(DraftManager.getInstance().getShortVideoInfoImp().getId(),
                        editController.getProportion(), editController.getCoverInfo());
            }

            private void refreshEditor() {
                showLoading();
            }

            private void applyTemplate() {
                soundPicker.openTemplateEntry(PadEditActivity.this, exportHelper.getExportInfo());
            }

            private void saveAndExit() {
                DraftManager.getInstance().onExit();
                hideLoading();
                // Without a draft path the screen closes as cancelled after a toast. With one, the
                // path is passed to ShortVideoExporter.finishWithResult and the screen stays open.
                if (TextUtils.isEmpty(draftSavePath)) {
                    onToast(getString(R.string.auto_save_draft));
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    ShortVideoExporter.finishWithResult(PadEditActivity.this, draftSavePath);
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
        // container sizes; the controllers next, because it reads the stickers of editController.
        initPlayer();
        initControllers();
        FaceStickerManager.getInstance()
                .init(this, playerContainer.getWidth(), playerContainer.getHeight(), editController, virtualVideo,
                        videoView.getVideoWidth(), videoView.getVideoHeight());
        initPlayerControls();
        initCollage();
        int shortId = intent.getIntExtra("intent_extra_short_id", -1);
        ArrayList scenes = intent.getParcelableArrayListExtra("intent_extra_scene");
        // Media is imported only when the intent carries a short id other than -1 or a scene list.
        if (shortId != -1 || scenes != null) {
            loadShortVideoInfo(null);
        }
    }

    private void initView() {
        dataGroupView.setKeyFrame(R.drawable.pad_ic_keyframe_add, R.drawable.pad_ic_keyframe_delete);
        // Raw visibility values are used throughout: 0 is View.VISIBLE and 8 is View.GONE.
        audioTrackLayout.setVisibility(View.GONE);
        exportHelper = new ExportSettingsPanel(this, getSupportFragmentManager(), $(R.id.ll_root), true);
        // The size button appears only when the export configuration enables the export dialog.
        $(R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? 0 : 8);
        exportButton.setOnClickListener(this);
        currentTimeText.setOnClickListener(this);
        $(R.id.btnFullScreen).setOnClickListener(this);
        $(R.id.btn_fast_start).setOnClickListener(this);
        $(R.id.btn_fast_end).setOnClickListener(this);
        keyframeMenu.setOnClickListener(this);
        copyMenu.setOnClickListener(this);
        splitMenu.setOnClickListener(this);
        deleteMenu.setOnClickListener(this);
        morphMenu.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
    }

    private void processSceneAsync(float value, Scene scene) {
        // processScene runs on a pool thread. onSceneProcessed goes back through uiHandler for
        // view work.
        ThreadPoolUtils.executeEx(() -> sendSceneDescription(scene, value));
    }

    private void refreshEffects() {
        effectHandler.loadTemplateStyles();
    }

    private void togglePlay() {
        if (isPlaying()) {
            onVideoPause();
        } else {
            onVideoStart();
            showDragMedia(false);
        }
    }

    private void deleteScene() {
        // currentSceneIndex is synced from the thumbnail line before any check.
        selectSceneAt(thumbLineGroup.getIndex());
        if (isSelectionOutOfRange()) {
            return;
        }
        // The ending scene is removed without the step record
        if (currentSceneIndex == sceneList.size() - 1 && editController.getEndingMedia() != null) {
            sceneList.remove(currentSceneIndex);
            thumbLineGroup.removeEnding();
            editController.setEndingMedia(null);
            onMenuBack();
            setEditing(true);
            onSeekTo(totalDuration - 50, true);
        } else if (sceneList.size() > 1 && editController.getEndingMedia() == null || editController.getEndingMedia() != null && sceneList.size() > 2) {
            showEditTip(getString(R.string.edit_menu_delete), 36);
            // The removed scene's range is handed to the step record before the scene leaves the
            // list.
            int[] range = getSceneRange(currentSceneIndex);
            editController.offsetAllTimelines(range[0], range[1], range[1], totalDuration, range[0] - range[1]);
            sceneList.remove(currentSceneIndex);
            thumbLineGroup.delete(currentSceneIndex);
            int seekToStart;
            // Deleting the last ordinary scene moves the index back and seeks 50 before that
            // scene's end. Otherwise the same index now holds the next scene and the seek lands 50
            // after its start. Example: scenes A, B, C with no ending, delete C at 2; the size
            // becomes 2, the index becomes 1 and B's end minus 50 is shown.
            if (currentSceneIndex > sceneList.size() - 1) {
                if (editController.getEndingMedia() == null) {
                    currentSceneIndex = sceneList.size() - 1;
                } else {
                    currentSceneIndex = sceneList.size() - 2;
                }
                seekToStart = 0;
            } else {
                seekToStart = 1;
            }
            setEditing(true);
            thumbLineGroup.setIndex(currentSceneIndex);
            enterSceneEdit(false);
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
            DataManager.removeCollage(virtualVideo, editController.getCollages());
            info.setMedia(media, null);
            info.getMediaObject().refresh();
            DataManager.updateCollage(virtualVideo, editController.getCollages());
            setEditorState(5);
        }
    }

    final void restoreLayout() {
        if (restoreContainer) {
            $(R.id.linear_container).setVisibility(View.VISIBLE);
        }
        if (isFullScreen) {
            toggleFullScreen();
            // Leaving full screen shows the drag overlay that matches the step: drag_media for 1,
            // drag_pip for 5.
            if (editController.getStep() == 1) {
                $(R.id.drag_media).setVisibility(View.VISIBLE);
            } else if (editController.getStep() == 5) {
                $(R.id.drag_pip).setVisibility(View.VISIBLE);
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
                String zipPath = StoragePaths.getDownloadZipPath(info.getInternetFile());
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
                            animInfo.setDownloaded(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The zip is deleted once the unzip attempt is done.
                        FileUtils.deleteAll(filePath);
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
        onAnimDownloaded();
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
        // Each recovered in and out animation is registered through animHelper before it is attached to
        // its word.
        if (loadedAnimCount >= animInfoList.size()) {
            MediaAnimHelper animHelper = new MediaAnimHelper(this);
            for (WordInfoExt ext : editController.getWordExts()) {
                AnimInfo recoverInAnim = ext.getRecoverInAnim();
                AnimInfo recoverOutAnim = ext.getRecoverOutAnim();
                if (recoverInAnim == null && recoverOutAnim == null) {
                    continue;
                }
                if (recoverInAnim != null) {
                    animHelper.registerAnimation(recoverInAnim);
                }
                if (recoverOutAnim != null) {
                    animHelper.registerAnimation(recoverOutAnim);
                }
                ext.setAnim(recoverInAnim, recoverOutAnim, ext.getAnimGroup());
                ext.refresh(false);
            }
            // Playback restarts only when recovering from a backup.
            if (DraftManager.getInstance().getShortVideoInfoImp().isBackupRecover()) {
                setEditing(true);
            }
            hideLoading();
        }
    }

    private void invalidateDataGroup() {
        dataGroupView.invalidate();
    }

    private void copyMediaParams(MediaObject target, MediaObject source) {
        MediaSwapHelper.takeOver(target, source, editController.getProportion(), true);
    }

    /**
     * Ends the state an album pick's add leaves the timeline in (dragMenuShown: the timeline and
     * the seek bar stay where they are while the player moves); every touch of the timeline,
     * the menus or play calls it, play only while the album is hidden.
     */
    final void restoreDragMenu() {
        dragMenuShown = false;
    }

    final void showDragMedia(boolean show) {
        if (show) {
            setEditMenuEnabled(true);
            lockButton.setVisibility(View.VISIBLE);
            dragMediaView.setVisibility(View.VISIBLE);
            // This centres the player inside the drag view. Example: a view 1200 wide and a
            // container 1000 wide give an offset of 100.
            float offsetX = (dragMediaView.getWidth() - playerContainer.getWidth()) / 2.0F;
            float offsetY = (dragMediaView.getHeight() - playerContainer.getHeight()) / 2.0F;
            MediaObject media = getCurrentScene().getAllMedia().get(0);
            dragMediaView.setTranX(offsetX, offsetY);
            // Media with animation groups uses its own drag display.
            if (media.getAnimGroupList() != null && media.getAnimGroupList().size() > 0) {
                updateDragView(media);
            } else {
                setDragMediaData(media);
            }
        } else {
            setEditMenuEnabled(false);
            bottomLeftBar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            morphMenu.setEnabled(false);
            lockButton.setVisibility(View.GONE);
            dragMediaView.setVisibility(View.GONE);
            dragMediaView.reset();
        }
    }

    private void onSceneProcessed() {
        uiHandler.sendEmptyMessage(24);
        // The cover is refreshed after message 24 has been queued.
        uiHandler.post(() -> refreshCoverBitmap());
    }

    private void onAlbumResult2(int resultCode, Intent intent) {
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
        editController.setStep(pendingSceneIndex);
        pendingSceneIndex = 0;
        if (resultCode == -1 && intent != null) {
            applyCover((MediaCoverInfo) intent.getParcelableExtra("extra_cover"));
        }
    }

    private void refreshPipView() {
        if (dataGroupView != null && editController.getStep() == 5) {
            runOnUiThread(() -> invalidateDataGroup());
        }
    }

    private void replaceCollage(MediaObject media) {
        CollageInfo info = editController.getCollage(dataGroupView.getCurrentData().getIndex());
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
        VideoSceneUtils.upsertCollage(editController, info, virtualVideo);
        CollageThumbnailManager.getInstance().loadCollage(this, editController.getCollages(), dataGroupView.getCurrentData().getIndex(),
                () -> refreshPipView());
        VideoSceneUtils.updatePipsForCollage(editController.getEffects(), media, info, virtualVideo);
        // The selected index is kept across the data track restart and passed on to the menu.
        int index = dataGroupView.getIndex();
        dataGroupView.start(editController, null);
        dataGroupView.setIndex(index);
        menuProvider.setEditorDragPipMode(index);
    }

    private void applyCover(MediaCoverInfo info) {
        if (info == null) {
            return;
        }
        showEditTip(getString(R.string.prompt_cover), 13);
        editController.setCoverInfo(info);
        thumbLineGroup.freshCoverBitmap();
        setEditorState(13);
    }

    private void processScenes(float value, int[] range) {
        soundPicker.onFixCover(this, editController, sceneList, value, range, previewSize, () -> onSceneProcessed());
    }

    final void onMenuBack() {
        restoreLayout();
        if ($(R.id.ll_menu_fragment).getVisibility() == 0) {
            hideMenuFragment(false);
        }
        // A positive last step returns to that step. Otherwise the editor goes back to the main
        // menu.
        int lastStep = (editMenuFragment = menuProvider.getEditMenuFragment()).getSelectedTab();
        if (lastStep > 0) {
            editController.setStep(lastStep);
            thumbLineGroup.setIndex(-1);
            showDragMedia(false);
        } else {
            resetToMainMenu();
        }
    }

    private void showPipTrack() {
        dataGroupView.setStartY();
        audioView.setVisibility(View.GONE);
        audioTrackLayout.setVisibility(View.VISIBLE);
        dataGroupView.start(editController, null);
        // The timeline takes half the screen width while the PIP track shows. resetToMainMenu sets
        // it back to full width.
        updateTrackType(UiSizeConfig.screenWidth / 2, 1);
        thumbLineGroup.setIndex(-1);
    }

    private void resetToMainMenu() {
        setViewVisibility(R.id.hsv_menu, true);
        pendingSceneIndex = 0;
        editController.setStep(0);
        showDragMedia(false);
        menuProvider.setEditorDragPipMode(-1);
        playerContainer.removeAllViews();
        playerContainer.setVisibility(View.VISIBLE);
        audioView.setVisibility(View.VISIBLE);
        audioView.invalidate();
        closeEditMenu();
        thumbLineGroup.setIndex(-1);
        thumbLineGroup.setHideHandle(false);
        $(R.id.paint_view).setVisibility(View.GONE);
        audioTrackLayout.setVisibility(View.GONE);
        lastPosition = 0;
        updateTimelineWidth(totalDuration);
        updateMenuForState(true);
        if ($(R.id.ll_menu).getVisibility() == 0) {
            menuProvider.hideMenuAnimated();
        }
        updateTrackType(UiSizeConfig.screenWidth, 0);
        invalidateTimeline(false);
        effectHandler.clearSelection();
        showEditMenuTitle(null);
        // Removing message 27 keeps a queued update from reaching the main menu.
        uiHandler.removeMessages(27);
        promptText.setVisibility(View.GONE);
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
    /**
     * Scenes and the two example flags travel as intent extras. The fade transition is applied
     * straight after the launch.
     */
    public static void start(Activity context, boolean exampleImport, boolean exampleExport, ArrayList<Scene> scenes, int requestCode) {
        Intent intent = new Intent(context, PadEditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putExtra("example_import", exampleImport);
        intent.putExtra("example_export", exampleExport);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    public static void startForEdit(Activity context, boolean exampleExport, ArrayList<Scene> scenes, int requestCode) {
        // Opening for editing never imports an example.
        start(context, false, exampleExport, scenes, requestCode);
    }

    private void refreshVideo(int proportion, int dp, boolean refreshCurrent) {
        int[] aspect = new int[]{proportion, dp};
        int[] clipSize = new int[]{playerContainer.getWidth(), playerContainer.getHeight()};
        SceneResizer defaultLayout = new SceneResizer();

        for (int i = 0, size = sceneList.size(); i < size; i++) {
            Scene scene = sceneList.get(i);
            defaultLayout.resize(this, scene, aspect, clipSize);
        }

        // The ratio is read after the loop, because the same array is passed to each layout call.
        // Example: 16 and 9 give 1.78.
        float value = aspect[0] * 1f / aspect[1];
        TimeUtils.resizePreview(aspect, clipSize, previewSize, editController, virtualVideo, videoView, () -> processScenes(value, clipSize));
        if (refreshCurrent) {
            Scene scene = getCurrentScene();
            // This expects the current scene to hold at least one media.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            mediaObject.setAnimationList(null);
            thumbLineGroup.refresh();
            RectF rectFSrc = mediaObject.getShowRectF();
            if (rectFSrc.isEmpty()) {
                rectFSrc.set(MediaShowRectHelper.getShowRect(mediaObject, playerContainer.getWidth(), playerContainer.getHeight()));
            }
            // The show rect is turned into four corner points in the order left-top, right-top,
            // left-bottom, right-bottom.
            PointF lt = new PointF(rectFSrc.left, rectFSrc.top), rt = new PointF(rectFSrc.right, rectFSrc.top), lb = new PointF(rectFSrc.left, rectFSrc.bottom), rb = new PointF(rectFSrc.right, rectFSrc.bottom);
            mediaObject.setShowPointFs(lt, rt, lb, rb);

            mediaObject.refresh();
            getEditor().refresh();
            // Morphing is offered only when the current scene's first media is placed by corner
            // points, not by rect.
            editMenuFragment.updateMorphState(!sceneList.get(currentSceneIndex).getAllMedia().get(0).isShowByRectF());

        }
    }

    private void onEditResult(Intent data) {
        // An edit result reinitialises the analyzer and resumes playback. Any other result ends
        // the draft session and forwards the template result.
        if (TemplateEntry.isEdit(data)) {
            AnalyzerManager.getInstance().init(this);
            setEditing(true);
            return;
        }
        DraftManager.getInstance().onExit();
        TemplateEntry.onTemplateResult(this);
    }

    private void showCollageEditor(CollageInfo data) {
        if (data == null)
            return;
        new ReverseMediaHelper(this).chooseReverseMedia(data.getMediaObject(), mediaObject -> onCollageReversed(data, mediaObject));
    }

    private void applyCrop(Scene source) {
        editController.saveStep(getString(R.string.edit_menu_crop), 5);
        MediaObject mediaSrc = source.getAllMedia().get(0);
        MediaObject mediaDst = editController.getCollage(dataGroupView.getCurrentData().getIndex()).getMediaObject();
        VideoOb videoObSrc = (VideoOb) mediaSrc.getTag();
        if (videoObSrc != null) {
            VideoOb videoObDst = (VideoOb) mediaDst.getTag();
            if (videoObDst != null) {
                videoObDst.setCropMode(videoObSrc.getCropMode());
            } else
                mediaDst.setTag(videoObSrc);
        }
        mediaDst.setAnimationList(null);

        // The destination crop is read before the source crop is assigned to it, so the ratio
        // check compares the destination's previous crop with the new one.
        RectF clipRectFDst = mediaDst.getClipRectF();
        mediaDst.setClipRectF(mediaSrc.getClipRectF());
        RectF clipRectFSrc = mediaSrc.getClipRectF();
        RectF rectFDst = mediaDst.getShowRectF();
        if (!clipRectFDst.isEmpty() || !clipRectFSrc.isEmpty()) {
            // An empty clip rect with zero width and height gives a ratio of 0/0 = NaN. Any
            // comparison with NaN is false, so the show area below is then left unchanged.
            float ratioDst = clipRectFDst.width() / clipRectFDst.height();
            float ratioSrc = clipRectFSrc.width() / clipRectFSrc.height();
            // The 0.001 tolerance keeps float rounding from counting as a change. Only a real
            // change of crop ratio resizes the show area, so the cropped frame is not stretched.
            if (Math.abs(ratioSrc - ratioDst) > 0.001F) {// 宽高比发生了改变
                final int width = playerContainer.getWidth();
                final int height = playerContainer.getHeight();

                float length;
                if (rectFDst.isEmpty())
                    length = aspectRatio > 1 ? width : height;
                else
                    length = Math.max(rectFDst.width() * width, rectFDst.height() * height);
                // Example: a 1000x500 container, length 1000 and ratioSrc 2 give w = 1000 and h =
                // 500. Dividing by the container gives w = 1 and h = 1, the full area.
                float w;
                float h;
                if (ratioSrc > 1) { // 横向
                    w = length;
                    h = length / ratioSrc;
                } else { // 纵向
                    w = length * ratioSrc;
                    h = length;
                }
                w /= width;
                h /= height;
                // When the media is placed by corner points, the existing corners are written back
                // unchanged and only the rect path is resized.
                if (!mediaDst.isShowByRectF())
                    mediaDst.setShowPointFs(mediaDst.getLt(), mediaDst.getRt(), mediaDst.getLb(), mediaDst.getRb());
                else {
                    // The rect is rebuilt as centre ± half-extent, so the fractions are halved. In
                    // the example the centre is kept and each side reaches 0.5 from it.
                    w /= 2;
                    h /= 2;
                    PointF center = new PointF(rectFDst.centerX(), rectFDst.centerY());
                    rectFDst = new RectF(center.x - w, center.y - h, center.x + w, center.y + h);
                    mediaDst.setShowRectF(rectFDst);
                }
            }
        }
        if (mediaDst.getShowAngle() != mediaSrc.getShowAngle()) {
            mediaDst.setShowAngle(mediaSrc.getShowAngle());
            keyframeHelper.syncCollageKeyFrame(editController.getCollage(dataGroupView.getCurrentData().getIndex()), true);
            // The drag view takes the angle with the opposite sign to the media's show angle.
            dragMediaView.setAngle(-mediaDst.getShowAngle());
        }
        if (mediaSrc.getFlipType() != mediaDst.getFlipType())
            mediaDst.setFlipType(mediaSrc.getFlipType());
        mediaDst.refresh();
        menuProvider.setEditorDragPipMode(dataGroupView.getCurrentData().getIndex());
        setEditorState(5);
    }

    private MediaObject resolveMedia(MediaObject mObj) {
        MediaObject original = TimeUtils.getOriginalMedia(mObj);
        return (original != mObj) ? original : mObj;
    }

    private void showReplaceDialog(Scene scene) {
        // Nothing opens when the current scene index is outside the scene list.
        if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) return;
        new ReverseMediaHelper(this).chooseReverseScene(scene, newScene -> copySceneSettings(scene, newScene));
    }

    final void seekTo(int n) {
        // The position is clamped to [0, totalDuration] before conversion to SDK time. For
        // example, -50 seeks to 0, and totalDuration + 10 seeks to totalDuration.
        n = Math.max(0, Math.min(n, totalDuration));
        if (videoView != null)
            videoView.seekTo(TimeUtils.toSdkTime(n));
        isFilterMode = false;
    }
    private void onMediaPicked(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return;
        MediaObject source = data.getParcelableExtra("extra_media_objects");
        if (source == null) return;
        // All three start/end pairs are seeded with the picked media's trim range.
        VideoOb videoOb = new VideoOb(source.getTrimStart(), source.getTrimEnd(), source.getTrimStart(), source.getTrimEnd(), source.getTrimStart(), source.getTrimEnd(), 1, (ExtPicInfo) data.getParcelableExtra("extra_ext_pic_info"), 1);
        Scene scene = VirtualVideo.createScene();
        source.setTag(videoOb);
        scene.addMedia(source);
        editController.saveStepText(getString(R.string.edit_menu_add_media));
        // The picked media replaces the current scene in place. The thumbnail line is replaced at
        // the same index so both stay aligned.
        sceneList.set(currentSceneIndex, scene);

        thumbLineGroup.replace(currentSceneIndex, scene);
        setEditing(true);
        onMenuBack();
        setEditorState(1);
    }

    private void dispatchMenuAction(Scene scene, String newPath, int value) {
        // The action runs when either a scene or a path is given. Value 3 uses only the path, and
        // the other values use the scene.
        if (scene != null || newPath != null) {
            if (value == 1)
                applyCrop(scene);
            else if (value == 2)
                replaceScene(scene);
            else if (value == 3)
                coverFragment.applyPicture(newPath);
            else if (value == 4) menuProvider.setWatermarkScene(scene);
        }
    }

    private void addSoundFromMedia(MediaObject source, int startTime, int dstEndTime) {
        SoundInfo target = new SoundInfo();
        String filePath = source.getMediaPath();
        target.setName(new File(filePath).getName());
        target.setSpeed(source.getSpeed());
        final Object tagObj = source.getTag();
        if (tagObj instanceof VideoOb) {
            CurveInfo curveInfo = ((VideoOb) tagObj).getCurveInfo();
            if (curveInfo != null) {
                curveInfo.setSpeedPoint(source.getSpeedCurvePoints());
                target.setCurveInfo(curveInfo.copy());
            }
        }
        target.setTrimStart(TimeUtils.fromSdkTime(source.getTrimStart()));
        target.setTrimEnd(TimeUtils.fromSdkTime(source.getTrimEnd()));
        target.setStart(startTime);
        target.setEnd(dstEndTime);
        target.setId(TimeUtils.newId());
        target.setPath(filePath);
        target.setMusicFilterType(source.getMusicFilterType());
        target.setAudioFadeIn(source.getAudioFadeIn());
        target.setAudioFadeOut(source.getAudioFadeOut());
        target.setMixFactor(source.getMixFactor());
        editController.addMusic(target, true);
    }

    final void seekAndRefresh(int n) {
        // This seeks the player first, then syncs the timeline's own position to the same time.
        seekTo(n);
        seekToPosition(n);
    }

    private void saveTemplate() {
        exportHelper.closeIfShowing();
        stopPlayback();
        // The word layout's size is recorded as the preview size on the draft info before the
        // template is built.
        int width = videoView.getWordLayout().getWidth();
        int height = videoView.getWordLayout().getHeight();
        ShortVideoExporter manager = new ShortVideoExporter(this);
        ShortVideoInfoImp info = DraftManager.getInstance().getShortVideoInfoImp();
        info.setPreviewSize(width, height);
        // Both results are posted to the UI thread because they touch views and toasts.
        manager.exportTemplate(info, exportHelper.getExportInfo(), new ShortVideoExporter.TemplateCallback() {

            private void showTemplateFailure(String error) {
                hideLoading();
                setEditing(true);
                onToast(error);
            }

            private void showTemplateReady(TemplateInfo info) {
                // The previously saved template is deleted before the new template's path is
                // stored, so only the latest one is kept.
                FileUtils.deleteAll(AppPrefs.getJsonTemplatePath());
                hideLoading();
                onToast(getString(R.string.save_template_complete));
                AppPrefs.setJsonTemplatePath(info.getPath());
                onBackPressed();
            }

            @Override
            public void onTemplateReady(TemplateInfo info) {
                runOnUiThread(() -> showTemplateReady(info));
            }

            @Override
            public void onTemplateFailed(String error) {
                runOnUiThread(() -> showTemplateFailure(error));
            }
        });
    }

    private void handleMessage2(Message msg) {

        if (msg.what == 33) {
            setCurrentPosition(getCurrentPosition());
        } else if (msg.what == 32) {
            previewIcon.setVisibility(View.GONE);
        } else if (msg.what == 24) {
            hideLoading();
            setEditing(true);
        } else if (msg.what == 25) {
            // For a freeze, the message object carries the path of the captured frame image. An
            // empty path does nothing except hide loading.
            String imagePath = (String) msg.obj;
            if (!TextUtils.isEmpty(imagePath)) {
                int n = resolveCurrentSceneIndex();
                // A copy of the current first media is taken before any split, so its placement
                // can be applied to the frozen frame afterwards.
                MediaObject media = sceneList.get(n).getAllMedia().get(0).copy();
                showEditTip(getString(R.string.edit_menu_freeze), 37);
                // When the split at the play position succeeds, the frozen frame is inserted right
                // after the split point at n + 1. The scene list and the thumbnail line are kept
                // at the same indices.
                if (splitAtCurrentPosition(null)) {
                    MediaObject srcMedia = VideoSceneUtils.createImageMedia(imagePath);
                    if (srcMedia != null) {
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(srcMedia);
                        sceneList.add(n + 1, scene);
                        thumbLineGroup.addScene(n + 1, scene);
                        if (editController.getStep() != 6)
                            onMenuBack();
                        int[] range = getSceneRange(n + 1);
                        int dstTime = range[0];
                        // The freeze length comes from the new media's duration, converted from
                        // SDK time to the editor's time.
                        int freezeTime = TimeUtils.fromSdkTime(srcMedia.getDuration());

                        editController.applyTransition(dstTime, totalDuration, freezeTime);
                        ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                        // The shared current effect has its timeline range set to 0, 0 before it
                        // is attached to the frozen frame.
                        currentEffect.setTimelineRange(0, 0);
                        effectInfos.add(currentEffect);
                        srcMedia.setEffectInfos(effectInfos);

                        if (!media.isShowByRectF())
                            srcMedia.setShowPointFs(media.getLt(), media.getRt(), media.getLb(), media.getRb());
                        else
                            srcMedia.setShowRectF(media.getShowRectF());

                        setEditing(true);
                        seekAndRefresh(range[0]);
                    } else
                        onToast(getString(R.string.error_freeze_failure));
                    setEditorState(1);
                } else if (n >= 0 && n < sceneList.size()) {
                    MediaObject srcMedia = VideoSceneUtils.createImageMedia(imagePath);
                    if (srcMedia != null) {
                        Scene scene = VirtualVideo.createScene();
                        int[] range = getSceneRange(n);
                        int dstTime = range[0];
                        scene.addMedia(srcMedia);

                        // If the play position is within 100 of the scene's start, the frozen
                        // frame goes before scene n and starts where n started. Otherwise it goes
                        // after n and starts where n ended.
                        if (Math.abs(getCurrentPosition() - range[0]) < 100) {
                            sceneList.add(n, scene);
                            thumbLineGroup.addScene(n, scene);
                            dstTime = range[0];
                        } else {
                            sceneList.add(n + 1, scene);
                            thumbLineGroup.addScene(n + 1, scene);
                            dstTime = range[1];
                        }
                        if (editController.getStep() != 6)
                            onMenuBack();
                        int freezeTime = TimeUtils.fromSdkTime(srcMedia.getDuration());

                        editController.applyTransition(dstTime, totalDuration, freezeTime);
                        ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                        currentEffect.setTimelineRange(0, 0);
                        effectInfos.add(currentEffect);
                        srcMedia.setEffectInfos(effectInfos);
                        if (!media.isShowByRectF())
                            srcMedia.setShowPointFs(media.getLt(), media.getRt(), media.getLb(), media.getRb());
                        else
                            srcMedia.setShowRectF(media.getShowRectF());
                        setEditing(true);
                        seekAndRefresh(dstTime);
                    } else
                        onToast(getString(R.string.error_freeze_failure));
                    setEditorState(1);
                }
            }
            // Loading is hidden on every path, including an empty image path and a failed freeze.
            hideLoading();
        } else if (msg.what == 26) {
            toolbarLayout.setVisibility(View.GONE);
        } else if (msg.what == 27) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_out);
            promptText.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    promptText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (msg.what == 28) {
            // The data track is rebuilt only while the audio track layout is showing. The previous
            // selection is restored afterwards, and id 0 is used when nothing was selected.
            if (audioTrackLayout.getVisibility() == View.VISIBLE) {
                TimeDataInfo data = dataGroupView.getCurrentData();
                int oldId = data != null ? data.getId() : 0;
                dataGroupView.start(editController, null);
                dataGroupView.setSelectId(oldId);
            }
        } else if (msg.what == 29) {
            if (thumbLineGroup != null)
                thumbLineGroup.freshCoverBitmap();
        } else if (msg.what == 31) {
            captureCoverIfUnchanged();
        } else if (msg.what == 31) {
            videoView.refresh();
        }
    }



    private void exportVideo(boolean canShowDefinitionDialog, VideoConfig config, boolean isHd) {
        exportHelper.closeIfShowing();
        stopPlayback();
        // This stays true for the whole export. Both cancel and success set it back to false.
        isCollageMode = true;
        ShortVideoExporter shortVideoExporter = new ShortVideoExporter(this, new ShortVideoExporter.ExportSuccessListener() {
            @Override
            public void configure(VirtualVideo editor) {
                loadScenesToVideo(editor, true);
                FaceStickerManager.getInstance().setVideoEditor(editor);
                // 设置封面
                CaptionLiteObject watermark = editController.getCover();
                // An end cover is added only when the cover has changed and the caption object is
                // present.
                if (editController.getCoverInfo().isChange() && watermark != null) {
                    editor.setEndMedia(editController.getCoverInfo().getMediaCover(editController.getProportion()));
                }
                // 设置片尾
                if (FileUtils.isExist(exportConfig.trailerPath)) {
                    editor.setTrailer(new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration, exportConfig.trailerFadeDuration));
                }
            }

            @Override
            public void onCancel() {
                isCollageMode = false;
                onToast(getString(R.string.export_canceled));
                setEditing(true);
            }

            @Override
            public void onSuccess(String path) {
                isCollageMode = false;
                // The output path is stored before the draft is saved.
                draftSavePath = path;
                saveDraftAll();
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            Bitmap coverBitmap = null;

            private void loadPreview(VirtualVideo editor) {
                DataManager.loadPreviewCopy(editor, sceneList, editController, false);
            }

            @Override
            public void onBackground() {
                // The cover snapshot is built on a background thread from a separate copy of the
                // scenes at the player's video size.
                coverBitmap = SnapshotUtils.createSnapshot(PadEditActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(), editor -> loadPreview(editor));
            }

            @Override
            public void onEnd() {
                // The cover bitmap is handed over before the export starts, so the exporter has it
                // at hand when the export begins.
                super.onEnd();
                shortVideoExporter.setCoverBitmap(coverBitmap);
                shortVideoExporter.exportVideo(false, config, isHd, exportHelper.getExportInfo().getVideoType());
            }
        });

    }

    private void closeCropThen(int actionType, Scene updatedScene, String replacePath) {
        // Removing the fragment is allowed after the state has been saved. The chosen action runs
        // 150 ms later, after the crop panel is gone.
        getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
        cropFragment = null;
        $(R.id.ll_crop).setVisibility(View.GONE);
        uiHandler.postDelayed(() -> dispatchMenuAction(updatedScene, replacePath, actionType), 150);
    }

    private void updateBackgroundRect(Scene scene) {
        MediaObject mediaObject = scene.getAllMedia().get(0);
        // The video view's screen origin is cached on the first call, with 0 meaning "not yet
        // read". A view that really sits at x = 0 is measured again on every call.
        if (viewOriginX == 0) {
            int[] coords = new int[2];
            videoView.getLocationOnScreen(coords);
            viewOriginX = coords[0];
            pendingHeight = coords[1];

        }

        // The media is fitted to the view's height and centred horizontally. Example: a 1080x600
        // view with 1920x1080 media gives scale 0.556, width 1067 and offsetX 6.7.
        float scale = videoView.getHeight() * 1f / mediaObject.getHeight();
        float resizeWidth = mediaObject.getWidth() * scale;
        float offsetX = (videoView.getWidth() - resizeWidth) / 2;
        backgroundView.setRect((int) (offsetX + viewOriginX), pendingHeight, (int) resizeWidth, videoView.getHeight());
    }

    private void onSoundPicked(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return;
        SoundInfo newSound = soundPicker.onAudioResult(this, data, getCurrentPosition(), totalDuration);
        if (newSound != null) {
            editController.addMusic(newSound, true);
            setEditing(false);
        }
    }
    private void notifyCompletion() {
        // Nothing happens if no listeners have been registered. Only listeners that are
        // PlayerListeners are told about completion.
        if (positionListeners == null)
            return;
        for (int i = 0; i < positionListeners.size(); i++) {
            PositionListener target = positionListeners.valueAt(i);
            if (target instanceof PlayerListener)
                ((PlayerListener) target).onCompletion();
        }
    }

    private void setMenuEnabled(boolean isEnabled) {
        // Every editing menu, including export, is enabled or disabled together.
        HorizontalEditMenuView mainMenu = $(R.id.rb_edit);
        mainMenu.setEnabled(isEnabled);
        HorizontalEditMenuView audioMenu = $(R.id.rb_audio);
        audioMenu.setEnabled(isEnabled);
        HorizontalEditMenuView textMenu = $(R.id.rb_texts);
        textMenu.setEnabled(isEnabled);
        HorizontalEditMenuView stickerMenu = $(R.id.rb_sticker);
        stickerMenu.setEnabled(isEnabled);
        HorizontalEditMenuView pipMenu = $(R.id.rb_pip);
        pipMenu.setEnabled(isEnabled);
        HorizontalEditMenuView doodleMenu = $(R.id.rb_doodle);
        doodleMenu.setEnabled(isEnabled);
        HorizontalEditMenuView particleMenu = $(R.id.rb_particle);
        particleMenu.setEnabled(isEnabled);
        HorizontalEditMenuView mosaicMenu = $(R.id.rb_mosaic);
        mosaicMenu.setEnabled(isEnabled);
        HorizontalEditMenuView effectMenu = $(R.id.rb_effect);
        effectMenu.setEnabled(isEnabled);
        HorizontalEditMenuView filterMenu = $(R.id.rb_filter);
        filterMenu.setEnabled(isEnabled);
        HorizontalEditMenuView proportionMenu = $(R.id.rb_proportion);
        proportionMenu.setEnabled(isEnabled);
        HorizontalEditMenuView backgroundMenu = $(R.id.rb_background);
        backgroundMenu.setEnabled(isEnabled);

        HorizontalEditMenuView adjustMenu = $(R.id.rb_adjust);
        adjustMenu.setEnabled(isEnabled);
        HorizontalEditMenuView coverMenu = $(R.id.rb_cover);
        coverMenu.setEnabled(isEnabled);
        HorizontalEditMenuView exportMenu = $(R.id.btn_export_frame);
        exportMenu.setEnabled(isEnabled);
    }

    /**
     * 把旋转角度和显示区域应用到当前片段；带关键帧动画时按偏移、缩放同步调整每一帧
     */
    private void updateMediaTransform(float rotation, RectF showRect) {
        int index = currentSceneIndex;
        // An out-of-range currentSceneIndex leaves every scene untouched.
        if (index >= 0 && index < sceneList.size()) {
            int width = playerContainer.getWidth();
            int height = playerContainer.getHeight();
            MediaObject mediaObject = sceneList.get(currentSceneIndex).getAllMedia().get(0);
            // Media with no VideoOb tag, or with a tag but no anim params, takes the angle and
            // rectangle directly. The stored show angle is the negated rotation.
            if ((VideoOb) mediaObject.getTag() == null) {
                mediaObject.setShowAngle((int) -rotation);
                mediaObject.setShowRectF(showRect);
                return;
            }
            MediaAnimParam animParam = ((VideoOb) mediaObject.getTag()).getAnimParam();
            if (animParam == null) {
                mediaObject.setShowAngle((int) -rotation);
                mediaObject.setShowRectF(showRect);
                return;
            }
            List<MediaAnimParam.IFrame> frames = animParam.getList();
            int size = frames.size();
            // keyFrameIndex picks the frame that the new rotation and rectangle are measured
            // against.
            MediaAnimParam.IFrame frame = frames.get(this.keyFrameIndex);
            AnimationObject current = frame.getAnimationObject().copy();
            float widthF = width;
            float heightF = height;
            // Lt and Rb are fractions of the container. For example, (0.25, 0.25) in a 1000x800
            // container maps to (250, 200).
            Point leftTop = new Point((int) (current.getLt().x * widthF), (int) (current.getLt().y * heightF));
            Point rightBottom = new Point((int) (current.getRb().x * widthF), (int) (current.getRb().y * heightF));
            float angle = frame.getAngle();
            PointF center = new PointF((leftTop.x + rightBottom.x) * 0.5F, (leftTop.y + rightBottom.y) * 0.5F);
            Matrix matrix = new Matrix();
            // Rotating both corners by -angle about their midpoint keeps that midpoint, apart from
            // int truncation, so rect.centerX()/centerY() still give the frame's centre.
            matrix.setRotate(-angle, center.x, center.y);
            float[] mappedLeftTop = new float[2];
            float[] mappedRightBottom = new float[2];
            float[] srcLeftTop = {leftTop.x, leftTop.y};
            float[] srcRightBottom = {rightBottom.x, rightBottom.y};
            matrix.mapPoints(mappedLeftTop, srcLeftTop);
            matrix.mapPoints(mappedRightBottom, srcRightBottom);
            Rect rect = new Rect((int) mappedLeftTop[0], (int) mappedLeftTop[1], (int) mappedRightBottom[0], (int) mappedRightBottom[1]);
            float angleOffset = rotation - angle + mediaObject.getShowAngle();
            // showRect is held as fractions of the container, so width() times widthF gives
            // pixels, which is then divided by scaleFactor.
            float scale = showRect.width() * widthF / scaleFactor;
            // The offset moves the reference frame's centre onto the target centre. For example,
            // showRect.centerX() 0.5 with a width of 1000 gives 500; if rect.centerX() is 400,
            // offsetX is 100.
            int offsetX = (int) (showRect.centerX() * widthF - rect.centerX());
            int offsetY = (int) (showRect.centerY() * heightF - rect.centerY());
            List<AnimationObject> animations = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Every keyframe gets the same pixel offset, angle offset and scale, so the whole
                // animation path moves together. Each frame's AnimationObject is copied before
                // adjustment, while setDstAngle writes back onto the frame itself.
                MediaAnimParam.IFrame item = animParam.getList().get(i);
                AnimationObject animationObject = item.getAnimationObject().copy();
                item.setDstAngle(MediaShowRectHelper.moveKeyFrame(i, animationObject, offsetX, offsetY, width, height, angleOffset, item.getAngle(), scale));
                animations.add(animationObject);
            }
            mediaObject.setAnimationList(animations);
        }
    }

    /**
     * 处理全屏播放按钮点击事件
     *
     * @param view 被点击的视图
     */
    private void onFullPlay(View view) {
        toggleFullScreen();
        // Any pending toolbar auto-hide is dropped after toggling full screen.
        uiHandler.removeMessages(26);
    }

    /**
     * 把播放状态通知到各个监听器
     */
    private void notifyPlaying() {
        if (positionListeners == null) {
            return;
        }
        for (int i = 0; i < positionListeners.size(); ++i) {
            PositionListener valueAt = positionListeners.valueAt(i);
            // Only PlayerListener instances receive play-state changes, while notifyPosition
            // reaches every listener.
            if (valueAt instanceof PlayerListener) {
                ((PlayerListener) valueAt).onPlayingChanged(isPlaying());
            }
        }
    }

    /**
     * 重置比例菜单背景
     */
    private void resetProportion() {
        ((HorizontalEditMenuView) $(R.id.rb_proportion)).setBackground(false);
    }

    /**
     * 按画幅比例设置预览框架，比例为0时使用预览尺寸的宽高比
     */
    private void refreshAspectRatio() {
        float ratio = editController.getProportion();
        // A value of 0 means the frame follows previewSize's own width-to-height ratio.
        if (ratio == 0.0F) {
            previewFrame.setAspectRatio((float) previewSize.getWidth() / previewSize.getHeight());
        } else {
            previewFrame.setAspectRatio(ratio);
        }
        // The effect handler reset is posted 100 ms later rather than run inline.
        previewFrame.postDelayed(() -> refreshEffects(), 100L);
    }

    /**
     * 把播放位置通知到各个监听器
     *
     * @param position 当前播放位置（毫秒）
     */
    private void notifyPosition(int position) {
        if (positionListeners == null) {
            return;
        }
        for (int i = 0; i < positionListeners.size(); ++i) {
            positionListeners.valueAt(i).onGetPosition(position);
        }
    }

    /**
     * 更新轨道类型
     *
     * @param type 轨道类型
     * @param mode 轨道模式
     */
    private void updateTrackType(int type, int mode) {
        if (editMenuFragment.hasLevel()) {
            return;
        }
        centerLine.setMode(audioTrackLayout.getVisibility() == View.VISIBLE);
        centerLine.setMode(mode);
        if (type == UiSizeConfig.editMenuLineHeight) {
            timeLineView.setVisibility(View.VISIBLE);
            $(R.id.division).setVisibility(View.GONE);
        } else {
            timeLineView.setVisibility(View.GONE);
            $(R.id.division).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换画幅比例，比例变化明显时延迟重新布置素材
     */
    private void applyAspectRatio(float ratio) {
        // Read before setProportion changes the value, so the deferred applyRatioChange gets the state from
        // before the switch.
        boolean notShowByRect = !sceneList.get(0).getAllMedia().get(0).isShowByRectF();
        float oldRatio = editController.getProportion();
        editController.setProportion(ratio);
        setEditorState(2);
        // Container size is captured before updatePreviewSize and refreshAspectRatio, and is
        // passed unchanged to the call made 200 ms later.
        int width = playerContainer.getWidth();
        int height = playerContainer.getHeight();
        updatePreviewSize();
        if (editController.getProportion() == 0.0F) {
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            // When the first media has a nonzero show angle and checkIsLandRotate() holds,
            // setPreviewSize is called with width and height exchanged. Adding 0.0F forces
            // float division, e.g. 1080 / 1920.0 = 0.5625.
            if (mediaObject.getShowAngle() != 0 && mediaObject.checkIsLandRotate()) {
                BaseVirtual.Size size = previewSize;
                setPreviewSize(size.height, size.width);
                BaseVirtual.Size rotatedSize = previewSize;
                previewAspectRatio = rotatedSize.width / (rotatedSize.height + 0.0F);
            }
        }
        refreshAspectRatio();
        // Differences of 0.01 or less, such as 1.777 against 1.78, skip the loading dialog and the
        // delayed re-layout.
        if (Math.abs(ratio - oldRatio) > 0.01F) {
            showLoading();
            playerContainer.postDelayed(() -> refreshVideo(width, height, notShowByRect), 200L);
        } else {
            uiHandler.sendEmptyMessage(24);
        }
    }

    /**
     * 切换工具栏显示；播放中显示后5秒自动隐藏
     *
     * @param view 被点击的视图
     */
    private void toggleControls(View view) {
        // A visible toolbar is hidden on tap only during playback; when paused it stays.
        if (toolbarLayout.getVisibility() == View.VISIBLE) {
            if (isPlaying()) {
                toolbarLayout.setVisibility(View.GONE);
            }
        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            if (isPlaying()) {
                // The pending message is removed before resending, so only one auto-hide is ever
                // queued and the 5 s restarts.
                uiHandler.removeMessages(26);
                uiHandler.sendEmptyMessageDelayed(26, 5000L);
            }
        }
    }

    /**
     * 通知播放准备就绪
     */
    private void notifyPrepared() {
        if (positionListeners == null) {
            return;
        }
        for (int i = 0; i < positionListeners.size(); ++i) {
            PositionListener valueAt = positionListeners.valueAt(i);
            if (valueAt instanceof PlayerListener) {
                ((PlayerListener) valueAt).onPrepared();
            }
        }
    }

    /**
     * 更新分段按钮状态
     *
     * @param splitInfo       分段信息
     * @param isForwardAction 是否是向前方向
     */
    private void updateSegmentButtons(TimeDataInfo splitInfo, boolean isForwardAction) {
        // Each direction updates only its own pair of buttons and leaves the other pair as it was.
        if (isForwardAction) {
            if (splitInfo.getTimelineStart() > 0) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }
            if (getCurrentPosition() > 0) {
                prevPositionButton.setEnabled(true);
            } else {
                prevPositionButton.setEnabled(false);
            }
        } else {
            // The end button is enabled while the segment ends before the total, and the next
            // button while the playhead is before it.
            if (splitInfo.getTimelineEnd() < totalDuration) {
                endImage.setEnabled(true);
            } else {
                endImage.setEnabled(false);
            }
            if (getCurrentPosition() < totalDuration) {
                nextPositionButton.setEnabled(true);
            } else {
                nextPositionButton.setEnabled(false);
            }
        }
    }

    /**
     * 从图集添加片段
     *
     * @param imageItem 图集项
     * @param isPip     是否画中画模式
     * @return 返回码，0表示成功，2表示素材创建失败
     */
    @Override
    public int onSelectItem(ImageItem imageItem, boolean isPip) {
        MediaObject mediaObject = createMediaObject(imageItem);
        if (mediaObject == null) {
            return 2;
        }
        mediaObject = resolveMedia(mediaObject);
        // The new scene is appended after all existing scenes.
        Scene sceneStartPipMode = VirtualVideo.createScene();
        sceneStartPipMode.addMedia(mediaObject);
        sceneList.add(sceneStartPipMode);
        reloadPreview(false, false);
        return 0;
    }

    @Override
    public Scene getCurrentScene() {
        // May reselect the current scene from the play position before returning it.
        int index = resolveCurrentSceneIndex();
        return sceneList.get(index);
    }

    @Override
    public OverlayEditController getTimeLineCallback() {
        return timeLineController;
    }

    /**
     * 退出当前编辑模式，按编辑步骤恢复界面状态
     *
     * @param init 是否处于确认状态
     */
    @Override
    public void exitEdit(boolean init) {
        resetProportion();
        if (this.editMenuFragment == null) {
            this.editMenuFragment = editMenuProvider.getEditMenuFragment();
        }
        this.editMenuFragment.resetBackgroundsForMode();
        GlideCacheManager.getInstance().clearCache(this);
        hideMenuFragment(false);
        // The branch uses the step read before any handling. The step is read again afterwards
        // because calls such as setStep may change it.
        int editStep = editController.getStep();
        if (editStep == 7) {
            dataGroupView.setSelectIndex(-1);
        } else if (editStep == 11) {
            editController.setStep(pendingSceneIndex);
            // pendingSceneIndex is consumed once and reset to 0.
            pendingSceneIndex = 0;
            onVideoPause();
            seekAndRefresh(this.audioTrackIndex);
            selectSceneAt(-1);
            thumbLineGroup.setIndex(currentSceneIndex);
        } else if (editStep == 10) {
            editController.setStep(9);
        } else if (editStep == 6) {
            if (init) {
                setEditing(true);
            }
            setEditing(true);
            FaceStickerManager.getInstance().updateSize(playerContainer.getWidth(), playerContainer.getHeight(),
                    videoView.getVideoWidth(), videoView.getVideoHeight());
            this.editMenuFragment.onCancelThree();
        } else if (editStep == 5) {
            int selectedId = dataGroupView.getIndex();
            setCurrentPosition(getCurrentPosition());
            editMenuProvider.setEditorDragPipMode(selectedId);
            setEditing(true);
            dataGroupView.setIndex(selectedId);
            EditMenuFragment editMenuFragment = this.editMenuFragment;
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeIcon();
            }
            this.editMenuFragment.setNewPipBackground(false);
        } else if (editStep == 3) {
            if (init) {
                previewIcon.setVisibility(View.VISIBLE);
                uiHandler.removeMessages(32);
                uiHandler.sendEmptyMessageDelayed(32, 1500L);
            }
            setEditing(true);
            this.editMenuFragment.onCancelThree();
            timeLineController.clearSelection();
        } else if (editStep == 9) {
            this.editMenuFragment.onCancelThree();
        } else if (editStep == 4) {
            dataGroupView.invalidate();
            setEditing(false);
        } else if (editStep == 1) {
            showDragMedia(true);
            notifyPosition(getCurrentPosition());
            this.editMenuFragment.resetEditMenuBackgrounds();
            if (getCurrentScene().getAllMedia().get(0).isMotionImage()) {
                keyframeMenu.setEnabled(false);
            }
        } else if (editStep == 300) {
            setEditing(true);
            this.editMenuFragment.onCancelThree();
        }
        int newEditStep = editController.getStep();
        if (newEditStep != 8) {
            thumbLineGroup.setHideHandle(false);
        }
        // The edit menu stays enabled only when the new step is 1, 8, 5 or 4.
        if (newEditStep != 1 && newEditStep != 8 && newEditStep != 5 && newEditStep != 4) {
            setEditMenuEnabled(false);
        }
        if (newEditStep == 1) {
            EditMenuFragment editMenuFragment = this.editMenuFragment;
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeIcon();
            }
            updateTrackType(UiSizeConfig.editMenuLineHeight, 0);
        }
        videoView.refresh();
        setEditorState(newEditStep);
        updateMenuForState(true);
        // 8 is View.GONE.
        bottomLeftBar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public IPip getPip() {
        return (IPip) getCurrentTimelineData(true);
    }

    @Override
    public int getCurrentSceneIndex() {
        return selectedIndex;
    }

    @Override
    public ImageView getHintView() {
        return (ImageView) $(R.id.iv_graffiti);
    }

    /**
     * 当前片段索引越界或距上次定位超过200ms时，按播放位置重新定位片段
     */
    public int resolveCurrentSceneIndex() {
        int currentIndex = currentSceneIndex;
        // The index is recomputed when it is out of range or was last resolved more than 200 ms
        // ago. Within that window, repeated calls reuse the cached index without reading the play
        // position.
        if (currentIndex < 0 || currentIndex >= sceneList.size() || System.currentTimeMillis() - durationMs > 200L) {
            int index = findSceneIndexAt(getCurrentPosition());
            durationMs = System.currentTimeMillis();
            selectSceneAt(index);
        }
        return currentSceneIndex;
    }

    @Override
    public List<CollageInfo> getPips() {
        return editController.getCollages();
    }

    /**
     * The effects panel's form of selectById: the effect it has just added (its timeline id) is
     * selected, as the other panels select what they added when they close.
     */
    @Override
    public void onMaterialUsed(int id) {
        selectById(id);
    }

    /**
     * The recording panel's form of setPanelVisible: it calls it with false once its views have
     * left the preview, where the doodle panel calls setPanelVisible(false).
     */
    @Override
    public void setRecordMode(boolean recordMode) {
        setPanelVisible(recordMode);
    }

    @Override
    public void setPanelVisible(boolean visible) {
        dragMediaView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 选择数据项
     *
     * @param index 数据项ID
     */
    @Override
    public void selectById(int index) {
        dataGroupView.setSelectId(index);
        // Selection is forwarded to the menu only in edit step 5, and only when a data item is
        // selected.
        if (editController.getStep() == 5) {
            TimeDataInfo<Object> collect = dataGroupView.getCurrentData();
            if (collect != null) {
                editMenuProvider.setEditorDragPipMode(collect.getIndex());
                timeLineController.clearSelection();
            }
        }
    }

    /**
     * 获取裁剪矩形
     *
     * @return RectF裁剪矩形，如果未初始化返回null
     */
    @Override
    public RectF getTrackRect() {
        EditMenuHandler editMenuProvider = this.editMenuProvider;
        if (editMenuProvider != null) {
            return editMenuProvider.getTrackRect();
        }
        return null;
    }

    /**
     * 根据当前编辑状态，处理触摸事件的拦截
     *
     * @return true表示拦截了触摸事件，false表示未拦截
     */
    @Override
    public boolean onEmptyClick(float x, float y) {
        // While the menu fragment is shown, every touch is consumed.
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return true;
        }
        int editStep = editController.getStep();
        // In step 0 the first hit wins, in this order: overlay, collage, mosaic, graffiti,
        // caption. Other steps test only their own kind.
        if (editStep == 0) {
            if (selectOverlayAtPoint(x, y, true)) {
                return true;
            }
            if (selectCollageAtPoint(x, y, true)) {
                return true;
            }
            if (selectMosaicAtPoint(x, y, true)) {
                return true;
            }
            boolean result = selectGraffitiAtPosition(true);
            return !result ? handleCaptionTouch(x, y) : result;
        }
        if (editStep == 3) {
            return selectOverlayAtPoint(x, y, false);
        }
        if (editStep == 5) {
            return selectCollageAtPoint(x, y, false);
        }
        if (editStep == 9) {
            return selectMosaicAtPoint(x, y, false);
        }
        if (editStep == 12) {
            return selectGraffitiAtPosition(false);
        }
        return false;
    }

    @Override
    public void onSceneChanged() {
        thumbLineGroup.setSceneList(sceneList);
        // Removing before sending collapses several list changes into one pending message 28.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
    }

    @Override
    public void setEditing(boolean play) {
        seekAfterSceneChange(play, getCurrentPosition());
    }

    @Override
    public boolean applyFreezeEffect(EffectInfo effect, String errorMessage, boolean isRelated) {
        onVideoPause();
        if (isRelated) {
            // A preview started by an earlier related call is ended first by seeking back to its
            // saved start.
            if (hasSeekTarget || isPlaybackReady) {
                seekAndRefresh(this.audioTrackIndex);
                hasSeekTarget = false;
                setLoopPlay(false);
            }
            VirtualVideo video = virtualVideo;
            if (video != null) {
                // Effects are cleared before loading, so only the given effect remains. A null
                // effect leaves none.
                video.clearEffects(videoView);
                ArrayList<EffectInfo> list = new ArrayList<>();
                if (effect != null) {
                    list.add(effect);
                }
                DataManager.loadEffects(virtualVideo, list);
                virtualVideo.updateEffects(videoView);
            }
            // audioTrackIndex keeps the start of this effect preview, which lastCheckedPosition
            // places 3000 ms later. For example, start 12000 gives 15000.
            this.audioTrackIndex = getCurrentPosition();
            setLoopPlay(true);
            int position = this.audioTrackIndex;
            lastCheckedPosition = position + 3000;
            hasSeekTarget = true;
            seekAndRefresh(position);
            onVideoStart();
            return true;
        }
        if (effect == null) {
            VirtualVideo video = virtualVideo;
            if (video != null) {
                video.clearEffects(videoView);
                ArrayList<EffectInfo> list = new ArrayList<>();
                if (list.size() > 0) {
                    DataManager.loadEffects(virtualVideo, list);
                }
                virtualVideo.updateEffects(videoView);
            }
            return true;
        }
        this.currentEffect = effect;
        // Only edit step 1 acts on the effect here. In other steps the effect is stored and true
        // is returned.
        if (editController.getStep() == 1) {
            int index = currentSceneIndex;
            if (index >= 0 && index < sceneList.size()) {
                Scene scene = getCurrentScene();
                int[] sceneRange = getSceneRange(currentSceneIndex);
                // The scene must be longer than 1.0 and the position more than 500 ms from both
                // scene edges. For example, in a scene spanning 10000–14000, position 10400 is
                // refused and 12000 is accepted with an offset of 2000 ms.
                if (scene.getDuration() > 1.0F && getCurrentPosition() - sceneRange[0] > 500
                        && sceneRange[1] - getCurrentPosition() > 500) {
                    thumbLineGroup.setIndex(currentSceneIndex);
                    // With no error text the split runs on a copy of the scene. Otherwise the text
                    // is handed to the UI handler as message 25.
                    if (TextUtils.isEmpty(errorMessage)) {
                        showLoading();
                        processSceneAsync(TimeUtils.toSeconds(getCurrentPosition() - sceneRange[0]),
                                sceneList.get(currentSceneIndex).copy());
                        return true;
                    }
                    Message message = Message.obtain();
                    message.what = 25;
                    message.obj = errorMessage;
                    uiHandler.sendMessage(message);
                    return true;
                }
                onToast(getString(R.string.error_freeze_no));
            }
            // Returns false when the index is out of range or the position is too close to a scene
            // edge.
            return false;
        }
        return true;
    }

    @Override
    public void showLoading() {
        showLoading(getString(R.string.isloading));
    }

    @Override
    public void refreshEditMode() {
        int editStep = editController.getStep();
        // The data-group branch is taken whenever the audio track layout is visible, whatever the
        // edit step.
        if (dataGroupView != null && audioTrackLayout.getVisibility() == View.VISIBLE) {
            TimeDataInfo<Object> collect = dataGroupView.getCurrentData();
            if (collect != null) {
                Object data = collect.getData();
                if (data instanceof CollageInfo) {
                    EditAnimationSync.trimMediaAnimation(((CollageInfo) data).getMediaObject());
                } else if (data instanceof StickerInfo) {
                    EditAnimationSync.trimStickerAnimations((StickerInfo) data);
                } else if (data instanceof SoundInfo) {
                    EditAnimationSync.trimSoundMixPoints((SoundInfo) data);
                } else if (data instanceof WordInfoExt) {
                    EditAnimationSync.compactCaptionKeyAnimate((WordInfoExt) data);
                } else if (data instanceof WordTemplateInfo) {
                    EditAnimationSync.compactTemplateKeyAnimate((WordTemplateInfo) data);
                }
            }
            dataGroupView.start(editController, collect);
            if (collect != null) {
                dataGroupView.setSelectId(collect.getId(), false);
            }
        } else if (editStep == 1) {
            resetMediaVolume(true);
            thumbLineGroup.zoomChange();
        }
    }

    @Override
    public void onMediaReplaced(boolean modified) {
        if (modified) {
            // 更新缩略图
            CollageThumbnailManager.getInstance().loadCollage(this, editController.getCollages(), dataGroupView.getCurrentData().getIndex(), () -> refreshDataGroupOnUi());
            // Setting the same index again refreshes the selected item after its thumbnail reload
            // is started.
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editMenuProvider.setEditorDragPipMode(index);
        } else {
            showDragMedia(true);
        }
    }

    /**
     * 更新范围
     *
     * @param modified  是否更新数据组中的当前项
     * @param timeRange 时间范围
     */
    @Override
    public void refreshPreview(boolean modified, int[] timeRange) {
        onVideoPause();
        if (modified) {
            int index = dataGroupView.getIndex();
            dataGroupView.update(index);
            notifyPosition(getCurrentPosition());
        } else {
            resetMediaVolume(false);
            thumbLineGroup.refresh();
        }
        // Only a range with start before end triggers a seek. A null or empty range just refreshes
        // the duration.
        if (timeRange != null && timeRange[0] < timeRange[1]) {
            playRange(-1, timeRange[0], timeRange[1]);
        } else {
            updateDuration();
        }
    }

    @Override
    public void setAspectRatio(float ratio) {
        onVideoPause();
        // Pauses even when the value is unchanged. An exact float match returns without re-layout.
        if (ratio == editController.getProportion()) {
            return;
        }
        applyAspectRatio(ratio);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        DialogToastUtils.dismissProgress();
    }

    @Override
    public float getAspectRatio() {
        return editController.getProportion();
    }

    /**
     * 检查是否允许在指定位置添加
     *
     * @param index 位置（毫秒）
     * @return true表示允许，false表示不允许
     */
    @Override
    public boolean isPositionValid(int index) {
        // A negative position is checked as 0.
        int duration = Math.max(index, 0);
        int start = editController.getNoneIndex();
        //剩余时间
        int surplus = totalDuration - start;
        // The last part of the remaining time is kept free: 1/20 of it, at most 500 ms. For
        // example, total 30000 and start 10000 leave 20000, so the limit is 19500. A remaining
        // time of 4000 gives a limit of 3800.
        if (duration > surplus - Math.min(surplus / 20, 500)) {
            onToast(R.string.add_failed);
            return false;
        }
        return true;
    }

    @Override
    public void onVideoStart() {
        // A position within 100 ms of the end restarts from 0. For example, 29950 of 30000
        // restarts.
        if (Math.abs(getCurrentPosition() - totalDuration) < 100) {
            seekAndRefresh(0);
        }
        videoView.start();
        playButton.setBackgroundResource(R.drawable.pad_btn_edit_pause);
        if (isFullScreen) {
            fullPlayButton.setImageResource(R.drawable.pad_btn_edit_pause);
        }
        notifyPlaying();
    }

    @Override
    public int[] getTimeRange() {
        return getSceneRange(currentSceneIndex);
    }

    @Override
    protected void onPermissionGranted() {
        init();
    }

    /**
     * 按播放器时长更新总时长和时间显示
     */
    public void updateDuration() {
        if (videoView == null) {
            return;
        }
        int duration = TimeUtils.toMillis(this.videoView.getDuration());
        // A zero duration or an unchanged total is ignored, so the timeline and text are left as
        // they are.
        if (duration != 0 && duration != totalDuration) {
            totalDuration = duration;
            editController.setDuration(duration);
            if (editController.getEndingMedia() != null) {
                WordInfo wordInfo = editController.getSelectedWord();
                if (wordInfo != null) {
                    // Pins this word info to the final maxRatio span that ends at the new total.
                    wordInfo.setTimelineRange(totalDuration - TimeUtils.toMillis(UiSizeConfig.maxRatio), totalDuration, true);
                }
            }
            updateTimelineWidth(totalDuration);
            // The shown position is clamped to the range 0 to totalDuration.
            duration = getCurrentPosition();
            if (duration < 0) {
                duration = 0;
            }
            if (duration > totalDuration) {
                duration = totalDuration;
            }
            String currentTime = getTime(duration);
            String totalTime = getTime(totalDuration);

            progressText.setText(currentTime + "/" + totalTime);
        }
    }

    public void onDataItemSelected(int type) {
        // Type -1 clears the selection on both the group and the timeline and resets the menu
        // backgrounds.
        if (type == -1) {
            dataGroupView.setSelectIndex(type);
            timeLineView.setIndex(-1);
            effectHandler.clearSelection();
            editMenuFragment.resetBackgroundsForMode();
        } else {
            int pos = dataGroupView.setSelectIndex(type);
            int mType = editController.getStep();
            // -1 means no item matched, so nothing below runs.
            if (pos == -1) {
                return;
            }
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data == null) return;
            // Modes 4 and 5 skip the handle switching. The midpoint is start plus half the length.
            // An item from 1000 to 3000 ms has its midpoint at 2000, so a playhead at 1500 picks
            // the start side and one at 2500 picks the end side. A playhead exactly on the
            // midpoint counts as the start side.
            if (mType != 4 && mType != 5) {
                // the handle on the side nearer to the playhead gets the focus
                if ((data.getTimelineEnd() - data.getTimelineStart()) / 2
                        + data.getTimelineStart() >= getCurrentPosition()) {
                    // Start side: only the first handle can move. isExporting carries this choice
                    // into updateSegmentButtons.
                    bottomLeftBar.setVisibility(View.VISIBLE);
                    isExporting = true;
                    dataGroupView.setMove(true, false);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    isExporting = false;
                    bottomLeftBar.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    dataGroupView.setMove(false, true);
                }
                updateSegmentButtons(data, isExporting);
            }

            // These casts expect mode 3002 items to hold WordInfoExt and mode 3001 items to hold
            // WordTemplateInfo. Any other payload throws ClassCastException.
            if (mType == 3002) {
                WordInfoExt info1 = (WordInfoExt) data.getData();
                editMenuFragment.setTextBindingLabel(info1.isBindScene());
            } else if (mType == 3001) {
                WordTemplateInfo info = (WordTemplateInfo) data.getData();
                editMenuFragment.setTemplateBindingLabel(info.isBindScene());
            } else if (mType == 3) {
                effectHandler.selectByType(data.getIndex(), data.getType());
            } else if (mType == 7) {
                deleteMenu.setEnabled(true);
                copyMenu.setEnabled(true);
                splitMenu.setEnabled(true);
            } else if (mType == 9) {
                effectHandler.selectByType(data.getIndex(), mType);
            } else {
                effectHandler.selectByType(data.getIndex(), mType);
            }
        }

    }

    @Override
    public void clickView(View v) {
        if (cropFragment != null) {
            cropFragment.clickView(v);
        }
    }

    @Override
    public void setOperationEnabled(boolean enableMoveItem) {
        if (dragView != null) {
            dragView.setEnableMoveItem(enableMoveItem);
        }
    }

    @Override
    public void onImageSelected(ImageItem item, boolean add) {
        $(R.id.tv_promptss).setVisibility(View.GONE);
        // Keeps the latest add flag. Play restores the drag menu when it is set and the album is
        // hidden.
        this.dragMenuShown = add;
        ArrayList<MediaObject> voiceList = new ArrayList<>();
        MediaObject mediaObject = createMediaObject(item);
        if (mediaObject != null) {
            if (add) {
                onMediaAdded(mediaObject);
                return;
            }
            int mType = editController.getStep();
            if (isMenuOpen) {
                // When menuState is above 0, it is the minimum length in ms for a replacement
                // video. For example, 3000 rejects a video shorter than 3 s. Images are not
                // checked.
                if (menuState > 0 && mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                        && mediaObject.getDuration() < TimeUtils.ms2s(menuState)) {
                    onToast(getString(R.string.media_time_prompt, TimeUtils.ms2s(menuState)));
                    return;
                }
                // The scroll position is read before the preview reload so the player can be put
                // back at the same spot afterwards.
                int progress = thumbScrollView.getProgress();
                boolean isPipMode = mType == 5;
                // Pip replacement needs a selected item. With none selected, only the album is
                // closed.
                boolean replacePipIsAudio = isPipMode && dataGroupView.getCurrentData() != null;
                if (replacePipIsAudio) {
                    replaceCollage(mediaObject);
                    editMenuFragment.resetPipBackgrounds();
                } else if (mType == 1) {
                    replaceSceneMedia(mediaObject);
                }


                isMenuOpen = false;
                menuState = 0;
                albumLayout.setVisibility(View.GONE);
                reloadPreview(false, false);
                videoView.seekTo(TimeUtils.ms2s(progress));
                return;
            }
            if (albumLayout.getVisibility() != View.VISIBLE && mType != 5) {
                // An empty project takes the first-clip path; otherwise the media is appended as a
                // new scene.
                if (sceneList.size() < 1) {
                    addFirstClip(mediaObject);
                } else {
                    voiceList.add(mediaObject);
                    addMediaScenes(voiceList, null);

                    // editMenuFragment may not be set yet, so it is fetched from menuProvider
                    // first.
                    if (editMenuFragment == null) {
                        editMenuFragment = menuProvider.getEditMenuFragment();
                    }
                    editMenuFragment.refreshMenu();
                }
            } else {
                restoreDragMenu();
                int cc = thumbScrollView.getProgress();

                if (editMenuFragment == null) {
                    editMenuFragment = menuProvider.getEditMenuFragment();
                }
                editMenuFragment.resetBackgroundsForMode();
                if (mType == 5) {

                    HorizontalEditMenuView rbView = $(R.id.rb_pip);
                    rbView.setBackground(false);

                    addPipClip(mediaObject, cc);
                } else if (mType == 4) {
                    extractAudio(mediaObject);
                } else if (mType != 8 && mType != 1) {
                    // Modes 13 and 10 wrap the media in a fresh scene and open the crop screen
                    // with kinds 3 and 4. Other modes reaching this branch only close the album.
                    if (mType == 13) {
                        Scene scene = VirtualVideo.createScene();

                        scene.addMedia(mediaObject);
                        showCropFragment(3, scene, false);
                    } else if (mType == 10) {
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        showCropFragment(4, scene, false);
                    }
                } else {
                    // Modes 8 and 1 pass on only the media path.
                    menuProvider.setCanvasBackground(mediaObject.getMediaPath());
                }

                albumLayout.setVisibility(View.GONE);
                reloadPreview(false, false);
                videoView.seekTo(TimeUtils.ms2s(cc));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragLibraryView.getVisibility() == View.VISIBLE) {
            dragLibraryView.onTouchEvent(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
    }

    /**
     * While the track panel is up, taps on the preview go to its box; a tap in the box after its
     * long press unlocks them (OverlayEditController). The next panel starts locked again.
     */
    @Override
    public boolean isTrackTouchLocked() {
        if (menuProvider == null || !menuProvider.isTrackVisible()) {
            trackTouchLocked = true;
            return false;
        }
        return trackTouchLocked;
    }

    @Override
    public void setTrackTouchLocked(boolean locked) {
        trackTouchLocked = locked;
    }

    /**
     * The colour panels' straw: the colour picker strip over the preview shows while it is on.
     */
    @Override
    public void setStrawMode(boolean strawMode) {
        $(R.id.text_color_picker).setVisibility(strawMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public FrameLayout getContainer() {
        return playerContainer;
    }

    @Override
    public int getCurrentPosition() {
        if (videoView != null) {
            return TimeUtils.s2ms(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        return totalDuration;
    }

    @Override
    public RectF getEditDragViewRectF() {
        RectF showRect = dragView.getShowRect();
        float width = previewFrame.getWidth();
        float height = previewFrame.getHeight();
        return new RectF(showRect.left / width, showRect.top / height, showRect.right / width, showRect.bottom / height);
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public EditDataHandler getParamHandler() {
        return editController;
    }

    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }

    @Override
    public int getSceneNum() {
        return sceneList.size();
    }

    @Override
    public String getTime(int progress) {
        return TimeFormatter.formatTime(progress, true, true);
    }

    @Override
    public void selectDataItem(int id) {
        if (dataGroupLayout != null && dataGroupLayout.getVisibility() == View.VISIBLE) {
            dataGroupView.setSelectId(id, false);
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void playRange(int index, int position, int type) {
        onVideoPause();
        showDragMedia(true);
        if (index < 0) {
            hasPendingSelect = false;
        } else {
            hasPendingSelect = true;
            pendingSelectIndex = index;
        }
        pendingSelectType = type;
        seekTo(position);
        showPipTrack();
    }

    @Override
    public void onImageTouch(ImageItem item, MotionEvent event, int[] location) {
        thumbLineGroup.setTips(false);
        dragLibraryView.setVisibility(View.VISIBLE);
        dragLibraryView.setItem(item, location);
        if (sceneList.size() > 0) {
            dragLibraryView.setDrawPip(true);
        }
        dragLibraryView.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            if (resultCode == 113) {
                SdkEntry.record(PadEditActivity.this, 601);
            } else {
                handleMediaResult(resultCode, data);
            }
        } else if (requestCode == 605) {
            handleMediaResult(resultCode, data);
        } else if (requestCode == 604) {
            handleSoundResult(resultCode, data);
        } else if (requestCode == 606) {
            onCropResult(resultCode, data);
        } else if (requestCode == 607) {
            onAlbumResult(resultCode, data);
        } else if (requestCode == 608) {
            onMediaPicked(resultCode, data);
        } else if (requestCode == 610) {
            onSceneResult(resultCode, data);
        } else if (requestCode == 611) {
            onAlbumResult2(resultCode, data);
        } else if (requestCode == 615) {
            onCoverResult(resultCode, data);
        } else if (requestCode == 616) {
            onSoundPicked(resultCode, data);
        } else if (requestCode == 618) {
            onEditResult(data);
        } else {
            menuProvider.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (sceneList.size() < 1) {
            finish();
            return;
        }

        if (coverLayout.getVisibility() == View.VISIBLE) {
            coverFragment.onSure();
            return;
        }

        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            int result = menuProvider.onBackPressed();
            // The menu fragment is hidden only when menuProvider.onBackPressed returns 0.
            if (result == 0) {
                exitEdit(false);
            }
            return;
        } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
            if (albumLayout.getVisibility() == View.VISIBLE) {
                albumLayout.setVisibility(View.GONE);
            }
            int mType = editController.getStep();
            if (mType == 5) {
                editMenuFragment.setNewPipBackground(false);
            }
            menuProvider.closeEditMenu();
            return;
        }

        if (fullScreen) {
            toggleFullScreen();
        } else if (0 == exportHelper.closeIfShowing()) {
            // An example project is not kept: its draft is deleted before finishing with
            // RESULT_OK.
            if (exampleExport) {
                ShortVideoInfoImp info = DraftManager.getInstance().getShortVideoInfoImp();
                if (null != info) {
                    DraftManager.getInstance().delete(info.getId());
                    info.deleteData();
                }
                DraftManager.getInstance().onExit();
                setResult(RESULT_OK);
                finish();
            } else {
                saveDraftAll();
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Close and save-and-exit both go through the back handling, so they follow the same order
        // of checks.
        if (id == R.id.rb_close) {
            onBackPressed();
        } else if (id == R.id.tv_save_and_exit) {//保存草稿并退出
            onBackPressed();
        } else if (id == R.id.btnTemplate) {//制作模板
            // exportType is set before the draft save is started.
            exportType = ExportMode.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else if (id == R.id.btnExport) {//导出界面
            if (sceneList.size() < 1)
                return;
            stopPlayback();
            exportLayout.setVisibility(View.VISIBLE);

            // Estimated output size: bit rate times duration in seconds, divided by 8 on the
            // assumption that the rate is in bits. totalDuration is in milliseconds, hence the
            // division by 1000. For example, a rate of 2,000 over 8,000 ms gives 2,000 × 8,000 /
            // 1000 / 8 = 2,000.
            int size = (int) (exportHelper.getExportInfo().getBitRate() * totalDuration / 1000.0F / 8.0F);
            ((TextView) $(R.id.tv_video_size)).setText(getString(R.string.export_file_size_about, size));
            ((TextView) $(R.id.tv_gif_size)).setText(getString(R.string.export_file_size_about, size));
        } else if (id == R.id.tv_video) {
            if (exampleExport) {
                exportType = ExportMode.EXAMPLE_EXPORT;
                DraftManager.getInstance().onSaveDraftAll();
            } else {
                exportType = ExportMode.DEFAULT_EXPORT;
                if (exportConfig.isUseCustomExportGuide()) {
                    // The receiver is registered before the click is handed to SdkEntryHandler, so
                    // the "msg_export" broadcast can be received.
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
                    LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
                    SdkEntryHandler.getInstance().onExportClick(PadEditActivity.this);
                } else {
                    exportVideo(exportConfig.isWatermark(), exportHelper.getExportVideoConfig(), false);
                }
            }
            exportLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_gif) {
            exportVideo(exportConfig.isWatermark(), exportHelper.getPreviewVideoConfig(), true);
            exportLayout.setVisibility(View.GONE);
        } else if (id == R.id.btn_export_template) {
            exportType = ExportMode.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else if (id == R.id.btnFullScreen) {//全屏
            toggleFullScreen();
        } else {
            int gIndex = editController.getStep();
            if (id == R.id.btn_play) {
                // An empty timeline has nothing to play. In mode 11 the open menu is closed and
                // the mode reset to 0 before playback toggles.
                if (totalDuration < 1) return;
                if (gIndex == 11) {
                    int result = menuProvider.onBackPressed();
                    if (result == 0) {
                        exitEdit(false);
                    }
                    editController.setStep(0);
                }
                if (dragMenuShown && albumLayout.getVisibility() == View.GONE) {
                    restoreDragMenu();
                }
                togglePlay();
            } else if (id == R.id.btn_fast_start) {
                onVideoPause();

                // In scene mode the seek lands 50 ms inside the scene's range rather than on its
                // boundary. A scene from 2000 to 5000 gives 2050 here and 4950 for the end button.
                if (gIndex == 1) {
                    int pos = thumbLineGroup.getIndex();
                    int[] cc = getSceneRange(pos);
                    seekAndRefresh(cc[0] + 50);
                } else {
                    TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                    if (data != null) {
                        seekAndRefresh(data.getTimelineStart());
                    } else {
                        seekAndRefresh(0);
                    }
                }
            } else if (id == R.id.btn_fast_end) {
                onVideoPause();
                if (gIndex == 1) {
                    int pos = thumbLineGroup.getIndex();
                    int[] cc = getSceneRange(pos);
                    seekAndRefresh(cc[1] - 50);
                } else {
                    TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                    if (data != null) {
                        seekAndRefresh(data.getTimelineEnd());
                    } else {
                        seekAndRefresh(totalDuration);
                    }
                }
            } else if (id == R.id.btn_lock) {
                new LockPopup().show(PadEditActivity.this, lockButton, dragMediaView);
            } else if (id == R.id.btn_reset) {
                resetMediaPosition();
            } else if (id == R.id.btn_keyframe) {
                handleKeyframeEdit();
            } else if (id == R.id.btn_split) {
                splitCurrent();
            } else if (id == R.id.btn_copy) {
                copyCurrentSelection();
            } else if (id == R.id.btn_delete) {
                onDeleteClick();
                setEditMenuEnabled(false);
            } else if (id == R.id.btn_morph) {
                // Mode 1 uses the first media of the current scene. Mode 5 updates the buttons
                // only when a collage is selected.
                if (editController.getStep() == 1) {
                    onMorphMenuSelected(1);
                    updateRectButtonState(getCurrentScene().getAllMedia().get(0));
                    editMenuFragment.updateEditButtons(getCurrentScene().getAllMedia().get(0), false);
                } else if (editController.getStep() == 5) {
                    menuProvider.showMorphBoundary();
                    CollageInfo info = getCurrentCollageInfo();
                    if (info != null) {
                        updateRectButtonState(info.getMediaObject());
                        editMenuFragment.updateEditButtons(info.getMediaObject(), true);
                    }
                }
            } else if (R.id.iv_start == id) {
                moveToEdge(true);
            } else if (R.id.iv_split == id) {
                trimDataEdge(true);
            } else if (R.id.iv_end == id) {
                moveToEdge(false);
            } else if (R.id.iv_split1 == id) {
                trimDataEdge(false);
            } else if (R.id.ivNovice == id) {
                noviceLayout.setVisibility(View.VISIBLE);
                showNoviceTutorial();
            }
        }
    }

    public void onClickMenu(View v) {
        int id = v.getId();
        // Frame capture draws its overlay and returns before any of the menu resets below run.
        if (id == R.id.btn_export_frame) {
            ShotFrameShapeView shotFrameShapeView = new ShotFrameShapeView(this, null);
            previewFrame.addView(shotFrameShapeView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            getEditor().shotFrame();
            shotFrameShapeView.autoDraw();
            return;
        }

        restoreDragMenu();
        resetProportion();
        // Cover and proportion skip menuProvider.setEditMenuVisible(true).
        if (id != R.id.rb_cover && id != R.id.rb_proportion) {
            menuProvider.setEditMenuVisible(true);
        }

        // No menu opens without a menu fragment from menuProvider.
        if ((editMenuFragment = menuProvider.getEditMenuFragment()) == null)
            return;

        // A busy state is cleared and its menu hidden for every entry except proportion.
        if (isBusy && id != R.id.rb_proportion) {
            isBusy = false;
            hideMenuFragment(false);
        }

        // The album stays open only when switching to pip.
        if (albumLayout.getVisibility() == View.VISIBLE && id != R.id.rb_pip) {
            albumLayout.setVisibility(View.GONE);
        }

        durationMs = 0;
        dragMediaView.setVisibility(View.GONE);
        $(R.id.drag_pip).setVisibility(View.GONE);
        onVideoPause();

        if (id == R.id.rb_edit) {
            findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
            enterSceneEdit(true);
        } else if (id == R.id.rb_audio) {
            openAudioMenu();
        } else if (id == R.id.rb_texts) {
            showStickerMenu();
        } else if (id == R.id.rb_sticker) {
            showStickerMenu();
        } else if (id == R.id.rb_pip) {
            enterPipMode();
        } else if (id == R.id.rb_mosaic) {
            showMosaicMenu();
        } else if (id == R.id.rb_effect) {
            enterEffectMode();
        } else if (id == R.id.rb_filter) {
            applyFilterMenu();
        } else if (id == R.id.rb_proportion) {
            HorizontalEditMenuView rbView = $(R.id.rb_proportion);
            rbView.setBackground(true);
            showProportion();


        } else if (id == R.id.rb_background) {
            // Selects and highlights the scene from resolveCurrentSceneIndex, hides its handles
            // and switches to mode 8.
            int pos = resolveCurrentSceneIndex();
            selectSceneAt(pos);
            thumbLineGroup.setIndex(currentSceneIndex);
            thumbLineGroup.setHideHandle(true);
            editMenuFragment.onMenuSelected(7);
            editController.setStep(8);
            setPanelVisible(true);
            showEditMenuTitle(getString(R.string.edit_menu_background));
            setEditMenuEnabled(false);
            showEditTip();
        } else if (id == R.id.rb_adjust) {
            applyFilterMenu();
        } else if (id == R.id.rb_doodle) {
            enterDoodleMode();
        } else if (id == R.id.rb_cover) {
            startEditCover();
        } else if (id == R.id.rb_particle) {
            showParticleMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "PadEditActivity";

        // Checked before any layout is set, so the activity finishes without building its views
        // when the SDK is not initialized.
        if (!AlvaZa.isInitialized()) {
            Log.e(tag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }

        setContentView(R.layout.activity_pad_edit);

        soundPicker = new EditorCallbacks(this);
        // Registration has to happen here, because registerForActivityResult is only allowed
        // before the activity is started.
        contractLauncher = registerForActivityResult(
                new SAFContract(),
                this::applyMorphResult);

        AppPrefs.adjustScale(this);

        requestAllPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        if (null != videoView) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (null != uiConfig) {
            StoragePaths.deleteFilesStartingWith("reverse");
            if (!TextUtils.isEmpty(this.draftPath)) {
                FileUtils.deleteAll(this.draftPath);
                this.draftPath = null;
            }
        }

        if (menuProvider != null) {
            menuProvider.release();
        }
        if (editController != null) {
            editController.clearAll();
        }
        if (effectHandler != null) {
            effectHandler.releaseOverlay();
        }
        // Resets the shared UI scale to 1.0.
        UiSizeConfig.setScale(1.0F);
        if (dragMediaView != null) {
            dragMediaView.recycler();
        }

        TaskExecutor.getInstance().release();
        BitmapCache.getInstance().release();
        PictureDownloader.getInstance().release();

        CollageThumbnailManager.getInstance().release();
        DraftManager.getInstance().onExit();
        if (null != thumbLineGroup) {
            thumbLineGroup.recycler();
        }
        if (dataGroupView != null) {
            dataGroupView.recycler();
        }

        if (audioView != null) {
            audioView.release();
        }
        if (positionListeners != null) {
            positionListeners.clear();
            positionListeners = null;
        }
        AnalyzerManager.getInstance().release();
    }

    public void onLevelMenu(View view) {
        onVideoPause();
        menuProvider.selectMenu(view.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();

        onVideoPause();

        // Drops pending messages with this code so none fire while paused; onVideoPause also
        // clears them in full screen.
        uiHandler.removeMessages(26);
        BitmapCache.getInstance().flushDiskCache();
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies the immersive flags in full screen, because the system may bring the bars
        // back while the activity is in the background.
        if (fullScreen) {
            toolbarLayout.setVisibility(View.VISIBLE);
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

        }
        // Resumes playback once after returning from the collage screen; the flag is cleared so
        // later resumes do not auto-play.
        if (isCollageMode) {
            isCollageMode = false;
            setEditing(true);
        }
        BaseVirtualView view = videoView;
        if (view != null)
            view.refresh();
    }

    @Override
    public void onSeekTo(int position, boolean playing) {
        if (playing)
            seekAndRefresh(position);
        else
            seekTo(position);

        demandStartLoadPicture(true);
    }

    @Override
    public void onVideoPause() {
        if (videoView == null) return;
        // Captured before pause(), since afterwards the player would no longer report playing.
        isPlaying = isPlaying();
        menuProvider.stopAudioPlayback();
        videoView.pause();
        playButton.setBackgroundResource(R.drawable.pad_btn_edit_play);
        if (fullScreen) {
            uiHandler.removeMessages(26);
            fullPlayButton.setImageResource(R.drawable.pad_btn_edit_play);
        }
        notifyPlaying();
    }

    @Override
    public boolean isSeekEnabled() {
        // Interaction is allowed only while playback is not ready.
        return !isPlaybackReady;
    }

    /**
     * EditorHost's rebuild, as AbstractEditActivity's twin has it: true hands the sounds to the
     * video as it is, false builds its scenes again.
     */
    @Override
    public void reload(boolean refresh) {
        reloadPreview(refresh, false);
    }

    public void reloadPreview(boolean export, boolean keepPicture) {
        // Cleared first, so a reload request made while this runs is not lost.
        reloadPending = false;
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        if (export) {
            // Playback is paused before the export preview is loaded.
            onVideoPause();
            DataManager.loadPreview(virtualVideo, editController, 2, false);
            virtualVideo.updateMusic(videoView);

            hideLoading();
        } else {
            if (videoView == null) {
                hideLoading();
                return;
            }
            // Both player and project are reset before rebuilding, so no stale scenes remain.
            isPrepared = false;
            videoView.reset();
            virtualVideo.reset();
            videoView.setBackgroundColor(getResources().getColor(R.color.pad_bg_color));
            updatePreviewAspectRatio();

            // With keepPicture set, only the reset and the aspect ratio are applied and nothing is
            // rebuilt.
            if (!keepPicture) {
                loadScenesToVideo(virtualVideo, false);
                try {
                    virtualVideo.build(videoView);
                } catch (InvalidStateException e) {
                    // A failed build is only logged and leaves the preview empty.
                    e.printStackTrace();//preview failed
                }
            }
        }
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        // Keyed by hashCode, so listeners with equal hashes replace each other; ignored when the
        // map is null.
        if (positionListeners != null)
            positionListeners.append(listener.hashCode(), listener);
    }

    public void onPathChosen(String path) {
    }

    @Override
    public void refreshTrack() {
        if (menuProvider == null) return;
        menuProvider.refreshTrack();
    }

    @Override
    public TrackView getTrackView() {
        return menuProvider != null ? menuProvider.getTrackView() : null;
    }

    @Override
    public void onEffectAdded(int id, String name) {
        TimeDataInfo dataInfo = dataGroupView.getCurrentData(id);
        // When getStep() returns 3 only stickers are renamed; otherwise an update is skipped when there
        // is no data and id is 0.
        if (editController.getStep() == 3) {
            if (dataInfo instanceof TimeDataSticker) {
                editController.updateIconAsync(name, dataInfo);
            }
        } else if ((dataInfo != null || id != 0)) {
            dataGroupView.updateName(dataInfo, id, name);
        }
    }

    @Override
    public boolean isEditEnabled() {
        return false;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    public boolean hasPendingChange() {
        return false;
    }

    @Override
    public void onEdit(int id) {
    }

    public void onRefresh() {
    }

    public void onToggleChanged(boolean enabled) {
    }

    public void onSwitchChanged(boolean enabled) {
    }

    public void onMenuReset() {
    }

    @Override
    public void refreshAudio() {
        thumbLineGroup.setMute(editController.isMute());
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        if (positionListeners != null)
            positionListeners.remove(listener.hashCode());
    }


    @Override
    public void setTransitions(ArrayList<Transition> transitions) {
        onVideoPause();
        lastCheckedPosition = 0;
        if (transitions.size() > 1) {//All effects
            float preSceneDuration = 0;
            // Stops at the shorter of the two lists, so extra transitions or scenes are left
            // unchanged.
            for (int i = 0; i < transitions.size() && i < sceneList.size(); i++) {
                Transition temp = transitions.get(i);
                Scene scene = sceneList.get(i);
                // The first scene with a transition gets up to half its length; a later one gets
                // its length minus the previous transition, so neighbouring transitions cannot
                // overlap. With 4 s and 3 s scenes and 1 s transitions, both stay 1 s.
                float ans = preSceneDuration == 0 ? (scene.getDuration() / 2f) : (scene.getDuration() - preSceneDuration);
                ans = Math.min(ans, temp.getDuration());

                if (i + 1 < sceneList.size()) {
                    Scene sceneNext = sceneList.get(i + 1);
                    // A transition also may not exceed half of the next scene, which it overlaps.
                    ans = Math.min(ans, sceneNext.getDuration() / 2f);
                }
                temp.setDuration(ans);//Set conversion effect time
                scene.setTransition(transitions.get(i));
                virtualVideo.updateScene(scene);
                preSceneDuration = ans;
                lastCheckedPosition = i == selectedIndex ? TimeUtils.toMilliseconds(temp.getDuration()) : lastCheckedPosition;
            }
        } else {

            Transition temp = transitions.get(0);
            // An out-of-range selection falls back to the current scene and resets beginDuration.
            if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
                beginDuration = 0;
                selectedIndex = resolveCurrentSceneIndex();
            }
            Scene scene = sceneList.get(selectedIndex);
            // A single transition is capped at half of its scene.
            float ans = Math.min(temp.getDuration(), scene.getDuration() / 2f);
            temp.setDuration(ans);
            scene.setTransition(transitions.get(0));
            virtualVideo.updateScene(scene);
            lastCheckedPosition = TimeUtils.toMilliseconds(temp.getDuration());
        }
        // The preview window is twice the transition, but at least 1500 ms.
        lastCheckedPosition = Math.max(1500, lastCheckedPosition * 2);
        int start = getSceneRange(selectedIndex)[1];
        // The window is centred on the end of the selected scene and padded by 50 on each side. A
        // 1000 ms transition and a scene ending at 4000 gives 2950 to 5050.
        audioTrackIndex = start - (lastCheckedPosition) / 2;
        lastCheckedPosition = audioTrackIndex + lastCheckedPosition + 50;
        audioTrackIndex -= 50;
        // Playback is limited to the window computed above, starting at its beginning.
        setLoopPlay(true);
        seekAndRefresh(audioTrackIndex);
        onVideoStart();
    }

    /**
     * Whether a scene is being edited (step 1), as the twin answers it.
     */
    @Override
    public boolean isSceneMode() {
        return editController != null && editController.getStep() == 1;
    }

    /**
     * The doodle panel is done with the painting of that id (its icon saved): the painting stays
     * in the project and is selected on the timeline, which shows it with its icon.
     */
    @Override
    public void removeDoodleById(int id) {
        selectById(id);
    }

    /**
     * The effects were changed: they are handed to the video again (true also refreshes the
     * preview), as the twin does.
     */
    @Override
    public void refreshEffect(boolean refresh) {
        if (virtualVideo != null && videoView != null) {
            virtualVideo.clearEffects(videoView);
            DataManager.loadEffects(virtualVideo, new ArrayList<EffectInfo>(editController.getEffects()));
            virtualVideo.updateEffects(videoView);
        }
        if (refresh) {
            refreshPreview(false, null);
        }
    }

    /**
     * A picture-in-picture's settings changed: the layers go to the video again and the span is
     * played, as the twin does.
     */
    @Override
    public void refreshCollage(int returnTo, int start, int end) {
        if (virtualVideo != null) {
            DataManager.updateCollage(virtualVideo, editController.getCollages());
        }
        playRange(returnTo, start, end);
    }

    /**
     * The scenes were changed in place: the timeline and the total duration follow, and the
     * video is rebuilt.
     */
    @Override
    public void updateScenes(boolean refresh, int[] range) {
        thumbLineGroup.setSceneList(sceneList);
        updateDuration();
        reload(refresh);
    }

    /**
     * A theme has put its scenes into the scene list: the timeline takes them and the video is
     * built again.
     */
    @Override
    public void onThemeApplied() {
        onSceneChanged();
        reload(false);
    }

    /**
     * Whether the player has prepared the current build (set by its prepare, cleared by a
     * rebuild).
     */
    @Override
    public boolean isReady() {
        return isPrepared;
    }

    /**
     * A picture (the books panel's page) goes in as a new scene after the current one, through
     * the pad's insert of picked media.
     */
    @Override
    public void applyImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaObject media;
        try {
            media = new MediaObject(path);
        } catch (InvalidArgumentException e) {
            return;
        }
        media.setClearImageDefaultAnimation(true);
        ArrayList<MediaObject> list = new ArrayList<>();
        list.add(media);
        addMediaScenes(list, null);
    }

    /**
     * A picture-in-picture was chosen by id (the level panel): it is selected on the data track,
     * as selectById does (the twin's data-track branch of the same member).
     */
    @Override
    public void onPipChanged(int id) {
        selectById(id);
    }

    /**
     * The album pages' pick limit: the pad takes each pick into the project at once
     * (onSelectItem appends a scene and never answers 1), so no limit is in force.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Each pick is already a scene of the project (onSelectItem), which the timeline shows; the
     * pad keeps no pick marks of its own.
     */
    @Override
    public void updateSelection() {
    }

    /**
     * Not reached on the pad: onSelectItem never answers 1 (no pick limit).
     */
    @Override
    public void onSelectLimit(boolean limit) {
    }

    /**
     * The sounds changed: they go to the video again and the mute mark follows (true also
     * refreshes the preview), as the twin does.
     */
    @Override
    public void refreshAudio(boolean refresh) {
        if (virtualVideo != null && videoView != null) {
            virtualVideo.updateMusic(videoView);
        }
        refreshAudio();
        if (refresh) {
            refreshPreview(false, null);
        }
    }

    /**
     * The preview is refreshed through message 24 (loading closed, the edit state kept), and in
     * the picture-in-picture step the data track is redrawn, as the twin does.
     */
    @Override
    public void refreshPreview() {
        uiHandler.sendEmptyMessage(24);
        refreshPipView();
    }

    /**
     * The tracks are redrawn and the data track restarted from the edit data.
     */
    @Override
    public void refreshTimeline() {
        invalidateTimeline(true);
    }
}
