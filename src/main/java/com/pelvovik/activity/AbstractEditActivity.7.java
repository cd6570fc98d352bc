package com.pelvovik.activity;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.handler.task.TaskItem;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.jr;
import com.tradplus.ads.kn;
import com.tradplus.ads.on;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {
    private static final int MSG_REFRESH_SEEK = 33;
    private static final int MSG_PREPARE = 24;
    private static final int MSG_FREEZE_FRAME_READY = 25;
    private static final int MSG_CLEAR_TIP = 32;

    ImageView visibleButton;
    FrameLayout previewContainer;
    private LinearLayout bottomLayout;
    private ImageView playButton;
    private ImageView extraButton;
    private ImageView keyframeButton;
    private ViewGroup bottomBar;
    private ImageView hintView;
    boolean deluxeMode;

    private TextView promptText;

    private RelativeLayout fullScreenLayout;
    private RelativeLayout editPanel;
    private TextView taskNameView;
    private ImageView taskCloseButton;
    private TaskViewModel taskViewModel;

    private final int animType;

    private final ArrayList<AnimInfo> animInfos;

    private static final int MSG_CHANGE_EFFECT = 26;
    private static final int MSG_CLEAR_TOP_PROMPT = 27;
    private static final int MSG_REFRESH_HINT_BTN = 28;
    private static final int MSG_COVER_PIC = 29;
    private static final int MSG_CAPTURE_COVER = 31;
    AudioView audioView;
    DataGroupView dataGroupView;
    private float aspectRatio;
    private String exportPath;
    ThumbNailLineGroup thumbNailGroup;


    DataTimeLineView dataTimeLineView;

    private NoviceTutorialFragment noviceTutorialFragment;
    private AudioLineView audioLineView;


    private static SoundInfo soundInfo;



    Handler handler;


    private static final int MSG_CHECK_POSITION = 34;

    private static final int MSG_TRIM_SOUNDS = 35;
    private ExportConfiguration exportConfig;
    private UIConfiguration uiConfig;
    /**
     * Nothing happens unless menuController.H2() returns 0. An open menu fragment is hidden before
     * the bottom menu is restored. A selected menu above 0 keeps that edit mode. 0 or less falls
     * back to the full reset in resetMenuState.
     */
    final void showMenuFragment() {
        if (menuController.H2() != 0) return;
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            hideMenuFragment();
        }
        if (editMenuFragment == null) {
            editMenuFragment = menuController.U1();
        }

        int typeIndex = editMenuFragment.getSelectedMenu();
        if (typeIndex > 0) {
            paramHandler.N2(typeIndex);
            thumbNailGroup.setIndex(-1);
            ignoreClick = false;
            refreshEditState();
            setDragMode(false);
        } else {
            resetMenuState();
        }
    }

    private void initTaskViews() {
        editPanel = (RelativeLayout) $(R.id.rlTask);
        taskNameView = (TextView) $(R.id.taskName);
        taskCloseButton = (ImageView) $(R.id.taskClose);
        taskCloseButton.setOnClickListener(v -> exitFullScreen(v));

        // The view model is scoped to this activity, so it survives configuration changes.
        // Observing with this as the lifecycle owner stops updates once the activity is destroyed.
        taskViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TaskViewModel.class);
        taskViewModel.getTaskState().observe(this, this::updateTaskBar);
    }

    private void updateTaskBar(String s) {
        TaskItem task = taskViewModel.getCurrentTask();
        if (task == null) {
            editPanel.setVisibility(View.GONE);
        } else {
            editPanel.setVisibility(View.VISIBLE);
            taskNameView.setText(task.getName());
            View loadingView = $(R.id.taskLoading);
            // Both sides come from the same string resource, so the spinner check works in any
            // locale.
            if (task.getName().equals(getString(R.string.vemultitrack_asr_ing))) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
            taskCloseButton.setVisibility(task.canClose() ? View.VISIBLE : View.GONE);
        }
    }

    private void layoutThemeItems() {
        int rbId = R.id.rb_theme;
        // Measuring with 0, 0 (UNSPECIFIED) yields the button's natural width even before the
        // first layout pass.
        $(rbId).measure(0, 0);
        int itemWidth = $(rbId).getMeasuredWidth();
        int total = CoreUtils.getMetrics(this).widthPixels;
        // Splits the width the 13 items leave over into 14 gaps. With 1080 px and 72 px items,
        // (1080 - 936) / 14 = 10. The value handed on is never below 4dp in pixels.
        int perMargin = (total - 13 * itemWidth) / 14;
        perMargin = TimeUtils.fitMargin(13, itemWidth, 0, Math.max(CoreUtils.dip2px(this, 4), perMargin));
        ViewGroup parent = (ViewGroup) $(rbId).getParent();
        if (parent != null && parent.getChildCount() > 0) {
            View v = parent.getChildAt(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            // The first child gets no left margin and every later child gets perMargin, so gaps
            // fall only between items.
            params.setMargins(0, 0, 0, 0);
            v.setLayoutParams(params);
            int count = parent.getChildCount();
            for (int i = 1; i < count; i++) {
                v = parent.getChildAt(i);
                params = (LinearLayout.LayoutParams) v.getLayoutParams();
                params.setMargins(perMargin, 0, 0, 0);
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * Moves the selected item without changing its length, using the copy's old start and end.
     * With old 2000..5000 and the playhead at 3000, isStart gives 3000..6000. The other branch
     * ends the item at the playhead, giving 0..3000.
     */
    private void trimDataStart(boolean isStart) {
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) return;

        TimeDataInfo<Object> old = currentData.copy();
        paramHandler.w2(currentData.getType());
        int start = old.getOldStart();
        int end = old.getOldEnd();
        if (isStart) {
            int duration = start - getCurrentPosition();
            start -= duration;
            end -= duration;
        } else {
            int curTime = getCurrentPosition();
            // The playhead must be at least 100 past the item's current start, otherwise nothing
            // is changed.
            if (curTime < currentData.getTimelineStart() + 100) {
                return;
            }
            int duration = curTime - end;
            start += duration;
            end += duration;
        }
        // ret[0] and ret[1] are the corrected timeline start and end. ret[2] and ret[3] are the
        // left and right of the drawn rect.
        int[] ret = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), start, end);
        currentData.setTimeLine(ret[0], ret[1]);
        // The row is set by level. Level 2 with a rowHeight of 40 gives top 80 and bottom 120.
        currentData.setShowRectF(ret[2], currentData.getLevel() * UiSizeConfig.rowHeight, ret[3], (currentData.getLevel() + 1) * UiSizeConfig.rowHeight);
        currentData.apply(true);

        notifyDataChanged(currentData.getType());
        dataGroupView.invalidate();
        // Warns when the corrected item no longer covers the playhead, since judgmentCorrect may
        // have moved it away from the requested time.
        if (isStart) {
            if (currentData.getTimelineStart() > getCurrentPosition()) {
                onToast(R.string.vemultitrack_fast_positioning_toast);
            }
        } else {
            if (currentData.getTimelineEnd() < getCurrentPosition()) {
                onToast(R.string.vemultitrack_fast_positioning_toast);
            }
        }
        dataTimeLineView.invalidate();
        refreshPosition(true);
    }

    /**
     * When isEnd is true the start is moved to the playhead and the end kept. When it is false the
     * end is moved to the playhead and the start kept. Each branch leaves at least 100 between the
     * kept edge and the playhead, or returns untouched.
     */
    private void trimDataEnd(boolean isEnd) {

        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) return;
        paramHandler.w2(currentData.getType());
        int[] ret;
        if (isEnd) {
            /**
             * 左边裁剪
             */
            int curTime = getCurrentPosition();
            if (curTime >= currentData.getTimelineEnd() - 100) {
                return;
            }
            int end = currentData.getTimelineEnd();
            ret = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), curTime, end);
        } else {
            /**
             * 右边裁剪
             */
            int curTime = getCurrentPosition();
            if (curTime < currentData.getTimelineStart() + 100) {
                return;
            }
            int start = currentData.getTimelineStart();
            ret = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), start, curTime);
        }
        currentData.setTimeLine(ret[0], ret[1]);
        currentData.setShowRectF(ret[2], currentData.getLevel() * UiSizeConfig.rowHeight, ret[3], (currentData.getLevel() + 1) * UiSizeConfig.rowHeight);
        currentData.apply(false);
        notifyDataChanged(currentData.getType());
        dataGroupView.invalidate();
        if (isEnd) {
            if (currentData.getTimelineStart() > getCurrentPosition()) {
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        } else {
            if (currentData.getTimelineEnd() < getCurrentPosition()) {
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        }

        // Here the timeline view is only repainted outside deluxeMode.
        if (!deluxeMode) {
            dataTimeLineView.invalidate();
        }

        refreshPosition(true);
    }


    int totalDuration;
    int lastPlayPosition;

    private int lastPosition;

    private int previousMode;
    int currentIndex;
    rp paramHandler;

    /**
     * 冻结的当前片段的对应的特效
     */
    private EffectInfo currentEffect;

    kn menuController;
    EffectHandler activityResultHelper;


    List<Scene> sceneList;

    EditMenuFragment editMenuFragment;

    private tp captionHelper;


    private boolean ignoreClick;

    VirtualVideo virtualVideo;


    private final int minHeight, maxWidth;

    private final int defaultSpacing;
    LinearLayout dataMenuLayout;
    private boolean dataGroupEnabled;

    private boolean booksMode;

    private boolean freezeFrameAdded;

    private int pendingPosition;


    /**
     * Ignored while the menu fragment is open. Playback is paused before the picker opens. The
     * limit passed is 99 minus the current scene count, so 10 scenes allow 89 more.
     */
    private void onAddMediaClick() {
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) return;

        onVideoPause();
        if (booksMode) {
            menuController.t1();
        } else {
            activityResultHelper.selectMedia(this, uiConfig, getSceneNum(), 99 - sceneList.size());
        }
    }


    /**
     * The new sound is only auto-selected when paramHandler.W0() is 1 and deluxeMode is off.
     */
    private void addSoundInfo(MediaObject media, int mediaType, int returnType) {
        SoundInfo soundInfo = activityResultHelper.createSoundInfo(media, mediaType, returnType);
        paramHandler.G(soundInfo, true);
        if (paramHandler.W0() == 1 && !deluxeMode) {
            editMenuFragment.onMenuSelected(2);
            paramHandler.N2(4);
            onTimeDataSelected(soundInfo.getId());
        }
    }


    private void showNoviceTutorial() {
        if (noviceTutorialFragment == null) {
            noviceTutorialFragment = NoviceTutorialFragment.newInstance();
            noviceTutorialFragment.setOnCloseListener(this::hideNoviceTutorial);
        }

        // The same fragment instance is removed first so it is never added twice.
        // commitAllowingStateLoss avoids an exception after state is saved, but the change may be
        // lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().remove(noviceTutorialFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rlNovice, noviceTutorialFragment)
                .show(noviceTutorialFragment)
                .commitAllowingStateLoss();
    }


    /**
     * Only the first entry of "album_result" is used. The new media is clipped to the shorter of
     * the old clip and its own length: old 5 s and new 3 s give 0..3 s.
     */
    private void handleReplaceResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            paramHandler.A2(getString(R.string.edit_menu_replace), 5);
            ArrayList<MediaObject> mediaObjects = data.getParcelableArrayListExtra("album_result");
            if (mediaObjects != null) {
                MediaObject newMedia = mediaObjects.get(0);
                if (newMedia == null)
                    return;
                CollageInfo collageInfo = paramHandler.L0(dataGroupView.getCurrentData().getIndex());
                MediaObject oldMedia = collageInfo.getMediaObject();
                collageInfo.setAddTextOriginalImageUrl(newMedia.getMediaPath());
                applyMediaTransition(newMedia, oldMedia, true);
                DataManager.removeCollage(virtualVideo, collageInfo);
                newMedia.setTimeRange(0, Math.min(oldMedia.getDuration(), newMedia.getIntrinsicDuration()));
                if (newMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    newMedia.setClearImageDefaultAnimation(true);
                }
                // Start and end are read before setMedia so the collage keeps its original place
                // on the timeline.
                long start = collageInfo.getStart();
                long end = collageInfo.getEnd();
                collageInfo.setMedia(newMedia, null);
                collageInfo.updateLineTime(TimeUtils.toIntTime(start), TimeUtils.toIntTime(end));
                collageInfo.getMediaObject().refresh();
                jr.c(paramHandler, collageInfo, virtualVideo);

                CollageThumbnailManager.getInstance().loadCollage(this, paramHandler.O0(), dataGroupView.getCurrentData().getIndex(), () -> onCollageLoaded());
                jr.d(paramHandler.Y0(), newMedia, collageInfo, virtualVideo);
                editMenuFragment.setCollageInfo(collageInfo);
            }
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            menuController.j3(index);
            paramHandler.x2(5);
        }
    }


    private void showCollageMenu(CollageInfo collageInfo) {
        if (collageInfo == null) return;
        new on(this).l(collageInfo.getMediaObject(), media -> {
            replaceCollageMedia(collageInfo, media);
        });
    }

    final void captureDraftCover() {
        MediaCoverInfo coverInfo = paramHandler.R0();
        // No cover is captured when there is no cover info or when isChange() reports true.
        if (coverInfo == null || coverInfo.isChange()) {
            return;
        }
        DraftManager.getInstance().execute(new RunnablePriority(5, () -> DraftManager.getInstance().captureCover()));
    }

    /**
     * Every case runs on the handler's thread. The MSG_ ids only need to be distinct from each
     * other.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_SEEK:
                updateSeekPosition(getCurrentPosition());

                break;
            case MSG_CLEAR_TIP:
                hintView.setVisibility(View.GONE);
                break;
            case MSG_PREPARE:
                dismissLoading();
                refreshPosition(true);
                break;
            case MSG_FREEZE_FRAME_READY:
                // msg.obj carries the captured frame's image path. An empty path only dismisses
                // the loading state.
                String imgPath = (String) msg.obj;
                if (!TextUtils.isEmpty(imgPath)) {
                    int index = getCurrentIndex();
                    // Copied before the split so the frame can reuse the clip's original
                    // placement.
                    MediaObject oldMedia = sceneList.get(index).getAllMedia().get(0).copy();

                    // The undo step is recorded before the scene list changes.
                    saveUndoStep(getString(R.string.edit_menu_freeze), 37);
                    if (splitClipAtPosition(null, false, true)) {
                        MediaObject image = jr.b(imgPath);
                        if (image != null) {
                            Scene sc = VirtualVideo.createScene();
                            sc.addMedia(image);
                            // After a successful split the frame goes between the two halves at
                            // index + 1.
                            sceneList.add(index + 1, sc);
                            thumbNailGroup.addScene(index + 1, sc);
                            if (paramHandler.W0() != 6) {
                                showMenuFragment();
                            }
                            int times[] = getSceneTimes(index + 1);
                            paramHandler.H(times[0], totalDuration, TimeUtils.s2ms(image.getDuration()));

                            ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                            // The effect is given a range of 0, 0 before it is attached to the
                            // frame image.
                            currentEffect.setTimelineRange(0, 0);
                            effectInfos.add(currentEffect);
                            image.setEffectInfos(effectInfos);
                            if (!oldMedia.isShowByRectF()) {
                                image.setShowPointFs(oldMedia.getLt(), oldMedia.getRt(), oldMedia.getLb(), oldMedia.getRb());
                            } else {
                                image.setShowRectF(oldMedia.getShowRectF());
                            }

                            freezeFrameAdded = true;
                            refreshPosition(true);
                            seekAndRefresh(times[0]);
                        } else {
                            thumbNailGroup.refreshView();
                            onToast(getString(R.string.error_freeze_failure));
                        }
                        notifyDataChanged(1);
                    } else if (index >= 0 && index < sceneList.size()) {
                        MediaObject image = jr.b(imgPath);
                        if (image != null) {
                            Scene sc = VirtualVideo.createScene();
                            // Read before insertion, so these are the times of the original scene.
                            int[] times = getSceneTimes(index);
                            sc.addMedia(image);
                            int position = getCurrentPosition();
                            if (Math.abs(position - times[0]) < 100) {
                                sceneList.add(index, sc);
                                thumbNailGroup.addScene(index, sc);
                                // From here on index holds a time, not a scene index. For a scene
                                // at 2000..5000 with the playhead at 2050, the frame is inserted
                                // before it and playback seeks to 2000.
                                index = times[0];

                            } else {
                                sceneList.add(index + 1, sc);
                                thumbNailGroup.addScene(index + 1, sc);
                                index = times[1];
                            }
                            if (paramHandler.W0() != 6) {
                                showMenuFragment();
                            }
                            paramHandler.H(index, totalDuration, TimeUtils.s2ms(image.getDuration()));
                            ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                            currentEffect.setTimelineRange(0, 0);
                            effectInfos.add(currentEffect);
                            image.setEffectInfos(effectInfos);
                            if (!oldMedia.isShowByRectF()) {
                                image.setShowPointFs(oldMedia.getLt(), oldMedia.getRt(), oldMedia.getLb(), oldMedia.getRb());
                            } else {
                                image.setShowRectF(oldMedia.getShowRectF());
                            }

                            refreshPosition(true);
                            seekAndRefresh(index);
                        } else {
                            onToast(getString(R.string.error_freeze_failure));
                        }
                        notifyDataChanged(1);
                    }
                }
                dismissLoading();
                break;
            case MSG_CHANGE_EFFECT:
                fullScreenLayout.setVisibility(View.GONE);
                break;
            case MSG_CLEAR_TOP_PROMPT:
                final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.top_out);
                promptText.startAnimation(animation2);
                animation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        promptText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case MSG_REFRESH_HINT_BTN:
                if (deluxeMode) {
                    if (dataMenuLayout.getVisibility() == View.VISIBLE) {
                        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                        // 0 is used as the id when nothing is selected, so the selection is
                        // restored after start rebuilds the view.
                        int id = dataInfo != null ? dataInfo.getId() : 0;
                        dataGroupView.start(paramHandler, null);
                        dataGroupView.setSelectId(id);
                    }
                }

                break;
            case MSG_COVER_PIC:

                if (thumbNailGroup != null) {
                    thumbNailGroup.freshCoverBitmap();
                }
                break;
            case MSG_CAPTURE_COVER:

                captureDraftCover();
                break;
            case MSG_CHECK_POSITION:

                if (paramHandler.A1().size() > 0) {
                    com.pelvovik.utils.face.FaceStickerManager.getInstance().refreshData();
                }
                break;

            case MSG_TRIM_SOUNDS:
                trimSoundsToTimeline();
                break;
        }
    }



    /**
     * Sounds running past the end of the last scene are cut to that end, and their start is kept.
     * With the video ending at 10000, a sound at 8000..12000 becomes 8000..10000. The width is
     * only updated when a sound changed.
     */
    private void trimSoundsToTimeline() {
        ArrayList<SoundInfo> sounds = paramHandler.E1();
        int len = sounds.size();
        int duration = getSceneTimes(sceneList.size()-1)[1];
        boolean updated = false;
        for (int i = 0; i < len; i++) {
            SoundInfo si = sounds.get(i);
            if (si.getEnd() > duration) {
                si.setTrimTime(si.getStart(), duration);
                si.setLineTime(si.getStart(), duration);
                updated = true;
            }
        }

        if(updated){
            updateTimelineWidth(duration);
        }
    }

    private void resetMenuState() {
        setViewVisibility(R.id.hsv_menu, true);
        previousMode = 0;
        paramHandler.N2(0);
        setDragMode(false);
        menuController.j3(-1);
        previewContainer.removeAllViews();
        previewContainer.setVisibility(View.VISIBLE);
        if(deluxeMode){
            audioView.setVisibility(View.VISIBLE);
            audioView.invalidate();
        }
        thumbNailGroup.setIndex(-1);
        thumbNailGroup.setHideHandle(false);

        if (!deluxeMode) {
            animateMenuHeight(true);
            dataGroupView.setIndex(-1);
        } else {
            dataGroupView.setIndex(-1);
            dataMenuLayout.setVisibility(View.GONE);
            audioLineView.setVisibility(View.VISIBLE);
        }
        ignoreClick = false;
        refreshEditState();
        lastPosition = 0;
        updateTimelineWidth(totalDuration);
        setControlsVisible(true);
        $(R.id.ll_menu).setVisibility(View.GONE);
        updateTrackHeight(UiSizeConfig.trackHeight, 0);

        refreshAndStart(false);
        captionHelper.r0();
        setMenuTitle(null);
        // Pending hide messages are dropped first, so a queued MSG_CLEAR_TOP_PROMPT cannot animate
        // the prompt after this reset.
        handler.removeMessages(MSG_CLEAR_TOP_PROMPT);
        promptText.setVisibility(View.GONE);
        dataTimeLineView.setIndex(-1);
    }

    private ShortVideoInfoImp loadTemplate(TemplateInfo info) {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Float division: 1080 / 1920 gives 0.5625. A height of 0 yields Infinity or NaN instead
        // of throwing.
        aspectRatio = info.getWidth() * 1.0f / info.getHeight();
        totalDuration = TimeUtils.s2ms(info.getDuration());
        ShortVideoInfoImp shortInfoImp = info.getShortInfoImp();
        shortInfoImp.setTemplate(true);
        shortInfoImp.setBackupRecover(true);
        sceneList.addAll(shortInfoImp.getSceneList());
        paramHandler.e3(shortInfoImp);
        paramHandler.O2(TimeUtils.s2ms(info.getDuration()));
        paramHandler.F2(aspectRatio);
        paramHandler.O2(totalDuration);
        DraftManager.getInstance().setShortInfo(shortInfoImp);
        shortInfoImp.moveToDraft(this);
        shortInfoImp.restoreData(this);
        return shortInfoImp;
    }

    private void initAudioViews() {
        audioView = (AudioView) $(R.id.audio);
        audioLineView = (AudioLineView) $(R.id.audioLine);
        keyframeButton = (ImageView) $(R.id.btn_keyframe);
        bottomBar = (ViewGroup) $(R.id.xiaobtn);
        if (deluxeMode) {
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
        }
    }


    /**
     * The sound travels in a static field, not in the intent. startEditWithExample leaves that
     * field as it was.
     */
    public static void startEdit(Activity activity, ArrayList<Scene> scenes, SoundInfo soundInfo, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putExtra("example_import", false);
        intent.putExtra("example_export", false);
        AbstractEditActivity.soundInfo = soundInfo;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    public static void startEditWithExample(Activity activity, boolean exampleImport, boolean exampleExport, ArrayList<Scene> scenes, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putExtra("example_import", exampleImport);
        intent.putExtra("example_export", exampleExport);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void showSceneMenu(Scene oldScene) {
        // The menu opens only when currentIndex is a valid scene index.
        if (currentIndex >= 0 && currentIndex < sceneList.size()) {
            new on(this).m(oldScene, newScene -> {
                replaceSceneSettings(oldScene, newScene);
            });
        }
    }
}
