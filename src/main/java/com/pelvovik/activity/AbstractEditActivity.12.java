package com.pelvovik.activity;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.pelvovik.R;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditUtils;
import com.pelvovik.utils.ScreenUtils;
import com.tradplus.ads.kn;
import com.tradplus.ads.nr;
import com.tradplus.ads.on;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.vp;
import com.tradplus.ads.xr;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener,
        EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    private LinearLayout bottomLayout;
    private FrameLayout previewContainer;
    private VirtualVideoView videoView;
    private EditDragMediaView dragMediaView;

    VirtualVideo virtualVideo;
    List<Scene> sceneList;
    rp paramHandler;
    ThumbNailLineGroup thumbNailGroup;
    DataGroupView dataGroupView;
    int currentIndex;
    AudioView audioView;
    LinearLayout bottomLayout2;
    private AudioLineView audioLineView;
    private vp sceneEditor;
    private tp captionHelper;
    kn menuController;
    EditMenuFragment editMenuFragment;
    private View rootView;

    private String exportPath;
    private int pendingAction;

    boolean deluxeMode;

    private final int animType;
    private final ArrayList<AnimInfo> animInfos;

    private final int minHeight;

    private final int maxWidth;
    private String audioTag;

    int lastPosition2;

    /**
     * Swaps the selected video with its stored reversed counterpart. Step 1 works on the current
     * scene, step 5 on the selected collage. Images only get a toast. A video without a
     * counterpart pack opens its menu instead.
     */
    private void applyReverse() {
        int step = paramHandler.W0();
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

                    on.g(pack.mediaObject, newMedia);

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
                                MediaObject mediaObject1 = newScene.getAllMedia().get(0);
                                String mediaPath = mediaObject1.getMediaPath();
                                MediaObject mediaObject2 = new MediaObject(mediaPath);
                                EditUtils.setBlurBackground(mediaObject1, mediaObject2, blur, previewContainer.getWidth(), previewContainer.getHeight());
                                newScene.setBackground(mediaObject2);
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

                    paramHandler.z2(getString(R.string.edit_menu_upside_down));

                    sceneList.set(currentIndex, newScene);
                    thumbNailGroup.refresh();
                    refreshPosition(true);
                    notifyEditChanged(1);
                }
            } else {
                onToast(R.string.fix_video);
            }
        } else if (step == 5) {
            TimeDataInfo<Object> selectData = dataGroupView.getCurrentData();
            if (selectData == null) return;

            CollageInfo data = paramHandler.L0(selectData.getIndex());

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

                    on.g(curMediaObject, newMedia);

                    Object tag3 = curMediaObject.getTag();
                    if (tag3 instanceof VideoOb)
                        ((VideoOb) tag3).setVideoObjectPack(null);

                    curMediaObject.setTimelineRange(newMedia.getTimelineFrom(), newMedia.getTimelineTo());
                    // The collage is removed before its media is replaced and then inserted again.
                    DataManager.removeCollage(virtualVideo, data);

                    data.setMedia(curMediaObject, null);
                    data.getMediaObject().refresh();

                    // Re-insert before the following pip to keep the layer order
                    IPip insertPip = null;
                    int index = paramHandler.w1().indexOf(selectData);
                    // For the last pip insertPip stays null.
                    if (index >= 0 && index < paramHandler.w1().size() - 1)
                        insertPip = paramHandler.w1().get(index + 1);
                    DataManager.upInsertCollage(virtualVideo, data, insertPip);
                    notifyEditChanged(5);
                }
            } else {
                onToast(R.string.fix_video);
            }
        }
    }

    private void refreshTimeline() {
        dataGroupView.setStartY();

        if (deluxeMode) {
            audioView.setVisibility(View.GONE);
            if (!deluxeMode) {
                animateMenuHeight(false);
            } else {
                bottomLayout2.setVisibility(View.VISIBLE);

                if (paramHandler.W0() == 4) {
                    audioLineView.setVisibility(View.GONE);
                }
            }
            dataGroupView.start(paramHandler, null);
        }

        // The track height is 0.3 of the edit menu line height.
        updateTrackHeight((int) (ScreenUtils.editMenuLineHeight * 0.3f), 1);
        thumbNailGroup.setIndex(-1);
    }

    private void restoreMode() {
        seekAndRefresh(lastPosition2);
    }

    /**
     * In steps 1 and 8 this resets the current scene's media to an unrotated, centred fit. In
     * other steps the work is handed to the menu and caption helpers. An out-of-range currentIndex
     * does nothing.
     */
    private void resetClip() {
        int step = paramHandler.W0();
        if (step == 1 || step == 8) {
            if (currentIndex < 0 || currentIndex >= sceneList.size())
                return;
            // The step is recorded before anything is changed.
            recordEditStep(this.getString(R.string.reset), 36);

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
                    EditUtils.applyMediaAnim(this, mediaObject, selectAnimParam, paramHandler.v0());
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
            mediaObject.setAnimationList_2(null);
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
            notifyEditChanged(1);
        } else {
            menuController.i3();
            captionHelper.q0();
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
            paramHandler.z2(stepTitle);
        }

        int durationMicro = values[1] - values[0];
        // Timeline offset times speed gives the offset inside the trimmed source. A playhead at
        // 3500, a start of 1000 and speed 2 give 2.5 * 2 = 5.
        float offsetMicro = EditUtils.ms2s(getCurrentPosition() - values[0]) * scene.getAllMedia().get(0).getSpeed();

        boolean deferSceneRefresh = false;
        MediaObject media = scene.getAllMedia().get(0);

        // When the media has a source media, it is replaced first by the result of nr.c. Offset
        // and duration are then scaled by the new speed. The list is rebuilt at the end instead of
        // split in place.
        if (xr.a(media).getSrcMedia() != null) {
            MediaObject mediaObject = nr.c(this, media);
            if (mediaObject != null) {
                Log.e(tag, "split: " + offsetMicro + " >" + mediaObject);
                scene.getAllMedia().remove(media);
                scene.getAllMedia().add(0, mediaObject);
                virtualVideo.updateScene(scene);
                onTimelineChanged(true, null);
                onSceneListChanged();
                offsetMicro *= mediaObject.getSpeed();
                durationMicro = (int) (durationMicro * mediaObject.getSpeed());
                onToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                deferSceneRefresh = true;
            }
        }

        thumbNailGroup.setIndex(currentIndex);
        // The copy is made before trimming, so both halves start from the same range.
        Scene scene2 = scene.copy();
        scene2.identifier = EditUtils.createIdentifier();

        MediaObject media1 = scene.getAllMedia().get(0);
        // The copy keeps the transition into the next scene. The first half loses it because it is
        // now followed by the second half.
        scene.setTransition(null);
        MediaObject media2 = scene2.getAllMedia().get(0);

        ThemeManager.getInstance().splitScene(paramHandler, scene, scene2.identifier,
                EditUtils.ms2s(getCurrentPosition()));

        // An image is split by intrinsic duration: the offset, and the remainder of the scene. A
        // video is split by trim, with the second half starting where the first ends.
        if (media1.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            media1.setIntrinsicDuration(offsetMicro);
            media2.setIntrinsicDuration(EditUtils.ms2s(durationMicro) - offsetMicro);
        } else {
            media1.setTimeRange(media1.getTrimStart(), media1.getTrimStart() + offsetMicro);
            media2.setTimeRange(media2.getTrimStart() + offsetMicro, media2.getTrimEnd());
        }

        sceneEditor.e0(media1, media2);

        Object ob = scene.getTag();
        if (ob instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) ob;
            MediaObject background = scene.getBackground();
            float blur = param.getBgBlur();
            // A blurred background must follow each half's trim, so the second half gets its own
            // muted copy.
            if (blur != -1.0f && background != null) {
                background.setTimeRange(media1.getTrimStart(), media1.getTrimEnd());
                ExtSceneParam param1 = (ExtSceneParam) scene2.getTag();
                if (param1 == null) {
                    param1 = new ExtSceneParam();
                    scene2.setTag(param1);
                }
                param1.setBgBlur(blur);
                background = background.copy();
                background.setTimeRange(media2.getTrimStart(), media2.getTrimEnd());
                background.setAudioMute(true);
                scene2.setBackground(background);
            }
        }

        // A transition may last at most half of the shorter scene
        Transition transition = scene2.getTransition();
        if (transition != null) {
            // With a transition of 2 and a scene of 3, the duration becomes 1.5.
            transition.setDuration(Math.min(transition.getDuration(), scene2.getDuration() / 2f));
            scene2.setTransition(transition);
        }
        // The previous scene's transition leads into the first half, which is now shorter, so it
        // is clamped the same way.
        if (currentIndex > 0) {
            Scene scene1 = sceneList.get(currentIndex - 1);
            transition = scene1.getTransition();
            if (transition != null) {
                transition.setDuration(Math.min(transition.getDuration(), scene.getDuration() / 2f));
                scene1.setTransition(transition);
            }
        }

        sceneList.set(currentIndex, scene);
        sceneList.add(currentIndex + 1, scene2);

        // After a media replacement the whole list is refreshed; otherwise the thumbnails are
        // split in place.
        if (deferSceneRefresh) {
            onSceneListChanged();
        } else {
            thumbNailGroup.split(scene, scene2, forceRefresh);
        }
        refreshPosition(true);
        notifyEditChanged(1);
        editMenuFragment.updateTransitionVisibility();
        setSelectedIndex(currentIndex + 1);
        thumbNailGroup.setIndex(currentIndex);

        return true;
    }

}
