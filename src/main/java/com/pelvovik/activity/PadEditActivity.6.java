package com.pelvovik.activity;

import android.os.Handler;
import android.util.Log;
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
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.fragment.PadCollageFragment;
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
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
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
import com.tradplus.ads.vp;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, ImageActionListener, BoolProvider, ImageItemEditListener, SimpleActionListener, aq, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {
    private LinearLayout bottomLeftBar;
    private LinearLayout bottomLayout;
    private PreviewFrameLayout previewFrame;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    int currentSceneIndex;
    private View titleBar;
    private int selectedIndex;
    String projectName;
    private BaseVirtual.Size previewSize;
    private ImageView playButton;
    private TextView timeText;
    private ImageView nextPositionButton;
    private ImageView fullscreenButton;
    private CenterlineView centerLine;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout timelineLayout;
    private TimelineView timelineView;
    ThumbNailLineGroup thumbLineGroup;
    AudioView audioView;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    LinearLayout audioTrackLayout;
    kn menuProvider;
    EditMenuFragment editMenuFragment;
    rp editController;
    private vp keyframeHelper;
    tp effectHandler;
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    private HorizontalEditMenuView audioMenuView;
    private LinearLayout menuLayout;
    private HorizontalEditMenuView bottomMenu;
    private FaceView faceView;
    private HorizontalEditMenuView editMenuView;
    private HorizontalEditMenuView bottomMenu2;
    private NoviceTutorialFragment tutorialFragment;
    private RelativeLayout albumLayout;
    private ImageView backButton;
    private PadCollageFragment collageFragment;
    private ImageView saveButton;
    private int menuState;
    private final boolean autoFlag;
    private final ArrayList<AnimInfo> animInfoList;
    private final int cutMenuId;
    private final int copyMenuId;
    private final int cropMenuId;
    private final int cornerRadius;
    private final int defaultZoom;
    private final int fadeDurationMs;
    private final int menuItemWidth;
    private final int menuItemHeight;
    private UIConfiguration uiConfig;
    private ExportConfiguration exportConfig;
    private String draftPath;
    int totalDuration;
    private int editorMode;
    private float aspectRatio;
    List<Scene> sceneList;
    int timelineWidth;
    private boolean isFirstLaunch;
    private boolean isStickerMode;
    private boolean isExporting;
    private PreviewCallback previewCallback;
    private boolean isPrepared;
    private boolean isFullScreen;
    private int lastPosition;
    int audioTrackIndex;
    Handler uiHandler;
    private SparseArray<PositionListener> positionListeners;
    private boolean isMenuOpen;
    private boolean isEdited;
    private ActionListener playbackListener;

    /**
     * editController is built first because menuProvider takes it in its constructor. The
     * callbacks read fields such as effectHandler when they run, so they see the later assignments
     * only if they run after this method returns.
     */
    private void initControllers() {
        editController = new rp(this, $(R.id.btn_undo), $(R.id.btn_reduction));
        editController.V2(new rp.r() {
            private void invalidateDataGroup() {
                dataGroupView.invalidate();
            }

            @Override
            public void T(ArrayList<Scene> scenes) {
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
                        MediaObject media2 = sceneList.get(i).getAllMedia().get(0);
                        if (media == null || media2 == null)
                            continue;
                        String media1 = media.getMediaPath();
                        String media3 = media2.getMediaPath();
                        // The first pair whose media paths differ ends the carry-over. Later
                        // scenes keep their own geometry.
                        if (!media1.equals(media3)) {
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
                            media.setShowRectF(media2.getShowRectF());
                            if (media.getAnimGroupList() != null && media.getAnimGroupList().size() > 0) {
                                updateMediaRect(media.getAngle(), media2.getShowRectF());
                            } else {
                                media.setShowRectF(media2.getShowRectF());
                            }

                            media.refresh();
                            tag.setMediaShowRectF(media2.getShowRectF());
                        }
                        if (lockAngle) {
                            media.setShowAngle(media2.getShowAngle());
                            tag.setAngle(media2.getShowAngle());
                            MediaObject background = scene.getBackground();
                            // The background follows the angle only when getBgBlur() is not -1 and
                            // a background exists.
                            if (tag.getBgBlur() != -1 && background != null) {
                                background.setShowAngle(TimeUtils.normalizeAngle(media2.getShowAngle()));
                            }
                        }
                    }
                }
                // The list is replaced in place rather than reassigned, because getSceneList hands
                // out this same list object.
                sceneList.clear();
                sceneList.addAll(scenes);
                // The drag view is shown only while W0() is 1, and only then does the menu go
                // back.
                setDragMediaVisible(editController.W0() == 1 ? true : false);
                if (editController.W0() == 1) {
                    backToMenu();
                }
                thumbLineGroup.undoReduction(scenes);
            }

            @Override
            public void S(float pro) {
                onVideoPause();
                applyAspectRatio(pro);
                if (editMenuFragment != null) {
                    editMenuFragment.selectProportion(editController.v0());
                }
            }

            @Override
            public boolean V() {
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    editMenuFragment.resetBackgroundsForMode();
                    hideMenuFragment(true);
                    timeLineView.setIndex(-1);
                    effectHandler.r0();
                    editMenuFragment.onLegacyMenuSelected(editController.W0());
                }
                return true;
            }

            @Override
            public void L(boolean enabled) {
                Log.e(tag, "onRefresh: " + enabled);
                setPlaying(enabled);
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
            public int Z() {
                return getCurrentPosition();
            }

            @Override
            public void s(int position) {
                PadEditActivity.this.selectItem(position);
            }

            @Override
            public void a(boolean timing) {
                // The audio layout may not exist yet when this fires, so it returns early.
                if (audioTrackLayout == null){
                    return ;
                }
                if (audioTrackLayout.getVisibility() == View.VISIBLE) {
                    dataGroupView.start(editController, null);
                }

            }

            @Override
            public void W(int position, boolean selected) {
                if (selected) {
                    dataGroupView.setIndex(-1);
                    timeLineView.setIndex(-1);
                    updateEditMenu(-1, -1);
                    onVideoPause();
                } else {
                    updateDuration();
                    refreshTimeline(false);
                    if (audioTrackLayout.getVisibility() == View.VISIBLE) {
                        dataGroupView.start(editController, null);
                    }
                    if (position == 1) {
                        L(true);
                    } else if (position == 2) {
                        L(false);
                    } else {
                        videoView.refresh();
                    }
                }
            }

            @Override
            public void U() {
                if (dataGroupView != null && editController.W0() == 5) {
                    // May be reached off the UI thread. runOnUiThread runs at once when already on
                    // it and posts otherwise.
                    runOnUiThread(() -> invalidateDataGroup());
                }
            }

            @Override
            public void Y() {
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
            public void X(TimeDataInfo item, int position) {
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
        menuProvider = new kn(this, $(R.id.ll_root), editController,
                getSupportFragmentManager(),new kn.u() {
            // True when the media is turned by roughly 90 or 270 degrees.
            private boolean isVerticalAngle(MediaObject media) {
                // For angles already in 0..359, this returns true for 45..135 and 225..315, ends
                // included. Worked numbers: 100 gives |100-90| = 10, so true; 250 gives |160| >
                // 45, then 250-270 = -20, so true; 180 gives 90 and then -90, so false.
                int angle = media.getShowAngle() % 360;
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
            public void x() {
                showEditTip(getString(R.string.edit_menu_keying), 1);
                AnalyzerManager.getInstance().keyingSegment(PadEditActivity.this,
                        getCurrentScene().getAllMedia().get(0));
            }

            @Override
            public void y() {
                onSeparateAudioClick();
            }

            @Override
            public void D() {
                TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                if (currentData == null) {
                    return;
                }
                if (currentData.getType() == 3002) {
                    WordInfoExt word = (WordInfoExt) currentData.getData();
                    String editorId = editController.z1();
                    if (editorId != null && editorId.indexOf(getResources().getString(R.string.edit_menu_binding)) != -1) {
                        editController.v2();
                    } else {
                        if (word.getCaption().getApplyScene() != null) {
                            editController.A2(getResources().getString(R.string.edit_menu_binding_un), 3002);
                        } else {
                            editController.A2(getResources().getString(R.string.edit_menu_binding), 3002);
                        }
                    }
                    // The scene is looked up by the caption's start time, and the result indexes
                    // sceneList directly, so it must lie within the list.
                    int index = findSceneIndexAt(TimeUtils.secondsToMs(word.getCaption().getStartTimeline()));
                    word.setApplyScene(sceneList.get(index), false);
                    setPlaying(true);
                    editController.x2(3002);
                } else if (currentData.getType() == 3001) {
                    WordTemplateInfo word = (WordTemplateInfo) currentData.getData();
                    String editorId = editController.z1();
                    if (editorId != null && editorId.indexOf(getResources().getString(R.string.edit_menu_binding)) != -1) {
                        editController.v2();
                    } else {
                        if (word.getCaption().getApplyScene() != null) {
                            editController.A2(getResources().getString(R.string.edit_menu_binding_un), 3001);
                        } else {
                            editController.A2(getResources().getString(R.string.edit_menu_binding), 3001);
                        }
                    }
                    int index = findSceneIndexAt(TimeUtils.secondsToMs(word.getCaption().getStartTimeline()));
                    word.setApplyScene(sceneList.get(index), false);
                    setPlaying(true);
                    editController.x2(3001);
                }
            }

            @Override
            public boolean T() {
                return checkAddAllowed(getCurrentPosition());
            }

            @Override
            public void O() {
                setDragMediaVisible(false);
            }

            @Override
            public void p() {
                setEditMenuEnabled(true);
            }

            @Override
            public void H(boolean checked) {
                if (checked) {
                    TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                    if (currentData == null) {
                        return;
                    }
                    showEditTip(getString(R.string.prompt_switch_spindle), 38);
                    CollageInfo collage = editController.L0(currentData.getIndex());
                    editMenuFragment.onMenuSelected(4);
                    editController.X(collage, false);
                    menuProvider.S2();
                    int pos = resolveCurrentSceneIndex();
                    // When a1() is non-null, pos is capped at the last scene index, so
                    // getSceneRange(pos) gets an index that is in the list.
                    if (editController.a1() != null && pos >= sceneList.size() - 1) {
                        pos = sceneList.size() - 1;
                    }
                    int[] range = getSceneRange(pos);
                    int insertTime;
                    // Decides whether the new scene goes before or after the scene under the
                    // playhead. The playhead's offset into the scene is compared with (start +
                    // end) / 2. With a range of 2000..6000 and a position of 3000, the offset is
                    // 1000, which is below 4000, so the scene is inserted at 2000 in front of it.
                    // Otherwise pos moves one step on and the insert time becomes the range end.
                    if (getCurrentPosition() - range[0] < (range[0] + range[1]) / 2) {
                        insertTime = range[0];
                    } else {
                        pos++;
                        insertTime = range[1];
                    }
                    // Captured before the scene is added, so H receives the total from before the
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
                    editController.H(insertTime, total, duration);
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
                    // a1() is non-null. Otherwise the move is refused with a toast.
                    if ((sceneList.size() > 1 && editController.a1() == null) || (editController.a1() != null && sceneList.size() > 2)) {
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
                    editController.t2(range[0], range[1], 0, range[1], totalDuration, range[0] - range[1]);
                    // Scenes are removed from sceneList and thumbLineGroup at the same index, so
                    // the two stay aligned.
                    Scene scene = sceneList.remove(currentSceneIndex);
                    thumbLineGroup.delete(currentSceneIndex);
                    backToMenu();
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

                    editController.w(collage, false);
                }
                refreshTimeline(false);
                setPlaying(true);
                setEditorState(1);
            }

            @Override
            public void o() {
                reverseCurrentMedia();
            }

            @Override
            public void E() {
                albumLayout.setVisibility(View.GONE);
            }

            @Override
            public void w(float scalePro) {
                onVideoPause();
                if (scalePro == editController.v0()) {
                    return;
                }
                showEditTip(getString(R.string.prompt_adjust), 2);
                applyAspectRatio(scalePro);
            }

            @Override
            public void J(boolean enabled) {
                TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                if (enabled && currentData instanceof TimeDataSticker) {
                    editController.A2(getString(R.string.edit_menu_mirror), 31);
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
                    editController.z2(getString(enabled ? R.string.mirror_hor : R.string.mirror_ver));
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
            public void b() {
                if (albumLayout.getVisibility() == View.VISIBLE) {
                    albumLayout.setVisibility(View.GONE);
                }
                bottomMenu2.setDrawables(R.drawable.pad_ic_morph);
                bottomMenu2.setEnabled(false);
                backToMenu();
            }

            @Override
            public void s() {
                PadEditActivity.this.onMoreClick();
            }

            @Override
            public void onDelete() {
                PadEditActivity.this.onDeleteClick();
            }

            @Override
            public void n() {
                if (dragMediaView.isLockSize()) {
                    onToast(getString(R.string.locking_size_prompt));
                    return;
                }
                showCropFragment(2, null, false);
            }

            @Override
            public void a() {
                albumLayout.setVisibility(View.VISIBLE);

                updateBackgroundRect(getCurrentScene());
                MediaObject media = null;
                if (editController.W0() == 5) {
                    media = r().getMediaObject();
                } else if (editController.W0() == 1) {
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
            public void d() {
                if (dragMediaView.isLockAngle()) {
                    onToast(getString(R.string.locking_angle_prompt));
                    return;
                }
                if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                    return;
                }
                editController.z2(getString(R.string.edit_menu_rotate));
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
                setDragMediaVisible(true);
            }

            @Override
            public void e() {
                copyCurrentSelection();
            }

            @Override
            public void f(boolean lockStatus) {
                setEditMenuEnabled(lockStatus);
                editMenuView.setEnabled(true);
                bottomMenu.setEnabled(true);
            }

            @Override
            public void B() {
                int state = editController.W0();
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
                        editController.R2(0);
                    } else {
                        if (tag.getMixFactor() == 0) {
                            tag.setMixFactor(100);
                        }
                        media.setMixFactor(tag.getMixFactor());
                        editController.R2(100);
                        editController.a3(false);
                    }
                    syncMuteState();
                    setEditorState(1);
                } else if (state == 5) {
                    TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                    if (currentData == null) {
                        return;
                    }
                    CollageInfo collage = editController.L0(currentData.getIndex());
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
                        startExampleExport();
                    }
                    setEditorState(1);
                }
                // The fragment is fetched from menuProvider on first need, so the volume icon can
                // still be refreshed when the field was never set.
                if (editMenuFragment == null) {
                    editMenuFragment = menuProvider.U1();
                }
                if (editMenuFragment != null) {
                    editMenuFragment.updateVolumeIcon();
                }
            }

            @Override
            public tp I() {
                return effectHandler;
            }

            @Override
            public void K() {
                if (albumLayout.getVisibility() == View.VISIBLE) {
                    albumLayout.setVisibility(View.GONE);
                }
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    hideMenuFragment(false);
                }
                if (editMenuFragment.hasLevel()) {
                    setDragMediaVisible(false);
                    editController.N2(editMenuFragment.popLevel());
                    setEditMenuEnabled(false);
                    dataGroupView.setIndex(-1);
                    thumbLineGroup.setIndex(-1);
                    timeLineView.setIndex(-1);
                } else {
                    if (editController.W0() != 1) {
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
            public void L() {
            }

            @Override
            public DataGroupView F() {
                return dataGroupView;
            }

            @Override
            public Object G(boolean byType) {
                return getCurrentTimelineData(byType);
            }

            @Override
            public void M() {
                updateMenuForState(false);
            }

            @Override
            public float P() {
                if (currentSceneIndex >= sceneList.size() - 1) {
                    return -1;
                }
                Scene scene = sceneList.get(currentSceneIndex + 1);
                return scene.getDuration();
            }

            @Override
            public void N(Scene scene, boolean showBG, int outline) {
                showCropFragment(1, scene, showBG);
            }

            @Override
            public void S() {
                bottomLeftBar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                setEditMenuEnabled(false);
            }

            @Override
            public CollageInfo r() {
                TimeDataInfo<?> currentData = dataGroupView.getCurrentData();
                if (currentData == null) {
                    return null;
                }
                return editController.L0(currentData.getIndex());
            }

            @Override
            public void Q() {
                updateTimeLineMode(UiSizeConfig.editMenuLineHeight / 2, 1);
            }

            @Override
            public Object getCurrent() {
                return G(true);
            }

            @Override
            public Object R() {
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
                    effectHandler.r0();
                }
                return dataGroupView.getCurrentData();
            }

            @Override
            public void C(int index) {
                onMorphMenuSelected(index);
            }

            @Override
            public void z(float ratio) {
            }
        },playbackListener , this);
        ((EditDragMediaView) $(R.id.drag_pip)).setDrawButton(false);
        keyframeHelper = new vp(this);
        // Callbacks V and R call r0() on this field, so it must be assigned before either of them
        // fires.
        effectHandler = new tp(this, this, $(R.id.ll_input), false);
    }
}
