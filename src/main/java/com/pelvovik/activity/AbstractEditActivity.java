package com.pelvovik.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.MorphManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExportSelect;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.model.MorphInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioLineView;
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
import com.pelvovik.utils.FloatAnimator;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.vm.PlayerViewModel;
import com.pelvovik.whisper.ResultText;
import com.tradplus.ads.LockPopup;
import com.tradplus.ads.MediaShowRectHelper;
import com.tradplus.ads.MediaSwapHelper;
import com.tradplus.ads.SceneResizer;
import com.tradplus.ads.EditMenuHandler;
import com.tradplus.ads.EndingClip;
import com.tradplus.ads.ShortVideoExporter;
import com.tradplus.ads.EditDataHandler;
import com.tradplus.ads.RecoverAnimDownloader;
import com.tradplus.ads.OverlayEditController;
import com.tradplus.ads.ExportSettingsPanel;
import com.tradplus.ads.EditAnimationSync;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;
import java.util.ArrayList;
import java.util.List;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.utils.SnapshotUtils;
import com.tradplus.ads.FrameRateHelper;
import com.tradplus.ads.ExitPopup;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.Trailer;
import com.alvaza.models.caption.CaptionLiteObject;
import android.app.Activity;
import android.content.IntentFilter;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.demo.textimage.ExtSoundInfo;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.utils.face.FaceStickerManager;
import java.util.Iterator;
import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.pelvovik.model.ruler.RulerInfo;
import com.tradplus.ads.FaceDetectorManager;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.utils.MiscUtils;
import android.widget.SeekBar;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.handler.task.Task2;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.listener.ActionListener;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.alvaza.models.FlipType;
import android.os.Message;
import androidx.lifecycle.ViewModelProvider;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.utils.CollageThumbnailManager;
import com.tradplus.ads.VideoSceneUtils;
import com.tradplus.ads.ReverseMediaHelper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.TripleBoolCallback;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import android.annotation.SuppressLint;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.FrameSaver;
import com.alvaza.PlayerControl;
import androidx.fragment.app.Fragment;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import android.content.pm.ActivityInfo;
import com.tradplus.ads.MediaAnimHelper;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import java.io.IOException;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.utils.ScreenUtils;
import com.tradplus.ads.MediaObjectHelper2;
import com.tradplus.ads.MediaSourceResolver;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.utils.GlideCacheManager;
import android.os.Build;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.ShortVideoRestorer;
import com.pelvovik.utils.TimeFormatter;
import android.os.Bundle;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.utils.PictureDownloader;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TaskExecutor;
import com.pelvovik.utils.cache.BitmapCache;
import com.tradplus.ads.EditorCallbacks;
import com.alvaza.AlvaZa;

/**
 * Abstract base for the editing screen. It owns the scene list, the preview view and the export
 * and draft flow, and it is the listener for clicks, drags, toggles, the timeline and
 * picture-in-picture.
 *
 * 主界面
 *
 * Core controller for the MultiTrack video-editor screen.
 *
 * Main editing activity.
 *
 * Base for the editing screen. It owns the preview player, the scene list and the thumbnail
 * timeline, and serves the editor interfaces it implements. Positions and durations held here are
 * in milliseconds and are converted with ms2s only where an API takes seconds.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost,
        SimpleActionListener,
        EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    /**
     * Static, so one value is shared by every instance of this activity.
     */
    private static SoundInfo soundInfo;
    private EditMenuView editMenuView;
    private View infoView;
    private TaskViewModel taskViewModel;
    EffectHandler activityResultHelper;
    private RelativeLayout taskLayout;
    private BaseVirtual.Size previewSize;
    private TextView taskNameView;
    /** Play/pause button. */
    private ImageView playButton;
    private ImageView taskIconView;
    private TextView timeText;
    private TemplateInfo templateInfo;
    private ArrayList<ResultText> resultTexts;
    CenterlineView centerlineView;
    private ArrayList<SoundInfo> soundInfos;
    /** Timeline thumbnail scroll container. */
    ThumbHorizontalScrollView thumbScrollView;
    String sessionId;
    private LinearLayout menuLayout;
    private LoadingDialog loadingDialog;
    private EditActivityViewModel editViewModel;
    private TimelineView timelineView;
    private ImageView fullScreenButton;
    private PlayerViewModel playerViewModel;
    /** Clip thumbnail track group. */
    ThumbNailLineGroup thumbNailGroup;
    private ViewGroup bottomBar;
    private boolean taskFinished;
    /** Audio timeline view. */
    AudioView audioView;
    private ViewGroup minMenuLayout;
    private AudioLineView audioLineView;
    private ImageView undoButton;
    DataTimeLineView dataTimeLineView;
    private LinearLayout confirmLayout;
    /** Data group track controller. */
    DataGroupView dataGroupView;
    private LinearLayout clipMenuLayout;
    LinearLayout bottomLayout;
    private LinearLayout rightLayout;
    EditMenuHandler menuController;
    private ImageView redoButton;
    EditMenuFragment editMenuFragment;
    private ImageView lockButton;
    EditDataHandler paramHandler;
    /** Visibility toggle button. */
    ImageView visibleButton;
    private EditAnimationSync sceneEditor;
    private ImageView splitButton;
    private OverlayEditController captionHelper;
    private ImageView keyframeButton;
    private ExportSettingsPanel exportHelper;
    private ImageView copyButton;
    private RecoverAnimDownloader sceneSupplier;
    private ImageView deleteButton;
    /** Main editor container (preview surface + overlays). */
    private FrameLayout previewContainer;
    private ImageView applyAllButton;
    private EditDragMediaView dragMediaView;
    private DragBorderLineView dragBorderLineView;
    private Transition currentTransition;
    private TextView exportButton;
    private TextView exportTemplateButton;
    private RelativeLayout exportLayout;
    private ImageView fullPlayButton;
    private TextView promptText;
    private TextView currentTimeText;
    /**
     * 冻结的当前片段的对应的特效
     */
    private EffectInfo currentEffect;
    ImageView minMenuToggle;
    private ImageView hintView;
    private View maskView;
    long lastClickTime;
    /** 当前选中的片段索引。 */
    /**
     * Index into sceneList. Menu actions check it against 0..size()-1 before use.
     */
    /**
     * 当前选择的待编辑媒体索引
     */
    /**
     * This is the index into sceneList of the clip being edited. Clip ranges and scene replacement
     * use it.
     */
    int currentIndex;
    private ImageView exitFullScreenButton;
    private ImageView fullScreenPlayButton;
    private RelativeLayout noviceLayout;
    private RelativeLayout fullScreenLayout;
    private NoviceTutorialFragment noviceTutorialFragment;
    private TextView fullScreenTimeText;
    private PreviewFrameLayout previewFrame;
    private ActivityResultLauncher<SafParams> activityLauncher;
    private VirtualVideoView videoView;
    String draftPath;
    private EditDragView dragView;
    /** Preview engine (VirtualVideo). */
    VirtualVideo virtualVideo;
    private FaceView faceView;
    boolean deluxeMode;
    private final ArrayList<AnimInfo> animInfos = new ArrayList<>();
    private final int animType = 24;
    private final int maxCount = 25;
    private final int timelinePaddingRight = 26;
    private final int timelineWidth = 27;
    private final int minWidth = 28;
    private final int minHeight = 29;
    private final int maxWidth = 31;
    private final int maxHeight = 32;
    private final int minAudioDuration = 33;
    private final int maxAudioDuration = 34;
    private final int defaultSpacing = 35;
    boolean dataLineHidden = true;
    private boolean isPaused = false;
    private int editMode = 0;
    private UIConfiguration uiConfig = null;
    private ExportConfiguration exportConfig = null;
    /**
     * Set to the start of a scene moved onto the main track, then scrolled to.
     */
    int lastPosition = 0;
    private int dataGroupHeight = 0;
    /**
     * This is used only when an item has no show rect. A value above 1 fits the container width,
     * otherwise its height.
     */
    private float aspectRatio = 0.0F;
    /** All scene objects in timeline order. */
    List<Scene> sceneList = new ArrayList<>();
    private int currentSceneIndex = -1;
    private boolean fullScreen = false;
    private String coverPath = null;
    private boolean isSeeking = false;
    private boolean isPreviewing = false;
    private boolean isAutoPlayPending = false;
    private boolean hasPlayedNearCurrent = false;
    boolean isDragging = false;
    private boolean isRebuild = false;
    private boolean draftMode = false;
    private int pendingAction = 0;
    private boolean isAfreshApplyPending = true;
    private ExportSelect exportSelect = ExportSelect.DEFAULT_EXPORT;
    private boolean isExampleImport = false;
    private boolean hasSaved = false;
    private int downloadedCount = 0;
    private boolean needsSeekOnComplete = false;
    private int lastLevel = 0;
    private boolean isChanging = false;
    private float animScale = 0.0F;
    private int totalTrim = 0;
    /**
     * While set, timeline selections do not open the selection bar.
     */
    private boolean ignoreClick = false;
    private int pageIndex = 0;
    int insertStartTime = 0;
    private boolean draftSaved = false;

    /**
     * Handles the export broadcast once, then unregisters itself, so later broadcasts are ignored
     * until it is registered again.
     */
    private final BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                final boolean showWaterMark = intent.getBooleanExtra("msg_export_watermark", true);

                boolean msg_export_config = intent.getBooleanExtra("msg_export_config", false);

                LocalBroadcastManager.getInstance(AbstractEditActivity.this)
                        .unregisterReceiver(AbstractEditActivity.this.exportReceiver);
                VideoConfig config;
                // The existing output configuration is reused when the sender asks for it.
                // Otherwise one is built from the SDK export settings and the current preview
                // aspect ratio.
                if (msg_export_config)//使用现有的
                    config = exportHelper.getExportVideoConfig();
                else { //使用默认的
                    config = new VideoConfig();
                    ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                    config.setAspectRatio(exportConfig.getVideoMinSide(), aspectRatio);
                    config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
                    config.setVideoFrameRate(exportConfig.getVideoFrameRate());
                    config.setBackgroundColor(Color.BLACK);
                }
                exportVideo(showWaterMark && exportConfig.isWatermark(), config, false);
            }
        }
    };
    private boolean isExportSaved = false;
    private boolean showChange = false;
    private boolean dialogShowing = true;
    private boolean fontAssetsNotReady = false;
    private boolean needsProtectIcon = true;
    /**
     * Bound to the main looper, so handleUiMessage always runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this::handleUiMessage);
    private int pendingSeekPosition = -1;
    private boolean allowTemplate = true;
    private boolean isFirstResume = true;
    private int currentStep = 0;
    private boolean restoreSelectionPending = false;

    private static final int MSG_REFRESH_PREVIEW = 24;
    private static final int MSG_REFRESH_MEDIA_EFFECT = 33;
    /** 播放总时长（毫秒）。 */
    /**
     * setLocked(true) reads this before inserting, so it passes the old total.
     */
    int totalDuration;
    LinearLayout bottomLayout2;
    /**
     * This is the position the player returns to when leaving mode 11 and in applyPendingMode.
     */
    int returnPosition;
    private int lastSceneIndex;
    private boolean isExporting;
    private String exportPath;

    private boolean exporting;
    private boolean isDrafting;

    private String audioTag;
    private float baseScale;
    private LinearLayout llBottom;
    private ViewGroup editEffectLayout;
    private boolean allowUpdate;
    private ViewGroup minLayout;
    private ImageView rbEffectMenu;
    private ImageView ivPlay;
    private FrameLayout previewLayout;
    private Transition transition;
    private ExtSeekBar2 progressBar;
    String endingPath;
    private boolean booksMode;
    private boolean infoVisible;
    private boolean restorePending;
    private final Runnable hideInfoRunnable = this::hideInfo;
    private int minLayoutVisibility;
    private View iconsCentre;
    private int keyFrameIndex;

    private boolean exportMode;
    private boolean dataGroupEnabled;
    private boolean autoAdjust;
    private Runnable resultRunnable = this::processResultTexts;
    int editType;
    private String projectPath;
    private RelativeLayout editPanel;
    private ImageView extraButton;
    private TextView totalTimeText;
    private View rootView;
    private BaseVirtual.Size selectedAspectRatio;
    LinearLayout dataGroupLayout;
    private ExportSettingsPanel exportPanel;
    private ImageView previewPlayButton;
    private int thumbWidth;
    private int thumbHeight;
    private int trackHeight;
    private int trackMargin;
    private int minDuration;
    private int maxDuration;
    boolean mainTrackShown;
    private float previewScale;
    /**
     * Gates refreshPip after a PIP volume toggle.
     */
    private boolean pipRefreshEnabled;
    private boolean canSaveState;
    /**
     * Gates rebinding a caption to the scene at its start time in applyCurrent().
     */
    private boolean followScene;
    private boolean itemSelected;
    private static final int MSG_REFRESH_SEEK = 33;
    private static final int MSG_PREPARE = 24;
    private static final int MSG_FREEZE_FRAME_READY = 25;
    private static final int MSG_CLEAR_TIP = 32;
    private ImageView taskCloseButton;

    private static final int MSG_CHANGE_EFFECT = 26;
    private static final int MSG_CLEAR_TOP_PROMPT = 27;
    private static final int MSG_REFRESH_HINT_BTN = 28;
    private static final int MSG_COVER_PIC = 29;
    private static final int MSG_CAPTURE_COVER = 31;


    private static final int MSG_CHECK_POSITION = 34;

    private static final int MSG_TRIM_SOUNDS = 35;
    int lastPlayPosition;

    /**
     * This holds the mode restored when leaving mode 11. It is reset to 0 afterwards.
     */
    private int previousMode;
    LinearLayout dataMenuLayout;

    private boolean freezeFrameAdded;

    private int pendingPosition;

    private RelativeLayout rootLayout;
    private ViewGroup smallButtonBar;
    private ImageView leftTrimButton;
    private ImageView rightElongateButton;
    private ImageView leftMoveButton;

    private ImageView leftSplitButton;//左分割按钮
    private ImageView midSplitButton;//中间分割按钮
    private ImageView moveRightButton;//右分割按钮
    private int constFirst;
    private int constSecond;
    private int constThird;
    private String pendingText;
    int selectedIndex;
    private final Runnable refreshRunnable = this::refreshPreview;

    /**
     * Static, so it outlives any single activity instance.
     */
    private static SoundInfo lastSoundInfo;

    private LinearLayout timelineLayout;

    private boolean isFullScreen;

    protected boolean needsCaptionRestore;

    private int lastMenuId;

    private boolean isPressBack;

    // The face stickers' manager is set up at the first prepare (the pad does it as it starts).
    private boolean needsFaceDetection = true;
    private ImageView editToggleButton;

    private boolean previewLocked;
    private boolean trackTouchLocked = true;
    private TextView tipText;
    private boolean prepared;
    private LinearLayout toolbarLayout;
    private ImageView toolbarIcon;
    ImageView actionIcon;
    private ArrayList<AnimInfo> animInfoList;
    private int itemMargin;
    private String currentText;
    private boolean wasPlaying;
    private int lastProgress;
    private boolean initialized;
    private int minMenuVisibility;

    /**
     * 将当前选中数据的起点（trimStart 为 true）或终点对齐到播放位置，并受素材裁剪范围限制.
     */
    private void trimDataToCursor(boolean trimStart) {
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            return;
        }
        // The copy keeps the pre-edit start and end, because currentData is changed in place
        // further down.
        TimeDataInfo<Object> info = currentData.copy();
        paramHandler.saveStepWithType(currentData.getType());
        int oldStart = info.getOldStart();
        int oldEnd = info.getOldEnd();
        int[] range;
        if (trimStart) {
            // At least 100 ms must remain between the cursor and the data's end. Otherwise nothing
            // changes.
            if (getCurrentPosition() >= currentData.getTimelineEnd() - 100) {
                return;
            }
            // Times are in ms. A positive offset extends the start to the left and a negative one
            // shortens it. For example, oldStart 2000 with the cursor at 1200 gives an offset of
            // 800 and a new start of 1200.
            int offset = oldStart - getCurrentPosition();
            if (info.getType() == 5) {
                CollageInfo data = (CollageInfo) info.getData();
                // Media trim values are in seconds, so they are scaled to ms. A video can only
                // extend left by its trimmed-off head, so trimStart 1.5 s caps the offset at 1500.
                // Images have no such cap.
                if (offset > data.getMediaObject().getTrimStart() * 1000.0F
                        && data.getMediaObject().getMediaType() != MediaType.MEDIA_IMAGE_TYPE) {
                    offset = (int) (data.getMediaObject().getTrimStart() * 1000.0F);
                }
            } else if (info.getType() == 32 || info.getType() == 33 || info.getType() == 34 || info.getType() == 300) {
                SoundInfo data = (SoundInfo) info.getData();
                // Sound trims are already in ms and are compared directly.
                if (offset > data.getTrimStart()) {
                    offset = data.getTrimStart();
                }
            }
            int newStart = oldStart - offset;
            // A start before the timeline origin is clamped to 0.
            int start = newStart < 0 ? 0 : newStart;
            DataGroupView view = dataGroupView;
            // Element 0 is the corrected start and element 1 the end. Elements 2 and 3 become the
            // horizontal bounds of the drawn rectangle.
            range = view.judgmentCorrect(true, view.getIndex(), start, oldEnd);
        } else {
            // The end must stay at least 100 ms after the start.
            if (getCurrentPosition() < currentData.getTimelineStart() + 100) {
                return;
            }
            // A positive offset extends the end to the right.
            int offset = getCurrentPosition() - oldEnd;
            if (info.getType() == 5) {
                CollageInfo data = (CollageInfo) info.getData();
                // Only video is capped, by the unused tail of the source. For example, intrinsic
                // 10 s and trimEnd 8 s allow at most 2000 ms more.
                if (data.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE && offset > data.getMediaObject()
                        .getIntrinsicDuration() * 1000.0F - data.getMediaObject().getTrimEnd() * 1000.0F) {
                    offset = (int) (data.getMediaObject().getIntrinsicDuration() * 1000.0F
                            - data.getMediaObject().getTrimEnd() * 1000.0F);
                }
            } else if (info.getType() == 32 || info.getType() == 33 || info.getType() == 34 || info.getType() == 300) {
                SoundInfo data = (SoundInfo) info.getData();
                // The intrinsic duration is in seconds and trimEnd in ms, so only the duration is
                // scaled.
                if (offset > data.getIntrinsicDuration() * 1000.0F - data.getTrimEnd()) {
                    offset = (int) (data.getIntrinsicDuration() * 1000.0F - data.getTrimEnd());
                }
            }
            int newEnd = oldEnd + offset;
            int timeMax = info.getTimeMax();
            // A timeMax of 0 or less means no upper limit. Otherwise the end never passes timeMax.
            int end = timeMax > 0 && timeMax <= newEnd ? timeMax : newEnd;
            DataGroupView view = dataGroupView;
            range = view.judgmentCorrect(false, view.getIndex(), oldStart, end);
        }
        currentData.setTimeLine(range[0], range[1]);
        // The row spans from level × trackHeight to (level + 1) × trackHeight.
        currentData.setShowRectF(range[2], currentData.getLevel() * UiSizeConfig.trackHeight, range[3],
                (currentData.getLevel() + 1) * UiSizeConfig.trackHeight);
        currentData.apply(false);
        saveDraftStep(currentData.getType());
        dataGroupView.invalidate();
        if (!dataLineHidden) {
            dataTimeLineView.invalidate();
        }
        setEditing(true);
    }

    private void refreshCoverBitmap() {
        thumbNailGroup.freshCoverBitmap();
    }

    /**
     * 在当前片段之后插入场景；若应用了主题，则同步把主题素材加到新场景上.
     */
    private void insertScene(Scene scene) {
        int index = getCurrentSceneIndex();
        ThemeData themeData = paramHandler.getTheme();
        if (themeData != null && themeData.getMaterial() != null) {
            // With a theme applied, the index is moved back by the number of foot packs and never
            // goes below 0.
            index = Math.max(0, index - themeData.getMaterial().getFootPackList().size());
        }
        // Taken before the index is normalised, so it uses the unclamped scene index.
        int insertEnd = getSceneTimeRange(index)[1];
        int position = lastPosition;
        // An index outside the list appends the scene at the end.
        if (index < 0 || index >= sceneList.size()) {
            index = sceneList.size();
        }
        ArrayList<Scene> addList = new ArrayList<>();
        // Inserts at index when getEndingMedia() is non-null or when appending, otherwise right after index.
        int insertIndex = (paramHandler.getEndingMedia() != null || index == sceneList.size() ? index - 1 : index) + 1;
        applySceneDefaults(scene);
        addList.add(scene);
        int addDuration = TimeUtils.secondsToMs(scene.getDuration()) + 0;
        sceneList.add(insertIndex, scene);
        thumbNailGroup.addSceneList(addList, insertIndex);
        // Read after insertion so the range belongs to the new scene.
        this.insertStartTime = getSceneTimeRange(insertIndex)[0];
        thumbNailGroup.startLoadPicture(1);
        paramHandler.applyTransition(insertEnd, position, addDuration);
        // The pending message 28 is removed first so only one is queued.
        handler.removeMessages(28);
        handler.sendEmptyMessage(28);
        onSceneListChanged();
        saveDraftStep(1);
        // Without a theme the edit finishes here. With a theme, the duration grows by the scene
        // length and loading stays up until onEnd.
        if (themeData == null) {
            setEditing(true);
            thumbScrollView.post(() -> scrollToPosition(insertStartTime));
        } else {
            paramHandler.setDuration(getDuration() + addDuration);
            showLoading();
            ThemeManager.getInstance().addSceneList(addList, TimeUtils.msToSeconds(this.insertStartTime),
                    new ThemeManager.OnThemeCallback() {
                private void onThemeApplied() {
                    AbstractEditActivity.this.hideLoading();
                    AbstractEditActivity activity = AbstractEditActivity.this;
                    activity.seekTo(activity.insertStartTime);
                }

                @Override
                public EditDataHandler getParamHandler() {
                    return AbstractEditActivity.this.paramHandler;
                }

                @Override
                public List<Scene> getSceneList() {
                    return AbstractEditActivity.this.sceneList;
                }

                @Override
                public void onEnd() {
                    AbstractEditActivity.this.onThemeApplied();
                    AbstractEditActivity.this.onVideoPause();
                    // Posted so the seek runs after the theme scenes have been laid out on the UI
                    // thread.
                    AbstractEditActivity.this.thumbScrollView.post(() -> onThemeApplied());
                }
            });
        }
    }

    /**
     * 将当前编辑内容保存为模板.
     */
    private void saveAsTemplate() {
        // Saving shows a loading dialog that both callbacks dismiss.
        exportHelper.closeIfShowing();
        showLoading();
        int width = videoView.getWordLayout().getWidth();
        int height = videoView.getWordLayout().getHeight();
        ShortVideoExporter exporter = new ShortVideoExporter(this);
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        shortVideoInfoImp.setPreviewSize(width, height);
        exporter.exportTemplate(shortVideoInfoImp, exportHelper.getExportInfo(), new ShortVideoExporter.TemplateCallback() {
            private void onSaveFailed(String message) {
                AbstractEditActivity.this.hideLoading();
                AbstractEditActivity.this.setEditing(true);
                AbstractEditActivity.this.onToast(message);
            }

            private void onSaveSuccess(TemplateInfo info) {
                // The template cache is cleared and the new template path stored before leaving
                // the editor.
                FileUtils.deleteAll(AppPrefs.getJsonTemplatePath());
                AbstractEditActivity.this.hideLoading();
                AbstractEditActivity activity = AbstractEditActivity.this;
                activity.onToast(activity.getString(R.string.save_template_complete));
                AppPrefs.setJsonTemplatePath(info.getPath());
                AbstractEditActivity.this.onBackPressed();
            }

            @Override
            public void onTemplateReady(TemplateInfo info) {
                // The callbacks switch to the UI thread before touching views.
                AbstractEditActivity.this.runOnUiThread(() -> onSaveSuccess(info));
            }

            @Override
            public void onTemplateFailed(String message) {
                AbstractEditActivity.this.runOnUiThread(() -> onSaveFailed(message));
            }
        });
    }

    /**
     * 处理选择的 Morph 文件：解析关键帧并应用到主轨片段或画中画.
     */
    private void onMorphFileResult(SafResult result) {
        if (result != null) {
            // Only the first selected document is used.
            Uri uri = (Uri) result.getUris().get(0);
            // Keeps only the read (1) and write (2) grant bits, which are the ones
            // takePersistableUriPermission accepts.
            int flags = result.getFlags() & 3;
            grantUriPermission(getPackageName(), uri, flags);
            // Persisting the grant keeps access to the file after the process restarts.
            getContentResolver().takePersistableUriPermission(uri, flags);
            MorphInfo info = MorphManager.getInstance().parsing(this, uri);
            if (info != null) {
                // The morph frame rate is applied to the preview, the SDK export config and the
                // export helper so all three agree.
                videoView.setPreviewFrameRate(info.getFps());
                SdkEntry.getSdkService().getExportConfig().setExportVideoFrameRate(info.getFps());
                exportHelper.getExportInfo().setFps(info.getFps());
                if (paramHandler.getStep() == 1) {
                    paramHandler.saveStep(getString(R.string.edit_menu_morph_add), 1);
                    MediaObject object = getCurrentScene().getAllMedia().get(0);
                    // Show points span the whole frame, (0,0) to (1,1), so the keyframes position
                    // the media over the full output.
                    object.setShowPointFs(new PointF(0.0F, 0.0F), new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F),
                            new PointF(1.0F, 1.0F));
                    object.setAnimationList(info.getKeyframeList(object.getDuration(), true));
                    object.refresh();
                    VideoOb tag = (VideoOb) object.getTag();
                    // A clip without a tag gets one built from its current trim range, so the
                    // morph flag has somewhere to be stored.
                    if (tag == null) {
                        tag = new VideoOb(object.getTrimStart(), object.getTrimEnd(), object.getTrimStart(),
                                object.getTrimEnd(), object.getTrimStart(), object.getTrimEnd(), 0, null, 1);
                        object.setTag(tag);
                    }
                    tag.setImportMorph(true);
                    dragMediaView.setMorphEnabled(false);
                    dragMediaView.setImportMorph(true);
                    thumbNailGroup.refresh();
                    editMenuFragment.updateMorphState(true);
                    paramHandler.saveDraft(1);
                } else if (paramHandler.getStep() == 5) {
                    TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                    // With no selected picture-in-picture item, the result is dropped without
                    // feedback.
                    if (currentData == null) {
                        return;
                    }
                    paramHandler.saveStep(getString(R.string.edit_menu_morph_add), 5);
                    CollageInfo data = (CollageInfo) currentData.getData();
                    MediaObject mediaObject = data.getMediaObject();
                    mediaObject.setShowPointFs(new PointF(0.0F, 0.0F), new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F),
                            new PointF(1.0F, 1.0F));
                    mediaObject.setAnimationList(info.getKeyframeList(mediaObject.getDuration(), true));
                    mediaObject.refresh();
                    data.setImportMorph(true);
                    menuController.setMorphEnabled(false);
                    editMenuFragment.updateMorphState(true);
                    paramHandler.saveDraft(5);
                }
                // Redraws the frame at the cursor so the new keyframes show at once.
                seekTo(getCurrentPosition());
            } else {
                onToast("\u6587\u4ef6\u683c\u5f0f\u4e0d\u652f\u6301\uff0c\u8bf7\u67e5\u770b\u5f00\u53d1\u6587\u6863\uff01");
            }
        }
    }

    /**
     * 裁剪页面返回后替换当前场景.
     */
    private void onCropResult(int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Cancelled or empty results leave the scene untouched.
        if (resultCode == -1 && data != null) {
            Scene scene = (Scene) data.getParcelableExtra("intent_extra_scene");
            if (scene == null) {
                return;
            }
            // The crop is taken from the first media of the returned scene.
            MediaObject object = scene.getAllMedia().get(0);
            float previewAspectRatio = videoView.getPreviewAspectRatio();
            // The crop is applied against the old scene before that scene is replaced in the list.
            activityResultHelper.applyCrop(getCurrentScene(), previewAspectRatio, object);
            paramHandler.saveStepText(getString(R.string.edit_menu_crop));
            sceneList.set(this.currentIndex, scene);
            thumbNailGroup.onChange(scene, this.currentIndex);
            int index = this.currentIndex;
            if (index >= 0 && index < sceneList.size()) {
                FloatAnimator.applySceneAnimation(this, sceneList.get(this.currentIndex), videoView.getVideoWidth(),
                        videoView.getVideoHeight());
            }
            editMenuFragment.refreshMenu();
            onSceneListChanged();
            setEditing(true);
            saveDraftStep(1);
        }
    }


    /**
     * Pauses playback and marks the export as running. A cover bitmap is snapshotted off the UI
     * thread, and the export is started from onEnd only after that snapshot exists.
     */
    private void exportVideo(boolean isWatermark, VideoConfig videoConfig, boolean isShareAfterExport) {
        exportHelper.closeIfShowing();
        pauseVideo();
        isExporting = true;

        ShortVideoExporter helper = new ShortVideoExporter(this, new ShortVideoExporter.ExportSuccessListener() {
            // Kept on the callback so onCancel and onSuccess can pass its negation to offsetAll, undoing
            // the shift that was made when the cover scene was added.
            float coverLen = 0.0f;
            @Override
            public void configure(VirtualVideo virtualVideo) {
                float trueTime = 0.0f;
                // Reset on each call so a run that adds no cover leaves this at zero, and the undo
                // step in onCancel or onSuccess is skipped.
                coverLen = 0.0f;
                CaptionLiteObject captionLiteObject = paramHandler.getCover();
                if (paramHandler.getCoverInfo().isChange() && captionLiteObject != null) {
                    float aspectRatio = paramHandler.getProportion();
                    // A ratio of 0 means no fixed ratio was chosen, so the width-to-height ratio
                    // of the playing video is used instead.
                    if (aspectRatio == 0.0f) {
                        aspectRatio = videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight();
                    }
                    MediaObject mediaObject = paramHandler.getCoverInfo().getMediaCover(aspectRatio);
                    // The cover lasts two frames, for example 2 / 30 fps ≈ 0.067 s. It is added
                    // before the content scenes, so it plays first.
                    float coverDuration = 2.0f / videoConfig.getVideoFrameRate();
                    mediaObject.setTimeRange(0.0f, coverDuration);
                    mediaObject.setTimelineRange(0.0f, coverDuration);
                    Scene coverScene = VirtualVideo.createScene().addMedia(mediaObject);
                    virtualVideo.addScene(coverScene);
                    coverLen = mediaObject.getDuration();//封面时长
                    paramHandler.offsetAll(coverLen);
                }

                // trueTime covers only the content scenes. The cover length is kept separate so
                // later ranges can be offset by it.
                for (Scene scene : sceneList) {
                    virtualVideo.addScene(scene);
                    trueTime += scene.getDuration();
                }
                VirtualVideo virtualVideo1 = virtualVideo;
                FaceStickerManager.getInstance().setVideoEditor(virtualVideo1);
                // The total includes the cover. For example, 0.067 s of cover plus 10 s of content
                // gives about 10067 ms.
                paramHandler.setDuration(TimeUtils.toMilliseconds(coverLen + trueTime));
                DataManager.loadExport(virtualVideo, paramHandler, coverLen);

                AnalyzerManager.getInstance().extraMedia(sceneList, true);
                if (paramHandler.getEndingMedia() != null && paramHandler.getSelectedWord() != null) {
                    paramHandler.getSelectedWord().getCaptionObject().setTimelineRange(trueTime - UiSizeConfig.maxRatio, trueTime + coverLen);
                }

                // The trailer is added only when its file exists. A missing path exports without a
                // trailer.
                if (FileUtils.isExist(exportConfig.trailerPath))
                    virtualVideo.setTrailer(new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration, exportConfig.trailerFadeDuration));
            }

            @Override
            public void onCancel() {
                isExporting = false;
                onToast(getString(R.string.export_canceled));
                // Undo only when a cover was actually added in configure().
                if (coverLen > 0.0f) {
                    paramHandler.offsetAll(-coverLen);
                    coverLen = 0.0f;
                }
                setEditing(true);
            }

            @Override
            public void onSuccess(String outputFile) {
                isExporting = false;
                exportPath = outputFile;
                if (coverLen > 0.0f) {
                    paramHandler.offsetAll(-coverLen);
                    coverLen = 0.0f;
                }

                // A successful export is followed by saving the draft.
                saveDraft2();
            }
        });

        boolean isWater = isWatermark;
        // The caller's watermark choice is forced off when getWatermark() returns media whose path does not
        // start with "asset".
        if (paramHandler.getWatermark() != null && !paramHandler.getWatermark().getMediaObject().getMediaPath().startsWith("asset")) {
            isWater = false;
        }

        final boolean finalWater = isWater;
        int copyMode;
        copyMode = FrameRateHelper.resolveFrameRate(sceneList, paramHandler.getPipList(), videoView);
        // -1 means no rate was found and the config's frame rate stays unchanged. Otherwise the
        // rate is set on both exportHelper.getExportInfo() and the config before helper.t runs in onEnd.
        if (copyMode > -1) {
            exportHelper.getExportInfo().setFps(copyMode);
            videoConfig.setVideoFrameRate(copyMode);
        }

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap coverBitmap = null;

            private void configure(VirtualVideo virtualVideo) {
                DataManager.loadPreviewCopy(virtualVideo, sceneList, paramHandler, false);
            }

            @Override
            public void onBackground() {
                coverBitmap = SnapshotUtils.createSnapshot(AbstractEditActivity.this, videoView.getVideoWidth(),
                        videoView.getVideoHeight(), virtualVideo -> configure(virtualVideo));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                helper.setCoverBitmap(coverBitmap);
                helper.exportVideo(finalWater, videoConfig, isShareAfterExport, exportHelper.getExportInfo().getVideoType());
            }
        });

    }


    /**
     * Both go to the same handler with no delay, so the refresh message is handled before
     * refreshAfterDelay runs.
     */
    public void refreshPreview() {
        handler.sendEmptyMessage(MSG_REFRESH_PREVIEW);
        handler.post(() -> postRefreshEditData());
    }

    private void clearEditor() {
        paramHandler.commitEditor();
    }

    private void handleAudioResult(int resultCode, Intent data) {
        // Cancelled results and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // This local shadows the static soundInfo field, and the field is not changed here.
        SoundInfo soundInfo = activityResultHelper.onAudioResult(this, data, getCurrentPosition(), totalDuration);
        if (soundInfo == null)
            return;
        paramHandler.addMusic(soundInfo, true);
        setEditing( false);
    }

    private void applyMenuHeight(ValueAnimator valueAnimator) {
        bottomLayout2.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
        bottomLayout2.requestLayout();
    }

    /**
     * Opens the menu that matches editMode and then clears editMode to 0. If getEditMenuFragment() returns null, it
     * returns early and editMode keeps its value. Modes 1 and 5 leave the menu strip visible.
     */
    private void restoreEditMode() {
        SdkEntry.getSdkService().getUIConfig().setMediaLimitMin(0);
        if (editMode != 5 && editMode != 1) {
            findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
            menuController.setEditMenuVisible(true);
        }
        editMenuFragment = menuController.getEditMenuFragment();
        if (null == editMenuFragment) {
            return;
        }
        lastClickTime = 0L;
        switch (editMode) {
            case 1:
                onTransition(0);
                break;
            case 2:
                showFilterMenu();
                break;
            case 3:
                enterSceneEditMode(true);
                menuController.selectMenu(R.id.btn_speed);
                break;
            case 4:
                showAudioMenu();
                menuController.selectMenu(R.id.btn_audio);
                break;
            case 5:
                saveDraftForCover();
                break;
            case 6:
            case 7:
                showStickerMenu();
                break;
            case 8:
                showFilterMenu();
                break;
            case 9:
                enterEffectMode();
                break;
            case 10:
                previewContainer.setVisibility(View.VISIBLE);
                paramHandler.setStep(5);
                editMenuFragment.onMenuSelected(4);
                refreshTimeline();
                setMenuTitle(getString(R.string.edit_menu_pip));
                break;
            case 11:
                enterDoodleMode();
                break;
            case 12:
                enterSceneEditMode(true);
                break;
            case 13:
                showMosaicMenu();
                break;
            case 14:
                showWatermarkMenu();
                break;
            case 15:
                enterSceneEditMode(true);
                editMenuFragment.dispatchMenuClick(R.id.btn_beauty);
                break;
            case 16: {
                paramHandler.setStep(18);
                menuController.showThemeFragment();
                setMenuTitle(getString(R.string.edit_menu_theme));
                break;
            }
            case 17:
                enterSceneEditMode(true);
                menuController.selectMenu(R.id.btn_voice_change);
                break;
            case 19:
                enterSceneEditMode(true);
                menuController.selectMenu(R.id.btn_shake);
                break;
            case 18:
                showStickerMenu();
                menuController.startSubtitleIdentify();
                break;
            case 0:
            default:
                break;
        }
        // Cleared so the pending mode is applied only once.
        editMode = 0;
    }

    /**
     * sceneRect is in fractions of the container, because its center is multiplied by the
     * container size below. An out-of-range currentIndex does nothing. Media without key frames
     * just take the negated rotation and the rect.
     */
    private void applyFrameTransform(float rotation, RectF sceneRect) {
        if (currentIndex < 0 || currentIndex >= sceneList.size()) {
            return;
        }

        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        MediaObject mediaObject = sceneList.get(currentIndex).getAllMedia().get(0);
        MediaAnimParam mediaAnimParam = ((VideoOb) mediaObject.getTag()).getAnimParam();
        if (mediaAnimParam == null) {
            mediaObject.setShowAngle((int) -rotation);
            mediaObject.setShowRectF(sceneRect);
            return;
        }

        List<MediaAnimParam.IFrame> iFrames = mediaAnimParam.getList();
        int size = iFrames.size();
        // pendingAction is used as the key frame index, so it must lie between 0 and size - 1.
        MediaAnimParam.IFrame frame = iFrames.get(pendingAction);

        AnimationObject frameObject = frame.getAnimationObject().copy();
        // Converts fractions to pixels. For example, x 0.25 in an 800 px container gives 200.
        Point animLt = new Point((int) (frameObject.getLt().x * width), (int) (frameObject.getLt().y * height));
        Point animRb = new Point((int) (frameObject.getRb().x * width), (int) (frameObject.getRb().y * height));
        float dstAngle = frame.getAngle();
        PointF animCenter = new PointF((animLt.x + animRb.x) * 0.5f, (animLt.y + animRb.y) * 0.5f);
        Rect animRect = new Rect(animLt.x, animLt.y, animRb.x, animRb.y);

        // Undo the key frame's rotation around its center before measuring its offset
        Matrix matrix = new Matrix();
        matrix.setRotate(-dstAngle, animCenter.x, animCenter.y);
        float[] inLt = {animLt.x, animLt.y};
        float[] inRb = {animRb.x, animRb.y};
        float[] outLt = new float[2];
        float[] outRb = new float[2];
        matrix.mapPoints(outLt, inLt);
        matrix.mapPoints(outRb, inRb);
        // Rounded toward zero, so the rect can be off by up to one pixel.
        animLt.set((int) outLt[0], (int) outLt[1]);
        animRb.set((int) outRb[0], (int) outRb[1]);
        animRect.set(animLt.x, animLt.y, animRb.x, animRb.y);

        // Turns the new rotation into a change relative to the selected key frame's own angle.
        float mediaAngle = rotation - dstAngle + mediaObject.getShowAngle();
        // For example, a rect width of 0.5 in an 800 px container with baseScale 200 gives a scale
        // of 2.0.
        float scale = sceneRect.width() * width / baseScale;
        // This is the pixel shift from the un-rotated key frame center to the new rect center. The
        // same shift is applied to every frame.
        int offsetX = (int) (sceneRect.centerX() * width - animRect.centerX());
        int offsetY = (int) (sceneRect.centerY() * height - animRect.centerY());

        List<AnimationObject> animationObjects = new ArrayList<>();
        // MediaShowRectHelper.moveKeyFrame works on a copy of each frame's animation object. The frame itself only gets its
        // dst angle set.
        for (int i = 0; i < size; i++) {
            MediaAnimParam.IFrame iFrame = mediaAnimParam.getList().get(i);
            AnimationObject animationObject2 = iFrame.getAnimationObject().copy();
            float angle3 = MediaShowRectHelper.moveKeyFrame(i, animationObject2, offsetX, offsetY, width, height, mediaAngle, iFrame.getAngle(), scale);
            iFrame.setDstAngle(angle3);
            animationObjects.add(animationObject2);
        }

        mediaObject.setAnimationList(animationObjects);
    }

    private void applyAspectSize(int[] aspectSize, int[] outputSize) {
        // For example, a 1080×1920 preview gives 0.5625.
        float targetRatio = aspectSize[0] * 1.0f / aspectSize[1];
        activityResultHelper.onFixCover(this, paramHandler, sceneList, targetRatio, outputSize, previewSize, () -> refreshPreview());
    }

    /**
     * When hasUndo() is true, the user chooses between leaving and saving a draft. Otherwise it leaves
     * at once.
     */
    private void confirmExit() {
        if (paramHandler.hasUndo()) {
            new ExitPopup().showExitPopup(this, $(R.id.btnClose), new ExitPopup.ExitCallback() {
                @Override
                public void onDiscard() {
                    isDrafting = true;
                    saveAndExit();
                }

                @Override
                public void save() {
                    saveDraft2();
                }
            });
        } else {
            saveAndExit();
        }
    }

    private void updateAspectRatio() {
        float mAspectRatio = paramHandler.getProportion();

        // 0 means no fixed ratio, so the preview's own width-to-height ratio is used.
        if (mAspectRatio == 0) {
            previewFrame.setAspectRatio((float) previewSize.getWidth() / (float) previewSize.getHeight());
        } else {
            previewFrame.setAspectRatio(mAspectRatio);
        }
    }

    private void refreshDataView() {
        dataGroupView.invalidate();
    }

    /**
     * Shows a loading dialog, names the draft after audioTag when both exist, then saves
     * everything.
     */
    private void saveDraft2() {
        isDrafting = true;
        showLoading(getString(R.string.isDrafting));
        ShortVideoInfoImp infoImp = DraftManager.getInstance().getShortVideoInfoImp();
        if (infoImp != null && !TextUtils.isEmpty(audioTag)) {
            infoImp.setName(audioTag);
        }

        DraftManager.getInstance().onSaveDraftAll();
    }

    /**
     * Needs at least one scene with media. The display mode and the container size are captured
     * before the ratio changes, because applyPreviewSize compares them with the size after the new
     * layout.
     */
    private void applyProportion(float newAspectRatio) {
        boolean showByRect = !sceneList.get(0).getAllMedia().get(0).isShowByRectF();
        float oldRatio = paramHandler.getProportion();
        paramHandler.setProportion(newAspectRatio);
        saveDraftStep(2);
        int oldWidth = previewContainer.getWidth();
        int oldHeight = previewContainer.getHeight();
        updateOutputSize();



        if (paramHandler.getProportion() == 0.0f) {
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            // When following the media ratio and the first media is rotated into landscape, the
            // canvas sides are swapped.
            if (mediaObject.getShowAngle() != 0 && mediaObject.checkIsLandRotate()) { // 旋转了
                setCanvasSize(previewSize.height, previewSize.width);
                aspectRatio = (previewSize.width) / (previewSize.height + 0.0f);
            }
        }
        updateAspectRatio();

        // For example, going from 1.0 to 0.5625 waits 200 ms for the new layout before rescaling,
        // while going from 1.0 to 1.005 only refreshes.
        if (Math.abs(newAspectRatio - oldRatio) > 0.01f) {
            showLoading();
            previewContainer.postDelayed(() -> applyPreviewSize(oldWidth, oldHeight, showByRect), 200);
        } else {
            handler.sendEmptyMessage(MSG_REFRESH_PREVIEW);
        }
    }

    /**
     * The local previewSize array holds the old container size and shadows the field, while
     * this.previewSize is the field. Each scene is adjusted from the old size to the new one
     * before the preview is resized.
     */
    private void applyPreviewSize(int oldWidth, int oldHeight, boolean showByRect) {
        int[] previewSize = {oldWidth, oldHeight};
        int[] displaySize = {previewContainer.getWidth(), previewContainer.getHeight()};
        SceneResizer provider = new SceneResizer();
        for (int i = 0, size = sceneList.size(); i < size; i++) {
            Scene scene = sceneList.get(i);
            provider.resize(this, scene, previewSize, displaySize);
        }

        TimeUtils.resizePreview(previewSize, displaySize, this.previewSize, paramHandler, virtualVideo, videoView,
                () -> applyAspectSize(previewSize, displaySize));
        refreshMediaShowRect(showByRect, displaySize);
    }

    private void updatePreviewRatio() {
        float previewRatio = paramHandler.getProportion();
        // Without a fixed ratio, the ratio last computed by updateOutputSize is used.
        if (previewRatio != 0f) {
            videoView.setPreviewAspectRatio(previewRatio);
        } else {
            videoView.setPreviewAspectRatio(aspectRatio);
        }
    }

    private void refreshDataViewIfNeeded() {
        // Only acts when getStep() is 5. The invalidate is posted to the UI thread so this can be
        // called from any thread.
        if (dataGroupView != null && paramHandler.getStep() == 5) {
            runOnUiThread(() -> refreshDataView());
        }


    }


    private void startExport() {
        VideoConfig videoConfig = exportHelper.getPreviewVideoConfig();
        // When no ratio is set, the export takes the playing video's ratio, with getMinGIFSide
        // passed as the side.
        if (videoConfig.getAspectRatio() == 0.0f) {
            videoConfig.setAspectRatio(exportHelper.getExportInfo().getMinGIFSide(), videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight());
        }

        exportVideo(exportConfig.isWatermark(), videoConfig, true);
        exportLayout.setVisibility(View.GONE);
    }

    private void updateOutputSize() {
        // The size is set to the maximum preview side with 0 as the other side, and
        // getMediaObjectOutSize's return becomes aspectRatio.
        previewSize.set(videoView.getPreviewMaxWH(), 0);
        aspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, paramHandler.getProportion(), previewSize);

    }

    private void resetMenuState() {
        setViewVisibility(R.id.hsv_menu, true);
        previousMode = 0;
        paramHandler.setStep(0);
        setDragMode(false);
        menuController.setEditorDragPipMode(-1);
        previewContainer.removeAllViews();
        previewContainer.setVisibility(View.VISIBLE);
        if(deluxeMode){
            audioView.setVisibility(View.VISIBLE);
            audioView.invalidate();
        }
        thumbNailGroup.setIndex(-1);
        thumbNailGroup.setHideHandle(false);

        if (!deluxeMode) {
            animateMenuHeight(true);
            dataGroupView.setIndex(-1);
        } else {
            dataGroupView.setIndex(-1);
            dataMenuLayout.setVisibility(View.GONE);
            audioLineView.setVisibility(View.VISIBLE);
        }
        ignoreClick = false;
        onTimeLineSelected(dataGroupView.getCurrentData());
        lastPosition = 0;
        updateTimelineWidth(totalDuration);
        setControlsVisible(true);
        $(R.id.ll_menu).setVisibility(View.GONE);
        updateTrackHeight(UiSizeConfig.trackHeight, 0);

        refreshAndStart(false);
        captionHelper.clearSelection();
        setMenuTitle(null);
        // Pending hide messages are dropped first, so a queued MSG_CLEAR_TOP_PROMPT cannot animate
        // the prompt after this reset.
        handler.removeMessages(MSG_CLEAR_TOP_PROMPT);
        promptText.setVisibility(View.GONE);
        dataTimeLineView.setIndex(-1);
    }

    /**
     * Edit type 1 rolls back to the snapshot. If that fails, it saves a draft instead of
     * finishing. Other types save the draft info and always finish with RESULT_CANCELED.
     */
    private void saveAndExit() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            boolean ok;

            @Override
            public void onBackground() {
                ShortVideoInfoImp infoImp = DraftManager.getInstance().getShortVideoInfoImp();
                if (editViewModel.getEditMode() == 1) {
                    ok = infoImp.reset2Snapshot();
                    if (ok) DraftManager.getInstance().onExit();
                } else {
                    ShortVideoInfoImp infoImp2 = DraftManager.getInstance().getShortVideoInfoImp();
                    editViewModel.saveDraft(infoImp2);
                    DraftManager.getInstance().onExit();
                    ok = true;
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (ok) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else saveDraft2();
            }
        });


    }

    private void applySceneDefaults(Scene scene) {
        for (MediaObject m : scene.getAllMedia()) {
            m.setClearImageDefaultAnimation(true);
            m.setBackgroundVisiable(false);
            m.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        }
    }

    /**
     * A null newScene does nothing. The settings of the scene at currentIndex are copied onto
     * newScene, which then replaces it. Background priority is blur (a value other than -1 and an
     * existing background), then color (other than -1), then a non-empty path.
     */
    private void replaceSceneSettings(Scene oldScene, Scene newScene) {//原来的新的
        if (newScene != null) {
            paramHandler.saveStepText(getString(R.string.edit_menu_upside_down));
            Scene scene = sceneList.get(currentIndex);
            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                ExtSceneParam extSceneParam = (ExtSceneParam) tag;
                ExtSceneParam newParam = new ExtSceneParam();
                newParam.setAngle(extSceneParam.getAngle());
                String bgPath = extSceneParam.getBgPath();
                int color = extSceneParam.getColor();

                float bgBlur = extSceneParam.getBgBlur();
                newParam.setBgPath(bgPath);
                newParam.setBgBlur(bgBlur);
                newParam.setColor(color);
                newScene.setTag(newParam);

                MediaObject background = scene.getBackground();

                if (bgBlur != -1 && background != null) {//高斯
                    try {
                        MediaObject mediaObject = newScene.getAllMedia().get(0);
                        MediaObject newObj = new MediaObject(mediaObject.getMediaPath());
                        // The blurred background is built from the new scene's own media path.
                        TimeUtils.applyBlurBackground(mediaObject, newObj, bgBlur, previewContainer.getWidth(), previewContainer.getHeight());
                        newScene.setBackground(newObj);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (color != -1) {
                    newScene.setBackground(color);
                } else if (!TextUtils.isEmpty(bgPath)) {
                    try {
                        MediaObject bgMedia = new MediaObject(this, bgPath);
                        bgMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        bgMedia.setAudioMute(true);
                        newScene.setBackground(bgMedia);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            MediaObject oldMedia = scene.getAllMedia().get(0);
            MediaObject newMedia = newScene.getAllMedia().get(0);
            newMedia.setMaskObject(oldMedia.getMaskObject());

            try {
                // A failed filter copy is only logged, and the rest of the settings are still
                // copied.
                newMedia.changeFilterList(oldMedia.getFilterList());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }


            // Keeps the same display form, either four corner points or a rect.
            if (!oldMedia.isShowByRectF()) {
                newMedia.setShowPointFs(oldMedia.getLt(), oldMedia.getRt(), oldMedia.getLb(), oldMedia.getRb());
            } else
                newMedia.setShowRectF(oldMedia.getShowRectF());

            sceneList.set(currentIndex, newScene);
            setEditing( true);
            thumbNailGroup.setSceneList(sceneList);
            saveDraftStep(1);
        }
    }

    /**
     * true shrinks the area to 0 and false grows it to dataGroupHeight. Already being at the
     * target skips the animation. Otherwise it always animates across the full range, whatever the
     * current height.
     */
    final void animateMenuHeight(boolean enable) {
        if (!enable && bottomLayout2.getLayoutParams().height == dataGroupHeight) {
            bottomLayout2.getLayoutParams().height = dataGroupHeight;
            bottomLayout2.requestLayout();
            return;
        }

        if (enable && bottomLayout2.getLayoutParams().height == 0) {
            return;
        }

        ValueAnimator valueAnimator;
        if (enable) {
            valueAnimator = ValueAnimator.ofInt(dataGroupHeight, 0);
        } else {
            valueAnimator = ValueAnimator.ofInt(0, dataGroupHeight);
        }
        valueAnimator.addUpdateListener(animation -> applyMenuHeight(animation));
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }


    /**
     * The single-media path needs a valid index and a sceneEditor. Removing the message before
     * sending it again merges repeated calls into one refresh.
     */
    final void refreshMediaEffects(boolean allMedia) {
        if (allMedia) {
            for (Scene scene : sceneList) {
                EditAnimationSync.trimMediaAnimation(scene.getAllMedia().get(0));
            }
        } else {
            if (currentIndex >= 0 && currentIndex < sceneList.size() && sceneEditor != null) {
                EditAnimationSync.trimMediaAnimation(sceneList.get(currentIndex).getAllMedia().get(0));
                handler.removeMessages(MSG_REFRESH_MEDIA_EFFECT);
                handler.sendEmptyMessage(MSG_REFRESH_MEDIA_EFFECT);
            }
        }

    }

    /**
     * Runs once the permissions are granted: binds the screen's buttons, the task bar and the edit
     * handlers, then loads what is edited (prepareEdit builds the editor on it). An example import
     * needs the template the template manager holds; without one the screen closes.
     */
    private void init() {
        rootView = $(android.R.id.content);
        previewSize = new BaseVirtual.Size(0, 0);
        sessionId = endingPath = new EndingClip(this).getPath();
        playButton = $(R.id.btn_play);
        fullScreenButton = $(R.id.btnFullScreen);
        undoButton = $(R.id.btn_undo);
        redoButton = $(R.id.btn_reduction);
        lockButton = $(R.id.btn_lock);
        visibleButton = $(R.id.btnVisible);
        exportButton = $(R.id.btnExport);
        exportTemplateButton = $(R.id.btn_export_template);
        timeText = $(R.id.tv_progress);
        promptText = $(R.id.tv_prompt);
        noviceLayout = $(R.id.rlNovice);
        exportLayout = $(R.id.llExport);
        exportHelper = new ExportSettingsPanel(this, getSupportFragmentManager(), $(R.id.ll_root), true);
        smallButtonBar = $(R.id.ll_min_menu);
        leftTrimButton = $(R.id.preview_lift_elongate);
        leftMoveButton = $(R.id.preview_lift_move);
        leftSplitButton = $(R.id.preview_spilt_left);
        midSplitButton = $(R.id.preview_spilt);
        moveRightButton = $(R.id.preview_spilt_right);
        rightElongateButton = $(R.id.preview_right_elongate);
        extraButton = $(R.id.preview_right_move);
        hintView = $(R.id.iv_graffiti);
        editMenuView = $(R.id.rb_proportion);
        previewLayout = $(R.id.linear_container);
        clipMenuLayout = $(R.id.ll_clip_left);
        confirmLayout = $(R.id.ll_clip_split);
        rightLayout = $(R.id.ll_clip_right);
        editEffectLayout = $(R.id.ll_min_menu);
        minLayout = $(R.id.xiaoMenuLayout);
        rbEffectMenu = $(R.id.iv_xiao_gone);
        fullScreenLayout = $(R.id.rl_full_screen_bar);
        bottomLayout2 = $(R.id.ll_data_group);
        initTaskViews();
        initEditHandlers();
        // The drafts read the edit through this listener; the first save (prepareEdit's
        // setShortInfo) needs it, and a full save ends in onEnd.
        DraftManager.getInstance().setListener(new DraftManager.OnDraftListener() {
            @Override
            public EditDataHandler getHandler() {
                return paramHandler;
            }

            @Override
            public List<Scene> getScene() {
                return sceneList;
            }

            @Override
            public int getWidth() {
                return previewContainer.getWidth();
            }

            @Override
            public int getHeight() {
                return previewContainer.getHeight();
            }

            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public void onEnd() {
                // A draft saved to leave (saveDraft2) closes the editor, handing an exported video
                // back; the template buttons go on to their template.
                if (isDrafting) {
                    runOnUiThread(() -> exitWithDraft());
                } else if (exportSelect == ExportSelect.TEMPLATE_EXPORT) {
                    runOnUiThread(() -> activityResultHelper.openTemplateEntry(AbstractEditActivity.this, exportHelper.getExportInfo()));
                } else if (exportSelect == ExportSelect.EXAMPLE_EXPORT) {
                    runOnUiThread(() -> saveAsTemplate());
                } else if (exportSelect == ExportSelect.EDIT_COVER) {
                    runOnUiThread(() -> editCover());
                }
                exportSelect = ExportSelect.DEFAULT_EXPORT;
            }

            private void editCover() {
                // The step is kept for onCoverResult to go back to after the cover's step 13.
                previousMode = paramHandler.getStep();
                paramHandler.setStep(13);
                activityResultHelper.onEditCover(AbstractEditActivity.this, DraftManager.getInstance().getShortVideoInfoImp().getId(),
                        paramHandler.getProportion(), paramHandler.getCoverInfo());
            }

            private void exitWithDraft() {
                DraftManager.getInstance().onExit();
                hideLoading();
                if (TextUtils.isEmpty(exportPath)) {
                    onToast(getString(R.string.auto_save_draft));
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    ShortVideoExporter.finishWithResult(AbstractEditActivity.this, exportPath);
                }
            }
        });
        isExampleImport = getIntent().getBooleanExtra("example_import", false);
        if (isExampleImport && (templateInfo = TemplateManager.getInstance().getTemplateInfo()) == null) {
            finish();
            return;
        }
        prepareEdit();
    }

    private void initEditor(ShortVideoInfoImp shortVideoInfo) {
        initAudioViews();
        initPreview();
        initViews();
        initDragViews();
        layoutThemeItems();
        initTimeControls();
        for (Scene scene : sceneList) {
            // Every scene is expected to hold at least one media; get(0) throws on an empty scene.
            attachVideoTag(scene.getAllMedia().get(0), 0, null);
        }
        refreshTimeline();
        // Posted so it runs after the drag view has been laid out: the editor starts outside the
        // clip's drag mode (PadEditActivity's twin calls it exitEditMode there).
        dragMediaView.post(() -> setDragMode(false));
        if (shortVideoInfo != null) {
            // The ending is appended after all user scenes, and only when its file exists. If
            // creating its media fails, the ending is skipped and setup continues.
            if (shortVideoInfo.isEnding() && FileUtils.isExist(endingPath)) {
                try {
                    MediaObject mediaObject = new MediaObject(this, endingPath);
                    paramHandler.setEndingMediaSilently(mediaObject);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    sceneList.add(scene);
                    thumbNailGroup.addEnding(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (shortVideoInfo.isTemplate()) {
                MediaCoverInfo coverInfo = shortVideoInfo.getCoverInfo();
                if (coverInfo != null && coverInfo.isCoverVideo() && !coverInfo.isChange()) {
                    // Sent only for a template whose cover is an unchanged video.
                    handler.sendEmptyMessageDelayed(31, 100);
                }
            }
        }
        buildVideo();
        AnalyzerManager.getInstance().init(this);
        rebuildVideo(false, 0.0f);
        onEditorInitialized();
    }

    /**
     * The editor is built: its main menu row takes taps (the pad's setMenuEnabled(true) at the
     * same place).
     */
    private void onEditorInitialized() {
        ViewGroup menu = (ViewGroup) ((ViewGroup) $(R.id.hsv_menu)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * 滚动到指定位置
     */
    private void scrollToPosition(int progress) {
        // Position is clamped to [0, totalDuration]. For example, 12000 with a total of 10000
        // seeks to 10000.
        int position = Math.max(0, Math.min(progress, totalDuration));
        updateSeekPosition(position);
        thumbScrollView.appScrollTo(thumbScrollView.getScrollX(position), false);

        // The progress bar is only shown in full screen, and it maps ms onto its own scale. For
        // example, 2500 of 10000 with max 100 gives 25.
        if (fullScreen) {
            progressBar.setProgress((int) (progress * 1.0f / totalDuration * progressBar.getMax()));
        }
    }

    private void replaceCollageMedia(CollageInfo collageInfo, MediaObject mediaObject) {
        if (null != mediaObject) {
            addUndo(getString(R.string.edit_menu_upside_down), 5);
            MediaObject object = collageInfo.getMediaObject();
            // The new media takes over the old media's timeline span and filters.
            mediaObject.setTimelineRange(object.getTimelineFrom(), object.getTimelineTo());
            try {
                mediaObject.changeFilterList(collageInfo.getMediaObject().getFilterList());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // The collage is removed from the virtual video before its media is swapped, and it is
            // added back afterwards.
            DataManager.removeCollage(virtualVideo, paramHandler.getCollages());
            collageInfo.setMedia(mediaObject, null);
            // The refresh is applied to the media object the collage holds after setMedia.
            mediaObject = collageInfo.getMediaObject();
            mediaObject.refresh();
            DataManager.updateCollage(virtualVideo, paramHandler.getCollages());
            saveDraftStep(5);
        }
    }

    private void seekWithPause(boolean isPlaying, int progress) {
        onVideoPause();
        // Pauses first, then rebuilds at the given position, converted from ms to seconds.
        rebuildVideo(!isPlaying, TimeUtils.msToSeconds(progress));
    }

    private int getSceneIndexAt(int millseconds) {
        int scenesCount, duration, scenePosition;
        scenesCount = sceneList.size();
        // A request for 0 is replaced by the current scroll progress whenever that progress is
        // non-zero.
        if (millseconds == 0 && thumbScrollView.getProgress() != 0)
            millseconds = thumbScrollView.getProgress();
        scenePosition = 0;
        Scene scene;
        duration = 0;
        if (scenesCount > 0) {
            while (true) {
                scene = sceneList.get(scenePosition);
                duration += TimeUtils.secondsToMs(scene.getDuration());
                // A time exactly on a scene's end belongs to that scene. With scenes of 3000 and
                // 2000 ms, 3000 gives index 0, 3001 gives 1, and 9000 stops at the last index, 1.
                if (millseconds > duration) {
                    scenePosition++;
                    if (scenePosition >= scenesCount) {
                        scenePosition = scenesCount - 1;
                        break;
                    }
                } else
                    break;
            }
        }
        // With an empty scene list this returns -1, because Math.min(0, -1) is taken.
        return Math.min(scenePosition, scenesCount - 1);
    }

    /**
     * 检测导入是否为空
     */
    private void prepareEdit() {
        ShortVideoInfoImp shortVideoInfo = loadEditData();
        // Nothing to edit: the user is told, and the screen closes.
        if (sceneList == null || sceneList.size() == 0) {
            onToast(R.string.no_media);
            finish();
            return;
        }
        boolean isTemp = false;
        if (shortVideoInfo != null) {
            shortVideoInfo.setExtDraftType(0);
        }
        // Edit mode 0 means a fresh edit, and 1 means the edit was opened with short video info.
        editViewModel.setEditMode(shortVideoInfo == null ? 0 : 1);
        int duration;
        if (shortVideoInfo != null) {
            // Duration comes from the saved info when present; otherwise it is the sum of scene
            // lengths.
            duration = TimeUtils.secondsToMs(shortVideoInfo.getDuration());
        } else
            duration = getTotalDuration();
        paramHandler.setDuration(duration);
        // Updates are allowed only when there is no saved info or its stored proportion is 0.
        if (shortVideoInfo == null || shortVideoInfo.getProportionAsp() == 0)
            isTemp = true;
        allowUpdate = isTemp;
        int proportionAsp = uiConfig.videoProportion;
        // Proportion setting 1 gives ratio 1 and setting 2 gives 16/9, each applied only while
        // getProportion() is 0.
        if (proportionAsp == 1) {
            if (paramHandler.getProportion() == 0)
                paramHandler.setProportion(1);
        } else if (proportionAsp == 2) {
            if (paramHandler.getProportion() == 0)
                paramHandler.setProportion(16 / 9f);
        }
        soundInfos = null;
        // This local list shadows the field, which is reached through this.
        List<ExtSoundInfo> soundInfos = getIntent().getParcelableArrayListExtra("_text_sound");
        if (soundInfos != null && soundInfos.size() > 0) {
            this.soundInfos = new ArrayList<SoundInfo>();
            Iterator<ExtSoundInfo> iterator = soundInfos.iterator();
            while (iterator.hasNext()) {
                this.soundInfos.add(iterator.next().toSoundInfo());
            }
            paramHandler.setSpeechSounds(this.soundInfos);
        }
        // Runs after the proportion settings above, so more than one result text always ends at
        // 4/3.
        if (resultTexts != null && resultTexts.size() > 1) {
            paramHandler.setProportion(4 / 3f);
        }
        DraftManager.getInstance().setShortInfo(shortVideoInfo);
        if (booksMode)
            transition = activityResultHelper.createTransition(this);
        WatermarkManager.getInstance().initDefault(this);
        ShortVideoInfoImp finalShortVideoInfo = shortVideoInfo;
        // The editor is built on the UI thread.
        runOnUiThread(() -> initEditor(finalShortVideoInfo));
    }

    private void onAlbumResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            ArrayList<MediaObject> paths = intent.getParcelableArrayListExtra("album_result");
            // Assumes the album result list is non-empty; get(0) throws on an empty list.
            MediaObject mediaObject = paths.get(0);
            if (mediaObject != null) {
                int index = currentIndex;
                if (index >= 0 && index < sceneList.size()) {
                    int[] timaSpan = getTimeRange();
                    ArrayList<StickerInfo> stickerInfos = paramHandler.getClippedStickers();
                    for (int i = 0; i < stickerInfos.size(); i++) {
                        StickerInfo info = stickerInfos.get(i);
                        // Only stickers lying wholly inside the scene's range are removed. A
                        // sticker that starts before the range or ends after it stays.
                        if (info.getStart() >= timaSpan[0] && info.getEnd() <= timaSpan[1]) {
                            paramHandler.removeStickerById(info);
                            FaceStickerManager.getInstance().removeSticker(info);
                        }
                    }
                    Scene oldScene = sceneList.get(index);
                    MediaObject oldMedia = oldScene.getAllMedia().get(0);
                    applyMediaTransition(mediaObject, oldMedia, false);

                    Scene tempScene = sceneList.get(index);
                    ExtSceneParam extSceneParam = (ExtSceneParam) tempScene.getTag();

                    Scene scene = VirtualVideo.createScene();
                    ExtSceneParam extSceneParam2 = new ExtSceneParam();

                    //背景，UI信息回写
                    if (extSceneParam != null) {
                        extSceneParam2.setBgBlur(extSceneParam.getBgBlur());
                        extSceneParam2.setBgPath(extSceneParam.getBgPath());
                        extSceneParam2.setColor(extSceneParam.getColor());
                    } else {
                        // Defaults used when the old scene has no tag: blur -1, no background
                        // path, color 0.
                        extSceneParam2.setBgBlur(-1f);
                        extSceneParam2.setBgPath(null);
                        extSceneParam2.setColor(0);
                    }
                    scene.setTag(extSceneParam2);
                    //填充背景
                    if (oldScene.getBackground() != null
                            && oldScene.getBackground().getMediaPath().equals(oldMedia.getMediaPath())) {
                        try {
                            MediaObject blurBackground = new MediaObject(mediaObject.getMediaPath());
                            extSceneParam2.setBgPath(blurBackground.getMediaPath());
                            TimeUtils.applyBlurBackground(mediaObject, blurBackground, extSceneParam2.getBgBlur(), previewLayout.getWidth(), previewLayout.getHeight());
                            scene.setBackground(blurBackground);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(extSceneParam2.getBgPath())) {
                        scene.setBackground(oldScene.getBackground());
                    } else {
                        scene.setBackground(oldScene.getBackgroundColor());
                    }
                    scene.addMedia(mediaObject);
                    scene.setTransition(oldScene.getTransition());
                    //更新贴纸/音乐
                    addUndo(getString(R.string.edit_menu_replace), 36);
                    // Length change of the replaced scene in ms, new minus old media duration. For
                    // example, replacing a 4 s clip with a 6 s clip gives +2000, and replacing it
                    // with a 3 s clip gives -1000.
                    int newDuration = TimeUtils.secondsToMs(mediaObject.getDuration() - oldMedia.getDuration());
                    int[] position = getSceneTimeRange(index);
                    paramHandler.applyEffect(position[1], position[1], newDuration, position[1], getDuration(), newDuration);
                    // The new scene keeps the old identifier, so anything keyed to the scene's
                    // identifier still matches after the swap.
                    scene.identifier = oldScene.identifier;
                    sceneList.set(index, scene);
                    attachVideoTag(scene.getAllMedia().get(0), 0, null);
                    thumbNailGroup.replace(index, scene);
                    MediaSwapHelper.rebindWords(paramHandler.getWordExts(), sceneList);
                    setEditing(true);
                    showMenuFragment();
                    saveDraftStep(1);
                }
            }
        }
    }

    private Object getCurrentDataValue(boolean clearCaptionSelection) {
        TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
        if (timeDataInfo == null)
            return null;
        if (timeDataInfo.getType() == 9 ||
                timeDataInfo.getType() == 999) {
            // Selection is cleared only for data types 9 and 999, and only when asked.
            if (clearCaptionSelection)
                captionHelper.clearSelection();
        }
        return dataGroupView.getCurrentData().getData();
    }

    private void refreshCover() {
        thumbNailGroup.freshCoverBitmap();
    }

    final void saveDraftStep(int type) {
        paramHandler.saveDraft(type);
    }

    private int getTotalDuration() {
        int scenesCount = sceneList.size();
        int total = 0;
        Scene scene;
        for (int i = 0; i < scenesCount; i++) {
            scene = sceneList.get(i);
            // Sum of scene lengths in ms; an empty list gives 0.
            total += TimeUtils.secondsToMs(scene.getDuration());
        }
        return total;
    }

    private void onPlayClick(View view) {
        togglePlayback();
        if (isPlaying()) {
            // Any pending hide is cancelled first, so only one 5 s hide is queued.
            handler.removeMessages(26);
            handler.sendEmptyMessageDelayed(26, 5000);//默认5S隐藏
        }
    }

    final void addUndo(String title, int saveId) {
        paramHandler.saveStep(title, saveId);
    }

    final int[] getSceneTimeRange(int position) {
        int duration = 0;
        // Index is clamped into the list, so the list must not be empty. With scenes of 3000, 2000
        // and 4000 ms, position 1 gives {3000, 5000} and position 7 gives {5000, 9000}.
        position = Math.max(0, Math.min(position, sceneList.size() - 1));
        for (int offset = 0; offset < position; offset++) {
            duration += TimeUtils.secondsToMs(sceneList.get(offset).getDuration());
        }
        int[] scene = new int[2];
        scene[0] = duration;
        duration += TimeUtils.secondsToMs(sceneList.get(position).getDuration());
        scene[1] = duration;
        return scene;
    }

    private void refreshCoverAsync() {
        handler.post(() -> refreshCover());
    }

    private void hideInfo() {
        if (infoVisible) {
            infoVisible = false;
            // Cancels a scheduled hide so it cannot run again after this one.
            handler.removeCallbacks(hideInfoRunnable);
            if (infoView.getVisibility() != View.GONE)
                infoView.setVisibility(View.GONE);
        }
    }

    private void onStopClick(View view) {
        toggleFullScreen();
        // Cancels the pending auto-hide message.
        handler.removeMessages(26);
    }

    private void trimTimelineToEnd() {
        // End of the last scene in ms. Sounds, captions, caption templates and stickers that run
        // past it are cut to end there, and their start is left unchanged.
        int transDurationTime = getSceneTimeRange(sceneList.size() - 1)[1];
        ArrayList<SoundInfo> allSounds = paramHandler.getAllSounds();
        int soundCount = allSounds.size();
        for (int i = 0; i < soundCount; i++) {
            SoundInfo info = allSounds.get(i);
            if (info.getEnd() > transDurationTime) {
                // Trim range and timeline range are both set to the same span.
                info.setTrimTime(info.getStart(), transDurationTime);
                info.setLineTime(info.getStart(), transDurationTime);
            }
        }
        ArrayList<WordInfoExt> wordInfoExts = paramHandler.getWordExts();
        int wordCount = wordInfoExts.size();
        for (int i = 0; i < wordCount; i++) {
            WordInfoExt info = wordInfoExts.get(i);
            if (info.getEnd() > transDurationTime) {
                info.setTimeline(info.getStart(), transDurationTime);
            }
        }
        ArrayList<WordTemplateInfo> wordTemplateInfos = paramHandler.getWordTemplates();
        int wordTemplateCount = wordTemplateInfos.size();
        for (int i = 0; i < wordTemplateCount; i++) {
            WordTemplateInfo info = wordTemplateInfos.get(i);
            if (info.getEnd() > transDurationTime) {
                info.setTimeline(info.getStart(), transDurationTime);
            }
        }
        ArrayList<StickerInfo> stickerInfos = paramHandler.getClippedStickerList();
        int stickerCount = stickerInfos.size();
        for (int i = 0; i < stickerCount; i++) {
            StickerInfo info = stickerInfos.get(i);
            if (info.getEnd() > transDurationTime) {
                info.setStart(info.getStart());
                info.setEnd(transDurationTime);
            }
        }
    }

    private void collapseMinLayout() {
        minLayout.setVisibility(View.GONE);
        if (null != rbEffectMenu) {
            rbEffectMenu.setImageResource(R.drawable.vemultitrack_expand);
        }
    }

    private void applyAspectRatio(int[] ratio, int[] range) {
        // Ratio is width over height as a float, so ratio[1] must be non-zero. For example, {16,
        // 9} gives about 1.78.
        activityResultHelper.onFixCover(this, paramHandler, sceneList, ratio[0] * 1.0f / ratio[1], range, previewSize, () -> refreshCoverAsync());
    }

    private void onExportClick() {
        // In draft mode all drafts are saved and no export runs from here.
        if (draftMode) {
            exportSelect = ExportSelect.EXAMPLE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else {
            exportSelect = ExportSelect.DEFAULT_EXPORT;
            if (exportConfig.isUseCustomExportGuide()) {
                // The receiver is registered before the custom export flow starts, so its
                // "msg_export" broadcast can be received.
                LocalBroadcastManager.getInstance(AbstractEditActivity.this).unregisterReceiver(exportReceiver);
                LocalBroadcastManager.getInstance(AbstractEditActivity.this).
                        registerReceiver(exportReceiver, new IntentFilter("msg_export"));
                SdkEntryHandler.getInstance().onExportClick(AbstractEditActivity.this);
            } else {
                VideoConfig exportVideoConfig = exportHelper.getExportVideoConfig();
                // An unset aspect ratio is taken from the preview's width divided by its height.
                if (exportVideoConfig.getAspectRatio() == 0) {
                    exportVideoConfig.setAspectRatio(exportHelper.getExportInfo().getMinSide(), videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight());
                }
                exportVideo(exportConfig.isWatermark(), exportVideoConfig, false);
            }
        }
        // The export panel is hidden on every path.
        exportLayout.setVisibility(View.GONE);
    }

    private void closeMenuAnimated() {
        int menuFragmentId = R.id.ll_menu_fragment;
        // isSeeking also guards against starting a second close while this animation runs. It is
        // cleared only when the animation ends.
        if ($(menuFragmentId).getVisibility() != View.GONE && !isSeeking) {
            setDragMode(false);
            isSeeking = true;
            final Animation animMoveToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            $(menuFragmentId).startAnimation(animMoveToBottom);
            animMoveToBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuController.hideMenuFragment();
                    isSeeking = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void onFullScreenClick(View view) {
        // While the full screen panel is shown, a tap hides it only during playback. When it is
        // shown again during playback, the 5 s auto-hide is rearmed.
        if (fullScreenLayout.getVisibility() == View.VISIBLE) {
            if (isPlaying()) {
                fullScreenLayout.setVisibility(View.GONE);
            }
        } else {
            fullScreenLayout.setVisibility(View.VISIBLE);
            if (isPlaying()) {
                handler.removeMessages(26);
                handler.sendEmptyMessageDelayed(26, 5000);
            }
        }
    }

    /**
     * The first build of the preview: rebuildVideo builds only while dataGroupEnabled is set,
     * which each build clears and the player's prepare sets again, so the editor's first build
     * needs it set once.
     */
    private void buildVideo() {
        dataGroupEnabled = true;
    }

    /**
     * The main track (the scenes' thumbnail line) shown or hidden; clearSelectionAll shows it
     * when it is not.
     */
    private void showMainTrack(boolean show) {
        mainTrackShown = show;
        thumbNailGroup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideMinMenu() {
        if (editEffectLayout.getVisibility() == View.VISIBLE) {
            editEffectLayout.setVisibility(View.GONE);
            if (null != rbEffectMenu) {
                // Collapses only when the effect menu button exists.
                collapseMinLayout();
            }
        }
    }

    public static void startEdit(Activity appCompatActivity, int req) {
        startEditWithExample(appCompatActivity, true, false, null, req);
    }

    /**
     * Refresh the whole data group.
     */
    private void invalidateDataGroup() {
        dataGroupView.invalidate();
    }

    private void showMinMenu() {
        editEffectLayout.setVisibility(View.VISIBLE);
        if (null != minLayout) {
            // Restores the min layout to its remembered visibility, and the icon is chosen to
            // match.
            minLayout.setVisibility(minLayoutVisibility);
        }
        if (null != rbEffectMenu) {
            if (minLayoutVisibility == View.VISIBLE)
                rbEffectMenu.setImageResource(R.drawable.vemultitrack_collaps);
            else
                rbEffectMenu.setImageResource(R.drawable.vemultitrack_expand);
        }
    }

    private ShortVideoInfoImp loadEditData() {
        ShortVideoInfoImp shortVideoInfo = null;
        if (isExampleImport) {
            shortVideoInfo = loadTemplate(templateInfo);
        } else {
            // -1 means no saved id was passed.
            int shortId = getIntent().getIntExtra("intent_extra_short_id", -1);
            if (shortId != -1) {
                shortVideoInfo = DraftManager.getInstance().queryOne(shortId);
                if (null == shortVideoInfo) {
                    // A saved id whose record is not found closes the screen and returns null.
                    finish();
                    return null;
                }
                shortVideoInfo.restoreData(this);
            }
            if (null != shortVideoInfo) {
                // Scenes passed in the intent take precedence over the scenes stored in the draft.
                ArrayList<Scene> list = getIntent().getParcelableArrayListExtra("intent_extra_scene");
                if (null != list) {
                    sceneList = list;
                } else {
                    sceneList.clear();
                    sceneList.addAll(shortVideoInfo.getSceneList());
                }
                paramHandler.applyShortVideoInfo(shortVideoInfo);
                exportConfig = shortVideoInfo.getExportConfiguration();
                uiConfig = shortVideoInfo.getUIConfiguration();
                // If either configuration is missing, both are replaced from the SDK service and
                // written back into the info.
                if (uiConfig == null || exportConfig == null) {
                    exportConfig = SdkEntry.getSdkService().getExportConfig();
                    uiConfig = SdkEntry.getSdkService().getUIConfig();
                    shortVideoInfo.setUIConfiguration(uiConfig);
                    shortVideoInfo.setExportConfiguration(exportConfig);
                }
            } else {
                boolean trs = getIntent().getBooleanExtra("typesetting", false);
                if (trs) {
                    sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
                    ArrayList<CollageInfo> collageList = getIntent().getParcelableArrayListExtra("intent_extra_collections");
                    paramHandler.getPipList().addAll(collageList);
                    paramHandler.setCollages(collageList);

                    ArrayList<ExtEffectInfo> extEffectArray = getIntent().getParcelableArrayListExtra("intent_extra__effect");
                    if (extEffectArray != null && extEffectArray.size() > 0) {
                        for (int i = 0; i < extEffectArray.size(); i++) {
                            ExtEffectInfo extEffectInfo = extEffectArray.get(i);
                            // An effect with apply range 0 at position i is paired with the
                            // collage at position i - 1.
                            if (extEffectInfo.getApplyRange() == 0) {
                                int index = i - 1;
                                if (index <= collageList.size() - 1) {
                                    CollageInfo collageInfo = collageList.get(index);
                                    extEffectInfo.setPIPMediaobject((collageInfo.getMediaObject()));
                                    ((EffectsTag) extEffectInfo.getTag()).setPipId(collageInfo.getId());
                                }
                            }
                            paramHandler.addEffectWithSave(extEffectInfo, false);
                        }
                    }
                } else
                    this.sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
                // When the music file exists, playback starts paused and keying runs on the first
                // media of the first scene.
                if (FileUtils.isExist(getIntent().getStringExtra("intent_extra_music"))) {
                    isPaused = true;
                    AnalyzerManager.getInstance().keyingSegment(this, sceneList.get(0).getAllMedia().get(0));
                }
                // Proportion defaults to 0 when the extra is absent.
                paramHandler.setProportion(getIntent().getFloatExtra("extra_media_proportion", 0));
                if (null != soundInfo) {
                    paramHandler.addMusic(soundInfo, false);
                }
                //导出配置
                this.exportConfig = SdkEntry.getSdkService().getExportConfig();
                this.uiConfig = SdkEntry.getSdkService().getUIConfig();
            }
        }
        return shortVideoInfo;
    }

    private void restoreIfPending() {
        // Restarts playback from position 0 only when a restore is pending.
        if (restorePending) {
            rebuildVideo(false, 0);
            seekTo(0);
            onVideoStart();
        }
    }

    private void togglePlayback() {
        if (isPlaying()) {
            onVideoPause();
        } else {
            onVideoStart();
            // Touch is disabled while playback starts.
            setDragMode(false);
        }
    }

    private void initDragViews() {
        dragMediaView = $(R.id.drag_media);
        dragBorderLineView = $(R.id.dbl_view);
        menuController.setDragBorderLineView(dragBorderLineView);
        dragView = $(R.id.drag_sticker);
        faceView = $(R.id.face_sticker);
        captionHelper.bindDragView(dragView, dragBorderLineView, this);
        captionHelper.setFaceView(faceView);
        // A new project has no draft yet when the editor is built (setShortInfo(null) queues its
        // first save on the draft thread): as the ruler panel, it then has no ruler info.
        ShortVideoInfoImp draft = DraftManager.getInstance().getShortVideoInfoImp();
        RulerInfo rulerInfo = draft != null ? draft.getRulerInfo() : null;
        // Without ruler info, the drag view keeps its default visible-area setting.
        if (rulerInfo != null) {
            dragView.setVisibleArea(rulerInfo.isVisibleArea());
        }
        captionHelper.setEditCallback(new OverlayEditController.EditActionCallback() {
            @Override
            public void onTap(float x, float y) {
                // A tap that hits no data clears the selection with -1.
                if (!onEmptyClick(x, y)) {
                    selectById(-1);
                }
            }

            @Override
            public void onRefresh() {
                dataGroupView.invalidate();
            }

            @Override
            public void onEditRequested(boolean subtitle) {
                if (subtitle) {
                    menuController.toggleSubtitle(true);
                }else {
                    menuController.editSticker();
                }
            }

            @Override
            public void onShowChanged(boolean visible) {
                setToolIconsVisible(visible);
                // Outside deluxeMode, the current timeline data is selected again after the tool
                // icons change.
                if (!deluxeMode)
                    onTimeLineSelected(dataGroupView.getCurrentData());
            }

            @Override
            public void onDelete() {
                deleteSelectedItem();
            }
        });

        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            final int dragThreshold = CoreUtils.dpToPixel(6f);
            final int holdTime = 1000;
            final RectF mediaRect = new RectF();
            boolean wasCenterX = false;
            boolean wasCenterY = false;
            long lastCenterXTime = 0L;
            long lastCenterYTime = 0L;

            // Applies the current drag rect and angle to the selected scene's media
            private void applyMediaRect(float angle) {
                // Out-of-range currentIndex makes the drag a no-op. Only the first media of the
                // scene is edited.
                if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                    final Scene scene = sceneList.get(currentIndex);
                    final MediaObject mediaObject = scene.getAllMedia().get(0);
                    final List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
                    // Media with animation groups goes through the keyframe transform instead of
                    // getting the rect and angle directly.
                    if (animationGroupList != null && animationGroupList.size() > 0)
                        applyFrameTransform(angle, mediaRect);
                    else {
                        mediaObject.setShowAngle((int) -angle);
                        mediaObject.setShowRectF(mediaRect);
                    }

                    Object tag = scene.getTag();
                    // An ExtSceneParam is created on first edit. Background blur is reapplied only
                    // when a param already existed.
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        TimeUtils.applyBlurBackground(mediaObject, scene.getBackground(), param.getBgBlur(), (int) getWidth(), (int) getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    // The drag view's angle has the opposite sign to the media show angle. Loading
                    // passes -getShowAngle() back the same way.
                    param.setAngle((int) -angle);
                    param.setMediaShowRectF(mediaRect);

                    // With keyframes, the scene's range is rebuilt and the thumbnail keyframe
                    // marks are redrawn; otherwise a plain refresh is enough.
                    if (animationGroupList != null && animationGroupList.size() > 0) {
                        final int[] points = getSceneTimeRange(currentIndex);
                        sceneEditor.syncMediaKeyFrame(mediaObject, points, true);
                        sceneEditor.refreshMediaView(getCurrentPosition(), mediaObject, points, dragMediaView);
                        thumbNailGroup.freshKeyframe(currentIndex);
                    } else
                        mediaObject.refresh();
                }
            }

            @Override
            public float getHeight() {
                return previewContainer.getHeight();
            }

            @Override
            public float getWidth() {
                return previewContainer.getWidth();
            }

            @Override
            public void onClick(float x, float y) {
                handleTouchOnMedia(x, y, true);
            }

            @Override
            public void onDown() {
                paramHandler.saveStepText(getString(R.string.prompt_adjust_show));
                // Cleared on each new touch so reaching the center during this drag vibrates, even
                // if the last drag ended there.
                wasCenterX = false;
                wasCenterY = false;
                // Playback is paused so the scene being dragged stays on screen.
                onVideoPause();
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> pointFS, float angle) {
                if (currentIndex >= 0 && currentIndex < sceneList.size() && pointFS != null && pointFS.size() >= 3) {
                    PointF tl, tr, bl, br;
                    tl = pointFS.get(0);
                    tr = pointFS.get(1);
                    bl = pointFS.get(2);
                    br = pointFS.get(3);

                    final Scene scene = sceneList.get(currentIndex);
                    List<MediaObject> mediaList = scene.getAllMedia();
                    MediaObject mediaObject = mediaList.get(0);
                    final int width = previewContainer.getWidth();
                    final int height = previewContainer.getHeight();
                    // Corners come in preview pixels and are stored as fractions of the container.
                    // For example, x 540 on width 1080 gives 0.5.
                    mediaObject.setShowPointFs(new PointF(tl.x / width, tl.y / height),
                            new PointF(tr.x / width, tr.y / height),
                            new PointF(br.x / width, br.y / height),
                            new PointF(bl.x / width, bl.y / height));
                    mediaObject.setShowAngle((int) -angle);

                    Object tag = scene.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        TimeUtils.applyBlurBackground(mediaObject, scene.getBackground(), param.getBgBlur(), (int) getWidth(), (int) getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setAngle((int) -angle);

                    final List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
                    if (animationGroupList != null && animationGroupList.size() > 0) {
                        final int[] points = getSceneTimeRange(currentIndex);
                        sceneEditor.syncMediaKeyFrame(mediaObject, points, true);
                        sceneEditor.refreshMediaView(getCurrentPosition(), mediaObject, points, dragMediaView);
                        thumbNailGroup.freshKeyframe(currentIndex);
                    } else
                        mediaObject.refresh();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onRectChange(RectF rectF, float angle) {
                // Pixel rect to fractions of the container. For example, left 270 on a 1080-wide
                // preview gives 0.25.
                mediaRect.set(rectF.left / previewContainer.getWidth(),
                        rectF.top / previewContainer.getHeight(),
                        rectF.right / previewContainer.getWidth(),
                        rectF.bottom / previewContainer.getHeight());
                PointF centerXY = dragMediaView.getCenter();

                // Snap to the horizontal center while it was reached within the hold time
                boolean canTranslate = false;
                boolean translateX;
                boolean useCentreX = Math.abs(centerXY.x - dragMediaView.getWidth() / 2) < dragThreshold;
                // Snapping lasts at most holdTime (1000 ms) after the last unsnapped event on this
                // axis. Any event that does not snap resets lastCenterXTime to now, so a drag that
                // has just reached the center snaps at once. After a full second of snapping, one
                // event passes unsnapped, then snapping starts again.
                if (useCentreX && System.currentTimeMillis() - lastCenterXTime < holdTime) {
                    // The rect is in fractions of the preview container, so centering keeps the
                    // width. For example, width 0.4 gives left 0.3 and right 0.7.
                    mediaRect.set((1 - mediaRect.width()) / 2f, mediaRect.top,
                            (1 + mediaRect.width()) / 2f, mediaRect.bottom);
                    // The snapped rect is pushed back in preview pixels so the drag view shows the
                    // snapped position.
                    dragMediaView.setMoveShowRect(mediaRect.left * previewContainer.getWidth(),
                            mediaRect.top * previewContainer.getHeight(),
                            mediaRect.right * previewContainer.getWidth(),
                            mediaRect.bottom * previewContainer.getHeight());
                    translateX = false;
                } else {
                    lastCenterXTime = System.currentTimeMillis();
                    translateX = true;
                }
                dragBorderLineView.drawHorLine(useCentreX);

                // Same for the vertical center
                boolean useCentreY = Math.abs(centerXY.y - dragMediaView.getHeight() / 2) < dragThreshold;
                if (useCentreY && System.currentTimeMillis() - lastCenterYTime < holdTime) {
                    mediaRect.set(mediaRect.left, (1 - mediaRect.height()) / 2f,
                            mediaRect.right, (1 + mediaRect.height()) / 2f);
                    dragMediaView.setMoveShowRect(mediaRect.left * previewContainer.getWidth(),
                            mediaRect.top * previewContainer.getHeight(),
                            mediaRect.right * previewContainer.getWidth(),
                            mediaRect.bottom * previewContainer.getHeight());
                } else {
                    lastCenterYTime = System.currentTimeMillis();
                    // canTranslate stays false if either axis snapped, so true is returned only
                    // when neither axis was moved here.
                    canTranslate = translateX;
                }
                dragBorderLineView.drawVerLine(useCentreY);
                // Vibrates only when an axis goes from off-center to centered, not on every event
                // spent at the center.
                if ((useCentreX && !wasCenterX) || (useCentreY && !wasCenterY)) {
                    TimeUtils.vibrate(AbstractEditActivity.this);
                }
                wasCenterX = useCentreX;
                wasCenterY = useCentreY;
                // Applied after both snaps so the media gets the final snapped rect.
                applyMediaRect(angle);
                return canTranslate;
            }

            @Override
            public void onTouchUp() {
                // Guide lines are cleared when the finger lifts, whether or not the media was
                // snapped.
                dragBorderLineView.drawHorLine(false);
                dragBorderLineView.drawVerLine(false);
                saveDraftStep(1);
                refreshCurrentScene(true);
            }

            @Override
            public void onDelete() {
            }
        });
    }

    private void postRefreshEditData() {
        if (dataGroupView != null && paramHandler.getStep() == 5) {
            // runOnUiThread runs at once on the UI thread and posts from any other thread.
            runOnUiThread(() -> refreshDataView());
        }
    }

    private void refreshAndStart(boolean resetOffsets) {
        dataTimeLineView.invalidate();
        thumbNailGroup.invalidate();
        audioView.invalidate();
        // The data group is restarted only on request or while the second bottom layout is
        // visible.
        boolean canPerformDrag = resetOffsets || bottomLayout2.getVisibility() == View.VISIBLE;
        if (canPerformDrag) {
            dataGroupView.start(paramHandler, null);
        }
    }

    private void scheduleResultHide() {
        // Removing first makes repeated calls collapse into one run 300 ms after the last call.
        // With no results, a pending run is still cancelled.
        handler.removeCallbacks(resultRunnable);
        if (resultTexts != null && resultTexts.size() > 0)
            handler.postDelayed(resultRunnable, 300);
    }

    /**
     * 根据当前播放位置加载拖动数据（含关键帧动画）
     */
    private void loadAnimDragData(MediaObject mediaObject) {
        final int previewWidth = previewContainer.getWidth();
        final int previewHeight = previewContainer.getHeight();
        // Playback position relative to the scene start, in seconds. For example, position 5000 ms
        // with scene start 3000 ms gives 2.0.
        float progress = MiscUtils.ms2s(getCurrentPosition() - getSceneTimeRange(currentIndex)[0]);
        Object tag = mediaObject.getTag();
        // Media without a VideoOb tag leaves the drag view untouched.
        if (!(tag instanceof VideoOb)) {
            return;
        }
        MediaAnimParam animParam = ((VideoOb) tag).getAnimParam();
        if (animParam == null) {
            List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
            if (animationGroupList != null && animationGroupList.size() > 0) {
                updateSeekPosition(getCurrentPosition());
            } else {
                // An empty show rect is replaced by the full frame (0,0,1,1) and written back
                // before the drag view loads it.
                if (mediaObject.isShowByRectF()) {
                    RectF showRectF = mediaObject.getShowRectF();
                    if (showRectF.isEmpty()) {
                        showRectF = new RectF(0, 0, 1, 1);
                        mediaObject.setShowRectF(showRectF);
                        mediaObject.refresh();
                    }
                    RectF dragRectF = new RectF(showRectF.left * previewWidth, showRectF.top * previewHeight, showRectF.right * previewWidth, showRectF.bottom * previewHeight);
                    dragMediaView.setData(dragRectF, -mediaObject.getShowAngle());
                } else {
                    ArrayList<PointF> pointFS = new ArrayList<>();
                    pointFS.add(new PointF(mediaObject.getLt().x * previewWidth, mediaObject.getLt().y * previewHeight));
                    pointFS.add(new PointF(mediaObject.getRt().x * previewWidth, mediaObject.getRt().y * previewHeight));
                    pointFS.add(new PointF(mediaObject.getRb().x * previewWidth, mediaObject.getRb().y * previewHeight));
                    pointFS.add(new PointF(mediaObject.getLb().x * previewWidth, mediaObject.getLb().y * previewHeight));
                    dragMediaView.setData(pointFS, -mediaObject.getShowAngle());
                }
                dragMediaView.setImportMorph(((VideoOb) mediaObject.getTag()).isImportMorph());
            }
            return;
        }
        // Find the last key frame at or before the current time
        int size = animParam.getList().size();
        keyFrameIndex = 0;
        // The loop stops at the first frame whose time is after progress, and the step back picks
        // the one before it. For example, times 0, 1, 2 with progress 1.5 give index 1. Progress
        // before the first frame clamps to 0.
        while (keyFrameIndex < size
                && !(((MediaAnimParam.IFrame) animParam.getList().get(keyFrameIndex)).getAnimationObject().getAtTime() > progress)) {
            keyFrameIndex++;
        }
        keyFrameIndex = Math.max(0, Math.min(size - 1, keyFrameIndex - 1));
        MediaAnimParam.IFrame frame = (MediaAnimParam.IFrame) animParam.getList().get(keyFrameIndex);
        float dstAngle = frame.getDstAngle();
        // The animation group's object list is read at the same index as the keyframe list, so
        // both lists are expected to line up.
        AnimationObject groupObject = (AnimationObject) ((AnimationGroup) mediaObject.getAnimGroupList().get(0))
                .getAnimationObjectList().get(keyFrameIndex);
        float width = previewWidth;
        float height = previewHeight;
        PointF lt = new PointF(groupObject.getLt().x * width, groupObject.getLt().y * height);
        PointF rb = new PointF(groupObject.getRb().x * width, groupObject.getRb().y * height);
        PointF center = new PointF((lt.x + rb.x) * 0.5F, (lt.y + rb.y) * 0.5F);
        Matrix matrix = new Matrix();
        // The box is rotated about its own center by -dstAngle, and the rotated corners become the
        // drag rect.
        matrix.setRotate(-dstAngle, center.x, center.y);
        float[] dstLt = new float[2];
        float[] dstRb = new float[2];
        float[] srcLt = {lt.x, lt.y};
        float[] srcRb = {rb.x, rb.y};
        matrix.mapPoints(dstLt, srcLt);
        matrix.mapPoints(dstRb, srcRb);
        RectF dragRectF = new RectF(dstLt[0], dstLt[1], dstRb[0], dstRb[1]);
        AnimationObject animationObject = frame.getAnimationObject();
        PointF frameLt = new PointF(animationObject.getLt().x * width, animationObject.getLt().y * height);
        PointF frameRb = new PointF(animationObject.getRb().x * width, animationObject.getRb().y * height);
        PointF frameCenter = new PointF((frameLt.x + frameRb.x) * 0.5F, (frameLt.y + frameRb.y) * 0.5F);
        Matrix frameMatrix = new Matrix();
        frameMatrix.setRotate(-frame.getAngle(), frameCenter.x, frameCenter.y);
        float[] frameDstLt = new float[2];
        float[] frameDstRb = new float[2];
        float[] frameSrcLt = {frameLt.x, frameLt.y};
        float[] frameSrcRb = {frameRb.x, frameRb.y};
        frameMatrix.mapPoints(frameDstLt, frameSrcLt);
        frameMatrix.mapPoints(frameDstRb, frameSrcRb);
        // baseScale is the pixel width of the keyframe's own box after rotating by -getAngle(),
        // truncated to int.
        baseScale = new Rect((int) frameDstLt[0], (int) frameDstLt[1], (int) frameDstRb[0], (int) frameDstRb[1]).width();
        // The drag angle is the keyframe's target angle relative to the media show angle.
        dragMediaView.setData(dragRectF, dstAngle - mediaObject.getShowAngle());
        dragMediaView.setImportMorph(((VideoOb) mediaObject.getTag()).isImportMorph());
    }

    private void hideTutorial() {
        noviceLayout.setVisibility(View.GONE);
        // commitAllowingStateLoss lets this run after the activity state is saved without throwing
        // IllegalStateException.
        getSupportFragmentManager().beginTransaction().remove(noviceTutorialFragment).commitAllowingStateLoss();
    }

    private void refreshMediaShowRect(boolean reset, int[] endPoints) {
        // Does nothing unless reset is true.
        if (reset) {
            final Scene scene = getCurrentScene();
            final MediaObject mediaObject = scene.getAllMedia().get(0);
            // Dropping the animation list removes all keyframes, so the thumbnails are refreshed
            // to clear their marks.
            mediaObject.setAnimationList(null);
            thumbNailGroup.refresh();
            RectF showRectF = mediaObject.getShowRectF();
            if (showRectF.isEmpty())
                showRectF.set(MediaShowRectHelper.getShowRect(mediaObject, endPoints[0], endPoints[1]));
            mediaObject.setShowPointFs(new PointF(showRectF.left, showRectF.top),
                    new PointF(showRectF.right, showRectF.top),
                    new PointF(showRectF.left, showRectF.bottom),
                    new PointF(showRectF.right, showRectF.bottom));
            mediaObject.refresh();
            getEditor().refresh();

            VideoOb ob = (VideoOb) mediaObject.getTag();
            // Media without a tag shows the morph state as off.
            if (ob == null)
                editMenuFragment.updateMorphState(false);
            else
                editMenuFragment.updateMorphState(ob.isImportMorph());
        }
    }

    /**
     * 使用数据填充到相应的对象中
     **/
    private void fillVideoScenes(VirtualVideo virtualVideo, boolean build) {
        float duration = 0;
        // Scenes are added before loadPreview binds the other data. The summed duration places the
        // caption below.
        for (Scene scene : sceneList) {
            virtualVideo.addScene(scene);
            duration += scene.getDuration();
        }
        // 绑定数据到预览对象里面
        DataManager.loadPreview(virtualVideo, paramHandler, 0, build);
        // 初始化面部识别
        FaceDetectorManager.getInstance().init(this, FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE);
        // 分析媒体资源
        AnalyzerManager.getInstance().extraMedia(sceneList, build);

        // 推荐平均帧率
        int fps = FrameRateHelper.resolveFrameRate(sceneList, paramHandler.getPipList(), videoView);
        // The recommended rate is applied only when building and only when it is above -1.
        if (fps > -1 && build) {
            exportHelper.getExportInfo().setFps(fps);
        }

        if (paramHandler.getEndingMedia() != null && paramHandler.getSelectedWord() != null) {
            // The caption occupies the last MIN_DURATION of the timeline, [duration -
            // MIN_DURATION, duration].
            paramHandler.getSelectedWord().getCaptionObject().setTimelineRange(duration - UiSizeConfig.MIN_DURATION, duration);
        }
    }

    private void loadDragData(MediaObject mediaObject) {
        final int previewWidth = previewContainer.getWidth();
        final int previewHeight = previewContainer.getHeight();

        if (mediaObject.isShowByRectF()) {
            RectF rectF = MediaShowRectHelper.getShowRect(mediaObject, previewWidth, previewHeight);
            // An empty computed rect becomes the full frame and is saved on the media. Otherwise a
            // non-empty stored show rect takes priority over the computed one.
            if (rectF.isEmpty()) {
                rectF = new RectF(0, 0, 1, 1);
                mediaObject.setShowRectF(rectF);
                mediaObject.refresh();
            } else {
                final RectF showRectF = mediaObject.getShowRectF();
                if (showRectF != null && !showRectF.isEmpty())
                    rectF = showRectF;
            }

            RectF dragRectF = new RectF(rectF.left * previewWidth, rectF.top * previewHeight, rectF.right * previewWidth, rectF.bottom * previewHeight);
            dragMediaView.setData(dragRectF, -mediaObject.getShowAngle());
        } else {
            ArrayList<PointF> pointFS = new ArrayList<>();
            pointFS.add(new PointF(mediaObject.getLt().x * previewWidth, mediaObject.getLt().y * previewHeight));
            pointFS.add(new PointF(mediaObject.getRt().x * previewWidth, mediaObject.getRt().y * previewHeight));
            pointFS.add(new PointF(mediaObject.getRb().x * previewWidth, mediaObject.getRb().y * previewHeight));
            pointFS.add(new PointF(mediaObject.getLb().x * previewWidth, mediaObject.getLb().y * previewHeight));
            dragMediaView.setData(pointFS, -mediaObject.getShowAngle());
        }
        // The morph flag is set only when a tag exists, and that tag is cast to VideoOb.
        if (mediaObject.getTag() != null)
            dragMediaView.setImportMorph(((VideoOb) mediaObject.getTag()).isImportMorph());
    }

    /**
     * 重建Video对象
     */
    final void rebuildVideo(boolean refresh, float backScale) {
        // While dataGroupEnabled is false every rebuild is ignored. The build path clears it
        // itself, so later calls do nothing until it is set true again.
        if (!dataGroupEnabled)
            return;
        isAutoPlayPending = false;
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        if (refresh) {
            onVideoPause();
            // The refresh path reloads preview data and music into the existing video without
            // rebuilding its scenes.
            DataManager.loadPreview(virtualVideo, paramHandler, 2, false);
            virtualVideo.updateMusic(videoView);
            hideLoading();
        } else {
            // With no video view there is nothing to build, so only the ready callback runs.
            if (videoView == null) {
                hideLoading();
                return;
            }
            videoView.setBackgroundColor(Color.BLACK);
            updatePreviewRatio();
            // Both the view and the video are reset before the scenes are added again, so scenes
            // are not added twice.
            videoView.reset();
            virtualVideo.reset();
            fillVideoScenes(virtualVideo, false);
            dataGroupEnabled = false;
            try {
                // A failed build is only logged, and dataGroupEnabled stays false.
                virtualVideo.build(videoView, backScale);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes the selected scene's first media object and its time span to the scene editor. It
     * does nothing when the index is negative, no editor exists, or the index is past the list.
     */
    private void refreshCurrentScene(boolean fromMultiTrack) {
        if (currentIndex >= 0 && sceneEditor != null) {
            //末尾片段不处理
            if (paramHandler.getEndingMedia() != null && currentIndex >= sceneList.size() - 1) {
            } else if (currentIndex < sceneList.size()) {
                Scene scene = sceneList.get(currentIndex);
                List<MediaObject> list = scene.getAllMedia();
                // The scene must hold at least one media object; an empty media list throws here.
                MediaObject mediaObject = list.get(0);
                int[] position = getSceneTimeRange(currentIndex);
                // Outside multi-track mode, an empty display rect is filled from the core rect
                // before the editor receives the object.
                if (!fromMultiTrack && mediaObject.getShowRectF().isEmpty() && mediaObject.isShowByRectF()) {
                    mediaObject.setShowRectF(mediaObject.getCoreShowRectF());
                }
                sceneEditor.syncMediaKeyFrame(mediaObject, position, fromMultiTrack);
                sceneEditor.refreshMediaView(getCurrentPosition(), mediaObject, position, dragMediaView);
                thumbNailGroup.freshKeyframe(currentIndex);
                saveDraftStep(1);
            }
        }
    }

    private void initTimeControls() {
        fullPlayButton = $(R.id.btn_full_play);
        currentTimeText = $(R.id.tv_current_time);
        totalTimeText = $(R.id.tv_total_time);
        progressBar = $(R.id.sb_time);

        fullPlayButton.setOnClickListener(view -> onPlayClick(view));

        $(R.id.btn_full).setOnClickListener(view -> onStopClick(view));

        progressBar.setHidePrompt();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps the bar position linearly onto the timeline in float, so a small
                    // progress isn't truncated to 0. For example, progress 250 of max 1000 with
                    // totalDuration 8000 seeks to 2000 ms.
                    AbstractEditActivity.this.seekTo((int) (progress * 1.0f / progressBar.getMax() * totalDuration));
                    currentTimeText.setText(getTime(pendingSeekPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the state before pausing so that releasing the bar resumes playback only
                // if it was playing when the drag began.
                wasPlaying = isPlaying();
                onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    onVideoStart();
                }
                // 播放中时延迟发送消息 26
                if (isPlaying()) {
                    // Clearing before re-posting keeps at most one pending message 26, so each
                    // drag ends with a fresh 5-second delay.
                    handler.removeMessages(26);
                    handler.sendEmptyMessageDelayed(26, 5000);
                }
            }
        });

        $(R.id.ll_full_screen).setOnClickListener(view -> onFullScreenClick(view));
    }

    private void exitFullScreen(View view) {
        // Cancels any running task before the panel is hidden.
        Task2 task = taskViewModel.getCurrentTask();
        if (task != null)
            task.cancel();
        editPanel.setVisibility(View.GONE);
        if (paramHandler != null)
            paramHandler.setMode(0);
        if (editMenuFragment != null)
            editMenuFragment.updateIdentifyButtons();
        if (menuController != null)
            menuController.clearIdentify();
    }

    private void handleEditIntent(Intent intent) {
        if (TemplateEntry.isEdit(intent)) {
            AnalyzerManager.getInstance().init(this);
            setEditing(true);
        } else {
            DraftManager.getInstance().onExit();
            TemplateEntry.onTemplateResult(this);
        }
    }

    private void applyMediaTransition(MediaObject current, MediaObject next, boolean forceJoin) {
        MediaSwapHelper.takeOver(current, next, paramHandler.getProportion(), forceJoin);
    }

    private void attachVideoTag(MediaObject current, int start, ExtPicInfo info) {
        Object tag = current.getTag();
        // The tag is created only once; an existing tag is kept, so the trim values are those at
        // the first call.
        if (tag == null) {
            tag = new VideoOb(
                    current.getTrimStart(),
                    current.getTrimEnd(),
                    current.getTrimStart(),
                    current.getTrimEnd(),
                    current.getTrimStart(),
                    current.getTrimEnd(),
                    start, info, 1);
            current.setTag(tag);
        }
    }

    /**
     * Creates the undo/redo handler, the edit-menu handler and the overlay helpers.
     */
    private void initEditHandlers() {
        // Both views are looked up before EditDataHandler is built, because its callbacks, such as getContainer
        // and updateTimeData, read them.
        previewContainer = $(R.id.linear_container);
        dataGroupLayout = $(R.id.ll_data_group);
        (paramHandler = new EditDataHandler(this, $(R.id.btn_undo), $(R.id.btn_reduction))).setEditor(new EditDataHandler.EditorCallback() {
            private void reloadDataGroup() {
                if (AbstractEditActivity.this.dataGroupView != null) {
                    TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                    // The selected id is read before start() and set again afterwards; with nothing
                    // selected there is no selection to restore (an unknown id reports a deselect,
                    // which would close the open panel).
                    int selectId = currentData != null ? currentData.getId() : 0;
                    AbstractEditActivity.this.dataGroupView.start(AbstractEditActivity.this.paramHandler, null);
                    if (currentData != null) AbstractEditActivity.this.dataGroupView.setSelectId(selectId);
                }
            }

            private void invalidateDataGroup() {
                AbstractEditActivity.this.dataGroupView.invalidate();
            }

            @Override
            public void setPlaybackEnabled(boolean refresh) {
                AbstractEditActivity.this.setEditing(refresh);
            }

            @Override
            public void setEditorProportion(float proportion) {
                // Applies the proportion without adding an undo entry, unlike setPreviewScale(). The menu is
                // then synced to getProportion().
                AbstractEditActivity.this.onVideoPause();
                AbstractEditActivity.this.applyProportion(proportion);
                if (AbstractEditActivity.this.editMenuFragment != null) {
                    AbstractEditActivity.this.editMenuFragment.selectProportion(AbstractEditActivity.this.paramHandler.getProportion());
                }
            }

            @Override
            public void setScenes(ArrayList<Scene> list) {
                boolean lockSize = AbstractEditActivity.this.dragMediaView.isLockSize();
                boolean lockAngle = AbstractEditActivity.this.dragMediaView.isLockAngle();
                // Geometry is carried over only when the restored list has the same number of
                // scenes as the current one.
                int size = AbstractEditActivity.this.sceneList.size();
                int newSize = list.size();
                // Keep the locked size / angle of the current media on the restored scenes
                if (size == newSize && (lockSize || lockAngle)) {
                    for (int index = 0; index < list.size(); index++) {
                        Scene scene = list.get(index);
                        MediaObject object = scene.getAllMedia().get(0);
                        MediaObject previous = (MediaObject) AbstractEditActivity.this.sceneList.get(index).getAllMedia()
                                .get(0);
                        if (object != null && previous != null) {
                            if (!object.getMediaPath().equals(previous.getMediaPath())) {
                                // The first scene whose media path differs stops the loop. Scenes
                                // after it keep their restored geometry even if their paths match.
                                break;
                            }
                            Object tag = scene.getTag();
                            ExtSceneParam param;
                            if (tag instanceof ExtSceneParam) {
                                param = (ExtSceneParam) tag;
                            } else {
                                param = new ExtSceneParam();
                                scene.setTag(param);
                            }
                            // The restored angle and rect are recorded first. They are overwritten
                            // below only for the property that is locked.
                            param.setAngle(object.getShowAngle());
                            param.setMediaShowRectF(object.getShowRectF());
                            if (lockSize) {
                                object.setShowRectF(previous.getShowRectF());
                                if (object.getAnimGroupList() != null && object.getAnimGroupList().size() > 0) {
                                    AbstractEditActivity.this.applyFrameTransform(object.getAngle(), previous.getShowRectF());
                                } else {
                                    object.setShowRectF(previous.getShowRectF());
                                }
                                object.refresh();
                                param.setMediaShowRectF(previous.getShowRectF());
                            }
                            if (lockAngle) {
                                object.setShowAngle(previous.getShowAngle());
                                param.setAngle(previous.getShowAngle());
                                MediaObject background = scene.getBackground();
                                // The background angle is synced only when bgBlur is not -1 and a
                                // background exists.
                                if (param.getBgBlur() != -1.0F && background != null) {
                                    background.setShowAngle(TimeUtils.normalizeAngle(previous.getShowAngle()));
                                }
                            }
                        }
                    }
                }
                // The old list is replaced only after the loop above has finished, because the
                // loop reads the previous media from it.
                AbstractEditActivity.this.sceneList.clear();
                AbstractEditActivity.this.sceneList.addAll(list);
                // The media frame is shown, and the duration recomputed, only when getStep() returns 1.
                AbstractEditActivity.this.setDragMode(AbstractEditActivity.this.paramHandler.getStep() == 1);
                if (AbstractEditActivity.this.paramHandler.getStep() == 1) {
                    AbstractEditActivity.this.updateDuration();
                }
                AbstractEditActivity.this.thumbNailGroup.undoReduction(list);
                AbstractEditActivity.this.thumbNailGroup.refreshView();
                AbstractEditActivity.this.updateSeekPosition(AbstractEditActivity.this.getCurrentPosition());
                AbstractEditActivity.this.handler.removeMessages(34);
                // Removing the pending message first collapses a burst of calls into one delivery,
                // 100 ms after the last call.
                AbstractEditActivity.this.handler.sendEmptyMessageDelayed(34, 100L);
            }

            @Override
            public void refreshTimeline() {
                // Invalidation is posted with runOnUiThread, and happens only when getStep() returns 5.
                if (AbstractEditActivity.this.dataGroupView != null && AbstractEditActivity.this.paramHandler.getStep() == 5) {
                    AbstractEditActivity.this.runOnUiThread(() -> invalidateDataGroup());
                }
            }

            @Override
            public boolean isPlaying() {
                // True only while the menu fragment container is GONE.
                return AbstractEditActivity.this.$(R.id.ll_menu_fragment).getVisibility() == View.GONE;
            }

            @Override
            public void removeTimelineAt(int refreshType, boolean begin) {
                // Begin clears the selection in the data group, the data timeline and
                // updateSelection, then pauses playback.
                if (begin) {
                    AbstractEditActivity.this.dataGroupView.setIndex(-1);
                    AbstractEditActivity.this.dataTimeLineView.setIndex(-1);
                    AbstractEditActivity.this.handleDataClick(-1, 0, -1);
                    AbstractEditActivity.this.onVideoPause();
                } else {
                    // End restores state and rebuilds tracks. refreshType 1 reloads with true and
                    // 2 with false. Any other value only refreshes the video view.
                    AbstractEditActivity.this.updateDuration();
                    AbstractEditActivity.this.setEditing(false);
                    if (AbstractEditActivity.this.dataGroupLayout.getVisibility() == View.VISIBLE) {
                        // The data group is restarted only while its layout is visible.
                        AbstractEditActivity.this.dataGroupView.start(AbstractEditActivity.this.paramHandler, null);
                    }
                    if (refreshType == 1) {
                        setPlaybackEnabled(true);
                    } else if (refreshType == 2) {
                        setPlaybackEnabled(false);
                    } else {
                        AbstractEditActivity.this.videoView.refresh();
                    }
                    if (AbstractEditActivity.this.paramHandler.getStep() == 6) {
                        // Same coalescing as after an undo restore, but only when getStep() returns 6.
                        AbstractEditActivity.this.handler.removeMessages(34);
                        AbstractEditActivity.this.handler.sendEmptyMessageDelayed(34, 100L);
                    }
                }
            }

            @Override
            public void updateTimeData(TimeDataInfo info, int index) {
                if (AbstractEditActivity.this.dataGroupLayout.getVisibility() == View.VISIBLE) {
                    if (info != null && index >= 0) {
                        AbstractEditActivity.this.dataGroupView.setDataItem(info, index);
                    } else {
                        AbstractEditActivity.this.dataGroupView.invalidate();
                    }
                }
            }

            @Override
            public void refreshCover() {
                if (AbstractEditActivity.this.thumbNailGroup != null) {
                    // Removing the pending message first leaves at most one message 29 in the
                    // queue.
                    AbstractEditActivity.this.handler.removeMessages(29);
                    AbstractEditActivity.this.handler.sendEmptyMessage(29);
                }
            }

            @Override
            public int getPlayerPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public void refreshEditor(boolean immediately) {
                if (AbstractEditActivity.this.dataGroupLayout != null
                        && AbstractEditActivity.this.dataGroupLayout.getVisibility() == View.VISIBLE) {
                    if (immediately) {
                        // The immediate path posts through runOnUiThread, so it can be called from
                        // any thread.
                        AbstractEditActivity.this.runOnUiThread(() -> reloadDataGroup());
                    } else {
                        // The non-immediate path is coalesced through message 28 instead of
                        // reloading at once.
                        AbstractEditActivity.this.handler.removeMessages(28);
                        AbstractEditActivity.this.handler.sendEmptyMessage(28);
                    }
                }
            }

            @Override
            public FrameLayout getContainer() {
                return AbstractEditActivity.this.previewContainer;
            }

            @Override
            public VirtualVideoView getEditor() {
                return AbstractEditActivity.this.videoView;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return AbstractEditActivity.this.virtualVideo;
            }

            @Override
            public List<Scene> getSceneList() {
                return AbstractEditActivity.this.sceneList;
            }

            @Override
            public void onSeekTo(int position, boolean fromUser) {
                AbstractEditActivity.this.onSeekTo(position, fromUser);
            }

            @Override
            public void selectItem(int step) {
                AbstractEditActivity.this.selectById(step);
            }
        });
        menuController = new EditMenuHandler(this, $(R.id.ll_root), paramHandler, getSupportFragmentManager(), new EditMenuHandler.EditMenuHost() {
            /**
             * Whether the media is shown rotated by about 90 or 270 degrees.
             */
            private boolean isRotatedSideways(MediaObject object) {
                // The angle is taken modulo 360, so show angles that rotation keeps raising past
                // 360 are still classified. The result is true for 45..135 and 225..315 inclusive.
                // For example, 100 gives |100 - 90| = 10, so true. 300 fails the first test, but
                // 300 - 270 = 30 passes. 180 gives 90 and then -90, so false.
                int angle = TimeUtils.normalizeAngle(object.getShowAngle());
                if (Math.abs(angle - 90) > 45) {
                    angle -= 270;
                    if (Math.abs(angle) > 45) {
                        return false;
                    }
                }
                return true;
            }

            private void scrollToLastPosition() {
                AbstractEditActivity.this.scrollToPosition(AbstractEditActivity.this.lastPosition);
            }

            @Override
            public void restartPlayback() {
                int step = AbstractEditActivity.this.paramHandler.getStep();
                if (step == 1) {
                    // An out-of-range currentIndex returns before the volume icon update at the
                    // end.
                    if (AbstractEditActivity.this.currentIndex < 0
                            || AbstractEditActivity.this.currentIndex >= AbstractEditActivity.this.sceneList.size()) {
                        return;
                    }
                    AbstractEditActivity.this.addUndo(AbstractEditActivity.this.getString(R.string.prompt_adjust_volume), 1);
                    MediaObject object = (MediaObject) AbstractEditActivity.this.sceneList.get(AbstractEditActivity.this.currentIndex)
                            .getAllMedia().get(0);
                    VideoOb tag = (VideoOb) object.getTag();
                    if (tag == null) {
                        tag = VideoOb.createVideoOb(object.getMediaPath());
                        object.setTag(tag);
                    }
                    // Toggles mute. A positive mix factor becomes 0. Otherwise the level saved in
                    // the VideoOb tag is restored, with 0 in the tag treated as 100. For example,
                    // a tag holding 0 restores 100.
                    if (object.getMixFactor() > 0) {
                        object.setMixFactor(0);
                        AbstractEditActivity.this.paramHandler.setOriginalVolume(0);
                    } else {
                        if (tag.getMixFactor() == 0) {
                            tag.setMixFactor(100);
                        }
                        object.setMixFactor(tag.getMixFactor());
                        AbstractEditActivity.this.paramHandler.setOriginalVolume(100);
                        AbstractEditActivity.this.paramHandler.setMute(false);
                    }
                    AbstractEditActivity.this.refreshAudio();
                    AbstractEditActivity.this.saveDraftStep(1);
                } else if (step == 5) {
                    TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                    if (currentData == null) {
                        return;
                    }
                    // Same toggle on the PIP media found through getCollage with the selected item's
                    // index.
                    CollageInfo info = AbstractEditActivity.this.paramHandler.getCollage(currentData.getIndex());
                    if (info != null) {
                        MediaObject mediaObject = info.getMediaObject();
                        VideoOb tag = (VideoOb) mediaObject.getTag();
                        if (tag == null) {
                            tag = VideoOb.createVideoOb(mediaObject.getMediaPath());
                            mediaObject.setTag(tag);
                        }
                        if (mediaObject.getMixFactor() > 0) {
                            mediaObject.setMixFactor(0);
                        } else {
                            mediaObject.setMixFactor(tag.getMixFactor());
                        }
                    }
                    // refreshPip is called only when pipRefreshEnabled is set.
                    if (AbstractEditActivity.this.pipRefreshEnabled) {
                        AbstractEditActivity.this.refreshDataViewIfNeeded();
                    }
                    AbstractEditActivity.this.saveDraftStep(1);
                }
                // The fragment is fetched from menuController.getEditMenuFragment() if not yet set, and is still
                // null-checked, since getEditMenuFragment() may return null.
                if (AbstractEditActivity.this.editMenuFragment == null) {
                    AbstractEditActivity.this.editMenuFragment = AbstractEditActivity.this.menuController.getEditMenuFragment();
                }
                if (AbstractEditActivity.this.editMenuFragment != null) {
                    AbstractEditActivity.this.editMenuFragment.updateVolumeIcon();
                }
            }

            @Override
            public void onMorphOption(int mode) {
                if (mode == 0) {
                    AbstractEditActivity.this.activityLauncher.launch(new SafParams(new String[]{"text/*"}, false));
                } else if (mode == 1) {
                    AbstractEditActivity.this.paramHandler.saveStep(AbstractEditActivity.this.getString(R.string.edit_menu_morph), 1);
                    MediaObject object = AbstractEditActivity.this.getCurrentScene().getAllMedia().get(0);
                    VideoOb tag = (VideoOb) object.getTag();
                    if (tag == null) {
                        tag = new VideoOb(object.getTrimStart(), object.getTrimEnd(), object.getTrimStart(),
                                object.getTrimEnd(), object.getTrimStart(), object.getTrimEnd(), 0, null, 1);
                        object.setTag(tag);
                    }
                    // The import-morph flag is read and then cleared on both the tag and the drag
                    // view, so a second press takes the other branch.
                    boolean importMorph = tag.isImportMorph();
                    tag.setImportMorph(false);
                    AbstractEditActivity.this.dragMediaView.setImportMorph(false);
                    // Leaving an imported morph drops animation list 2 and all four corner points,
                    // then reapplies the media's own show rect.
                    if (importMorph) {
                        object.setAnimationList(null);
                        object.setShowPointFs(null, null, null, null);
                        object.setShowRectF(object.getShowRectF());
                        AbstractEditActivity.this.dragMediaView.setMorphEnabled(false);
                    } else {
                        AbstractEditActivity.this.dragMediaView.setMorphEnabled(true);
                        // When the media is shown by its rect, animation list 2 is cleared before
                        // corner points are set.
                        if (object.isShowByRectF()) {
                            object.setAnimationList(null);
                        }
                        if (object.getLb() == null) {
                            // No corner points yet: start from the corners of the show rect
                            RectF showRectF = object.getShowRectF();
                            // An empty show rect is replaced by getShowRect for the current preview
                            // container size, so the container must already have a size.
                            if (showRectF.isEmpty()) {
                                showRectF.set(MediaShowRectHelper.getShowRect(object, AbstractEditActivity.this.previewContainer.getWidth(),
                                        AbstractEditActivity.this.previewContainer.getHeight()));
                            }
                            // Corners are passed in the order left-top, right-top, left-bottom,
                            // right-bottom, matching getLt, getRt, getLb, getRb below.
                            object.setShowPointFs(new PointF(showRectF.left, showRectF.top),
                                    new PointF(showRectF.right, showRectF.top),
                                    new PointF(showRectF.left, showRectF.bottom),
                                    new PointF(showRectF.right, showRectF.bottom));
                        } else {
                            object.setShowPointFs(object.getLt(), object.getRt(), object.getLb(), object.getRb());
                        }
                    }
                    object.refresh();
                    AbstractEditActivity.this.getEditor().refresh();
                    AbstractEditActivity.this.thumbNailGroup.refresh();
                    AbstractEditActivity.this.editMenuFragment.updateMorphState(false);
                    AbstractEditActivity.this.setDragMode(true);
                } else if (mode == 2) {
                    // Mode 2 only turns morph off on the drag view.
                    AbstractEditActivity.this.dragMediaView.setMorphEnabled(false);
                }
            }

            @Override
            public void applyCurrent() {
                TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                // Runs only while followScene is set. getSceneIndex must return a valid index,
                // because sceneList.get is not range-checked.
                if (currentData != null && AbstractEditActivity.this.followScene) {
                    if (currentData.getType() == 3002) {
                        WordInfoExt data = (WordInfoExt) currentData.getData();
                        int sceneIndex = AbstractEditActivity.this.getSceneIndexAt(TimeUtils.s2ms(data.getCaption().getStartTimeline()));
                        data.setApplyScene(AbstractEditActivity.this.sceneList.get(sceneIndex), false);
                        AbstractEditActivity.this.reload(true);
                    } else if (currentData.getType() == 3001) {
                        WordTemplateInfo data = (WordTemplateInfo) currentData.getData();
                        int sceneIndex = AbstractEditActivity.this.getSceneIndexAt(TimeUtils.s2ms(data.getCaption().getStartTimeline()));
                        data.setApplyScene(AbstractEditActivity.this.sceneList.get(sceneIndex), false);
                        AbstractEditActivity.this.reload(true);
                    }
                }
            }

            @Override
            public DataGroupView getDataGroupView() {
                return AbstractEditActivity.this.dataGroupView;
            }

            @Override
            public Object getSelectedItem(boolean checkVisibility) {
                return AbstractEditActivity.this.getCurrentDataValue(checkVisibility);
            }

            @Override
            public void setLocked(boolean toMainTrack) {
                if (toMainTrack) {
                    // Move the selected picture-in-picture onto the main track
                    TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                    if (currentData == null) {
                        return;
                    }
                    AbstractEditActivity.this.addUndo(AbstractEditActivity.this.getString(R.string.prompt_switch_spindle), 38);
                    CollageInfo info = AbstractEditActivity.this.paramHandler.getCollage(currentData.getIndex());
                    AbstractEditActivity.this.editMenuFragment.onMenuSelected(4);
                    AbstractEditActivity.this.paramHandler.removeCollage(info, false);
                    AbstractEditActivity.this.menuController.isStickerLocked();
                    int insertIndex = AbstractEditActivity.this.getCurrentSceneIndex();
                    // When getEndingMedia() is non-null, the insertion index is capped at the last scene.
                    if (AbstractEditActivity.this.paramHandler.getEndingMedia() != null && insertIndex >= AbstractEditActivity.this.sceneList.size() - 1) {
                        insertIndex = AbstractEditActivity.this.sceneList.size() - 1;
                    }
                    int[] range = AbstractEditActivity.this.getSceneTimeRange(insertIndex);
                    int startTime;
                    // Insert before or after the scene under the playhead, whichever half it is in
                    if (AbstractEditActivity.this.getCurrentPosition() < (range[0] + range[1]) / 2) {
                        startTime = range[0];
                    } else {
                        insertIndex++;
                        startTime = range[1];
                    }
                    // The total is read before the new scene is added, so applyTransition receives the old total
                    // together with the new scene's duration.
                    int duration = AbstractEditActivity.this.totalDuration;
                    ArrayList<Scene> list = new ArrayList<>();
                    MediaObject object = info.getMediaObject().copy();
                    // For a hidden PIP the tag records visible false and alpha 1.0, and only then
                    // is the media alpha set to 0. The tag therefore keeps the visible alpha
                    // rather than 0.
                    if (!info.isVisible()) {
                        object.setAlpha(1.0F);
                        VideoOb tag = (VideoOb) object.getTag();
                        if (tag == null) {
                            tag = VideoOb.createVideoOb(object.getMediaPath());
                            object.setTag(tag);
                        }
                        tag.setVisible(false);
                        tag.setAlpha(object.getAlpha());
                        object.setAlpha(0.0F);
                    }
                    // The PIP timeline placement is cleared. The scene's place on the main track
                    // comes from insertIndex.
                    object.setTimelineRange(0.0F, 0.0F);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(object);
                    AbstractEditActivity.this.applySceneDefaults(scene);
                    list.add(scene);
                    // The duration is measured after applySceneParams and before insertion, and is
                    // passed to applyTransition as the added length.
                    int sceneDuration = TimeUtils.s2ms(scene.getDuration());
                    AbstractEditActivity.this.sceneList.add(insertIndex, scene);
                    VideoOb tag = (VideoOb) object.getTag();
                    if (tag != null) {
                        // The tag's isExtPic and extpic values are passed on when a tag exists.
                        // Otherwise 0 and null are passed.
                        AbstractEditActivity.this.attachVideoTag(scene.getAllMedia().get(0), tag.isExtPic,
                                tag.getExtpic());
                    } else {
                        AbstractEditActivity.this.attachVideoTag(scene.getAllMedia().get(0), 0, null);
                    }
                    AbstractEditActivity.this.thumbNailGroup.addSceneList(list, insertIndex);
                    // lastPosition is the start of the inserted scene. The scroll to it is posted
                    // so it runs after the thumbnails are added.
                    AbstractEditActivity.this.lastPosition = AbstractEditActivity.this.getSceneTimeRange(insertIndex)[0];
                    AbstractEditActivity.this.thumbNailGroup.startLoadPicture(1);
                    AbstractEditActivity.this.paramHandler.applyTransition(startTime, duration, sceneDuration);
                    AbstractEditActivity.this.thumbScrollView.post(() -> scrollToLastPosition());
                } else {
                    // Move the selected main-track scene into a picture-in-picture
                    AbstractEditActivity.this.setSelectedIndex(AbstractEditActivity.this.thumbNailGroup.getIndex());
                    if (AbstractEditActivity.this.isSelectionOutOfRange()) {
                        return;
                    }
                    AbstractEditActivity.this.addUndo(AbstractEditActivity.this.getString(R.string.prompt_switch_pip), 39);
                    // Conversion needs more than one scene when getEndingMedia() is null, and more than two
                    // when getEndingMedia() is non-null. For example, 2 scenes with getEndingMedia() set shows
                    // error_switch.
                    if (!(AbstractEditActivity.this.sceneList.size() > 1 && AbstractEditActivity.this.paramHandler.getEndingMedia() == null
                            || AbstractEditActivity.this.paramHandler.getEndingMedia() != null && AbstractEditActivity.this.sceneList.size() > 2)) {
                        AbstractEditActivity.this.onToast(AbstractEditActivity.this.getString(R.string.error_switch));
                        return;
                    }
                    int[] range = AbstractEditActivity.this.getSceneTimeRange(AbstractEditActivity.this.currentIndex);
                    // The last argument is the negative length of the removed scene. For example,
                    // range 2000..5000 gives -3000.
                    AbstractEditActivity.this.paramHandler.applyEffect(range[0], range[1], 0, range[1], AbstractEditActivity.this.totalDuration, range[0] - range[1]);
                    // The scene is removed from the list and the thumbnails before updateDuration,
                    // so the total excludes it.
                    Scene scene = AbstractEditActivity.this.sceneList.remove(AbstractEditActivity.this.currentIndex);
                    AbstractEditActivity.this.thumbNailGroup.delete(AbstractEditActivity.this.currentIndex);
                    AbstractEditActivity.this.updateDuration();
                    int position;
                    // After removal the playhead goes to the end of the previous scene, or to 0
                    // when the first scene was removed.
                    if (AbstractEditActivity.this.currentIndex > 0) {
                        position = AbstractEditActivity.this.getSceneTimeRange(AbstractEditActivity.this.currentIndex - 1)[1];
                    } else {
                        position = 0;
                    }
                    AbstractEditActivity.this.scrollToPosition(position);
                    MediaObject object = scene.getAllMedia().get(0).copy();
                    // The new PIP occupies the removed scene's former time span.
                    object.setTimelineRange(TimeUtils.ms2s(range[0]), TimeUtils.ms2s(range[1]));
                    CollageInfo info = new CollageInfo(object, null, null);
                    info.setAddTextOriginalImageUrl(object.getMediaPath());
                    // A main scene with alpha 0 becomes a PIP marked not visible, with alpha 1.0
                    // recorded and the media alpha left at 0.
                    if (scene.getAllMedia().get(0).getAlpha() == 0.0F) {
                        object.setAlpha(1.0F);
                        info.setVisible(false);
                        info.setAlpha(object.getAlpha());
                        object.setAlpha(0.0F);
                    }
                    AbstractEditActivity.this.paramHandler.addCollageWithUi(info, false);
                }
                AbstractEditActivity.this.setEditing(false);
                AbstractEditActivity.this.setEditing(true);
                AbstractEditActivity.this.saveDraftStep(1);
            }

            @Override
            public OverlayEditController getStickerHandler() {
                return AbstractEditActivity.this.captionHelper;
            }

            @Override
            public void setTimelineEnabled(boolean horizontal) {
                TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                // Only a horizontal mirror on a sticker is handled here. It toggles between
                // HORIZONTAL and NONE and returns. A vertical request on a sticker falls through
                // to the scene path.
                if (horizontal && (Object) currentData instanceof TimeDataSticker) {
                    AbstractEditActivity.this.paramHandler.saveStep(AbstractEditActivity.this.getString(R.string.edit_menu_mirror), 31);
                    StickerInfo data = ((TimeDataSticker) (Object) currentData).getData();
                    FlipType flipType = data.getFlipType();
                    FlipType type = FlipType.FLIP_TYPE_HORIZONTAL;
                    if (flipType != type) {
                        data.setFlipType(type);
                    } else {
                        data.setFlipType(FlipType.FLIP_TYPE_NONE);
                    }
                    currentData.apply(false);
                    return;
                }
                if (AbstractEditActivity.this.currentIndex >= 0
                        && AbstractEditActivity.this.currentIndex < AbstractEditActivity.this.sceneList.size()) {
                    AbstractEditActivity.this.paramHandler.saveStepText(AbstractEditActivity.this.getString(horizontal ? R.string.mirror_hor
                            : R.string.mirror_ver));
                    Scene scene = AbstractEditActivity.this.sceneList.get(AbstractEditActivity.this.currentIndex);
                    MediaObject object = scene.getAllMedia().get(0);
                    // A sideways media swaps the meaning of horizontal and vertical flips
                    if (isRotatedSideways(object) ? !horizontal : horizontal) {
                        // With a sideways media this branch is reached by the vertical button. The
                        // flip type is treated as two independent bits: toggling horizontal maps
                        // NONE to HORIZONTAL, HORIZONTAL to NONE, VERTICAL to VERTICAL_HORIZONTAL,
                        // and VERTICAL_HORIZONTAL back to VERTICAL.
                        FlipType type = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
                        if (type == object.getFlipType()) {
                            object.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                        } else {
                            FlipType horizontalType = FlipType.FLIP_TYPE_HORIZONTAL;
                            if (horizontalType == object.getFlipType()) {
                                object.setFlipType(FlipType.FLIP_TYPE_NONE);
                            } else if (FlipType.FLIP_TYPE_VERTICAL == object.getFlipType()) {
                                object.setFlipType(type);
                            } else {
                                object.setFlipType(horizontalType);
                            }
                        }
                    } else {
                        // Toggles the vertical bit the same way: NONE to VERTICAL, VERTICAL to
                        // NONE, HORIZONTAL to VERTICAL_HORIZONTAL, and VERTICAL_HORIZONTAL back to
                        // HORIZONTAL.
                        FlipType type = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
                        if (type == object.getFlipType()) {
                            object.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                        } else {
                            FlipType verticalType = FlipType.FLIP_TYPE_VERTICAL;
                            if (verticalType == object.getFlipType()) {
                                object.setFlipType(FlipType.FLIP_TYPE_NONE);
                            } else if (FlipType.FLIP_TYPE_HORIZONTAL == object.getFlipType()) {
                                object.setFlipType(type);
                            } else {
                                object.setFlipType(verticalType);
                            }
                        }
                    }
                    Object tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        ExtSceneParam param = (ExtSceneParam) tag;
                        MediaObject background = scene.getBackground();
                        // The blurred background copies the media's flip only when bgBlur is not
                        // -1 and a background exists.
                        if (param.getBgBlur() != -1.0F && background != null) {
                            background.setFlipType(object.getFlipType());
                            AbstractEditActivity.this.virtualVideo.updateScene(scene);
                        }
                    }
                    object.refresh();
                    AbstractEditActivity.this.saveDraftStep(1);
                }
            }

            @Override
            public void clearSelectionAll() {
                // The main track is shown first if it was hidden.
                if (!AbstractEditActivity.this.mainTrackShown) {
                    AbstractEditActivity.this.showMainTrack(true);
                    AbstractEditActivity.this.centerlineView.setMode(false);
                }
                AbstractEditActivity.this.dragMediaView.setMorphEnabled(false);
                // The import-morph flag is copied to the drag view only when the media has a tag.
                if (AbstractEditActivity.this.getCurrentScene().getAllMedia().get(0).getTag() != null) {
                    AbstractEditActivity.this.dragMediaView.setImportMorph(((VideoOb) ((MediaObject) AbstractEditActivity.this.getCurrentScene()
                            .getAllMedia().get(0)).getTag()).isImportMorph());
                }
                // With a submenu showing, the media frame is also hidden and the menu step is
                // passed to setStep. Without one, selections are cleared only when getStep() is not 1.
                if (AbstractEditActivity.this.editMenuFragment.hasLevel()) {
                    AbstractEditActivity.this.setDragMode(false);
                    AbstractEditActivity.this.paramHandler.setStep(AbstractEditActivity.this.editMenuFragment.popLevel());
                    AbstractEditActivity.this.setDragMode(false);
                    AbstractEditActivity.this.dataGroupView.setIndex(-1);
                    AbstractEditActivity.this.thumbNailGroup.setIndex(-1);
                    AbstractEditActivity.this.dataTimeLineView.setIndex(-1);
                    AbstractEditActivity.this.itemSelected = false;
                    AbstractEditActivity.this.hideMinMenu();
                } else if (AbstractEditActivity.this.paramHandler.getStep() != 1) {
                    AbstractEditActivity.this.setDragMode(false);
                    AbstractEditActivity.this.dataGroupView.setIndex(-1);
                    AbstractEditActivity.this.thumbNailGroup.setIndex(-1);
                    AbstractEditActivity.this.dataTimeLineView.setIndex(-1);
                    AbstractEditActivity.this.itemSelected = false;
                    AbstractEditActivity.this.hideMinMenu();
                }
            }

            @Override
            public void prepareForMenu() {
                if (AbstractEditActivity.this.paramHandler.getStep() != 6) {
                    AbstractEditActivity.this.setControlsVisible(false);
                }
            }

            @Override
            public void stopPreview() {
                AbstractEditActivity.this.setDragMode(false);
            }

            @Override
            public float getCurrentDuration() {
                // Returns -1 when the current scene is the last one. A currentIndex of -1 returns
                // the first scene's duration.
                if (AbstractEditActivity.this.currentIndex >= AbstractEditActivity.this.sceneList.size() - 1) {
                    return -1.0F;
                }
                return AbstractEditActivity.this.sceneList.get(AbstractEditActivity.this.currentIndex + 1).getDuration();
            }

            @Override
            public void saveState() {
                AbstractEditActivity.this.updateTrackHeight((int) (UiSizeConfig.screenWidth * 0.3F), 1);
            }

            @Override
            public Object getTimeData() {
                TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                if (currentData == null) {
                    return null;
                }
                // Bring the playhead inside the selected item first
                int currentPosition = AbstractEditActivity.this.getCurrentPosition();
                // Example: an item starting at 1000 with the playhead at 800 scrolls to 1050. The
                // 50 keeps the playhead strictly inside the item.
                if (currentPosition < currentData.getTimelineStart()) {
                    AbstractEditActivity.this.scrollToPosition(currentData.getTimelineStart() + 50);
                } else if (currentPosition > currentData.getTimelineEnd()) {
                    AbstractEditActivity.this.scrollToPosition(currentData.getTimelineEnd() - 50);
                }
                // Types 9 and 999 also call captionHelper.clearSelection().
                if (currentData.getType() == 9 || currentData.getType() == 999) {
                    AbstractEditActivity.this.captionHelper.clearSelection();
                }
                return AbstractEditActivity.this.dataGroupView.getCurrentData();
            }

            @Override
            public boolean hasSelection() {
                return AbstractEditActivity.this.isPositionValid(AbstractEditActivity.this.getCurrentPosition());
            }

            @Override
            public void addMedia() {
                MediaObject object = AbstractEditActivity.this.getCurrentScene().getAllMedia().get(0);
                if (object == null) {
                    return;
                }
                // A video passes its own duration as the limit. Both branches use request code
                // 607.
                if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    SelectMediaActivity.selectVideo(AbstractEditActivity.this, 0, false, TimeUtils.s2ms(object.getDuration()), 607, true);
                } else {
                    SelectMediaActivity.selectMedia(AbstractEditActivity.this, 0, false, 607, true);
                }
            }

            @Override
            public void onCancelEdit() {
                AbstractEditActivity.this.showMenuFragment();
            }

            @Override
            public void undoAction() {
                if (AbstractEditActivity.this.currentIndex >= 0
                        && AbstractEditActivity.this.currentIndex < AbstractEditActivity.this.sceneList.size()) {
                    AbstractEditActivity.this.paramHandler.saveStepText(AbstractEditActivity.this.getString(R.string.edit_menu_rotate));
                    Scene scene = AbstractEditActivity.this.sceneList.get(AbstractEditActivity.this.currentIndex);
                    MediaObject object = scene.getAllMedia().get(0);
                    // The show angle is not wrapped here, so repeated presses give 90, 180, 270,
                    // 360, 450 and so on. isRotatedSideways and normalizeAngle reduce it where the
                    // range matters.
                    object.setShowAngle(object.getShowAngle() + 90);
                    object.refresh();
                    // The drag view is given the opposite sign of the media's show angle.
                    AbstractEditActivity.this.dragMediaView.setAngle(-object.getShowAngle());
                    Object tag = scene.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        MediaObject background = scene.getBackground();
                        if (param.getBgBlur() != -1.0F && background != null) {
                            // The blurred background follows the rotation only when bgBlur is not
                            // -1 and a background exists. updateScene pushes that background
                            // change to virtualVideo.
                            background.setShowAngle(TimeUtils.normalizeAngle(object.getShowAngle()));
                            AbstractEditActivity.this.virtualVideo.updateScene(scene);
                        }
                    } else {
                        // A scene without an ExtSceneParam tag gets a new one, so the angle below
                        // is always recorded.
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setAngle(object.getShowAngle());
                    AbstractEditActivity.this.refreshCurrentScene(true);
                    AbstractEditActivity.this.saveDraftStep(1);
                    AbstractEditActivity.this.setDragMode(true);
                }
            }

            @Override
            public void copyCurrent() {
                AbstractEditActivity.this.copyCurrentItem();
            }

            @Override
            public void setHandleVisible(boolean visible) {
                AbstractEditActivity.this.setDragMode(visible);
                if (AbstractEditActivity.this.paramHandler.getStep() == 5) {
                    TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                    if (currentData != null) {
                        // ic_visible_n is shown for a visible PIP and ic_visible_p for a hidden
                        // one.
                        if (AbstractEditActivity.this.paramHandler.getCollage(currentData.getIndex()).isVisible()) {
                            AbstractEditActivity.this.visibleButton.setImageResource(R.drawable.ic_visible_n);
                        } else {
                            AbstractEditActivity.this.visibleButton.setImageResource(R.drawable.ic_visible_p);
                        }
                    }
                }
            }

            @Override
            public Object getCurrent() {
                return getCurrentDataValue(true);
            }

            @Override
            public void cropCurrent() {
                // Cropping is refused while the size is locked.
                if (AbstractEditActivity.this.dragMediaView.isLockSize()) {
                    AbstractEditActivity.this.onToast(AbstractEditActivity.this.getString(R.string.locking_size_prompt));
                } else {
                    Scene scene = AbstractEditActivity.this.getCurrentScene();
                    // Multiplying by 1.0F avoids integer division. For example, 1920 x 1080 gives
                    // about 1.78.
                    float aspectRatio = AbstractEditActivity.this.videoView.getVideoWidth() * 1.0F / AbstractEditActivity.this.videoView.getVideoHeight();
                    int currentPosition = AbstractEditActivity.this.getCurrentPosition();
                    // The crop time is the offset inside the current scene. For example, playhead
                    // 7000 and scene start 5000 give ms2s(2000).
                    CropRotateMirrorActivity.openCrop(AbstractEditActivity.this, scene, aspectRatio,
                            TimeUtils.ms2s(currentPosition - AbstractEditActivity.this.getSceneTimeRange(AbstractEditActivity.this.currentIndex)[0]),
                            AbstractEditActivity.this.dragMediaView.isLockAngle(), 606);
                }
            }

            @Override
            public void splitCurrent() {
                AbstractEditActivity.this.onSplitClick();
            }

            @Override
            public void onDelete() {
                AbstractEditActivity.this.deleteSelectedItem();
            }

            @Override
            public void resetSelection() {
                // The data group selection is cleared only when something is selected.
                if (AbstractEditActivity.this.dataGroupView.getIndex() != -1) {
                    AbstractEditActivity.this.dataGroupView.setSelectId(-1, false);
                }
                AbstractEditActivity.this.setDragMode(true);
            }

            @Override
            public CollageInfo getCollage() {
                TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                if (currentData == null) {
                    return null;
                }
                return AbstractEditActivity.this.paramHandler.getCollage(currentData.getIndex());
            }

            @Override
            public void reloadMedia() {
                AbstractEditActivity.this.applyReverse();
            }

            @Override
            public void setPreviewScale(float proportion) {
                AbstractEditActivity.this.onVideoPause();
                // An unchanged proportion returns after pausing, without an undo entry.
                if (proportion == AbstractEditActivity.this.paramHandler.getProportion()) {
                    return;
                }
                AbstractEditActivity.this.addUndo(AbstractEditActivity.this.getString(R.string.prompt_adjust), 2);
                AbstractEditActivity.this.applyProportion(proportion);
            }

            @Override
            public void segmentPerson() {
                AbstractEditActivity.this.addUndo(AbstractEditActivity.this.getString(R.string.edit_menu_segment_person), 1);
                AnalyzerManager instance = AnalyzerManager.getInstance();
                instance.keyingSegment(AbstractEditActivity.this,
                        AbstractEditActivity.this.getCurrentScene().getAllMedia().get(0));
            }

            @Override
            public void toggleMute() {
                AbstractEditActivity.this.openAnimationPanel();
            }

            @Override
            public void undoLast() {}

            @Override
            public void hideMenuPanel() {}

            @Override
            public void openCrop(Scene scene, boolean isEditMode, int requestCode) {}

            @Override
            public void clearOverlay() {}

            @Override
            public void setSpeedRatio(float value) {}
        }, new ActionListener() {
            @Override
            public void pausePlayer() {}

            @Override
            public void openMediaPanel() {}

            @Override
            public void onLocalStyleClick() {}
        }, this);
        ((EditDragMediaView) $(R.id.drag_pip)).setDrawButton(false);
        sceneEditor = new EditAnimationSync(this);
        captionHelper = new OverlayEditController(this, this, $(R.id.ll_input), false);
        // provideDragView is wrapped in a lambda, so it is called when the downloads end rather
        // than during setup.
        sceneSupplier = new RecoverAnimDownloader(() -> provideDragView());
    }
    /**
     * Nothing happens unless menuController.onBackPressed() returns 0. An open menu fragment is hidden before
     * the bottom menu is restored. A selected menu above 0 keeps that edit mode. 0 or less falls
     * back to the full reset in resetMenuState.
     */
    final void showMenuFragment() {
        if (menuController.onBackPressed() != 0) return;
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            closeMenuAnimated();
        }
        if (editMenuFragment == null) {
            editMenuFragment = menuController.getEditMenuFragment();
        }

        int typeIndex = editMenuFragment.popLevel();
        if (typeIndex > 0) {
            paramHandler.setStep(typeIndex);
            thumbNailGroup.setIndex(-1);
            ignoreClick = false;
            onTimeLineSelected(dataGroupView.getCurrentData());
            setDragMode(false);
        } else {
            resetMenuState();
        }
    }

    private void initTaskViews() {
        editPanel = $(R.id.rlTask);
        taskNameView = $(R.id.taskName);
        taskCloseButton = $(R.id.taskClose);
        taskCloseButton.setOnClickListener(v -> exitFullScreen(v));

        // The view model is scoped to this activity, so it survives configuration changes.
        // Observing with this as the lifecycle owner stops updates once the activity is destroyed.
        taskViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TaskViewModel.class);
        taskViewModel.getStatus().observe(this, this::updateTaskBar);
    }

    private void updateTaskBar(String s) {
        Task2 task = taskViewModel.getCurrentTask();
        if (task == null) {
            editPanel.setVisibility(View.GONE);
        } else {
            editPanel.setVisibility(View.VISIBLE);
            taskNameView.setText(task.getName());
            View loadingView = $(R.id.taskLoading);
            // Both sides come from the same string resource, so the spinner check works in any
            // locale.
            if (task.getName().equals(getString(R.string.vemultitrack_asr_ing))) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
            taskCloseButton.setVisibility(task.canClose() ? View.VISIBLE : View.GONE);
        }
    }

    private void layoutThemeItems() {
        int rbId = R.id.rb_theme;
        // Measuring with 0, 0 (UNSPECIFIED) yields the button's natural width even before the
        // first layout pass.
        $(rbId).measure(0, 0);
        int itemWidth = $(rbId).getMeasuredWidth();
        int total = CoreUtils.getMetrics(this).widthPixels;
        // Splits the width the 13 items leave over into 14 gaps. With 1080 px and 72 px items,
        // (1080 - 936) / 14 = 10. The value handed on is never below 4dp in pixels.
        int perMargin = (total - 13 * itemWidth) / 14;
        perMargin = TimeUtils.fitMargin(13, itemWidth, 0, Math.max(CoreUtils.dip2px(this, 4), perMargin));
        ViewGroup parent = (ViewGroup) $(rbId).getParent();
        if (parent != null && parent.getChildCount() > 0) {
            View v = parent.getChildAt(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            // The first child gets no left margin and every later child gets perMargin, so gaps
            // fall only between items.
            params.setMargins(0, 0, 0, 0);
            v.setLayoutParams(params);
            int count = parent.getChildCount();
            for (int i = 1; i < count; i++) {
                v = parent.getChildAt(i);
                params = (LinearLayout.LayoutParams) v.getLayoutParams();
                params.setMargins(perMargin, 0, 0, 0);
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * Moves the selected item without changing its length, using the copy's old start and end.
     * With old 2000..5000 and the playhead at 3000, isStart gives 3000..6000. The other branch
     * ends the item at the playhead, giving 0..3000.
     */
    private void trimDataStart(boolean isStart) {
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) return;

        TimeDataInfo<Object> old = currentData.copy();
        paramHandler.saveStepWithType(currentData.getType());
        int start = old.getOldStart();
        int end = old.getOldEnd();
        if (isStart) {
            int duration = start - getCurrentPosition();
            start -= duration;
            end -= duration;
        } else {
            int curTime = getCurrentPosition();
            // The playhead must be at least 100 past the item's current start, otherwise nothing
            // is changed.
            if (curTime < currentData.getTimelineStart() + 100) {
                return;
            }
            int duration = curTime - end;
            start += duration;
            end += duration;
        }
        // ret[0] and ret[1] are the corrected timeline start and end. ret[2] and ret[3] are the
        // left and right of the drawn rect.
        int[] ret = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), start, end);
        currentData.setTimeLine(ret[0], ret[1]);
        // The row is set by level. Level 2 with a rowHeight of 40 gives top 80 and bottom 120.
        currentData.setShowRectF(ret[2], currentData.getLevel() * UiSizeConfig.rowHeight, ret[3], (currentData.getLevel() + 1) * UiSizeConfig.rowHeight);
        currentData.apply(true);

        saveDraftStep(currentData.getType());
        dataGroupView.invalidate();
        // Warns when the corrected item no longer covers the playhead, since judgmentCorrect may
        // have moved it away from the requested time.
        if (isStart) {
            if (currentData.getTimelineStart() > getCurrentPosition()) {
                onToast(R.string.vemultitrack_fast_positioning_toast);
            }
        } else {
            if (currentData.getTimelineEnd() < getCurrentPosition()) {
                onToast(R.string.vemultitrack_fast_positioning_toast);
            }
        }
        dataTimeLineView.invalidate();
        setEditing(true);
    }

    /**
     * When isEnd is true the start is moved to the playhead and the end kept. When it is false the
     * end is moved to the playhead and the start kept. Each branch leaves at least 100 between the
     * kept edge and the playhead, or returns untouched.
     */
    private void trimDataEnd(boolean isEnd) {

        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) return;
        paramHandler.saveStepWithType(currentData.getType());
        int[] ret;
        if (isEnd) {
            /**
             * 左边裁剪
             */
            int curTime = getCurrentPosition();
            if (curTime >= currentData.getTimelineEnd() - 100) {
                return;
            }
            int end = currentData.getTimelineEnd();
            ret = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), curTime, end);
        } else {
            /**
             * 右边裁剪
             */
            int curTime = getCurrentPosition();
            if (curTime < currentData.getTimelineStart() + 100) {
                return;
            }
            int start = currentData.getTimelineStart();
            ret = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), start, curTime);
        }
        currentData.setTimeLine(ret[0], ret[1]);
        currentData.setShowRectF(ret[2], currentData.getLevel() * UiSizeConfig.rowHeight, ret[3], (currentData.getLevel() + 1) * UiSizeConfig.rowHeight);
        currentData.apply(false);
        saveDraftStep(currentData.getType());
        dataGroupView.invalidate();
        if (isEnd) {
            if (currentData.getTimelineStart() > getCurrentPosition()) {
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        } else {
            if (currentData.getTimelineEnd() < getCurrentPosition()) {
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        }

        // Here the timeline view is only repainted outside deluxeMode.
        if (!deluxeMode) {
            dataTimeLineView.invalidate();
        }

        setEditing(true);
    }


    /**
     * Ignored while the menu fragment is open. Playback is paused before the picker opens. The
     * limit passed is 99 minus the current scene count, so 10 scenes allow 89 more.
     */
    private void onAddMediaClick() {
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) return;

        onVideoPause();
        if (booksMode) {
            menuController.showBooksStyle();
        } else {
            activityResultHelper.selectMedia(this, uiConfig, getSceneNum(), 99 - sceneList.size());
        }
    }


    /**
     * The audio separation toggle (the menu's separate-audio button) of the selected clip, as
     * PadEditActivity's twin has it: step 5 the selected picture-in-picture, step 1 the current
     * scene. Separating copies the clip's sound to a sound track over its span and mutes the clip;
     * restoring gives the clip the volume its VideoOb kept.
     */
    private void openAnimationPanel() {
        int step = paramHandler.getStep();
        MediaObject media;
        int[] range;
        if (step == 5) {
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            if (timeData == null) {
                return;
            }
            media = paramHandler.getCollage(timeData.getIndex()).getMediaObject();
            range = new int[]{TimeUtils.toTimeUnit(media.getTrimStart()), TimeUtils.toTimeUnit(media.getTrimEnd())};
        } else if (step == 1) {
            media = getCurrentScene().getAllMedia().get(0);
            range = getSceneTimeRange(currentIndex);
        } else {
            saveDraftStep(step);
            return;
        }
        VideoOb videoOb = (VideoOb) media.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(media.getMediaPath());
            media.setTag(videoOb);
        }
        if (videoOb.isAudioSeparate()) {
            addUndo(getString(R.string.edit_menu_audio_restore), step);
            videoOb.setAudioSeparate(false);
            media.setMixFactor(videoOb.getMixFactor());
        } else {
            addUndo(getString(R.string.edit_menu_audio_separate), step);
            addSoundInfo(media, range[0], range[1]);
            videoOb.setAudioSeparate(true);
            media.setMixFactor(0);
            setEditing(false);
        }
        saveDraftStep(step);
    }

    /**
     * The new sound is only auto-selected when paramHandler.getStep() is 1 and deluxeMode is off.
     */
    private void addSoundInfo(MediaObject media, int mediaType, int returnType) {
        SoundInfo soundInfo = activityResultHelper.createSoundInfo(media, mediaType, returnType);
        paramHandler.addMusic(soundInfo, true);
        if (paramHandler.getStep() == 1 && !deluxeMode) {
            editMenuFragment.onMenuSelected(2);
            paramHandler.setStep(4);
            selectById(soundInfo.getId());
        }
    }


    private void showNoviceTutorial() {
        if (noviceTutorialFragment == null) {
            noviceTutorialFragment = NoviceTutorialFragment.newInstance();
            noviceTutorialFragment.setOnCloseListener(this::hideTutorial);
        }

        // The same fragment instance is removed first so it is never added twice.
        // commitAllowingStateLoss avoids an exception after state is saved, but the change may be
        // lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().remove(noviceTutorialFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rlNovice, noviceTutorialFragment)
                .show(noviceTutorialFragment)
                .commitAllowingStateLoss();
    }


    /**
     * Only the first entry of "album_result" is used. The new media is clipped to the shorter of
     * the old clip and its own length: old 5 s and new 3 s give 0..3 s.
     */
    private void handleReplaceResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            paramHandler.saveStep(getString(R.string.edit_menu_replace), 5);
            ArrayList<MediaObject> mediaObjects = data.getParcelableArrayListExtra("album_result");
            if (mediaObjects != null) {
                MediaObject newMedia = mediaObjects.get(0);
                if (newMedia == null)
                    return;
                CollageInfo collageInfo = paramHandler.getCollage(dataGroupView.getCurrentData().getIndex());
                MediaObject oldMedia = collageInfo.getMediaObject();
                collageInfo.setAddTextOriginalImageUrl(newMedia.getMediaPath());
                applyMediaTransition(newMedia, oldMedia, true);
                DataManager.removeCollage(virtualVideo, collageInfo);
                newMedia.setTimeRange(0, Math.min(oldMedia.getDuration(), newMedia.getIntrinsicDuration()));
                if (newMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    newMedia.setClearImageDefaultAnimation(true);
                }
                // Start and end are read before setMedia so the collage keeps its original place
                // on the timeline.
                long start = collageInfo.getStart();
                long end = collageInfo.getEnd();
                collageInfo.setMedia(newMedia, null);
                collageInfo.updateLineTime(TimeUtils.toIntTime(start), TimeUtils.toIntTime(end));
                collageInfo.getMediaObject().refresh();
                VideoSceneUtils.upsertCollage(paramHandler, collageInfo, virtualVideo);

                CollageThumbnailManager.getInstance().loadCollage(this, paramHandler.getCollages(), dataGroupView.getCurrentData().getIndex(), () -> refreshTrackView());
                VideoSceneUtils.updatePipsForCollage(paramHandler.getEffects(), newMedia, collageInfo, virtualVideo);
                editMenuFragment.setCollageInfo(collageInfo);
            }
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            menuController.setEditorDragPipMode(index);
            paramHandler.saveDraft(5);
        }
    }


    private void showCollageMenu(CollageInfo collageInfo) {
        if (collageInfo == null) return;
        new ReverseMediaHelper(this).chooseReverseMedia(collageInfo.getMediaObject(), media -> {
            replaceCollageMedia(collageInfo, media);
        });
    }

    /**
     * The cover button: the draft saved in full, at whose end the cover editing opens (the draft
     * listener's onEnd), its cover coming back through onCoverResult.
     */
    final void saveDraftForCover() {
        exportSelect = ExportSelect.EDIT_COVER;
        DraftManager.getInstance().onSaveDraftAllCompulsory();
    }

    final void captureDraftCover() {
        MediaCoverInfo coverInfo = paramHandler.getCoverInfo();
        // No cover is captured when there is no cover info or when isChange() reports true.
        if (coverInfo == null || coverInfo.isChange()) {
            return;
        }
        DraftManager.getInstance().execute(new RunnablePriority(5, () -> DraftManager.getInstance().captureCover()));
    }

    /**
     * Every case runs on the handler's thread. The MSG_ ids only need to be distinct from each
     * other.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_SEEK:
                updateSeekPosition(getCurrentPosition());

                break;
            case MSG_CLEAR_TIP:
                hintView.setVisibility(View.GONE);
                break;
            case MSG_PREPARE:
                hideLoading();
                setEditing(true);
                break;
            case MSG_FREEZE_FRAME_READY:
                // msg.obj carries the captured frame's image path. An empty path only dismisses
                // the loading state.
                String imgPath = (String) msg.obj;
                if (!TextUtils.isEmpty(imgPath)) {
                    int index = getCurrentIndex();
                    // Copied before the split so the frame can reuse the clip's original
                    // placement.
                    MediaObject oldMedia = sceneList.get(index).getAllMedia().get(0).copy();

                    // The undo step is recorded before the scene list changes.
                    addUndo(getString(R.string.edit_menu_freeze), 37);
                    if (splitClipAtPosition(null, false, true)) {
                        MediaObject image = VideoSceneUtils.createImageMedia(imgPath);
                        if (image != null) {
                            Scene sc = VirtualVideo.createScene();
                            sc.addMedia(image);
                            // After a successful split the frame goes between the two halves at
                            // index + 1.
                            sceneList.add(index + 1, sc);
                            thumbNailGroup.addScene(index + 1, sc);
                            if (paramHandler.getStep() != 6) {
                                showMenuFragment();
                            }
                            int times[] = getSceneTimeRange(index + 1);
                            paramHandler.applyTransition(times[0], totalDuration, TimeUtils.s2ms(image.getDuration()));

                            ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                            // The effect is given a range of 0, 0 before it is attached to the
                            // frame image.
                            currentEffect.setTimelineRange(0, 0);
                            effectInfos.add(currentEffect);
                            image.setEffectInfos(effectInfos);
                            if (!oldMedia.isShowByRectF()) {
                                image.setShowPointFs(oldMedia.getLt(), oldMedia.getRt(), oldMedia.getLb(), oldMedia.getRb());
                            } else {
                                image.setShowRectF(oldMedia.getShowRectF());
                            }

                            freezeFrameAdded = true;
                            setEditing(true);
                            seekAndRefresh(times[0]);
                        } else {
                            thumbNailGroup.refreshView();
                            onToast(getString(R.string.error_freeze_failure));
                        }
                        saveDraftStep(1);
                    } else if (index >= 0 && index < sceneList.size()) {
                        MediaObject image = VideoSceneUtils.createImageMedia(imgPath);
                        if (image != null) {
                            Scene sc = VirtualVideo.createScene();
                            // Read before insertion, so these are the times of the original scene.
                            int[] times = getSceneTimeRange(index);
                            sc.addMedia(image);
                            int position = getCurrentPosition();
                            if (Math.abs(position - times[0]) < 100) {
                                sceneList.add(index, sc);
                                thumbNailGroup.addScene(index, sc);
                                // From here on index holds a time, not a scene index. For a scene
                                // at 2000..5000 with the playhead at 2050, the frame is inserted
                                // before it and playback seeks to 2000.
                                index = times[0];

                            } else {
                                sceneList.add(index + 1, sc);
                                thumbNailGroup.addScene(index + 1, sc);
                                index = times[1];
                            }
                            if (paramHandler.getStep() != 6) {
                                showMenuFragment();
                            }
                            paramHandler.applyTransition(index, totalDuration, TimeUtils.s2ms(image.getDuration()));
                            ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                            currentEffect.setTimelineRange(0, 0);
                            effectInfos.add(currentEffect);
                            image.setEffectInfos(effectInfos);
                            if (!oldMedia.isShowByRectF()) {
                                image.setShowPointFs(oldMedia.getLt(), oldMedia.getRt(), oldMedia.getLb(), oldMedia.getRb());
                            } else {
                                image.setShowRectF(oldMedia.getShowRectF());
                            }

                            setEditing(true);
                            seekAndRefresh(index);
                        } else {
                            onToast(getString(R.string.error_freeze_failure));
                        }
                        saveDraftStep(1);
                    }
                }
                hideLoading();
                break;
            case MSG_CHANGE_EFFECT:
                fullScreenLayout.setVisibility(View.GONE);
                break;
            case MSG_CLEAR_TOP_PROMPT:
                final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.top_out);
                promptText.startAnimation(animation2);
                animation2.setAnimationListener(new Animation.AnimationListener() {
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
                break;
            case MSG_REFRESH_HINT_BTN:
                if (deluxeMode) {
                    if (dataMenuLayout.getVisibility() == View.VISIBLE) {
                        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                        // 0 is used as the id when nothing is selected, so the selection is
                        // restored after start rebuilds the view.
                        int id = dataInfo != null ? dataInfo.getId() : 0;
                        dataGroupView.start(paramHandler, null);
                        dataGroupView.setSelectId(id);
                    }
                }

                break;
            case MSG_COVER_PIC:

                if (thumbNailGroup != null) {
                    thumbNailGroup.freshCoverBitmap();
                }
                break;
            case MSG_CAPTURE_COVER:

                captureDraftCover();
                break;
            case MSG_CHECK_POSITION:

                if (paramHandler.getClippedStickers().size() > 0) {
                    com.pelvovik.utils.face.FaceStickerManager.getInstance().refreshData();
                }
                break;

            case MSG_TRIM_SOUNDS:
                trimSoundsToTimeline();
                break;
        }
    }



    /**
     * Sounds running past the end of the last scene are cut to that end, and their start is kept.
     * With the video ending at 10000, a sound at 8000..12000 becomes 8000..10000. The width is
     * only updated when a sound changed.
     */
    private void trimSoundsToTimeline() {
        ArrayList<SoundInfo> sounds = paramHandler.getAllSounds();
        int len = sounds.size();
        int duration = getSceneTimeRange(sceneList.size()-1)[1];
        boolean updated = false;
        for (int i = 0; i < len; i++) {
            SoundInfo si = sounds.get(i);
            if (si.getEnd() > duration) {
                si.setTrimTime(si.getStart(), duration);
                si.setLineTime(si.getStart(), duration);
                updated = true;
            }
        }

        if(updated){
            updateTimelineWidth(duration);
        }
    }

    private ShortVideoInfoImp loadTemplate(TemplateInfo info) {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Float division: 1080 / 1920 gives 0.5625. A height of 0 yields Infinity or NaN instead
        // of throwing.
        aspectRatio = info.getWidth() * 1.0f / info.getHeight();
        totalDuration = TimeUtils.s2ms(info.getDuration());
        ShortVideoInfoImp shortInfoImp = info.getShortInfoImp();
        shortInfoImp.setTemplate(true);
        shortInfoImp.setBackupRecover(true);
        sceneList.addAll(shortInfoImp.getSceneList());
        paramHandler.applyShortVideoInfo(shortInfoImp);
        paramHandler.setDuration(TimeUtils.s2ms(info.getDuration()));
        paramHandler.setProportion(aspectRatio);
        paramHandler.setDuration(totalDuration);
        DraftManager.getInstance().setShortInfo(shortInfoImp);
        shortInfoImp.moveToDraft(this);
        shortInfoImp.restoreData(this);
        return shortInfoImp;
    }

    private void initAudioViews() {
        audioView = $(R.id.audio);
        audioLineView = $(R.id.audioLine);
        keyframeButton = $(R.id.btn_keyframe);
        bottomBar = $(R.id.xiaobtn);
        if (deluxeMode) {
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
        }
    }


    /**
     * The sound travels in a static field, not in the intent. startEditWithExample leaves that
     * field as it was.
     */
    public static void startEdit(Activity activity, ArrayList<Scene> scenes, SoundInfo soundInfo, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putExtra("example_import", false);
        intent.putExtra("example_export", false);
        AbstractEditActivity.soundInfo = soundInfo;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    public static void startEditWithExample(Activity activity, boolean exampleImport, boolean exampleExport, ArrayList<Scene> scenes, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putExtra("example_import", exampleImport);
        intent.putExtra("example_export", exampleExport);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void showSceneMenu(Scene oldScene) {
        // The menu opens only when currentIndex is a valid scene index.
        if (currentIndex >= 0 && currentIndex < sceneList.size()) {
            new ReverseMediaHelper(this).chooseReverseScene(oldScene, newScene -> {
                replaceSceneSettings(oldScene, newScene);
            });
        }
    }

    /**
     * Refreshes the edit buttons for the selected timeline item at a playhead position in ms. The
     * position branches run first; the neighbour-bound check at the end then overrides the
     * left-trim, left-move, right-elongate and extra buttons, so the last assignment wins.
     */
    private void updateButtonStates(int position, TimeDataInfo data2Edit) {
        int start = data2Edit.getTimelineStart();
        int end = data2Edit.getTimelineEnd();
        int type = data2Edit.getType();
        if (position < start) {
            //在timeline的左侧
            clipMenuLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            if (type == 5) {
                CollageInfo collage = (CollageInfo) data2Edit.getData();
                // Left trim is only offered when something has already been trimmed off the front.
                leftTrimButton.setEnabled(collage.getMediaObject().getTrimStart() != 0.0F);
            } else if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo info = (SoundInfo) data2Edit.getData();
                leftTrimButton.setEnabled(info.getTrimStart() != 0);
            }
        } else if (position > end) {//在timeline的右侧
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);

            if (type == 5) {
                CollageInfo collage = (CollageInfo) data2Edit.getData();
                if (collage.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {//视频
                    // The button stays enabled unless trimEnd already sits at the source's
                    // intrinsic duration, within a tolerance of -0.002/+0.001 that absorbs float
                    // rounding. With a duration of 10.0, a trimEnd of 9.999 disables it and 9.99
                    // enables it. Non-video type 5 media leave the button unchanged.
                    rightElongateButton.setEnabled(!(collage.getMediaObject().getTrimEnd() >= collage.getMediaObject().getIntrinsicDuration() - 0.002) || !(collage.getMediaObject().getTrimEnd() <= collage.getMediaObject().getIntrinsicDuration() + 0.001));
                }
            } else if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo info = (SoundInfo) data2Edit.getData();
                // trimEnd is compared against intrinsicDuration * 1000, so the two are in
                // different units (ms against seconds). A duration of 3.5 gives 3500, and a
                // trimEnd of 3500 or more disables elongation.
                rightElongateButton.setEnabled(!(info.getTrimEnd() >= info.getIntrinsicDuration() * 1000.0F));
            }
        } else if (position == start || position == end) {//在timeline的位置等于start和end
            leftSplitButton.setEnabled(false);
            midSplitButton.setEnabled(false);
            moveRightButton.setEnabled(false);
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        } else if (position < start + 100) {//在start+100左侧
            leftSplitButton.setEnabled(true);
            midSplitButton.setEnabled(false);
            moveRightButton.setEnabled(false);
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        } else if (position > end - 100) {//在end-100右侧
            leftSplitButton.setEnabled(false);
            midSplitButton.setEnabled(false);
            moveRightButton.setEnabled(true);
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        } else {
            leftSplitButton.setEnabled(true);
            midSplitButton.setEnabled(true);
            moveRightButton.setEnabled(true);
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        }


        // Enable the buttons only within the bounds of the neighbouring items
        int[] near = dataGroupView.getNear(dataGroupView.getIndex(), totalDuration);
        if (position >= near[0]) {
            leftTrimButton.setEnabled(true);
            leftMoveButton.setEnabled(true);

            if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo info = (SoundInfo) data2Edit.getData();
                // The trim-based rule is re-applied only for sound items that carry music. Other
                // items keep the plain enable from the line above.
                if (info.getMusic() != null)
                    leftTrimButton.setEnabled(info.getTrimStart() != 0);
            }
        } else {
            leftTrimButton.setEnabled(false);
            leftMoveButton.setEnabled(false);
        }

        if (position <= near[1]) {
            rightElongateButton.setEnabled(true);
            extraButton.setEnabled(true);

            if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo info = (SoundInfo) data2Edit.getData();
                if (info.getMusic() != null)
                    rightElongateButton.setEnabled(!(info.getTrimEnd() >= info.getIntrinsicDuration() * 1000.0F));
            }
        } else {
            rightElongateButton.setEnabled(false);
            extraButton.setEnabled(false);
        }
    }

    /**
     * 设置数据轨道相关控件
     */
    private void initViews() {
        thumbScrollView = $(R.id.hsv_timeline);
        bottomLayout = $(R.id.rl_timeline);
        timelineView = $(R.id.timeline);

        centerlineView = $(R.id.center_line);

        thumbNailGroup = $(R.id.thumbnail);
        dataTimeLineView = $(R.id.dataline);
        dataGroupView = $(R.id.data_group);
        dataGroupView.setBtnKeyframe(keyframeButton);
        int keyframeAddIcon = R.drawable.ic_keyframe_add;
        int keyframeDeleteIcon = R.drawable.ic_keyframe_delete;
        dataGroupView.setKeyFrame(keyframeAddIcon, keyframeDeleteIcon);
        if (deluxeMode) {
            bottomLayout2.setVisibility(View.GONE);
        }
        audioView.setParamHandler(paramHandler);
        audioLineView.setParamHandler(paramHandler);
        dataTimeLineView.setParamHandler(paramHandler);
        // The last position is reset before the first width calculation, so the timeline starts
        // sized to the total duration.
        lastPosition = 0;
        updateTimelineWidth(totalDuration);
        dataTimeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void onClick() {
                showMenuFragment();
            }

            @Override
            public void onClickPIP(TimeDataInfo data2Edit) {
                Log.e(tag, "onClickPIP: " + data2Edit);
                // Every PIP tap re-arms click handling, whichever mode is active.
                ignoreClick = false;
                if (deluxeMode) {
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    onClickMenu($(R.id.rb_pip));
                    onTimeLineSelected(data2Edit);
                } else {
                    // An open menu fragment is closed before switching, and the edit menu fragment
                    // is created lazily on first use.
                    if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE)
                        closeMenuAnimated();

                    if (editMenuFragment == null)
                        editMenuFragment = menuController.getEditMenuFragment();

                    int type = data2Edit.getType();
                    // The item is selected before the menu bar is hidden and playback paused, so
                    // the menu chosen below sees the new selection.
                    onTimeLineSelected(data2Edit);
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    menuController.setEditMenuVisible(true);
                    captionHelper.clearSelection();
                    lastClickTime = 0L;
                    if (!deluxeMode) {
                        animateMenuHeight(false);
                    } else {
                        bottomLayout2.setVisibility(View.VISIBLE);
                    }
                    dragMediaView.setVisibility(View.GONE);
                    $(R.id.drag_pip).setVisibility(View.GONE);
                    if (type == 3 || type == 31 || type == 3002 || type == 3001 || type == 30) {
                        // Type 31 stickers with sticker type 1 go to the effect mode instead of
                        // the sticker menu.
                        if (type == 31 && ((StickerInfo) data2Edit.getData()).getStickerType() == 1) {
                            enterEffectMode();
                        } else {
                            showStickerMenu();
                        }
                    } else if (type == 7) {
                        showFilterMenu();
                    } else if (type == 35) {
                        showFilterMenu();
                    } else if (type == 6) {
                        enterEffectMode();
                    } else if (type == 4 || type == 32 || type == 33 || type == 34 || type == 300) {
                        showAudioMenu();
                    } else if (type == 5) {
                        showPipMenu();
                    } else if (type == 9 || type == 999) {
                        showMosaicMenu();
                    } else if (type == 12) {
                        enterDoodleMode();
                    } else if (type == 16) {
                        paramHandler.setStep(16);
                        editMenuFragment.onMenuSelected(12);
                        refreshTimeline();
                    }
                    // Starts the data group on the tapped item only after its menu has been
                    // chosen.
                    dataGroupView.start(paramHandler, data2Edit);
                }
                // Runs in both modes so the tapped item is always marked as selected.
                dataGroupView.setSelectId(data2Edit.getId());
            }
        });

        thumbNailGroup.setBtnKeyframe(keyframeButton);
        thumbNailGroup.setKeyFrame(keyframeAddIcon, keyframeDeleteIcon);
        thumbNailGroup.setSceneList(sceneList);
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
                AbstractEditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PositionListener listener) {
                AbstractEditActivity.this.unregisterPositionListener(listener);
            }
        });
        centerlineView.setListener(() -> onAddMediaClick());
        thumbScrollView.setScrollViewListener(new TripleBoolCallback() {
            int lastScrollX = 0;
            @Override
            public void onScroll(int scrollX, boolean isMe, boolean isEnd) {
                // Repeated events with an unchanged X are dropped, but an end event always passes
                // so the final position is handled. lastScrollX is updated before the
                // dialogShowing check, so events ignored while that flag is false still count as
                // seen.
                if (lastScrollX == scrollX && !isEnd)
                    return;
                lastScrollX = scrollX;
                if (!dialogShowing)
                    return;
                // A user-driven scroll locks touch and pauses playback. Programmatic scrolls only
                // report to the analyzer.
                if (isMe) {
                    setDragMode(false);
                    onVideoPause();
                } else {
                    AnalyzerManager.getInstance().seekScroll(isEnd);
                }

                int timeMs = thumbScrollView.getProgress();//当前拖动的进度

                // hasPlayedNearCurrent is consumed here: while it is set, exactly one scroll event
                // skips seeking and then clears it.
                if (!isPlaying() && !hasPlayedNearCurrent) {
                    if (handler != null) {
                        // Any pending refresh is cancelled first so only the latest one runs. On
                        // the final scroll event the refresh is deferred by 50 ms after the seek;
                        // during the drag it runs straight after each seek.
                        handler.removeCallbacks(refreshRunnable);
                    }

                    if (isEnd) {
                        if (handler != null) {
                            handler.postDelayed(refreshRunnable, 50L);
                        }
                        seekTo(timeMs);
                    } else {
                        seekTo(timeMs);
                        refreshPreview();
                    }

                    reloadThumbnails(isEnd);
                } else hasPlayedNearCurrent = false;
                // The position display follows the scroll only while paused; during playback the
                // player drives it.
                if (!isPlaying()) {
                    updateSeekPosition(timeMs);
                }

                if (paramHandler.getStep() == 1) {
                    if (paramHandler.getEndingMedia() == null || (currentIndex < sceneList.size() - 1)) {
                        showClipSplitBar();
                    }
                } else {
                    onTimeLineSelected(dataGroupView.getCurrentData());
                }
            }
        });

        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onVideoPause();
                showMenuFragment();
                return false;
            }
        });

        ((EditZoomRelativeLayout) $(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            TimeDataInfo zoomData;
            int startPosition = 0;
            float startScale = 1.0F;

            @Override
            public void onDown() {
                onVideoPause();
                // Scale and position are captured at gesture start so that onZoom scales relative
                // to them instead of compounding on every event. The view is re-seeked to the same
                // time afterwards.
                startScale = UiSizeConfig.scale;
                startPosition = getCurrentPosition();
                if (deluxeMode)
                    handleDataClick(-1, 0, -1);

                zoomData = dataGroupView.getCurrentData();
            }

            @Override
            public void onZoom(double scale) {
                // Scale is clamped to the range 0.1 - 15
                UiSizeConfig.setScale(Math.max(0.1F, Math.min(15.0F, (float) (startScale * scale))));
                thumbNailGroup.zoomChange();

                updateTimelineWidth(totalDuration);
                seekAndRefresh(startPosition);
                refreshAndStart(false);
                // Re-applies the selection captured in onDown after the timeline has been rebuilt.
                if (!deluxeMode && zoomData != null) {
                    dataGroupView.setSelectId(zoomData.getId());
                }
            }

            @Override
            public void onUp() {
                thumbNailGroup.sortEnd();
                if (paramHandler.getStep() != 8)
                    thumbNailGroup.setHideHandle(false);
            }

            @Override
            public void onSingleDown() {
                handleDataClick(-1, 0, -1);
            }
        });
        thumbNailGroup.setListener(new ThumbListener(this));

        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {

            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public int getDuration() {
                return totalDuration;
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public int getXiaoBtnH() {
                return smallButtonBar.getHeight();
            }

            @Override
            public void maxLevel(boolean isMax) {
                centerlineView.setLevel(isMax);
            }

            @Override
            public void changeWidth(int width) {//ms
                // Width in px = ceil(seconds / scale * trackIconWidth) plus one screen width. For
                // example, 5000 ms at scale 1 with trackIconWidth 100 on a 1080 px screen gives
                // 500 + 1080 = 1580.
                int width2 = (int) Math.ceil(TimeUtils.toSeconds(width) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth) + CoreUtils.getMetrics(AbstractEditActivity.this).widthPixels;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout2.getLayoutParams();
                layoutParams.width = width2;
                bottomLayout2.setLayoutParams(layoutParams);
            }

            @Override
            public void onSeekTo(int timeMs, boolean isMe) {
                if (isMe) {
                    seekAndRefresh(timeMs);
                } else {
                    seekTo(timeMs);
                }
                reloadThumbnails(true);
            }

            @Override
            public void onMaxTime(int timeMs) {
                // The reported maximum time replaces the stored last position and resizes the
                // timeline to it.
                lastPosition = timeMs;
                updateTimelineWidth(timeMs);
            }

            @Override
            public void onFastMove() {
                // This is the inverse of the width formula. A scrollX of 250 with trackIconWidth
                // 100 and scale 2 gives 5 s, shown as 5000 ms.
                int time = TimeUtils.toMillis(thumbScrollView.getScrollX() * 1.0F / UiSizeConfig.trackIconWidth * UiSizeConfig.scale);
                String s = getTime(time) + "/" + getTime(totalDuration);
                timeText.setText(s);
            }

            @Override
            public void onChangeLevel() {
                if (paramHandler.getStep() == 5) {
                    paramHandler.applyCurrentStep(getCurrentPosition());
                }
                videoView.refresh();
            }

            @Override
            public void onIndex(int index, int startX, int endX) {
                ignoreClick = false;
                handleDataClick(index, startX, endX);
                if (editMenuFragment != null)
                    editMenuFragment.onGetPosition(getCurrentPosition());
            }

            @Override
            public void setIndex(int index) {
                // Only index -1 triggers this call; other indices are ignored here.
                if (index == -1) {
                    captionHelper.clearSelection();
                }
            }

            @Override
            public void onUp(int timeMs) {
                int type = paramHandler.getStep();
                // Set on every finger-up, before any early return below.
                exporting = true;
                int timeMs2 = getCurrentPosition();
                updateSeekPosition(timeMs2);
                // A negative timeMs skips the per-type handling and only refreshes the split
                // buttons or the selection.
                if (timeMs >= 0) {
                    if (type == 3) {
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        if (data != null && data.getType() == 30) {
                            captionHelper.onGetPosition(getCurrentPosition());
                        }
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 4) {
                        seekWithPause(false, timeMs);
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 12) {
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 5) {
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 16) {
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 6 || type == 7) {
                        // A FilterInfo must refresh its config before its pip is pushed to the
                        // video. An ExtEffectInfo is pushed as is. Any other pip is left untouched
                        // before the item is reselected.
                        IPip filterInfo = getPip();
                        if (filterInfo instanceof FilterInfo) {
                            ((FilterInfo) filterInfo).updateConfig();
                            virtualVideo.updatePip(filterInfo.getPip(), true);
                        } else if (filterInfo instanceof ExtEffectInfo) {
                            virtualVideo.updatePip((ExtEffectInfo) filterInfo, true);
                        }
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else {
                        // Types without their own branch hand the release time to the parameter
                        // handler and then fall through to the button or selection refresh.
                        paramHandler.applyCurrentStep(timeMs);
                    }
                }

                if (paramHandler.getStep() == 1) {
                    showClipSplitBar();
                } else {
                    onTimeLineSelected(dataGroupView.getCurrentData());
                }
            }

            @Override
            public void saveDraft(int time) {
                saveDraftStep(time);
            }

            @Override
            public void saveStep(int step) {
                paramHandler.saveStepWithType(step);
            }

            @Override
            public void onChangeTrim(boolean isEnd) {
                dataTimeLineView.invalidate();
            }

            @Override
            public void onHandle(boolean isReverse) {
            }

            @Override
            public void onEdit(TimeDataInfo data) {
                // A null item is ignored. Types other than the four below do nothing.
                if (data == null) {
                    return;
                }
                int type = data.getType();
                if (type == 30) {
                    menuController.toggleSubtitle(true);
                } else if (type == 31) {
                    menuController.editSticker();
                } else if (type == 3002) {
                    menuController.toggleSubtitle(true);
                } else if (type == 3001) {
                    menuController.showSubtitleTemplate(false);
                }

            }
        });
    }

    private void applyShortVideo(final ShortVideoInfoImp info) {
        recoverProject(info, true);
    }

    private void updatePlayerPosition(int position) {
        PlayerViewModel model = playerViewModel;
        if (model != null) {
            model.notifyPosition(position);
        }
    }

    final void seekAndRefresh(int position) {
        seekTo(position);
        onPositionChanged(position);
    }

    private void updateTemplateLabel() {
        // The export template button shows only in edit modes -1 and -2, and only when templates
        // are enabled.
        exportTemplateButton.setVisibility(
                editMode != -2
                        && editMode != -1 ? View.GONE
                        : (TemplateEntry.enableTemplate ? View.VISIBLE : View.GONE));
    }

    private void applyDraftOnPrepare() {
        DraftManager draftManager = DraftManager.getInstance();
        final ShortVideoInfoImp info = draftManager.getShortVideoInfoImp();
        // The flag is cleared on the draft before posting, so the project is rebuilt once. A null
        // draft still goes to recoverProject.
        if (info != null && info.isAfreshApply()) {
            info.setAfreshApply(false);
            previewContainer.post(() -> applyShortVideo(info));
        } else {
            recoverProject(info, false);
        }
    }

    private void handleAddMediaResult(int resultCode, Intent data) {
        // Only result code 512 or RESULT_OK with data continues. Anything else returns before an
        // undo step is recorded.
        if ((resultCode != 512 && resultCode != Activity.RESULT_OK) || data == null) {
            return;
        }
        paramHandler.setMode(0);

        // The undo step is saved before the scene list is touched, so undo returns to the list as
        // it was before the add.
        addUndo(getString(R.string.edit_menu_add_media), 36);

        ArrayList<MediaObject> addMediaList = data
                .getParcelableArrayListExtra("extra_media_list");

        if (addMediaList == null) {
            return;
        }

        int count = addMediaList.size();

        int curIndex = getCurrentIndex();

        // With a theme that has material, the thumbnail index counts the theme's foot packs too,
        // so they are subtracted and the result is clamped at 0. For example, index 5 with 2 foot
        // packs gives scene 3.
        ThemeData themeData = paramHandler.getTheme();
        if (themeData != null && themeData.getMaterial() != null) {
            curIndex -= themeData.getMaterial().getFootPackList().size();
            curIndex = Math.max(0, curIndex);
        }

        // The range is read before the index is clamped and before insertion, so it describes the
        // scene layout as it was before the add.
        int[] startAndEnd = getSceneTimeRange(curIndex);

        // Total length before insertion, passed with the added length so the handler can shift
        // later items.
        int lastDur = totalDuration;
        // An index outside the list means "append at the end".
        if (curIndex < 0 || curIndex >= sceneList.size()) {
            curIndex = sceneList.size();
        }

        int addDur = 0;

        ArrayList<Scene> add = new ArrayList<>();

        // When getEndingMedia() returns non-null or the index is past the end, the new scenes go at curIndex;
        // otherwise they go right after the current scene. With 5 scenes and curIndex 2 they start
        // at 3; with curIndex 5 they are appended at 5.
        int position = paramHandler.getEndingMedia() != null || curIndex == sceneList.size() ? curIndex - 1 : curIndex;
        position++;

        for (int i = 0; i < count; i++) {
            MediaObject mediaObject = addMediaList.get(i);
            if (paramHandler.isMute()) {
                mediaObject.setMixFactor(0);
            }

            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            applySceneDefaults(scene);
            add.add(scene);
            addDur += TimeUtils.s2ms(scene.getDuration());
            // Offsetting by i keeps the picked media in their original order as one consecutive
            // run.
            sceneList.add(position + i, scene);

            int isextpic;
            // The flag comes from the intent, not from each media, so the same value and the same
            // ext-pic info apply to every added scene.
            isextpic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
            if (isextpic == 1) {
                attachVideoTag(scene.getAllMedia().get(0), isextpic, data.getParcelableExtra("extra_ext_pic_info"));
            } else {
                attachVideoTag(scene.getAllMedia().get(0), isextpic, null);
            }
        }
        thumbNailGroup.addSceneList(add, position);

        // Start time in ms of the first inserted scene. The theme callback and the completion
        // handlers seek back here.
        returnPosition = getSceneTimeRange(position)[0];
        thumbNailGroup.startLoadPicture(1);

        paramHandler.applyTransition(startAndEnd[1], lastDur, addDur);

        // Removing any queued message 28 before sending it again means repeated adds trigger one
        // refresh, not several.
        handler.removeMessages(28);
        handler.sendEmptyMessage(28);

        showMenuFragment();

        saveDraftStep(1);

        // Without a theme the timeline can refresh at once. With a theme, seeking waits until
        // ThemeManager reports onEnd.
        if (themeData == null) {
            setEditing(true);
            thumbScrollView.post(() -> restoreMode());
        } else {
            // The duration is raised ahead of the theme rebuild so the handler already sees the
            // length including the added scenes.
            paramHandler.setDuration(getDuration() + addDur);
            showLoading();

            ThemeManager.getInstance().addSceneList(add, TimeUtils.ms2s(returnPosition),
                    new ThemeManager.OnThemeCallback() {
                        private void seekToNewScene() {
                            hideLoading();
                            seekAndRefresh(returnPosition);
                        }

                        @Override
                        public EditDataHandler getParamHandler() {
                            return paramHandler;
                        }

                        @Override
                        public List<Scene> getSceneList() {
                            return sceneList;
                        }

                        @Override
                        public void onEnd() {
                            onLoadFinished();
                            onVideoPause();
                            // Posted so the seek runs after the views have handled the theme
                            // change.
                            thumbScrollView.post(() -> seekToNewScene());
                        }
                    });
        }
    }

    public static void startEdit(Activity activity, boolean isTemplate,
                                 ArrayList<Scene> sceneList, int editMode) {
        // Starts the editor without the example flag.
        startEditWithExample(activity, false, isTemplate, sceneList, editMode);
    }

    private boolean handleDoodleTouch(float x, float y, boolean openMenu) {
        if (paramHandler.getStep() != 12)
            return false;
        ArrayList<DoodleInfo> datas = paramHandler.getDoodles();
        // Walking from the end makes the last added doodle win when several overlap the touch.
        for (int i = datas.size() - 1; i >= 0; i--) {
            DoodleInfo doodle = datas.get(i);
            if (doodle.getStart() <= getCurrentPosition()
                    && doodle.getEnd() >= getCurrentPosition()) {
                RectF rectF = doodle.getShowRectF();

                Matrix matrix = new Matrix();
                // The touch point is rotated by the negative angle about the rect centre, so it
                // can be tested against the unrotated rect.
                matrix.setRotate(-doodle.getAngle(), rectF.centerX(), rectF.centerY());
                // Rects are in 0..1 preview units. A touch at (540, 960) on a 1080x1920 preview
                // maps to (0.5, 0.5).
                float[] array = {x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()};
                matrix.mapPoints(array);
                if (rectF.contains(array[0], array[1])) {
                    if (openMenu) {
                        onClickMenu($(R.id.rb_doodle));
                    }
                    onVideoPause();
                    selectById(doodle.getId());
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPreview() {
        previewFrame = $(R.id.pfl_video);
        videoView = $(R.id.vvp_video);
        previewFrame.setOnTouchListener(this::onPreviewTouch);

        virtualVideo = new VirtualVideo();
        virtualVideo.enablePIPMode(true);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            private void restoreAfterPlayback() {
                // One-shot: captions flagged with a font size are registered again and refreshed,
                // sticker animations are recovered, and then the view is refreshed once.
                if (needsCaptionRestore) {
                    needsCaptionRestore = false;

                    ArrayList<WordTemplateInfo> wordTemplateInfos = paramHandler.getWordTemplates();

                    if (wordTemplateInfos != null && wordTemplateInfos.size() > 0) {
                        for (WordTemplateInfo word : wordTemplateInfos) {
                            if (word.isFontSize()) {
                                word.registeredCaption();

                                word.getCaption().refresh(false, true);
                            }
                        }
                    }

                    ArrayList<WordInfoExt> wordInfoinfos = paramHandler.getWordExts();
                    if (wordInfoinfos != null && wordInfoinfos.size() > 0) {
                        for (WordInfoExt word : wordInfoinfos) {
                            if (word.isFontSize()) {
                                word.registeredCaption();

                                word.getCaption().refresh(false, true);
                            }
                        }
                    }

                    ArrayList<StickerInfo> stickertInfos = paramHandler.getStickers();
                    if (stickertInfos != null && stickertInfos.size() > 0) {
                        for (StickerInfo sticker : stickertInfos) {
                            sticker.recoverAnimation(virtualVideo);
                        }
                    }


                    videoView.refresh();
                }

                // The fresh-apply flag is cleared before applying, so a later prepare does not
                // apply the draft again.
                if (!isAfreshApplyPending) return;
                isAfreshApplyPending = false;

                applyDraftOnPrepare();
            }


            private void onPreviewLaidOut() {
                CommonStyleUtils.setPreviewSize(previewContainer.getWidth(), previewContainer.getHeight());

                if (editMode > 0) {
                    restoreEditMode();
                }
            }

            @Override
            public void onFrame(Bitmap bitmap) {
                new FrameSaver().save(AbstractEditActivity.this, bitmap, exportConfig);
                // The bitmap is recycled right after saving, so FrameSaver must finish with it
                // inside save().
                bitmap.recycle();
            }

            @Override
            public void onGetCurrentPosition(float current) {
                if (editMenuFragment != null) {
                    editMenuFragment.onSeekFraction(current);
                }
                AnalyzerManager.getInstance().seekScroll(true);

                // The player reports seconds. Everything below works in ms.
                int position = TimeUtils.s2ms(current);

                onPositionChanged(position);

                // Once the playhead reaches lastLevel, playback pauses. A pending seek back to
                // returnPosition runs once and is then cleared.
                if (hasSaved && position >= lastLevel) {
                    if (needsSeekOnComplete) {
                        seekAndRefresh(returnPosition);
                        needsSeekOnComplete = false;
                    }
                    onVideoPause();
                }

                thumbNailGroup.startLoadPicture(1);


                // Within 200 ms of the end counts as having played to the end.
                if (Math.abs(position - totalDuration) < 200) {
                    hasPlayedNearCurrent = true;
                }
            }

            @Override
            public void onPlayerCompletion() {
                menuController.stopAudioPlayback();
                playButton.setImageResource(R.drawable.btn_edit_play);

                if (isFullScreen) {
                    handler.removeMessages(26);
                    fullPlayButton.setImageResource(R.drawable.btn_edit_play);
                }
                if (hasSaved) {
                    // Same one-shot seek as in onGetCurrentPosition, for when playback ends before
                    // the lastLevel check fires.
                    if (needsSeekOnComplete) {
                        seekAndRefresh(returnPosition);
                        needsSeekOnComplete = false;
                    }
                    setDragMode(false);
                }
                playerViewModel.notifyCompletion();
            }

            @Override
            public boolean onPlayerError(int errCode, int what) {

                hideLoading();

                onToast("code:" + errCode + "," + what + getString(R.string.preview_error));


                // A failed prepare during a fresh apply shows the export controls again instead of
                // leaving them hidden.
                if (isAfreshApplyPending) {
                    setExportControlsVisible(true);
                }

                return true;
            }

            @Override
            public void onPlayerPrepared() {
                // totalDuration is kept in ms and set on every prepare. Later steps here rely on
                // it.
                totalDuration = TimeUtils.s2ms(videoView.getDuration());
                Log.e(tag, "onPlayerPrepared: " + totalDuration);
                scheduleResultHide();
                float previewAspectRatio = videoView.getPreviewAspectRatio();

                editMenuView.setText(getString(activityResultHelper.getRatioTextRes(previewAspectRatio)));

                // One-shot: the ratio is passed to the handler only on the first prepare after
                // allowUpdate is set.
                if (allowUpdate) {
                    allowUpdate = false;
                    float lastRatio = activityResultHelper.getRatioValue(previewAspectRatio);
                    paramHandler.setProportion(lastRatio);
                }

                // Face stickers need the video and preview sizes, which are known only after
                // prepare. This runs once per request.
                if (needsFaceDetection) {
                    needsFaceDetection = false;
                    FaceStickerManager.getInstance().init(AbstractEditActivity.this, previewContainer.getWidth(), previewContainer.getHeight(), paramHandler, virtualVideo, videoView.getVideoWidth(), videoView.getVideoHeight());

                    if (isPaused)
                        menuController.identifyScenes();
                }

                dataGroupEnabled = true;


                // Posted so the container has its laid-out size before the preview size is
                // recorded.
                previewFrame.post(() -> onPreviewLaidOut());

                restoreAfterPlayback();


                // While auto play is pending, the timeline, thumbnail and duration updates below
                // are skipped.
                if (isAutoPlayPending) return;

                paramHandler.setDuration(totalDuration);

                // A pending seek at or past the new end is pulled back to 50 ms before the end and
                // marked done with -1.
                if (pendingSeekPosition > 0
                        && pendingSeekPosition >= totalDuration) {
                    pendingSeekPosition = -1;
                    onSeekTo(totalDuration - 50, true);
                }


                CollageInfo mosaicInfo = paramHandler.getWatermark();
                if (mosaicInfo != null) {
                    // The collage media line is stretched to cover the whole timeline, in seconds.
                    mosaicInfo.fixMediaLine(0, TimeUtils.ms2s(totalDuration));
                    virtualVideo.setWatermark(mosaicInfo.getMediaObject());
                }

                updateTimelineWidth(totalDuration);
                String time = getTime(getCurrentPosition()) + "/"
                        + getTime(totalDuration);

                timeText.setText(time);

                thumbNailGroup.startLoadPicture(sceneList);

                playerViewModel.notifyPrepared();

                // Loading is dismissed here only when no fresh apply is pending and no result
                // texts exist. allowTemplate is set after the check, so a prepare where it was
                // still false leaves loading shown.
                if (!isAfreshApplyPending && allowTemplate && (resultTexts == null || resultTexts.size() == 0)) {
                    hideLoading();
                }

                allowTemplate = true;
            }
        });
        videoView.setOnSeekCompleteListener(this::onSeekComplete);
    }

    private boolean onPreviewTouch(View view, MotionEvent event) {
        // Only single-finger touches are hit-tested. Returning false leaves the event unconsumed.
        if (event.getPointerCount() == 1) {
            onEmptyClick(event.getX(), event.getY());
        }
        return false;
    }

    private void handleSoundResult(int resultCode, Intent data) {
        SoundInfo info = activityResultHelper.onMusicResult(resultCode, data, getCurrentPosition(),
                totalDuration - paramHandler.getNoneIndex());
        if (info != null) {
            paramHandler.addMusic(info, true);

            setEditing(false);
        }
    }

    private void updateTrackHeight(int height, int mode) {
        // While the deluxe menu is expanded, the timeline mode and height are left as they are.
        if (deluxeMode && editMenuFragment.hasLevel()) {
            return;
        }
        centerlineView.setMode(bottomLayout.getVisibility() == View.VISIBLE);
        centerlineView.setMode(mode);
        if (deluxeMode) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dataTimeLineView.getLayoutParams();
            // Layout params are set only when the height changes, which avoids a needless
            // relayout.
            if (layoutParams.height != height) {
                layoutParams.height = height;
                dataTimeLineView.setLayoutParams(layoutParams);
            }
        }
    }

    private boolean handleCaptionTouch(float x, float y) {
        // Hit-testing applies only in the last getEndingMedia().getDuration() of the timeline. With 10000 ms
        // total and 2.0 s duration, that starts at 8000 ms.
        if (paramHandler.getSelectedWord() != null
                && paramHandler.getEndingMedia() != null
                && getCurrentPosition() >= totalDuration
                - TimeUtils.s2ms(paramHandler.getEndingMedia()
                .getDuration())) {
            WordInfo word = paramHandler.getSelectedWord();
            RectF rectF = word.getCaptionObject()
                    .getCaptionDisplayRectF();

            Matrix matrix = new Matrix();
            matrix.setRotate(-word.getRotateAngle(), rectF.centerX(),
                    rectF.centerY());
            float[] array = {x / previewFrame.getWidth(),
                    y / previewFrame.getHeight()};
            matrix.mapPoints(array);
            if (rectF.contains(array[0], array[1])) {
                onVideoPause();
                captionHelper.selectByType(0, 14);
                return true;
            }
        }
        return false;
    }

    private boolean isSelectionOutOfRange() {
        // This also syncs currentIndex with the thumbnail selection, not just the check.
        setSelectedIndex(thumbNailGroup.getIndex());
        return currentIndex < 0
                || currentIndex >= sceneList.size();
    }

    private void showAudioMenu() {
        (editMenuFragment = menuController.getEditMenuFragment()).setMenuMode(2);
        paramHandler.setStep(4);
        // The audio menu (menu 2 pairs with step 4), its timeline built, as the sibling menus do.
        editMenuFragment.onMenuSelected(2);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_audio));
    }

    final void setSelectedIndex(int index) {
        currentIndex = index;
    }

    /**
     * Selects the picture-in-picture under a tap at the playhead (the last laid is tested first);
     * the tap is turned back by the layer's angle and taken in fractions of the preview, as its
     * show rect is.
     */
    private boolean handleTouchOnMedia(float x, float y, boolean openMenu) {
        ArrayList<CollageInfo> collages = paramHandler.getCollages();
        for (int i = collages.size() - 1; i >= 0; i--) {
            CollageInfo info = collages.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                RectF showRectF = info.getMediaObject().getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getMediaObject().getAngle(), showRectF.centerX(), showRectF.centerY());
                float[] r = new float[2];
                matrix.mapPoints(r, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (showRectF.contains(r[0], r[1])) {
                    if (openMenu) {
                        onClickMenu($(R.id.rb_pip));
                    }
                    onVideoPause();
                    selectById(info.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects the sticker under a tap at the playhead; stickers are tested in view pixels against
     * their original rect, turned back by their angle.
     */
    private boolean handleStickerTouch(float x, float y, boolean openMenu) {
        ArrayList<StickerInfo> stickers = paramHandler.getStickers();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerInfo info = stickers.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                RectF rect = info.getRectOriginal();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getRotateAngle(), rect.centerX(), rect.centerY());
                float[] r = new float[2];
                matrix.mapPoints(r, new float[]{x, y});
                if (rect.contains((int) r[0], (int) r[1])) {
                    if (openMenu) {
                        onClickMenu($(R.id.rb_sticker));
                    }
                    onVideoPause();
                    selectById(info.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects what is laid over the video under a tap: a sticker, else a caption (not while it is
     * edited), a text template or a text, in that order; texts are tested in fractions of the
     * preview, turned back by their angle.
     */
    private boolean handleTouchOnOverlay(float x, float y, boolean openMenu) {
        if (handleStickerTouch(x, y, openMenu)) {
            return true;
        }
        float[] c = new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()};
        int position = getCurrentPosition();
        ArrayList<WordInfo> words = paramHandler.getWords();
        for (int i = words.size() - 1; i >= 0; i--) {
            WordInfo info = words.get(i);
            if (info.getStart() <= position && info.getEnd() >= position && !info.getCaptionObject().isEdit()
                    && hitsTurnedRect(info.getCaptionObject().getCaptionDisplayRectF(), info.getRotateAngle(), c)) {
                return selectText(info.getId(), openMenu);
            }
        }
        ArrayList<WordTemplateInfo> wordTemplates = paramHandler.getWordTemplates();
        for (int i = wordTemplates.size() - 1; i >= 0; i--) {
            WordTemplateInfo info = wordTemplates.get(i);
            if (info.getStart() <= position && info.getEnd() >= position
                    && hitsTurnedRect(info.getShowRectF(), info.getAngle(), c)) {
                return selectText(info.getId(), openMenu);
            }
        }
        ArrayList<WordInfoExt> exts = paramHandler.getWordExts();
        for (int i = exts.size() - 1; i >= 0; i--) {
            WordInfoExt info = exts.get(i);
            if (info.getStart() <= position && info.getEnd() >= position
                    && hitsTurnedRect(info.getShowRectF(), info.getAngle(), c)) {
                return selectText(info.getId(), openMenu);
            }
        }
        return false;
    }

    private static boolean hitsTurnedRect(RectF rect, float angle, float[] point) {
        Matrix matrix = new Matrix();
        matrix.setRotate(-angle, rect.centerX(), rect.centerY());
        float[] r = new float[2];
        matrix.mapPoints(r, point);
        return rect.contains(r[0], r[1]);
    }

    private boolean selectText(int id, boolean openMenu) {
        if (openMenu) {
            onClickMenu($(R.id.rb_text));
        }
        onVideoPause();
        selectById(id);
        return true;
    }

    private boolean handleMosaicTouch(float x, float y, boolean openMenu) {
        if (paramHandler.getStep() == 9) {
            ArrayList<MOInfo> datas = paramHandler.getMosaics();
            for (int i = datas.size() - 1; i >= 0; i--) {
                MOInfo mosaic = datas.get(i);
                if (mosaic.getStart() <= getCurrentPosition()
                        && mosaic.getEnd() >= getCurrentPosition()) {
                    RectF rectF = mosaic.getShowRectF();
                    // Unlike doodles, mosaic rects are tested without rotation.
                    float[] array = {x / previewFrame.getWidth(),
                            y / previewFrame.getHeight()};
                    if (rectF.contains(array[0], array[1])) {
                        if (openMenu) {
                            onClickMenu($(R.id.rb_mosaic));
                        }
                        onVideoPause();
                        selectById(mosaic.getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void setToolIconsVisible(boolean show) {
        undoButton.setVisibility(show ? View.VISIBLE : View.GONE);
        redoButton.setVisibility(show ? View.VISIBLE : View.GONE);
        int step = paramHandler.getStep();
        // The visibility toggle applies only when getStep() is 1 or 5. Otherwise it stays hidden and
        // full screen stays available.
        if (step != 1 && step != 5) {
            visibleButton.setVisibility(View.GONE);
            fullScreenButton.setVisibility(View.VISIBLE);
        } else {
            visibleButton.setVisibility(show ? View.VISIBLE : View.GONE);
            fullScreenButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void onSeekComplete(float current) {
        // A pending refresh is dropped so the seek causes only one preview refresh.
        handler.removeCallbacks(refreshRunnable);
        refreshPreview();
    }

    private void handleDataClick(int code, int type, int id) {
         // Tool icons are shown only for type 6 with a non-negative code.
         setToolIconsVisible(type == 6 && code >= 0);

        if (editMenuFragment == null) {
            editMenuFragment = menuController.getEditMenuFragment();
        }

        thumbNailGroup.setIndex(-1);
        int previous = editMenuFragment.popLevel();
        if (previous > 0) {
            paramHandler.setStep(previous);
            setDragMode(false);
        }
        int currentStep = paramHandler.getStep();
        if (currentStep == 6) {
            menuController.setMenuIndex(type);
        }
        // A code of -1 takes the deselect path in the else branch; any other value needs a current
        // data item.
        if (code != -1) {
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            // The menu level has already been popped by this point, so returning here leaves that
            // change in place.
            if (data == null) {
                Log.e(tag, "onClickDataIndex: " + this);
                return;
            }
            if (currentStep != 4 && currentStep != 5
                    && data.isCanMove()
                    && currentStep != 6 && data.getType() != 31
            ) {

                // Compares the midpoint of the item's span with the playhead. Example: start 1000
                // and end 3000 give a midpoint of 2000, so a playhead at 1500 takes the first
                // branch and one at 2500 takes the second.
                if ((data.getTimelineEnd() - data.getTimelineStart()) / 2 + data.getTimelineStart() >= getCurrentPosition()) {
                    dataGroupView.setMove(true, false);
                } else {
                    dataGroupView.setMove(false, true);
                }

                ignoreClick = false;
                onTimeLineSelected(data);
            }
            // The item type overrides the step for the rest of this method: 12 stays 12, while
            // 3002 and 31 both become 3.
            if (type == 12) {
                currentStep = 12;
            } else if (type == 3002) {
                currentStep = 3;
            } else if (type == 31) {
                currentStep = 3;
            }
            editMenuFragment.onMenuOpen(currentStep, type);
            // This tests the item type, not the remapped step.
            if (type == 3002) {
                editMenuFragment.layoutTextButtons(data.getIsExtractWord());
                if (data.getIsExtractWord()) {
                    // Seeking 10 past the start puts the playhead inside the extracted word
                    // instead of on its first frame.
                    seekAndRefresh(data.getTimelineStart() + 10);
                }
            } else if (currentStep == 4) {
                editMenuFragment.layoutAudioButtons(type == 32 || type == 34);
            }
            if (currentStep == 5) {
                if (deluxeMode) {
                    // In deluxeMode the collage is always looked up by code. Otherwise a positive
                    // id is used first and code is only a fallback.
                    editMenuFragment.setCollageInfo(paramHandler.getCollage(code));
                    menuController.setEditorDragPipMode(code);
                } else {
                    if (id > 0) {
                        editMenuFragment.setCollageInfo(paramHandler.findCollage(id));
                        menuController.setEditorDragPipMode(paramHandler.findCollageIndex(id));
                    } else {
                        editMenuFragment.setCollageInfo(paramHandler.getCollage(code));
                        menuController.setEditorDragPipMode(code);
                    }
                }
            } else if (currentStep == 3002) {
                WordInfoExt wordInfoExt = (WordInfoExt) data.getData();
                editMenuFragment.setTextBindingLabel(wordInfoExt.isBindScene());
            } else if (currentStep == 12) {
                captionHelper.selectByType(data.getIndex(), currentStep);
            } else if (currentStep == 3001) {
                WordTemplateInfo wordInfoExt = (WordTemplateInfo) data.getData();
                editMenuFragment.setTemplateBindingLabel(wordInfoExt.isBindScene());
            } else if (currentStep != 6) {
                if (currentStep == 3) {
                    captionHelper.selectByType(data.getIndex(), type);
                } else {
                    captionHelper.selectByType(data.getIndex(), currentStep);
                    if (TextUtils.equals(data.getName(), getString(R.string.osd_rb_osd))) {
                        editMenuFragment.showTrackMenu();
                    }
                }

                if (currentStep == 4) {
                    keyframeButton.setVisibility(View.VISIBLE);
                }
            }
            ignoreClick = false;
            onTimeLineSelected(data);
        } else {
            dataTimeLineView.setIndex(-1);
            if (!deluxeMode) {
                animateMenuHeight(true);
                centerlineView.setMode(false);
            }
            ignoreClick = false;
            resetMenuState();
            captionHelper.clearSelection();

            if (currentStep == 5) {
                menuController.setEditorDragPipMode(-1);
            }
            editMenuFragment.onLegacyMenuSelected(currentStep);
        }
    }

    private void setCanvasSize(int width, int height) {
        previewSize.set(width, height);
    }

    private void setExportControlsVisible(boolean visible) {
        if (visible) {
            $(R.id.setting_bg).setVisibility(View.VISIBLE);
            $(R.id.setting_bg).setEnabled(false);

            $(R.id.btnExport).setVisibility(View.GONE);
            $(R.id.btn_export_template).setVisibility(View.GONE);
            $(R.id.btn_size).setVisibility(View.GONE);
            $(R.id.btnClose).setVisibility(View.GONE);
        } else {
            $(R.id.setting_bg).setVisibility(View.GONE);
            $(R.id.setting_bg).setEnabled(true);

            $(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateLabel();
            // The size button is shown only when the export configuration uses a dialog.
            $(R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? View.VISIBLE : View.GONE);
            $(R.id.btnClose).setVisibility(View.VISIBLE);
        }
    }

    private void deleteSelectedItem() {
        int currentStep = paramHandler.getStep();
        captionHelper.clearSelection();
        if (currentStep == 1) {//删除场景
            deleteScene2();
        } else if (currentStep == 5) {
            CollageInfo collageInfo = (CollageInfo) dataGroupView.getCurrentData().getData();

            ArrayList<ExtEffectInfo> infoList = paramHandler.getEffects();
            editMenuFragment.onMenuSelected(4);
            // Only effects whose tag pipId matches the deleted collage's id are passed to removeEffect.
            if (menuController.isStickerLocked() && infoList.size() > 0) {
                for (int i = 0; i < infoList.size(); i++) {
                    ExtEffectInfo info = infoList.get(i);
                    EffectsTag effectsTag = (EffectsTag) info.getTag();
                    if (collageInfo.getId() == effectsTag.getPipId()) {
                        paramHandler.removeEffect( info, false);
                    }
                }
            }
        } else if (currentStep == 10) {
            menuController.refreshWatermark();
        } else {
            int whichMenu = paramHandler.getStep();
            int menu = dataGroupView.delete();
            if (menu > 0) {
                if (currentStep == 3 && findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (menuController.getCurrentFragment() instanceof AnimPaintFragment) {
                        menuController.clearOverlayFragments();
                    } else {
                        int result = menuController.onBackPressed();
                        if (result == 0) {
                            exitEdit(false);
                        }
                    }
                }

                // A menu of 3 while the step is 6 is shown as menu 5.
                if (whichMenu == 6 && menu == 3) {
                    editMenuFragment.onMenuSelected(5);
                } else {
                    editMenuFragment.onMenuSelected(menu);
                }
            } else {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    Fragment fragment = menuController.getCurrentFragment();
                    if (fragment instanceof SubtitleNewFragment) {//字幕
                        menuController.cancelSubtitleEdit();
                    } else if (fragment instanceof StickerFragment) {//贴纸
                        menuController.cancelStickerEdit();
                    }
                }
            }
        }
        // Runs on every delete path so the total length reflects the removal.
        updateDuration();
    }

    private void updateTimelineWidth(int duration) {
        // While lastPosition is positive, the width never shrinks below it.
        if (duration < lastPosition && lastPosition > 0) {
            duration = lastPosition;
        }
        int necessaryWidth = CoreUtils.getMetrics(this).widthPixels;
        // The width is proportional to duration. Example: duration 5000, s2ms(scale) 1000 and
        // trackIconWidth 60 give ceil(5 * 60) = 300. Adding one screen width lets both ends scroll
        // to the centre line.
        int line = (int) Math.ceil(duration * 1f / TimeUtils.s2ms(UiSizeConfig.scale) * UiSizeConfig.trackIconWidth);
        int tWidth = line + necessaryWidth;
        thumbScrollView.setDuration(duration);
        thumbScrollView.setLineWidth(line);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        fl.width = tWidth;
        bottomLayout.setLayoutParams(fl);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        lp.width = tWidth;
        timelineView.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) thumbNailGroup.getLayoutParams();
        lp.width = tWidth;
        thumbNailGroup.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        lp.width = tWidth;
        audioView.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) audioLineView.getLayoutParams();
        lp.width = tWidth;
        audioLineView.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) bottomLayout2.getLayoutParams();
        lp.width = tWidth;
        bottomLayout2.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) dataGroupView.getLayoutParams();
        lp.width = tWidth;
        dataGroupView.setLayoutParams(lp);

        // This view is sized from totalDuration rather than the possibly raised duration, so its
        // width can differ from the views above.
        line = (int) Math.ceil(TimeUtils.ms2s(totalDuration) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth);
        tWidth = line + necessaryWidth;
        dataTimeLineView.setWidth(tWidth);
    }

    private void setControlsVisible(boolean visible) {
        // INVISIBLE keeps the control row's space in the layout, unlike GONE.
        $(R.id.ll_control).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        int step = paramHandler.getStep();
        // For steps 1, 3 and 5 the tool icons keep their current state.
        if (step != 1 && step != 3 && step != 5) {
            setToolIconsVisible(false);
        }
    }

    private boolean handleUiMessage(Message message) {
        handleMessage(message);
        // Returning false reports the message as not consumed.
        return false;
    }

    private void enterDoodleMode() {
        paramHandler.setStep(12);
        editMenuFragment.onMenuSelected(10);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_doodle));
    }

    private void updateSeekPosition(int timelineTop) {
        // totalDuration is refreshed first so the clamp and the label use the current length.
        updateDuration();
        // Only the time labels and the type-1 range check use the clamped value. Every later step
        // receives the raw timelineTop.
        int clamped = Math.max(0, Math.min(timelineTop, totalDuration));
        CharSequence timeLabel = getTime(clamped) + "/" + getTime(totalDuration);
        timeText.setText(timeLabel);

        if (fullScreen) {
            currentTimeText.setText((getTime(clamped)));
        }

        if (dataGroupView.getIndex() != -1) {
            updateButtonStates(timelineTop, dataGroupView.getCurrentData());
        }
        int type = paramHandler.getStep();
        if (type == 1) {
            int[] range = getSceneTimeRange(currentIndex);
            int startTime = range[0];
            int endTime = range[1];
            // Leaving the selected scene's range reselects the scene now under the playhead.
            // currentSceneIndex follows it only while hasSaved is false.
            if (clamped < startTime || clamped > endTime) {
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    setSelectedIndex(getCurrentIndex());
                    thumbNailGroup.setIndex(currentIndex);

                    if (dragMediaView.getVisibility() == View.VISIBLE) {
                        setDragMode(true);
                    }
                    menuController.resetCurrentFragment();
                    if (!hasSaved) {
                        currentSceneIndex = currentIndex;
                    }
                } else {
                    // While dragging, the menu fragment is not reopened.
                    if (!isDragging) {
                        showMenuFragment();
                    }
                }
            }
        } else if (type == 8) {
            int[] range = getSceneTimeRange(currentIndex);
            int startTime = range[0];
            int endTime = range[1];
            if (timelineTop < startTime || timelineTop > endTime) {
                setSelectedIndex(getCurrentIndex());
                setDragMode(true);
                thumbNailGroup.setIndex(currentIndex);
                menuController.resetCurrentFragment();
            }
        } else if (type == 4) {
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data != null) {
                if (timelineTop >= data.getTimelineStart() && timelineTop <= data.getTimelineEnd()) {
                    keyframeButton.setVisibility(View.VISIBLE);
                } else {
                    keyframeButton.setVisibility(View.GONE);
                }
            } else {
                keyframeButton.setVisibility(View.GONE);
            }
        } else if (type == 6) {
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data != null) {
                if (timelineTop >= data.getTimelineStart() && timelineTop <= data.getTimelineEnd()) {
                    if (menuController.getCurrentFragment() instanceof AdjustFragment && !menuController.getCurrentFragment().isHidden()) {
                        menuController.resetEffectKeyFrame();
                    }
                }
            }
        }

        if (bottomLayout2.getVisibility() == View.VISIBLE) {
            dataGroupView.freshKeyframe(timelineTop);
        }
        updatePlayerPosition(timelineTop);

        // The bounds check guards sceneList.get. get(0) still requires each scene to hold at least
        // one media object.
        if (sceneEditor != null && currentIndex >= 0 && currentIndex < sceneList.size()) {
            sceneEditor.refreshMediaView(timelineTop, sceneList.get(currentIndex).getAllMedia().get(0), getSceneTimeRange(currentIndex), dragMediaView);
        }
    }

    /**
     * The parameter order is the reverse of sendSceneInfo's.
     */
    private void runSceneTask(float ratio,Scene scene) {
        ThreadPoolUtils.executeEx(() -> {
            sendSceneInfo(scene, ratio);
        });
    }


    private void resetToStart() {
        seekAndRefresh(0);
        onVideoStart();
    }

    final void enterSceneEditMode(boolean hasDuration){
        // In full screen the call does nothing, including leaving the mode value untouched.
        if(fullScreen){
            return;
        }

        if(hasDuration){
            setSelectedIndex(getCurrentIndex());
            thumbNailGroup.setIndex(currentIndex);
            showClipSplitBar();
        }else{
            int[] range = getSceneTimeRange(currentIndex);
            int startTime = range[0];
            int endTime = range[1];

            // Positions on or outside a scene edge are moved 50 inward. Example: a scene spanning
            // 2000 to 5000 with the playhead at 2000 seeks to 2050.
            if (getCurrentPosition() <= startTime) {
                seekAndRefresh(startTime + 50);
            } else if (getCurrentPosition() >= endTime) {
                seekAndRefresh(endTime - 50);
            }

            if (editMenuFragment == null) {
                editMenuFragment = menuController.getEditMenuFragment();
            }
            menuController.setEditMenuVisible(true);
            currentSceneIndex = currentIndex;
        }

        paramHandler.setStep(1);

        // When getEndingMedia() is non-null and the selection is the last scene, single-menu mode is used and
        // the visibility and morph controls are not updated.
        if (paramHandler.getEndingMedia() != null && currentIndex >= sceneList.size()-1) {
            editMenuFragment.onMenuSelected(1);
            editMenuFragment.setSingleMenuMode(true);
            setDragMode(true);
            resetMenuState();
        } else {
            setDragMode(true);
            editMenuFragment.setSingleMenuMode(false);
            MediaObject object = sceneList.get(currentIndex).getAllMedia().get(0);
            editMenuFragment.onMenuSelected(1);
            setToolIconsVisible(true);
            VideoOb videoOb = (VideoOb) object.getTag();
            if (videoOb != null) {
                if (!videoOb.isVisible()) {
                    editMenuFragment.updateMorphState(videoOb.isImportMorph());
                    visibleButton.setImageResource(R.drawable.ic_visible_p);
                } else {
                    editMenuFragment.updateMorphState(false);
                    visibleButton.setImageResource(R.drawable.ic_visible_n);
                }
            } else {
                editMenuFragment.updateMorphState(false);
                visibleButton.setImageResource(R.drawable.ic_visible_n);
            }
        }
        setMenuTitle(getString(R.string.edit_menu_edit));
        showTopBar();
    }

    private void adjustDataTimeline(boolean isLeft) {
        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
        if (data == null) {
            return;
        }
        paramHandler.saveStepWithType(data.getType());

        // Left trims are bounded by 0 and the item's end; right trims by its start and
        // totalDuration. limits[0..1] are the new times and limits[2..3] the new horizontal edges.
        int[] limits = isLeft ? dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), 0, data.getTimelineEnd())
                : dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), data.getTimelineStart(), totalDuration);

        data.setTimeLine(limits[0], limits[1]);
        // Each level occupies one row of trackIconSmallHeight. Example: level 2 with height 40
        // spans 80 to 120.
        data.setShowRectF(limits[2], data.getLevel() * UiSizeConfig.trackIconSmallHeight, limits[3], (data.getLevel() + 1) * UiSizeConfig.trackIconSmallHeight);
        data.apply( false);
        saveDraftStep(data.getType());
        dataGroupView.invalidate();

        // The toast appears only when the item did not reach the timeline edge in the chosen
        // direction.
        if(isLeft){
            if(data.getTimelineStart()>0){
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        }else{
            if(data.getTimelineEnd()<totalDuration){
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        }
        if (!deluxeMode) {
            dataTimeLineView.invalidate();
        }
        setEditing( true);
    }

    final  void onTransition(int position){
        onVideoPause();
        // A transition needs a following scene. Playback is still paused when this returns early.
        if(position+1>=sceneList.size()){
            return ;
        }
        currentSceneIndex=position;
        Scene scene=sceneList.get(position);
        float videoLength=sceneList.get(position+1).getDuration();

        // Both sides must be at least 0.2. A next-scene duration of exactly 0 is not checked.
        boolean isErrorLength=scene.getDuration()<0.2F||(videoLength!=0&&videoLength<0.2f);
        if(isErrorLength){
            onToast(getString(R.string.video_duration_too_short_to_transition, 0.2F));
            return;
        }

        previousMode=paramHandler.getStep();
        paramHandler.setStep(11);
        returnPosition=getSceneTimeRange(position)[1]-500;
        // The transition length is half of the smaller of half this scene and the whole next
        // scene. Example: scene 4.0 and next 1.0 give min(2.0, 1.0) / 2 = 0.5.
        float duration=(Math.min(scene.getDuration()/2,videoLength))/2;
        // In booksMode with a transition already set, the mode values above are still changed but
        // showTransitionFragment is not called.
        if(!booksMode||transition==null){
            menuController.showTransitionFragment(duration,scene.getTransition());
        }
    }

    private void deleteScene2() {
        Log.e(tag, "deleteScene: " + this);
        setSelectedIndex(thumbNailGroup.getIndex());
        if(isSelectionOutOfRange()){
            return;
        }

        // Removing the trailing entry skips the undo step and the minimum-count check used for
        // ordinary scenes.
        if (currentIndex == sceneList.size() - 1 && paramHandler.getEndingMedia() != null) {
            sceneList.remove(currentIndex);
            thumbNailGroup.removeEnding();
            paramHandler.setEndingMedia(null);
            showMenuFragment();
            setEditing( true);
            onSeekTo(totalDuration - 50, true);
            if (deluxeMode) {
                handler.removeMessages(28);
                handler.sendEmptyMessage(28);
            }
        } else {
            // At least one scene must remain. With getEndingMedia() null that needs two or more scenes; with
            // getEndingMedia() non-null the list must hold more than two, since the last entry is the one
            // handled by the branch above. Otherwise only the toast is shown.
            if ((sceneList.size() > 1 && paramHandler.getEndingMedia() == null) || (paramHandler.getEndingMedia() != null && sceneList.size() > 2)) {
                // The undo step is recorded before any list or timeline data changes.
                addUndo(getString(R.string.edit_menu_delete), 36);
                int[] range = getSceneTimeRange(currentIndex);
                int startTime = range[0];
                int endTime = range[1];
                // The range is read before the scene is removed, because getSceneTimeRange is
                // indexed into sceneList. The last argument is the negated scene length: a scene
                // spanning 2000 to 5000 passes -3000.
                paramHandler.offsetAllTimelines(startTime, endTime, endTime, totalDuration, startTime - endTime);
                Scene removed = sceneList.remove(currentIndex);
                thumbNailGroup.delete(currentIndex);

                boolean selectStart = true;
                // If the removed scene was the last selectable one, the selection moves back. With
                // getEndingMedia() non-null it stops one place earlier so it never lands on the trailing
                // entry. selectStart then becomes false, so the seek below goes to the end of the
                // new scene instead of its start.
                if (currentIndex > sceneList.size() - 1) {
                    if (paramHandler.getEndingMedia() == null) {
                        currentIndex = sceneList.size() - 1;
                    } else {
                        currentIndex = sceneList.size() - 2;
                    }
                    selectStart = false;
                }


                thumbNailGroup.setIndex(currentIndex);
                enterSceneEditMode( false);
                findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                if (!deluxeMode) {
                    showClipSplitBar();
                    if (!deluxeMode) {
                        animateMenuHeight(true);
                    } else {
                        bottomLayout2.setVisibility(View.GONE);
                    }
                    centerlineView.setMode(false);
                }
                // The 50 offsets keep the playhead strictly inside the selected scene rather than
                // on a boundary it shares with a neighbour.
                seekAndRefresh(selectStart ? (getSceneTimeRange(currentIndex)[0] + 50)
                        : (getSceneTimeRange(currentIndex)[1] - 50));
                saveDraftStep(1);

                if (currentIndex == 0) {
                    handler.sendEmptyMessageDelayed(31, 10);
                }
                if (deluxeMode) {
                    if (editMenuFragment.hasLevel()) {
                        paramHandler.setStep(editMenuFragment.getLevel());
                    }
                    // Earlier pending 28 messages are dropped first, so only one is ever queued at
                    // a time.
                    handler.removeMessages(28);
                    handler.sendEmptyMessage(28);
                }

                onSceneListChanged();
                ThemeManager.getInstance().deleteScene(removed, new ThemeManager.OnThemeCallback() {
                    @Override
                    public EditDataHandler getParamHandler() {
                        return paramHandler;
                    }

                    @Override
                    public List<Scene> getSceneList() {
                        return sceneList;
                    }

                    @Override
                    public void onEnd() {
                        setEditing( true);
                    }
                });
            } else {
                onToast(getString(R.string.error_delete_only));
            }
        }
    }

    private void applyWordList(boolean isExportWord, ArrayList infos) {
        // An empty list skips the alpha check. Only the first element is examined, and the
        // comparison uses exact float equality.
        if (isExportWord && infos.size() > 0) {
            WordInfoExt extita = (WordInfoExt) infos.get(0);

            if (extita.getTempAlpha() == 0.01f) {
                extita.getCaptionItem().setAlpha(1.0f);
                extita.refresh(false);
            }
        }

        paramHandler.addWordExts(infos);
        getEditor().refresh();
        hideLoading();
    }


    private void enterEffectMode() {
        paramHandler.setStep(6);
        editMenuFragment.onMenuSelected(5);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_effect));
    }

    private void setMenuTitle(String title) {
        // An empty title restores the top-level bar with export and close buttons; any other title
        // hides them.
        if(TextUtils.isEmpty(title)){
            exportButton.setVisibility(View.VISIBLE);
            $(R.id.btnClose).setVisibility(View.VISIBLE);
            updateTemplateLabel();
            exportHelper.setExportVisible(true);
        }else{
            $(R.id.btnClose).setVisibility(View.GONE);
            exportButton.setVisibility(View.INVISIBLE);
            exportTemplateButton.setVisibility(View.INVISIBLE);
            exportHelper.setExportVisible(false);
        }
    }


    /**
     * Backup recovery restores media on a pool thread, sized by the preview container's current
     * width and height, and continues in onEnd. Otherwise the captions are restored directly on
     * the calling thread.
     */
    private void recoverProject(ShortVideoInfoImp imp, boolean needRefresh) {
        if (imp != null && imp.isBackupRecover()) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    int width = previewContainer.getWidth();
                    int height = previewContainer.getHeight();
                    new ShortVideoRestorer().restoreTemplateData(AbstractEditActivity.this, virtualVideo, videoView, paramHandler, sceneList, width, height);
                    ArrayList<WordInfoExt> allWords = paramHandler.getWordExts();
                    if (allWords != null && allWords.size() > 0) {
                        for (WordInfoExt wordInfoExt : allWords) {
                            AnimInfo inAnim = wordInfoExt.getRecoverInAnim();
                            if (inAnim != null && !inAnim.isDownloaded()) {
                                animInfos.add(inAnim);
                            }
                            AnimInfo outAnim = wordInfoExt.getRecoverOutAnim();
                            if (outAnim != null && !outAnim.isDownloaded()) {
                                animInfos.add(outAnim);
                            }
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    needsCaptionRestore = true;
                    // Downloads are attempted only when animations are pending and the network
                    // check is non-zero. Otherwise every pending animation is counted and
                    // finishRecover is asked to complete.
                    if (animInfos.size() > 0 && CoreUtils.checkNetworkInfo(AbstractEditActivity.this) != 0) {
                        downloadAnims();
                    } else {
                        downloadedCount = animInfos.size();
                        finishRecover();
                    }
                }
            });


        } else {
            ArrayList<WordInfoExt> allWords = paramHandler.getWordExts();
            if (allWords != null && allWords.size() > 0) {
                for (WordInfoExt wordInfoExt : allWords) {
                    wordInfoExt.setVirtualVideo(virtualVideo, videoView);
                    // Only words whose isFontSize() is true have their bubble restored and caption
                    // re-registered, with a refresh before and after registration.
                    if (wordInfoExt.isFontSize()) {
                        wordInfoExt.recoverBubble();
                        wordInfoExt.getCaption().refresh(true, false);
                        wordInfoExt.registeredCaption();
                        wordInfoExt.getCaption().refresh(false, true);
                    }

                    AnimInfo inAnim = wordInfoExt.getRecoverInAnim();
                    if (inAnim != null && !inAnim.isDownloaded()) {
                        animInfos.add(inAnim);
                    }
                    AnimInfo outAnim = wordInfoExt.getRecoverOutAnim();
                    if (outAnim != null && !outAnim.isDownloaded()) {
                        animInfos.add(outAnim);
                    }
                }
            }
            if (animInfos.size() > 0 && CoreUtils.checkNetworkInfo(this) != 0) {
                downloadAnims();
            } else {
                if (needRefresh) {
                    setEditing(true);
                }
                //语音识别
                if (resultTexts == null || resultTexts.size() == 0) {
                    hideLoading();
                }
            }
        }


    }

    private void sendSceneInfo(Scene scene, float ratio) {

        // Aspect ratio comes from the first media of the scene. A non-positive ratio falls back to
        // the video view's size; for example, 1920x1080 gives about 1.78.
        float whRatio = scene.getAllMedia().get(0).getWidth() * 1.0f / scene.getAllMedia().get(0).getHeight();
        String path = VideoSceneUtils.snapshotScene(this, whRatio <= 0 ? videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight() : whRatio, scene, ratio);
        // Message 25 carries the resulting path to the handler.
        handler.obtainMessage(25, path).sendToTarget();


    }

    private void showFilterMenu() {
        // Mode 7 pairs with menu type 6 here. Mode and menu type numbers differ.
        paramHandler.setStep(7);
        editMenuFragment.onMenuSelected(6);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_filter));

    }


    private void showDialogWindow() {
        new LockPopup().show(this, lockButton, dragMediaView);


    }

    /**
     * Every entry in animInfos adds exactly one to downloadedCount, whether it already exists
     * locally, finishes, fails or is canceled. This lets finishRecover see the count reach the
     * list size. The loop index is passed as the download id so callbacks can map back to the
     * entry.
     */
    private void downloadAnims() {
        showLoading();
        downloadedCount = 0;
        for (int i = 0; i < animInfos.size(); i++) {
            AnimInfo animInfo = animInfos.get(i);
            if (FileUtils.isExist(animInfo.getLocalFilePath())) {
                downloadedCount++;
            } else {
                String downloadPath = StoragePaths.getDownloadZipPath(animInfo.getInternetFile());

                new DownLoadUtils(this, i, animInfo.getInternetFile(), downloadPath).DownFile(new IDownListener() {
                    @Override
                    public void onProgress(long id, int progress) {
                    }

                    @Override
                    public void Canceled(long id) {
                        downloadedCount++;
                        finishRecover();
                    }

                    @Override
                    public void Finished(long id, String path) {
                        // The id is the list index passed to DownLoadUtils, so animInfos must not
                        // be reordered while downloads are pending.
                        AnimInfo animInfo = animInfos.get((int) id);

                        // An unzip failure is only logged. The archive is still deleted and the
                        // entry is counted, but only an unzipped one is marked downloaded.
                        try {
                            FileUtils.unzip(path, animInfo.getLocalFilePath());
                            animInfo.setDownloaded(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileUtils.deleteAll(path);
                        downloadedCount++;
                        finishRecover();
                    }

                    @Override
                    public void onFailed(long id, int errorCode) {
                        downloadedCount++;
                        finishRecover();
                    }
                });
            }

        }
        finishRecover();
    }

    private void applyResultTexts() {

        ArrayList<WordInfoExt> wordInfos = new ArrayList<>();
        for (int i = 0; i < resultTexts.size(); i++) {
            // Only the first result text gets true as the last argument.
            WordInfoExt wordInfoExt = resultTexts.get(i).createWordInfo(virtualVideo, videoView, i == 0);
            wordInfoExt.setCV(true);
            if (soundInfos != null)
                activityResultHelper.applySoundInfos(soundInfos, wordInfoExt);
            wordInfos.add(wordInfoExt);
        }
        // The list is cleared and nulled before the word list is applied, so processResultTexts
        // will not apply the same texts twice.
        resultTexts.clear();
        resultTexts = null;
        // Applied 500 ms later through the handler rather than from the pool thread this runs on.
        handler.postDelayed(() -> applyWordList(true, wordInfos), 500);
    }

    @SuppressLint({"InlinedApi", "SourceLockedOrientationActivity"})
    private void toggleFullScreen() {
        if (!fullScreen) {
            // The playing state is captured before pausing so playback can resume after the layout
            // switch.
            boolean isPlaying = isPlaying();
            fullScreen = true;
            onVideoPause();
            if (paramHandler.getStep() != 0) {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (menuController.onBackPressed() == 0) {
                        exitEdit(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    menuController.closeEditMenu();
                }
                showMenuFragment();
            }
            if (CoreUtils.hasIceCreamSandwich()) {
                rootView
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }


            $(R.id.titlebar_layout).setVisibility(View.GONE);
            $(R.id.rl_play).setVisibility(View.GONE);
            $(R.id.rl_menu).setVisibility(View.GONE);
            $(R.id.fragment).setVisibility(View.GONE);

            $(R.id.ll_full_screen).setVisibility(View.VISIBLE);
            // Wider-than-tall video requests sensor landscape. Square or tall video requests
            // portrait.
            if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }

            totalTimeText.setText(getTime(totalDuration));
            // Progress is scaled to the bar's max. For example, 5000 of 20000 ms with a max of 100
            // gives 25.
            progressBar.setProgress((int) (getCurrentPosition() * 1.0f / totalDuration * progressBar.getMax()));
            if (isPlaying) {
                onVideoStart();
            }
        } else {
            fullScreen = false;

            $(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateLabel();
            if (CoreUtils.hasIceCreamSandwich()) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Only a landscape orientation set on entry is reverted. Playback is left paused on
            // exit.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            $(R.id.titlebar_layout).setVisibility(View.VISIBLE);
            $(R.id.rl_play).setVisibility(View.VISIBLE);
            $(R.id.rl_menu).setVisibility(View.VISIBLE);
            $(R.id.fragment).setVisibility(View.VISIBLE);
            $(R.id.ll_full_screen).setVisibility(View.GONE);
            onVideoPause();
        }
        // Runs on both entry and exit so the preview redraws after the layout change.
        videoView.refresh();
    }

    private void showTopBar() {
        // The guard prevents restarting the prompt animation while it is shown.
        if (isPreviewing) {
            return;
        }
        isPreviewing = true;

        promptText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_in);
        promptText.startAnimation(animation);
        // Any pending message 27 is removed first, so only one is scheduled, 3000 ms out.
        handler.removeMessages(27);
        handler.sendEmptyMessageDelayed(27, 3000);
    }


    /**
     * Does nothing until every pending animation has been counted, so callbacks arriving earlier
     * return without effect. With an empty animInfos it proceeds at once.
     */
    private void finishRecover() {
        if (downloadedCount >= animInfos.size()) {
            MediaAnimHelper helper = new MediaAnimHelper(this);
            ArrayList<WordInfoExt> allWords = paramHandler.getWordExts();
            for (WordInfoExt wordInfoExt : allWords) {
                AnimInfo in = wordInfoExt.getRecoverInAnim();
                AnimInfo out = wordInfoExt.getRecoverOutAnim();
                // Words with neither a recover-in nor a recover-out animation are left untouched.
                if (in == null && out == null) {
                    continue;
                }
                if (in != null) {
                    helper.registerAnimation(in);
                }
                if (out != null) {
                    helper.registerAnimation(out);
                }
                wordInfoExt.setAnim(in, out, wordInfoExt.getAnimGroup());
                wordInfoExt.refresh(false);


            }
            // The position is refreshed here only on backup recovery.
            if (DraftManager.getInstance().getShortVideoInfoImp().isBackupRecover()) {
                setEditing(true);
            }
            hideLoading();
        }
    }


    private void refreshDataView2() {
        dataGroupView.invalidate();
    }


    /**
     * Behaviour depends on the current mode. Modes 4, 6 and 7 check currentData for null. In mode
     * 3, a change of type 30 is reported only when findWordAt returns non-null for its index.
     */
    private void removeCurrentKeyFrame() {
        int mode = paramHandler.getStep();
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (mode == 3) {
            if (currentData.getData() instanceof WordInfoExt) {
                if (((WordInfoExt) currentData.getData()).isEnableTracking()) {
                    ((WordInfoExt) currentData.getData()).setEnableTracking(false);
                    ((WordInfoExt) currentData.getData()).clearAllKeyFrame();
                }
            } else if (currentData.getData() instanceof StickerInfo && ((StickerInfo) currentData.getData()).isEnableTracking()) {
                ((StickerInfo) currentData.getData()).setEnableTracking(false);
                ((StickerInfo) currentData.getData()).clearAllKeyFrame();
            }
            captionHelper.refreshSelected(false);
            if (currentData.getType() == 30) {
                if (paramHandler.findWordAt(currentData.getIndex()) != null) {
                    saveDraftStep(30);
                }
            } else {
                saveDraftStep(31);
            }

        } else if (mode == 5) {
            if (paramHandler.getCollage(currentData.getIndex()) != null) {
                menuController.restartPlayerIfNeeded();

            }
        } else if (mode == 1) {
            paramHandler.saveStep(getString(R.string.edit_menu_keyframe), 1);
            refreshCurrentScene(false);
        } else if (mode == 4) {
            if (currentData != null) {
                paramHandler.saveStep(getString(R.string.edit_menu_keyframe), currentData.getType());
                SoundInfo soundInfo = (SoundInfo) currentData.getData();
                sceneEditor.updateSoundMixPoints(soundInfo, false);
                setEditing(false);
                dataGroupView.invalidate();
            }
        } else if (mode == 12) {
            captionHelper.refreshSelected(false);
            saveDraftStep(12);

        } else if (mode == 7) {
            if (currentData != null) {
                paramHandler.saveStep(getString(R.string.edit_menu_keyframe), currentData.getType());
                FilterInfo soundInfo = (FilterInfo) currentData.getData();
                sceneEditor.updateFilterKeyFrames(soundInfo.getEffectInfo(), false);
                setEditing(false);
                dataGroupView.invalidate();
            }
        } else if (mode == 6) {
            if (currentData != null) {
                paramHandler.saveStep(getString(R.string.edit_menu_keyframe), currentData.getType());
                ExtEffectInfo extEffectInfo = (ExtEffectInfo) currentData.getData();
                // The key frame count is taken before the call so growth can be detected
                // afterwards. For example, going from 2 to 3 triggers showAdjustEffect. An AdjustFragment takes
                // precedence over that check.
                int oldNumOfKeyframe = extEffectInfo.getKeyFrames() != null ? extEffectInfo.getKeyFrames().size() : 0;
                sceneEditor.updateEffectKeyFrames(extEffectInfo, false);

                setEditing(false);
                dataGroupView.invalidate();
                if (menuController.getCurrentFragment() instanceof AdjustFragment) {
                    menuController.resetEffectKeyFrame();
                } else if (oldNumOfKeyframe < (extEffectInfo.getKeyFrames() != null ? extEffectInfo.getKeyFrames().size() : 0)) {
                    menuController.showAdjustEffect();
                }
            }
        }


    }

    private void showInfoView() {
        infoVisible = true;
        infoView.setVisibility(View.VISIBLE);
        // hideInfoRunnable runs 2000 ms after the view is shown.
        handler.postDelayed(hideInfoRunnable, 2000);
    }

    /**
     * Clamps to [0, totalDuration - 10] ms. With totalDuration 20000, a request of 25000 becomes
     * 19990 and -5 becomes 0. If totalDuration is below 10, the result is 0.
     */
    final void seekTo(int position) {
        pendingSeekPosition = Math.max(0, Math.min(position, totalDuration - 10));
        if (videoView != null) {
            // The video view takes seconds, while pendingSeekPosition is kept in milliseconds.
            videoView.seekTo(TimeUtils.ms2s(pendingSeekPosition));
        }
        hasPlayedNearCurrent = false;

    }

    final void setDragMode(boolean enabled) {
        if (enabled) {
            lockButton.setVisibility(View.VISIBLE);
            dragMediaView.setVisibility(View.VISIBLE);
            setToolIconsVisible(true);
            // Centers the larger drag view over the preview. A drag width of 1080 and a container
            // width of 720 give x = 180.
            float x = (dragMediaView.getWidth() - previewContainer.getWidth()) / 2.0f;
            float y = (dragMediaView.getHeight() - previewContainer.getHeight()) / 2.0f;
            MediaObject mediaObject = getCurrentScene().getAllMedia().get(0);
            dragMediaView.setTranX(x, y);
            // Media with a non-empty animation group list use the animated loader. All other media
            // use the plain loader.
            if (mediaObject.getAnimGroupList() != null && mediaObject.getAnimGroupList().size() > 0) {
                loadAnimDragData(mediaObject);
            } else {
                loadDragData(mediaObject);
            }


        } else {
            setToolIconsVisible(false);
            lockButton.setVisibility(View.GONE);
            dragMediaView.setVisibility(View.GONE);
            // Disabling also resets the drag view's state.
            dragMediaView.reset();

        }
    }

    private void processResultTexts() {
        if (resultTexts != null && resultTexts.size() > 0) {
            if (isPlaying()) {
                onVideoPause();
            }
            // Playback is paused first, and the conversion runs on a pool thread.
            ThreadPoolUtils.executeEx(() -> applyResultTexts());
        }
    }

    private void showMosaicMenu() {
        paramHandler.setStep(9);

        previewContainer.setVisibility(View.VISIBLE);
        editMenuFragment.onMenuSelected(9);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_mosaic));


    }


    /**
     * Cuts the current scene at the playhead. The scene range is read before modifyScene, so the
     * offset pair {start, position} uses the range as it was before the cut.
     */
    private void cutClip(boolean head) {
        Scene scene = sceneList.get(currentIndex);
        int[] xy = getSceneTimeRange(currentIndex);
        if (head) {

            paramHandler.saveStepText(getString(R.string.vemultitrack_cut_head));
        } else {

            paramHandler.saveStepText(getString(R.string.vemultitrack_cut_end));
        }
        thumbNailGroup.setIndex(currentIndex);
        // Playhead offset into the scene, in source seconds. For example, a scene starting at 4000
        // ms, a position of 6000 ms and a speed of 2 give 2 s * 2 = 4 s of source media.
        float currentProgress = TimeUtils.ms2s(getCurrentPosition() - xy[0]) * scene.getAllMedia().get(0).getSpeed();
        MediaObject mediaObject = scene.getAllMedia().get(0);

        scene.setTransition(null);
        int[] offset = new int[]{xy[0], getCurrentPosition()};
        ThemeManager.getInstance().modifyScene(paramHandler, scene, xy, offset);
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            if (head) {
                // A head cut on an image keeps the remainder. A scene of 4000–10000 ms with 2 s of
                // progress leaves an intrinsic duration of 6 - 2 = 4 s.
                mediaObject.setIntrinsicDuration(TimeUtils.ms2s(xy[1] - xy[0]) - currentProgress);
            } else {
                mediaObject.setIntrinsicDuration(currentProgress);
            }
        } else if (head) {
            // A head cut on a video moves trim start forward by the progress and keeps trim end.
            mediaObject.setTimeRange(mediaObject.getTrimStart() + currentProgress, mediaObject.getTrimEnd());
        } else {

            // An end cut keeps trim start and sets trim end to trim start plus the progress.
            mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + currentProgress);
        }
        sceneEditor.splitMediaAnimation(mediaObject, mediaObject);
        sceneList.set(currentIndex, scene);
        thumbNailGroup.refresh();
        setEditing(true);
        saveDraftStep(1);
        if (head) {
            int[] area = getSceneTimeRange(currentIndex);
            // After a head cut, the playhead is placed 8 ms past the recalculated start of the
            // scene.
            seekAndRefresh(area[0] + 8);
        }
    }

    private void onCoverResult(int resultCode, Intent data) {
        setViewVisibility(R.id.hsv_menu, true);
        // The previous menu mode is restored and cleared whatever the result. A cancel or a
        // missing cover records no edit.
        paramHandler.setStep(previousMode);
        previousMode = 0;
        if (resultCode == Activity.RESULT_OK && data != null) {
            MediaCoverInfo coverInfo = data.getParcelableExtra("extra_cover");
            if (coverInfo == null) {
                return;
            }
            // The edit is started before the cover is set and reported as changed afterwards.
            addUndo(getString(R.string.prompt_cover), 13);
            paramHandler.setCoverInfo(coverInfo);
            thumbNailGroup.freshCoverBitmap();
            saveDraftStep(13);

        }
    }

    private void refreshTrackView() {
        if (dataGroupView != null && paramHandler.getStep() == 5) {
            // Posted to the UI thread so this can be called from other threads. It acts only in
            // mode 5.
            runOnUiThread(this::refreshDataView2);
        }
    }

    private void showPipMenu() {
        previewContainer.setVisibility(View.VISIBLE);
        // Mode 5 pairs with menu type 4.
        paramHandler.setStep(5);
        editMenuFragment.onMenuSelected(4);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_pip));
    }

    /**
     * Swaps the selected video with its stored reversed counterpart. Step 1 works on the current
     * scene, step 5 on the selected collage. Images only get a toast. A video without a
     * counterpart pack opens its menu instead.
     */
    private void applyReverse() {
        int step = paramHandler.getStep();
        if (step == 1) {
            Scene scene = getCurrentScene();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                onVideoPause();
                VideoOb extVideoOb = (VideoOb) mediaObject.getTag();
                if (extVideoOb.getVideoObjectPack() == null) {
                    showSceneMenu(scene);
                } else {
                    // Swap the clip with its stored reversed counterpart
                    VideoObjectPack pack = extVideoOb.getVideoObjectPack();
                    VideoOb curVideoOb = (VideoOb) pack.mediaObject.getTag();

                    // A forward clip can only be swapped when its trim lies inside the range the
                    // reversed copy covers. Otherwise the menu opens instead.
                    if (!pack.isReverse) {
                        if (extVideoOb.rStart < pack.originReverseStartTime) {
                            showSceneMenu(scene);
                            return;
                        }

                        if (extVideoOb.rEnd > pack.originReverseEndTime) {
                            showSceneMenu(scene);
                            return;
                        }

                        // Mirrors the trim inside the reversed range. With originReverseEndTime
                        // 10, rStart 2 and rEnd 5, the reversed clip gets rStart 5 and rEnd 8.
                        curVideoOb.rStart = pack.originReverseEndTime - extVideoOb.rEnd;
                        curVideoOb.rEnd = pack.originReverseEndTime - extVideoOb.rStart;
                    } else {
                        curVideoOb.rStart = pack.originReverseEndTime - extVideoOb.rEnd;
                        curVideoOb.rEnd = pack.originReverseEndTime - extVideoOb.rStart;
                    }

                    // The media being replaced becomes the counterpart in the new pack. Its own
                    // pack is cleared so packs never nest, and a second toggle swaps back.
                    MediaObject newMedia = mediaObject.copy();
                    ((VideoOb) newMedia.getTag()).setVideoObjectPack(null);

                    pack.mediaObject.setSpeed(mediaObject.getSpeed());

                    // The n values are the r values divided by speed, truncated. At speed 2, an
                    // rStart of 5 gives nStart 2.
                    curVideoOb.nStart = (int) (curVideoOb.rStart / pack.mediaObject.getSpeed());
                    curVideoOb.nEnd = (int) (curVideoOb.rEnd / pack.mediaObject.getSpeed());
                    curVideoOb.setCropMode(extVideoOb.getCropMode());
                    curVideoOb.setVideoObjectPack(new VideoObjectPack(newMedia, !pack.isReverse, pack.originReverseStartTime, pack.originReverseEndTime));


                    // The r values are relative to TStart, so it is added back for the real trim.
                    pack.mediaObject.setTimeRange(curVideoOb.rStart + curVideoOb.TStart, curVideoOb.rEnd + curVideoOb.TStart);

                    ReverseMediaHelper.copyAttributes(pack.mediaObject, newMedia);

                    Scene newScene = new Scene();
                    newScene.addMedia(pack.mediaObject);
                    newScene.setTransition(scene.getTransition());

                    // The incoming media keeps no pack of its own; the pack built above sits on
                    // curVideoOb.
                    Object tag = pack.mediaObject.getTag();
                    if (tag instanceof VideoOb) {
                        ((VideoOb) tag).setVideoObjectPack(null);
                    }


                    // The scene is rebuilt, so its angle and background settings are copied into a
                    // fresh ExtSceneParam. A value of -1 marks blur or colour as unset.
                    Object ob = scene.getTag();
                    if (ob instanceof ExtSceneParam) {
                        ExtSceneParam oldParam = (ExtSceneParam) ob;

                        ExtSceneParam param = new ExtSceneParam();
                        param.setAngle(oldParam.getAngle());

                        String bgPath = oldParam.getBgPath();
                        int bgColor = oldParam.getColor();
                        float blur = oldParam.getBgBlur();
                        param.setBgPath(bgPath);
                        param.setBgBlur(blur);
                        param.setColor(bgColor);
                        newScene.setTag(param);


                        MediaObject bg = scene.getBackground();
                        // A blurred background is regenerated from the swapped media's path, sized
                        // to the preview container.
                        if (blur != -1.0f && bg != null) {
                            try {
                                MediaObject sceneMedia = newScene.getAllMedia().get(0);
                                String mediaPath = sceneMedia.getMediaPath();
                                MediaObject blurBackground = new MediaObject(mediaPath);
                                TimeUtils.applyBlurBackground(sceneMedia, blurBackground, blur, previewContainer.getWidth(), previewContainer.getHeight());
                                newScene.setBackground(blurBackground);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (bgColor != -1) {
                                newScene.setBackground(bgColor);
                            } else if (!TextUtils.isEmpty(bgPath)) {
                                try {
                                    MediaObject background = new MediaObject(this, bgPath);
                                    background.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                    background.setAudioMute(true);
                                    newScene.setBackground(background);
                                } catch (InvalidArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    // Keeps the on-screen placement, whether it was set by four corner points or
                    // by a rect.
                    if (!mediaObject.isShowByRectF()) {
                        newScene.getAllMedia().get(0).setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                    } else {
                        newScene.getAllMedia().get(0).setShowRectF(mediaObject.getShowRectF());
                    }

                    paramHandler.saveStepText(getString(R.string.edit_menu_upside_down));

                    sceneList.set(currentIndex, newScene);
                    thumbNailGroup.refresh();
                    setEditing(true);
                    saveDraftStep(1);
                }
            } else {
                onToast(R.string.fix_video);
            }
        } else if (step == 5) {
            TimeDataInfo<Object> selectData = dataGroupView.getCurrentData();
            if (selectData == null) return;

            CollageInfo data = paramHandler.getCollage(selectData.getIndex());

            if (data == null) return;

            MediaObject mediaObject = data.getMediaObject();
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                onVideoPause();
                VideoOb extVideoOb = (VideoOb) mediaObject.getTag();
                // A collage media without a VideoOb gets one before the menu opens.
                if (extVideoOb == null || extVideoOb.getVideoObjectPack() == null) {
                    if (extVideoOb == null)
                        mediaObject.setTag(VideoOb.createVideoOb(mediaObject.getMediaPath()));
                    showCollageMenu(data);
                } else {
                    VideoObjectPack pack = extVideoOb.getVideoObjectPack();
                    MediaObject curMediaObject = pack.mediaObject;
                    VideoOb curVideoOb = (VideoOb) curMediaObject.getTag();

                    if (!pack.isReverse) {
                        if (extVideoOb.rStart < pack.originReverseStartTime) {
                            showCollageMenu(data);
                            return;
                        }

                        if (extVideoOb.rEnd > pack.originReverseEndTime) {
                            showCollageMenu(data);
                            return;
                        }

                        curVideoOb.rStart = pack.originReverseEndTime - extVideoOb.rEnd;
                        curVideoOb.rEnd = pack.originReverseEndTime - extVideoOb.rStart;
                    } else {
                        curVideoOb.rStart = pack.originReverseEndTime - extVideoOb.rEnd;
                        curVideoOb.rEnd = pack.originReverseEndTime - extVideoOb.rStart;
                    }

                    MediaObject newMedia = mediaObject.copy();
                    ((VideoOb) newMedia.getTag()).setVideoObjectPack(null);

                    curMediaObject.setSpeed(mediaObject.getSpeed());

                    curVideoOb.nStart = (int) (curVideoOb.rStart / curMediaObject.getSpeed());
                    curVideoOb.nEnd = (int) (curVideoOb.rEnd / curMediaObject.getSpeed());
                    curVideoOb.setCropMode(extVideoOb.getCropMode());
                    curVideoOb.setVideoObjectPack(new VideoObjectPack(newMedia, !pack.isReverse, pack.originReverseStartTime,
                            pack.originReverseEndTime));


                    // Same mirrored trim as the scene branch. The collage also keeps the timeline
                    // span of the media it replaces.
                    curMediaObject.setTimeRange(curVideoOb.rStart + curVideoOb.TStart, curVideoOb.rEnd + curVideoOb.TStart);

                    ReverseMediaHelper.copyAttributes(curMediaObject, newMedia);

                    Object mediaTag = curMediaObject.getTag();
                    if (mediaTag instanceof VideoOb)
                        ((VideoOb) mediaTag).setVideoObjectPack(null);

                    curMediaObject.setTimelineRange(newMedia.getTimelineFrom(), newMedia.getTimelineTo());
                    // The collage is removed before its media is replaced and then inserted again.
                    DataManager.removeCollage(virtualVideo, data);

                    data.setMedia(curMediaObject, null);
                    data.getMediaObject().refresh();

                    // Re-insert before the following pip to keep the layer order
                    IPip insertPip = null;
                    int index = paramHandler.getPipList().indexOf(selectData);
                    // For the last pip insertPip stays null.
                    if (index >= 0 && index < paramHandler.getPipList().size() - 1)
                        insertPip = paramHandler.getPipList().get(index + 1);
                    DataManager.upInsertCollage(virtualVideo, data, insertPip);
                    saveDraftStep(5);
                }
            } else {
                onToast(R.string.fix_video);
            }
        }
    }

    public void refreshTimeline() {
        dataGroupView.setStartY();

        if (deluxeMode) {
            audioView.setVisibility(View.GONE);
            if (!deluxeMode) {
                animateMenuHeight(false);
            } else {
                bottomLayout2.setVisibility(View.VISIBLE);

                if (paramHandler.getStep() == 4) {
                    audioLineView.setVisibility(View.GONE);
                }
            }
            dataGroupView.start(paramHandler, null);
        }

        // The track height is 0.3 of the edit menu line height.
        updateTrackHeight((int) (UiSizeConfig.editMenuLineHeight * 0.3f), 1);
        thumbNailGroup.setIndex(-1);
    }

    private void restoreMode() {
        seekAndRefresh(returnPosition);
    }

    /**
     * In steps 1 and 8 this resets the current scene's media to an unrotated, centred fit. In
     * other steps the work is handed to the menu and caption helpers. An out-of-range currentIndex
     * does nothing.
     */
    private void resetClip() {
        int step = paramHandler.getStep();
        if (step == 1 || step == 8) {
            if (currentIndex < 0 || currentIndex >= sceneList.size())
                return;
            // The step is recorded before anything is changed.
            addUndo(this.getString(R.string.reset), 36);

            MediaObject mediaObject = sceneList.get(currentIndex).getAllMedia().get(0);
            int width = previewContainer.getWidth();
            int height = previewContainer.getHeight();
            VideoOb extVideoOb = (VideoOb) mediaObject.getTag();
            if (extVideoOb != null) {
                AnimInfo animInfo = extVideoOb.getAnimInfo();
                MediaAnimParam selectAnimParam = extVideoOb.getAnimParam();
                List<AnimationGroup> groupList = mediaObject.getAnimGroupList();
                // The media animation is re-applied only when info, param and a non-empty group
                // list all exist.
                if (animInfo != null && selectAnimParam != null && groupList != null && groupList.size() >= 1) {
                    TimeUtils.resetAnimation(this, mediaObject, selectAnimParam, paramHandler.getProportion());
                }
            }
            // Fit the media into the preview, centred, keeping its aspect ratio
            RectF rectF = new RectF();
            RectF clipRect = mediaObject.getClipRectF();
            float srcRatio;
            // The aspect ratio comes from the crop rect when there is one, else from the media
            // size.
            if (clipRect != null && !clipRect.isEmpty()) {
                srcRatio = clipRect.width() / clipRect.height();
            } else {
                srcRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
            }

            float previewAspectRatio = videoView.getPreviewAspectRatio();
            // 0 is the player's "not set" (the media's own ratio): the preview is then as the container is.
            if (previewAspectRatio == 0) previewAspectRatio = width * 1.0f / height;
            // The rect is normalised to 0..1 of the preview. A 16:9 source in a square preview
            // gives v = 0.5625, so top is 0.21875 and bottom 0.78125.
            if (srcRatio > previewAspectRatio) {
                float v = previewAspectRatio / srcRatio;
                rectF.set(0, (1 - v) / 2, 1, (1 + v) / 2);
            } else {
                float v = srcRatio / previewAspectRatio;
                rectF.set((1 - v) / 2, 0, (1 + v) / 2, 1);
            }
            mediaObject.setShowAngle(0);
            mediaObject.setShowPointFs(null, null, null, null);
            mediaObject.setShowRectF(rectF);
            mediaObject.setAnimationList(null);
            mediaObject.refresh();

            Object ob = sceneList.get(currentIndex).getTag();
            ExtSceneParam param;
            // A scene without an ExtSceneParam gets one, so the reset rect is kept.
            if (ob instanceof ExtSceneParam) {
                param = (ExtSceneParam) ob;
            } else {
                param = new ExtSceneParam();
                sceneList.get(currentIndex).setTag(param);
            }
            param.setAngle(0);
            param.setMediaShowRectF(rectF);

            // The drag view works in pixels, so the normalised rect is scaled by the container
            // size.
            RectF rectF1 = new RectF(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
            dragMediaView.setData(rectF1, 0f);
            dragMediaView.setImportMorph(((VideoOb) mediaObject.getTag()).isImportMorph());
            saveDraftStep(1);
        } else {
            menuController.confirmPip();
            captionHelper.resetSelected();
        }

        editMenuFragment.updateMorphState(false);
    }

    /**
     * Splits the current scene at the playhead into two scenes. It returns false and changes
     * nothing when the index is out of range, the scene lasts 1 or less, or either part would be
     * 100 or less. The toast is shown unless suppressToast is set.
     */
    private boolean splitClipAtPosition(String stepTitle,
                                        boolean forceRefresh,
                                        boolean suppressToast) {
        if (currentIndex < 0 || currentIndex >= sceneList.size()) return false;
        Scene scene = sceneList.get(currentIndex);
        int[] values = getSceneTimeRange(currentIndex);
        if (scene.getDuration() <= 1f || getCurrentPosition() - values[0] <= 100 || values[1] - getCurrentPosition() <= 100) {
            if (!suppressToast) {
                onToast(getString(R.string.error_split_no));
            }
            return false;
        }

        if (!TextUtils.isEmpty(stepTitle)) {
            paramHandler.saveStepText(stepTitle);
        }

        int durationMicro = values[1] - values[0];
        // Timeline offset times speed gives the offset inside the trimmed source. A playhead at
        // 3500, a start of 1000 and speed 2 give 2.5 * 2 = 5.
        float offsetMicro = TimeUtils.ms2s(getCurrentPosition() - values[0]) * scene.getAllMedia().get(0).getSpeed();

        boolean deferSceneRefresh = false;
        MediaObject media = scene.getAllMedia().get(0);

        // When the media has a source media, it is replaced first by the result of MediaObjectHelper2.copyWithSrcMedia. Offset
        // and duration are then scaled by the new speed. The list is rebuilt at the end instead of
        // split in place.
        if (MediaSourceResolver.resolve(media).getSrcMedia() != null) {
            MediaObject mediaObject = MediaObjectHelper2.copyWithSrcMedia(this, media);
            if (mediaObject != null) {
                Log.e(tag, "split: " + offsetMicro + " >" + mediaObject);
                scene.getAllMedia().remove(media);
                scene.getAllMedia().add(0, mediaObject);
                virtualVideo.updateScene(scene);
                refreshPreview(true, null);
                onSceneListChanged();
                offsetMicro *= mediaObject.getSpeed();
                durationMicro = (int) (durationMicro * mediaObject.getSpeed());
                onToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                deferSceneRefresh = true;
            }
        }

        thumbNailGroup.setIndex(currentIndex);
        // The copy is made before trimming, so both halves start from the same range.
        Scene secondScene = scene.copy();
        secondScene.identifier = TimeUtils.createIdentifier();

        MediaObject firstMedia = scene.getAllMedia().get(0);
        // The copy keeps the transition into the next scene. The first half loses it because it is
        // now followed by the second half.
        scene.setTransition(null);
        MediaObject secondMedia = secondScene.getAllMedia().get(0);

        ThemeManager.getInstance().splitScene(paramHandler, scene, secondScene.identifier,
                TimeUtils.ms2s(getCurrentPosition()));

        // An image is split by intrinsic duration: the offset, and the remainder of the scene. A
        // video is split by trim, with the second half starting where the first ends.
        if (firstMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            firstMedia.setIntrinsicDuration(offsetMicro);
            secondMedia.setIntrinsicDuration(TimeUtils.ms2s(durationMicro) - offsetMicro);
        } else {
            firstMedia.setTimeRange(firstMedia.getTrimStart(), firstMedia.getTrimStart() + offsetMicro);
            secondMedia.setTimeRange(secondMedia.getTrimStart() + offsetMicro, secondMedia.getTrimEnd());
        }

        sceneEditor.splitMediaAnimation(firstMedia, secondMedia);

        Object ob = scene.getTag();
        if (ob instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) ob;
            MediaObject background = scene.getBackground();
            float blur = param.getBgBlur();
            // A blurred background must follow each half's trim, so the second half gets its own
            // muted copy.
            if (blur != -1.0f && background != null) {
                background.setTimeRange(firstMedia.getTrimStart(), firstMedia.getTrimEnd());
                ExtSceneParam secondParam = (ExtSceneParam) secondScene.getTag();
                if (secondParam == null) {
                    secondParam = new ExtSceneParam();
                    secondScene.setTag(secondParam);
                }
                secondParam.setBgBlur(blur);
                background = background.copy();
                background.setTimeRange(secondMedia.getTrimStart(), secondMedia.getTrimEnd());
                background.setAudioMute(true);
                secondScene.setBackground(background);
            }
        }

        // A transition may last at most half of the shorter scene
        Transition transition = secondScene.getTransition();
        if (transition != null) {
            // With a transition of 2 and a scene of 3, the duration becomes 1.5.
            transition.setDuration(Math.min(transition.getDuration(), secondScene.getDuration() / 2f));
            secondScene.setTransition(transition);
        }
        // The previous scene's transition leads into the first half, which is now shorter, so it
        // is clamped the same way.
        if (currentIndex > 0) {
            Scene previousScene = sceneList.get(currentIndex - 1);
            transition = previousScene.getTransition();
            if (transition != null) {
                transition.setDuration(Math.min(transition.getDuration(), scene.getDuration() / 2f));
                previousScene.setTransition(transition);
            }
        }

        sceneList.set(currentIndex, scene);
        sceneList.add(currentIndex + 1, secondScene);

        // After a media replacement the whole list is refreshed; otherwise the thumbnails are
        // split in place.
        if (deferSceneRefresh) {
            onSceneListChanged();
        } else {
            thumbNailGroup.split(scene, secondScene, forceRefresh);
        }
        setEditing(true);
        saveDraftStep(1);
        editMenuFragment.updateTransitionVisibility();
        setSelectedIndex(currentIndex + 1);
        thumbNailGroup.setIndex(currentIndex);

        return true;
    }

    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Scene scene = data.getParcelableExtra("intent_extra_scene");
            if (scene != null) {
                // The undo step is saved before any field changes, so undo returns to the pre-crop
                // state.
                addUndo(getString(R.string.edit_menu_crop), 5);
                CollageInfo collageInfo = paramHandler.getCollage(dataGroupView.getCurrentData().getIndex());
                MediaObject newMediaObject = scene.getAllMedia().get(0);
                MediaObject originalMediaObject = collageInfo.getMediaObject();
                // Items with an added text list are rebuilt from the original image with the new
                // crop. Other items are cropped in place on the existing media object further
                // down.
                if (collageInfo.getAddTextList().size() > 0) {
                    try {
                        collageInfo.setAddTextCrop(newMediaObject.getClipRectF());
                        MediaObject mediaObject = new MediaObject(collageInfo.getAddTextOriginalImageUrl());
                        RectF showRectF = originalMediaObject.getClipRectF();
                        mediaObject.setClipRectF(newMediaObject.getClipRectF());
                        applyMediaTransition(mediaObject, originalMediaObject, false);
                        RectF newRectF = newMediaObject.getClipRectF();
                        RectF oldRectF = originalMediaObject.getShowRectF();
                        if (!showRectF.isEmpty() || !newRectF.isEmpty()) {
                            // A refit is needed only when the crop changed the aspect ratio.
                            // Ratios closer than 0.001 count as equal, and then the show area is
                            // left as it is. If both clip rects are empty, nothing is refit. If
                            // only one is empty, the refit always runs.
                            if (showRectF.isEmpty() || newRectF.isEmpty() || Math.abs(newRectF.width() / newRectF.height() - showRectF.width() / showRectF.height()) > 0.001f) {

                                //计算旧的的宽高
                                float oldWidth = 0.0f;
                                // 不等的时候注意进行居中显示
                                if (oldRectF.isEmpty()) {
                                    // With no previous show rect there is nothing to measure. A
                                    // landscape aspect ratio uses the container width, otherwise
                                    // its height.
                                    if (aspectRatio > 1) {
                                        oldWidth = previewContainer.getWidth();
                                    } else {
                                        oldWidth = previewContainer.getHeight();
                                    }
                                } else {
                                    // The show rect is normalized to the container, so it is
                                    // scaled to pixels first. The longer pixel side becomes the
                                    // size kept by the refit. Example: a 1000x500 container with a
                                    // 0.5x0.5 rect gives 500x250 px, so 500 is kept.
                                    float width = oldRectF.width() * previewContainer.getWidth();
                                    float height = oldRectF.height() * previewContainer.getHeight();
                                    oldWidth = Math.max(width, height);
                                }
                                float oldHeight = 0;
                                //计算新的子模块宽高
                                float newWidth = newRectF.width();
                                float newHeight = newRectF.height();
                                float ratio = newWidth / newHeight;
                                // The longer side keeps the old size and the other side follows
                                // the new crop ratio. Example: kept size 500 and crop 400x200
                                // (ratio 2) gives 500x250. Crop 200x400 (ratio 0.5) gives 250x500.
                                if (ratio > 1) {
                                    //宽>高的情况
                                    oldHeight = oldWidth / ratio;
                                } else {
                                    //高>=宽的时候
                                    oldHeight = oldWidth;
                                    oldWidth = ratio * oldWidth;
                                }
                                // These are converted back to fractions of the container. With a
                                // 1000x500 container, 250x500 px becomes 0.25 by 1.0.
                                float widthRatio = oldWidth / previewContainer.getWidth();
                                float heightRatio = oldHeight / previewContainer.getHeight();
                                if (originalMediaObject.isShowByRectF()) {
                                    float half_w = widthRatio / 2.0f;
                                    float half_h = heightRatio / 2.0f;
                                    // The new rect is centered on the old show rect's center, so
                                    // the item grows or shrinks in place.
                                    mediaObject.setShowRectF(new RectF(oldRectF.centerX() - half_w, oldRectF.centerY() - half_h,
                                            oldRectF.centerX() + half_w, oldRectF.centerY() + half_h));
                                } else {
                                    // Point-based placement keeps the original four corner points
                                    // and is not refit.
                                    mediaObject.setShowPointFs(originalMediaObject.getLt(), originalMediaObject.getRt(),
                                            originalMediaObject.getLb(), originalMediaObject.getRb());
                                }
                            }
                        }
                        // The old collage is taken out of the engine before its media is swapped
                        // and re-added.
                        DataManager.removeCollage(virtualVideo, collageInfo);
                        // The new media can never run longer than the item it replaces or than its
                        // own source.
                        mediaObject.setTimeRange(0, Math.min(originalMediaObject.getDuration(),
                                mediaObject.getIntrinsicDuration()));
                        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                            mediaObject.setClearImageDefaultAnimation(true);
                        }
                        // The timeline span is captured before setMedia and applied again right
                        // after, so the item keeps its start and end.
                        long startTime = collageInfo.getStart();
                        long endTime = collageInfo.getEnd();
                        collageInfo.setMedia(mediaObject, null);
                        collageInfo.updateLineTime(TimeUtils.toLineTime(startTime), TimeUtils.toLineTime(endTime));

                        VideoSceneUtils.upsertCollage(paramHandler, collageInfo, virtualVideo);
                        CollageThumbnailManager.getInstance().loadCollage(this, paramHandler.getCollages(), dataGroupView.getCurrentData().getIndex(), () -> {
                            refreshTrackView();
                        });

                        VideoSceneUtils.updatePipsForCollage(paramHandler.getEffects(), mediaObject, collageInfo, virtualVideo);

                        editMenuFragment.setCollageInfo(collageInfo);
                        int index = dataGroupView.getIndex();
                        //更新主视图
                        dataGroupView.setIndex(index);
                        menuController.setEditorDragPipMode(index);
                        paramHandler.saveDraft(5);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    //裁剪模式 直接通过控件来显示，不需要替换资源了
                    VideoOb videoOb = (VideoOb) newMediaObject.getTag();
                    if (videoOb != null) {
                        VideoOb originalTag = (VideoOb) originalMediaObject.getTag();
                        if (originalTag != null) {
                            originalTag.setCropMode(videoOb.getCropMode());
                        } else {
                            originalMediaObject.setTag(videoOb);
                        }
                    }
                    //清除所有的动画
                    originalMediaObject.setAnimationList(null);

                    RectF show = originalMediaObject.getClipRectF();
                    originalMediaObject.setClipRectF(newMediaObject.getClipRectF());
                    collageInfo.setAddTextCrop(newMediaObject.getClipRectF());

                    RectF showRectF = newMediaObject.getClipRectF();
                    RectF oldRectF = originalMediaObject.getShowRectF();
                    if (!show.isEmpty() || !showRectF.isEmpty()) {
                        // This is the same aspect-ratio refit as above, applied to the original
                        // media object in place.
                        if (show.isEmpty() || showRectF.isEmpty() || Math.abs(showRectF.width() / showRectF.height() - show.width() / show.height()) > 0.001f) {

                            //计算旧的的宽高
                            float oldWidth = 0.0f;
                            // 不等的时候注意进行居中显示
                            if (oldRectF.isEmpty()) {
                                if (aspectRatio > 1) {
                                    oldWidth = previewContainer.getWidth();
                                } else {
                                    oldWidth = previewContainer.getHeight();
                                }
                            } else {
                                float width = oldRectF.width() * previewContainer.getWidth();
                                float height = oldRectF.height() * previewContainer.getHeight();
                                oldWidth = Math.max(width, height);
                            }
                            float oldHeight = 0;
                            //计算新的子模块宽高
                            float newWidth = showRectF.width();
                            float newHeight = showRectF.height();
                            float ratio = newWidth / newHeight;
                            if (ratio > 1) {
                                //宽>高的情况
                                oldHeight = oldWidth / ratio;
                            } else {
                                //高>=宽的时候
                                oldHeight = oldWidth;
                                oldWidth = ratio * oldWidth;
                            }
                            float widthRatio = oldWidth / previewContainer.getWidth();
                            float heightRatio = oldHeight / previewContainer.getHeight();
                            if (originalMediaObject.isShowByRectF()) {
                                float half_w = widthRatio / 2.0f;
                                float half_h = heightRatio / 2.0f;
                                originalMediaObject.setShowRectF(new RectF(oldRectF.centerX() - half_w, oldRectF.centerY() - half_h,
                                        oldRectF.centerX() + half_w, oldRectF.centerY() + half_h));
                            } else {
                                originalMediaObject.setShowPointFs(originalMediaObject.getLt(),
                                        originalMediaObject.getRt(), originalMediaObject.getLb(),
                                        originalMediaObject.getRb());
                            }
                        }
                    }
                    // A changed rotation is copied over and the item is re-applied. The drag
                    // handle turns by the negative angle to match the preview.
                    if (originalMediaObject.getShowAngle() != newMediaObject.getShowAngle()) {
                        originalMediaObject.setShowAngle(newMediaObject.getShowAngle());
                        sceneEditor.syncCollageKeyFrame(paramHandler.getCollage(dataGroupView.getCurrentData().getIndex()), true);
                        //同时旋转图标
                        dragMediaView.setAngle(-originalMediaObject.getShowAngle());
                    }
                    if (newMediaObject.getFlipType() != originalMediaObject.getFlipType()) {
                        originalMediaObject.setFlipType(newMediaObject.getFlipType());
                    }
                    originalMediaObject.refresh();
                }
                menuController.setEditorDragPipMode(dataGroupView.getCurrentData().getIndex());
                saveDraftStep(5);
            }
        }
    }

    /**
     * Copies what is selected: a picture-in-picture through the menu (step 5), the current scene
     * right after itself (step 1), else the selected timeline item if it fits before the end.
     */
    private void copyCurrentItem() {
        int step = paramHandler.getStep();
        captionHelper.clearSelection();
        if (step == 5) {
            menuController.copyPip();
        } else if (step == 1) {
            paramHandler.saveStepText(getString(R.string.edit_menu_copy));
            int index = getSceneTimeRange(currentIndex)[1];
            int oldDuration = totalDuration;
            Scene newScene = getCurrentScene().copy();
            int duration = TimeUtils.secondsToMs(newScene.getDuration());
            sceneList.add(currentIndex + 1, newScene);
            thumbNailGroup.addScene(currentIndex + 1, newScene);
            paramHandler.applyTransition(index, oldDuration, duration);
            handler.removeMessages(28);
            handler.sendEmptyMessage(28);
            setEditing(true);
            seekAndRefresh(getSceneTimeRange(currentIndex + 1)[0]);
            saveDraftStep(1);
        } else {
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            if (timeData == null) {
                onToast(getString(R.string.unknown_mistake));
            } else if (!timeData.onCopy(totalDuration)) {
                onToast(getString(R.string.error_copy_no));
            } else if (timeData.getType() == 32 || timeData.getType() == 33 || timeData.getType() == 34
                    || timeData.getType() == 300) {
                menuController.refreshCurrentFragment();
            }
        }
    }

    private void onSplitClick() {
        int step = paramHandler.getStep();
        if (step == 5) {
            menuController.splitPip();
            if (!deluxeMode) {
                // 更新视图显示当前播放到那部分
                dataTimeLineView.invalidate();
            }
        } else if (step == 1) {
            // The selected clip is taken from the thumbnail group before splitting. An
            // out-of-range selection stops here.
            setSelectedIndex(thumbNailGroup.getIndex());
            if (isSelectionOutOfRange()) {
                return;
            }
            splitClipAtPosition(getString(R.string.edit_menu_split), true, false);
        } else {
            TimeDataInfo<Object> info = dataGroupView.getCurrentData();
            if (info != null) {
                // 距两端不足100时不能分割
                if (info.getTimelineEnd() - getCurrentPosition() < 100
                        || getCurrentPosition() - info.getTimelineStart() < 100) {
                    onToast(getString(R.string.error_split_no));
                    return;
                }
                captionHelper.clearSelection();
                addUndo(getString(R.string.edit_menu_split), info.getType());
                // If the split does not happen, the editor is cleared.
                if (!info.split()) clearEditor();
            }
        }
    }

    /**
     * Reload the clip thumbnails.
     */
    private void reloadThumbnails(boolean isSelect) {
        if (isSelect) {
            thumbNailGroup.startLoadPictureSeek();
        } else {
            thumbNailGroup.startLoadPicture(2);
        }
    }

    private void handleReplaceResult2(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            paramHandler.saveStep(getString(R.string.edit_menu_replace), 5);
            String mediaPath = data.getStringExtra("extra_pip_text");
            ArrayList copyList = data.getParcelableArrayListExtra("extra_pip_text_list");
            MediaObject newMediaObject = null;
            try {
                newMediaObject = new MediaObject(mediaPath);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // If the picked path cannot be opened as media, nothing is replaced.
            if (newMediaObject == null) {
                return;
            }
            CollageInfo collageInfo = paramHandler.getCollage(dataGroupView.getCurrentData().getIndex());
            collageInfo.setAddTextList(copyList);
            MediaObject originalMediaObject = collageInfo.getMediaObject();
            // The old media id is read before the media is replaced, because untagged effects
            // below are matched by it.
            int id = originalMediaObject.getId();
            applyMediaTransition(newMediaObject, originalMediaObject, false);
            DataManager.removeCollage(virtualVideo, collageInfo);
            newMediaObject.setTimeRange(0, Math.min(originalMediaObject.getDuration(),
                    newMediaObject.getIntrinsicDuration()));
            if (newMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                newMediaObject.setClearImageDefaultAnimation(true);
            }
            long startTime = collageInfo.getStart();
            long endTime = collageInfo.getEnd();
            collageInfo.setMedia(newMediaObject, null);
            collageInfo.updateLineTime(TimeUtils.toLineTime(startTime), TimeUtils.toLineTime(endTime));
            collageInfo.getMediaObject().refresh();
            VideoSceneUtils.upsertCollage(paramHandler, collageInfo, virtualVideo);
            CollageThumbnailManager.getInstance().loadCollage(this, paramHandler.getCollages(), dataGroupView.getCurrentData().getIndex(), () -> {
                refreshDataGroupOnUi();
            });
            ArrayList<ExtEffectInfo> effectInfos = paramHandler.getEffects();
            if (effectInfos != null && effectInfos.size() > 0) {
                // Picture-in-picture effects are pointed at the new media. Effects without a tag
                // match by the old media id. Tagged effects match by the collage id.
                for (ExtEffectInfo info : effectInfos) {
                    MediaObject mediaObject = info.getPIPMediaobject();
                    if (mediaObject != null) {
                        EffectsTag effectsTag = (EffectsTag) info.getTag();
                        if (effectsTag == null) {
                            if (mediaObject.getId() == id) {
                                info.setPIPMediaobject(newMediaObject);
                            }
                        } else {
                            if (effectsTag.getPipId() == collageInfo.getId()) {
                                info.setPIPMediaobject(newMediaObject);
                            }
                        }
                    }
                }
            }
            editMenuFragment.setCollageInfo(collageInfo);
            int index = dataGroupView.getIndex();
            //更新主视图
            dataGroupView.setIndex(index);
            menuController.setEditorDragPipMode(index);
            paramHandler.saveDraft(5);
        }
    }

    /**
     * Show sticker editor.
     */
    private void showStickerMenu() {
        // This does nothing until the preview container and both helpers exist.
        if (previewContainer != null && paramHandler != null && menuController != null) {
            previewContainer.setVisibility(View.VISIBLE);
            paramHandler.setStep(3);
            editMenuFragment = menuController.getEditMenuFragment();
            editMenuFragment.onMenuSelected(3);
            refreshTimeline();
            setMenuTitle(getString(R.string.text_sticker));
        }
    }

    private void pauseVideo() {
        // This returns quietly when there is no video view, and the play icon is left as it is.
        if (videoView == null) return;
        videoView.stop();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * Show the clip split toolbar and enable its buttons by the current position.
     */
    final void showClipSplitBar() {
        showMinMenu();
        clipMenuLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        //判断剪辑的位置
        int progress = thumbScrollView.getProgress();
        int start = getSceneTimeRange(currentIndex)[0];
        int end = getSceneTimeRange(currentIndex)[1];
        // With the cursor exactly on a clip edge, there is nothing to split, so all three buttons
        // are off.
        if (progress == start || progress == end) {
            leftSplitButton.setEnabled(false);
            midSplitButton.setEnabled(false);
            moveRightButton.setEnabled(false);
            return;
        }
        // Within 100 of the start, only the left button is on. Within 100 of the end, only the
        // move-right button is on. Example: a clip spanning 0..5000 at progress 50 enables only
        // the left button, and at 4950 only the right one.
        if (progress < start + 100) {
            leftSplitButton.setEnabled(true);
            midSplitButton.setEnabled(false);
            moveRightButton.setEnabled(false);
        } else if (progress > end - 100) {
            leftSplitButton.setEnabled(false);
            midSplitButton.setEnabled(false);
            moveRightButton.setEnabled(true);
        } else {
            leftSplitButton.setEnabled(true);
            midSplitButton.setEnabled(true);
            moveRightButton.setEnabled(true);
        }
    }

    private void refreshDataGroupOnUi() {
        if (dataGroupView != null && paramHandler.getStep() == 5) {
            // Invalidation goes through runOnUiThread, so this can be called from a load callback
            // off the UI thread. It does nothing outside edit mode 5.
            runOnUiThread(this::invalidateDataGroup);
        }
    }

    /**
     * Toggle the visibility state for the current edit target.
     * <p>
     * In clip mode, this toggles the alpha of the first media of the current scene:
     * - visible: restore the saved alpha
     * - hidden: save the current alpha then set alpha to 0
     * <p>
     * In collage mode, this toggles the selected collage item's visibility state and applies
     * the stored or restored opacity values and animations to the underlying media object.
     */
    private void onVisibleClick() {
        int step = paramHandler.getStep();
        Log.e(tag, "onClickVisible: editMode====>" + step);
        if (step == 1) {
            MediaObject mediaObject = getCurrentScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            // A clip without a VideoOb tag gets one first, so its alpha can be saved while it is
            // hidden.
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(videoOb);
            }
            boolean isVisible = !videoOb.isVisible();
            videoOb.setVisible(isVisible);
            if (isVisible) {
                visibleButton.setImageResource(R.drawable.ic_visible_n);
                mediaObject.setAlpha(videoOb.getAlpha());
                EditAnimationSync.syncAnimationAlpha(mediaObject);
                mediaObject.refresh();
                if (!mediaObject.isShowByRectF()) {
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                    getEditor().refresh();
                }
                setDragMode(true);
            } else {
                visibleButton.setImageResource(R.drawable.ic_visible_p);
                // Hiding saves the current alpha and then sets it to 0. Showing again restores the
                // saved value.
                videoOb.setAlpha(mediaObject.getAlpha());
                mediaObject.setAlpha(0.0f);
                EditAnimationSync.syncAnimationAlpha(mediaObject);
                setEditing(true);
            }

        } else if (step == 5) {
            TimeDataInfo<Object> info = dataGroupView.getCurrentData();
            if (info != null) {
                CollageInfo collageInfo = paramHandler.getCollage(info.getIndex());
                MediaObject mediaObject = collageInfo.getMediaObject();
                //可见与不可见，记录状态原来的状态
                boolean isVisible = !collageInfo.isVisible();
                if (isVisible) {
                    // The undo step is recorded before the visibility flag flips. Its label names
                    // the state being switched to.
                    paramHandler.saveStep(getResources().getString(R.string.vemultitrack_visible), 5);
                } else {
                    paramHandler.saveStep(getResources().getString(R.string.vemultitrack_hide), 5);
                }
                collageInfo.setVisible(isVisible);
                Log.e(tag, "onClickVisible:===> " + collageInfo.getAlpha());
                if (isVisible) {
                    //显示，透明度Alpha 赋值回去
                    visibleButton.setImageResource(R.drawable.ic_visible_n);
                    mediaObject.setAlpha(collageInfo.getAlpha());
                    List<AnimationGroup> groupList = collageInfo.getAnimationList();
                    // Animations are restored only when some were saved while the item was hidden.
                    if (groupList != null && groupList.size() > 0) {
                        for (AnimationGroup group : groupList) {
                            mediaObject.setAnimationList(group.getAnimationObjectList());
                        }
                        EditAnimationSync.syncAnimationAlpha(mediaObject);
                        mediaObject.refresh();
                    }
                    if (!mediaObject.isShowByRectF()) {
                        mediaObject.setShowPointFs(mediaObject.getLt(),
                                mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                        getEditor().refresh();
                    }
                } else {
                    visibleButton.setImageResource(R.drawable.ic_visible_p);
                    // Alpha and a copy of the animations are saved before both are cleared, so
                    // showing the item again can restore them.
                    collageInfo.setAlpha(mediaObject.getAlpha());
                    collageInfo.setAnimationList(mediaObject.copy().getAnimGroupList());
                    mediaObject.setAnimationList(null);
                    mediaObject.setAlpha(0.0f);
                    EditAnimationSync.syncAnimationAlpha(mediaObject);
                    mediaObject.refresh();
                }
                saveDraftStep(5);
            }
            // This reseeks to the current position so the preview shows the new visibility at
            // once.
            updateSeekPosition(getCurrentPosition());
        }
    }

    /**
     * Create intent for EditActivity.
     */
    public static Intent createEditIntent(Context context, String draftPath, ArrayList<Scene> scenes, ArrayList<ResultText> resultTexts, ArrayList<ExtSoundInfo> extSoundInfos) {
        // These extra keys are how the editor receives its input. Renaming one means changing
        // where it is read.
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("_textTitle", draftPath);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putParcelableArrayListExtra("_text_sound", extSoundInfos);
        intent.putParcelableArrayListExtra("_textList", resultTexts);
        return intent;
    }

    private void handleMediaResult(int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && intent != null) {
            MediaObject mediaObject = intent.getParcelableExtra("extra_media_objects");
            if (mediaObject == null) {
                return;
            }
            // The new image clip takes the picked media's trim start and end for all three of its
            // time ranges.
            VideoOb imageOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(), 1, intent.getParcelableExtra("extra_ext_pic_info"),1);
            Scene scene = VirtualVideo.createScene();
            mediaObject.setTag(imageOb);
            scene.addMedia(mediaObject);
            // The undo step is saved before the scene at currentIndex is replaced.
            paramHandler.saveStepText(getString(R.string.edit_menu_add_media));
            // The list and the thumbnail group are both updated at the same index, so they stay
            // aligned.
            sceneList.set(currentIndex, scene);
            thumbNailGroup.replace(currentIndex, scene);
            setEditing(true);
            showMenuFragment();
            saveDraftStep(1);
        }

    }

    private void applyPendingMode() {
        seekAndRefresh(returnPosition);
    }


    private void showWatermarkMenu() {
        // The watermark menu runs in mode 10. Closing it from mode 10 switches to mode 9.
        paramHandler.setStep(10);
        menuController.showWatermarkFragment(new WatermarkFragment.WatermarkCallback() {
            @Override
            public void onWatermarkChanged(boolean isWatermark) {
                if (isWatermark) {
                    captionHelper.selectCollage();
                } else {
                    captionHelper.clearSelection();
                }
            }

            @Override
            public void onSure() {
                showMenuFragment();
            }
        });
        setMenuTitle(getString(R.string.edit_menu_watermark));
    }

    private void onTimeLineSelected(TimeDataInfo info) {
        if (info == null) {
            hideMinMenu();
            return;
        }
        // When ignoreClick is set, selections are ignored, but a null selection still hides the
        // bar.
        if (ignoreClick) return;
        // Items of type 16 never show the selection bar.
        if (info.getType() == 16) {
            hideMinMenu();
            return;
        }
        showMinMenu();
        updateButtonStates(thumbScrollView.getProgress(), info);
    }


    @Override
    public Scene getCurrentScene() {
        // The current index must be inside sceneList, or get throws.
        int index = getCurrentIndex();
        return sceneList.get(index);
    }

    @Override
    public void exitEdit(boolean isPlaying) {
        // Every close path resets playback state and the editor before branching on the edit mode.
        dialogShowing = true;
        paramHandler.setRefreshing(false);
        GlideCacheManager.getInstance().clearCache(this);
        closeMenuAnimated();
        int step = paramHandler.getStep();
        if (step == 11) {
            // Leaving mode 11 restores the mode saved in previousMode and resets it to 0. The
            // player then returns to the saved position.
            paramHandler.setStep(previousMode);
            previousMode = 0;
            onVideoPause();
            // Reseek to saved position
            seekAndRefresh(returnPosition);
            setSelectedIndex(-1);
            thumbNailGroup.setIndex(currentIndex);
        } else if (step == 10) {
            paramHandler.setStep(9);
        } else if (step == 6) {
            if (isPlaying) {
                setEditing(true);
            }
            int oldId = 0;
            // The selected item's id is kept across refreshAndStart and selected again afterwards.
            // It is 0 when nothing was selected.
            TimeDataInfo<Object> info = dataGroupView.getCurrentData();
            if (info != null) {
                oldId = info.getId();
            }
            refreshAndStart(true);
            FaceStickerManager.getInstance().updateSize(previewContainer.getWidth(), previewContainer.getHeight(),
                    videoView.getVideoWidth(), videoView.getVideoHeight());
            dataGroupView.setSelectId(oldId);
            $(R.id.rl_play).setVisibility(View.VISIBLE);
        } else if (step == 5) {
            int index = dataGroupView.getIndex();
            updateSeekPosition(getCurrentPosition());
            menuController.setEditorDragPipMode(index);
            dataTimeLineView.invalidate();
            thumbNailGroup.invalidate();
            audioView.invalidate();
            refreshAndStart(true);
            dataGroupView.setIndex(index);
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeIcon();
            }
        } else if (step == 3) {
            if (isPlaying) {
                hintView.setVisibility(View.VISIBLE);
                // The pending message is removed before it is posted again, so repeated calls
                // leave only one pending message, 1500 later.
                handler.removeMessages(32);
                handler.sendEmptyMessageDelayed(32, 1500);
            }
            editMenuFragment.onCancelThree();
            int index = dataGroupView.getIndex();
            if (index < 0) {
                hideMinMenu();
            }
        } else if (step == 13) {
            showMenuFragment();
            thumbNailGroup.invalidate();
            paramHandler.setStep(0);
        } else if (step == 9) {
            editMenuFragment.onCancelThree();
        } else if (step == 4) {
            setEditing(false);
        } else if (step == 1) {
            setDragMode(true);
            if (!deluxeMode) {
                keyframeButton.setVisibility(View.VISIBLE);
            }
            // Message 35 is debounced the same way, 100 later.
            handler.removeMessages(35);
            handler.sendEmptyMessageDelayed(35, 100);
            updatePlayerPosition(getCurrentPosition());
        } else if (step == 300) {
            refreshAndStart(true);
            editMenuFragment.onCancelThree();
        } else if (step == 17 || step == 18) {
            resetMenuState();
        }
        // The mode is read again because branches above (11, 10, 13) change it through setStep.
        int editMode = paramHandler.getStep();
        // In mode 8 the thumbnail handle stays hidden.
        if (editMode != 8) {
            thumbNailGroup.setHideHandle(false);
        }
        // The tool icons stay visible only in modes 1, 8 and 5.
        if (editMode != 1
                && editMode != 8
                && editMode != 5) {
            setToolIconsVisible(false);
        }
        if (editMode == 1) {
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeIcon();
            }
            updateTrackHeight(UiSizeConfig.editMenuLineHeight, 0);
        }
        // In mode 9 the video view is not refreshed.
        if (editMode != 9) {
            videoView.refresh();
        }
        saveDraftStep(editMode);
        setControlsVisible(true);
    }


    @Override
    public IPip getPip() {
        return (IPip) getCurrentDataValue(true);
    }

    @Override
    public int getCurrentSceneIndex() { return currentSceneIndex; }

    @Override
    public ImageView getHintView() {
        return (ImageView) $(R.id.iv_graffiti);
    }

    public void updateDuration() {
        if (videoView == null) {
            return;
        }
        int videoDuration = TimeUtils.s2ms(videoView.getDuration());
        // A zero duration and an unchanged duration are both ignored.
        if (videoDuration != 0) {
            if (videoDuration != totalDuration) {
                totalDuration = videoDuration;
                paramHandler.setDuration(totalDuration);

                if (paramHandler.getEndingMedia() != null) {
                    WordInfo wordInfo = paramHandler.getSelectedWord();
                    if (wordInfo != null) {
                        // The word item is pinned to the final UiSizeConfig.endingDuration of the
                        // timeline, so it moves whenever the total changes.
                        wordInfo.setTimelineRange(totalDuration - TimeUtils.s2ms(UiSizeConfig.endingDuration),
                                totalDuration, true);
                    }
                }
                // 更新时间线控制
                updateTimelineWidth(totalDuration);
                // 更新时间显示
                int playTime = Math.max(0, Math.min(getCurrentPosition(), totalDuration));
                String time = getTime(playTime) + "/" + getTime(totalDuration);
                timeText.setText(time);

                //水印
                CollageInfo watermarkInfo = paramHandler.getWatermark();
                if (watermarkInfo != null) {
                    if (Math.abs(watermarkInfo.getMediaObject().getDuration() - videoDuration) > 0.01f) {
                        // The watermark is refitted to run from 0 to the full duration.
                        watermarkInfo.fixMediaLine(0.0f, TimeUtils.ms2s(videoDuration));
                        DataManager.updateWatermark(virtualVideo, watermarkInfo);
                    }
                }
            }
        }
    }

    @Override
    public List<CollageInfo> getPips() {
        return paramHandler.getCollages();
    }

    @Override
    public void setLoopPlay(boolean locked) {
        allowUpdate = locked;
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

    /**
     * The panels that close themselves (doodle, VR, sticker animation, beauty, batch edit, the
     * recording) call it with false as they leave: the drag frame is hidden and the panel closed.
     */
    @Override
    public void setPanelVisible(boolean visible) {
        dragMediaView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            exitEdit(false);
        }
    }

    @Override
    public void onPipChanged(int id) {
        // In deluxe mode, selection falls back from dataGroupView to captionHelper and then to
        // paramHandler.findCollageIndex(id). A negative index selects nothing.
        if (deluxeMode) {
            boolean findIt = dataGroupView.setSelectId(id);
            if (paramHandler.getStep() == 5 && dataGroupView.getCurrentData() != null) {
                TimeDataInfo info = dataGroupView.getCurrentData();
                menuController.setEditorDragPipMode(info.getIndex());
                captionHelper.clearSelection();
            }
            if (!findIt) {
                findIt = captionHelper.selectPipById(id);
                if (!findIt) {
                    int index = paramHandler.findCollageIndex(id);
                    if (index >= 0) {
                        menuController.setEditorDragPipMode(index);
                    }
                }
            }
            return;
        }
        animateMenuHeight(false);
        if (id > 0) {
            refreshTrack();
        }
        if (!deluxeMode) {
            centerlineView.setMode(true);
        }

        ArrayList<TimeDataInfo> timeDataInfos = paramHandler.buildTimeData();

        int index = -1;
        for (int i = 0; i < timeDataInfos.size(); i++) {
            TimeDataInfo timeDataInfo = timeDataInfos.get(i);
            if (id == timeDataInfo.getId()) {
                index = i;
                int type = timeDataInfo.getType();
                dataGroupView.start(paramHandler, timeDataInfo);
                dataGroupView.setSelectId(id);
                dataTimeLineView.setId(id);
                // Only these four types trigger a timeline refresh after selection.
                if (type == 7 || type == 35 || type == 12 || type == 16) {
                    refreshTimeline();
                }
                break;
            }
        }
        // An id with no matching entry clears the timeline selection and turns the centerline mode
        // off.
        if (index < 0) {
            if (!deluxeMode) {
                animateMenuHeight(false);
                captionHelper.clearSelection();
                dataTimeLineView.setIndex(-1);
                refreshTimeline();
            } else {
                bottomLayout2.setVisibility(View.GONE);
            }
            centerlineView.setMode(false);
        }
    }


    @Override
    public RectF getTrackRect() {
        if (menuController != null) {
            return menuController.getTrackRect();
        }
        return null;
    }

    @Override
    public boolean onEmptyClick(float event_x, float event_y) {
        // While the menu fragment is shown, every touch is consumed here.
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return true;
        }

        /**编辑页当前步骤 */
        int type = paramHandler.getStep();
        if (type == 0) {
            // The handlers are tried in this order and the first one that consumes the touch wins.
            // Reordering them changes which item gets picked when items overlap.
            if (handleTouchOnOverlay(event_x, event_y, true)) {
                return true;
            }
            if (handleTouchOnMedia(event_x, event_y, true)) {
                return true;
            }
            if (handleMosaicTouch(event_x, event_y, true)) {
                return true;
            }
            if (handleDoodleTouch(event_x, event_y, true)) {
                return true;
            }
            return handleCaptionTouch(event_x, event_y);

        } else if (type == 3 || paramHandler.getStep() == 12) {
            captionHelper.clearSelection();
            return handleTouchOnOverlay(event_x, event_y, false);

        } else if (type == 5 || type == 1) {
            return handleTouchOnMedia(event_x, event_y, false);
        } else if (type == 9) {
            return handleMosaicTouch(event_x, event_y, false);
        } else if (type == 12) {
            return handleDoodleTouch(event_x, event_y, false);
        } else if (type == 6) {
            return handleStickerTouch(event_x, event_y, false);
        }
        return false;
    }

    public void onSceneListChanged() {
        thumbNailGroup.setSceneList(sceneList);
        // Removing before sending keeps at most one message 28 queued, so several changes in a row
        // cause a single refresh.
        handler.removeMessages(28);
        handler.sendEmptyMessage(28);
    }

    @Override
    public void onSceneChanged() {
        onSceneListChanged();
    }

    @Override
    public void setEditing(boolean force) {
        seekWithPause(force, getCurrentPosition());
    }

    public int getCurrentIndex() {
        // The stored index is reused only while it is in range and less than 200 ms have passed
        // since lastClickTime. Otherwise it is recomputed from the playhead and lastClickTime is
        // set to now.
        if (currentIndex < 0 || currentIndex >= sceneList.size() ||
                System.currentTimeMillis() - lastClickTime > 200) {
            int index = getSceneIndexAt(getCurrentPosition());
            lastClickTime = System.currentTimeMillis();
            setSelectedIndex(index);
        }
        return currentIndex;
    }

    @Override
    public boolean applyFreezeEffect(EffectInfo info, String effectKey, boolean isSwitch) {
        onVideoPause();
        if (isSwitch) {
            // If an earlier preview is still pending, return to its start position and clear the
            // flag before the new effect is loaded.
            if (needsSeekOnComplete || hasSaved) {
                seekAndRefresh(returnPosition);
                needsSeekOnComplete = false;
                setDragMode(false);
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                if (info != null) {
                    effectInfos.add(info);
                }
                DataManager.loadEffects(virtualVideo, effectInfos);
                virtualVideo.updateEffects(videoView);
            }
            //直接播放
            this.returnPosition = getCurrentPosition();
            setDragMode(true);
            // The preview window runs 3000 ms from the playhead. At 12000 ms, lastLevel becomes
            // 15000, and needsSeekOnComplete makes a later call seek back to 12000.
            lastLevel = this.returnPosition + 3000;// 播放3000ms
            needsSeekOnComplete = true;
            seekAndRefresh(returnPosition);
            onVideoStart();
            return true;
        }
        //移除特效
        if (info == null) {
            if (needsSeekOnComplete || hasSaved) {
                seekAndRefresh(returnPosition);
                needsSeekOnComplete = false;
                setDragMode(false);
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                virtualVideo.updateEffects(videoView);
            }
            return true;
        }

        // currentEffect is recorded even when getStep() is not 1 and nothing further is applied.
        currentEffect = info;
        if (paramHandler.getStep() != 1) {
            return true;
        }
        if (currentIndex < 0 || currentIndex >= sceneList.size()) {
            return false;
        }
        int[] values_ = getSceneTimeRange(currentIndex);
        thumbNailGroup.setIndex(currentIndex);
        if (TextUtils.isEmpty(effectKey)) {
            showLoading();
            // This is the playhead's offset inside the selected scene, in seconds. The task
            // receives a copy of the scene, not the list entry.
            float timeFront = TimeUtils.ms2s(getCurrentPosition() - values_[0]);
            Scene scene = sceneList.get(currentIndex).copy();
            runSceneTask(timeFront, scene);
        } else {
            // A non-empty effect key is handled later through handler message 25.
            handler.obtainMessage(25, effectKey).sendToTarget();
        }
        return true;
    }

    /**
     * 显示加载提示
     */
    @Override
    public void showLoading() {
        showLoading(getString(R.string.isloading));
    }

    @Override
    public void refreshEditMode() {
        int type = paramHandler.getStep();
        if (!deluxeMode) {
            if (type == 1) {
                refreshMediaEffects(true);
                thumbNailGroup.zoomChange();
            } else {
                TimeDataInfo d = dataGroupView.getCurrentData();
                if (d != null) {
                    Object data = d.getData();
                    if (data instanceof CollageInfo) {//合成
                        CollageInfo collageInfo = (CollageInfo) data;
                        EditAnimationSync.trimMediaAnimation(collageInfo.getMediaObject());
                    } else if (data instanceof StickerInfo) {//静态贴纸
                        StickerInfo stickerInfo = (StickerInfo) data;
                        EditAnimationSync.trimStickerAnimations(stickerInfo);
                    } else if (data instanceof SoundInfo) {
                        SoundInfo soundInfo = (SoundInfo) data;
                        EditAnimationSync.trimSoundMixPoints(soundInfo);
                    } else if (data instanceof WordInfoExt) {
                        WordInfoExt wordInfo = (WordInfoExt) data;
                        EditAnimationSync.compactCaptionKeyAnimate(wordInfo);
                    } else if (data instanceof WordTemplateInfo) {
                        WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) data;
                        EditAnimationSync.compactTemplateKeyAnimate(wordTemplateInfo);
                    } else if (data instanceof FilterInfo) {//滤镜信息
                        FilterInfo filterInfo = (FilterInfo) data;
                        EditAnimationSync.resetFilterInfo(filterInfo);
                    }
                }
                // This runs even when d is null.
                dataGroupView.start(paramHandler, d);
                if (d != null) {
                    dataGroupView.setSelectId(d.getId(), false);
                }
            }
        } else if (dataGroupView != null && bottomLayout2.getVisibility() == View.VISIBLE) {
            TimeDataInfo d = dataGroupView.getCurrentData();
            if (d != null) {
                Object data = d.getData();
                if (data instanceof CollageInfo) {//合成
                    CollageInfo collageInfo = (CollageInfo) data;
                    EditAnimationSync.trimMediaAnimation(collageInfo.getMediaObject());
                } else if (data instanceof StickerInfo) {//静态贴纸
                    StickerInfo stickerInfo = (StickerInfo) data;
                    EditAnimationSync.trimStickerAnimations(stickerInfo);
                } else if (data instanceof SoundInfo) {
                    SoundInfo soundInfo = (SoundInfo) data;
                    EditAnimationSync.trimSoundMixPoints(soundInfo);
                } else if (data instanceof WordInfoExt) {
                    WordInfoExt wordInfo = (WordInfoExt) data;
                    EditAnimationSync.compactCaptionKeyAnimate(wordInfo);
                } else if (data instanceof WordTemplateInfo) {
                    WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) data;
                    EditAnimationSync.compactTemplateKeyAnimate(wordTemplateInfo);
                } else if (data instanceof FilterInfo) {//滤镜信息
                    FilterInfo filterInfo = (FilterInfo) data;
                    EditAnimationSync.resetFilterInfo(filterInfo);
                }
            }
            dataGroupView.start(paramHandler, d);
            if (d != null) {
                dataGroupView.setSelectId(d.getId(), false);
            }
        } else if (type == 1) {
            refreshMediaEffects(true);
            thumbNailGroup.zoomChange();
        }
    }

    @Override
    public void applyImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            Scene scene = VirtualVideo.createScene();
            try {
                scene.addMedia(path);
                applySceneDefaults(scene);

                // The scene was created with this single media, so index 0 is that media.
                MediaObject mediaObject = scene.getAllMedia().get(0);
                mediaObject.setClearImageDefaultAnimation(true);

            } catch (InvalidArgumentException e) {
                return;
            }
            int index = getCurrentIndex();
            // While paramHandler.getEndingMedia() is non-null, a new scene is never inserted after the last
            // scene; it goes in front of it instead.
            if (index == sceneList.size() - 1 && paramHandler.getEndingMedia() != null) {

                index = index - 1;
            }
            int values[] = getSceneTimeRange(index);
            Scene oldScene = sceneList.get(index);
            if (transition != null) {
                oldScene.setTransition(transition.copy());
                scene.setTransition(transition.copy());
            }
            // The new scene goes right after the chosen one. paramHandler.applyTransition receives the old
            // scene's end, the total before the insert and the new scene's length in ms.
            sceneList.add(index + 1, scene);
            thumbNailGroup.addScene(index + 1, scene);// 添加缩略图
            thumbNailGroup.startLoadPicture(1);// 开始加载缩略图
            int duration = TimeUtils.s2ms(scene.getDuration());
            paramHandler.applyTransition(values[1], totalDuration, duration);
            handler.removeMessages(28);
            handler.sendEmptyMessage(28);
            setEditing(true);
            // The seek runs on a later message-loop turn, after the calls above have been queued.
            thumbScrollView.post(() -> seekAndRefresh(values[1]));
            saveDraftStep(1);
        }
    }

    @Override
    public void onMediaReplaced(boolean isOriginal) {
        if (isOriginal) {
            CollageThumbnailManager.getInstance().loadCollage(this, paramHandler.getCollages(),
                    dataGroupView.getCurrentData().getIndex(), () -> refreshDataGroupOnUi());
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            menuController.setEditorDragPipMode(index);
        } else {
            setDragMode(true);
        }
    }

    @Override
    public void refreshPreview(boolean force, int[] segment) {
        onVideoPause();
        if (force) {
            int index = dataGroupView.getIndex();
            dataGroupView.update(index);
            updatePlayerPosition(getCurrentPosition());
        } else {
            refreshMediaEffects(false);
            thumbNailGroup.refresh();
        }
        // A segment is played only when its start is before its end. Otherwise only the duration
        // is refreshed.
        if (segment != null && segment[0] < segment[1]) {// 指定区域
            playRange(-1, segment[0], segment[1]);
        } else {
            updateDuration();
        }

        if (paramHandler.getStep() == 1) {
            if (!force) {
                int values[] = getSceneTimeRange(currentIndex);
                // Stickers returned for this scene's start are stretched to the scene's end. Their
                // caption objects get the same range, converted to seconds.
                for (StickerInfo stickerInfo : paramHandler.getStickersAtTimeline(values[0])) {
                    stickerInfo.setTimelineRange(stickerInfo.getTimeLineFrom(), values[1]);
                    EditAnimationSync.trimStickerAnimations(stickerInfo);
                    for (CaptionLiteObject sticker : stickerInfo.getList()) {
                        sticker.setTimelineRange(TimeUtils.ms2s(stickerInfo.getStart()),
                                TimeUtils.ms2s(stickerInfo.getEnd()));
                        virtualVideo.updateSubtitleObject(sticker);
                    }
                }
            }
        }
    }

    @Override
    public void setAspectRatio(float newProportion) {
        onVideoPause();
        if (newProportion == paramHandler.getProportion() || sceneList.size() <= 0) {
            return;
        }
        // This is read before setProportion changes the proportion, so it reflects the first scene's first
        // media under the old ratio.
        boolean isRule = !sceneList.get(0).getAllMedia().get(0).isShowByRectF();
        float fixSp = paramHandler.getProportion();
        paramHandler.setProportion(newProportion);
        int[] outSize = new int[2];
        outSize[0] = previewContainer.getWidth();
        outSize[1] = previewContainer.getHeight();
        updateOutputSize();
        // A ratio of 0 with a rotated, landscape-turned first media swaps the canvas to
        // previewSize height by width before the aspect ratio is applied.
        if (newProportion == 0.0f) {
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            if (mediaObject.getShowAngle() != 0) {
                if (mediaObject.checkIsLandRotate()) {
                    setCanvasSize(previewSize.height, previewSize.width);
                    aspectRatio = previewSize.width / (previewSize.height + 0.0f);
                }
            }
        }
        updateAspectRatio();
        // Scenes are resized only when the ratio moves by more than 0.01; smaller changes stop
        // after updateAspectRatio().
        if (Math.abs(newProportion - fixSp) > 0.01f) {// 改变轨道大小
            showLoading();
            // outputValues is the same array as outSize, so the resize callback sees the container
            // size read before updateOutputSize() ran.
            int outputValues[] = outSize;
            int showSize[];
            // Both bounds passed to fixShowRect are the parent's width.
            int minSize = ((View) previewContainer.getParent()).getWidth();
            int size = ((View) previewContainer.getParent()).getWidth();
            Rect rect = new Rect();
            MiscUtils.fixShowRect(aspectRatio, minSize, size, rect);
            showSize = new int[2];
            showSize[0] = rect.width();
            showSize[1] = rect.height();

            SceneResizer sceneResizer = new SceneResizer();
            for (int i = 0, len = sceneList.size(); i < len; i++) {
                sceneResizer.resize(this, sceneList.get(i),
                        outputValues, showSize);
            }
            TimeUtils.resizePreview(outputValues, showSize, previewSize, paramHandler, virtualVideo,
                    videoView, () -> applyAspectSize(outputValues, showSize));
            refreshMediaShowRect(isRule, showSize);
        }
    }

    /**
     * 隐藏加载提示
     */
    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Progress shown through DialogToastUtils is closed too, so one call clears both.
        DialogToastUtils.dismissProgress();
    }

    @Override
    public float getAspectRatio() {
        return paramHandler.getProportion();
    }

    @Override
    public boolean isPositionValid(int duration) {
        int value = Math.max(duration, 0);
        int noneIndex = paramHandler.getNoneIndex();
        int dr = totalDuration - noneIndex;
        // The tail of the remaining time is held back. With dr = totalDuration -
        // paramHandler.getNoneIndex(), the limit is dr minus the smaller of dr/20 and 500 ms. For dr = 20000
        // the limit is 19500; for dr = 4000 it is 3800. A negative duration counts as 0.
        if (value > (dr - Math.min(dr / 20, 500))) {
            onToast(R.string.add_failed);
            return false;
        }
        return true;
    }

    @Override
    public void onVideoStart() {
        // Within 100 ms of the end, playback restarts from 0. For example, at 9950 of 10000 ms it
        // starts over.
        if (Math.abs(getCurrentPosition() - totalDuration) < 100) {
            seekAndRefresh(0);
        }
        videoView.start();

        playButton.setImageResource(R.drawable.btn_edit_pause);
        if (fullScreen) {
            fullPlayButton.setImageResource(R.drawable.btn_edit_pause);
        }
        playerViewModel.notifyPlayStatus(isPlaying());
    }

    @Override
    public ArrayList<PermissionInfo> getPermissionList() {
        // On API 34 and up, with a target of 34 and up, no permissions are requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || CoreUtils.getAppTargetApi() < Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            return super.getPermissionList();
        else return new ArrayList<>();
    }

    @Override
    public int[] getTimeRange() {
        int pos = getCurrentPosition();
        int index = getSceneIndexAt(pos);
        // This also moves the selection to the scene under the playhead.
        setSelectedIndex(index);
        return getSceneTimeRange(currentIndex);
    }

    @Override
    protected void onPermissionGranted() {
        init();
    }

    @Override
    public void setOperationEnabled(boolean canMove) {
        if (dragView != null) {
            dragView.setEnableMoveItem(canMove);
        }
    }

    @Override
    public void showLoading(String message) {
        if (loadingDialog == null) {
            // The dialog is created once and cannot be dismissed by back or by outside taps. Later
            // calls reuse it and only update the message.
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside
                    (false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
    }

    /**
     * While the track panel is up, taps on the preview go to its box, not to the items; a tap in
     * the box after its long press unlocks them (OverlayEditController). The next panel starts
     * locked again.
     */
    @Override
    public boolean isTrackTouchLocked() {
        if (menuController == null || !menuController.isTrackVisible()) {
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
     * The straw of the colour panels (the canvas colour picked from the preview): the colour
     * picker strip shows while it is on, as the cover and picture-text editors do.
     */
    @Override
    public void setStrawMode(boolean strawMode) {
        $(R.id.text_color_picker).setVisibility(strawMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public FrameLayout getContainer() {
        return previewContainer;
    }

    @Override
    public int getCurrentPosition() {
        // The value is in milliseconds, and 0 when there is no view.
        return videoView != null ? TimeUtils.s2ms(videoView.getCurrentPosition()) : 0;
    }

    @Override
    public int getDuration() {
        return totalDuration;
    }

    @Override
    public RectF getEditDragViewRectF() {
        // The result is in fractions of previewFrame. A rect left edge of 270 on a 1080 px frame
        // gives 0.25. The frame must already be laid out, since a zero size divides by zero.
        RectF rect = dragView.getShowRect();
        int w = previewFrame.getWidth();
        int h = previewFrame.getHeight();
        return new RectF(
                rect.left / w,
                rect.top / h,
                rect.right / w,
                rect.bottom / h
        );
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
        return paramHandler;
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
    public String getTime(int time) {
        return TimeFormatter.formatTime(time, true, true);
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * The parameters act by position, not by name. start is where playback returns to afterwards,
     * and a negative value means no return. end is where playback begins. force is stored in
     * lastLevel. refreshPreview(boolean, int[]) passes (-1, segment[0], segment[1]).
     */
    @Override
    public void playRange(int start, int end, int force) {
        onVideoPause();
        setDragMode(true);
        if (start < 0) {
            needsSeekOnComplete = false;
        } else {
            needsSeekOnComplete = true;
            returnPosition = start;
        }
        lastLevel = force;
        seekTo(end);
        seekAndRefresh(end);
        onVideoStart();
    }

    public void onLoadFinished() {
        showLoading();
        thumbNailGroup.setSceneList(sceneList);
        ShortVideoRestorer restorer = new ShortVideoRestorer();
        restorer.restoreTemplateData(this,
                virtualVideo, videoView, paramHandler, sceneList, previewContainer.getWidth(), previewContainer.getHeight());
        allowTemplate = true;
        // Any template word item turns allowTemplate off.
        for (WordInfoExt ext : paramHandler.getWordExts()) {
            if (ext.isTemplate()) {
                allowTemplate = false;
                break;
            }
        }
        setEditing(true);
        seekTo(500);
        boolean has = sceneSupplier.download(paramHandler.getWordExts());
        // When sceneSupplier.download(...) returns true, loading stays shown. Otherwise playback
        // resets to the start after 100 ms.
        if (has) {
            showLoading();
        } else {
            handler.postDelayed(() -> resetToStart(), 100);
        }
        handler.removeMessages(28);
        handler.sendEmptyMessage(28);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        if (requestCode == 601) {
            // Result code 113 on request 601 is recorded through SdkEntry instead of being treated
            // as an added-media result.
            if (resultCode == 113) {
                SdkEntry.record(this, 601);
            } else {
                handleAddMediaResult(resultCode, returnedIntent);
            }
        } else if (requestCode == 605) {
            handleAddMediaResult(resultCode, returnedIntent);
        } else if (requestCode == 604) {
            handleSoundResult(resultCode, returnedIntent);
        } else if (requestCode == 606) {
            onCropResult(resultCode, returnedIntent);
        } else if (requestCode == 607) {
            onAlbumResult(resultCode, returnedIntent);
        } else if (requestCode == 608) {
            handleMediaResult(resultCode, returnedIntent);
        } else if (requestCode == 610) {
            handleCropResult(resultCode, returnedIntent);
        } else if (requestCode == 611) {
            handleReplaceResult(resultCode, returnedIntent);
        } else if (requestCode == 615) {
            onCoverResult(resultCode, returnedIntent);
        } else if (requestCode == 622) {
            handleReplaceResult2(resultCode, returnedIntent);
        } else if (requestCode == 616) {
            handleAudioResult(resultCode, returnedIntent);
        }else if(requestCode==618){
            handleEditIntent(returnedIntent);
        }
        else {
            // Request codes not handled above go to menuController.onActivityResult.
            menuController.onActivityResult(requestCode, resultCode, returnedIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // The static sound selection is dropped on every back press, whichever branch handles it.
        soundInfo = null;

        // Back is consumed by the innermost open layer first: menu fragment, then menu, then full
        // screen, and only then the exit handling.
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (menuController.onBackPressed() == 0) {
                exitEdit(false);
            }
        } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
            menuController.closeEditMenu();
        } else if (fullScreen) {
            toggleFullScreen();
        } else {
            // Any non-zero state here swallows back without leaving.
            if (exportHelper.closeIfShowing() != 0) {
                return;
            }
            if (draftMode) {
                // Draft mode saves and exits without a confirmation; order matters, the draft is
                // read and saved before the draft manager is told to exit.
                ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
                editViewModel.saveDraft(shortVideoInfoImp);
                DraftManager.getInstance().onExit();
                setResult(RESULT_OK);
                finish();
            } else {
                confirmExit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            onBackPressed();
        } else if (id == R.id.btnExport) {
            // Only the top export button pauses playback before exporting; the video and GIF
            // choices below start directly.
            pauseVideo();
            if (exportHelper.getExportInfo().isGIFMode()) {
                startExport();
            } else {
                onExportClick();
            }
        } else if (id == R.id.tv_video) {
            onExportClick();
        } else if (id == R.id.tv_gif) {
            startExport();
        } else if (id == R.id.btn_export_template) {
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else if (id == R.id.btn_keyframe) {
            removeCurrentKeyFrame();
        } else if (id == R.id.btnFullScreen) {
            toggleFullScreen();
        } else if (id == R.id.btnVisible) {
            onVisibleClick();
        } else {
            int step = paramHandler.getStep();
            if (id == R.id.btn_play) {
                // Step 11 is reset to step 0 before play is handled.
                if (step == 11) {
                    if (menuController.onBackPressed() == 0) {
                        exitEdit(false);
                    }
                    paramHandler.setStep(0);
                }

                if (captionHelper.wordExt != null && menuController.getCurrentFragment() instanceof SubtitleNewFragment) {
                    // Plays only the selected caption, starting 10 ms after its start and stopping
                    // 50 ms before its end.
                    playRange(-1, captionHelper.wordExt.getStart() + 10, captionHelper.wordExt.getEnd() - 50);
                } else {
                    togglePlayback();
                }

            } else if (id == R.id.btn_fast_start) {
                onVideoPause();
                if (step == 1) {
                    // Seeks 50 ms inside the clip so the frame shown belongs to that clip and not
                    // to the one next to it.
                    seekAndRefresh(getSceneTimeRange(thumbNailGroup.getIndex())[0] + 50);
                } else {
                    TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                    if (currentData != null) {
                        seekAndRefresh(currentData.getTimelineStart());
                    } else {
                        // With nothing selected the jump goes to the very start of the timeline,
                        // and btn_fast_end goes to totalDuration.
                        seekAndRefresh(0);
                    }
                }
            } else if (id == R.id.btn_fast_end) {
                onVideoPause();
                if (step == 1) {
                    // Same 50 ms margin, taken back from the clip end.
                    seekAndRefresh(getSceneTimeRange(thumbNailGroup.getIndex())[1] - 50);
                } else {
                    TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                    if (currentData != null) {
                        seekAndRefresh(currentData.getTimelineEnd());
                    } else {
                        seekAndRefresh(totalDuration);
                    }
                }

            } else if (id == R.id.btn_lock) {
                showDialogWindow();
            } else if (id == R.id.btn_reset) {
                resetClip();
            } else if (id == R.id.iv_start) {
                adjustDataTimeline(true);
            } else if (id == R.id.iv_split) {
                trimDataEnd(true);
            } else if (id == R.id.iv_end) {
                adjustDataTimeline(false);
            } else if (id == R.id.iv_split1) {
                trimDataEnd(false);
            } else if (id == R.id.ivNovice) {
                noviceLayout.setVisibility(View.VISIBLE);
                showNoviceTutorial();
            }
        }
    }

    /**
     * 底部点击菜单
     */

    public void onClickMenu(View v) {
        int id = v.getId();
        if (id == R.id.btn_export_frame) {
            //截帧
            ShotFrameShapeView shotFrameShapeView = new ShotFrameShapeView(this, null);
            // Overlay fills the preview frame (-1 means MATCH_PARENT) and the method returns
            // before the main menu is hidden.
            previewFrame.addView(shotFrameShapeView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            getEditor().shotFrame();
            shotFrameShapeView.autoDraw();
            return;
        }
        // 暂时隐藏 主菜单，根据情况显示
        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
        // These four items leave the setEditMenuVisible(true) call out.
        if (id == R.id.rb_cover || id == R.id.rb_ruler || id == R.id.rb_watermark || id == R.id.rb_theme) {

        } else {
            menuController.setEditMenuVisible(true);
        }
        //二级目录界面
        editMenuFragment = menuController.getEditMenuFragment();
        // Without a menu fragment nothing else is changed, but the main menu stays hidden.
        if (editMenuFragment == null) {
            return;
        }
        lastClickTime = 0;

        dragMediaView.setVisibility(View.GONE);
        $(R.id.drag_pip).setVisibility(View.GONE);
        onVideoPause();
        if (id == R.id.rb_edit) {
            enterSceneEditMode(true);

        } else if (id == R.id.rb_audio) {
            showAudioMenu();
        } else if (id == R.id.rb_text) {
            showStickerMenu();
        } else if (id == R.id.rb_sticker) {
            showStickerMenu();
            // An empty list opens showStickerFragment() right after the sticker menu.
            if (paramHandler.getStickers().size() <= 0) {
                menuController.showStickerFragment();
            }
        } else if (id == R.id.rb_pip) {
            showPipMenu();
        } else if (id == R.id.rb_mosaic) {
            showMosaicMenu();
        } else if (id == R.id.rb_effect) {
            enterEffectMode();
        } else if (id == R.id.rb_filter) {
            showFilterMenu();
            if (!paramHandler.hasLookupFilter()) {
                menuController.showFilter();
            }
        } else if (id == R.id.rb_proportion) {
            paramHandler.setStep(2);
            editMenuFragment.onMenuSelected(8);
            editMenuFragment.selectProportion(paramHandler.getProportion());
            setMenuTitle(getString(R.string.edit_menu_proportion));
        } else if (id == R.id.rb_background) {
            setSelectedIndex(getCurrentIndex());
            thumbNailGroup.setIndex(currentIndex);
            thumbNailGroup.setHideHandle(true);
            editMenuFragment.onMenuSelected(7);
            paramHandler.setStep(8);
            setDragMode(true);
            setMenuTitle(getString(R.string.edit_menu_background));
            setToolIconsVisible(false);
            showTopBar();
        } else if (id == R.id.rb_adjust) {
            showFilterMenu();
            if (!paramHandler.hasToning()) {
                menuController.showToningFragmentDefault();
            }
        } else if (id == R.id.rb_doodle) {
            enterDoodleMode();
        } else if (id == R.id.rb_cover) {
            saveDraftForCover();
        } else if (id == R.id.rb_ruler) {
            paramHandler.setStep(17);
            menuController.showRulerFragment();
            setMenuTitle(getString(R.string.vemultitrack_ruler));
        } else if (id == R.id.rb_watermark) {
            showWatermarkMenu();
        } else if (id == R.id.rb_theme) {
            paramHandler.setStep(18);
            menuController.showThemeFragment();
            setMenuTitle(getString(R.string.edit_menu_theme));
        }
    }

    /**
     * 轨道编辑菜单
     */

    public void onClickMinMenu(View v) {
        int id = v.getId();
        if (id == R.id.iv_xiao_gone) {
            if(minMenuLayout.getVisibility() == View.VISIBLE) {
                // 8 and 0 are the values of View.GONE and View.VISIBLE.
                minMenuVisibility = 8;
                // Marks the collapse as user-driven so the next click can be ignored.
                ignoreClick = true;
                hideMinMenu();
            }else {
                minMenuLayout.setVisibility(View.VISIBLE);
                minMenuVisibility = 0;
                if(minMenuToggle != null)
                minMenuToggle.setImageResource(R.drawable.vemultitrack_collaps);
            }
        }else if (id == R.id.preview_copy) {
            copyCurrentItem();//复制
        } else if (id == R.id.preview_lift_elongate) {
            trimDataToCursor(true);//拉伸开始
        } else if (id == R.id.preview_lift_move) {
            // Button stays disabled for 500 ms so repeated taps cannot stack trims.
            v.setEnabled(false);
            trimDataStart(true);//裁剪开始
            handler.postDelayed(() -> v.setEnabled(true), 500);
        } else if (id == R.id.preview_spilt_left) {
            // Step 1 cuts the clip itself; every other step trims the selected data item instead.
            if (paramHandler.getStep() == 1) {
                cutClip(true);//裁剪
            } else {
                trimDataEnd(true);
            }
        } else if (id == R.id.preview_spilt) {
            //分割
            onSplitClick();
        } else if (id == R.id.preview_spilt_right) {
            if (paramHandler.getStep() == 1) {
                cutClip(false);//裁剪
            } else {
                trimDataEnd(false);
            }
        } else if (id == R.id.preview_right_move) {
            v.setEnabled(false);
            trimDataStart(false);//裁剪结束
            handler.postDelayed(() -> v.setEnabled(true), 500);
        } else if (id == R.id.preview_right_elongate) {
            trimDataToCursor(false);
        } else if (id == R.id.preview_delete) {
            deleteSelectedItem();
        }
    }

    public void onLevelMenu(View v) {
        onVideoPause();
        if (v.getId() == R.id.btn_shelter_from) {
            // Hides the play controls only for this one level button.
            $(R.id.rl_play).setVisibility(View.INVISIBLE);
        }
        menuController.selectMenu(v.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataGroupHeight = getResources().getDimensionPixelSize(R.dimen.data_group_height_33);
        tag = getClass().getSimpleName();

        // 检查VECore是否已初始化
        if (!AlvaZa.isInitialized()) {
            Log.e(tag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }

        editViewModel = new ViewModelProvider(this).get(EditActivityViewModel.class);
        playerViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        FaceDetectorManager.getInstance().initForImages(this);

        deluxeMode = SdkEntry.getSdkService().getUIConfig().isDeluxe();

        editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();

        resultTexts = getIntent().getParcelableArrayListExtra("_textList");
        audioTag = getIntent().getStringExtra("_textTitle");

        // Every $() and findViewById lookup below depends on this layout being set.
        setContentView(getLayoutId());
        minMenuLayout = $(R.id.xiaoMenuLayout);
        minMenuToggle = $(R.id.iv_xiao_gone);
        infoView = findViewById(R.id.seekLoading);
        booksMode = SdkEntry.getSdkService().getUIConfig().isBooks();

        // Registered in onCreate because result launchers have to be registered before the
        // activity is started.
        activityLauncher = registerForActivityResult(new SAFContract(), result -> onMorphFileResult(result));
        activityResultHelper = new EditorCallbacks(this);
        AppPrefs.adjustScale(this);
        requestAllPermissions();
    }

    @Override
    protected void onDestroy() {
        // Fields are checked for null because onCreate may have finished early after the engine
        // check.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        if (taskViewModel != null) {
            taskViewModel.cancelAll();
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (uiConfig != null) {
            // Temporary files whose names start with "reverse" are removed when the activity goes
            // away.
            StoragePaths.deleteFilesStartingWith("reverse");
        }
        if (menuController != null) {
            menuController.release();
        }
        if (paramHandler != null) {
            paramHandler.clearAll();
        }
        if (captionHelper != null) {
            captionHelper.releaseOverlay();
        }
        // Shared UI scale goes back to 1 so other screens are not drawn with this editor's scale.
        UiSizeConfig.setScale(1f);

        if (dragMediaView != null) {
            dragMediaView.recycler();
        }
        // These shared singletons are released here, so the next editor instance starts with them
        // empty.
        TaskExecutor.getInstance().release();
        BitmapCache.getInstance().release();
        PictureDownloader.getInstance().release();
        CollageThumbnailManager.getInstance().release();
        DraftManager.getInstance().onExit();
        if(thumbNailGroup != null) thumbNailGroup.recycler();
        if (dataGroupView != null) dataGroupView.recycler();
        if (audioView != null) audioView.release();
        FaceDetectorManager.getInstance().release();
        AnalyzerManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onVideoPause();
        // Drops pending message 26, the same one onVideoPause removes in full screen, so it cannot
        // fire while paused.
        handler.removeMessages(26);
        // Flushed on every pause so cached bitmaps on disk survive if the process is killed in the
        // background.
        BitmapCache.getInstance().flushDiskCache();
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen flags are applied again on each resume so returning to the activity keeps
        // the immersive layout.
        if (fullScreen) {
            fullScreenLayout.setVisibility(View.VISIBLE);
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Refresh happens once after coming back from an export, then the flag is cleared.
        if (isExporting) {
            isExporting = false;
            setEditing(true);
        }
        if (videoView != null) {
            videoView.refresh();
        }

    }

    @Override
    public void onSeekTo(int msec, boolean seeking) {
        if (seeking) {
            // While dragging, the play icon is shown only if playback is not running.
            if (!isPlaying()) {
                playButton.setImageResource(R.drawable.btn_edit_play);
            }
            seekAndRefresh(msec);
        } else {
            seekTo(msec);
        }
        // Thumbnails are reloaded for both dragging and final seeks.
        reloadThumbnails(true);
    }

    public void onPositionChanged(int currentPosition) {

    }

    @Override
    public void onVideoPause() {
        // Can be called before the player exists or after onDestroy cleared it.
        if (videoView == null) {
            return;
        }
        // Read before pause(), otherwise the saved state would always be "not playing".
        wasPlaying = isPlaying();
        menuController.stopAudioPlayback();
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
        if (fullScreen) {
            handler.removeMessages(26);
            fullPlayButton.setImageResource(R.drawable.btn_edit_play);
        }
        playerViewModel.notifyPlayStatus(isPlaying());
    }

    @Override
    public boolean isSeekEnabled() {
        // Seeking is blocked once the project has been saved.
        return !hasSaved;
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        // Listeners added before the view model exists are dropped, not queued.
        if (playerViewModel != null) {
            playerViewModel.addListener(listener);
        }
    }

    @Override
    public void selectById(int id) {
        // In deluxe mode only the selection and track refresh change; the list search below is
        // skipped.
        if (deluxeMode) {
            dataGroupView.setSelectId(id);
            if (paramHandler.getStep() == 5) {
                if (dataGroupView.getCurrentData() != null)
                    menuController.setEditorDragPipMode(dataGroupView.getCurrentData().getIndex());
            }
            // Ids of zero or less clear the selection without refreshing the track.
            if (id > 0) refreshTrack();
        } else {
            animateMenuHeight(false);
            if (id > 0) refreshTrack();
            if (!deluxeMode) {
                centerlineView.setMode(true);
            }

            ArrayList<TimeDataInfo> list = paramHandler.buildTimeData();
            int index = -1;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    TimeDataInfo info = list.get(i);
                    if (id == info.getId()) {
                        index = i;
                        int type = info.getType();
                        dataGroupView.start(paramHandler, info);
                        dataGroupView.setSelectId(id);
                        dataTimeLineView.setId(id);
                        // Only these item types need the track panel rebuilt when selected.
                        if (type == 7 || type == 35 || type == 12 || type == 16)
                            refreshTrack();
                        break;
                    }

                }
            }
            // No item with this id: selection state is cleared and the centre line leaves
            // selection mode.
            if (index < 0) {
                if (!deluxeMode) {
                    animateMenuHeight(false);
                    captionHelper.clearSelection();
                    dataTimeLineView.setIndex(-1);
                    refreshTrack();
                } else {
                    bottomLayout2.setVisibility(View.GONE);
                }
                centerlineView.setMode(false);
            }
        }
    }

    @Override
    public void refreshTrack() {
        if (menuController != null)
            menuController.refreshTrack();
    }

    public boolean isBooksMode() {
        return booksMode;
    }

    @Override
    public TrackView getTrackView() {
        if (menuController != null) {
            return menuController.getTrackView();
        }
        return null;
    }

    @Override
    public void refreshAudio() {
        thumbNailGroup.setMute(paramHandler.isMute());
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        if (playerViewModel != null) {
            playerViewModel.removeListener(listener);
        }
    }

    /**
     * Rebuilds the preview where it stands: true reloads the edit data and music into the video
     * as it is, false builds its scenes again.
     */
    @Override
    public void reload(boolean refresh) {
        rebuildVideo(refresh, TimeUtils.msToSeconds(getCurrentPosition()));
    }

    /**
     * Hands the music and sounds to the video again and shows the mute state; true also refreshes
     * the preview.
     */
    @Override
    public void refreshAudio(boolean refresh) {
        if (virtualVideo != null && videoView != null) {
            virtualVideo.updateMusic(videoView);
        }
        refreshAudio();
        if (refresh) {
            refreshPreview();
        }
    }

    /**
     * Hands every effect to the video again; true also refreshes the preview.
     */
    @Override
    public void refreshEffect(boolean refresh) {
        if (virtualVideo != null && videoView != null) {
            virtualVideo.clearEffects(videoView);
            DataManager.loadEffects(virtualVideo, new ArrayList<EffectInfo>(paramHandler.getEffects()));
            virtualVideo.updateEffects(videoView);
        }
        if (refresh) {
            refreshPreview();
        }
    }

    /**
     * A picture-in-picture's settings changed (its volume, say): the layers are handed to the video
     * again and the collage's span is played, as playRange does.
     */
    @Override
    public void refreshCollage(int returnTo, int start, int end) {
        if (virtualVideo != null) {
            DataManager.updateCollage(virtualVideo, paramHandler.getCollages());
        }
        playRange(returnTo, start, end);
    }

    /**
     * Whether a scene is being edited (step 1): a template then takes the current scene's span.
     */
    @Override
    public boolean isSceneMode() {
        return paramHandler != null && paramHandler.getStep() == 1;
    }

    /**
     * Whether the player has prepared the current build.
     */
    @Override
    public boolean isReady() {
        return dataGroupEnabled;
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
     * A theme has put its scenes into the scene list: the timeline takes them and the video is
     * built again.
     */
    @Override
    public void onThemeApplied() {
        onSceneListChanged();
        reload(false);
    }

    /**
     * The scenes were changed in place (a duration, a picture's length): the timeline and the
     * total duration follow, and the video is rebuilt (true reloads it as it is).
     */
    @Override
    public void updateScenes(boolean refresh, int[] range) {
        thumbNailGroup.setSceneList(sceneList);
        updateDuration();
        reload(refresh);
    }

    /**
     * RecoverAnimDownloader's callback once the texts' recovered in and out animations are
     * downloaded (download queues
     * them when a draft or template is loaded and says whether any were queued): each is
     * registered and put back on its text, playback starts again when a backup is recovered, and
     * the loading shown meanwhile is closed.
     */
    private void provideDragView() {
        MediaAnimHelper animHelper = new MediaAnimHelper(this);
        for (WordInfoExt ext : paramHandler.getWordExts()) {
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
        if (DraftManager.getInstance().getShortVideoInfoImp().isBackupRecover()) {
            setEditing(true);
        }
        hideLoading();
    }

    abstract int getLayoutId();

    @Override
    public void setTransitions(ArrayList<Transition> list) {

        onVideoPause();
        lastLevel = 0;

        if (list.size() > 1) {
            float lastValue = 0;
            // Stops at the shorter of the two lists, so extra transitions or scenes beyond the
            // pair count are left untouched.
            for (int i = 0; i < list.size() && i < sceneList.size(); i++) {
                Transition transition = list.get(i);
                Scene scene = sceneList.get(i);

                // Each transition is capped by the time left in its scene after the previous
                // transition and by half of the next scene. With scenes of 4 s and 6 s and both
                // transitions asked at 3 s: the first gets min(4/2, 3) = 2, then min(2, 6/2) = 2;
                // the second gets min(6 - 2, 3) = 3.
                lastValue = Math.min(lastValue == 0 ? scene.getDuration() / 2.f : scene.getDuration() - lastValue, transition.getDuration());
                if (i + 1 < sceneList.size()) {
                    scene = sceneList.get(i + 1);
                    lastValue = Math.min(lastValue, scene.getDuration() / 2.f);
                }
                transition.setDuration(lastValue);

                scene = sceneList.get(i);
                scene.setTransition(list.get(i));

                virtualVideo.updateScene(scene);
                // Keeps the duration, in ms, of the transition on the current scene only; the
                // others do not affect the preview window.
                lastLevel = i == currentSceneIndex ? TimeUtils.secondsToMs(transition.getDuration()) : lastLevel;
            }
        } else {
            Transition transition = list.get(0);
            // A single transition goes to the current scene; an out-of-range index is replaced by
            // the scene at the current position first.
            if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                lastClickTime = 0;
                currentSceneIndex = getCurrentIndex();
            }
            Scene scene = sceneList.get(currentSceneIndex);

            // Capped at half the scene so one transition never spans the whole clip.
            transition.setDuration(Math.min(transition.getDuration(), scene.getDuration() / 2f));
            scene.setTransition(list.get(0));

            virtualVideo.updateScene(scene);
            lastLevel = TimeUtils.secondsToMs(transition.getDuration());
        }
        // Preview window is twice the transition length but at least 1500 ms. With a 2000 ms
        // transition and a scene ending at 10000: window 4000, start 10000 - 2000 = 8000, end 4000
        // + 8000 + 50 = 12050, then start moves to 7950.
        lastLevel = Math.max(1500, lastLevel * 2);
        int[] ints = getSceneTimeRange(currentSceneIndex);
        returnPosition = ints[1] - lastLevel / 2;
        // From here lastLevel holds the end position of the preview, not a length, and
        // returnPosition its start 50 ms early.
        lastLevel += returnPosition + 50;
        returnPosition -= 50;
        //强制跳到指定位置刷新画面
        needsSeekOnComplete = true;
        setDragMode(true);
        seekAndRefresh(returnPosition);
        onVideoStart();

    }

    @Override
    public void onEffectAdded(int index, String text) {

    }
}
