package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.PadAlbumFragment;
import com.pelvovik.fragment.PadCollageFragment;
import com.pelvovik.fragment.cover.CoverCallback;
import com.pelvovik.fragment.cover.PadCoverFragment;
import com.pelvovik.fragment.edit.CropFragment;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.face.FaceView;
import com.tradplus.ads.aq;
import com.tradplus.ads.kn;
import com.tradplus.ads.nr;
import com.tradplus.ads.on;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.vp;
import com.tradplus.ads.xr;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;
import java.util.Arrays;
import java.util.List;

public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost,
        ImageActionListener, BoolProvider, ImageItemEditListener, SimpleActionListener,
        aq, EditDragCallback, TimelineProvider, ToggleListener,
        PipProvider {
    // Root container and player widgets.
    private View rootView;
    private FrameLayout playerContainer;
    private VirtualVideoView videoView;
    private ExtSeekBar2 progressSeekBar;
    private ImageView playButton;
    private TextView currentTimeText3;
    private TextView totalTimeText;
    private LinearLayout bottomMenuLayout;
    ThumbNailLineGroup thumbLineGroup;
    DataGroupView dataGroupView;

    // Timeline and tabs.
    private LinearLayout timelinePanel;

    // Fragment containers and frames.
    private ViewStub cropFragmentFrame;
    private RelativeLayout coverContainerFrame;
    private RelativeLayout ll_album;
    EditMenuFragment editMenuFragment;
    private CropFragment cropFragment;
    private PadCoverFragment coverFragment;
    private PadAlbumFragment albumFragment;
    private PadCollageFragment collageFragment;
    private EditDragMediaView drag_view;
    private FaceView faceView;

    // Timeline editing services.
    kn menuProvider;
    rp editController;
    private vp keyframeHelper;
    tp effectHandler;

    private final int editPictureRequestCode;
    private final int albumPickerRequestCode;
    private final int exportRequestCode;
    private final int pipPictureRequestCode;
    private final int cutGap;
    private final int gapTimeDelay;

    // Player state and export options.
    VirtualVideo virtualVideo;
    int currentSceneIndex;
    int currentDuration;
    private float ratio;
    List<Scene> scene_list;
    int tailEditorStep;
    private boolean isFullScreen;
    private ExportMode exportType;
    private boolean isEdit;
    private int oldProgress;
    private int lastState;

    private SparseArray<PositionListener> positionListeners;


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
        editController.N2(7);
        editMenuFragment.onMenuSelected(6);
        resetEditorState();
        showEditMenuTitle(getString(R.string.edit_menu_filter));
    }








    /**
     * Splits the current scene at the playhead into two consecutive scenes. It returns false and
     * changes nothing when the index is out of range or the cut is too close to an edge. A
     * non-empty step is recorded through z2 before any change.
     */
    private boolean splitAtCurrentPosition(String step) {
        if (currentSceneIndex < 0 || currentSceneIndex >= scene_list.size()) {
            return false;
        }
        Scene scene = scene_list.get(currentSceneIndex);

        int[] timeArray = getSceneRange(currentSceneIndex);
        // Refuses the split when the playhead is within 100 of either end of the scene range, so
        // neither half can come out near-empty; the caller gets false and a toast.
        if (getCurrentPosition() - timeArray[0] <= 100 || timeArray[1] - getCurrentPosition() <= 100) {
            onToast(getString(R.string.error_split_no));
            return false;
        }

        if (!TextUtils.isEmpty(step)) {
            editController.z2(step);
        }
        thumbLineGroup.setIndex(currentSceneIndex);

        int sceneDuration = timeArray[1] - timeArray[0];
        // Offset into the scene is turned into source time. For example, if toSeconds gives 2.0
        // and the media speed is 2, the cut falls 4.0 seconds into the trimmed source.
        float currentTime = TimeUtils.toSeconds(getCurrentPosition() - timeArray[0]);
        currentTime *= scene.getAllMedia().get(0).getSpeed();
        // Handle video with fast motion effect.
        MediaObject lastMedia = scene.getAllMedia().get(0);
        // When a source media is attached, the first media is swapped for the copy from nr.c
        // before the split. The scene is pushed to the player so both halves come from that copy.
        SrcMedia srcMedia = xr.a(lastMedia).getSrcMedia();
        if (srcMedia != null) {
            Log.e(tag, "split:srcMedia: " + srcMedia + " array:" + Arrays.toString(timeArray));
            Log.e(tag, "split: lastMedia:" + VirtualVideo.getMediaInfo(lastMedia.getMediaPath(), new VideoConfig()) + " >" + lastMedia);
            MediaObject copy = nr.c(this, lastMedia);
            if (copy != null) {
                Log.e(tag, "split: " + currentTime + " >" + copy);
                scene.getAllMedia().remove(lastMedia);
                scene.getAllMedia().add(0, copy);
                virtualVideo.updateScene(scene);
                applyPlaybackRange(true, null);
                refreshPreview();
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

        keyframeHelper.e0(firstObject, secondObject);
        Object tag1 = scene.getTag();
        if (tag1 instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) tag1;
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
            Scene headScene = scene_list.get(currentSceneIndex - 1);
            Transition transition1 = headScene.getTransition();
            if (transition1 != null) {
                // The previous scene's transition runs into the now shorter first half, so it is
                // capped the same way.
                transition1.setDuration(Math.min(transition1.getDuration(), scene.getDuration() / 2.0F));
                headScene.setTransition(transition1);
            }
        }
        // The first half stays at the current index and the second half is inserted right after
        // it, which shifts every later scene up by one.
        scene_list.set(currentSceneIndex, scene);
        scene_list.add(currentSceneIndex + 1, newScene);
        refreshPreview();
        setPlaying(true);
        setEditorState(1);
        editMenuFragment.updateTransitionVisibility();
        return true;
    }


    private enum ExportMode {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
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
            onVideoPause();
            // Leaving a non-zero editor state first closes the open menu and returns to the main
            // menu, so no edit panel is hidden under the full-screen player.
            if (editController.W0() != 0) {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    int back = menuProvider.H2();
                    if (back == 0) {
                        setEditMenuVisible(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    menuProvider.J2();
                }
                backToMenu();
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
            currentTimeText3.setText(getTime(currentDuration));
            // Progress is position over total duration, scaled to the bar. For example, 5000 of
            // 20000 with a max of 100 gives 25.
            progressSeekBar.setProgress((int) (getCurrentPosition() * 1.0f / currentDuration * progressSeekBar
                    .getMax()));
            if (isPlaying) {
                startPlayback();
            }
        } else {
            isFullScreen = false;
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

        cropFragmentFrame.setVisibility(View.VISIBLE);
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
        cropFragment.setCropCallback((newScene, path) -> closeCropThen(type, newScene, path));
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_crop, cropFragment).commitAllowingStateLoss();
    }

    private void resetEditState() {
        updateEditState(false);
    }






    /**
     * Toggles reverse playback of the selected clip. State 1 works on the main track scene, and
     * state 5 works on the selected PIP. Anything other than a video only shows a toast.
     */
    private void reverseCurrentMedia() {
        IPip preInsertPip = null;
        int state = editController.W0();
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
                VideoOb videoOb1 = (VideoOb) copy.getTag();
                videoOb1.setVideoObjectPack(null);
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
                on.g(objectPack, copy);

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
                            MediaObject mediaObject1 = new MediaObject(foregroundObject.getMediaPath());
                            TimeUtils.applyBackgroundBlur(foregroundObject, mediaObject1, bgBlur, playerContainer.getWidth(), playerContainer.getHeight());
                            newScene.setBackground(mediaObject1);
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
                editController.z2(getString(R.string.edit_menu_upside_down));
                scene_list.set(currentSceneIndex, newScene);
                setPlaying(true);
                setEditorState(1);
            }
        } else if (state == 5) {
            //画中画
            TimeDataInfo<Object> object = dataGroupView.getCurrentData();
            if (object == null) {
                return;
            }
            CollageInfo collageInfo = editController.L0(object.getIndex());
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
            VideoOb videoOb1 = (VideoOb) copy.getTag();
            videoOb1.setVideoObjectPack(null);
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
            on.g(objectPack, copy);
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
            int index = editController.w1().indexOf(object);
            if (index >= 0 && index < editController.w1().size() - 1) {
                preInsertPip = editController.w1().get(index + 1);
            }
            DataManager.upInsertCollage(virtualVideo, collageInfo, preInsertPip);
            setEditorState(5);
        }
    }


    private void handleKeyframeEdit() {
        int type = editController.W0();
        TimeDataInfo<Object> object = dataGroupView.getCurrentData();
        if (type == 3) {
            if (object != null) {
                effectHandler.y(false);
                // Data of type 30 only enters state 30 when Q1 finds it. Any other type enters
                // state 31.
                if (object.getType() == 30) {
                    if (editController.Q1(object.getIndex()) != null) {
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
            if (object != null && editController.L0(object.getIndex()) != null) {
                menuProvider.A1();
            }
        } else if (type == 1) {
            editController.A2(getString(R.string.edit_menu_keyframe), 1);
            updateKeyframe(false);
        } else if (type == 4) {
            if (null != object) {
                editController.A2(getString(R.string.edit_menu_keyframe), object.getType());
                // In state 4, the selected data is taken to be a SoundInfo.
                SoundInfo soundInfo = (SoundInfo) object.getData();
                keyframeHelper.h(soundInfo, false);
                setPlaying(false);
                dataGroupView.invalidate();
            }
        }
    }

}
