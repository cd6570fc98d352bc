package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.FrameSaver;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceStickerManager;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.vm.PlayerViewModel;
import com.pelvovik.whisper.ResultText;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    /**
     * Static, so it outlives any single activity instance.
     */
    private static SoundInfo lastSoundInfo;

    private EditMenuView editMenuView;

    EffectHandler activityResultHelper;

    private ImageView playButton;

    private ImageView keyframeButton;

    private TextView timeText;

    private ArrayList<ResultText> resultTexts;

    CenterlineView centerlineView;
    ThumbHorizontalScrollView thumbScrollView;

    private LinearLayout timelineLayout;

    protected EditActivityViewModel editViewModel;

    private TimelineView timelineView;

    protected PlayerViewModel playerViewModel;

    ThumbNailLineGroup thumbNailGroup;

    private boolean allowUpdate;

    DataTimeLineView dataTimeLineView;

    LinearLayout bottomLayout;

    kn menuController;

    EditMenuFragment editMenuFragment;

    rp paramHandler;

    private tp captionHelper;

    private FrameLayout previewContainer;

    private ImageView undoButton;

    private TextView exportTemplateButton;

    private ImageView fullPlayButton;

    ImageView visibleButton;
    private ImageView fullScreenButton;

    /**
     * 当前选择的待编辑媒体索引
     */
    int currentIndex;

    private ImageView redoButton;

    private PreviewFrameLayout previewFrame;

    private VirtualVideoView videoView;

    VirtualVideo virtualVideo;

    private final ArrayList<AnimInfo> animInfos;
    private final int animType;

    private final int minHeight;
    private final int maxWidth;
    private final int maxHeight;

    boolean deluxeMode;

    private boolean isPaused;

    private ExportConfiguration exportConfig;

    int totalDuration;

    List<Scene> sceneList;

    private boolean isFullScreen;

    private String exportPath;

    private boolean isAutoPlayPending;

    private boolean hasPlayedNearCurrent;

    protected boolean isAfreshApplyPending;

    protected boolean needsCaptionRestore;

    private int editMode;

    private int lastMenuId;

    private boolean hasSaved;

    private int lastLevel;

    private int lastPosition2;

    private boolean needsSeekOnComplete;

    private boolean dataGroupEnabled;

    private boolean isPressBack;

    Handler handler;

    private int pendingSeekPosition;

    private boolean allowTemplate;

    private final Runnable refreshRunnable;

    private boolean needsFaceDetection;

    private int pendingAction;

    private void applyShortVideo(final ShortVideoInfoImp info) {
        recoverProject(info, true);
    }

    private void updatePlayerPosition(int position) {
        PlayerViewModel model = playerViewModel;
        if (model != null) {
            model.notifyPosition(position);
        }
    }

    final void seekAndRefresh(int position) {
        seekTo(position);
        onPositionChanged(position);
    }

    private void updateTemplateLabel() {
        // The export template button shows only in edit modes -1 and -2, and only when templates
        // are enabled.
        exportTemplateButton.setVisibility(
                editMode != -2
                        && editMode != -1 ? View.GONE
                        : (TemplateEntry.enableTemplate ? View.VISIBLE : View.GONE));
    }

    private void applyDraftOnPrepare() {
        DraftManager draftManager = DraftManager.getInstance();
        final ShortVideoInfoImp info = draftManager.getShortVideoInfoImp();
        // The flag is cleared on the draft before posting, so the project is rebuilt once. A null
        // draft still goes to recoverProject.
        if (info != null && info.isAfreshApply()) {
            info.setAfreshApply(false);
            previewContainer.post(() -> applyShortVideo(info));
        } else {
            recoverProject(info, false);
        }
    }

    private void handleAddMediaResult(int resultCode, Intent data) {
        // Only result code 512 or RESULT_OK with data continues. Anything else returns before an
        // undo step is recorded.
        if ((resultCode != 512 && resultCode != Activity.RESULT_OK) || data == null) {
            return;
        }
        paramHandler.f3(0);

        // The undo step is saved before the scene list is touched, so undo returns to the list as
        // it was before the add.
        saveStep(getString(R.string.edit_menu_add_media), 36);

        ArrayList<MediaObject> addMediaList = data
                .getParcelableArrayListExtra("extra_media_list");

        if (addMediaList == null) {
            return;
        }

        int count = addMediaList.size();

        int curIndex = getCurrentIndex();

        // With a theme that has material, the thumbnail index counts the theme's foot packs too,
        // so they are subtracted and the result is clamped at 0. For example, index 5 with 2 foot
        // packs gives scene 3.
        ThemeData themeData = paramHandler.L1();
        if (themeData != null && themeData.getMaterial() != null) {
            curIndex -= themeData.getMaterial().getFootPackList().size();
            curIndex = Math.max(0, curIndex);
        }

        // The range is read before the index is clamped and before insertion, so it describes the
        // scene layout as it was before the add.
        int[] startAndEnd = getSceneRange(curIndex);

        // Total length before insertion, passed with the added length so the handler can shift
        // later items.
        int lastDur = totalDuration;
        // An index outside the list means "append at the end".
        if (curIndex < 0 || curIndex >= sceneList.size()) {
            curIndex = sceneList.size();
        }

        int addDur = 0;

        ArrayList<Scene> add = new ArrayList<>();

        // When a1() returns non-null or the index is past the end, the new scenes go at curIndex;
        // otherwise they go right after the current scene. With 5 scenes and curIndex 2 they start
        // at 3; with curIndex 5 they are appended at 5.
        int position = paramHandler.a1() != null || curIndex == sceneList.size() ? curIndex - 1 : curIndex;
        position++;

        for (int i = 0; i < count; i++) {
            MediaObject mediaObject = addMediaList.get(i);
            if (paramHandler.f2()) {
                mediaObject.setMixFactor(0);
            }

            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            applySceneDefaults(scene);
            add.add(scene);
            addDur += TimeUtils.s2ms(scene.getDuration());
            // Offsetting by i keeps the picked media in their original order as one consecutive
            // run.
            sceneList.add(position + i, scene);

            int isextpic;
            // The flag comes from the intent, not from each media, so the same value and the same
            // ext-pic info apply to every added scene.
            isextpic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
            if (isextpic == 1) {
                attachVideoTag(scene.getAllMedia().get(0), isextpic, data.getParcelableExtra("extra_ext_pic_info"));
            } else {
                attachVideoTag(scene.getAllMedia().get(0), isextpic, null);
            }
        }
        thumbNailGroup.addSceneList(add, position);

        // Start time in ms of the first inserted scene. The theme callback and the completion
        // handlers seek back here.
        lastPosition2 = getSceneRange(position)[0];
        thumbNailGroup.startLoadPicture(1);

        paramHandler.H(startAndEnd[1], lastDur, addDur);

        // Removing any queued message 28 before sending it again means repeated adds trigger one
        // refresh, not several.
        handler.removeMessages(28);
        handler.sendEmptyMessage(28);

        showMenuFragment();

        onDataChanged(1);

        // Without a theme the timeline can refresh at once. With a theme, seeking waits until
        // ThemeManager reports onEnd.
        if (themeData == null) {
            refreshPosition(true);
            thumbScrollView.post(() -> restoreMode());
        } else {
            // The duration is raised ahead of the theme rebuild so the handler already sees the
            // length including the added scenes.
            paramHandler.O2(getDuration() + addDur);
            showLoading();

            ThemeManager.getInstance().addSceneList(add, TimeUtils.ms2s(lastPosition2),
                    new ThemeManager.OnThemeCallback() {
                        private void seekToNewScene() {
                            dismissLoading();
                            seekAndRefresh(lastPosition2);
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
                        public void onEnd() {
                            onLoadFinished();
                            onVideoPause();
                            // Posted so the seek runs after the views have handled the theme
                            // change.
                            thumbScrollView.post(() -> seekToNewScene());
                        }
                    });
        }
    }

    public static void startEdit(Activity activity, boolean isTemplate,
                                 ArrayList<Scene> sceneList, int editMode) {
        // Starts the editor without the example flag.
        startEditWithExample(activity, false, isTemplate, sceneList, editMode);
    }

    private boolean handleDoodleTouch(float x, float y, boolean openMenu) {
        if (paramHandler.W0() != 12)
            return false;
        ArrayList<DoodleInfo> datas = paramHandler.V0();
        // Walking from the end makes the last added doodle win when several overlap the touch.
        for (int i = datas.size() - 1; i >= 0; i--) {
            DoodleInfo doodle = datas.get(i);
            if (doodle.getStart() <= getCurrentPosition()
                    && doodle.getEnd() >= getCurrentPosition()) {
                RectF rectF = doodle.getShowRectF();

                Matrix matrix = new Matrix();
                // The touch point is rotated by the negative angle about the rect centre, so it
                // can be tested against the unrotated rect.
                matrix.setRotate(-doodle.getAngle(), rectF.centerX(), rectF.centerY());
                // Rects are in 0..1 preview units. A touch at (540, 960) on a 1080x1920 preview
                // maps to (0.5, 0.5).
                float[] array = {x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()};
                matrix.mapPoints(array);
                if (rectF.contains(array[0], array[1])) {
                    if (openMenu) {
                        onClickMenu($(R.id.rb_doodle));
                    }
                    onVideoPause();
                    selectItemById(doodle.getId());
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPreview() {
        previewFrame = (PreviewFrameLayout) $(R.id.pfl_video);
        videoView = (VirtualVideoView) $(R.id.vvp_video);
        previewFrame.setOnTouchListener(this::onPreviewTouch);

        virtualVideo = new VirtualVideo();
        virtualVideo.enablePIPMode(true);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            private void restoreAfterPlayback() {
                // One-shot: captions flagged with a font size are registered again and refreshed,
                // sticker animations are recovered, and then the view is refreshed once.
                if (needsCaptionRestore) {
                    needsCaptionRestore = false;

                    ArrayList<WordTemplateInfo> wordTemplateInfos = paramHandler.Y1();

                    if (wordTemplateInfos != null && wordTemplateInfos.size() > 0) {
                        for (WordTemplateInfo word : wordTemplateInfos) {
                            if (word.isFontSize()) {
                                word.registeredCaption();

                                word.getCaption().refresh(false, true);
                            }
                        }
                    }

                    ArrayList<WordInfoExt> wordInfoinfos = paramHandler.U1();
                    if (wordInfoinfos != null && wordInfoinfos.size() > 0) {
                        for (WordInfoExt word : wordInfoinfos) {
                            if (word.isFontSize()) {
                                word.registeredCaption();

                                word.getCaption().refresh(false, true);
                            }
                        }
                    }

                    ArrayList<StickerInfo> stickertInfos = paramHandler.H1();
                    if (stickertInfos != null && stickertInfos.size() > 0) {
                        for (StickerInfo sticker : stickertInfos) {
                            sticker.recoverAnimation(virtualVideo);
                        }
                    }


                    videoView.refresh();
                }

                // The fresh-apply flag is cleared before applying, so a later prepare does not
                // apply the draft again.
                if (!isAfreshApplyPending) return;
                isAfreshApplyPending = false;

                applyDraftOnPrepare();
            }


            private void onPreviewLaidOut() {
                CommonStyleUtils.setPreviewSize(previewContainer.getWidth(), previewContainer.getHeight());

                if (editMode > 0) {
                    restoreEditMode();
                }
            }

            @Override
            public void onFrame(Bitmap bitmap) {
                new FrameSaver().save(AbstractEditActivity.this, bitmap, exportConfig);
                // The bitmap is recycled right after saving, so FrameSaver must finish with it
                // inside save().
                bitmap.recycle();
            }

            @Override
            public void onGetCurrentPosition(float current) {
                if (editMenuFragment != null) {
                    editMenuFragment.onSeekFraction(current);
                }
                AnalyzerManager.getInstance().seekScroll(true);

                // The player reports seconds. Everything below works in ms.
                int position = TimeUtils.s2ms(current);

                onPositionChanged(position);

                // Once the playhead reaches lastLevel, playback pauses. A pending seek back to
                // lastPosition2 runs once and is then cleared.
                if (hasSaved && position >= lastLevel) {
                    if (needsSeekOnComplete) {
                        seekAndRefresh(lastPosition2);
                        needsSeekOnComplete = false;
                    }
                    onVideoPause();
                }

                thumbNailGroup.startLoadPicture(1);


                // Within 200 ms of the end counts as having played to the end.
                if (Math.abs(position - totalDuration) < 200) {
                    hasPlayedNearCurrent = true;
                }
            }

            @Override
            public void onPlayerCompletion() {
                menuController.q3();
                playButton.setImageResource(R.drawable.btn_edit_play);

                if (isFullScreen) {
                    handler.removeMessages(26);
                    fullPlayButton.setImageResource(R.drawable.btn_edit_play);
                }
                if (hasSaved) {
                    // Same one-shot seek as in onGetCurrentPosition, for when playback ends before
                    // the lastLevel check fires.
                    if (needsSeekOnComplete) {
                        seekAndRefresh(lastPosition2);
                        needsSeekOnComplete = false;
                    }
                    setTouchEnabled(false);
                }
                playerViewModel.notifyCompletion();
            }

            @Override
            public boolean onPlayerError(int errCode, int what) {

                dismissLoading();

                onToast("code:" + errCode + "," + what + getString(R.string.preview_error));


                // A failed prepare during a fresh apply shows the export controls again instead of
                // leaving them hidden.
                if (isAfreshApplyPending) {
                    setExportControlsVisible(true);
                }

                return true;
            }

            @Override
            public void onPlayerPrepared() {
                // totalDuration is kept in ms and set on every prepare. Later steps here rely on
                // it.
                totalDuration = TimeUtils.s2ms(videoView.getDuration());
                Log.e(tag, "onPlayerPrepared: " + totalDuration);
                scheduleResultHide();
                float previewAspectRatio = videoView.getPreviewAspectRatio();

                editMenuView.setText(getString(activityResultHelper.getRatioTextRes(previewAspectRatio)));

                // One-shot: the ratio is passed to the handler only on the first prepare after
                // allowUpdate is set.
                if (allowUpdate) {
                    allowUpdate = false;
                    float lastRatio = activityResultHelper.getRatioValue(previewAspectRatio);
                    paramHandler.F2(lastRatio);
                }

                // Face stickers need the video and preview sizes, which are known only after
                // prepare. This runs once per request.
                if (needsFaceDetection) {
                    needsFaceDetection = false;
                    FaceStickerManager.getInstance().init(AbstractEditActivity.this, previewContainer.getWidth(), previewContainer.getHeight(), paramHandler, virtualVideo, videoView.getVideoWidth(), videoView.getVideoHeight());

                    if (isPaused)
                        menuController.b3();
                }

                dataGroupEnabled = true;


                // Posted so the container has its laid-out size before the preview size is
                // recorded.
                previewFrame.post(() -> onPreviewLaidOut());

                restoreAfterPlayback();


                // While auto play is pending, the timeline, thumbnail and duration updates below
                // are skipped.
                if (isAutoPlayPending) return;

                paramHandler.O2(totalDuration);

                // A pending seek at or past the new end is pulled back to 50 ms before the end and
                // marked done with -1.
                if (pendingSeekPosition > 0
                        && pendingSeekPosition >= totalDuration) {
                    pendingSeekPosition = -1;
                    onSeekTo(totalDuration - 50, true);
                }


                CollageInfo mosaicInfo = paramHandler.P1();
                if (mosaicInfo != null) {
                    // The collage media line is stretched to cover the whole timeline, in seconds.
                    mosaicInfo.fixMediaLine(0, TimeUtils.ms2s(totalDuration));
                    virtualVideo.setWatermark(mosaicInfo.getMediaObject());
                }

                updateTimelineWidth(totalDuration);
                String time = getTime(getCurrentPosition()) + "/"
                        + getTime(totalDuration);

                timeText.setText(time);

                thumbNailGroup.startLoadPicture(sceneList);

                playerViewModel.notifyPrepared();

                // Loading is dismissed here only when no fresh apply is pending and no result
                // texts exist. allowTemplate is set after the check, so a prepare where it was
                // still false leaves loading shown.
                if (!isAfreshApplyPending && allowTemplate && (resultTexts == null || resultTexts.size() == 0)) {
                    dismissLoading();
                }

                allowTemplate = true;
            }
        });
        videoView.setOnSeekCompleteListener(this::onSeekComplete);
    }

    private boolean onPreviewTouch(View view, MotionEvent event) {
        // Only single-finger touches are hit-tested. Returning false leaves the event unconsumed.
        if (event.getPointerCount() == 1) {
            dispatchTouch(event.getX(), event.getY());
        }
        return false;
    }

    private void handleSoundResult(int resultCode, Intent data) {
        SoundInfo info = activityResultHelper.parseSoundResult(resultCode, data, getCurrentPosition(),
                totalDuration - paramHandler.M1());
        if (info != null) {
            paramHandler.G(info, true);

            refreshPosition(false);
        }
    }

    private void updateTimelineMode(int height, int mode) {
        // While the deluxe menu is expanded, the timeline mode and height are left as they are.
        if (deluxeMode && editMenuFragment.isExpanded()) {
            return;
        }
        centerlineView.setMode(bottomLayout.getVisibility() == View.VISIBLE);
        centerlineView.setMode(mode);
        if (deluxeMode) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dataTimeLineView.getLayoutParams();
            // Layout params are set only when the height changes, which avoids a needless
            // relayout.
            if (layoutParams.height != height) {
                layoutParams.height = height;
                dataTimeLineView.setLayoutParams(layoutParams);
            }
        }
    }

    private boolean handleCaptionTouch(float x, float y) {
        // Hit-testing applies only in the last a1().getDuration() of the timeline. With 10000 ms
        // total and 2.0 s duration, that starts at 8000 ms.
        if (paramHandler.b1() != null
                && paramHandler.a1() != null
                && getCurrentPosition() >= totalDuration
                - TimeUtils.s2ms(paramHandler.a1()
                .getDuration())) {
            WordInfo word = paramHandler.b1();
            RectF rectF = word.getCaptionObject()
                    .getCaptionDisplayRectF();

            Matrix matrix = new Matrix();
            matrix.setRotate(-word.getRotateAngle(), rectF.centerX(),
                    rectF.centerY());
            float[] array = {x / previewFrame.getWidth(),
                    y / previewFrame.getHeight()};
            matrix.mapPoints(array);
            if (rectF.contains(array[0], array[1])) {
                onVideoPause();
                captionHelper.A(0, 14);
                return true;
            }
        }
        return false;
    }

    private boolean isSelectionOutOfRange() {
        // This also syncs currentIndex with the thumbnail selection, not just the check.
        setSelectedIndex(thumbNailGroup.getIndex());
        return currentIndex < 0
                || currentIndex >= sceneList.size();
    }

    private void showAudioMenu() {
        (editMenuFragment = menuController.U1()).setMenuMode(2);
        paramHandler.N2(4);
        showEditMenuFragment();
        setMenuTitle(getString(R.string.edit_menu_audio));
    }

    final void setSelectedIndex(int index) {
        currentIndex = index;
    }

    private boolean handleMosaicTouch(float x, float y, boolean openMenu) {
        if (paramHandler.W0() == 9) {
            ArrayList<MOInfo> datas = paramHandler.n1();
            for (int i = datas.size() - 1; i >= 0; i--) {
                MOInfo mosaic = datas.get(i);
                if (mosaic.getStart() <= getCurrentPosition()
                        && mosaic.getEnd() >= getCurrentPosition()) {
                    RectF rectF = mosaic.getShowRectF();
                    // Unlike doodles, mosaic rects are tested without rotation.
                    float[] array = {x / previewFrame.getWidth(),
                            y / previewFrame.getHeight()};
                    if (rectF.contains(array[0], array[1])) {
                        if (openMenu) {
                            onClickMenu($(R.id.rb_mosaic));
                        }
                        onVideoPause();
                        selectItemById(mosaic.getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void updateToolButtons(boolean show) {
        undoButton.setVisibility(show ? View.VISIBLE : View.GONE);
        redoButton.setVisibility(show ? View.VISIBLE : View.GONE);
        int step = paramHandler.W0();
        // The visibility toggle applies only when W0() is 1 or 5. Otherwise it stays hidden and
        // full screen stays available.
        if (step != 1 && step != 5) {
            visibleButton.setVisibility(View.GONE);
            fullScreenButton.setVisibility(View.VISIBLE);
        } else {
            visibleButton.setVisibility(show ? View.VISIBLE : View.GONE);
            fullScreenButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void onSeekComplete(float current) {
        // A pending refresh is dropped so the seek causes only one preview refresh.
        handler.removeCallbacks(refreshRunnable);
        refreshPreview();
    }
}
