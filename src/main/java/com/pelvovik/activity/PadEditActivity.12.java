package com.pelvovik.activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.cover.PadCoverFragment;
import com.pelvovik.listener.PlayerListener;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.face.FaceStickerManager;
import com.pelvovik.utils.GlideCacheManager;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.aq;
import com.tradplus.ads.kn;
import com.tradplus.ads.mn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.vp;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

/**
 * 平板端编辑界面Activity
 */
public class PadEditActivity extends BaseActivity implements
        View.OnClickListener,
        EditorHost,
        ImageActionListener,
        BoolProvider,
        ImageItemEditListener,
        SimpleActionListener,
        aq,
        EditDragCallback,
        TimelineProvider,
        ToggleListener,
        PipProvider {

    private LinearLayout bottomLeftBar;
    private ExtSeekBar2 progressSeekBar;
    private LinearLayout bottomLayout;
    /** 预览容器框架 */
    private PreviewFrameLayout previewFrame;
    /** 预览视频视图 */
    private VirtualVideoView videoView;
    /** 上次按播放位置定位片段的时间戳 */
    long durationMs;
    VirtualVideo virtualVideo;
    /** 当前片段索引 */
    int currentSceneIndex;
    private PadCoverFragment coverFragment;
    private ImageView toolbarImage;
    private RelativeLayout toolbarLayout;
    private TextView timeText;
    private int pendingWidth;
    private int pendingHeight;
    /** 预览尺寸 */
    private BaseVirtual.Size previewSize;
    /** 播放按钮 */
    private ImageView playButton;
    /** 时间显示文本（当前位置/总时长） */
    private TextView timeText2;
    private ImageView statusImage;
    /** 中心线视图 */
    private CenterlineView centerLine;
    private LinearLayout bottomBar;
    ThumbNailLineGroup thumbLineGroup;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    LinearLayout audioTrackLayout;
    private LoadingDialog loadingDialog;
    kn editMenuProvider;
    private ImageView previewIcon;
    EditMenuFragment editMenuFragment;
    rp editController;
    private vp keyframeHelper;
    tp timeLineController;
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    private EffectInfo currentEffect;
    private FaceView faceView;
    private HorizontalEditMenuView editMenuView;
    private ImageView backButton;
    private ImageView endImage;
    /** 全屏模式下的播放按钮 */
    private ImageView fullPlayButton;
    private ImageView prevPositionButton;
    private ImageView nextPositionButton;
    private final int margin;
    private final int frameHeight;
    private final int cornerRadius;
    private final int splitInterval;
    private final int cutMenuId;
    private final int copyMenuId;
    private final int cropMenuId;
    private String draftPath;
    /** 视频播放总时长（毫秒） */
    int totalDuration;
    private float previewAspectRatio;
    /** 片段列表 */
    List<Scene> sceneList;
    int selectedIndex;
    /** 是否处于全屏模式 */
    private boolean isFullScreen;
    private boolean isMenuHidden;
    boolean isSplitPending;
    int pendingSceneIndex;
    private boolean isViewChangePending;
    private float scaleFactor;
    private int keyFrameIndex;
    private boolean isPlaybackReady;
    private int lastCheckedPosition;
    int audioTrackIndex;
    private boolean hasSeekTarget;
    Handler uiHandler;
    /** 位置监听器集合 */
    private SparseArray<PositionListener> positionListeners;

    /**
     * 把旋转角度和显示区域应用到当前片段；带关键帧动画时按偏移、缩放同步调整每一帧
     */
    private void updateMediaTransform(float rotation, RectF showRect) {
        int index = currentSceneIndex;
        // An out-of-range currentSceneIndex leaves every scene untouched.
        if (index >= 0 && index < sceneList.size()) {
            int width = playerContainer.getWidth();
            int height = playerContainer.getHeight();
            MediaObject mediaObject = (MediaObject) sceneList.get(currentSceneIndex).getAllMedia().get(0);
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
                item.setDstAngle(mn.a(i, animationObject, offsetX, offsetY, width, height, angleOffset, item.getAngle(), scale));
                animations.add(animationObject);
            }
            mediaObject.setAnimationList_2(animations);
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
        float ratio = editController.v0();
        // A value of 0 means the frame follows previewSize's own width-to-height ratio.
        if (ratio == 0.0F) {
            previewFrame.setAspectRatio((float) previewSize.getWidth() / previewSize.getHeight());
        } else {
            previewFrame.setAspectRatio(ratio);
        }
        // The effect handler reset is posted 100 ms later rather than run inline.
        previewFrame.postDelayed(() -> resetEffectHandler(), 100L);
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
        if (editMenuFragment.hasTrack()) {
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
        // Read before F2 changes the value, so the deferred applyRatioChange gets the state from
        // before the switch.
        boolean notShowByRect = !((MediaObject) sceneList.get(0).getAllMedia().get(0)).isShowByRectF();
        float oldRatio = editController.v0();
        editController.F2(ratio);
        setEditorState(2);
        // Container size is captured before prepareProportionChange and refreshAspectRatio, and is
        // passed unchanged to the call made 200 ms later.
        int width = playerContainer.getWidth();
        int height = playerContainer.getHeight();
        prepareProportionChange();
        if (editController.v0() == 0.0F) {
            MediaObject mediaObject = (MediaObject) sceneList.get(0).getAllMedia().get(0);
            // When the first media has a nonzero show angle and checkIsLandRotate() holds,
            // updatePreviewSize is called with width and height exchanged. Adding 0.0F forces
            // float division, e.g. 1080 / 1920.0 = 0.5625.
            if (mediaObject.getShowAngle() != 0 && mediaObject.checkIsLandRotate()) {
                EnhanceVideoEditor.const_ size = previewSize;
                updatePreviewSize(size.height, size.width);
                EnhanceVideoEditor.const_ rotatedSize = previewSize;
                previewAspectRatio = rotatedSize.width / (rotatedSize.height + 0.0F);
            }
        }
        refreshAspectRatio();
        // Differences of 0.01 or less, such as 1.777 against 1.78, skip the loading dialog and the
        // delayed re-layout.
        if (Math.abs(ratio - oldRatio) > 0.01F) {
            showLoading();
            playerContainer.postDelayed(() -> applyRatioChange(width, height, notShowByRect), 200L);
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
    public int addImageToScene(ImageItem imageItem, boolean isPip) {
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
    public tp getTimeLineCallback() {
        return timeLineController;
    }

    /**
     * 退出当前编辑模式，按编辑步骤恢复界面状态
     *
     * @param init 是否处于确认状态
     */
    @Override
    public void onEditorStateChange(boolean init) {
        resetProportion();
        if (this.editMenuFragment == null) {
            this.editMenuFragment = editMenuProvider.U1();
        }
        this.editMenuFragment.resetBackgroundsForMode();
        GlideCacheManager.getInstance().clearCache(this);
        hideMenuFragment(false);
        // The branch uses the step read before any handling. The step is read again afterwards
        // because calls such as N2 may change it.
        int editStep = editController.W0();
        if (editStep == 7) {
            dataGroupView.setSelectIndex(-1);
        } else if (editStep == 11) {
            editController.N2(pendingSceneIndex);
            // pendingSceneIndex is consumed once and reset to 0.
            pendingSceneIndex = 0;
            onVideoPause();
            seekAndRefresh(this.audioTrackIndex);
            selectSceneAt(-1);
            thumbLineGroup.setIndex(currentSceneIndex);
        } else if (editStep == 10) {
            editController.N2(9);
        } else if (editStep == 6) {
            if (init) {
                setPlaying(true);
            }
            refreshTimeline(true);
            FaceStickerManager.getInstance().updateSize(playerContainer.getWidth(), playerContainer.getHeight(),
                    videoView.getVideoWidth(), videoView.getVideoHeight());
            this.editMenuFragment.onCancelThree();
        } else if (editStep == 5) {
            int selectedId = dataGroupView.getIndex();
            setCurrentPosition(getCurrentPosition());
            editMenuProvider.j3(selectedId);
            refreshTimeline(true);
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
            refreshTimeline(true);
            this.editMenuFragment.onCancelThree();
            timeLineController.r0();
        } else if (editStep == 9) {
            this.editMenuFragment.onCancelThree();
        } else if (editStep == 4) {
            dataGroupView.invalidate();
            setPlaying(false);
        } else if (editStep == 1) {
            refreshSceneState(true);
            notifyPosition(getCurrentPosition());
            this.editMenuFragment.resetEditMenuBackgrounds();
            if (((MediaObject) getCurrentScene().getAllMedia().get(0)).isMotionImage()) {
                editMenuView.setEnabled(false);
            }
        } else if (editStep == 300) {
            refreshTimeline(true);
            this.editMenuFragment.onCancelThree();
        }
        int newEditStep = editController.W0();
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
        bottomLeftBar.setVisibility(8);
        bottomLayout.setVisibility(8);
    }

    @Override
    public IPip getCurrentPip() {
        return (IPip) getEditItem(true);
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public ImageView getGraffitiView() {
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
    public List<CollageInfo> getCollages() {
        return editController.O0();
    }

    @Override
    public void setDragMediaVisible(boolean visible) {
        dragMediaView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * 选择数据项
     *
     * @param index 数据项ID
     */
    @Override
    public void onTimelineSelect(int index) {
        dataGroupView.setSelectId(index);
        // Selection is forwarded to the menu only in edit step 5, and only when a data item is
        // selected.
        if (editController.W0() == 5) {
            TimeDataInfo<Object> collect = dataGroupView.getCurrentData();
            if (collect != null) {
                editMenuProvider.j3(collect.getIndex());
                timeLineController.r0();
            }
        }
    }

    /**
     * 获取裁剪矩形
     *
     * @return RectF裁剪矩形，如果未初始化返回null
     */
    @Override
    public RectF getCropRect() {
        kn editMenuProvider = this.editMenuProvider;
        if (editMenuProvider != null) {
            return editMenuProvider.W1();
        }
        return null;
    }

    /**
     * 根据当前编辑状态，处理触摸事件的拦截
     *
     * @return true表示拦截了触摸事件，false表示未拦截
     */
    @Override
    public boolean onTouchIntercept(float x, float y) {
        // While the menu fragment is shown, every touch is consumed.
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return true;
        }
        int editStep = editController.W0();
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
    public void onSceneListChanged() {
        thumbLineGroup.setSceneList(sceneList);
        // Removing before sending collapses several list changes into one pending message 28.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
    }

    @Override
    public void setPlaying(boolean play) {
        seekAfterSceneChange(play, getCurrentPosition());
    }

    @Override
    public boolean applyEffect(EffectInfo effect, String errorMessage, boolean isRelated) {
        onVideoPause();
        if (isRelated) {
            // A preview started by an earlier related call is ended first by seeking back to its
            // saved start.
            if (hasSeekTarget || isPlaybackReady) {
                seekAndRefresh(this.audioTrackIndex);
                hasSeekTarget = false;
                setTrimMode(false);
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
            setTrimMode(true);
            int position = this.audioTrackIndex;
            lastCheckedPosition = position + 3000;
            hasSeekTarget = true;
            seekAndRefresh(position);
            startPlayback();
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
        if (editController.W0() == 1) {
            int index = currentSceneIndex;
            if (index >= 0 && index < sceneList.size()) {
                Scene scene = getCurrentScene();
                int[] times2 = getSceneRange(currentSceneIndex);
                // The scene must be longer than 1.0 and the position more than 500 ms from both
                // scene edges. For example, in a scene spanning 10000–14000, position 10400 is
                // refused and 12000 is accepted with an offset of 2000 ms.
                if (scene.getDuration() > 1.0F && getCurrentPosition() - times2[0] > 500
                        && times2[1] - getCurrentPosition() > 500) {
                    thumbLineGroup.setIndex(currentSceneIndex);
                    // With no error text the split runs on a copy of the scene. Otherwise the text
                    // is handed to the UI handler as message 25.
                    if (TextUtils.isEmpty(errorMessage)) {
                        showLoading();
                        applySceneAsync(TimeUtils.toSeconds(getCurrentPosition() - times2[0]),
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
        showLoadingProgress(getString(R.string.isloading));
    }

    @Override
    public void onEditConfirm() {
        int editStep = editController.W0();
        // The data-group branch is taken whenever the audio track layout is visible, whatever the
        // edit step.
        if (dataGroupView != null && audioTrackLayout.getVisibility() == View.VISIBLE) {
            TimeDataInfo<Object> collect = dataGroupView.getCurrentData();
            if (collect != null) {
                Object data = collect.getData();
                if (data instanceof CollageInfo) {
                    vp.w(((CollageInfo) data).getMediaObject());
                } else if (data instanceof StickerInfo) {
                    vp.y((StickerInfo) data);
                } else if (data instanceof SoundInfo) {
                    vp.x((SoundInfo) data);
                } else if (data instanceof WordInfoExt) {
                    vp.A((WordInfoExt) data);
                } else if (data instanceof WordTemplateInfo) {
                    vp.B((WordTemplateInfo) data);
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
    public void onCollageUpdate(boolean modified) {
        if (modified) {
            // 更新缩略图
            CollageThumbnailManager.getInstance().loadCollage(this, editController.O0(), dataGroupView.getCurrentData().getIndex(), () -> refreshDataGroupIfPip());
            // Setting the same index again refreshes the selected item after its thumbnail reload
            // is started.
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editMenuProvider.j3(index);
        } else {
            refreshSceneState(true);
        }
    }

    /**
     * 更新范围
     *
     * @param modified  是否更新数据组中的当前项
     * @param timeRange 时间范围
     */
    @Override
    public void onRangeChanged(boolean modified, int[] timeRange) {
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
            onSeekRequest(-1, timeRange[0], timeRange[1]);
        } else {
            updateDuration();
        }
    }

    @Override
    public void onProportionChanged(float ratio) {
        onVideoPause();
        // Pauses even when the value is unchanged. An exact float match returns without re-layout.
        if (ratio == editController.v0()) {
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
    public float getProportion() {
        return editController.v0();
    }

    /**
     * 检查是否允许在指定位置添加
     *
     * @param index 位置（毫秒）
     * @return true表示允许，false表示不允许
     */
    @Override
    public boolean checkAddAllowed(int index) {
        // A negative position is checked as 0.
        int duration = Math.max(index, 0);
        int start = editController.M1();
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
    public void startPlayback() {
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
    public int[] getSelectedRange() {
        return getSceneRange(currentSceneIndex);
    }

    @Override
    protected void onInitView() {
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
            editController.O2(duration);
            if (editController.a1() != null) {
                WordInfo wordInfo = editController.b1();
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

            timeText2.setText(currentTime + "/" + totalTime);
        }
    }
}
