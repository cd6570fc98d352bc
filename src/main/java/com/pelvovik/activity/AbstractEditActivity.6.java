package com.pelvovik.activity;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import com.pelvovik.R;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.listener.ActionListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.kn;
import com.tradplus.ads.mn;
import com.tradplus.ads.rp;
import com.tradplus.ads.sn;
import com.tradplus.ads.tp;
import com.tradplus.ads.up;
import com.tradplus.ads.vp;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

/**
 * Core controller for the MultiTrack video-editor screen.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    private static SoundInfo soundInfo;
    private View rootView;
    private BaseVirtual.Size selectedAspectRatio;
    private ImageView playButton;
    private ImageView lockButton;
    private TextView timeText;
    CenterlineView centerlineView;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout bottomLayout;
    private LoadingDialog loadingDialog;
    private TimelineView timelineView;
    ThumbNailLineGroup thumbNailGroup;
    AudioView audioView;
    private AudioLineView audioLineView;
    DataTimeLineView dataTimeLineView;
    DataGroupView dataGroupView;
    LinearLayout dataGroupLayout;
    kn menuController;
    EditMenuFragment editMenuFragment;
    rp paramHandler;
    private vp sceneEditor;
    private ImageView extraButton;
    private tp captionHelper;
    private up exportPanel;
    private sn sceneSupplier;
    private FrameLayout previewContainer;
    private ImageView keyframeButton;
    private EditDragMediaView dragMediaView;
    ImageView visibleButton;
    /**
     * Index into sceneList. Menu actions check it against 0..size()-1 before use.
     */
    int currentIndex;
    private ImageView previewPlayButton;
    private TextView promptText;
    private ActivityResultLauncher<SafParams> activityLauncher;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    private final boolean exportMode;
    private final ArrayList<AnimInfo> animInfos;
    private final int animType;
    private final int thumbWidth;
    private final int thumbHeight;
    private final int trackHeight;
    private final int trackMargin;
    private final int minDuration;
    private final int maxDuration;
    boolean mainTrackShown;
    private boolean autoAdjust;
    private UIConfiguration uiConfig;
    /**
     * H(true) reads this before inserting, so it passes the old total.
     */
    int totalDuration;
    private int pendingAction;
    private float previewScale;
    List<Scene> sceneList;
    private String projectPath;
    private boolean ignoreClick;
    /**
     * Gates refreshPip after a PIP volume toggle.
     */
    private boolean pipRefreshEnabled;
    private int minAudioDuration;
    private boolean canSaveState;
    /**
     * Set to the start of a scene moved onto the main track, then scrolled to.
     */
    int lastPosition;
    /**
     * Gates rebinding a caption to the scene at its start time in D().
     */
    private boolean followScene;
    Handler handler;
    private boolean itemSelected;

    /**
     * Creates the undo/redo handler, the edit-menu handler and the overlay helpers.
     */
    private void initEditHandlers() {
        // Both views are looked up before rp is built, because its callbacks, such as getContainer
        // and X, read them.
        previewContainer = (FrameLayout) $(R.id.linear_container);
        dataGroupLayout = (LinearLayout) $(R.id.ll_data_group);
        (paramHandler = new rp(this, $(R.id.btn_undo), $(R.id.btn_reduction))).V2(new rp.r() {
            private void reloadDataGroup() {
                if (AbstractEditActivity.this.dataGroupView != null) {
                    TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                    // The selected id is read before start() and set again afterwards. 0 is used
                    // when nothing is selected.
                    int selectId = currentData != null ? currentData.getId() : 0;
                    AbstractEditActivity.this.dataGroupView.start(AbstractEditActivity.this.paramHandler, null);
                    AbstractEditActivity.this.dataGroupView.setSelectId(selectId);
                }
            }

            private void invalidateDataGroup() {
                AbstractEditActivity.this.dataGroupView.invalidate();
            }

            @Override
            public void L(boolean refresh) {
                AbstractEditActivity.this.reload(refresh);
            }

            @Override
            public void S(float proportion) {
                // Applies the proportion without adding an undo entry, unlike w(). The menu is
                // then synced to v0().
                AbstractEditActivity.this.onVideoPause();
                AbstractEditActivity.this.applyProportion(proportion);
                if (AbstractEditActivity.this.editMenuFragment != null) {
                    AbstractEditActivity.this.editMenuFragment.setProportion(AbstractEditActivity.this.paramHandler.v0());
                }
            }

            @Override
            public void T(ArrayList<Scene> list) {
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
                        MediaObject object = (MediaObject) scene.getAllMedia().get(0);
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
                                    AbstractEditActivity.this.updateAnimRect(object.getAngle(), previous.getShowRectF());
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
                // The media frame is shown, and the duration recomputed, only when W0() returns 1.
                AbstractEditActivity.this.setMediaFrameVisible(AbstractEditActivity.this.paramHandler.W0() == 1);
                if (AbstractEditActivity.this.paramHandler.W0() == 1) {
                    AbstractEditActivity.this.updateDuration();
                }
                AbstractEditActivity.this.thumbNailGroup.undoReduction(list);
                AbstractEditActivity.this.thumbNailGroup.refreshView();
                AbstractEditActivity.this.updateTimeline(AbstractEditActivity.this.getCurrentPosition());
                AbstractEditActivity.this.handler.removeMessages(34);
                // Removing the pending message first collapses a burst of calls into one delivery,
                // 100 ms after the last call.
                AbstractEditActivity.this.handler.sendEmptyMessageDelayed(34, 100L);
            }

            @Override
            public void U() {
                // Invalidation is posted with runOnUiThread, and happens only when W0() returns 5.
                if (AbstractEditActivity.this.dataGroupView != null && AbstractEditActivity.this.paramHandler.W0() == 5) {
                    AbstractEditActivity.this.runOnUiThread(() -> invalidateDataGroup());
                }
            }

            @Override
            public boolean V() {
                // True only while the menu fragment container is GONE.
                return AbstractEditActivity.this.$(R.id.ll_menu_fragment).getVisibility() == View.GONE;
            }

            @Override
            public void W(int refreshType, boolean begin) {
                // Begin clears the selection in the data group, the data timeline and
                // updateSelection, then pauses playback.
                if (begin) {
                    AbstractEditActivity.this.dataGroupView.setIndex(-1);
                    AbstractEditActivity.this.dataTimeLineView.setIndex(-1);
                    AbstractEditActivity.this.updateSelection(-1, 0, -1);
                    AbstractEditActivity.this.onVideoPause();
                } else {
                    // End restores state and rebuilds tracks. refreshType 1 reloads with true and
                    // 2 with false. Any other value only refreshes the video view.
                    AbstractEditActivity.this.restoreState();
                    AbstractEditActivity.this.refreshTrack(false);
                    if (AbstractEditActivity.this.dataGroupLayout.getVisibility() == View.VISIBLE) {
                        // The data group is restarted only while its layout is visible.
                        AbstractEditActivity.this.dataGroupView.start(AbstractEditActivity.this.paramHandler, null);
                    }
                    if (refreshType == 1) {
                        L(true);
                    } else if (refreshType == 2) {
                        L(false);
                    } else {
                        AbstractEditActivity.this.videoView.refresh();
                    }
                    if (AbstractEditActivity.this.paramHandler.W0() == 6) {
                        // Same coalescing as after an undo restore, but only when W0() returns 6.
                        AbstractEditActivity.this.handler.removeMessages(34);
                        AbstractEditActivity.this.handler.sendEmptyMessageDelayed(34, 100L);
                    }
                }
            }

            @Override
            public void X(TimeDataInfo info, int index) {
                if (AbstractEditActivity.this.dataGroupLayout.getVisibility() == View.VISIBLE) {
                    if (info != null && index >= 0) {
                        AbstractEditActivity.this.dataGroupView.setDataItem(info, index);
                    } else {
                        AbstractEditActivity.this.dataGroupView.invalidate();
                    }
                }
            }

            @Override
            public void Y() {
                if (AbstractEditActivity.this.thumbNailGroup != null) {
                    // Removing the pending message first leaves at most one message 29 in the
                    // queue.
                    AbstractEditActivity.this.handler.removeMessages(29);
                    AbstractEditActivity.this.handler.sendEmptyMessage(29);
                }
            }

            @Override
            public int Z() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public void a(boolean immediately) {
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
            public void s(int step) {
                AbstractEditActivity.this.onStepChanged(step);
            }
        });
        menuController = new kn(this, $(R.id.ll_root), paramHandler, getSupportFragmentManager(), new kn.u() {
            /**
             * Whether the media is shown rotated by about 90 or 270 degrees.
             */
            private boolean isRotatedSideways(MediaObject object) {
                // The angle is taken modulo 360, so show angles that rotation keeps raising past
                // 360 are still classified. The result is true for 45..135 and 225..315 inclusive.
                // For example, 100 gives |100 - 90| = 10, so true. 300 fails the first test, but
                // 300 - 270 = 30 passes. 180 gives 90 and then -90, so false.
                int angle = object.getShowAngle() % 360;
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
            public void B() {
                int step = AbstractEditActivity.this.paramHandler.W0();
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
                        AbstractEditActivity.this.paramHandler.R2(0);
                    } else {
                        if (tag.getMixFactor() == 0) {
                            tag.setMixFactor(100);
                        }
                        object.setMixFactor(tag.getMixFactor());
                        AbstractEditActivity.this.paramHandler.R2(100);
                        AbstractEditActivity.this.paramHandler.a3(false);
                    }
                    AbstractEditActivity.this.refreshVolume();
                    AbstractEditActivity.this.notifyEdited(1);
                } else if (step == 5) {
                    TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                    if (currentData == null) {
                        return;
                    }
                    // Same toggle on the PIP media found through L0 with the selected item's
                    // index.
                    CollageInfo info = AbstractEditActivity.this.paramHandler.L0(currentData.getIndex());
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
                        AbstractEditActivity.this.refreshPip();
                    }
                    AbstractEditActivity.this.notifyEdited(1);
                }
                // The fragment is fetched from menuController.U1() if not yet set, and is still
                // null-checked, since U1() may return null.
                if (AbstractEditActivity.this.editMenuFragment == null) {
                    AbstractEditActivity.this.editMenuFragment = AbstractEditActivity.this.menuController.U1();
                }
                if (AbstractEditActivity.this.editMenuFragment != null) {
                    AbstractEditActivity.this.editMenuFragment.updateVolumeIcon();
                }
            }

            @Override
            public void C(int mode) {
                if (mode == 0) {
                    AbstractEditActivity.this.activityLauncher.launch(new SafParams(new String[]{"text/*"}, false));
                } else if (mode == 1) {
                    AbstractEditActivity.this.paramHandler.A2(AbstractEditActivity.this.getString(R.string.edit_menu_morph), 1);
                    MediaObject object = (MediaObject) AbstractEditActivity.this.getCurrentScene().getAllMedia().get(0);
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
                        object.setAnimationList_2(null);
                        object.setShowPointFs(null, null, null, null);
                        object.setShowRectF(object.getShowRectF());
                        AbstractEditActivity.this.dragMediaView.setMorphEnabled(false);
                    } else {
                        AbstractEditActivity.this.dragMediaView.setMorphEnabled(true);
                        // When the media is shown by its rect, animation list 2 is cleared before
                        // corner points are set.
                        if (object.isShowByRectF()) {
                            object.setAnimationList_2(null);
                        }
                        if (object.getLb() == null) {
                            // No corner points yet: start from the corners of the show rect
                            RectF showRectF = object.getShowRectF();
                            // An empty show rect is replaced by mn.d for the current preview
                            // container size, so the container must already have a size.
                            if (showRectF.isEmpty()) {
                                showRectF.set(mn.d(object, AbstractEditActivity.this.previewContainer.getWidth(),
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
                    AbstractEditActivity.this.editMenuFragment.setMorphSelected(false);
                    AbstractEditActivity.this.setMediaFrameVisible(true);
                } else if (mode == 2) {
                    // Mode 2 only turns morph off on the drag view.
                    AbstractEditActivity.this.dragMediaView.setMorphEnabled(false);
                }
            }

            @Override
            public void D() {
                TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                // Runs only while followScene is set. getSceneIndex must return a valid index,
                // because sceneList.get is not range-checked.
                if (currentData != null && AbstractEditActivity.this.followScene) {
                    if (currentData.getType() == 3002) {
                        WordInfoExt data = (WordInfoExt) currentData.getData();
                        int sceneIndex = AbstractEditActivity.this.getSceneIndex(TimeUtils.s2ms(data.getCaption().getStartTimeline()));
                        data.setApplyScene(AbstractEditActivity.this.sceneList.get(sceneIndex), false);
                        AbstractEditActivity.this.reload(true);
                    } else if (currentData.getType() == 3001) {
                        WordTemplateInfo data = (WordTemplateInfo) currentData.getData();
                        int sceneIndex = AbstractEditActivity.this.getSceneIndex(TimeUtils.s2ms(data.getCaption().getStartTimeline()));
                        data.setApplyScene(AbstractEditActivity.this.sceneList.get(sceneIndex), false);
                        AbstractEditActivity.this.reload(true);
                    }
                }
            }

            @Override
            public DataGroupView F() {
                return AbstractEditActivity.this.dataGroupView;
            }

            @Override
            public Object G(boolean checkVisibility) {
                return AbstractEditActivity.this.getCurrentItem(checkVisibility);
            }

            @Override
            public void H(boolean toMainTrack) {
                if (toMainTrack) {
                    // Move the selected picture-in-picture onto the main track
                    TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                    if (currentData == null) {
                        return;
                    }
                    AbstractEditActivity.this.addUndo(AbstractEditActivity.this.getString(R.string.prompt_switch_spindle), 38);
                    CollageInfo info = AbstractEditActivity.this.paramHandler.L0(currentData.getIndex());
                    AbstractEditActivity.this.editMenuFragment.setMenuIndex(4);
                    AbstractEditActivity.this.paramHandler.X(info, false);
                    AbstractEditActivity.this.menuController.S2();
                    int insertIndex = AbstractEditActivity.this.getCurrentSceneIndex();
                    // When a1() is non-null, the insertion index is capped at the last scene.
                    if (AbstractEditActivity.this.paramHandler.a1() != null && insertIndex >= AbstractEditActivity.this.sceneList.size() - 1) {
                        insertIndex = AbstractEditActivity.this.sceneList.size() - 1;
                    }
                    int[] range = AbstractEditActivity.this.getSceneRange(insertIndex);
                    int startTime;
                    // Insert before or after the scene under the playhead, whichever half it is in
                    if (AbstractEditActivity.this.getCurrentPosition() < (range[0] + range[1]) / 2) {
                        startTime = range[0];
                    } else {
                        insertIndex++;
                        startTime = range[1];
                    }
                    // The total is read before the new scene is added, so H receives the old total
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
                    AbstractEditActivity.this.applySceneParams(scene);
                    list.add(scene);
                    // The duration is measured after applySceneParams and before insertion, and is
                    // passed to H as the added length.
                    int sceneDuration = TimeUtils.s2ms(scene.getDuration());
                    AbstractEditActivity.this.sceneList.add(insertIndex, scene);
                    VideoOb tag = (VideoOb) object.getTag();
                    if (tag != null) {
                        // The tag's isExtPic and extpic values are passed on when a tag exists.
                        // Otherwise 0 and null are passed.
                        AbstractEditActivity.this.attachVideoTag((MediaObject) scene.getAllMedia().get(0), tag.isExtPic,
                                tag.getExtpic());
                    } else {
                        AbstractEditActivity.this.attachVideoTag((MediaObject) scene.getAllMedia().get(0), 0, null);
                    }
                    AbstractEditActivity.this.thumbNailGroup.addSceneList(list, insertIndex);
                    // lastPosition is the start of the inserted scene. The scroll to it is posted
                    // so it runs after the thumbnails are added.
                    AbstractEditActivity.this.lastPosition = AbstractEditActivity.this.getSceneRange(insertIndex)[0];
                    AbstractEditActivity.this.thumbNailGroup.startLoadPicture(1);
                    AbstractEditActivity.this.paramHandler.H(startTime, duration, sceneDuration);
                    AbstractEditActivity.this.thumbScrollView.post(() -> scrollToLastPosition());
                } else {
                    // Move the selected main-track scene into a picture-in-picture
                    AbstractEditActivity.this.selectScene(AbstractEditActivity.this.thumbNailGroup.getIndex());
                    if (AbstractEditActivity.this.isSelectionInvalid()) {
                        return;
                    }
                    AbstractEditActivity.this.addUndo(AbstractEditActivity.this.getString(R.string.prompt_switch_pip), 39);
                    // Conversion needs more than one scene when a1() is null, and more than two
                    // when a1() is non-null. For example, 2 scenes with a1() set shows
                    // error_switch.
                    if (!(AbstractEditActivity.this.sceneList.size() > 1 && AbstractEditActivity.this.paramHandler.a1() == null
                            || AbstractEditActivity.this.paramHandler.a1() != null && AbstractEditActivity.this.sceneList.size() > 2)) {
                        AbstractEditActivity.this.onToast(AbstractEditActivity.this.getString(R.string.error_switch));
                        return;
                    }
                    int[] range = AbstractEditActivity.this.getSceneRange(AbstractEditActivity.this.currentIndex);
                    // The last argument is the negative length of the removed scene. For example,
                    // range 2000..5000 gives -3000.
                    AbstractEditActivity.this.paramHandler.t2(range[0], range[1], 0, range[1], AbstractEditActivity.this.totalDuration, range[0] - range[1]);
                    // The scene is removed from the list and the thumbnails before updateDuration,
                    // so the total excludes it.
                    Scene scene = AbstractEditActivity.this.sceneList.remove(AbstractEditActivity.this.currentIndex);
                    AbstractEditActivity.this.thumbNailGroup.delete(AbstractEditActivity.this.currentIndex);
                    AbstractEditActivity.this.updateDuration();
                    int position;
                    // After removal the playhead goes to the end of the previous scene, or to 0
                    // when the first scene was removed.
                    if (AbstractEditActivity.this.currentIndex > 0) {
                        position = AbstractEditActivity.this.getSceneRange(AbstractEditActivity.this.currentIndex - 1)[1];
                    } else {
                        position = 0;
                    }
                    AbstractEditActivity.this.scrollToPosition(position);
                    MediaObject object = ((MediaObject) scene.getAllMedia().get(0)).copy();
                    // The new PIP occupies the removed scene's former time span.
                    object.setTimelineRange(TimeUtils.ms2s(range[0]), TimeUtils.ms2s(range[1]));
                    CollageInfo info = new CollageInfo(object, null, null);
                    info.setAddTextOriginalImageUrl(object.getMediaPath());
                    // A main scene with alpha 0 becomes a PIP marked not visible, with alpha 1.0
                    // recorded and the media alpha left at 0.
                    if (((MediaObject) scene.getAllMedia().get(0)).getAlpha() == 0.0F) {
                        object.setAlpha(1.0F);
                        info.setVisible(false);
                        info.setAlpha(object.getAlpha());
                        object.setAlpha(0.0F);
                    }
                    AbstractEditActivity.this.paramHandler.w(info, false);
                }
                AbstractEditActivity.this.refreshTrack(false);
                AbstractEditActivity.this.reload(true);
                AbstractEditActivity.this.notifyEdited(1);
            }

            @Override
            public tp I() {
                return AbstractEditActivity.this.captionHelper;
            }

            @Override
            public void J(boolean horizontal) {
                TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                // Only a horizontal mirror on a sticker is handled here. It toggles between
                // HORIZONTAL and NONE and returns. A vertical request on a sticker falls through
                // to the scene path.
                if (horizontal && (Object) currentData instanceof TimeDataSticker) {
                    AbstractEditActivity.this.paramHandler.A2(AbstractEditActivity.this.getString(R.string.edit_menu_mirror), 31);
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
                    AbstractEditActivity.this.paramHandler.z2(AbstractEditActivity.this.getString(horizontal ? R.string.mirror_hor
                            : R.string.mirror_ver));
                    Scene scene = AbstractEditActivity.this.sceneList.get(AbstractEditActivity.this.currentIndex);
                    MediaObject object = (MediaObject) scene.getAllMedia().get(0);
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
                    AbstractEditActivity.this.notifyEdited(1);
                }
            }

            @Override
            public void K() {
                // The main track is shown first if it was hidden.
                if (!AbstractEditActivity.this.mainTrackShown) {
                    AbstractEditActivity.this.showMainTrack(true);
                    AbstractEditActivity.this.centerlineView.setMode(false);
                }
                AbstractEditActivity.this.dragMediaView.setMorphEnabled(false);
                // The import-morph flag is copied to the drag view only when the media has a tag.
                if (((MediaObject) AbstractEditActivity.this.getCurrentScene().getAllMedia().get(0)).getTag() != null) {
                    AbstractEditActivity.this.dragMediaView.setImportMorph(((VideoOb) ((MediaObject) AbstractEditActivity.this.getCurrentScene()
                            .getAllMedia().get(0)).getTag()).isImportMorph());
                }
                // With a submenu showing, the media frame is also hidden and the menu step is
                // passed to N2. Without one, selections are cleared only when W0() is not 1.
                if (AbstractEditActivity.this.editMenuFragment.isSubMenuShowing()) {
                    AbstractEditActivity.this.setMediaFrameVisible(false);
                    AbstractEditActivity.this.paramHandler.N2(AbstractEditActivity.this.editMenuFragment.getMenuStep());
                    AbstractEditActivity.this.setDragVisible(false);
                    AbstractEditActivity.this.dataGroupView.setIndex(-1);
                    AbstractEditActivity.this.thumbNailGroup.setIndex(-1);
                    AbstractEditActivity.this.dataTimeLineView.setIndex(-1);
                    AbstractEditActivity.this.itemSelected = false;
                    AbstractEditActivity.this.resetMenu();
                } else if (AbstractEditActivity.this.paramHandler.W0() != 1) {
                    AbstractEditActivity.this.setDragVisible(false);
                    AbstractEditActivity.this.dataGroupView.setIndex(-1);
                    AbstractEditActivity.this.thumbNailGroup.setIndex(-1);
                    AbstractEditActivity.this.dataTimeLineView.setIndex(-1);
                    AbstractEditActivity.this.itemSelected = false;
                    AbstractEditActivity.this.resetMenu();
                }
            }

            @Override
            public void M() {
                if (AbstractEditActivity.this.paramHandler.W0() != 6) {
                    AbstractEditActivity.this.updateMenuState(false);
                }
            }

            @Override
            public void O() {
                AbstractEditActivity.this.setMediaFrameVisible(false);
            }

            @Override
            public float P() {
                // Returns -1 when the current scene is the last one. A currentIndex of -1 returns
                // the first scene's duration.
                if (AbstractEditActivity.this.currentIndex >= AbstractEditActivity.this.sceneList.size() - 1) {
                    return -1.0F;
                }
                return AbstractEditActivity.this.sceneList.get(AbstractEditActivity.this.currentIndex + 1).getDuration();
            }

            @Override
            public void Q() {
                AbstractEditActivity.this.expandMenu((int) (UiSizeConfig.screenWidth * 0.3F), 1);
            }

            @Override
            public Object R() {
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
                // Types 9 and 999 also call captionHelper.r0().
                if (currentData.getType() == 9 || currentData.getType() == 999) {
                    AbstractEditActivity.this.captionHelper.r0();
                }
                return AbstractEditActivity.this.dataGroupView.getCurrentData();
            }

            @Override
            public boolean T() {
                return AbstractEditActivity.this.canEditAt(AbstractEditActivity.this.getCurrentPosition());
            }

            @Override
            public void a() {
                MediaObject object = (MediaObject) AbstractEditActivity.this.getCurrentScene().getAllMedia().get(0);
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
            public void b() {
                AbstractEditActivity.this.updateDuration();
            }

            @Override
            public void d() {
                if (AbstractEditActivity.this.currentIndex >= 0
                        && AbstractEditActivity.this.currentIndex < AbstractEditActivity.this.sceneList.size()) {
                    AbstractEditActivity.this.paramHandler.z2(AbstractEditActivity.this.getString(R.string.edit_menu_rotate));
                    Scene scene = AbstractEditActivity.this.sceneList.get(AbstractEditActivity.this.currentIndex);
                    MediaObject object = (MediaObject) scene.getAllMedia().get(0);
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
                    AbstractEditActivity.this.syncBackground(true);
                    AbstractEditActivity.this.notifyEdited(1);
                    AbstractEditActivity.this.setMediaFrameVisible(true);
                }
            }

            @Override
            public void e() {
                AbstractEditActivity.this.openEditPanel();
            }

            @Override
            public void f(boolean visible) {
                AbstractEditActivity.this.setDragVisible(visible);
                if (AbstractEditActivity.this.paramHandler.W0() == 5) {
                    TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                    if (currentData != null) {
                        // ic_visible_n is shown for a visible PIP and ic_visible_p for a hidden
                        // one.
                        if (AbstractEditActivity.this.paramHandler.L0(currentData.getIndex()).isVisible()) {
                            AbstractEditActivity.this.visibleButton.setImageResource(R.drawable.ic_visible_n);
                        } else {
                            AbstractEditActivity.this.visibleButton.setImageResource(R.drawable.ic_visible_p);
                        }
                    }
                }
            }

            @Override
            public Object getCurrent() {
                return G(true);
            }

            @Override
            public void n() {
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
                            TimeUtils.ms2s(currentPosition - AbstractEditActivity.this.getSceneRange(AbstractEditActivity.this.currentIndex)[0]),
                            AbstractEditActivity.this.dragMediaView.isLockAngle(), 606);
                }
            }

            @Override
            public void o() {
                AbstractEditActivity.this.copyCurrent();
            }

            @Override
            public void onDelete() {
                AbstractEditActivity.this.deleteCurrent();
            }

            @Override
            public void p() {
                // The data group selection is cleared only when something is selected.
                if (AbstractEditActivity.this.dataGroupView.getIndex() != -1) {
                    AbstractEditActivity.this.dataGroupView.setSelectId(-1, false);
                }
                AbstractEditActivity.this.setDragVisible(true);
            }

            @Override
            public CollageInfo r() {
                TimeDataInfo<Object> currentData = AbstractEditActivity.this.dataGroupView.getCurrentData();
                if (currentData == null) {
                    return null;
                }
                return AbstractEditActivity.this.paramHandler.L0(currentData.getIndex());
            }

            @Override
            public void s() {
                AbstractEditActivity.this.splitCurrent();
            }

            @Override
            public void w(float proportion) {
                AbstractEditActivity.this.onVideoPause();
                // An unchanged proportion returns after pausing, without an undo entry.
                if (proportion == AbstractEditActivity.this.paramHandler.v0()) {
                    return;
                }
                AbstractEditActivity.this.addUndo(AbstractEditActivity.this.getString(R.string.prompt_adjust), 2);
                AbstractEditActivity.this.applyProportion(proportion);
            }

            @Override
            public void x() {
                AbstractEditActivity.this.addUndo(AbstractEditActivity.this.getString(R.string.edit_menu_segment_person), 1);
                AnalyzerManager instance = AnalyzerManager.getInstance();
                instance.keyingSegment(AbstractEditActivity.this,
                        (MediaObject) AbstractEditActivity.this.getCurrentScene().getAllMedia().get(0));
            }

            @Override
            public void y() {
                AbstractEditActivity.this.openAnimationPanel();
            }

            @Override
            public void E() {}

            @Override
            public void L() {}

            @Override
            public void N(Scene scene, boolean isEditMode, int requestCode) {}

            @Override
            public void S() {}

            @Override
            public void z(float value) {}
        }, new ActionListener() {
            @Override
            public void onCancel() {}

            @Override
            public void onConfirm() {}

            @Override
            public void onReset() {}
        }, this);
        ((EditDragMediaView) $(R.id.drag_pip)).setDrawButton(false);
        sceneEditor = new vp(this);
        captionHelper = new tp(this, this, $(R.id.ll_input), false);
        // provideDragView is wrapped in a lambda, so it is called when sn asks rather than during
        // setup.
        sceneSupplier = new sn(() -> provideDragView());
    }
}
