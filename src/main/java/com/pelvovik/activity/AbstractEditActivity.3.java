package com.pelvovik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.demo.textimage.ExtSoundInfo;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceStickerManager;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.whisper.ResultText;
import com.tradplus.ads.kn;
import com.tradplus.ads.qr;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.up;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主界面
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener,
        EditorHost, EditDragCallback, PipProvider, SimpleActionListener, TimelineProvider, ToggleListener {

    private static SoundInfo soundInfo;
    EffectHandler activityResultHelper;
    private BaseVirtual.Size previewSize;
    private TemplateInfo templateInfo;
    private ArrayList<ResultText> resultTexts;
    private ArrayList<SoundInfo> soundInfos;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout llBottom;
    private EditActivityViewModel editViewModel;
    ThumbNailLineGroup thumbNailGroup;
    private ViewGroup editEffectLayout;
    private boolean allowUpdate;
    private ViewGroup minLayout;
    private ImageView rbEffectMenu;
    DataGroupView dataGroupView;
    kn menuController;
    rp paramHandler;
    private ImageView ivPlay;
    private tp captionHelper;
    private up exportHelper;
    private FrameLayout previewLayout;
    private EditDragMediaView dragMediaView;
    private Transition transition;
    private RelativeLayout exportLayout;
    private ExtSeekBar2 progressBar;
    private View infoView;
    int currentIndex;
    private RelativeLayout fullScreenLayout;
    private VirtualVideoView videoView;
    String endingPath;
    VirtualVideo virtualVideo;
    private final ArrayList<AnimInfo> animInfos;
    private final int animType;
    private final int minHeight;
    private final int maxWidth;
    private boolean isPaused;
    private UIConfiguration uiConfig;
    private ExportConfiguration exportConfig;
    int totalDuration;
    List<Scene> sceneList;
    private boolean fullScreen;
    private String exportPath;
    private boolean isSeeking;
    private ExportSelect exportSelect;
    private boolean draftMode;
    private boolean isExampleImport;
    private boolean booksMode;
    private int pendingAction;
    int lastPosition2;
    private final BroadcastReceiver exportReceiver;
    private boolean infoVisible;
    private boolean restorePending;
    Handler handler;
    private final Runnable hideInfoRunnable;
    private int minLayoutVisibility;

    private void initEditor(ShortVideoInfoImp shortVideoInfo) {
        initView();
        initPlayer();
        initThumbNail();
        initDataGroup();
        initMenu();
        initListeners();
        for (Scene scene : sceneList) {
            // Every scene is expected to hold at least one media; get(0) throws on an empty scene.
            attachVideoTag((MediaObject) scene.getAllMedia().get(0), 0, null);
        }
        initScenes();
        // Posted so it runs after the drag view has been laid out.
        dragMediaView.post(() -> onDragViewReady());
        if (shortVideoInfo != null) {
            // The ending is appended after all user scenes, and only when its file exists. If
            // creating its media fails, the ending is skipped and setup continues.
            if (shortVideoInfo.isEnding() && FileUtils.isExist(endingPath)) {
                try {
                    MediaObject mediaObject = new MediaObject(this, endingPath);
                    paramHandler.c2(mediaObject);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    sceneList.add(scene);
                    thumbNailGroup.addEnding(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (shortVideoInfo.isTemplate()) {
                MediaCoverInfo coverInfo = shortVideoInfo.getCoverInfo();
                if (coverInfo != null && coverInfo.isCoverVideo() && !coverInfo.isChange()) {
                    // Sent only for a template whose cover is an unchanged video.
                    handler.sendEmptyMessageDelayed(31, 100);
                }
            }
        }
        buildVideo();
        AnalyzerManager.getInstance().init(this);
        rebuildVideo(false, 0.0f);
        onEditorInitialized();
    }

    /**
     * 滚动到指定位置
     */
    private void scrollToPosition(int progress) {
        // Position is clamped to [0, totalDuration]. For example, 12000 with a total of 10000
        // seeks to 10000.
        int position = Math.max(0, Math.min(progress, totalDuration));
        updateSeekPosition(position);
        thumbScrollView.appScrollTo(thumbScrollView.getScrollX(position), false);

        // The progress bar is only shown in full screen, and it maps ms onto its own scale. For
        // example, 2500 of 10000 with max 100 gives 25.
        if (fullScreen) {
            progressBar.setProgress((int) (progress * 1.0f / totalDuration * progressBar.getMax()));
        }
    }

    private void replaceCollageMedia(CollageInfo collageInfo, MediaObject mediaObject) {
        if (null != mediaObject) {
            recordStep(getString(R.string.edit_menu_upside_down), 5);
            MediaObject object = collageInfo.getMediaObject();
            // The new media takes over the old media's timeline span and filters.
            mediaObject.setTimelineRange(object.getTimelineFrom(), object.getTimelineTo());
            try {
                mediaObject.changeFilterList(collageInfo.getMediaObject().getFilterList());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // The collage is removed from the virtual video before its media is swapped, and it is
            // added back afterwards.
            DataManager.removeCollage(virtualVideo, paramHandler.O0());
            collageInfo.setMedia(mediaObject, null);
            // The refresh is applied to the media object the collage holds after setMedia.
            mediaObject = collageInfo.getMediaObject();
            mediaObject.refresh();
            DataManager.updateCollage(virtualVideo, paramHandler.O0());
            saveDraftStep(5);
        }
    }

    private void seekWithPause(boolean isPlaying, int progress) {
        onVideoPause();
        // Pauses first, then rebuilds at the given position, converted from ms to seconds.
        rebuildVideo(!isPlaying, TimeUtils.msToSeconds(progress));
    }

    private int getSceneIndexAt(int millseconds) {
        int scenesCount, duration, scenePosition;
        scenesCount = sceneList.size();
        // A request for 0 is replaced by the current scroll progress whenever that progress is
        // non-zero.
        if (millseconds == 0 && thumbScrollView.getProgress() != 0)
            millseconds = thumbScrollView.getProgress();
        scenePosition = 0;
        Scene scene;
        duration = 0;
        if (scenesCount > 0) {
            while (true) {
                scene = sceneList.get(scenePosition);
                duration += TimeUtils.secondsToMs(scene.getDuration());
                // A time exactly on a scene's end belongs to that scene. With scenes of 3000 and
                // 2000 ms, 3000 gives index 0, 3001 gives 1, and 9000 stops at the last index, 1.
                if (millseconds > duration) {
                    scenePosition++;
                    if (scenePosition >= scenesCount) {
                        scenePosition = scenesCount - 1;
                        break;
                    }
                } else
                    break;
            }
        }
        // With an empty scene list this returns -1, because Math.min(0, -1) is taken.
        return Math.min(scenePosition, scenesCount - 1);
    }

    /**
     * 检测导入是否为空
     */
    private void prepareEdit() {
        ShortVideoInfoImp shortVideoInfo = loadEditData();
        // Nothing to edit: the user is told, and the screen closes.
        if (sceneList == null || sceneList.size() == 0) {
            onToast(R.string.no_media);
            finish();
            return;
        }
        boolean isTemp = false;
        if (shortVideoInfo != null) {
            shortVideoInfo.setExtDraftType(0);
        }
        // Edit mode 0 means a fresh edit, and 1 means the edit was opened with short video info.
        editViewModel.setEditMode(shortVideoInfo == null ? 0 : 1);
        int duration;
        if (shortVideoInfo != null) {
            // Duration comes from the saved info when present; otherwise it is the sum of scene
            // lengths.
            duration = TimeUtils.secondsToMs(shortVideoInfo.getDuration());
        } else
            duration = getTotalDuration();
        paramHandler.O2(duration);
        // Updates are allowed only when there is no saved info or its stored proportion is 0.
        if (shortVideoInfo == null || shortVideoInfo.getProportionAsp() == 0)
            isTemp = true;
        allowUpdate = isTemp;
        int proportionAsp = uiConfig.videoProportion;
        // Proportion setting 1 gives ratio 1 and setting 2 gives 16/9, each applied only while
        // v0() is 0.
        if (proportionAsp == 1) {
            if (paramHandler.v0() == 0)
                paramHandler.F2(1);
        } else if (proportionAsp == 2) {
            if (paramHandler.v0() == 0)
                paramHandler.F2(16 / 9f);
        }
        soundInfos = null;
        // This local list shadows the field, which is reached through this.
        List<ExtSoundInfo> soundInfos = getIntent().getParcelableArrayListExtra("_text_sound");
        if (soundInfos != null && soundInfos.size() > 0) {
            this.soundInfos = new ArrayList<SoundInfo>();
            Iterator<ExtSoundInfo> iterator = soundInfos.iterator();
            while (iterator.hasNext()) {
                this.soundInfos.add(iterator.next().toSoundInfo());
            }
            paramHandler.S2(this.soundInfos);
        }
        // Runs after the proportion settings above, so more than one result text always ends at
        // 4/3.
        if (resultTexts != null && resultTexts.size() > 1) {
            paramHandler.F2(4 / 3f);
        }
        DraftManager.getInstance().setShortInfo(shortVideoInfo);
        if (booksMode)
            transition = activityResultHelper.createTransition(this);
        WatermarkManager.getInstance().initDefault(this);
        ShortVideoInfoImp finalShortVideoInfo = shortVideoInfo;
        // The editor is built on the UI thread.
        runOnUiThread(() -> initEditor(finalShortVideoInfo));
    }

    private void onAlbumResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            ArrayList<MediaObject> paths = intent.getParcelableArrayListExtra("album_result");
            // Assumes the album result list is non-empty; get(0) throws on an empty list.
            MediaObject mediaObject = paths.get(0);
            if (mediaObject != null) {
                int index = currentIndex;
                if (index >= 0 && index < sceneList.size()) {
                    int[] timaSpan = getSceneRange();
                    ArrayList<StickerInfo> stickerInfos = paramHandler.A1();
                    for (int i = 0; i < stickerInfos.size(); i++) {
                        StickerInfo info = stickerInfos.get(i);
                        // Only stickers lying wholly inside the scene's range are removed. A
                        // sticker that starts before the range or ends after it stays.
                        if (info.getStart() >= timaSpan[0] && info.getEnd() <= timaSpan[1]) {
                            paramHandler.k0(info);
                            FaceStickerManager.getInstance().removeSticker(info);
                        }
                    }
                    Scene oldScene = sceneList.get(index);
                    MediaObject oldMedia = (MediaObject) oldScene.getAllMedia().get(0);
                    applyMediaTransition(mediaObject, oldMedia, false);

                    Scene tempScene = sceneList.get(index);
                    ExtSceneParam extSceneParam = (ExtSceneParam) tempScene.getTag();

                    Scene scene = VirtualVideo.createScene();
                    ExtSceneParam extSceneParam2 = new ExtSceneParam();

                    //背景，UI信息回写
                    if (extSceneParam != null) {
                        extSceneParam2.setBgBlur(extSceneParam.getBgBlur());
                        extSceneParam2.setBgPath(extSceneParam.getBgPath());
                        extSceneParam2.setColor(extSceneParam.getColor());
                    } else {
                        // Defaults used when the old scene has no tag: blur -1, no background
                        // path, color 0.
                        extSceneParam2.setBgBlur(-1f);
                        extSceneParam2.setBgPath(null);
                        extSceneParam2.setColor(0);
                    }
                    scene.setTag(extSceneParam2);
                    //填充背景
                    if (oldScene.getBackground() != null
                            && oldScene.getBackground().getMediaPath().equals(oldMedia.getMediaPath())) {
                        try {
                            MediaObject mediaObject1 = new MediaObject(mediaObject.getMediaPath());
                            extSceneParam2.setBgPath(mediaObject1.getMediaPath());
                            TimeUtils.applyBackgroundBlur(mediaObject, mediaObject1, extSceneParam2.getBgBlur(), previewLayout.getWidth(), previewLayout.getHeight());
                            scene.setBackground(mediaObject1);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(extSceneParam2.getBgPath())) {
                        scene.setBackground(oldScene.getBackground());
                    } else {
                        scene.setBackground(oldScene.getBackgroundColor());
                    }
                    scene.addMedia(mediaObject);
                    scene.setTransition(oldScene.getTransition());
                    //更新贴纸/音乐
                    recordStep(getString(R.string.edit_menu_replace), 36);
                    // Length change of the replaced scene in ms, new minus old media duration. For
                    // example, replacing a 4 s clip with a 6 s clip gives +2000, and replacing it
                    // with a 3 s clip gives -1000.
                    int newDuration = TimeUtils.secondsToMs(mediaObject.getDuration() - oldMedia.getDuration());
                    int[] position = getSceneBounds(index);
                    paramHandler.t2(position[1], position[1], newDuration, position[1], getDuration(), newDuration);
                    // The new scene keeps the old identifier, so anything keyed to the scene's
                    // identifier still matches after the swap.
                    scene.identifier = oldScene.identifier;
                    sceneList.set(index, scene);
                    attachVideoTag((MediaObject) scene.getAllMedia().get(0), 0, null);
                    thumbNailGroup.replace(index, scene);
                    qr.a(paramHandler.U1(), sceneList);
                    refreshPosition(true);
                    showMenuFragment();
                    saveDraftStep(1);
                }
            }
        }
    }

    private Object getCurrentDataValue(boolean clearCaptionSelection) {
        TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
        if (timeDataInfo == null)
            return null;
        if (timeDataInfo.getType() == 9 ||
                timeDataInfo.getType() == 999) {
            // Selection is cleared only for data types 9 and 999, and only when asked.
            if (clearCaptionSelection)
                captionHelper.r0();
        }
        return dataGroupView.getCurrentData().getData();
    }

    private void refreshCover() {
        thumbNailGroup.freshCoverBitmap();
    }

    final void saveDraftStep(int type) {
        paramHandler.x2(type);
    }

    private int getTotalDuration() {
        int scenesCount = sceneList.size();
        int total = 0;
        Scene scene;
        for (int i = 0; i < scenesCount; i++) {
            scene = sceneList.get(i);
            // Sum of scene lengths in ms; an empty list gives 0.
            total += TimeUtils.secondsToMs(scene.getDuration());
        }
        return total;
    }

    private void onPlayClick(View view) {
        togglePlayback();
        if (isPlaying()) {
            // Any pending hide is cancelled first, so only one 5 s hide is queued.
            handler.removeMessages(26);
            handler.sendEmptyMessageDelayed(26, 5000);//默认5S隐藏
        }
    }

    final void recordStep(String title, int saveId) {
        paramHandler.A2(title, saveId);
    }

    final int[] getSceneBounds(int position) {
        int duration = 0;
        // Index is clamped into the list, so the list must not be empty. With scenes of 3000, 2000
        // and 4000 ms, position 1 gives {3000, 5000} and position 7 gives {5000, 9000}.
        position = Math.max(0, Math.min(position, sceneList.size() - 1));
        for (int offset = 0; offset < position; offset++) {
            duration += TimeUtils.secondsToMs(sceneList.get(offset).getDuration());
        }
        int[] scene = new int[2];
        scene[0] = duration;
        duration += TimeUtils.secondsToMs(sceneList.get(position).getDuration());
        scene[1] = duration;
        return scene;
    }

    private void refreshCoverAsync() {
        handler.post(() -> refreshCover());
    }

    private void hideInfo() {
        if (infoVisible) {
            infoVisible = false;
            // Cancels a scheduled hide so it cannot run again after this one.
            handler.removeCallbacks(hideInfoRunnable);
            if (infoView.getVisibility() != View.GONE)
                infoView.setVisibility(View.GONE);
        }
    }

    private void onStopClick(View view) {
        toggleFullScreen();
        // Cancels the pending auto-hide message.
        handler.removeMessages(26);
    }

    private void trimTimelineToEnd() {
        // End of the last scene in ms. Sounds, captions, caption templates and stickers that run
        // past it are cut to end there, and their start is left unchanged.
        int transDurationTime = getSceneBounds(sceneList.size() - 1)[1];
        ArrayList<SoundInfo> allSounds = paramHandler.E1();
        int soundCount = allSounds.size();
        for (int i = 0; i < soundCount; i++) {
            SoundInfo info = allSounds.get(i);
            if (info.getEnd() > transDurationTime) {
                // Trim range and timeline range are both set to the same span.
                info.setTrimTime(info.getStart(), transDurationTime);
                info.setLineTime(info.getStart(), transDurationTime);
            }
        }
        ArrayList<WordInfoExt> wordInfoExts = paramHandler.U1();
        int wordCount = wordInfoExts.size();
        for (int i = 0; i < wordCount; i++) {
            WordInfoExt info = wordInfoExts.get(i);
            if (info.getEnd() > transDurationTime) {
                info.setTimeline(info.getStart(), transDurationTime);
            }
        }
        ArrayList<WordTemplateInfo> wordTemplateInfos = paramHandler.Y1();
        int wordTemplateCount = wordTemplateInfos.size();
        for (int i = 0; i < wordTemplateCount; i++) {
            WordTemplateInfo info = wordTemplateInfos.get(i);
            if (info.getEnd() > transDurationTime) {
                info.setTimeline(info.getStart(), transDurationTime);
            }
        }
        ArrayList<StickerInfo> stickerInfos = paramHandler.I1();
        int stickerCount = stickerInfos.size();
        for (int i = 0; i < stickerCount; i++) {
            StickerInfo info = stickerInfos.get(i);
            if (info.getEnd() > transDurationTime) {
                info.setStart(info.getStart());
                info.setEnd(transDurationTime);
            }
        }
    }

    private void collapseMinLayout() {
        minLayout.setVisibility(View.GONE);
        if (null != rbEffectMenu) {
            rbEffectMenu.setImageResource(R.drawable.vemultitrack_expand);
        }
    }

    private void applyAspectRatio(int[] ratio, int[] range) {
        // Ratio is width over height as a float, so ratio[1] must be non-zero. For example, {16,
        // 9} gives about 1.78.
        activityResultHelper.updateSceneLayout(this, paramHandler, sceneList, ratio[0] * 1.0f / ratio[1], range, previewSize, () -> refreshCoverAsync());
    }

    private void onExportClick() {
        // In draft mode all drafts are saved and no export runs from here.
        if (draftMode) {
            exportSelect = ExportSelect.EXAMPLE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else {
            exportSelect = ExportSelect.DEFAULT_EXPORT;
            if (exportConfig.isUseCustomExportGuide()) {
                // The receiver is registered before the custom export flow starts, so its
                // "msg_export" broadcast can be received.
                LocalBroadcastManager.getInstance(AbstractEditActivity.this).
                        registerReceiver(exportReceiver, new IntentFilter("msg_export"));
                SdkEntryHandler.getInstance().onExportClick(AbstractEditActivity.this);
            } else {
                VideoConfig exportVideoConfig = exportHelper.i();
                // An unset aspect ratio is taken from the preview's width divided by its height.
                if (exportVideoConfig.getAspectRatio() == 0) {
                    exportVideoConfig.setAspectRatio(exportHelper.j().getMinSide(), videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight());
                }
                exportVideo(exportConfig.isWatermark(), exportVideoConfig, false);
            }
        }
        // The export panel is hidden on every path.
        exportLayout.setVisibility(View.GONE);
    }

    private void closeMenuAnimated() {
        int menuFragmentId = R.id.ll_menu_fragment;
        // isSeeking also guards against starting a second close while this animation runs. It is
        // cleared only when the animation ends.
        if ($(menuFragmentId).getVisibility() != View.GONE && !isSeeking) {
            setTouchEnabled(false);
            isSeeking = true;
            final Animation animMoveToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            $(menuFragmentId).startAnimation(animMoveToBottom);
            animMoveToBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuController.X1();
                    isSeeking = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void onFullScreenClick(View view) {
        // While the full screen panel is shown, a tap hides it only during playback. When it is
        // shown again during playback, the 5 s auto-hide is rearmed.
        if (fullScreenLayout.getVisibility() == View.VISIBLE) {
            if (isPlaying()) {
                fullScreenLayout.setVisibility(View.GONE);
            }
        } else {
            fullScreenLayout.setVisibility(View.VISIBLE);
            if (isPlaying()) {
                handler.removeMessages(26);
                handler.sendEmptyMessageDelayed(26, 5000);
            }
        }
    }

    private void hideMinMenu() {
        if (editEffectLayout.getVisibility() == View.VISIBLE) {
            editEffectLayout.setVisibility(View.GONE);
            if (null != rbEffectMenu) {
                // Collapses only when the effect menu button exists.
                collapseMinLayout();
            }
        }
    }

    public static void startEdit(Activity appCompatActivity, int req) {
        startEditWithExample(appCompatActivity, true, false, null, req);
    }

    private void invalidateDataGroup() {
        dataGroupView.invalidate();
    }

    private void showMinMenu() {
        editEffectLayout.setVisibility(View.VISIBLE);
        if (null != minLayout) {
            // Restores the min layout to its remembered visibility, and the icon is chosen to
            // match.
            minLayout.setVisibility(minLayoutVisibility);
        }
        if (null != rbEffectMenu) {
            if (minLayoutVisibility == View.VISIBLE)
                rbEffectMenu.setImageResource(R.drawable.vemultitrack_collaps);
            else
                rbEffectMenu.setImageResource(R.drawable.vemultitrack_expand);
        }
    }

    private ShortVideoInfoImp loadEditData() {
        ShortVideoInfoImp shortVideoInfo = null;
        if (isExampleImport) {
            shortVideoInfo = applyTemplate(templateInfo);
        } else {
            // -1 means no saved id was passed.
            int shortId = getIntent().getIntExtra("intent_extra_short_id", -1);
            if (shortId != -1) {
                shortVideoInfo = DraftManager.getInstance().queryOne(shortId);
                if (null == shortVideoInfo) {
                    // A saved id whose record is not found closes the screen and returns null.
                    finish();
                    return null;
                }
                shortVideoInfo.restoreData(this);
            }
            if (null != shortVideoInfo) {
                // Scenes passed in the intent take precedence over the scenes stored in the draft.
                ArrayList<Scene> list = getIntent().getParcelableArrayListExtra("intent_extra_scene");
                if (null != list) {
                    sceneList = list;
                } else {
                    sceneList.clear();
                    sceneList.addAll(shortVideoInfo.getSceneList());
                }
                paramHandler.e3(shortVideoInfo);
                exportConfig = shortVideoInfo.getExportConfiguration();
                uiConfig = shortVideoInfo.getUIConfiguration();
                // If either configuration is missing, both are replaced from the SDK service and
                // written back into the info.
                if (uiConfig == null || exportConfig == null) {
                    exportConfig = SdkEntry.getSdkService().getExportConfig();
                    uiConfig = SdkEntry.getSdkService().getUIConfig();
                    shortVideoInfo.setUIConfiguration(uiConfig);
                    shortVideoInfo.setExportConfiguration(exportConfig);
                }
            } else {
                boolean trs = getIntent().getBooleanExtra("typesetting", false);
                if (trs) {
                    sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
                    ArrayList<CollageInfo> collageList = getIntent().getParcelableArrayListExtra("intent_extra_collections");
                    paramHandler.w1().addAll(collageList);
                    paramHandler.J2(collageList);

                    ArrayList<ExtEffectInfo> extEffectArray = getIntent().getParcelableArrayListExtra("intent_extra__effect");
                    if (extEffectArray != null && extEffectArray.size() > 0) {
                        for (int i = 0; i < extEffectArray.size(); i++) {
                            ExtEffectInfo extEffectInfo = extEffectArray.get(i);
                            // An effect with apply range 0 at position i is paired with the
                            // collage at position i - 1.
                            if (extEffectInfo.getApplyRange() == 0) {
                                int index = i - 1;
                                if (index <= collageList.size() - 1) {
                                    CollageInfo collageInfo = collageList.get(index);
                                    extEffectInfo.setPIPMediaobject((collageInfo.getMediaObject()));
                                    ((EffectsTag) extEffectInfo.getTag()).setPipId(collageInfo.getId());
                                }
                            }
                            paramHandler.z(extEffectInfo, false);
                        }
                    }
                } else
                    this.sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
                // When the music file exists, playback starts paused and keying runs on the first
                // media of the first scene.
                if (FileUtils.isExist(getIntent().getStringExtra("intent_extra_music"))) {
                    isPaused = true;
                    AnalyzerManager.getInstance().keyingSegment(this, (MediaObject) sceneList.get(0).getAllMedia().get(0));
                }
                // Proportion defaults to 0 when the extra is absent.
                paramHandler.F2(getIntent().getFloatExtra("extra_media_proportion", 0));
                if (null != soundInfo) {
                    paramHandler.G(soundInfo, false);
                }
                //导出配置
                this.exportConfig = SdkEntry.getSdkService().getExportConfig();
                this.uiConfig = SdkEntry.getSdkService().getUIConfig();
            }
        }
        return shortVideoInfo;
    }

    private void restoreIfPending() {
        // Restarts playback from position 0 only when a restore is pending.
        if (restorePending) {
            resetPlayer();
            seekToPosition(0);
            play();
        }
    }

    private void togglePlayback() {
        if (isPlaying()) {
            onVideoPause();
        } else {
            play();
            // Touch is disabled while playback starts.
            setTouchEnabled(false);
        }
    }
}
