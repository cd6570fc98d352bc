package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.demo.textimage.ExtSoundInfo;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.GlideCacheManager;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.face.FaceStickerManager;
import com.pelvovik.whisper.ResultText;
import com.tradplus.ads.jr;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.vp;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

/**
 * Main editing activity.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener,
        EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {
    private View rootView;
    private TextView taskNameView;
    /** Play/pause button. */
    private ImageView playButton;
    /** Timeline thumbnail scroll container. */
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout bottomLayout;
    private ImageView hintView;
    /** Clip thumbnail track group. */
    ThumbNailLineGroup thumbNailGroup;
    /** Audio timeline view. */
    AudioView audioView;
    DataTimeLineView dataTimeLineView;
    private LinearLayout clipMenuLayout;
    /** Data group track controller. */
    DataGroupView dataGroupView;
    private LinearLayout rightLayout;
    private LinearLayout confirmLayout;
    kn menuController;
    EditMenuFragment editMenuFragment;
    rp paramHandler;
    private vp sceneEditor;
    private tp captionHelper;
    private ImageView leftSplitButton;
    private ImageView midSplitButton;
    private ImageView moveRightButton;
    /** Main editor container (preview surface + overlays). */
    private FrameLayout previewContainer;
    private ImageView clipModeButton;
    private EditDragMediaView dragMediaView;
    /** Visibility toggle button. */
    ImageView visibleButton;
    /**
     * This is the index into sceneList of the clip being edited. Clip ranges and scene replacement
     * use it.
     */
    int currentIndex;
    private ImageView keyframeButton;
    private VirtualVideoView videoView;
    /** Preview engine (VirtualVideo). */
    VirtualVideo virtualVideo;
    private final ArrayList<AnimInfo> animInfos;
    private final int animType;
    private final int minHeight;
    private final int maxWidth;
    boolean deluxeMode;
    /**
     * This is used only when an item has no show rect. A value above 1 fits the container width,
     * otherwise its height.
     */
    private float aspectRatio;
    /** All scene objects in timeline order. */
    List<Scene> sceneList;
    private String exportPath;
    /**
     * This holds the mode restored when leaving mode 11. It is reset to 0 afterwards.
     */
    private int previousMode;
    private int pendingAction;
    /**
     * This is the position the player returns to when leaving mode 11 and in applyPendingMode.
     */
    int lastPosition2;
    private boolean dialogShowing;
    Handler handler;
    /**
     * While set, timeline selections do not open the selection bar.
     */
    private boolean ignoreClick;

    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Scene scene = data.getParcelableExtra("intent_extra_scene");
            if (scene != null) {
                // The undo step is saved before any field changes, so undo returns to the pre-crop
                // state.
                saveUndoStep(getString(R.string.edit_menu_crop), 5);
                CollageInfo collageInfo = paramHandler.L0(dataGroupView.getCurrentData().getIndex());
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

                        jr.c(paramHandler, collageInfo, virtualVideo);
                        CollageThumbnailManager.getInstance().loadCollage(this, paramHandler.O0(), dataGroupView.getCurrentData().getIndex(), () -> {
                            refreshTrackView();
                        });

                        jr.d(paramHandler.Y0(), mediaObject, collageInfo, virtualVideo);

                        editMenuFragment.setCollageInfo(collageInfo);
                        int index = dataGroupView.getIndex();
                        //更新主视图
                        dataGroupView.setIndex(index);
                        menuController.j3(index);
                        paramHandler.x2(5);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    //裁剪模式 直接通过控件来显示，不需要替换资源了
                    VideoOb videoOb = (VideoOb) newMediaObject.getTag();
                    if (videoOb != null) {
                        VideoOb videoOb1 = (VideoOb) originalMediaObject.getTag();
                        if (videoOb1 != null) {
                            videoOb1.setCropMode(videoOb.getCropMode());
                        } else {
                            originalMediaObject.setTag(videoOb);
                        }
                    }
                    //清除所有的动画
                    originalMediaObject.setAnimationList_2(null);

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
                        sceneEditor.l(paramHandler.L0(dataGroupView.getCurrentData().getIndex()), true);
                        //同时旋转图标
                        dragMediaView.setAngle(-originalMediaObject.getShowAngle());
                    }
                    if (newMediaObject.getFlipType() != originalMediaObject.getFlipType()) {
                        originalMediaObject.setFlipType(newMediaObject.getFlipType());
                    }
                    originalMediaObject.refresh();
                }
                menuController.j3(dataGroupView.getCurrentData().getIndex());
                onDataChanged(5);
            }
        }
    }

    /**
     * Refresh the whole data group.
     */
    private void invalidateDataGroup() {
        dataGroupView.invalidate();
    }

    private void onSplitClick() {
        int step = paramHandler.W0();
        if (step == 5) {
            menuController.g3();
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
                captionHelper.r0();
                saveUndoStep(getString(R.string.edit_menu_split), info.getType());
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
            paramHandler.A2(getString(R.string.edit_menu_replace), 5);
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
            CollageInfo collageInfo = paramHandler.L0(dataGroupView.getCurrentData().getIndex());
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
            jr.c(paramHandler, collageInfo, virtualVideo);
            CollageThumbnailManager.getInstance().loadCollage(this, paramHandler.O0(), dataGroupView.getCurrentData().getIndex(), () -> {
                refreshDataGroupOnUi();
            });
            ArrayList<ExtEffectInfo> effectInfos = paramHandler.Y0();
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
            menuController.j3(index);
            paramHandler.x2(5);
        }
    }

    /**
     * Show sticker editor.
     */
    private void showStickerMenu() {
        // This does nothing until the preview container and both helpers exist.
        if (previewContainer != null && paramHandler != null && menuController != null) {
            previewContainer.setVisibility(View.VISIBLE);
            paramHandler.N2(3);
            editMenuFragment = menuController.U1();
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
        showSelectionBar();
        clipMenuLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        //判断剪辑的位置
        int progress = thumbScrollView.getProgress();
        int start = getClipRange(currentIndex)[0];
        int end = getClipRange(currentIndex)[1];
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
        if (dataGroupView != null && paramHandler.W0() == 5) {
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
        int step = paramHandler.W0();
        Log.e(tag, "onClickVisible: editMode====>" + step);
        if (step == 1) {
            MediaObject mediaObject = getScene().getAllMedia().get(0);
            VideoOb videoOb1 = (VideoOb) mediaObject.getTag();
            // A clip without a VideoOb tag gets one first, so its alpha can be saved while it is
            // hidden.
            if (videoOb1 == null) {
                videoOb1 = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(videoOb1);
            }
            boolean isVisible = !videoOb1.isVisible();
            videoOb1.setVisible(isVisible);
            if (isVisible) {
                visibleButton.setImageResource(R.drawable.ic_visible_n);
                mediaObject.setAlpha(videoOb1.getAlpha());
                vp.f0(mediaObject);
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
                videoOb1.setAlpha(mediaObject.getAlpha());
                mediaObject.setAlpha(0.0f);
                vp.f0(mediaObject);
                refreshPosition(true);
            }

        } else if (step == 5) {
            TimeDataInfo<Object> info = dataGroupView.getCurrentData();
            if (info != null) {
                CollageInfo collageInfo = paramHandler.L0(info.getIndex());
                MediaObject mediaObject = collageInfo.getMediaObject();
                //可见与不可见，记录状态原来的状态
                boolean isVisible = !collageInfo.isVisible();
                if (isVisible) {
                    // The undo step is recorded before the visibility flag flips. Its label names
                    // the state being switched to.
                    paramHandler.A2(getResources().getString(R.string.vemultitrack_visible), 5);
                } else {
                    paramHandler.A2(getResources().getString(R.string.vemultitrack_hide), 5);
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
                            mediaObject.setAnimationList_2(group.getAnimationObjectList());
                        }
                        vp.f0(mediaObject);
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
                    mediaObject.setAnimationList_2(null);
                    mediaObject.setAlpha(0.0f);
                    vp.f0(mediaObject);
                    mediaObject.refresh();
                }
                onDataChanged(5);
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
            paramHandler.z2(getString(R.string.edit_menu_add_media));
            // The list and the thumbnail group are both updated at the same index, so they stay
            // aligned.
            sceneList.set(currentIndex, scene);
            thumbNailGroup.replace(currentIndex, scene);
            refreshPosition(true);
            showMenuFragment();
            onDataChanged(1);
        }

    }

    private void applyPendingMode() {
        seekAndRefresh(lastPosition2);
    }


    private void showWatermarkMenu() {
        // The watermark menu runs in mode 10. Closing it from mode 10 switches to mode 9.
        paramHandler.N2(10);
        menuController.G1(new WatermarkFragment.WatermarkCallback() {
            @Override
            public void onWatermarkChanged(boolean isWatermark) {
                if (isWatermark) {
                    captionHelper.N();
                } else {
                    captionHelper.r0();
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
            hideSelectionBar();
            return;
        }
        // When ignoreClick is set, selections are ignored, but a null selection still hides the
        // bar.
        if (ignoreClick) return;
        // Items of type 16 never show the selection bar.
        if (info.getType() == 16) {
            hideSelectionBar();
            return;
        }
        showSelectionBar();
        updateButtonStates(thumbScrollView.getProgress(), info);
    }


    @Override
    public Scene getScene() {
        // The current index must be inside sceneList, or get throws.
        int index = getCurrentIndex();
        return sceneList.get(index);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // Every close path resets playback state and the editor before branching on the edit mode.
        dialogShowing = true;
        paramHandler.u2(false);
        GlideCacheManager.getInstance().clearCache(this);
        restoreEditorState();
        int step = paramHandler.W0();
        if (step == 11) {
            // Leaving mode 11 restores the mode saved in previousMode and resets it to 0. The
            // player then returns to the saved position.
            paramHandler.N2(previousMode);
            previousMode = 0;
            onVideoPause();
            // Reseek to saved position
            seekAndRefresh(lastPosition2);
            setSelectedIndex(-1);
            thumbNailGroup.setIndex(currentIndex);
        } else if (step == 10) {
            paramHandler.N2(9);
        } else if (step == 6) {
            if (isPlaying) {
                refreshPosition(true);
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
            menuController.j3(index);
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
                hideSelectionBar();
            }
        } else if (step == 13) {
            showMenuFragment();
            thumbNailGroup.invalidate();
            paramHandler.N2(0);
        } else if (step == 9) {
            editMenuFragment.onCancelThree();
        } else if (step == 4) {
            refreshPosition(false);
        } else if (step == 1) {
            setDragMode(true);
            if (!deluxeMode) {
                clipModeButton.setVisibility(View.VISIBLE);
            }
            // Message 35 is debounced the same way, 100 later.
            handler.removeMessages(35);
            handler.sendEmptyMessageDelayed(35, 100);
            updatePlayerPosition(getCurrentPosition());
        } else if (step == 300) {
            refreshAndStart(true);
            editMenuFragment.onCancelThree();
        } else if (step == 17 || step == 18) {
            resetMenuState2();
        }
        // The mode is read again because branches above (11, 10, 13) change it through N2.
        int editMode = paramHandler.W0();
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
        onDataChanged(editMode);
        setControlsVisible(true);
    }

}
