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
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExportSelect;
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
import com.tradplus.ads.kn;
import com.tradplus.ads.ln;
import com.tradplus.ads.rp;
import com.tradplus.ads.sn;
import com.tradplus.ads.tp;
import com.tradplus.ads.up;
import com.tradplus.ads.vp;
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
    private ImageView playButton;
    private ImageView taskIconView;
    private TextView timeText;
    private TemplateInfo templateInfo;
    private ArrayList<ResultText> resultTexts;
    CenterlineView centerlineView;
    private ArrayList<SoundInfo> soundInfos;
    ThumbHorizontalScrollView thumbScrollView;
    private String sessionId;
    private LinearLayout menuLayout;
    private LoadingDialog loadingDialog;
    private EditActivityViewModel editViewModel;
    private TimelineView timelineView;
    private ImageView fullScreenButton;
    private PlayerViewModel playerViewModel;
    ThumbNailLineGroup thumbNailGroup;
    private ViewGroup bottomBar;
    private boolean taskFinished;
    AudioView audioView;
    private ViewGroup minMenuLayout;
    private AudioLineView audioLineView;
    private ImageView undoButton;
    DataTimeLineView dataTimeLineView;
    private LinearLayout confirmLayout;
    DataGroupView dataGroupView;
    private LinearLayout clipMenuLayout;
    LinearLayout bottomLayout;
    private LinearLayout rightLayout;
    kn menuController;
    private ImageView redoButton;
    EditMenuFragment editMenuFragment;
    private ImageView lockButton;
    rp paramHandler;
    private ImageView visibleButton;
    private vp sceneEditor;
    private ImageView splitButton;
    private tp captionHelper;
    private ImageView keyframeButton;
    private up exportHelper;
    private ImageView copyButton;
    private sn sceneSupplier;
    private ImageView deleteButton;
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
    private EffectInfo currentEffect;
    private ExtSeekBar2 seekBar;
    ImageView minMenuToggle;
    private ImageView hintView;
    private View maskView;
    long lastClickTime;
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
    VirtualVideo virtualVideo;
    private FaceView faceView;

    private final boolean deluxeMode = true;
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
    int lastPosition = 0;
    private int dataGroupHeight = 0;
    private float aspectRatio = 0.0F;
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
                    config = exportHelper.i();
                else { //使用默认的
                    config = new VideoConfig();
                    ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                    config.setAspectRatio(exportConfig.getVideoMinSide(), aspectRatio);
                    config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
                    config.setVideoFrameRate(exportConfig.getVideoFrameRate());
                    config.setBackgroundColor(Color.BLUE);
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
    private final Runnable seekRunnable = this::runSeekTask;
    private final Runnable layoutRunnable = this::runLayoutTask;
    private boolean isFirstResume = true;
    private int currentStep = 0;
    private boolean restoreSelectionPending = false;
    private Runnable deferredRunnable = this::runDeferredTask;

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
        paramHandler.w2(currentData.getType());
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
        notifyDataChanged(currentData.getType());
        dataGroupView.invalidate();
        if (!dataLineHidden) {
            dataTimeLineView.invalidate();
        }
        onEditChanged(true);
    }

    private void refreshCoverBitmap() {
        thumbNailGroup.freshCoverBitmap();
    }

    /**
     * 在当前片段之后插入场景；若应用了主题，则同步把主题素材加到新场景上.
     */
    private void insertScene(Scene scene) {
        int index = getCurrentSceneIndex();
        ThemeData themeData = paramHandler.L1();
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
        // Inserts at index when a1() is non-null or when appending, otherwise right after index.
        int insertIndex = (paramHandler.a1() != null || index == sceneList.size() ? index - 1 : index) + 1;
        prepareScene(scene);
        addList.add(scene);
        int addDuration = TimeUtils.secondsToMs(scene.getDuration()) + 0;
        sceneList.add(insertIndex, scene);
        thumbNailGroup.addSceneList(addList, insertIndex);
        // Read after insertion so the range belongs to the new scene.
        this.insertStartTime = getSceneTimeRange(insertIndex)[0];
        thumbNailGroup.startLoadPicture(1);
        paramHandler.H(insertEnd, position, addDuration);
        // The pending message 28 is removed first so only one is queued.
        handler.removeMessages(28);
        handler.sendEmptyMessage(28);
        onSceneListChanged();
        notifyDataChanged(1);
        // Without a theme the edit finishes here. With a theme, the duration grows by the scene
        // length and loading stays up until onEnd.
        if (themeData == null) {
            onEditChanged(true);
            thumbScrollView.post(() -> scrollToInsertPosition());
        } else {
            paramHandler.O2(getDuration() + addDuration);
            onThemeApplyStart();
            ThemeManager.getInstance().addSceneList(addList, TimeUtils.msToSeconds(this.insertStartTime),
                    new ThemeManager.OnThemeCallback() {
                private void onThemeApplied() {
                    AbstractEditActivity.this.dismissLoading();
                    AbstractEditActivity activity = AbstractEditActivity.this;
                    activity.seekToPosition(activity.insertStartTime);
                }

                @Override
                public rp getParamHandler() {
                    return AbstractEditActivity.this.paramHandler;
                }

                @Override
                public List<Scene> getSceneList() {
                    return AbstractEditActivity.this.sceneList;
                }

                @Override
                public void onEnd() {
                    AbstractEditActivity.this.onThemeApplyEnd();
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
        exportHelper.p();
        showLoading();
        int width = videoView.getWordLayout().getWidth();
        int height = videoView.getWordLayout().getHeight();
        ln exporter = new ln(this);
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        shortVideoInfoImp.setPreviewSize(width, height);
        exporter.n(shortVideoInfoImp, exportHelper.j(), new ln.f() {
            private void onSaveFailed(String message) {
                AbstractEditActivity.this.dismissLoading();
                // On failure the edit stays marked as changed, so the work is not treated as
                // saved.
                AbstractEditActivity.this.onEditChanged(true);
                AbstractEditActivity.this.onToast(message);
            }

            private void onSaveSuccess(TemplateInfo info) {
                // The template cache is cleared and the new template path stored before leaving
                // the editor.
                FileUtils.deleteAll(AppPrefs.getTemplateCacheDir());
                AbstractEditActivity.this.dismissLoading();
                AbstractEditActivity activity = AbstractEditActivity.this;
                activity.onToast(activity.getString(R.string.save_template_complete));
                AppPrefs.setLastTemplate(info.getPath());
                AbstractEditActivity.this.onBackPressed();
            }

            @Override
            public void a(TemplateInfo info) {
                // The callbacks switch to the UI thread before touching views.
                AbstractEditActivity.this.runOnUiThread(() -> onSaveSuccess(info));
            }

            @Override
            public void b(String message) {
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
                exportHelper.j().setFps(info.getFps());
                if (paramHandler.W0() == 1) {
                    paramHandler.A2(getString(R.string.edit_menu_morph_add), 1);
                    MediaObject object = (MediaObject) getCurrentScene().getAllMedia().get(0);
                    // Show points span the whole frame, (0,0) to (1,1), so the keyframes position
                    // the media over the full output.
                    object.setShowPointFs(new PointF(0.0F, 0.0F), new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F),
                            new PointF(1.0F, 1.0F));
                    object.setAnimationList_2(info.getKeyframeList(object.getDuration(), true));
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
                    editMenuFragment.setMorphImported(true);
                    paramHandler.x2(1);
                } else if (paramHandler.W0() == 5) {
                    TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                    // With no selected picture-in-picture item, the result is dropped without
                    // feedback.
                    if (currentData == null) {
                        return;
                    }
                    paramHandler.A2(getString(R.string.edit_menu_morph_add), 5);
                    CollageInfo data = (CollageInfo) currentData.getData();
                    MediaObject mediaObject = data.getMediaObject();
                    mediaObject.setShowPointFs(new PointF(0.0F, 0.0F), new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F),
                            new PointF(1.0F, 1.0F));
                    mediaObject.setAnimationList_2(info.getKeyframeList(mediaObject.getDuration(), true));
                    mediaObject.refresh();
                    data.setImportMorph(true);
                    menuController.r3(false);
                    editMenuFragment.setMorphImported(true);
                    paramHandler.x2(5);
                }
                // Redraws the frame at the cursor so the new keyframes show at once.
                refreshPreviewAt(getCurrentPosition());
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
            MediaObject object = (MediaObject) scene.getAllMedia().get(0);
            float previewAspectRatio = videoView.getPreviewAspectRatio();
            // The crop is applied against the old scene before that scene is replaced in the list.
            activityResultHelper.applyCrop(getCurrentScene(), previewAspectRatio, object);
            paramHandler.z2(getString(R.string.edit_menu_crop));
            sceneList.set(this.currentIndex, scene);
            thumbNailGroup.onChange(scene, this.currentIndex);
            int index = this.currentIndex;
            if (index >= 0 && index < sceneList.size()) {
                FloatAnimator.fitScene(this, sceneList.get(this.currentIndex), videoView.getVideoWidth(),
                        videoView.getVideoHeight());
            }
            editMenuFragment.refreshMenu(1);
            onSceneListChanged();
            onEditChanged(true);
            notifyDataChanged(1);
        }
    }
}
