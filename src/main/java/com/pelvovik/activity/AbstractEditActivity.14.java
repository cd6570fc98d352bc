package com.pelvovik.activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.ShortVideoRestorer;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.vm.PlayerViewModel;
import com.tradplus.ads.kn;
import com.tradplus.ads.mq;
import com.tradplus.ads.rp;
import com.tradplus.ads.sn;
import com.tradplus.ads.tp;
import com.tradplus.ads.vp;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for the editing screen. It owns the preview player, the scene list and the thumbnail
 * timeline, and serves the editor interfaces it implements. Positions and durations held here are
 * in milliseconds and are converted with ms2s only where an API takes seconds.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback,
        TimelineProvider, ToggleListener, PipProvider {

    LinearLayout bottomLayout2;
    private TextView timeText;
    private TextView tipText;
    private EditDragMediaView dragMediaView;

    private FaceView faceView;
    private ImageView fullPlayButton;
    private ImageView extraButton;
    private ImageView hintView;
    private final int minWidth;
    private final int minHeight;
    private final int maxWidth;
    private final int maxHeight;
    private ImageView playButton;
    ThumbHorizontalScrollView thumbScrollView;
    ThumbNailLineGroup thumbNailGroup;
    rp paramHandler;//编辑参数
    VirtualVideo virtualVideo;
    private int lastLevel;
    int lastPosition2;
    // 工程总时长
    int totalDuration;
    private float aspectRatio;
    List<Scene> sceneList;

    private final ArrayList<AnimInfo> animInfos;
    private PlayerViewModel playerViewModel;

    private int currentSceneIndex;

    private boolean allowUpdate;
    DataGroupView dataGroupView;
    DataTimeLineView dataTimeLineView;
    private EditDragView dragView;

    private LinearLayout bottomLayout;
    kn menuController;
    private Transition transition;
    private boolean fullScreen;
    private LoadingDialog loadingDialog;
    private boolean exporting;

    private String exportPath;
    private ExportSelect exportSelect;
    private boolean hasSaved;
    private boolean needsSeekOnComplete;
    private boolean prepared;
    boolean deluxeMode;

    private RelativeLayout editPanel;
    private FrameLayout previewContainer;
    private PreviewFrameLayout previewFrame;
    private VirtualVideoView videoView;

    private EffectInfo currentEffect;
    long lastClickTime;
    int currentIndex;
    CenterlineView centerlineView;
    Handler handler;
    private int downloadedCount;
    private boolean allowTemplate;
    private String audioTag;
    private ArrayList<SoundInfo> soundInfos;
    private AudioLineView audioLineView;
    private BaseVirtual.Size previewSize;
    private tp captionHelper;
    private sn sceneSupplier;

    private boolean dialogShowing;


    @Override
    public IPip getPip() {
        return (IPip) getCurrentPipData(true);
    }

    @Override
    public int getPageType() { return currentSceneIndex; }

    @Override
    public ImageView getGraffitiView() {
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
                paramHandler.O2(totalDuration);

                if (paramHandler.a1() != null) {
                    WordInfo wordInfo = paramHandler.b1();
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
                CollageInfo watermarkInfo = paramHandler.P1();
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
    public List<CollageInfo> getCollageInfos() {
        return paramHandler.O0();
    }

    @Override
    public void setLocked(boolean locked) {
        allowUpdate = locked;
    }

    @Override
    public void setLayoutHidden(boolean hidden) {
        dragMediaView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPipChanged(int id) {
        // In deluxe mode, selection falls back from dataGroupView to captionHelper and then to
        // paramHandler.M0(id). A negative index selects nothing.
        if (deluxeMode) {
            boolean findIt = dataGroupView.setSelectId(id);
            if (paramHandler.W0() == 5 && dataGroupView.getCurrentData() != null) {
                TimeDataInfo info = dataGroupView.getCurrentData();
                menuController.j3(info.getIndex());
                captionHelper.r0();
            }
            if (!findIt) {
                findIt = captionHelper.B(id);
                if (!findIt) {
                    int index = paramHandler.M0(id);
                    if (index >= 0) {
                        menuController.j3(index);
                    }
                }
            }
            return;
        }
        animateMenuHeight(false);
        if (id > 0) {
            showEditControls();
        }
        if (!deluxeMode) {
            centerlineView.setMode(true);
        }

        ArrayList<TimeDataInfo> timeDataInfos = paramHandler.N1();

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
                captionHelper.r0();
                dataTimeLineView.setIndex(-1);
                refreshTimeline();
            } else {
                bottomLayout2.setVisibility(View.GONE);
            }
            centerlineView.setMode(false);
        }
    }


    @Override
    public RectF getEditRectF() {
        if (menuController != null) {
            return menuController.W1();
        }
        return null;
    }

    @Override
    public boolean dispatchTouch(float event_x, float event_y) {
        // While the menu fragment is shown, every touch is consumed here.
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return true;
        }

        /**编辑页当前步骤 */
        int type = paramHandler.W0();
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

        } else if (type == 3 || paramHandler.W0() == 12) {
            captionHelper.r0();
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

    @Override
    public void onSceneListChanged() {
        thumbNailGroup.setSceneList(sceneList);
        // Removing before sending keeps at most one message 28 queued, so several changes in a row
        // cause a single refresh.
        handler.removeMessages(28);
        handler.sendEmptyMessage(28);
    }

    @Override
    public void refreshPosition(boolean force) {
        refreshAtPosition(force, getCurrentPosition());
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
    public boolean applyEffect(EffectInfo info, String effectKey, boolean isSwitch) {
        onVideoPause();
        if (isSwitch) {
            // If an earlier preview is still pending, return to its start position and clear the
            // flag before the new effect is loaded.
            if (needsSeekOnComplete || hasSaved) {
                seekAndRefresh(lastPosition2);
                needsSeekOnComplete = false;
                setTouchEnabled(false);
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
            this.lastPosition2 = getCurrentPosition();
            setTouchEnabled(true);
            // The preview window runs 3000 ms from the playhead. At 12000 ms, lastLevel becomes
            // 15000, and needsSeekOnComplete makes a later call seek back to 12000.
            lastLevel = this.lastPosition2 + 3000;// 播放3000ms
            needsSeekOnComplete = true;
            seekAndRefresh(lastPosition2);
            play();
            return true;
        }
        //移除特效
        if (info == null) {
            if (needsSeekOnComplete || hasSaved) {
                seekAndRefresh(lastPosition2);
                needsSeekOnComplete = false;
                setTouchEnabled(false);
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                virtualVideo.updateEffects(videoView);
            }
            return true;
        }

        // currentEffect is recorded even when W0() is not 1 and nothing further is applied.
        currentEffect = info;
        if (paramHandler.W0() != 1) {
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
            int timeFront = TimeUtils.ms2s(getCurrentPosition() - values_[0]);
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
        showLoadingDialog(getString(R.string.isloading));
    }

    @Override
    public void onEditStateChanged() {
        int type = paramHandler.W0();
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
                        vp.w(collageInfo.getMediaObject());
                    } else if (data instanceof StickerInfo) {//静态贴纸
                        StickerInfo stickerInfo = (StickerInfo) data;
                        vp.y(stickerInfo);
                    } else if (data instanceof SoundInfo) {
                        SoundInfo soundInfo = (SoundInfo) data;
                        vp.x(soundInfo);
                    } else if (data instanceof WordInfoExt) {
                        WordInfoExt wordInfo = (WordInfoExt) data;
                        vp.A(wordInfo);
                    } else if (data instanceof WordTemplateInfo) {
                        WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) data;
                        vp.B(wordTemplateInfo);
                    } else if (data instanceof FilterInfo) {//滤镜信息
                        FilterInfo filterInfo = (FilterInfo) data;
                        vp.v(filterInfo);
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
                    vp.w(collageInfo.getMediaObject());
                } else if (data instanceof StickerInfo) {//静态贴纸
                    StickerInfo stickerInfo = (StickerInfo) data;
                    vp.y(stickerInfo);
                } else if (data instanceof SoundInfo) {
                    SoundInfo soundInfo = (SoundInfo) data;
                    vp.x(soundInfo);
                } else if (data instanceof WordInfoExt) {
                    WordInfoExt wordInfo = (WordInfoExt) data;
                    vp.A(wordInfo);
                } else if (data instanceof WordTemplateInfo) {
                    WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) data;
                    vp.B(wordTemplateInfo);
                } else if (data instanceof FilterInfo) {//滤镜信息
                    FilterInfo filterInfo = (FilterInfo) data;
                    vp.v(filterInfo);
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
    public void addMediaScene(String path) {
        if (!TextUtils.isEmpty(path)) {
            Scene scene = VirtualVideo.createScene();
            try {
                scene.addMedia(path);
                applySceneDefaults(scene);

                // The scene was created with this single media, so index 0 is that media.
                MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                mediaObject.setClearImageDefaultAnimation(true);

            } catch (InvalidArgumentException e) {
                return;
            }
            int index = getCurrentIndex();
            // While paramHandler.a1() is non-null, a new scene is never inserted after the last
            // scene; it goes in front of it instead.
            if (index == sceneList.size() - 1 && paramHandler.a1() != null) {

                index = index - 1;
            }
            int values[] = getSceneTimeRange(index);
            Scene oldScene = sceneList.get(index);
            if (transition != null) {
                oldScene.setTransition(transition.copy());
                scene.setTransition(transition.copy());
            }
            // The new scene goes right after the chosen one. paramHandler.H receives the old
            // scene's end, the total before the insert and the new scene's length in ms.
            sceneList.add(index + 1, scene);
            thumbNailGroup.addScene(index + 1, scene);// 添加缩略图
            thumbNailGroup.startLoadPicture(1);// 开始加载缩略图
            int duration = TimeUtils.s2ms(scene.getDuration());
            paramHandler.H(values[1], totalDuration, duration);
            handler.removeMessages(28);
            handler.sendEmptyMessage(28);
            refreshPosition(true);
            // The seek runs on a later message-loop turn, after the calls above have been queued.
            thumbScrollView.post(() -> seekToPosition(values));
            switchToStep(1);
        }
    }

    @Override
    public void onConfirm(boolean isOriginal) {
        if (isOriginal) {
            CollageThumbnailManager.getInstance().loadCollage(this, paramHandler.O0(),
                    dataGroupView.getCurrentData().getIndex(), () -> postUpdateIfMode5());
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            menuController.j3(index);
        } else {
            setDragMode(true);
        }
    }

    @Override
    public void onTimelineChanged(boolean force, int[] segment) {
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
            playSegment(-1, segment[0], segment[1]);
        } else {
            updateDuration();
        }

        if (paramHandler.W0() == 1) {
            if (!force) {
                int values[] = getSceneTimeRange(currentIndex);
                // Stickers returned for this scene's start are stretched to the scene's end. Their
                // caption objects get the same range, converted to seconds.
                for (StickerInfo stickerInfo : paramHandler.S0(values[0])) {
                    stickerInfo.setTimelineRange(stickerInfo.getTimeLineFrom(), values[1]);
                    vp.y(stickerInfo);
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
    public void onRatioChanged(float newProportion) {
        onVideoPause();
        if (newProportion == paramHandler.v0() || sceneList.size() <= 0) {
            return;
        }
        // This is read before F2 changes the proportion, so it reflects the first scene's first
        // media under the old ratio.
        boolean isRule = !((MediaObject) sceneList.get(0).getAllMedia().get(0)).isShowByRectF();
        float fixSp = paramHandler.v0();
        paramHandler.F2(newProportion);
        int[] outSize = new int[2];
        outSize[0] = previewContainer.getWidth();
        outSize[1] = previewContainer.getHeight();
        updateOutputSize();
        // A ratio of 0 with a rotated, landscape-turned first media swaps the canvas to
        // previewSize height by width before the aspect ratio is applied.
        if (newProportion == 0.0f) {
            MediaObject mediaObject = (MediaObject) sceneList.get(0).getAllMedia().get(0);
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

            mq sceneResizer = new mq();
            for (int i = 0, len = sceneList.size(); i < len; i++) {
                sceneResizer.b(this, sceneList.get(i),
                        outputValues, showSize);
            }
            TimeUtils.applyProportion(outputValues, showSize, previewSize, paramHandler, virtualVideo,
                    videoView, () -> onPreviewResized(outputValues, showSize));
            refreshMediaShowRect(isRule, showSize);
        }
    }

    /**
     * 隐藏加载提示
     */
    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Progress shown through DialogToastUtils is closed too, so one call clears both.
        DialogToastUtils.dismissProgress();
    }

    @Override
    public float getAspectRatio() {
        return paramHandler.v0();
    }

    @Override
    public boolean canAddDuration(int duration) {
        int value = Math.max(duration, 0);
        int o = paramHandler.M1();
        int dr = totalDuration - o;
        // The tail of the remaining time is held back. With dr = totalDuration -
        // paramHandler.M1(), the limit is dr minus the smaller of dr/20 and 500 ms. For dr = 20000
        // the limit is 19500; for dr = 4000 it is 3800. A negative duration counts as 0.
        if (value > (dr - Math.min(dr / 20, 500))) {
            onToast(R.string.add_failed);
            return false;
        }
        return true;
    }

    @Override
    public void play() {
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
        if (Build.VERSION.SDK_INT < 34 || CoreUtils.getAppTargetApi() < 34)
            return super.getPermissionList();
        else return new ArrayList<>();
    }

    @Override
    public int[] getSceneRange() {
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
    public void onEnableMoveChanged(boolean canMove) {
        if (dragView != null) {
            dragView.setEnableMoveItem(canMove);
        }
    }

    @Override
    public void showLoadingDialog(String message) {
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

    @Override
    public boolean isEditing() {
        return menuController != null && menuController.a2();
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
    public rp getParamHandler() {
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
     * lastLevel. onTimelineChanged passes (-1, segment[0], segment[1]).
     */
    @Override
    public void playSegment(int start, int end, int force) {
        onVideoPause();
        setTouchEnabled(true);
        if (start < 0) {
            needsSeekOnComplete = false;
        } else {
            needsSeekOnComplete = true;
            lastPosition2 = start;
        }
        lastLevel = force;
        seekTo(end);
        seekAndRefresh(end);
        play();
    }

    @Override
    public void onLoadFinished() {
        showLoading();
        thumbNailGroup.setSceneList(sceneList);
        ShortVideoRestorer restorer = new ShortVideoRestorer();
        restorer.restoreTemplateData(this,
                virtualVideo, videoView, paramHandler, sceneList, previewContainer.getWidth(), previewContainer.getHeight());
        allowTemplate = true;
        // Any template word item turns allowTemplate off.
        for (WordInfoExt ext : paramHandler.U1()) {
            if (ext.isTemplate()) {
                allowTemplate = false;
                break;
            }
        }
        refreshPosition(true);
        seekTo(500);
        boolean has = sceneSupplier.b(paramHandler.U1());
        // When sceneSupplier.b(...) returns true, loading stays shown. Otherwise playback resets
        // to the start after 100 ms.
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
            handleMediaReplaceResult(resultCode, returnedIntent);
        } else if (requestCode == 607) {
            handleMediaReplaceResult2(resultCode, returnedIntent);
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
            // Request codes not handled above go to menuController.F2.
            menuController.F2(requestCode, resultCode, returnedIntent);
        }
    }

}
