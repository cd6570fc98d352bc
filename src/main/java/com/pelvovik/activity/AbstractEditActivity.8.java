package com.pelvovik.activity;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TripleBoolCallback;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    private RelativeLayout rootLayout;
    private ImageView lockButton;
    private TextView timeText;//当前时间/总时间
    CenterlineView centerlineView;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout bottomLayout;
    private TimelineView timelineView;
    ThumbNailLineGroup thumbNailGroup;
    private ViewGroup smallButtonBar;
    AudioView audioView;
    private AudioLineView audioLineView;
    DataTimeLineView dataTimeLineView;
    private LinearLayout clipMenuLayout;
    DataGroupView dataGroupView;
    private LinearLayout rightLayout;
    LinearLayout bottomLayout2;//轨道容器
    private LinearLayout confirmLayout;
    kn menuController;
    private ImageView leftTrimButton;
    EditMenuFragment editMenuFragment;
    private ImageView rightElongateButton;
    rp paramHandler;
    private ImageView leftMoveButton;
    private ImageView extraButton;
    private tp captionHelper;

    private ImageView leftSplitButton;//左分割按钮
    private ImageView midSplitButton;//中间分割按钮
    private ImageView moveRightButton;//右分割按钮

    private ImageView keyframeButton;//关键帧按钮
    private EditDragMediaView dragMediaView;
    private Transition transition;
    private TextView currentTimeText;

    long lastClickTime;
    int currentIndex;
    private ImageView redoButton;
    private ImageView playButton;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    private final ArrayList<AnimInfo> animInfos;
    private final int constFirst;
    private final int constSecond;
    private final int constThird;
    boolean deluxeMode;
    private int lastLevel;
    int totalDuration;
    private int lastPosition;
    List<Scene> sceneList;
    private String pendingText;
    private boolean hasPlayedNearCurrent;
    private int dataGroupHeight;
    int selectedIndex;
    private boolean exporting;
    private boolean dialogShowing;
    Handler handler;
    private final Runnable refreshRunnable;
    private boolean ignoreClick;

    /**
     * Refreshes the edit buttons for the selected timeline item at a playhead position in ms. The
     * position branches run first; the neighbour-bound check at the end then overrides the
     * left-trim, left-move, right-elongate and extra buttons, so the last assignment wins.
     */
    private void updateButtonStates(int position, TimeDataInfo data2Edit) {
        int start = data2Edit.getTimelineStart();
        int end = data2Edit.getTimelineEnd();
        int type = data2Edit.getType();
        if (position < start) {
            //在timeline的左侧
            clipMenuLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            if (type == 5) {
                CollageInfo info2 = (CollageInfo) data2Edit.getData();
                // Left trim is only offered when something has already been trimmed off the front.
                leftTrimButton.setEnabled(info2.getMediaObject().getTrimStart() != 0.0F);
            } else if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo info = (SoundInfo) data2Edit.getData();
                leftTrimButton.setEnabled(info.getTrimStart() != 0);
            }
        } else if (position > end) {//在timeline的右侧
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);

            if (type == 5) {
                CollageInfo info2 = (CollageInfo) data2Edit.getData();
                if (info2.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {//视频
                    // The button stays enabled unless trimEnd already sits at the source's
                    // intrinsic duration, within a tolerance of -0.002/+0.001 that absorbs float
                    // rounding. With a duration of 10.0, a trimEnd of 9.999 disables it and 9.99
                    // enables it. Non-video type 5 media leave the button unchanged.
                    rightElongateButton.setEnabled(!(info2.getMediaObject().getTrimEnd() >= info2.getMediaObject().getIntrinsicDuration() - 0.002) || !(info2.getMediaObject().getTrimEnd() <= info2.getMediaObject().getIntrinsicDuration() + 0.001));
                }
            } else if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo info = (SoundInfo) data2Edit.getData();
                // trimEnd is compared against intrinsicDuration * 1000, so the two are in
                // different units (ms against seconds). A duration of 3.5 gives 3500, and a
                // trimEnd of 3500 or more disables elongation.
                rightElongateButton.setEnabled(!(info.getTrimEnd() >= info.getIntrinsicDuration() * 1000.0F));
            }
        } else if (position == start || position == end) {//在timeline的位置等于start和end
            leftSplitButton.setEnabled(false);
            midSplitButton.setEnabled(false);
            moveRightButton.setEnabled(false);
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        } else if (position < start + 100) {//在start+100左侧
            leftSplitButton.setEnabled(true);
            midSplitButton.setEnabled(false);
            moveRightButton.setEnabled(false);
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        } else if (position > end - 100) {//在end-100右侧
            leftSplitButton.setEnabled(false);
            midSplitButton.setEnabled(false);
            moveRightButton.setEnabled(true);
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        } else {
            leftSplitButton.setEnabled(true);
            midSplitButton.setEnabled(true);
            moveRightButton.setEnabled(true);
            clipMenuLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        }


        // Enable the buttons only within the bounds of the neighbouring items
        int[] near = dataGroupView.getNear(dataGroupView.getIndex(), totalDuration);
        if (position >= near[0]) {
            leftTrimButton.setEnabled(true);
            leftMoveButton.setEnabled(true);

            if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo info = (SoundInfo) data2Edit.getData();
                // The trim-based rule is re-applied only for sound items that carry music. Other
                // items keep the plain enable from the line above.
                if (info.getMusic() != null)
                    leftTrimButton.setEnabled(info.getTrimStart() != 0);
            }
        } else {
            leftTrimButton.setEnabled(false);
            leftMoveButton.setEnabled(false);
        }

        if (position <= near[1]) {
            rightElongateButton.setEnabled(true);
            extraButton.setEnabled(true);

            if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo info = (SoundInfo) data2Edit.getData();
                if (info.getMusic() != null)
                    rightElongateButton.setEnabled(!(info.getTrimEnd() >= info.getIntrinsicDuration() * 1000.0F));
            }
        } else {
            rightElongateButton.setEnabled(false);
            extraButton.setEnabled(false);
        }
    }

    /**
     * 设置数据轨道相关控件
     */
    private void initViews() {
        thumbScrollView = (ThumbHorizontalScrollView) $(R.id.hsv_timeline);
        bottomLayout = (LinearLayout) $(R.id.rl_timeline);
        timelineView = (TimelineView) $(R.id.timeline);

        centerlineView = (CenterlineView) $(R.id.center_line);

        thumbNailGroup = (ThumbNailLineGroup) $(R.id.thumbnail);
        dataTimeLineView = (DataTimeLineView) $(R.id.dataline);
        dataGroupView = (DataGroupView) $(R.id.data_group);
        dataGroupView.setBtnKeyframe(keyframeButton);
        int keyframeAddIcon = R.drawable.ic_keyframe_add;
        int keyframeDeleteIcon = R.drawable.ic_keyframe_delete;
        dataGroupView.setKeyFrame(keyframeAddIcon, keyframeDeleteIcon);
        if (deluxeMode) {
            bottomLayout2.setVisibility(View.GONE);
        }
        audioView.setParamHandler(paramHandler);
        audioLineView.setParamHandler(paramHandler);
        dataTimeLineView.setParamHandler(paramHandler);
        // The last position is reset before the first width calculation, so the timeline starts
        // sized to the total duration.
        lastPosition = 0;
        updateTimelineWidth(totalDuration);
        dataTimeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void onClick() {
                showMenuFragment();
            }

            @Override
            public void onClickPIP(TimeDataInfo data2Edit) {
                Log.e(tag, "onClickPIP: " + data2Edit);
                // Every PIP tap re-arms click handling, whichever mode is active.
                ignoreClick = false;
                if (deluxeMode) {
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    onClickMenu($(R.id.rb_pip));
                    onTimeLineSelected(data2Edit);
                } else {
                    // An open menu fragment is closed before switching, and the edit menu fragment
                    // is created lazily on first use.
                    if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE)
                        closeMenuFragment();

                    if (editMenuFragment == null)
                        editMenuFragment = menuController.U1();

                    int type = data2Edit.getType();
                    // The item is selected before the menu bar is hidden and playback paused, so
                    // the menu chosen below sees the new selection.
                    onTimeLineSelected(data2Edit);
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    menuController.E2(true);
                    captionHelper.r0();
                    lastClickTime = 0L;
                    if (!deluxeMode) {
                        animateMenuHeight(false);
                    } else {
                        bottomLayout2.setVisibility(View.VISIBLE);
                    }
                    dragMediaView.setVisibility(View.GONE);
                    $(R.id.drag_pip).setVisibility(View.GONE);
                    if (type == 3 || type == 31 || type == 3002 || type == 3001 || type == 30) {
                        // Type 31 stickers with sticker type 1 go to the effect mode instead of
                        // the sticker menu.
                        if (type == 31 && ((StickerInfo) data2Edit.getData()).getStickerType() == 1) {
                            enterEffectMode();
                        } else {
                            showStickerMenu();
                        }
                    } else if (type == 7) {
                        showFilterMenu();
                    } else if (type == 35) {
                        showFilterMenu();
                    } else if (type == 6) {
                        enterEffectMode();
                    } else if (type == 4 || type == 32 || type == 33 || type == 34 || type == 300) {
                        openAudioMenu();
                    } else if (type == 5) {
                        showPipMenu();
                    } else if (type == 9 || type == 999) {
                        showMosaicMenu();
                    } else if (type == 12) {
                        enterDoodleMode();
                    } else if (type == 16) {
                        paramHandler.N2(16);
                        editMenuFragment.onMenuSelected(12);
                        refreshTimeline();
                    }
                    // Starts the data group on the tapped item only after its menu has been
                    // chosen.
                    dataGroupView.start(paramHandler, data2Edit);
                }
                // Runs in both modes so the tapped item is always marked as selected.
                dataGroupView.setSelectId(data2Edit.getId());
            }
        });

        thumbNailGroup.setBtnKeyframe(keyframeButton);
        thumbNailGroup.setKeyFrame(keyframeAddIcon, keyframeDeleteIcon);
        thumbNailGroup.setSceneList(sceneList);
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
                AbstractEditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PositionListener listener) {
                AbstractEditActivity.this.unregisterPositionListener(listener);
            }
        });
        centerlineView.setListener(() -> onExportClick2());
        thumbScrollView.setScrollViewListener(new TripleBoolCallback() {
            int lastScrollX = 0;
            @Override
            public void onScroll(int scrollX, boolean isMe, boolean isEnd) {
                // Repeated events with an unchanged X are dropped, but an end event always passes
                // so the final position is handled. lastScrollX is updated before the
                // dialogShowing check, so events ignored while that flag is false still count as
                // seen.
                if (lastScrollX == scrollX && !isEnd)
                    return;
                lastScrollX = scrollX;
                if (!dialogShowing)
                    return;
                // A user-driven scroll locks touch and pauses playback. Programmatic scrolls only
                // report to the analyzer.
                if (isMe) {
                    setTouchEnabled(false);
                    onVideoPause();
                } else {
                    AnalyzerManager.getInstance().seekScroll(isEnd);
                }

                int timeMs = thumbScrollView.getProgress();//当前拖动的进度

                // hasPlayedNearCurrent is consumed here: while it is set, exactly one scroll event
                // skips seeking and then clears it.
                if (!isPlaying() && !hasPlayedNearCurrent) {
                    if (handler != null) {
                        // Any pending refresh is cancelled first so only the latest one runs. On
                        // the final scroll event the refresh is deferred by 50 ms after the seek;
                        // during the drag it runs straight after each seek.
                        handler.removeCallbacks(refreshRunnable);
                    }

                    if (isEnd) {
                        if (handler != null) {
                            handler.postDelayed(refreshRunnable, 50L);
                        }
                        seekTo(timeMs);
                    } else {
                        seekTo(timeMs);
                        refreshPreview();
                    }

                    reloadThumbnails(isEnd);
                } else hasPlayedNearCurrent = false;
                // The position display follows the scroll only while paused; during playback the
                // player drives it.
                if (!isPlaying()) {
                    updateSeekPosition(timeMs);
                }

                if (paramHandler.W0() == 1) {
                    if (paramHandler.a1() == null || (currentIndex < sceneList.size() - 1)) {
                        updateSplitButtons();
                    }
                } else {
                    onTimeLineSelected(dataGroupView.getCurrentData());
                }
            }
        });

        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onVideoPause();
                showMenuFragment();
                return false;
            }
        });

        ((EditZoomRelativeLayout) $(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            TimeDataInfo zoomData;
            int startPosition = 0;
            float startScale = 1.0F;

            @Override
            public void onDown() {
                onVideoPause();
                // Scale and position are captured at gesture start so that onZoom scales relative
                // to them instead of compounding on every event. The view is re-seeked to the same
                // time afterwards.
                startScale = UiSizeConfig.scale;
                startPosition = getCurrentPosition();
                if (deluxeMode)
                    handleDataClick(-1, 0, -1);

                zoomData = dataGroupView.getCurrentData();
            }

            @Override
            public void onZoom(double scale) {
                // Scale is clamped to the range 0.1 - 15
                UiSizeConfig.setScale(Math.max(0.1F, Math.min(15.0F, (float) (startScale * scale))));
                thumbNailGroup.zoomChange();

                updateTimelineWidth(totalDuration);
                seekAndRefresh(startPosition);
                refreshAndStart(false);
                // Re-applies the selection captured in onDown after the timeline has been rebuilt.
                if (!deluxeMode && zoomData != null) {
                    dataGroupView.setSelectId(zoomData.getId());
                }
            }

            @Override
            public void onUp() {
                thumbNailGroup.sortEnd();
                if (paramHandler.W0() != 8)
                    thumbNailGroup.setHideHandle(false);
            }

            @Override
            public void onSingleDown() {
                handleDataClick(-1, 0, -1);
            }
        });
        thumbNailGroup.setListener(new ThumbListener(this));

        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {

            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public int getDuration() {
                return totalDuration;
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public int getXiaoBtnH() {
                return smallButtonBar.getHeight();
            }

            @Override
            public void maxLevel(boolean isMax) {
                centerlineView.setLevel(isMax);
            }

            @Override
            public void changeWidth(int width) {//ms
                // Width in px = ceil(seconds / scale * trackIconWidth) plus one screen width. For
                // example, 5000 ms at scale 1 with trackIconWidth 100 on a 1080 px screen gives
                // 500 + 1080 = 1580.
                int width2 = (int) Math.ceil(TimeUtils.toSeconds(width) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth) + CoreUtils.getMetrics(AbstractEditActivity.this).widthPixels;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout2.getLayoutParams();
                layoutParams.width = width2;
                bottomLayout2.setLayoutParams(layoutParams);
            }

            @Override
            public void onSeekTo(int timeMs, boolean isMe) {
                if (isMe) {
                    seekAndRefresh(timeMs);
                } else {
                    seekTo(timeMs);
                }
                reloadThumbnails(true);
            }

            @Override
            public void onMaxTime(int timeMs) {
                // The reported maximum time replaces the stored last position and resizes the
                // timeline to it.
                lastPosition = timeMs;
                updateTimelineWidth(timeMs);
            }

            @Override
            public void onFastMove() {
                // This is the inverse of the width formula. A scrollX of 250 with trackIconWidth
                // 100 and scale 2 gives 5 s, shown as 5000 ms.
                int time = TimeUtils.toMillis(thumbScrollView.getScrollX() * 1.0F / UiSizeConfig.trackIconWidth * UiSizeConfig.scale);
                String s = getTime(time) + "/" + getTime(totalDuration);
                timeText.setText(s);
            }

            @Override
            public void onChangeLevel() {
                if (paramHandler.W0() == 5) {
                    paramHandler.s0(getCurrentPosition());
                }
                videoView.refresh();
            }

            @Override
            public void onIndex(int index, int startX, int endX) {
                ignoreClick = false;
                handleDataClick(index, startX, endX);
                if (editMenuFragment != null)
                    editMenuFragment.onGetPosition(getCurrentPosition());
            }

            @Override
            public void setIndex(int index) {
                // Only index -1 triggers this call; other indices are ignored here.
                if (index == -1) {
                    captionHelper.r0();
                }
            }

            @Override
            public void onUp(int timeMs) {
                int type = paramHandler.W0();
                // Set on every finger-up, before any early return below.
                exporting = true;
                int timeMs2 = getCurrentPosition();
                updateSeekPosition(timeMs2);
                // A negative timeMs skips the per-type handling and only refreshes the split
                // buttons or the selection.
                if (timeMs >= 0) {
                    if (type == 3) {
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        if (data != null && data.getType() == 30) {
                            captionHelper.onGetPosition(getCurrentPosition());
                        }
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 4) {
                        applyEffectChange(false, timeMs);
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 12) {
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 5) {
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 16) {
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else if (type == 6 || type == 7) {
                        // A FilterInfo must refresh its config before its pip is pushed to the
                        // video. An ExtEffectInfo is pushed as is. Any other pip is left untouched
                        // before the item is reselected.
                        IPip filterInfo = getPip();
                        if (filterInfo instanceof FilterInfo) {
                            ((FilterInfo) filterInfo).updateConfig();
                            virtualVideo.updatePip(filterInfo.getPip(), true);
                        } else if (filterInfo instanceof ExtEffectInfo) {
                            virtualVideo.updatePip((ExtEffectInfo) filterInfo, true);
                        }
                        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                        onTimeLineSelected(data);
                        return;
                    } else {
                        // Types without their own branch hand the release time to the parameter
                        // handler and then fall through to the button or selection refresh.
                        paramHandler.s0(timeMs);
                    }
                }

                if (paramHandler.W0() == 1) {
                    updateSplitButtons();
                } else {
                    onTimeLineSelected(dataGroupView.getCurrentData());
                }
            }

            @Override
            public void saveDraft(int time) {
                saveDraftAt(time);
            }

            @Override
            public void saveStep(int step) {
                paramHandler.w2(step);
            }

            @Override
            public void onChangeTrim(boolean isEnd) {
                dataTimeLineView.invalidate();
            }

            @Override
            public void onHandle(boolean isReverse) {
            }

            @Override
            public void onEdit(TimeDataInfo data) {
                // A null item is ignored. Types other than the four below do nothing.
                if (data == null) {
                    return;
                }
                int type = data.getType();
                if (type == 30) {
                    menuController.Y2(true);
                } else if (type == 31) {
                    menuController.W2();
                } else if (type == 3002) {
                    menuController.Y2(true);
                } else if (type == 3001) {
                    menuController.X2(false);
                }

            }
        });
    }

}
