package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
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
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.MorphManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.MorphInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.FrameSaver;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.ShortVideoRestorer;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.aq;
import com.tradplus.ads.kn;
import com.tradplus.ads.mn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that owns the preview player, the timeline, draft recovery, morph templates and
 * the picture-in-picture rectangle; most edit state is reached through editController.
 */
public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, ImageActionListener,
        BoolProvider, ImageItemEditListener, SimpleActionListener, aq, EditDragCallback, TimelineProvider,
        ToggleListener, PipProvider {
    private LinearLayout bottomLayout;
    private PreviewFrameLayout previewFrame;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    private int getCropRect;
    private int pendingHeight;
    private BaseVirtual.Size previewSize;
    private ImageView playButton;
    private HorizontalEditMenuView aspectMenu;
    private TextView timeText2;
    private ImageView fullScreenButton;
    private ImageView fastStartButton;
    private ImageView fastEndButton;
    EffectHandler soundPicker;
    private LinearLayout bottomBar;
    private TimelineView timelineView;
    ThumbNailLineGroup thumbLineGroup;
    DataGroupView dataGroupView;
    kn menuProvider;
    EditMenuFragment editMenuFragment;
    rp editController;
    tp effectHandler;
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    /**
     * 持久化权限获取
     */
    private ActivityResultLauncher<SafParams> contractLauncher;
    private TextView exportButton;
    private TextView currentTimeText;
    private boolean needAspectRatioApply;
    private TextView sceneText;
    private DragLibraryView dragLibraryView;
    private FaceView faceView;
    private NoviceTutorialFragment mNoviceTutorialFragment;
    private ImageView fullPlayButton;
    private final ArrayList<AnimInfo> animInfoList;
    private final int exportHeight;
    private final int fadeDurationMs;
    private final int cutMenuId;
    private final int copyMenuId;
    private final int cropMenuId;
    private final int deleteMenuId;
    private ExportConfiguration exportConfig;
    int totalDuration;
    List<Scene> mSceneList;
    int exportMode;
    private boolean fullScreen;
    private boolean exitAfterSave;
    private boolean playerPrepared;
    private boolean isFilterMode;
    private boolean dragMenuShown;
    private boolean isFirstLaunch;
    private boolean isBusy;
    private int loadedAnimCount;
    private boolean recoverPending;
    private int lastPosition;
    private boolean isPlaybackReady;
    private int lastCheckedPosition;
    int audioTrackIndex;
    private boolean hasSeekTarget;
    Handler uiHandler;
    private SparseArray<PositionListener> positionListeners;
    private boolean isFullscreen;
    private boolean isExportUiReady;
    private boolean isPlaying;
    private boolean isPipRectSet;

    private enum ExportType {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
    }

    private void resetEditState() {
        editController.v2();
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
                    shortVideoRestorer.restoreTemplateData(PadEditActivity.this, virtualVideo, videoView, editController, mSceneList, viewWidth, viewHeight);
                    // In and out animations are checked independently, so one word can queue zero,
                    // one or two entries.
                    ArrayList<WordInfoExt> wordExtList = editController.U1();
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
                    // or no network, the restore starts with loadedAnimCount reset to 0.
                    if (animInfoList.size() > 0 && CoreUtils.checkNetworkInfo(PadEditActivity.this) != 0) {
                        downloadAnimFiles();
                    } else {
                        loadedAnimCount = 0;
                        restoreAnimations();
                    }
                }
            });
        } else {
            // Each word must be rebound to the current virtualVideo and videoView before its
            // caption is re-registered or refreshed.
            ArrayList<WordInfoExt> arrayList = editController.U1();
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
                downloadAnimFiles();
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
        showLoadingProgress(getString(R.string.isDrafting));
        DraftManager.getInstance().onSaveDraftAll();
    }

    /**
     * A cover is captured only if one exists and the user has not changed it. It is queued with
     * priority 5, while the first clip insert uses priority 1.
     */
    final void captureCoverIfUnchanged() {
        MediaCoverInfo coverInfo = editController.R0();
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
        timeText2.setTextColor(getResources().getColor(R.color.pad_paly_color_21));
        previewFrame.setOnTouchListener((view, motionEvent) -> onTouchCanvas(view, motionEvent));
        virtualVideo = new VirtualVideo();

        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // After a draft restore, refreshes captions and sticker animations once; on first prepare, recovers the draft edits
            private void recoverAfterPrepared() {
                // recoverPending is cleared before the refresh, so a later prepare does not repeat
                // it. videoView.refresh runs once after all captions and stickers are updated.
                if (recoverPending) {
                    recoverPending = false;
                    ArrayList<WordTemplateInfo> templateList = editController.Y1();
                    if (templateList != null && templateList.size() > 0) {
                        for (WordTemplateInfo templateInfo : templateList) {
                            if (templateInfo.isFontSize()) {
                                templateInfo.registeredCaption();
                                templateInfo.getCaption().refresh(false, true);
                            }
                        }
                    }
                    ArrayList<WordInfoExt> wordExtList = editController.U1();
                    if (wordExtList != null && wordExtList.size() > 0) {
                        for (WordInfoExt wordInfoExt : wordExtList) {
                            if (wordInfoExt.isFontSize()) {
                                wordInfoExt.registeredCaption();
                                wordInfoExt.getCaption().refresh(false, true);
                            }
                        }
                    }
                    ArrayList<StickerInfo> stickerList = editController.H1();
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
                frameSaver.saveFrame(PadEditActivity.this, bitmap, exportConfig);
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
                menuProvider.q3();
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
                    setTrimMode(false);
                }
                notifyCompletion();
            }


            @Override
            public boolean onPlayerError(int i, int i1) {
                hideLoading();
                onToast("code:" + i + "  " + getString(R.string.preview_error));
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
                // Recovery runs on every prepare. Everything below the playerPrepared check runs
                // only while that flag is false.
                recoverAfterPrepared();
                if (playerPrepared) {
                    return;
                }
                // Seconds to milliseconds; for example, 12.5 s gives 12500.
                totalDuration = TimeUtils.toMillis(videoView.getDuration());
                editController.O2(totalDuration);

                float proportion = videoView.getPreviewAspectRatio();
                aspectMenu.setText(getString(soundPicker.getAspectNameRes(proportion)));

                // The aspect value is pushed to editController only once, on the first prepare
                // after the flag is set.
                if (needAspectRatioApply) {
                    needAspectRatioApply = false;
                    float value = soundPicker.getAspectValue(proportion);
                    editController.F2(value);
                }
                if (!dragMenuShown) {
                    CollageInfo watermarkInfo;
                    // The watermark is attached only when W0() is not 10, and is stretched from 0
                    // to the full duration in seconds.
                    if (editController.W0() != 10) {
                        watermarkInfo = editController.P1();
                        if (watermarkInfo != null) {
                            watermarkInfo.fixMediaLine(0, TimeUtils.toSeconds(totalDuration));
                            virtualVideo.setWatermark(watermarkInfo.getMediaObject());
                        }
                    }
                    updateTimelineWidth(totalDuration);
                }
                String totalTime = getTime(getCurrentPosition()) + "/" + getTime(totalDuration);
                timeText2.setText(totalTime);
                thumbLineGroup.startLoadPicture(mSceneList);
                notifyPrepared();
                // On first launch the loading indicator stays up; the recovery path started by
                // recoverAfterPrepared hides it.
                if (!isFirstLaunch) {
                    hideLoading();
                }
                //画中画
                if (!isPipRectSet && mSceneList.size() > 0) {
                    isPipRectSet = true;
                    MediaObject mediaObject = (MediaObject) getCurrentScene().getAllMedia().get(0);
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
        ArrayList<GraffitiInfo> graffitiInfoList = editController.j1();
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
            timeText2.setTextColor(getResources().getColor(R.color.pad_paly_color));
            fullScreenButton.getBackground().setAlpha(255);
            fastEndButton.setVisibility(View.VISIBLE);
            fastStartButton.setVisibility(View.VISIBLE);
            timelineView.setVisibility(View.VISIBLE);
        }
        $(R.id.tv_promptss).setVisibility(View.GONE);
        // The insert is queued on DraftManager instead of running inline.
        DraftManager.getInstance().execute(new RunnablePriority(1, () -> insertMedia(firstClip)));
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
                // W0() 1 targets the first media of the current scene; W0() 5 targets the selected
                // collage.
                if (editController.W0() == 1) {
                    editController.A2(getString(R.string.edit_menu_morph_add), 1);
                    MediaObject mediaObject = (MediaObject) getCurrentScene().getAllMedia().get(0);
                    mediaObject.setShowPointFs(new PointF(0, 0), new PointF(0, 0), new PointF(1, 1), new PointF(1, 1));
                    // Keyframes are generated over the media's own duration.
                    mediaObject.setAnimationList_2(morphInfo.getKeyframeList(mediaObject.getDuration(), true));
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
                    editMenuFragment.setMorphImported(true);
                    editController.x2(1);
                } else if (editController.W0() == 5) {
                    TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
                    // With no selected collage, nothing is changed and no undo entry is added.
                    if (timeDataInfo == null) {
                        return;
                    }
                    editController.A2(getString(R.string.edit_menu_morph_add), 5);
                    CollageInfo collageInfo = (CollageInfo) timeDataInfo.getData();
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    mediaObject.setShowPointFs(new PointF(0, 0), new PointF(0, 0), new PointF(1, 1), new PointF(1, 1));
                    mediaObject.setAnimationList_2(morphInfo.getKeyframeList(mediaObject.getDuration(), true));
                    mediaObject.refresh();
                    collageInfo.setImportMorph(true);
                    menuProvider.r3(false);
                    editMenuFragment.setMorphImported(true);
                    editController.x2(5);
                }
                // Seeking to the current position redraws the frame with the new keyframes.
                seekToTime(getCurrentPosition());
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
            editController.A2(getString(R.string.edit_menu_morph), 1);
            MediaObject mediaObject = (MediaObject) getCurrentScene().getAllMedia().get(0);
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
                mediaObject.setAnimationList_2(null);
                mediaObject.setShowPointFs(null, null, null, null);
                // The existing show rect is re-applied after the corner points are cleared.
                mediaObject.setShowRectF(mediaObject.getShowRectF());
                dragMediaView.setMorphEnabled(false);
            } else {
                //设置点
                dragMediaView.setMorphEnabled(true);
                // Rect-mode keyframes are dropped before the switch to corner points.
                if (mediaObject.isShowByRectF()) {
                    mediaObject.setAnimationList_2(null);
                }
                // Without saved corners, the points come from the show rect. An empty rect is
                // first filled from the container size.
                if (mediaObject.getLb() == null) {
                    RectF dstRect = mediaObject.getShowRectF();
                    if (dstRect.isEmpty()) {
                        RectF showRect = mn.d(mediaObject, playerContainer.getWidth(), playerContainer.getHeight());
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
            editMenuFragment.setMorphImported(false);
            updateEditState(true);
        } else if (position == 2) {
            //关闭变形编辑
            dragMediaView.setMorphEnabled(false);
        }
    }

    private boolean handleCaptionTouch(float x, float y) {
        // Caption hits are tested only during the last stretch of the timeline equal to a1()'s
        // duration. For example, with a total of 10000 ms and a 3 s duration, they start at 7000
        // ms.
        if (editController.a1() != null && getCurrentPosition() >= totalDuration - TimeUtils.toMillis(editController.a1().getDuration())) {
            WordInfo word = editController.b1();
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
                effectHandler.A(0, 14);
                return true;
            }
        }
        return false;
    }
}
