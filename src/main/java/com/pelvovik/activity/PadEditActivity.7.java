package com.pelvovik.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Message;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.fragment.cover.PadCoverFragment;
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
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.FloatAnimator;
import com.tradplus.ads.aq;
import com.tradplus.ads.kn;
import com.tradplus.ads.pr;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.vp;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import java.util.List;

public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, ImageActionListener, BoolProvider, ImageItemEditListener, SimpleActionListener, aq, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {
    private LinearLayout bottomBar;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    int currentSceneIndex;
    private PadCoverFragment coverFragment;
    private BaseVirtual.Size previewSize; // 预览区域大小
    private ImageView playButton;
    private TextView timeText2;
    private CenterlineView centerLine; // 中线
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout leftPanel;
    ThumbNailLineGroup thumbLineGroup;
    AudioView audioView;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    LinearLayout audioTrackLayout;
    kn menuProvider;
    private ImageView previewIcon;
    EditMenuFragment editMenuFragment;
    rp editController;
    private vp keyframeHelper;
    tp effectHandler;
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    private RelativeLayout exportLayout;
    private DragLibraryView dragLibraryView;
    private HorizontalEditMenuView editMenuView; // 底部编辑条菜单
    private LinearLayout bottomLayout;
    private HorizontalEditMenuView bottomMenu; // 底部主菜单
    private LinearLayout timeLayout;
    private FaceView faceView;
    private RelativeLayout noviceLayout;
    private HorizontalEditMenuView audioMenuView;
    private NoviceTutorialFragment tutorialFragment;
    private RelativeLayout albumLayout;
    private int menuState;
    private final int cornerRadius;
    private final int frameHeight;
    private final int fadeDurationMs;
    private final int cropMenuId;
    private final int copyMenuId;
    private final int cutMenuId;
    private UIConfiguration uiConfig;
    private ExportConfiguration exportConfig;
    int totalDuration;
    private int editMode;
    private float aspectRatio;
    List<Scene> sceneList;
    int audioTrackIndex;
    private boolean exampleExport;
    private int lastPosition;
    private int lastCheckedPosition;
    int selectedIndex;
    private SparseArray<PositionListener> positionListeners; // 播放器position监听
    private boolean isLoaded;

    /////// 添加贴纸
    private void showStickerMenu() {
        // Returns before showing anything if the container, the controller or the menu provider is
        // not ready yet.
        if (playerContainer == null || editController == null || menuProvider == null) {
            return;
        }
        playerContainer.setVisibility(View.VISIBLE);
        editController.N2(3);
        editMenuFragment = menuProvider.U1();
        editMenuFragment.onMenuSelected(3);
        resetEditorState();
        showEditMenuTitle(getString(R.string.text_sticker));
    }

    private void addPipClip(MediaObject mediaObject, int start) {
        // The show rect is fitted inside the player container using the clip's width/height
        // aspect, so the media must have a nonzero height.
        mediaObject.setShowRectF(pr.a(playerContainer, 1f * mediaObject.getWidth() / mediaObject.getHeight()));
        mediaObject.setBlendEnabled(true);

        // Caps the clip so it ends no later than the end of the last scene. For example, if the
        // last scene ends at 10000 ms and start is 4000 ms, pipLength is 6 s, so an 8 s clip is
        // trimmed to 6 s.
        int sceneRange[] = getSceneRange(sceneList.size() - 1);
        float pipLength = TimeUtils.msToSeconds(sceneRange[1] - start);
        mediaObject.setTimeRange(0, Math.min(mediaObject.getIntrinsicDuration(), pipLength));

        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mediaObject.setClearImageDefaultAnimation(true);
        }
        float startTime = TimeUtils.msToSeconds(start);
        // The time range must be set first, because getDuration here is expected to reflect the
        // capped length when computing the timeline end.
        mediaObject.setTimelineRange(startTime, mediaObject.getDuration() + startTime);
        CollageInfo collage = new CollageInfo(mediaObject, null, null);
        editController.w(collage, true);
        DataManager.upInsertCollage(virtualVideo, collage);
        editController.N2(5);
        showEditMenuTitle(getString(R.string.edit_menu_pip));
        resetEditorState();
        // Select the collage only after it has been inserted into the video, so selecting it can
        // find it by id.
        selectItem(collage.getId());
    }

    private void initThumbnailFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(PadEditActivity.this, "video_thumbnails");
        // The thumbnail memory cache is limited to 10% of the available cache memory.
        cacheParams.setMemCacheSizePercent(0.1f);
        int width = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width);
        int height = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height);
        GalleryImageFetcher videoThumbnailFetcher = new GalleryImageFetcher(this, width, height);
        videoThumbnailFetcher.setLoadingImage(R.drawable.ve_default);
        videoThumbnailFetcher.addImageCache(PadEditActivity.this, cacheParams);
        dragLibraryView.setGalleryImageFetcher(videoThumbnailFetcher);
    }

    private void hideTipLayout(View view) {
        exportLayout.setVisibility(View.GONE);
    }

    private void showMosaicMenu(){
        editController.N2(9);
        playerContainer.setVisibility(View.VISIBLE);
        editMenuFragment.onMenuSelected(9);
        resetEditorState();
        showEditMenuTitle(getString(R.string.edit_menu_mosaic));
    }

    private void loadScenesToVideo(VirtualVideo videoObject, boolean fromAnotherPage) {
        float duration = 0;
        for (Scene scene : sceneList) {
            videoObject.addScene(scene);
            ((MediaObject) scene.getAllMedia().get(0)).setClearImageDefaultAnimation(true);

            // Durations are summed in seconds. For example, scenes of 3 s and 4.5 s give 7.5.
            duration += scene.getDuration();
        }

        DataManager.loadPreview(videoObject, editController, 0, fromAnotherPage);
        AnalyzerManager.getInstance().extraMedia(sceneList, fromAnotherPage);

        if (editController.a1() != null && editController.b1() != null) {
            // The caption is pinned to the final maxRatio seconds of the total duration. This only
            // happens when both a1 and b1 are present.
            editController.b1().getCaptionObject().setTimelineRange(duration - UiSizeConfig.maxRatio, duration);
        }
    }

    /******************载入模板引导界面*******************************/
    private void showNoviceTutorial() {
        if (tutorialFragment == null) {
            tutorialFragment = NoviceTutorialFragment.newInstance();
            // The close listener is set once, when the fragment is first created, and it removes
            // this same instance.
            tutorialFragment.setOnCloseListener(new NoviceTutorialFragment.OnCloseListener() {
                @Override
                public void onClose() {
                    noviceLayout.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().remove(tutorialFragment)
                            .commitAllowingStateLoss();
                }
            });
        }
        // The cached fragment is removed before being added again, so repeated calls re-attach the
        // single instance to rlNovice.
        getSupportFragmentManager().beginTransaction().remove(tutorialFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rlNovice, tutorialFragment)
                .show(tutorialFragment).commitAllowingStateLoss();
    }

    private void onCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Scene scene = data.getParcelableExtra("intent_extra_scene");
            if(scene == null)
                return;
            MediaObject media = scene.getAllMedia().get(0);
            RectF rectF = media.getClipRectF();
            float width = 0;
            float height = 0;
            if (rectF != null && !rectF.isEmpty()) {
                width = rectF.width();
                height = rectF.height();
            } else {
                width = media.getWidth();
                height = media.getHeight();
            }
            // The aspect comes from the crop rect when one is set and non-empty, otherwise from
            // the full media size. For example, a 400x300 crop gives 1.333.
            float widthShowRatio = width / height;
            // Existing animations are cleared here and reapplied below by applySceneAnimation on
            // the replaced scene.
            media.setAnimationList_2(null);

            RectF showRectF = null;
            float pWidth;
            float pHeight;
            final float ratio = videoView.getPreviewAspectRatio();
            RectF videoRectF = new RectF();
            pWidth = 1000; // 1000唯一定值fixShowRectF
            // The rect is fitted into a fixed 1000-wide box with the preview's aspect. For
            // example, a ratio of 16/9 gives a height of 562.5, which is truncated to 562.
            pHeight = pWidth / ratio;
            MiscUtils.fixShowRectF(widthShowRatio, (int) pWidth, (int) pHeight, videoRectF);

            // For media that checkIsLandRotate reports as landscape-rotated, the show rect stays
            // null and is not fitted.
            if (!media.checkIsLandRotate())
                showRectF = videoRectF;
            media.setShowRectF(showRectF);

            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                ExtSceneParam param = (ExtSceneParam) tag;
                MediaObject bgMedia = scene.getBackground();
                // The blurred background copies the foreground's trim, crop, normalized angle and
                // flip, so it stays aligned. This only happens when blur is not -1 and a
                // background exists.
                if (param.getBgBlur() != -1 && bgMedia != null) {
                    bgMedia.setTimeRange(media.getTrimStart(), media.getTrimEnd());
                    bgMedia.setClipRectF(rectF);
                    bgMedia.setShowAngle(TimeUtils.normalizeAngle(media.getShowAngle()));
                    bgMedia.setFlipType(media.getFlipType());
                }
            }

            editController.z2(getString(R.string.edit_menu_crop));

            // This overwrites the scene at currentSceneIndex, so the index must already be within
            // the list, or set throws.
            sceneList.set(currentSceneIndex, scene);

            thumbLineGroup.onChange(scene, currentSceneIndex);
            if (currentSceneIndex >= 0 && currentSceneIndex < sceneList.size()) {
                FloatAnimator.applySceneAnimation(this,
                        sceneList.get(currentSceneIndex), videoView.getVideoWidth(), videoView.getVideoHeight());
            }
            editMenuFragment.setSubMenuMode(1);
            backToMenu();
            setPlaying(true);
            setEditorState(1);
        }
    }

    private void updateKeyframe(boolean syncOnly) {
        if (currentSceneIndex < 0 || keyframeHelper == null)
            return;
        // When a1 is present, the last scene is excluded from keyframe updates.
        if (editController.a1() != null) {
            if (currentSceneIndex >= sceneList.size() - 1)
                return;
        }

        if (currentSceneIndex >= sceneList.size()) {
            return;
        }
        MediaObject m = sceneList.get(currentSceneIndex).getAllMedia().get(0);
        int sceneRange[] = getSceneRange(currentSceneIndex);

        if (!syncOnly) {
            // Before full keyframe processing, a rect-placed media with an empty show rect is
            // given its core show rect, so the keyframe starts from the actual placement.
            if (m.getShowRectF().isEmpty() && m.isShowByRectF()) {
                m.setShowRectF(m.getCoreShowRectF());
            }
        }
        // The keyframe data is written first, and then V places the drag view for the current
        // position.
        keyframeHelper.f(m, sceneRange, syncOnly);

        keyframeHelper.V(getCurrentPosition(), m, sceneRange, dragMediaView);
        thumbLineGroup.freshKeyframe(currentSceneIndex);
        setEditorState(1);
    }

    private ShortVideoInfoImp applyTemplate(TemplateInfo templateInfo) {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        // The aspect is template width over height. For example, 1080x1920 gives 0.5625.
        aspectRatio = 1.0f * templateInfo.getWidth() / templateInfo.getHeight();
        totalDuration = TimeUtils.secondsToMs(templateInfo.getDuration());
        ShortVideoInfoImp shortInfo = templateInfo.getShortInfoImp();
        shortInfo.setTemplate(true);
        shortInfo.setBackupRecover(true);
        // Template scenes are appended to sceneList, not swapped in, so anything already in the
        // list stays ahead of them.
        sceneList.addAll(shortInfo.getSceneList());
        editController.e3(shortInfo);
        editController.O2(TimeUtils.secondsToMs(templateInfo.getDuration()));
        editController.F2(aspectRatio);
        editController.O2(totalDuration);
        DraftManager.getInstance().setShortInfo(shortInfo);
        shortInfo.moveToDraft(this);
        shortInfo.restoreData(this);
        return shortInfo;
    }

    private boolean handleMessage(Message msg) {
        handleMessage2(msg);
        return false;
    }

    private void replaceScene(Scene scene) {
        if (scene == null)
            return;
        editController.z2(getString(R.string.edit_menu_crop));
        // The current scene's media must be read before sceneList.set below replaces it.
        MediaObject nMedia = getCurrentScene().getAllMedia().get(0);

        MediaObject oMedia = scene.getAllMedia().get(0);
        RectF rectF = oMedia.getClipRectF();
        float width = 0;
        float height = 0;
        if (rectF != null && !rectF.isEmpty()) {
            width = rectF.width();
            height = rectF.height();
        } else {
            width = oMedia.getWidth();
            height = oMedia.getHeight();
        }
        float widthShowRatio = width / height;
        oMedia.setAnimationList_2(null);

        RectF videoRectF = null;
        float pWidth;
        float pHeight;
        final float ratio = videoView.getPreviewAspectRatio();
        RectF rectf2 = new RectF();
        pWidth = 1000; // 1000唯一定值fixShowRectF
        pHeight = pWidth / ratio;
        MiscUtils.fixShowRectF(widthShowRatio, (int) pWidth, (int) pHeight, rectf2);

        if (!oMedia.checkIsLandRotate()) {
            videoRectF = rectf2;
        }

        // When the replaced media is placed by corner points rather than by a rect, the incoming
        // media inherits those four points so it keeps the same free-form placement. Otherwise it
        // gets the fitted rect.
        if (!nMedia.isShowByRectF()) {
            oMedia.setShowPointFs(nMedia.getLt(), nMedia.getRt(), nMedia.getLb(), nMedia.getRb());
        } else {
            oMedia.setShowRectF(videoRectF);
        }

        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) tag;
            MediaObject bgMedia = scene.getBackground();
            if (param.getBgBlur() != -1 && bgMedia != null) {
                bgMedia.setTimeRange(oMedia.getTrimStart(), oMedia.getTrimEnd());
                bgMedia.setClipRectF(rectF);
                bgMedia.setShowAngle(TimeUtils.normalizeAngle(oMedia.getShowAngle()));
                bgMedia.setFlipType(oMedia.getFlipType());
            }
        }

        sceneList.set(currentSceneIndex, scene);

        thumbLineGroup.onChange(scene, currentSceneIndex);

        if (currentSceneIndex >= 0 && currentSceneIndex < sceneList.size()) {
            FloatAnimator.applySceneAnimation(this,
                    sceneList.get(currentSceneIndex), videoView.getVideoWidth(), videoView.getVideoHeight());
        }
        editMenuFragment.setSubMenuMode(1);
        backToMenu();
        setPlaying(true);
        setEditorState(1);
    }


    private void addClipToScene(MediaObject media, int index, ExtPicInfo picInfo) {
        // An existing tag is kept. A new VideoOb seeds all three start/end pairs with the current
        // trim.
        if (media.getTag() == null) {
            VideoOb videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart()
                    , media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), index, picInfo, 1);
            media.setTag(videoOb);
        }
    }

    private void setupTimelineListeners() {
        audioView.setParamHandler(editController);
        timeLineView.setParamHandler(editController);
        editMode = 0;
        timeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void onClick() {
                // When W0 is 1, the menu backgrounds are reset before returning to the menu.
                if (editController.W0() == 1) {
                    editMenuFragment.resetEditMenuBackgrounds();
                }
                backToMenu();
            }

            @Override
            public void onClickPIP(TimeDataInfo newTimeDataInfo) {
                if (editMenuFragment == null) {
                    editMenuFragment = menuProvider.U1();
                }
                // The horizontal menu is hidden and playback is paused before the pip menu opens,
                // and then the tapped item is selected.
                findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                onVideoPause();
                menuProvider.E2(true);
                onClickMenu($(R.id.rb_pip));
                dataGroupView.setSelectId(newTimeDataInfo.getId());
            }
        });
        thumbLineGroup.setBtnKeyframe(editMenuView);
        thumbLineGroup.setKeyFrame(R.drawable.pad_ic_keyframe_add, R.drawable.pad_ic_keyframe_delete);
        updateTimelineWidth(totalDuration);//　设置时间轴lyaout宽度
        thumbLineGroup.setSceneList(sceneList);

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
                PadEditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PositionListener listener) {
                PadEditActivity.this.unregisterPositionListener(listener);
            }
        });

        centerLine.setListener(() -> openAddMediaPicker());

        thumbScrollView.setScrollViewListener((position, clickValue, stopValue) -> onSeekChanged(position, clickValue, stopValue));

        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap only leaves step 1. It returns false, so the scroll view
                // still handles the event.
                if (editController.W0() == 1) {
                    onVideoPause();
                    backToMenu();
                    audioMenuView.setEnabled(false);
                }
                return false;
            }
        });

        ((EditZoomRelativeLayout) $(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            TimeDataInfo timeDataInfo;
            int downPosition = 0; // 记录按下的时间轴位置
            float startScale = 1.0f;

            @Override
            public void onDown() {
                restoreDragMenu();
                onVideoPause();
                startScale = UiSizeConfig.scale;
                downPosition = getCurrentPosition();
                // Any pressed menu is reset, and the selected data is captured so the zoom gesture
                // keeps its context.
                updateEditMenu(-1, 0);
                timeDataInfo = dataGroupView.getCurrentData();
            }

            @Override
            public void onSingleDown() {
                updateEditMenu(-1, 0);
            }

            @Override
            public void onUp() {
                thumbLineGroup.sortEnd();
                // Handles stay hidden after a sort while W0 is 8.
                if (editController.W0() != 8) {
                    thumbLineGroup.setHideHandle(false);
                }
            }

            @Override
            public void onZoom(double scaleFactor) {
                // 缩放值限制在 0.1-15 之间
                UiSizeConfig.setScale(Math.max(0.1f, Math.min(15, (float) (startScale * scaleFactor))));
                thumbLineGroup.zoomChange();

                updateTimelineWidth(totalDuration);//　设置时间轴lyaout宽度
                // Seeking back to the position captured at onDown keeps the playhead on the same
                // time while the timeline width changes.
                seekAndRefresh(downPosition);
                refreshTimeline(false);
            }
        });
        thumbLineGroup.setListener(new TimelineListener(this));
        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
            @Override
            public void onMaxTime(int i) {
                // editMode holds the last max time reported by the group view, and it overrides
                // totalDuration for the timeline width until the next report.
                editMode = i;
                updateTimelineWidth(editMode);
            }

            @Override
            public void onChangeTrim(boolean start) {
                if (start) {
                    timeLineView.setVisibility(View.INVISIBLE);
                } else {
                    timeLineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getCurrentPosition() {
                return PadEditActivity.this.getCurrentPosition();
            }

            @Override
            public void onSeekTo(int position, boolean isKey) {
                // A key seek refreshes the preview and shows the play icon if playback is paused.
                // A non-key seek only moves the position. Both then reload thumbnails.
                if (isKey) {
                    if (!isPlaying()) {
                        playButton.setImageResource(R.drawable.btn_edit_play);
                    }
                    seekAndRefresh(position);
                } else {
                    seekTo(position);
                }

                startLoadPicture(true);
            }

            // The current position is recorded and isLoaded is set before the negative-position
            // early return, so both still happen when position is below zero.
            @Override
            public void onUp(int position) {
                int step = editController.W0();
                isLoaded = true;
                setCurrentPosition(getCurrentPosition());
                if (position < 0) {
                    return;
                }
                // In step 3, only data of type 30 forwards the position, and s0 is never reached.
                if (step == 3) {
                    TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
                    if (timeDataInfo != null && timeDataInfo.getType() == 30) {
                        effectHandler.onGetPosition(getCurrentPosition());
                    }
                    return;
                }
                // Step 9 skips every branch below and always reaches s0, as do any steps not
                // listed there.
                if (step != 9) {
                    if (step == 4) {
                        seekAfterSceneChange(false, position);
                        return;
                    }
                    if (step == 12) {
                        return;
                    }
                    if (step == 5) {
                        return;
                    }
                    // For steps 6 and 7, the pip is refreshed in the video directly. FilterInfo is
                    // updated through its wrapped pip, while ExtEffectInfo is passed as-is.
                    if (step == 6 || step == 7) {
                        IPip currentInfo = getCurrentPip();
                        if (currentInfo instanceof FilterInfo) {
                            virtualVideo.updatePip(((FilterInfo) currentInfo).getPip(), true);
                        } else if (currentInfo instanceof ExtEffectInfo) {
                            virtualVideo.updatePip(((ExtEffectInfo) currentInfo), true);
                        }
                        return;
                    }
                }

                editController.s0(position);
            }

            @Override
            public void saveDraft(int index) {
                setEditorState(index);
            }

            @Override
            public void saveStep(int step) {
                editController.w2(step);
            }

            @Override
            public List<Scene> getSceneList() {
                return PadEditActivity.this.sceneList;
            }

            @Override
            public void onHandle(boolean isDown) {
                // Handle presses do not switch the timeline mode while W0 is 4 or 5.
                if (editController.W0() == 4 || editController.W0() == 5) {
                    return;
                }
                setTimelineMode(isDown);
            }

            @Override
            public void onIndex(int position, int time, int action) {
                restoreDragMenu();
                updateEditMenu(position, time);
                if (editMenuFragment != null) {
                    editMenuFragment.onGetPosition(getCurrentPosition());
                }
            }

            @Override
            public void onEdit(TimeDataInfo timeDataInfo) {
                if (timeDataInfo == null) {
                    return;
                }
                int type = timeDataInfo.getType();
                if (type == 30) {
                    menuProvider.Y2(true);
                } else if (type == 31) {
                    menuProvider.W2();
                } else if (type == 3002) {
                    menuProvider.Y2(true);
                } else if (type == 3001) {
                    menuProvider.X2(false);
                }
            }

            @Override
            public void onFastMove() {
                int scrollX = thumbScrollView.getScrollX();
                // Converts the scroll offset to a playhead time. It is the inverse of changeWidth:
                // each trackIconWidth pixels equal scale seconds. For example, with scrollX 300,
                // trackIconWidth 100 and scale 2, the playhead is at 6 s, then converted to
                // milliseconds.
                int position0 = TimeUtils.secondsToMs(scrollX * 1f / UiSizeConfig.trackIconWidth * UiSizeConfig.scale);

                String timeStr = getTime(position0) + "/" + getTime(totalDuration);
                timeText2.setText(timeStr);
            }

            @Override
            public int getXiaoBtnH() {
                return 0;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public int getDuration() {
                return totalDuration;
            }

            @Override
            public void maxLevel(boolean isMax) {
                centerLine.setLevel(isMax);
            }

            @Override
            public void onChangeLevel() {
                // In step 5, a level change re-applies s0 at the current position before the
                // preview refreshes.
                if (editController.W0() == 5) {
                    editController.s0(getCurrentPosition());
                }
                videoView.refresh();
            }

            @Override
            public void setIndex(int index) {
                // An index of -1 means nothing is selected, so r0 is called.
                if (index == -1) {
                    effectHandler.r0();
                }
            }

            @Override
            public void changeWidth(int w) {
                int scrollerW = (CoreUtils.getMetrics(PadEditActivity.this).widthPixels);
                // The track width is the duration in seconds divided by scale, times
                // trackIconWidth, rounded up, plus one screen width. For example, 6000 ms at scale
                // 2 with trackIconWidth 100 gives 300 px plus the screen width.
                int width = (int) Math.ceil(TimeUtils.msToSeconds(w) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth) + scrollerW;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) audioTrackLayout.getLayoutParams();
                params.width = width;
                audioTrackLayout.setLayoutParams(params);
            }
        });
    }

}
