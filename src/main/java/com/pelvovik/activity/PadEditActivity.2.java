package com.pelvovik.activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.PadCollageFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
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
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.aq;
import com.tradplus.ads.kn;
import com.tradplus.ads.qn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.vp;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen that ties the video view, timeline, thumbnail line and edit menus together.
 * Cursor and range values are compared in the same units as totalDuration.
 */
public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, ImageActionListener, BoolProvider, ImageItemEditListener, SimpleActionListener, aq, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;

    // Editor
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    private FrameLayout playerContainer;
    private TextView tipText;
    private EditDragMediaView dragMediaView;
    // Horizontal edit menus
    private HorizontalEditMenuView editMenuView, bottomMenu, editMenuView2, bottomMenu2, audioMenuView;
    // Timeline views
    private RelativeLayout albumLayout;
    ThumbHorizontalScrollView thumbScrollView;
    ThumbNailLineGroup thumbLineGroup;
    LinearLayout audioTrackLayout;
    private LinearLayout bottomLayout, bottomLeftBar;

    // Fragments
    private PadCollageFragment collageFragment;
    EditMenuFragment editMenuFragment;


    // Handlers/Controllers
    kn menuProvider;
    rp editController;
    private vp keyframeHelper;
    private TextView timeText2;
    private TextView currentTimeText2;
    tp effectHandler;
    // Runtime state
    int currentSceneIndex;
    int totalDuration;                      // Total timeline duration (ms)
    List<Scene> sceneList;
    int selectedIndex;
    private boolean fullScreen;

    private boolean tipShown;
    boolean isSplitPending;
    private final int fadeDurationMs;
    private final int cornerRadius;
    private boolean isFilterMode;
    private boolean dragMenuShown;
    private final int frameHeight;
    private int lastPosition;
    Handler uiHandler;
    private final int cutMenuId;
    private final int copyMenuId;
    private final int cropMenuId;
    private SparseArray<PositionListener> positionListeners;
    private boolean isExporting;
    private boolean isBackPressed;

    /**
     * User drags pause playback and leave trim mode; other changes are passed to AnalyzerManager
     * instead.
     */
    private void onSeekChanged(int postion, boolean user, boolean seek) {
        if (user) {
            setTrimMode(false);
            onVideoPause();

            restoreDragMenu();
            if (editMenuFragment != null) {
                editMenuFragment.onSeekFraction(thumbScrollView.getProgress() / 1000.0F);
            }
        }
        if (!user) {
            AnalyzerManager.getInstance().seekScroll(seek);
        }
        int progress = thumbScrollView.getProgress();
        // During playback or in filter mode no seek happens; isFilterMode is cleared, so it skips
        // only one event.
        if (!isPlaying() && !isFilterMode) {
            // seekTo runs only when the seek flag is false; startLoadPicture gets the flag either
            // way.
            if (!seek) {
                seekTo(progress);
            }
            startLoadPicture(seek);
        } else {
            isFilterMode = false;
        }
        // The position label follows the thumbnail scroll only when paused.
        if (!isPlaying()) {
            setCurrentPosition(progress);
        }
    }

    private void updateEditMenu(int mediaIndex, int type) {
        // Nothing changes while step is 1.
        if (editController.W0() == 1) {
            return;
        }
        setEditMenuEnabled(false);
        if (editMenuFragment == null) {
            editMenuFragment = menuProvider.U1();
        }
        thumbLineGroup.setIndex(-1);
        if (mediaIndex != -1) {
            if (type != 0) {
                // Pops menu levels when a typed item is chosen; a positive result becomes the new
                // step and hides the drag view.
                int step =  editMenuFragment.popLevel();
                if (step > 0) {
                    editController.N2(step);
                    setDragMediaVisible(false);
                }
            }
            int currentStep = editController.W0();
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            // Stops without a current item, after the thumbnail selection has already been
            // cleared.
            if(timeData == null){
                return;
            }
            if(type == 3002){
                editMenuFragment.setTextBindingVisible(timeData.getIsExtractWord());
            }else if (currentStep == 4) {
                editMenuFragment.setPlantedPointVisible(type == 32 || type == 34);
            }
            if (currentStep != 4 && currentStep != 5) {
                // Compares the clip's midpoint with the cursor. Example: clip 1000..3000 has
                // midpoint 2000, so a cursor at 1500 shows the left bar and sets isExporting to
                // true, which updateSegmentButtons then receives.
                if ((timeData.getTimelineEnd() - timeData.getTimelineStart()) / 2 + timeData.getTimelineStart() >= getCurrentPosition()) {
                    bottomLeftBar.setVisibility(View.VISIBLE);
                    isExporting = true;
                    dataGroupView.setMove(true, false);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    isExporting = false;
                    bottomLeftBar.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    dataGroupView.setMove(false, true);
                }
                updateSegmentButtons(timeData, isExporting);
            }
            if(currentStep == 3){
                menuProvider.V2(type);
                showStepMenu(currentStep, type);
                effectHandler.A(timeData.getIndex(), type);
            }else if (currentStep == 4) {
                showStepMenu(currentStep, type);
                setEditMenuEnabled(true);
            } else if (currentStep == 5) {
                // collage section
                audioMenuView.setEnabled(true);
                updateRectButtonState(getCurrentCollageInfo().getMediaObject());
                showStepMenu(currentStep, type);
                editMenuFragment.setCollageInfo(editController.L0(mediaIndex));
                menuProvider.j3(mediaIndex);
            } else if (currentStep == 6) {
                if (type == 6) {
                    showStepMenu(currentStep, type);
                    menuProvider.V2(type);
                    bottomMenu2.setEnabled(true);
                    bottomMenu.setEnabled(true);
                    editMenuView2.setEnabled(true);
                } else if(type == 16){
                    editMenuFragment.setMenuMode(12);
                    bottomMenu2.setEnabled(true);
                }
            } else if (currentStep == 7) {
                editMenuFragment.setMenuMode(6);
                menuProvider.V2(type);
                bottomMenu2.setEnabled(true);
                bottomMenu.setEnabled(true);
                editMenuView2.setEnabled(true);
            } else if (currentStep == 12) {
                editMenuFragment.setMenuMode(10);
                bottomMenu.setEnabled(true);
                editMenuView2.setEnabled(true);
                bottomMenu2.setEnabled(true);
            } else if (currentStep == 9) {
                bottomMenu.setEnabled(true);
                bottomMenu2.setEnabled(true);
                editMenuView2.setEnabled(true);
                effectHandler.A(timeData.getIndex(), currentStep);
                editMenuFragment.setMenuMode(9);
            } else if(currentStep == 3001){
                showStepMenu(currentStep, type);
                WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) timeData.getData();
                editMenuFragment.setTemplateBindingLabel(wordTemplateInfo.isBindScene());
            }else if(currentStep == 16){
                if(type == 6){
                    showStepMenu(6, type);
                    menuProvider.V2(type);
                    bottomMenu2.setEnabled(true);
                    bottomMenu.setEnabled(true);
                    editMenuView2.setEnabled(true);
                }else {
                    editMenuFragment.setMenuMode(12);
                    bottomMenu2.setEnabled(true);
                }
            }
        } else {
            // With no item selected, the open menu fragment is closed only when menuProvider.H2()
            // is 0; the bars are hidden in every case.
            if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                if (menuProvider.H2() == 0) {
                    showMenuFragment(false);
                }
                int step = editController.W0();
                if(step == 5) {
                    editMenuFragment.onLegacyMenuSelected(step);
                }
            } else if (editMenuFragment.getSelectedTab() > 2 && editController.W0() == 5){
                audioMenuView.setEnabled(false);
                editMenuFragment.onLegacyMenuSelected(editController.W0());
                menuProvider.j3(-1);
            } else  if (editMenuFragment.getSelectedTab() > 2) {
                editMenuFragment.onLegacyMenuSelected(editController.W0());
            }

            timeLineView.setIndex(-1);
            effectHandler.r0();
            bottomLeftBar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void setCurrentPosition(int time) {
        updateDuration();
        // Used only for the time labels and the step 1 range test; the other checks and
        // notifyPosition get the raw time.
        int clamped = Math.max(0, Math.min(time, totalDuration));
        String durationString = getTime(clamped) + "/" + getTime(totalDuration);
        timeText2.setText(durationString);
        // While the drag menu is shown, only the total time label is updated.
        if(dragMenuShown)return;
        if (dataGroupView.getIndex() != -1) {
            updateTimelineButtons(time);
        }
        if (fullScreen) {
            currentTimeText2.setText(getTime(clamped));
        }
        int step = editController.W0();
        if (step == 1) {
            final int[] range = getSceneRange(currentSceneIndex);
            // Menus are enabled only when the scene is not the last one in sceneList.
            if (clamped >= range[0] && clamped <= range[1]) {
                if (this.currentSceneIndex != -1 && currentSceneIndex < sceneList.size() - 1) {
                    editMenuView.setEnabled(true);
                    editMenuView2.setEnabled(true);
                }
            } else {
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    editMenuView.setEnabled(false);
                    editMenuView2.setEnabled(false);
                } else if (!isSplitPending) {
                    backToMenu();
                }
            }
        } else if (step == 8) {
            int[] timeRange = getSceneRange(currentSceneIndex);
            // Once the cursor leaves the selected scene, the scene under the cursor is selected
            // instead.
            if (time < timeRange[0] || time > timeRange[1]) {
                selectSceneAt(resolveCurrentSceneIndex());
                setDragMediaVisible(true);
                thumbLineGroup.setIndex(currentSceneIndex);
                menuProvider.z3();
            }
        }else if (step == 4) {
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            if (dataInfo != null) {
                if (time >= dataInfo.getTimelineStart() && time <= dataInfo.getTimelineEnd()) {
                    editMenuView.setEnabled(true);
                    editMenuView2.setEnabled(true);
                    bottomMenu.setEnabled(true);
                    bottomMenu2.setEnabled(true);
                } else {
                    editMenuView.setEnabled(false);
                    editMenuView2.setEnabled(false);
                }
            } else {
                setEditMenuEnabled(false);
            }
        }
        if (audioTrackLayout.getVisibility() == View.VISIBLE) {
            dataGroupView.freshKeyframe(time);
        }
        notifyPosition(time);
        // The index is checked before sceneList.get; the scene must hold at least one media.
        if (keyframeHelper != null && this.currentSceneIndex >= 0&& this.currentSceneIndex <this.sceneList.size()) {
            keyframeHelper.V(time, sceneList.get(this.currentSceneIndex).getAllMedia().get(0), getSceneRange(this.currentSceneIndex), this.dragMediaView);
        }
    }

    /**
     * Total length of all scenes; 0 for an empty list.
     */
    private int sumSceneDurations() {
        int size = sceneList.size();
        int total = 0;
        for (int i = 0; i < size; i++) {
            total += TimeUtils.secondsToMs(sceneList.get(i).getDuration());
        }
        return total;
    }

    private void onDeleteClick() {
        int step = editController.W0();
        effectHandler.r0();
        if (step == 1) {
            // Delete scene
            deleteCurrentScene();
        } else if (step == 5) {
            editMenuFragment.onMenuSelected(4);
            menuProvider.S2();
        } else if (step == 10) {
            menuProvider.Q1();
        }else{
            // Delegate to timeline
            int type = dataGroupView.delete();
            // A positive type means an item was deleted; 0 or less changes no menu.
            if (type > 0) {
                if(step == 3 && findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE){
                    if(menuProvider.S1() instanceof AnimPaintFragment){
                        menuProvider.R2();
                    }else {
                        if (menuProvider.H2() == 0) {
                            showMenuFragment(false);
                        }
                    }
                }
                setEditMenuEnabled(false);
                // Reflect deletion into menu/state
                editMenuFragment.onMenuSelected(type);
            }

        }
        // Runs on every path, because any deletion can change the total length.
        updateDuration();
    }

    private void moveToEdge(boolean move) {
        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
        if (dataInfo == null) {
            return;
        }
        editController.w2(dataInfo.getType());
        int[] position;

        if(move){
            // true limits the item to 0..its end; false limits it to its start..totalDuration.
            // position holds the new start, end and the left and right x.
            position = dataGroupView.judgmentCorrect(move, dataGroupView.getIndex(), 0, dataInfo.getTimelineEnd());
        } else {
            position = dataGroupView.judgmentCorrect(move, dataGroupView.getIndex(), dataInfo.getTimelineStart(), totalDuration);
        }

        dataInfo.setTimeLine(position[0], position[1]);
        // Vertical bounds come from the track level. Example: level 2 with a 40 px track gives
        // 80..120.
        dataInfo.setShowRectF(position[2], dataInfo.getLevel() * UiSizeConfig.trackIconSmallHeight, position[3], (dataInfo.getLevel() + 1) * UiSizeConfig.trackIconSmallHeight);
        dataInfo.apply(false);
        setEditorState(dataInfo.getType());
        dataGroupView.invalidate();
        updateSegmentButtons(dataInfo, move);

        // The toast shows when the start is still above 0, or the end still below totalDuration.
        if (move) {
            if (dataInfo.getTimelineStart() > 0) {
                Toast.makeText(PadEditActivity.this, getResources().getString(R.string.vemultitrack_fast_positioning_toast), Toast.LENGTH_LONG).show();
            }
        } else if (dataInfo.getTimelineEnd() < totalDuration) {
            Toast.makeText(PadEditActivity.this, getResources().getString(R.string.vemultitrack_fast_positioning_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns {start, end} of a scene on the timeline, in the units TimeUtils.secondsToMs
     * produces. The index is clamped, so out-of-range values return the first or last scene;
     * sceneList must not be empty. Example: lengths 2000, 3000, 4000 give {2000, 5000} for index 1
     * and {5000, 9000} for index 7.
     */
    final int[] getSceneRange(int sceneIndex) {
        int targetIndex = Math.max(0, Math.min(sceneIndex, sceneList.size() - 1));
        int startTime = 0;
        int endTime;
        for (int i = 0; i < targetIndex; i++) {
            startTime += TimeUtils.secondsToMs(sceneList.get(i).getDuration());
        }
        endTime = startTime + TimeUtils.secondsToMs(sceneList.get(targetIndex).getDuration());
        return new int[]{startTime, endTime};
    }

    private void adjustOverlaysToSize() {
        int playerWidth = playerContainer.getWidth();
        int playerHeight = playerContainer.getHeight();
        for (WordInfo wordInfo : editController.R1()) {
            try {
                Point point = wordInfo.getCaptionObject().getParentSize();
                // Getting a scale from both axes needs the player and the caption's parent to be
                // laid out; sizes of 10 or less skip scaling, but the caption is still re-attached
                // and applied below. Example: parent 540x1080 in a 1080x1920 player gives min(2.0,
                // 1.777) = 1.777.
                if (point != null && point.x > 10 && point.y > 10 && playerWidth > 10 && playerHeight > 10) {
                    float scaleFactor = Math.min(playerWidth * 1.0F / point.x, playerHeight * 1.0F / point.y);
                    wordInfo.getCaptionObject().offSetScale(scaleFactor);
                }
                wordInfo.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
                wordInfo.getCaptionObject().apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        ArrayList<StickerInfo> stickers = editController.H1();
        if (stickers != null && stickers.size() > 0) {
            for (StickerInfo stickerInfo : stickers) {
                stickerInfo.removeListLiteObject(virtualVideo);
                // Copied before setRectOriginal replaces it, so all four edges are computed from
                // the old rectangle.
                RectF rect = new RectF(stickerInfo.getRectOriginal());
                float width = playerWidth;
                float height = playerHeight;
                // Maps each edge from the old parent size to the player size. Example: left 100 in
                // a 500-wide parent with a 1000-wide player becomes 200.
                stickerInfo.setRectOriginal(new RectF(rect.left / stickerInfo.getParentWidth() * width, rect.top / stickerInfo.getParentHeight()
                        * height, rect.right / stickerInfo.getParentWidth() * width, rect.bottom / stickerInfo.getParentHeight() * height));
                // Stores the new size so a later pass divides by the size used here.
                stickerInfo.setParent(width, height);
            }
            new qn(this, stickers, playerWidth, playerHeight).c(virtualVideo);
        }
    }

    private void enterDoodleMode() {
        editController.N2(12);
        editMenuFragment.onMenuSelected(10);
        resetEditorState();

        showEditMenuTitle(getString(R.string.edit_menu_doodle));
        // The graffiti button and background are set only when j1() is empty.
        if(editController.j1().size() <= 0){
            menuProvider.d3(R.id.btn_graffiti);
            editMenuFragment.setGraffitiBackground(true);
        }
    }

    private void showEditMenuTitle(String title) {
        // An empty title shows save-and-exit instead of close.
        if (TextUtils.isEmpty(title)) {
            $(R.id.tv_save_and_exit).setVisibility(View.VISIBLE);
            $(R.id.rb_close).setVisibility(View.GONE);
        } else {
            $(R.id.tv_save_and_exit).setVisibility(View.GONE);
            $(R.id.rb_close).setVisibility(View.VISIBLE);
        }
    }

    private void hideEditViews() {
        if (!isBackPressed) {
            // Latches true once linear_container was visible. It has to be read before that view
            // is hidden below.
            isBackPressed = ($(R.id.linear_container).getVisibility()) == View.VISIBLE;
        }
        $(R.id.drag_media).setVisibility(View.GONE);
        $(R.id.drag_pip).setVisibility(View.GONE);
        $(R.id.linear_container).setVisibility(View.GONE);
    }

    final void enterSceneEdit(boolean byPosition) {
        audioMenuView.setEnabled(true);
        updateRectButtonState(getCurrentScene().getAllMedia().get(0));
        // In full screen only the audio menu and rect button are updated; the scene is not
        // selected.
        if (fullScreen) {
            return;
        }
        if (byPosition) {
            selectSceneAt(resolveCurrentSceneIndex());
            thumbLineGroup.setIndex(currentSceneIndex);
        } else {
            // Keep the cursor inside the selected scene
            int[] range = getSceneRange(currentSceneIndex);
            // Moves the cursor 50 inside the scene so it sits strictly within it. Example: a
            // cursor at 2000 with scene {2000, 5000} is scrolled to 2050.
            if (getCurrentPosition() <= range[0]) {
                scrollToPosition(range[0] + 50);
            } else if (getCurrentPosition() >= range[1]) {
                scrollToPosition(range[1] - 50);
            }
            if (editMenuFragment == null) {
                editMenuFragment = menuProvider.U1();
            }
            menuProvider.E2(true);
            selectedIndex = currentSceneIndex;
        }
        // When a1() is non-null and the cursor is on the last scene, the menus stay disabled apart
        // from bottomMenu2.
        if (editController.a1() != null && currentSceneIndex >= sceneList.size() - 1) {
            editMenuFragment.onMenuSelected(1);
            editMenuFragment.setLastScene(true);
            setEditMenuEnabled(false);
            bottomMenu2.setEnabled(true);
        } else {
            setDragMediaVisible(true);
            editMenuFragment.setLastScene(false);
            editMenuFragment.setCropState(!sceneList.get(currentSceneIndex).getAllMedia().get(0).isShowByRectF());
            editMenuFragment.onMenuSelected(1);
            setEditMenuEnabled(true);
        }
        editController.N2(1);
        showEditMenuTitle(getString(R.string.edit_menu_edit));
        showEditTip();
        // Comes after setEditMenuEnabled so that a motion image keeps editMenuView2 disabled.
        if (getCurrentScene().getAllMedia().get(0).isMotionImage()) {
            editMenuView2.setEnabled(false);
        }
    }

    private void showEditTip() {
        // The tip is shown once per activity instance.
        if (tipShown) {
            return;
        }
        tipShown = true;
        tipText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_in);
        tipText.startAnimation(animation);
        // Message 27 hides the tip again
        uiHandler.removeMessages(27);
        uiHandler.sendEmptyMessageDelayed(27, 3000L);
    }

    private void hideMenuFragment(boolean animated) {
        int menuFragmentId = R.id.ll_menu_fragment;
        if ($(menuFragmentId).getVisibility() == View.GONE) {
            return;
        }
        setTrimMode(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right);
        $(menuFragmentId).startAnimation(animation);
        // The listener is set after startAnimation, before the first frame, so menuProvider.X1()
        // runs when the slide ends.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                PadEditActivity.this.menuProvider.X1();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
    }

    private boolean onTouchCanvas(View v, MotionEvent event) {
        // Only single-finger touches are forwarded; returning false leaves the event unconsumed
        // for other handlers.
        if (event.getPointerCount() == 1) {
            onTouchIntercept(event.getX(), event.getY());
        }
        return false;
    }

    private void enterEffectMode() {
        editController.N2(6);
        editMenuFragment.onMenuSelected(5);
        resetEditorState();
        showEditMenuTitle(getString(R.string.edit_menu_effect));
        // The effects tab and background are set only when Y0() is empty.
        if (editController.Y0().size() <= 0) {
            editMenuFragment.selectMenuTab(R.id.btn_effects);
            editMenuFragment.setEffectBackground(true);
        }
    }
}
