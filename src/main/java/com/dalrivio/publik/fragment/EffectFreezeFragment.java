/*
 * Drives the freeze-frame editing panel, which has a scrollable thumbnail timeline, a horizontal
 * catalogue of downloadable effects and a list of freezes already placed. The catalogue comes from
 * EffectSortLoader. Its results reach the UI thread through the Handler built in initHandler, are
 * merged with locally stored effects, and are then shown in the data adapter. Confirming a
 * catalogue pick with a positive duration inserts a freeze into newEffectInfos at the playhead,
 * pushes later freezes back, lengthens videoDuration and redraws the timeline and list; deleting a
 * freeze reverses that shift. Scroll and touch listeners on the timeline, plus an editor listener
 * on the host player, keep the player position, time label and selected freeze in step. onAttach
 * must run before onCreateView, because view setup reads the host references and arguments it
 * stores.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TimelineData;
import com.dalrivio.publik.adapter.EffectsAdapter;
import com.dalrivio.publik.adapter.EffectsDataAdapter;
import com.dalrivio.publik.data.loader.EffectSortLoader;
import com.dalrivio.publik.data.EffectRepository;
import com.dalrivio.publik.listener.EditorHost;
import com.dalrivio.publik.listener.EffectEditListener;
import com.dalrivio.publik.listener.PlaybackTimeSource;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.model.EffectItem;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.model.TimelineEffect;
import com.dalrivio.publik.ui.ParallaxRecyclerView;
import com.dalrivio.publik.ui.ProgressCallback;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.pelvovik.manager.EffectManager;
import com.dalrivio.publik.utils.ScrollProgressHandler;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.dalrivio.publik.widgets.TimelineListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 定格的编辑界面
 */
public class EffectFreezeFragment extends BaseFragment {
    /**
     * Message codes for the Handler built in initHandler: msgEffectsLoaded carries the fetched
     * catalogue, msgEffectsApplied shows it, msgPreviewDone ends a preview, msgEffectDeleted
     * refreshes after a removal, and msgSceneRefresh reloads the timeline thumbnails.
     */
    private final int msgEffectsLoaded = 1565;
    private final int msgEffectsApplied = 1566;
    private final int msgPreviewDone = 1567;
    private final int msgEffectDeleted = 1568;
    private final int msgSceneRefresh = 1569;

    /**
     * Host player, set in onAttach only when the activity implements this interface; initData
     * cancels through editListener when it is null, but most other methods call it without a null
     * check.
     */
    private com.dalrivio.publik.EditorHost player;
    private String typeUrl;
    private String musicUrl;
    /**
     * Timeline length in milliseconds, taken from the player in initData and setupTimeline, raised
     * by applyTimelineEffect, lowered by removeEffectAt, and used as the divisor in timeToPixels.
     */
    private int videoDuration;
    /**
     * Gates onAutoScroll: false while playing or during a touch, so the effect-type list cannot
     * move the playhead, and true again after a pause or 100 ms after a touch ends.
     */
    private boolean scrollEnabled = true;
    private boolean allowEdit = true;
    /**
     * Read by initRunnable to open in add mode (setMode(2)) instead of the default mode; a failed
     * checkPositionValid clears it.
     */
    private boolean isListEmpty;
    private boolean isDragging;
    /**
     * Enables the range-update branch of finishEditing and the live range stretch in seekTimeline;
     * selectEffect clears it.
     */
    private boolean isEditing;
    /**
     * True between onEditorReady and the next onEditorChange or onEditorDone; while it is set,
     * finishEditing ends the pending range at the full duration instead of at the playhead.
     */
    private boolean isSeeking;
    /**
     * Resource string compared with an effect's type; onSureClick and previewEffect ignore effects
     * whose type equals it.
     */
    private String effectTimeType;
    private int selectedIndex = -1;
    /**
     * Catalogue item the user has picked; the data adapter treats an item as selected when its URL
     * matches this one.
     */
    private EffectItem selectedEffect;
    /**
     * Range being created or edited; most edit paths check it for null, and finishEditing clears
     * it.
     */
    private TimelineEffect pendingEffect;
    private int currentTime;
    /**
     * Last index returned by getIndexByTime, so the effect-type list is scrolled only when the
     * index under the playhead changes.
     */
    private int lastPosition;
    private Handler handler;
    private EffectEditListener editListener;
    private EditorHost editorHost;
    private EffectCallback effectCallback;
    private SceneProvider sceneProvider;
    /**
     * hashCode of the selected freeze's EffectInfo, or -1 for none; findSelectedIndex and
     * updateSelectionAt compare adapter items against it.
     */
    private int selectedItemHash = -1;
    /**
     * When positive, onScrollEnd seeks to this time once instead of the scroll position, then
     * resets it to 0.
     */
    private int pendingSeekMs;
    /**
     * Set when a freeze is added or removed, so the next onEditorDone rebuilds the timeline for
     * the new length.
     */
    private boolean needsSeek;
    @Deprecated
    private ArrayList<TimelineEffect> effectItems = new ArrayList<>();
    @Deprecated
    private ArrayList<EffectInfo> savedEffectInfos;
    /**
     * Freezes shown in the effect list and on the timeline; applyTimelineEffect and removeEffectAt
     * shift their times in place.
     */
    private ArrayList<EffectInfo> newEffectInfos = new ArrayList<>();
    /**
     * Snapshots taken in resetEffectLists; onBackPressed and confirmSave compare the live lists
     * against them to detect unsaved changes.
     */
    private ArrayList<EffectInfo> originalEffectInfos = new ArrayList<>();
    private ArrayList<EffectInfo> originalNewEffectInfos = new ArrayList<>();
    /**
     * Catalogue received through msgEffectsLoaded; refreshDownloadStates fills in local data on
     * these same objects before they are shown.
     */
    private ArrayList<EffectItem> loadedEffects;

    private EffectSortLoader sortLoader;

    private TimelineHorizontalScrollView timelineScroll;
    private OSDThumbNailLines thumbNailLines;
    private LinearLayout timeLayout;
    private TextView totalDurationText;
    private TextView addProgressText;
    private ImageView fastStartButton;
    private ImageView fastEndButton;
    private ImageView playButton;

    private LinearLayout menuLayout;
    private LinearLayout addLayout;
    private RelativeLayout toolBar;

    private ExtButton editItemButton;
    private ExtButton addItemButton;
    private ExtButton delItemButton;

    private ParallaxRecyclerView dataRecycler;
    private EffectsDataAdapter dataAdapter;

    private RecyclerView effectTypeRecycler;
    private EffectsAdapter effectsAdapter;
    private ScrollProgressHandler autoScroller;
    private TextView titleText;

    /**
     * Packs the arguments into a Bundle; onAttach reads back the type URL and sound name.
     */
    public static EffectFreezeFragment newInstance(String typeUrl, String soundName,
                                                   boolean goneBottomMenu, boolean smallFunction) {
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUrl);
        args.putString("param_url", soundName);
        args.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        args.putBoolean("Small_function", smallFunction);
        EffectFreezeFragment fragment = new EffectFreezeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast to EditorHost throws ClassCastException if the host activity does not implement
        // it; player, by contrast, stays null in that case.
        this.context = getContext();
        this.editorHost = (EditorHost) context;
        this.sceneProvider = (SceneProvider) getActivity();
        if (getActivity() instanceof com.dalrivio.publik.EditorHost) {
            player = (com.dalrivio.publik.EditorHost) getActivity();
        }

        Bundle args = getArguments();
        String url = args.getString("param_type_url");
        // A blank type URL becomes null, and any other value is trimmed before it reaches
        // EffectSortLoader.
        typeUrl = TextUtils.isEmpty(url) ? null : url.trim();
        musicUrl = args.getString("param_url");
        effectTimeType = getString(R.string.effcet_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing visibleFlag makes getSeekPosition use the player position until the timeline
        // reports its first scroll end.
        visibleFlag = false;
        selectedItemHash = 0;
        selectedEffect = null;
        // initViews must run before initData, because initData attaches adapters and listeners to
        // the views found here.
        rootView = inflater.inflate(R.layout.vepub_fragment_effects, container, false);
        fragmentName = "EffectFreezeFragment";
        initViews();
        initData();
        hideTitleIfEmpty();

        if (smallFunction) {
            playButton.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is filled before initRunnable is posted; removing the callback first keeps a
        // second onViewCreated from queueing it twice.
        refreshEffectList();
        handler.removeCallbacks(initRunnable);
        handler.post(initRunnable);
    }

    private void initViews() {
        menuLayout = (LinearLayout) findView(R.id.ll_menu);
        addLayout = (LinearLayout) findView(R.id.ll_add);
        toolBar = (RelativeLayout) findView(R.id.tmpBar);
        effectTypeRecycler = (RecyclerView) findView(R.id.recyclerView);

        titleText = (TextView) findView(R.id.tvTitle);
        titleText.setText(R.string.dingge);
        TextView tabTitle = (TextView) findView(R.id.tvEffectTitle);
        tabTitle.setText(R.string.dingge);

        addProgressText = (TextView) findView(R.id.tvAddProgress);
        timeLayout = (LinearLayout) findView(R.id.llTime);
        totalDurationText = (TextView) findView(R.id.tv_total_duration);
        fastStartButton = (ImageView) findView(R.id.btn_fast_start);
        fastEndButton = (ImageView) findView(R.id.btn_fast_end);
        timelineScroll = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        thumbNailLines = (OSDThumbNailLines) findView(R.id.subline_view);
        thumbNailLines.setMoveItem(false);
        playButton = (ImageView) findView(R.id.ivPlayerState);

        editItemButton = (ExtButton) findView(R.id.btn_edit_item);
        addItemButton = (ExtButton) findView(R.id.btn_add_item);
        delItemButton = (ExtButton) findView(R.id.btn_del_item);

        findView(R.id.rv_sort).setVisibility(View.GONE);
        dataRecycler = (ParallaxRecyclerView) findView(R.id.rv_data);

        timelineScroll.addScrollListener(timelineListener);
        timelineScroll.setViewTouchListener(viewTouchListener);

        thumbNailLines.setScrollView(timelineScroll);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setNeedOverall(true);
        // onProgress tracks a drag on a timeline item and moves the playhead with it; onStart
        // commits the last reported range to the saved lists and reselects.
        thumbNailLines.setSubtitleThumbNailListener(new ProgressCallback() {
            int curStart;
            int curEnd;
            int prevStart;
            int pressIndex;
            boolean moved;
            boolean pendingReset = false;

            @Override
            public void onProgress(int index, int startTime,
                                    int endTime) {
                timeLayout.setVisibility(View.GONE);
                prevStart = curStart;
                curStart = startTime;
                curEnd = endTime;
                moved = false;
                pressIndex = index;
                if (player != null) {
                    isDragging = true;
                    // moved is true only when getPressedThumb returns something other than 1 or 2;
                    // only then are the direction arrows shown and hidden.
                    moved = thumbNailLines.getPressedThumb() != 2
                            && thumbNailLines.getPressedThumb() != 1;
                    int progress = timelineScroll.getProgress();
                    player.seekTo(progress);
                    updateTimeDisplay(progress);
                }

                if (moved) {
                    // The arrow follows the change from the previous report: a start going from
                    // 2000 to 2400 shows the right arrow, and 2400 back to 2000 shows the left
                    // one.
                    if (startTime > prevStart) {
                        findView(R.id.arrow_left).setVisibility(View.GONE);
                        findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (startTime < prevStart) {
                        findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        findView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onStart() {
                timeLayout.setVisibility(View.VISIBLE);
                isDragging = false;
                if (moved) {
                    player.seekTo(timelineScroll.getProgress());
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
                isDragging = false;

                // The index found in savedEffectInfos is used on effectItems, so the two lists
                // must stay in the same order.
                int savedIndex = findSavedIndex(pressIndex);
                int time = player.getCurrentPosition();
                if (savedIndex >= 0) {
                    TimelineEffect item = effectItems.get(savedIndex);
                    if (item != null) {
                        item.setStart(TimeUtils.toSeconds(curStart));
                        item.setEnd(TimeUtils.toSeconds(curEnd));
                        effectItems.set(savedIndex, item);
                        // Rebuilding savedEffectInfos from effectItems is what carries the new
                        // range to the host through setEffectList.
                        syncSavedEffects(false);
                        editorHost.setEffectList(savedEffectInfos);
                        float sec = MiscUtils.ms2s(time);
                        // If the playhead lies outside the committed range, no item is selected;
                        // for a range of 2 s to 5 s and a playhead at 6000 ms, 6.0 > 5 gives -1.
                        if (item.getStart() > sec || sec > item.getEnd()) {
                            savedIndex = -1;
                        }
                    }
                }
                updateEffectAdapter(savedIndex);
                pressIndex = 0;
                pendingReset = false;
                if (savedIndex >= 0) {
                    updateSelectionAt(time, savedIndex);
                } else {
                    clearSelection();
                }
            }

            @Override
            public void onFinish() {
                pausePlayback();
            }
        });

        playButton.setOnClickListener(this::onPlayClick);
        editItemButton.setOnClickListener(this::onEditClick);
        addItemButton.setOnClickListener(this::onAddClick);
        delItemButton.setOnClickListener(this::onDeleteClick);

        if (goneBottomMenu) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }

        findView(R.id.btnLeft).setOnClickListener(this::onBackClick);
        findView(R.id.ivEffectCancel).setOnClickListener(this::onCancelClick);
        findView(R.id.ivEffectSure).setOnClickListener(this::onSureClick);
        findView(R.id.btnRight).setOnClickListener(this::onRightClick);
        // The player is used without a null check here, so initViews requires the host to
        // implement the player interface.
        totalDurationText.setText(TimeFormatUtils.format(player.getDuration(), true, true));
        fastStartButton.setOnClickListener(this::onFastStartClick);
        fastEndButton.setOnClickListener(this::onFastEndClick);
    }

    private void onPlayClick(View v) {
        togglePlayback();
    }

    private void onEditClick(View v) {
        deleteLastEffect();
    }

    private void onAddClick(View v) {
        handleAddAction();
    }

    private void onDeleteClick(View v) {
        removeEffectAt(selectedIndex);
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    private void onCancelClick(View v) {
        showCancelDialog();
    }

    private void onSureClick(View v) {
        // Confirms the catalogue pick: a pick with a positive duration becomes a freeze, one
        // without becomes a pending range, and either way the player returns to currentTime.
        if (selectedEffect == null) {
            showToast(getString(R.string.toast_effects));
            return;
        }
        pausePlayback();
        player.seekTo(currentTime);
        int time = currentTime;
        // Positions near the end are refused; for a 10000 ms video the limit is 9990, min(499,
        // 500) gives 499, so any time above 9491 is rejected.
        int limit = player.getDuration() - 10;
        if (time > limit - Math.min(limit / 20, 500)) {
            showToastRes(R.string.addeffects_video_between_failed);
            return;
        }

        if (handler != null) {
            // Drops every queued message, including a running preview timer, before the new effect
            // is applied.
            handler.removeCallbacksAndMessages(null);
        }

        if (!effectTimeType.equals(selectedEffect.getType())) {
            // A filter id of 0 means the effect has not been registered yet, so only the download
            // notice is shown.
            if (EffectManager.getInstance().getFilterId(selectedEffect.getId()) != 0) {
                if (selectedEffect.getDuration() > 0) {
                    applyTimelineEffect(selectedEffect);
                    selectedEffect = null;
                    // The scene thumbnails are reloaded one second later, once the player has
                    // taken in the inserted freeze.
                    handler.removeMessages(msgSceneRefresh);
                    handler.sendEmptyMessageDelayed(msgSceneRefresh, 1000);
                } else {
                    addPendingEffect(selectedEffect);
                }
            } else {
                showToast(getString(R.string.dialog_download_ing));
            }
        }
        player.seekTo(currentTime);
    }

    private void onRightClick(View v) {
        // With nothing pending, the panel is confirmed through editListener; otherwise the pending
        // range is finished first.
        if (pendingEffect == null) {
            editListener.onConfirm();
            player.seekTo(player.getCurrentPosition());
        } else {
            finishEditing();
        }
    }

    private void onFastStartClick(View v) {
        if (player.isPlaying()) {
            player.pause();
        }
        // Jumps 50 ms in from the start; onFastEndClick likewise stops 50 ms before videoDuration.
        scrollTimelineTo(timeToPixels(50));
        updateProgressUi(50, false);
    }

    private void onFastEndClick(View v) {
        if (player.isPlaying()) {
            player.pause();
        }
        scrollTimelineTo(timeToPixels(videoDuration - 50));
        updateProgressUi(videoDuration - 50, false);
    }

    private void initData() {
        // Everything here needs the player; without one the edit is cancelled at once.
        if (player != null) {
            player.addEditorListener(playerListener);
            videoDuration = player.getDuration();
            setupTimeline();
            initHandler();
            resetEffectLists();
            rebuildItemsFromSaved();
            thumbNailLines.setEnableAnim(false);

            sortLoader = new EffectSortLoader(new EffectSortLoader.SortLoadCallback() {
                @Override
                public void onSortLoaded(ArrayList<ISortApi> list) {
                    // Only the first sort whose name the adapter accepts as a freeze type has its
                    // effects loaded; an empty or null result loads nothing.
                    if (list == null || list.size() <= 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        ISortApi sort = list.get(i);
                        if (EffectsDataAdapter.isFreezeType(sort.getName())) {
                            sortLoader.loadEffects(sort.getId(), sort.getName());
                            break;
                        }
                    }
                }

                @Override
                public void onDataLoaded(List list, String sortId) {
                    DialogToastHelper.dismissDialog();
                    if (handler != null) {
                        handler.removeMessages(msgEffectsLoaded);
                        // Results go through the Handler so the adapter is updated on the UI
                        // thread, and an older undelivered result is dropped first.
                        handler.obtainMessage(msgEffectsLoaded, list).sendToTarget();
                    }
                }

                @Override
                public void onListLoaded(List list) {
                }

                @Override
                public void onFailed() {
                    DialogToastHelper.dismissDialog();
                }
            }, typeUrl, musicUrl, "specialeffects");

            // The data adapter lists the catalogue, and its callback reads selection, player and
            // time state from this fragment.
            dataAdapter = new EffectsDataAdapter(getContext());
            dataRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            dataRecycler.setAdapter(dataAdapter);
            dataAdapter.setCheckable(true);
            dataAdapter.setCallback(new EffectsDataAdapter.Callback() {
                @Override
                public VirtualVideoView getPlayerView() {
                    return editorHost.getPlayerView();
                }

                @Override
                public boolean isSelected(EffectItem effect) {
                    // Selection is by URL, so two catalogue entries with the same URL count as
                    // one.
                    return selectedEffect != null &&
                            TextUtils.equals(effect.getUrl(), selectedEffect.getUrl());
                }

                @Override
                public VirtualVideo getVirtualVideo() {
                    return editorHost.getVirtualVideo();
                }

                @Override
                public int getCurrentPosition() {
                    // Besides returning the position, this caches it in currentTime, which
                    // previewEffect and onSureClick later seek back to.
                    currentTime = player.getCurrentPosition();
                    return currentTime;
                }

                @Override
                public void onItemClick(EffectItem effect) {
                    // A second tap on the selected item stops the preview, resumes playback from
                    // currentTime and clears the pick; any other tap selects and previews it.
                    if (isSelected(effect)) {
                        dataAdapter.clearChecked();
                        editListener.onStopPreview(currentTime);
                        player.start();
                        selectedEffect = null;
                    } else {
                        selectedEffect = effect;
                        previewEffect(effect);
                    }
                }
            });
            sortLoader.loadSorts();

            effectsAdapter = new EffectsAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            effectTypeRecycler.setLayoutManager(layoutManager);
            effectTypeRecycler.setAdapter(effectsAdapter);
            // Maps the effect-type list's scroll to a time and calls onAutoScroll with it;
            // detached in onDestroyView.
            autoScroller = new ScrollProgressHandler(effectTypeRecycler, layoutManager, effectsAdapter,
                    this::onAutoScroll);
            autoScroller.attach();
            effectsAdapter.setOnItemClickListener(this::selectEffect);

            pausePlayback();
            if (allowEdit) {
                // Add mode is opened only when editing is allowed and both saved and new lists are
                // empty.
                isListEmpty = savedEffectInfos.size() > 0 || newEffectInfos.size() > 0 ? false : true;
            } else {
                isListEmpty = false;
            }
            // Posted so the timeline is laid out before it is scrolled to the player position.
            timelineScroll.post(this::refreshPlayhead);
        } else {
            editListener.onCancel();
        }
    }

    /**
     * Ignored while playing or touching (scrollEnabled false), so the list cannot fight the
     * playhead.
     */
    private void onAutoScroll(int position) {
        if (scrollEnabled) {
            if (player != null) {
                player.seekTo(position);
            }
            seekTimeline(position, true);
        }
    }

    /**
     * Selects a placed freeze from the effect list: enters mode 1, seeks just inside its range if
     * the playhead is outside, and highlights it on the timeline.
     */
    private void selectEffect(int index, EffectInfo data) {
        selectedIndex = index;
        isEditing = false;
        setMode(1);
        pausePlayback();
        selectedItemHash = data.hashCode();

        int time = player.getCurrentPosition();
        // Seeks 10 ms inside the range; with a start of 4 s and the playhead at 3000 ms the player
        // goes to 4010 ms.
        if (TimeUtils.toMs(data.getStartTime()) > time) {
            time = TimeUtils.toMs(data.getStartTime()) + 10;
            player.seekTo(time);
            seekToPosition(time);
        } else if (TimeUtils.toMs(data.getEndTime()) < time) {
            time = TimeUtils.toMs(data.getEndTime()) - 10;
            player.seekTo(time);
            seekToPosition(time);
        }

        EffectsTag tag = (EffectsTag) data.getTag();
        int nId = tag.getNId();
        // pendingEffect gets a copy of the range with colour 0 and the same nId as the timeline
        // item.
        TimelineEffect temp = new TimelineEffect(data.getFilterId(), tag.getUrl(),
                data.getStartTime(), data.getEndTime(), 0, nId);
        pendingEffect = temp;

        updateTimelineMode(data, tag);
        if ("转场".equals(tag.getEffectType())) {
            thumbNailLines.setNeedOverall(true);
        }
        thumbNailLines.selectSubInfo(nId);
        thumbNailLines.selectSubInfo(tag.getNId());
        updateTimelineMode(data, tag);
    }

    private void refreshPlayhead() {
        seekTimeline(player.getCurrentPosition(), false);
    }

    /**
     * Previews a catalogue effect from currentTime, first caching the player position when
     * currentTime is still 0.
     */
    private void previewEffect(EffectItem effect) {
        int time = 0;
        if (currentTime == 0) {
            time = player.getCurrentPosition();
            currentTime = time;
        } else {
            time = currentTime;
            player.seekTo(time);
        }

        int filterId = EffectManager.getInstance().getFilterId(effect.getId());

        // Effects of the excluded type, and those with filter id 0, are not previewed.
        if (!effectTimeType.equals(effect.getType()) && filterId != 0) {
            float customTime = 3;
            float start = TimeUtils.toSeconds(currentTime);
            float end = TimeUtils.toSeconds(player.getDuration());
            if (start >= end) {
                start = 0;
            }
            // A "定格" effect with no duration gets 3 s; from a start of 4 s in a 6 s video, record
            // is 7 s, clamped to 6.
            if ("定格".equals(effect.getType()) && effect.getDuration() == 0) {
                effect.setDuration(customTime);
            }

            float record = start + effect.getDuration();
            if (effect.getDuration() <= 0) {
                record += customTime;
            }
            if (record > end) {
                record = end;
            }
            scrollEnabled = false;

            // Playback is paused by msgPreviewDone after the effect's length, e.g. 3000 ms for a 3
            // s effect; a non-positive duration is only logged.
            if (effect.getDuration() > 0) {
                EffectInfo newItem = new EffectInfo(filterId);
                newItem.setTimelineRange(start, record);
                editListener.onPreview(currentTime, effect);
                player.start();
                handler.removeMessages(msgPreviewDone);
                handler.sendEmptyMessageDelayed(msgPreviewDone, TimeUtils.toMs(effect.getDuration()));
            } else {
                Log.e(fragmentName, "preview: duration: " + effect.getDuration());
            }
        }
    }

    /**
     * Inserts a freeze at the playhead unless it starts strictly inside an existing freeze, the
     * effect has no file path, or the callback refuses it.
     */
    private void applyTimelineEffect(EffectItem effectItem) {
        float start = TimeUtils.toSeconds(player.getCurrentPosition());
        float end = TimeUtils.toSeconds(player.getDuration());
        // A playhead at or past the end puts the freeze at 0.
        if (start >= end) {
            start = 0;
        }

        if (effectItem.getDuration() == 0) {
            //未设置时长时，定格默认为3s
            effectItem.setDuration(3);
        }
        float record = start + effectItem.getDuration();
        if (EffectsDataAdapter.isFreezeType(effectItem.getType())) {
            // Overlap means strictly inside: with a freeze from 2 s to 5 s, a start of 3 s
            // overlaps, but a start of 5 s or 2 s does not.
            boolean hasOverlap = false;
            int size = newEffectInfos.size();
            for (int i = 0; i < size; i++) {
                EffectInfo item = newEffectInfos.get(i);
                if (item.getStartTime() < start
                        && item.getEndTime() > start) {
                    hasOverlap = true;
                    break;
                }
            }
            needsSeek = true;
            if (!hasOverlap && !TextUtils.isEmpty(effectItem.getFilePath())
                    && effectCallback != null
                    && effectCallback.isEffectAllowed(effectItem)) {
                // For example, a 3 s freeze at 6 s adds 3000 ms here, and one already at 8 s to 11
                // s moves to 11 s to 14 s below.
                videoDuration += TimeUtils.toMs(effectItem.getDuration());
                EffectInfo newItem = new EffectInfo(effectItem.getFilterId());
                newItem.setTimelineRange(start, record);
                newItem.setTag(new EffectsTag(
                        effectItem.getId(),
                        effectItem.getName(),
                        effectItem.getType(),
                        TimeUtils.nextId()
                ));
                // Every freeze that starts after the new one is pushed later by its length,
                // because the inserted freeze lengthens the timeline before them.
                for (EffectInfo info : newEffectInfos) {
                    if (info.getStartTime() > start) {
                        info.offset(effectItem.getDuration());
                    }
                }
                newEffectInfos.add(newItem);

                updateTimelineView();
                refreshEffectList();
                totalDurationText.setText(TimeFormatUtils.format(player.getDuration(), true, true));
            } else {
                // needsSeek is reset so a refused freeze does not rebuild the timeline on the next
                // onEditorDone.
                needsSeek = false;
                showToast(getString(R.string.effect_dingge_error));
            }
        }
        // Returns to the default mode whether or not the freeze was inserted.
        setMode(0);
    }

    /**
     * Adds a range without shifting others: one TimelineEffect goes to effectItems and an
     * EffectInfo to savedEffectInfos, both with the same nId and appended at the end, so the two
     * lists stay aligned.
     */
    private void addPendingEffect(EffectItem effect) {
        float start = TimeUtils.toSeconds(player.getCurrentPosition());
        float end = TimeUtils.toSeconds(player.getDuration());

        if (effect.getDuration() == 0) {
            effect.setDuration(3);
        }
        float record = start + effect.getDuration();
        // End is clamped to the video length; a 3 s effect at 8 s in a 10 s video ends at 10 s.
        record = Math.min(end, record);
        int nId = TimeUtils.nextId();
        TimelineEffect pending = new TimelineEffect(effect.getFilterId(), effect.getUrl(), start, record, effect.getColor(), nId);
        pending.setType(effect.getType());
        pending.setName(effect.getName());
        effectItems.add(pending);

        TimelineEffect playbackItem = new TimelineEffect(effect.getFilterId(), effect.getUrl(), start, record, effect.getColor(), nId);
        pendingEffect = playbackItem;
        thumbNailLines.addSubInfo(TimeUtils.toMs(start),
                TimeUtils.toMs(record), "", nId);

        EffectInfo audioItem = new EffectInfo(effect.getFilterId());
        audioItem.setTimelineRange(start, record);
        audioItem.setTag(new EffectsTag(effect.getId(), effect.getName(), effect.getType(), nId));
        savedEffectInfos.add(audioItem);

        refreshEffectList();
        setMode(0);
        // pendingEffect is set only for the duration of this method and is null again on return.
        pendingEffect = null;
    }

    /**
     * Commits the pending range: when editing, the last saved and timeline entries take its start
     * and an end at the playhead; in every case the pending range is cleared and the default mode
     * restored.
     */
    private void finishEditing() {
        if (pendingEffect == null) {
            return;
        }

        if (isEditing) {
            pausePlayback();
            float time;
            // While the player reports a fresh edit (isSeeking), the range runs to the full
            // duration.
            if (isSeeking) {
                time = TimeUtils.toSeconds(player.getDuration());
            } else {
                time = TimeUtils.toSeconds(player.getCurrentPosition());
            }
            int size = effectItems.size();
            int index = size - 1;
            if (index >= 0) {
                // An end before the start is not kept; a range starting at 4 s with the playhead
                // at 2 s ends at the full duration instead.
                if (pendingEffect.getStart() > time) {
                    time = TimeUtils.toSeconds(player.getDuration());
                }

                // Only the last entry is updated, so the pending range is assumed to be the most
                // recently appended one.
                savedEffectInfos.get(index).setTimelineRange(pendingEffect.getStart(), time);
                editorHost.setEffectList(savedEffectInfos);
            }
            if (index >= 0) {
                TimelineEffect item = effectItems.get(index);
                item.setStart(pendingEffect.getStart());
                item.setEnd(time);

                thumbNailLines.updateSubInfo(item.getId(),
                        MiscUtils.s2ms(item.getStart()), MiscUtils.s2ms(item.getEnd()));
            }
            thumbNailLines.setShowCurrentFalse();
            selectedItemHash = -1;
        }
        pendingEffect = null;
        setMode(0);
        refreshSelection();
    }

    private void resetEffectLists() {
        effectItems.clear();
        // A fresh empty list replaces the old one, and originalEffectInfos is copied from it, so
        // both start empty and onBackPressed sees no change until an edit.
        savedEffectInfos = new ArrayList<>();
        originalEffectInfos.clear();
        originalEffectInfos.addAll(savedEffectInfos);
        // newEffectInfos is snapshotted as well, so whatever setTimelineEffects stored before
        // initData counts as unchanged.
        originalNewEffectInfos.clear();
        originalNewEffectInfos.addAll(newEffectInfos);
    }

    /**
     * Builds a timeline item for each saved entry that has a filter id other than -1 and an
     * EffectsTag, taking its colour from the registered effect when there is one.
     */
    private void rebuildItemsFromSaved() {
        for (EffectInfo audio : savedEffectInfos) {
            float start = audio.getStartTime();
            float end = audio.getEndTime();

            if (audio.getFilterId() != -1) {
                EffectItem item = EffectManager.getInstance().getEffect(audio.getFilterId());
                // Fixed fallback colour, kept when no registered effect matches the filter id.
                int color = -65536;
                if (item != null) {
                    color = item.getColor();
                }
                Object object = audio.getTag();
                if (!(object instanceof EffectsTag)) {
                    continue;
                }

                EffectsTag tag = (EffectsTag) object;
                TimelineEffect effect;
                // A range of 0 to 0 is stretched over the whole video.
                if ((start == end) && start == 0) {
                    effect = new TimelineEffect(audio.getFilterId(), tag.getUrl(), start, TimeUtils.toSeconds(videoDuration), color, tag.getNId());
                } else {
                    effect = new TimelineEffect(audio.getFilterId(), tag.getUrl(), start, end, color, tag.getNId());
                }
                effect.setName(tag.getName());
                effect.setType(tag.getEffectType());
                effect.setEffectType(audio.getEffectType());

                effectItems.add(effect);
            }
        }
    }

    private void refreshEffectList() {
        updateEffectAdapter(-1);
    }

    /**
     * Passes a new list holding the same EffectInfo objects, together with the index to select, or
     * -1 for none.
     */
    private void updateEffectAdapter(int desIndex) {
        ArrayList<EffectInfo> list = new ArrayList<>();
        list.addAll(newEffectInfos);
        effectsAdapter.setData(list, desIndex);
    }

    /**
     * Redraws the duration label and replaces every timeline item with one SubInfo per freeze,
     * keyed by nId; each entry must carry an EffectsTag.
     */
    private void updateTimelineView() {
        totalDurationText.setText(TimeFormatUtils.format(player.getDuration(), true, true));
        ArrayList<SubInfo> subList = new ArrayList<>();
        int size = newEffectInfos.size();
        if (size > 0) {
            for (EffectInfo info : newEffectInfos) {
                SubInfo subInfo = new SubInfo(
                        TimeUtils.toMs(info.getStartTime()),
                        TimeUtils.toMs(info.getEndTime()), ((EffectsTag) info.getTag()).getNId());
                subList.add(subInfo);
            }
        }
        thumbNailLines.setSubInfos(subList);
    }

    /**
     * Only acts while a range is being edited, and removes the adapter item at effectItems' last
     * index.
     */
    private void deleteLastEffect() {
        if (pendingEffect == null || !isEditing) {
            return;
        }
        removeEffectAt(effectItems.size() - 1);
    }

    /**
     * The button text doubles as state: "right" commits the pending range, and "add" pauses and
     * opens add mode at the playhead.
     */
    private void handleAddAction() {
        String currentText = addItemButton.getText().toString();
        if (currentText.equals(getString(R.string.right))) {
            finishEditing();
        } else if (currentText.equals(getString(R.string.add))) {
            pausePlayback();
            // The time is kept at 1 ms or more.
            int pos = Math.max(player.getCurrentPosition(), 1);
            currentTime = pos;
            setMode(2);
            dataAdapter.clearChecked();
        }
    }

    /**
     * Removes the listed freeze whose nId matches, shrinks videoDuration by its length, removes it
     * from the timeline and pulls later freezes back; nothing happens when the adapter has no item
     * at that position.
     */
    private void removeEffectAt(int position) {
        EffectInfo data = effectsAdapter.getItem(position);
        if (data == null) return;
        int nId = ((EffectsTag) data.getTag()).getNId();

        float lastEndTime = -1;
        float effectDuration = 0;
        int index = -1;

        for (int i = 0; i < newEffectInfos.size(); i++) {
            EffectsTag tag = (EffectsTag) newEffectInfos.get(i).getTag();
            if (nId == tag.getNId()) {
                EffectInfo info = newEffectInfos.remove(i);
                needsSeek = true;
                // The callback gets the removed freeze's midpoint in seconds, e.g. 7.5 for a
                // freeze from 6 to 9.
                effectCallback.onPositionChanged((info.getStartTime() + info.getEndTime()) / 2);
                lastEndTime = info.getEndTime();
                effectDuration = info.getEndTime() - info.getStartTime();
                videoDuration -= TimeUtils.toMs(effectDuration);
                if (info.getTag() != null) {
                    thumbNailLines.removeSubInfo(nId);
                }
                index = i;
                break;
            }
        }

        if (index >= 0) {
            // Undoes the shift made in applyTimelineEffect: freezes that start at or after the
            // removed one's end move earlier by its length.
            for (int i = index; i < newEffectInfos.size(); i++) {
                EffectInfo info = newEffectInfos.get(i);
                if (info.getStartTime() >= lastEndTime) {
                    info.offset(-effectDuration);
                }
            }

            // The list and timeline are refreshed 100 ms later through msgEffectDeleted, and
            // repeated deletes collapse into one refresh.
            handler.removeMessages(msgEffectDeleted);
            handler.sendEmptyMessageDelayed(msgEffectDeleted, 100);
        }
    }

    /**
     * Reselects from the timeline position: the freeze under the playhead, if any, gives its tag
     * index to the adapter and to updateSelectionAt.
     */
    private void refreshSelection() {
        int time = timelineScroll.getProgress();
        int pos = -1;
        EffectInfo data = TimeUtils.findEffectAt(effectsAdapter.getData(), time, -1);
        if (data != null) {
            pos = ((EffectsTag) data.getTag()).getIndex();
        }
        updateEffectAdapter(pos);
        updateSelectionAt(time, pos);
    }

    /**
     * Rebuilds savedEffectInfos from effectItems in the same order, with new EffectInfo objects
     * and new tags; the boolean is not read.
     */
    private void syncSavedEffects(boolean z) {
        savedEffectInfos.clear();
        EffectInfo audio;
        for (TimelineEffect element : effectItems) {
            audio = new EffectInfo();

            audio.setEffectType(element.getEffectType());
            audio.setFilterId(element.getFilterId());
            audio.setTag(new EffectsTag(
                    element.getUrl(), element.getName(), element.getType(), element.getId()));
            audio.setTimelineRange(element.getStart(), element.getEnd());

            savedEffectInfos.add(audio);
        }
    }

    /**
     * Mode 0 is idle, 1 a freeze selected, 2 adding and 3 editing; modes 1 to 3 set the add button
     * to "right", which handleAddAction and isAddBlocked read as state.
     */
    private void setMode(int mode) {
        if (mode == 0) {
            //默认状态
            if (fragmentCallback != null) {
                fragmentCallback.setMenuEnabled(true);
            }
            editItemButton.setVisibility(View.GONE);
            addItemButton.setVisibility(View.VISIBLE);
            delItemButton.setEnabled(false);
            toolBar.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            addItemButton.setText(getText(R.string.add));
            hideTitleIfEmpty();
        } else if (mode == 1) {
            //点击选中
            if (fragmentCallback != null) {
                fragmentCallback.setMenuEnabled(false);
            }
            editItemButton.setVisibility(View.GONE);
            addItemButton.setVisibility(View.VISIBLE);
            delItemButton.setEnabled(true);
            toolBar.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            addItemButton.setText(getText(R.string.right));
            hideTitleIfEmpty();
        } else if (mode == 2) {
            //添加
            if (fragmentCallback != null) {
                fragmentCallback.setMenuEnabled(false);
            }
            // An invalid position stops add mode after the menu has been disabled, leaving the
            // panels as they were.
            if (!checkPositionValid(currentTime, true)) {
                return;
            }
            editItemButton.setVisibility(View.VISIBLE);
            addItemButton.setVisibility(View.VISIBLE);
            delItemButton.setEnabled(false);
            toolBar.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            addItemButton.setText(getText(R.string.right));
        } else if (mode == 3) {
            //编辑
            if (fragmentCallback != null) {
                fragmentCallback.setMenuEnabled(false);
            }
            editItemButton.setVisibility(View.VISIBLE);
            addItemButton.setVisibility(View.VISIBLE);
            delItemButton.setEnabled(false);
            toolBar.setVisibility(View.INVISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            addItemButton.setText(getText(R.string.right));
            hideTitleIfEmpty();
        }
    }

    /**
     * Add is blocked only while the button reads "add" and the position fails the silent check.
     */
    private boolean isAddBlocked(int position) {
        return getString(R.string.add).equals(addItemButton.getText().toString().trim())
                && !checkPositionValid(position, false);
    }

    /**
     * Valid times lie after the music start and before the trimmed end; with start 0, trim 0 and a
     * 10000 ms video, end is 9990, so times above 9990 - 499 = 9491 are refused.
     */
    private boolean checkPositionValid(int position, boolean toast) {
        int time = Math.max(0, position);
        int start = TimelineData.getInstance().getMusicStart();
        if (time < start) {
            if (toast) {
                showToastRes(R.string.addeffects_video_head_failed);
            }
            isListEmpty = false;
            return false;
        }

        int end = TimelineData.getInstance().getMusicTrim();
        end = player.getDuration() - 10 - end - start;
        if (time > end) {
            if (toast) {
                showToastRes(R.string.addeffects_video_end_failed);
            }
            isListEmpty = false;
            return false;
        }

        if (time > start + end
                - Math.min(end / 20, 500)) {
            if (toast) {
                showToastRes(R.string.addeffects_video_between_failed);
            }
            isListEmpty = false;
            return false;
        }
        return true;
    }

    /**
     * Only hides the title; nothing in this method shows it again.
     */
    private void hideTitleIfEmpty() {
        if (savedEffectInfos.size() > 0
                || newEffectInfos.size() > 0) {
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills each loaded catalogue item from its local copy when that copy is at least as new,
     * reusing a registered filter id or registering the effect, then shows the catalogue through
     * msgEffectsApplied.
     */
    private void refreshDownloadStates() {
        List<EffectItem> list = EffectRepository.getInstance().getAll();
        List<EffectItem> result = new ArrayList<>();
        EffectItem customItem, preItem;

        for (int i = 0; i < loadedEffects.size(); i++) {
            customItem = loadedEffects.get(i);
            preItem = findEffectById(list, customItem.getId());
            // Only a local copy with an update time at or after the catalogue's is used; a newer
            // catalogue entry keeps its own data.
            if (preItem != null && customItem.getUpdateTime() <= preItem.getUpdateTime()) {
                customItem.setLocalPath(preItem.getLocalPath());

                int effectId = EffectManager.getInstance().getFilterId(customItem.getId());
                if (effectId != 0) {
                    customItem.setFilterId(effectId);
                    EffectItem temp = EffectManager.getInstance().getEffect(effectId);
                    if (temp != null) {
                        customItem.setColor(temp.getColor());
                        customItem.setDuration(temp.getDuration());
                    }
                } else if (EffectManager.getInstance().registerEffect(getContext(), customItem)) {
                    EffectManager.getInstance().putFilterId(customItem.getId(), customItem.getFilterId());
                }
            }
            result.add(customItem);
        }
        handler.removeMessages(msgEffectsApplied);
        handler.sendEmptyMessage(msgEffectsApplied);
    }

    /**
     * Linear search by id; returns null for a null list or no match.
     */
    private EffectItem findEffectById(List<EffectItem> list, String id) {
        if (list != null) {
            int size = list.size();
            EffectItem item;
            for (int i = 0; i < size; i++) {
                item = list.get(i);
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void togglePlayback() {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Commits a pending range that is not being edited, then blocks auto-scroll while playing.
     */
    private void startPlayback() {
        if (pendingEffect != null && !isEditing) {
            finishEditing();
        }
        scrollEnabled = false;
        player.start();
        showPauseIcon();
    }

    /**
     * Re-enables auto-scroll and shows the play icon.
     */
    private void pausePlayback() {
        scrollEnabled = true;
        player.pause();
        onPrepare();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPrepare();
    }

    @Override
    public void onPrepare() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.vepub_btn_edit_play);
        }
    }

    public void showPauseIcon() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.vepub_btn_edit_pause);
        }
    }

    /**
     * Sizes the timeline for the current length: with a 1080 px screen the half-width is 540, and
     * with 20 px padding each margin is 520, so time zero sits at the screen centre.
     */
    private void setupTimeline() {
        int screenWidth = CoreUtils.getMetrics().widthPixels / 2;
        timelineScroll.setHalfParentWidth(screenWidth);

        // A player reporting 0 keeps the previous videoDuration.
        videoDuration = player.getDuration() == 0 ? videoDuration : player.getDuration();
        int[] bounds = thumbNailLines.setTimelineDuration(videoDuration, screenWidth);
        timelineScroll.setLineWidth(bounds[0]);
        timelineScroll.setDuration(videoDuration);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(bounds[0] + thumbNailLines.getpadding() * 2, bounds[1]);

        int realPadding = screenWidth - thumbNailLines.getpadding();
        layoutParams.setMargins(realPadding, 0, realPadding, 0);
        thumbNailLines.setLayoutParams(layoutParams);
        thumbNailLines.setSceneList(sceneProvider.getSceneList());
        if (getActivity() instanceof PlaybackTimeSource) {
            thumbNailLines.setCallBack((PlaybackTimeSource) getActivity());
        }
        if (smallFunction) {
            thumbNailLines.enableSingleFrame();
        }
    }

    private void seekToPosition(int position) {
        seekTimeline(position, false);
        updateSelectedEffect(position);
    }

    /**
     * While a range is being edited, its end follows the playhead on the timeline before the view
     * scrolls.
     */
    private void seekTimeline(int position, boolean update) {
        if (pendingEffect != null && isEditing && position != 0) {
            thumbNailLines.updateSubInfo(pendingEffect.getFilterId(),
                    TimeUtils.toMs(pendingEffect.getStart()), position);
        }
        scrollTimelineTo(timeToPixels(position));
        updateProgressUi(position, update);
    }

    /**
     * 已滑动过时间轴时取时间轴进度，否则取播放器当前位置
     */
    private int getSeekPosition() {
        return visibleFlag ? timelineScroll.getProgress() : player.getCurrentPosition();
    }

    private void updateSelectedEffect(int position) {
        updateSelectionAt(position, findSelectedIndex());
    }

    /**
     * Finds the adapter item whose hashCode matches selectedItemHash, or returns -1.
     */
    private int findSelectedIndex() {
        int size = effectsAdapter.getData().size();
        int item = -1;
        for (int j = 0; j < size; j++) {
            if (effectsAdapter.getData().get(j).hashCode() == selectedItemHash) {
                item = j;
                break;
            }
        }
        return item;
    }

    /**
     * Does nothing while an item is being dragged; otherwise enables the add button and selects
     * the freeze found at the time, or clears the selection.
     */
    private void updateSelectionAt(int time, int selectedIndex) {
        if (isDragging) {
            return;
        }

        addItemButton.setEnabled(!isAddBlocked(time));
        EffectInfo data = TimeUtils.findEffectAt(effectsAdapter.getData(), time, selectedIndex);
        if (data != null) {
            // Reselects only when a different freeze is under the playhead, so repeated scroll
            // events do not redo the timeline highlight.
            if (data.hashCode() != selectedItemHash) {
                effectsAdapter.selectItem(data);
                EffectsTag tag = (EffectsTag) data.getTag();
                this.selectedIndex = tag.getIndex();
                thumbNailLines.selectSubInfo(tag.getNId());
                updateTimelineMode(data, tag);
                selectedItemHash = data.hashCode();
            }

            delItemButton.setEnabled(true);
        } else {
            selectedItemHash = -1;
            this.selectedIndex = -1;
            clearSelection();
        }
    }

    private void updateTimelineMode(EffectInfo data, EffectsTag
            tag) {
        // Slow, repeat, reverse, "定格" and "转场" items cannot be moved on the timeline; all others
        // can.
        if (data.getEffectType() == EffectType.SLOW ||
                data.getEffectType() == EffectType.REPEAT ||
                data.getEffectType() == EffectType.REVERSE ||
                "定格".equals(tag.getEffectType()) ||
                "转场".equals(tag.getEffectType())) {
            thumbNailLines.setMoveItem(false);
            thumbNailLines.setNeedOverall(true);
        } else {
            thumbNailLines.setMoveItem(true);
            thumbNailLines.setNeedOverall(true);
        }
    }

    private void clearSelection() {
        thumbNailLines.setShowCurrentFalse();
        effectsAdapter.setCheckedIndex(-1);
        delItemButton.setEnabled(false);
    }

    private void scrollTimelineTo(int position) {
        timelineScroll.scrollToX(position, false);
    }

    /**
     * Maps milliseconds to pixels across the thumbnail strip: with a 2000 px strip and a 10000 ms
     * video, 2500 ms is 500 px.
     */
    private int timeToPixels(long timeMs) {
        return (int) (timeMs * (thumbNailLines.getThumbWidth() / (float) videoDuration));
    }

    private void updateTimeDisplay(int position) {
        updateProgressUi(position, false);
    }

    /**
     * Updates the time label and timeline cursor, scrolls the type list to the freeze at that time
     * unless the call came from the list itself, and shows the list only when more than one item
     * matches the time.
     */
    private void updateProgressUi(int position, boolean focus) {
        int curPos = Math.max(0, position);
        addProgressText.setText(TimeFormatUtils.format(curPos, true, true));
        thumbNailLines.setDuration(curPos);

        int position2 = effectsAdapter.getIndexByTime(curPos);
        if (position2 != lastPosition) {
            if (!focus) {
                scrollToCenter(position2, effectTypeRecycler);
            }
            lastPosition = position2;
        }
        boolean hasTypes = effectsAdapter.getCountByTime(curPos) > 1;
        if (hasTypes) {
            effectTypeRecycler.setVisibility(View.VISIBLE);
        } else {
            effectTypeRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the timeline to its end and shows the end time.
     */
    private void resetPlayIcon() {
        scrollTimelineTo((int) thumbNailLines.getThumbWidth());
        updateTimeDisplay(videoDuration);
        playButton.setImageResource(R.drawable.vepub_edit_music_play);
    }

    /**
     * With the add panel open, confirmSave decides; with the menu open, unsaved changes raise the
     * discard dialog and return -2, and no changes return -3.
     */
    @Override
    public int onBackPressed() {
        if (addLayout.getVisibility() == View.VISIBLE) {
            return confirmSave();
        }
        if (menuLayout.getVisibility() == View.VISIBLE) {
            if (!sameEffectLists(savedEffectInfos, originalEffectInfos)
                    || !sameEffectLists(newEffectInfos, originalNewEffectInfos)) {
                showCancelDialog();
                return -2;
            }
            return -3;
        }
        return super.onBackPressed();
    }

    /**
     * Commits a pending range if there is one; otherwise unsaved changes raise the dialog, and
     * with no changes the add panel is closed after restoring the saved list.
     */
    private int confirmSave() {
        if (pendingEffect != null) {
            finishEditing();
        } else if (!sameEffectLists(savedEffectInfos, originalEffectInfos)) {
            showCancelDialog();
            return -2;
        } else if (addLayout.getVisibility() == View.VISIBLE) {
            savedEffectInfos.clear();
            savedEffectInfos.addAll(originalEffectInfos);
            editorHost.setEffectList(savedEffectInfos);
            if (pendingEffect != null) {
                thumbNailLines.removeSubInfo(pendingEffect.getId());
                pendingEffect = null;
            }
            editListener.onCancel();
            setMode(0);
            refreshSelection();
        }
        return 1;
    }

    /**
     * Equal only when both lists have the same size and pairwise equal elements in the same order.
     */
    private boolean sameEffectLists(ArrayList<EffectInfo> a, ArrayList<EffectInfo> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * "Cancel" closes the dialog with no action; "sure" calls the activity's back handling again.
     */
    private void showCancelDialog() {
        DialogInterface.OnClickListener ignoreListener = EffectFreezeFragment::ignoreDialogClick;
        DialogInterface.OnClickListener confirmListener = this::onDiscardConfirmed;
        DialogToastHelper.buildTwoButtonDialog(
                context, context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), ignoreListener, context.getString(R.string.sure),
                confirmListener, false, null).show();
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        getActivity().onBackPressed();
    }

    /**
     * Runs after layout: draws the timeline, selects the freeze at the playhead and opens add mode
     * when the lists are empty.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimelineView();
            currentTime = player.getCurrentPosition();
            selectedItemHash = -1;
            seekToPosition(currentTime);
            if (isListEmpty) {
                setMode(2);
            } else {
                setMode(0);
            }
        }
    };

    /**
     * Host player events: onEditorDone rebuilds the timeline after a length change, onEditorChange
     * follows the playhead, and onEditorReady resets to the end.
     */
    private com.dalrivio.publik.EditorHost.EditorListener playerListener = new com.dalrivio.publik.EditorHost.EditorListener() {
        @Override
        public void onEditorDone() {
            isSeeking = false;
            if (needsSeek) {
                setupTimeline();
                needsSeek = false;
            }
        }

        @Override
        public void onEditorChange(int what, int extra) {
            isSeeking = false;
            seekToPosition(what);
            if (!isEditing && pendingEffect != null && player.isPlaying()) {
                finishEditing();
            }
        }

        @Override
        public void onEditorReady() {
            isSeeking = true;
            resetPlayIcon();
            // When the add button reads "complete", playback restarts from 0 and the pending range
            // is committed.
            if (addItemButton.getText().toString().equals(context.getString(R.string.complete))) {
                player.seekTo(0);
                seekToPosition(0);
                finishEditing();
            }
        }
    };

    private TimelineListener timelineListener = new TimelineListener() {
        @Override
        public void onScrollProgress(View view, int i1, int i2, boolean boo) {
            // && binds tighter than ||, so this runs for any non-user scroll, or for a user scroll
            // while the thumbnails are touched and the player is paused.
            if (!boo || thumbNailLines.isTouching() && !player.isPlaying()) {
                int position = Math.max(0, Math.min(player.getDuration(), getSeekPosition()));
                player.seekTo(position);
                updateTimeDisplay(position);
                updateSelectedEffect(position);
            }
        }

        @Override
        public void onScrollEnd(View view, int i1, int i2, boolean boo) {
            if (!boo) {
                int position = Math.max(0, Math.min(player.getDuration(), getSeekPosition()));
                // A queued seek time takes priority over the scroll position, once.
                if (pendingSeekMs > 0) {
                    position = pendingSeekMs;
                    pendingSeekMs = 0;
                }
                player.seekTo(position);
                updateTimeDisplay(position);
                updateSelectedEffect(position);
            }

            // From the first scroll end on, getSeekPosition reads the timeline instead of the
            // player.
            if (!visibleFlag) {
                visibleFlag = true;
            }
        }

        @Override
        public void onTouchDown(View view, int i1, int i2, boolean boo) {
            if (!boo || thumbNailLines.isTouching() && !player.isPlaying()) {
                int position = getSeekPosition();
                pausePlayback();
                updateTimeDisplay(position);
                player.seekTo(position);
                updateSelectedEffect(position);
            }
        }
    };

    /**
     * Direct touches on the timeline: a press pauses playback and seeks (or commits a range being
     * edited), moves seek within 0 and the duration, and release re-enables auto-scroll after 100
     * ms.
     */
    private TimelineTouchListener viewTouchListener = new TimelineTouchListener() {
        @Override
        public void onActionDown() {
            pausePlayback();
            if (pendingEffect == null || !isEditing) {
                int time = timelineScroll.getProgress();
                player.seekTo(time);
                updateTimeDisplay(time);
                updateSelectedEffect(time);
            } else {
                finishEditing();
            }
            scrollEnabled = false;
        }

        @Override
        public void onActionMove() {
            int time = timelineScroll.getProgress();
            time = Math.max(0, Math.min(player.getDuration(), time));
            player.seekTo(time);
            updateTimeDisplay(time);
            updateSelectedEffect(time);
        }

        @Override
        public void onActionUp() {
            timelineScroll.endDrag();
            int time = timelineScroll.getProgress();
            time = Math.max(0, Math.min(player.getDuration(), time));
            updateTimeDisplay(time);
            updateSelectedEffect(time);
            // Delayed so the list's scroll settling after the touch does not move the playhead.
            timelineScroll.postDelayed(this::restoreScrollEnabled, 100);
        }

        private void restoreScrollEnabled() {
            scrollEnabled = true;
        }
    };

    /**
     * All messages are handled on the thread that built this Handler; returning false still lets
     * the Handler's own handleMessage run.
     */
    private void initHandler() {
        this.handler = new Handler(message -> {
            switch (message.what) {
                case msgEffectsLoaded:
                    if (dataAdapter != null) {
                        loadedEffects = (ArrayList<EffectItem>) message.obj;
                        if (loadedEffects != null && loadedEffects.size() > 0) {
                            refreshDownloadStates();
                        }
                    }
                    break;
                case msgEffectsApplied:
                    dataAdapter.setData(loadedEffects);
                    dataAdapter.setCheckedIndex(0);
                    dataRecycler.scrollToPosition(0);
                    selectedIndex = -1;
                    break;
                case msgPreviewDone:
                    pausePlayback();
                    break;
                case msgEffectDeleted:
                    pendingEffect = null;
                    refreshAfterDelete();
                    break;
                case msgSceneRefresh:
                    thumbNailLines.setSceneList(sceneProvider.getSceneList());
                    if (smallFunction) {
                        thumbNailLines.enableSingleFrame();
                    }
                    thumbNailLines.postInvalidate();
                    break;
            }
            return false;
        });
    }

    private void refreshAfterDelete() {
        updateTimelineView();
        refreshEffectList();
        setMode(0);
        refreshSelection();
    }

    @Override
    public void onDestroyView() {
        // The player listener is removed first so no player event reaches views that are being
        // torn down.
        player.removeEditorListener(playerListener);
        super.onDestroyView();
        handler.removeCallbacks(initRunnable);
        if (autoScroller != null) {
            autoScroller.detach();
        }
        timelineScroll.removeScrollListener(timelineListener);
        timelineScroll.setViewTouchListener(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thumbnail view's resources are freed and the reference cleared, so later calls must
        // check for null.
        if (thumbNailLines != null) {
            thumbNailLines.releaseResources(true);
            thumbNailLines = null;
        }
    }

    /**
     * Replaces the freeze list with the given entries; null or empty leaves it empty.
     */
    public void setTimelineEffects(ArrayList<EffectInfo> list) {
        newEffectInfos.clear();
        if (list != null && list.size() > 0) {
            newEffectInfos.addAll(list);
        }
    }

    public void setEffectCallback(EffectCallback cb) {
        this.effectCallback = cb;
    }

    /**
     * Returns the index in savedEffectInfos whose tag has this nId, or -1; every entry must carry
     * an EffectsTag.
     */
    private int findSavedIndex(int nId) {
        int len = savedEffectInfos.size();
        int index = -1;
        for (int i = 0; i < len; i++) {
            EffectsTag audioTag = (EffectsTag) savedEffectInfos.get(i).getTag();
            if (audioTag.getNId() == nId) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setEditListener(EffectEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Supplied by the host: isEffectAllowed can veto a freeze in applyTimelineEffect, and
     * onPositionChanged receives a removed freeze's midpoint in seconds.
     */
    public interface EffectCallback {
        boolean isEffectAllowed(EffectItem effect);

        void onPositionChanged(float time);
    }
}
