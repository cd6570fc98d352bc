/*
 * Runs the effects step of a video editor. It loads effect categories and their resources through
 * a SortDataLoader, previews a chosen resource at the playhead, and commits it as a time range; it
 * also edits, moves and deletes ranges that were already added. Three views of the same effects
 * stay in step: effectRanges (ranges in seconds, each keyed by an nId), effectInfos (the
 * EffectInfo list handed to editorListener) and the SubInfo bars drawn by thumbNailLines.
 * rebuildEffectInfos recomputes effectInfos from effectRanges plus the single time-effect state,
 * and each caller then pushes the result to the editor. Timeline scroll, touch and bar-drag
 * callbacks seek the player and refresh the time label and selection, while slower steps are
 * posted to messageHandler. onAttach must run first, because it sets up the host casts and the
 * arguments; onCreateView then binds the views before setupEditor uses them.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tradplus.ads.DraftTable;
import com.tradplus.ads.EditHistory;
import com.tradplus.ads.EffectRangeHelper;
import com.tradplus.ads.SortDataLoader;
import com.tradplus.ads.ToolbarController;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.camera.model.CloudEffectInfo;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.adapter.EffectsAdapter;
import com.dalrivio.publik.adapter.EffectsDataAdapter;
import com.dalrivio.publik.adapter.SortAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.EffectEditor;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.EffectFilterInfo2;
import com.dalrivio.publik.model.EffectTimeState;
import com.pelvovik.model.EffectsTag;
import com.dalrivio.publik.model.FilterEffectItem;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.ui.ParallaxRecyclerView;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.ProgressCallback;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.EffectManager2;
import com.dalrivio.publik.utils.ScrollProgressHandler;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.dalrivio.publik.widgets.TimelineScrollListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;
import com.synerel.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑，特效页面
 */
public class EffectsFragment extends BaseFragment {

    // 自定义消息常量
    private final int msgLoadEffects = 1565;
    /**
     * Message codes handled by messageCallback. Each one defers a single step: refreshing the
     * resource list, pausing after a preview, shifting ranges after a delete, or redrawing the
     * timeline bars.
     */
    private final int msgRefreshList = 1566;
    private final int msgStopPreview = 1567;
    private final int msgDelayedRemove = 1568;
    private final int msgUpdateTimeline = 1569;

    /**
     * Set by onEditClick. While it is true, onSureClick replaces the effect at editingIndex,
     * keeping that effect's start and end, instead of adding a new one. Confirming or discarding
     * sets it back to false.
     */
    private boolean isEditingEffect = false;

    /**
     * Ranges in seconds, one for each added filter effect. The nId of a range ties it to a SubInfo
     * bar and to the EffectsTag of its EffectInfo, and deletes and edits find a range by that nId.
     */
    private ArrayList<FilterEffectItem> effectRanges = new ArrayList<>();
    /**
     * Ranges taken out by deleteSelectedEffect. The contains check there keeps each range in this
     * list at most once.
     */
    private ArrayList<FilterEffectItem> removedRanges = new ArrayList<>();
    /**
     * Copy of the editor's effects, taken by snapshotEffects when the add or edit panel opens.
     * discardChanges restores it.
     */
    private ArrayList<EffectInfo> originalEffects = new ArrayList<>();

    /**
     * Horizontal strip of effect categories, driven by sortAdapter.
     */
    private RecyclerView sortListView;
    /**
     * Horizontal list of the resources in the checked category. Scrolling it hides and shows the
     * category strip.
     */
    private ParallaxRecyclerView dataListView;
    private EffectsDataAdapter dataAdapter;
    /**
     * Copy of effectInfos as loadEffectInfos read them from EditHistory.
     */
    private ArrayList<EffectInfo> initialEffects = new ArrayList<>();
    /**
     * Set to true in onEditorReady and back to false on every progress or done event. While it is
     * true, confirmEdit ends the range at the full duration instead of at the playhead.
     */
    private boolean playbackEnded = false;

    // 选中特效消息
    private final int msgSelectEffect = 1560;
    /**
     * Index taken from the highlighted effect's EffectsTag, or -1 when nothing is highlighted.
     * Edit and delete read it, and deleteSelectedEffect accepts it only if it is a valid index
     * into effectRanges.
     */
    private int selectedIndex = -1;
    /**
     * Resource picked in the add panel and being previewed. onSureClick refuses to commit while
     * this is null, and tapping the same URL a second time clears it.
     */
    private EffectFilterInfo2 pendingResource = null;
    /**
     * Filter id of the effect being edited. msgSelectEffect checks the matching resource in the
     * list. onSureClick treats a value other than -1 with no new resource as leaving edit mode.
     */
    private int pendingFilterId = -1;
    /**
     * When this is true and editingRange is set, the end of the edited bar follows the playhead in
     * updateTimelinePosition, and confirmEdit fixes the end there. onEffectItemClick sets it to
     * false.
     */
    private boolean isRangeEditing = false;
    /**
     * Both URLs are required: setupEditor loads categories only when both are non-empty.
     */
    private String paramUrl;
    private LinearLayout menuLayout; // 菜单布局
    private String typeUrl;
    /**
     * When true, onSortsLoaded appends a time-effect category as the last item, and picking it
     * lists slow and repeat resources that are built locally.
     */
    private boolean showTimeEffects = true; // 是否显示时间特效
    private SortDataLoader sortLoader;
    /**
     * Categories shown in the strip. Freeze-frame categories are filtered out when they load.
     */
    private ArrayList<ISortApi> sortItems = new ArrayList<>();
    /**
     * Playhead in ms captured when the add or edit panel opens. Preview and commit both seek back
     * here. A value of 0 makes applyEffectResource read the player again.
     */
    private int pendingPosition; // 添加特效时的起始位置
    /**
     * Video length in ms. initThumbnailLines keeps the previous value when the player reports 0.
     */
    private int videoDuration;
    /**
     * Checked in onEditorDone, which rebuilds the thumbnail timeline once and then resets this
     * flag.
     */
    private boolean pendingRelayout = false; // 是否重新设置时间轴 true重新设置
    /**
     * Resources of the current category. They come from the loader through msgLoadEffects, or are
     * built locally for time effects, and msgRefreshList displays them.
     */
    private ArrayList<com.dalrivio.publik.model.EffectFilterInfo2> remoteEffects;
    /**
     * Stays null when the activity is not an EditorHost. setupEditor then only asks editorListener
     * to refresh and returns.
     */
    private EditorHost player;
    private EffectsAdapter effectAdapter;
    private EffectRangeHelper effectHelper = new EffectRangeHelper();
    /**
     * Type name for time effects, read from effectHelper in onAttach. A resource of this type goes
     * through addEffectAtTime instead of the filter path.
     */
    private String effectTypeName = null;
    /**
     * Built by onEffectItemClick as a copy of the tapped effect with colour 0. confirmEdit and
     * deletes set it back to null.
     */
    private FilterEffectItem editingRange; // 当前正在编辑的特效范围
    /**
     * Runs deferred steps through messageCallback. onDestroyView drops every pending message.
     */
    private Handler messageHandler;
    /**
     * Set when a resource is previewed, so that cancel asks for confirmation before throwing the
     * preview away. onSureClick and discardChanges clear it.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * The attaching Context, cast in onAttach. The host must implement EffectEditor.
     */
    private EffectEditor editorListener;
    /**
     * Holds the list returned by editorListener.getEffects() until rebuildEffectInfos assigns the
     * result of calculateRanges to it.
     */
    private ArrayList<com.alvaza.models.EffectInfo> effectInfos; // 特效信息
    /**
     * One time effect (slow, repeat or reverse) with a start and an end. A type of NONE means no
     * time effect is applied.
     */
    private EffectTimeState effectState; // 特效状态信息
    /**
     * Chooses EditHistory.updateEffect (true, set by edit) or addEffect (false, set by add) in
     * addEffectToTimeline.
     */
    private boolean isEditExisting = false;
    /**
     * Null-checked at every use. Opening the add or edit panel calls setMode(8), and leaving it
     * calls setMode(0).
     */
    private ToolbarController toolbarController;
    private SortAdapter sortAdapter;
    /**
     * When this is greater than 0, the next onScrollEnd seeks here instead of the scrolled
     * position and then resets it to 0.
     */
    private int pendingSeekPosition = 0; // 延迟滚动位置
    /**
     * Hidden while a timeline bar is dragged, and shown again when the drag ends.
     */
    private LinearLayout timeLayout;
    private SceneProvider sceneProvider;
    // 播放相关
    private ImageView playStateView;
    /**
     * Both fast buttons pause playback first. They then jump to 50 ms from the start or 50 ms
     * before the end.
     */
    private ImageView fastStartButton;
    private ImageView fastEndButton;
    private TextView totalDurationText;
    private TextView addProgressText;
    // 时间轴相关
    private TimelineHorizontalScrollView timelineScrollView;
    /**
     * Draws the effect bars over the thumbnails. onDestroy releases it and sets it to null, which
     * is why timeToPixel and syncSubtitleLines check it for null.
     */
    private OSDThumbNailLines thumbNailLines;
    /**
     * updateTimeDisplay scrolls the added-effects list only when the item for the current time
     * changes, so this holds the last item it scrolled to.
     */
    private int lastScrollPosition; // 上次特效列表位置
    private ExtButton editButton;
    private ExtButton deleteButton;
    private ExtButton copyButton;
    private ExtButton addButton;
    private LinearLayout addLayout;
    private RecyclerView effectListView;
    /**
     * True while a bar is being dragged. highlightEffect does nothing during that time, so the
     * selection does not jump.
     */
    private boolean isThumbDragging = false; // 时间轴拖拽中
    /**
     * A value of -1 means no shift. When it is above -1, msgDelayedRemove moves every range that
     * starts after this second back by 3 s.
     */
    private float pendingStartTime = -1; // 滑动添加拦截
    /**
     * Hash of the highlighted EffectInfo. It lets highlightEffect skip work when the same effect
     * is still under the playhead. Setting it to -1 forces a fresh highlight.
     */
    private int lastSelectedHash = -1;
    private ScrollProgressHandler scrollPager; // 水平列表滚动
    /**
     * Adapter index of the effect opened by edit. onSureClick reads it once and then resets it to
     * -1.
     */
    private int editingIndex = -1; // 特效修改时 标记

    /**
     * Field initializers, messageCallback among them, run before this body, so the callback
     * already exists when the Handler is built.
     */
    public EffectsFragment() {
        messageHandler = new Handler(messageCallback);
    }

    /**
     * The host must implement EffectEditor and SceneProvider, because the casts are unchecked. The
     * arguments must be the ones newInstance writes, since getArguments is read without a null
     * check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getContext();
        editorListener = (EffectEditor) context;
        sceneProvider = (SceneProvider) getActivity();
        if (getActivity() instanceof EditorHost) {
            player = (EditorHost) getActivity();
        }
        Bundle bundle = getArguments();
        String str = bundle.getString("param_type_url");
        // An empty or blank-only type URL is stored as null, so the load check in setupEditor
        // treats it as missing.
        typeUrl = TextUtils.isEmpty(str) ? null : str.trim();
        paramUrl = bundle.getString("param_url");
        // init has to run before getTypeName, which supplies the name used to tell time effects
        // apart.
        effectHelper.init(getResources());
        effectTypeName = effectHelper.getTypeName();
    }

    /**
     * 创建特效Fragment 实例
     *
     * @param goneBottomMenu 是否隐藏底部菜单
     * @param smallFunction  是否是小功能
     * @return 特效Fragment实例
     */
    public static EffectsFragment newInstance(String typeUrl, String paramUrl,
                                              boolean goneBottomMenu, boolean smallFunction) {
        // The keys written here are the ones onAttach reads back.
        Bundle bundle = new Bundle();
        bundle.putString("param_type_url", typeUrl);
        bundle.putString("param_url", paramUrl);
        bundle.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        bundle.putBoolean("Small_function", smallFunction);
        EffectsFragment fragment = new EffectsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The order matters here. initView binds the views that setupEditor and the rest of this
     * method use. Playback is paused before the position is read, so that the timeline and the
     * label are placed at a fixed point.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, Bundle bundle) {
        // Until the first onScrollEnd, the scroll listener takes the time from the player instead
        // of from the timeline progress.
        isTimelineReady = false;
        lastSelectedHash = 0;
        mRoot = inflater.inflate(R.layout.vepub_fragment_effects, viewGroup, false);
        mTag = "EffectsFragment";
        initView();
        setupEditor();
        pausePlayback();
        // Converted to pixels by timeToPixel. For example, 5000 ms with a thumb width of 20000 px
        // over a 10000 ms video pre-scrolls the timeline to 10000 px.
        pendingPosition = player.getCurrentPosition();
        int totalWidth = timeToPixel(pendingPosition);
        timelineScrollView.setPreScrollX(totalWidth);
        updateTimeDisplay(pendingPosition, false);
        return mRoot;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds every view by id and wires the timeline, bar and button listeners. It reads
        // player.getDuration() at the end, so it needs a non-null player.
        menuLayout = (LinearLayout) $(R.id.ll_menu);
        addLayout = (LinearLayout) $(R.id.ll_add);
        effectListView = (RecyclerView) $(R.id.recyclerView);
        timeLayout = (LinearLayout) $(R.id.llTime);
        // 播放控制相关
        addProgressText = (TextView) $(R.id.tvAddProgress);
        totalDurationText = (TextView) $(R.id.tv_total_duration);
        fastStartButton = (ImageView) $(R.id.btn_fast_start);
        fastEndButton = (ImageView) $(R.id.btn_fast_end);
        timelineScrollView = (TimelineHorizontalScrollView) $(R.id.priview_subtitle_line);
        thumbNailLines = (OSDThumbNailLines) $(R.id.subline_view);
        playStateView = (ImageView) $(R.id.ivPlayerState);
        // 编辑按钮相关
        editButton = (ExtButton) $(R.id.btn_edit_item);
        addButton = (ExtButton) $(R.id.btn_add_item);
        // setCompoundDrawables does not compute bounds itself, so the bounds are set from the
        // drawable's minimum size first.
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.vepub_ic_effect);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addButton.setCompoundDrawables(null, drawable, null, null);
        deleteButton = (ExtButton) $(R.id.btn_del_item);
        copyButton = (ExtButton) $(R.id.btn_copy_item);
        copyButton.setEnabled(false);
        sortListView = (RecyclerView) $(R.id.rv_sort);
        dataListView = (ParallaxRecyclerView) $(R.id.rv_data);
        // 添加监听事件
        timelineScrollView.addScrollListener(timelineScrollListener);
        timelineScrollView.setViewTouchListener(timelineTouchListener);
        thumbNailLines.setScrollView(timelineScrollView);
        // Lets the bars be touched, moved and overlapped, with the overall range shown.
        // updateItemMoveFlags later switches moving off for fixed types.
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setNeedOverall(true);
        // Handles drags of a single bar. onProgress follows the drag, and onStart writes the last
        // reported times back to the matching range and reselects it.
        thumbNailLines.setSubtitleThumbNailListener(new ProgressCallback() {
            boolean dragging = false;
            boolean scrolling;
            int thumbIndex;
            // Start of the previous progress event. Comparing the new start against it gives the
            // drag direction for the arrows.
            int previousStartMs;
            int startMs;
            int endMs;

            @Override
            public void onFinish() {
                pausePlayback();
            }

            // Each event stores the latest start and end in ms, seeks the player to the timeline
            // progress, and marks a drag as in progress so that highlighting pauses.
            @Override
            public void onProgress(int position, int startTime,
                                       int endTime) {
                timeLayout.setVisibility(View.GONE);
                previousStartMs = startMs;
                startMs = startTime;
                endMs = endTime;
                scrolling = false;
                thumbIndex = position;
                if (player != null) {
                    isThumbDragging = true;
                    // For pressed-thumb values 1 and 2, scrolling stays false. Any other value is
                    // treated as moving the whole bar, which turns on the direction arrows.
                    if (thumbNailLines.getPressedThumb() == 2
                            || thumbNailLines.getPressedThumb() == 1) {
                        scrolling = false;
                    } else {
                        scrolling = true;
                    }
                    int totalWidth = timelineScrollView.getProgress();
                    player.seekTo(totalWidth);
                    seekToTime(totalWidth);
                }

                // A later start shows the right arrow and an earlier start shows the left one. An
                // unchanged start leaves both arrows as they were.
                if (scrolling) {
                    if (startTime > previousStartMs) {
                        $(R.id.arrow_left).setVisibility(View.GONE);
                        $(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (startTime < previousStartMs) {
                        $(R.id.arrow_left).setVisibility(View.VISIBLE);
                        $(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onStart() {
                timeLayout.setVisibility(View.VISIBLE);
                isThumbDragging = false;
                if (scrolling) {
                    player.seekTo(timelineScrollView.getProgress());
                    $(R.id.arrow_left).setVisibility(View.GONE);
                    $(R.id.arrow_right).setVisibility(View.GONE);
                }
                isThumbDragging = false;
                // Maps the bar's index to a position in effectRanges. A negative result, or one
                // past the end, skips the update and clears the selection.
                int targetIndex = effectHelper.findRangeIndex(effectRanges, thumbIndex);
                int currentPosition = player.getCurrentPosition();
                if (targetIndex >= 0 && effectRanges.size() > targetIndex) {
                    FilterEffectItem item = effectRanges.get(targetIndex);
                    if (item != null) {
                        item.setStartTime(TimeUtils.toSeconds(startMs));
                        item.setEndTime(TimeUtils.toSeconds(endMs));
                        effectRanges.set(targetIndex, item);
                        rebuildEffectInfos();
                        editorListener.setEffects(effectInfos);
                        float currentTime = MiscUtils.ms2s(currentPosition);
                        // If the playhead is outside the moved range, nothing is selected. For
                        // example, a range moved to 3–5 s with the playhead at 6 s gives
                        // targetIndex -1.
                        if (item.getStartTime() > currentTime || currentTime > item.getEndTime())
                            targetIndex = -1;
                    }
                }
                setCheckedIndex(targetIndex);
                thumbIndex = 0;
                dragging = false;
                if (targetIndex >= 0) {
                    highlightEffect(currentPosition, targetIndex);
                } else {
                    hideCurrentSelection();
                }
            }
        });
        // 添加按钮监听
        playStateView.setOnClickListener(this::onPlayButtonClick);
        editButton.setOnClickListener(this::onEditClick);
        addButton.setOnClickListener(this::onAddClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        // Both the title buttons and the play row are controlled here; exactly one of the two
        // groups is hidden.
        if (hideTitleButtons) {
            $(R.id.btnLeft).setVisibility(View.GONE);
            $(R.id.btnRight).setVisibility(View.GONE);
        } else {
            $(R.id.llPlay).setVisibility(View.GONE);
        }
        $(R.id.btnLeft).setOnClickListener(this::onBackClick);
        $(R.id.ivEffectCancel).setOnClickListener(this::onCancelClick);
        $(R.id.ivEffectSure).setOnClickListener(this::onSureClick);
        $(R.id.btnRight).setOnClickListener(this::onNextClick);
        totalDurationText.setText(TimeFormatUtils.format(player.getDuration(), true, true));
        fastStartButton.setOnClickListener(this::onFastStartClick);
        fastEndButton.setOnClickListener(this::onFastEndClick);
    }

    /**
     * 初始化编辑器
     */
    private void setupEditor() {
        // Without a player, none of the lists, adapters or loaders are created here.
        if (player == null) {
            editorListener.refresh();
            return;
        }
        // Removed again in onDestroyView.
        player.addEditorListener(playerListener);
        videoDuration = player.getDuration();
        // initThumbnailLines sets videoDuration, which loadEffectRanges needs for whole-video
        // effects. loadEffectInfos must fill effectInfos before loadEffectRanges reads it.
        initThumbnailLines();
        loadEffectInfos();
        loadEffectRanges();
        thumbNailLines.setEnableAnim(false);

        showTimeEffects = editorListener != null && editorListener.getMediaObject() != null;
        showTimeEffects = false;
        sortLoader = new SortDataLoader(new SortDataLoader.SortDataCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> camSortInfos) {
                // Freeze-frame categories are dropped. The first remaining category is selected,
                // which loads its data, and each of the others is requested with loadSort.
                sortItems.clear();
                if (camSortInfos != null && camSortInfos.size() > 0) {
                    for (int index = 0; index < camSortInfos.size(); index++) {
                        ISortApi item = camSortInfos.get(index);
                        if (!EffectsDataAdapter.isFreezeFrame(item.getName())) {
                            sortItems.add(item);
                        }
                    }
                }
                if (showTimeEffects) {
                    ISortApi sortApi = createDefaultSortItem();
                    sortItems.add(sortApi);
                }
                // The 0 passes the first category as the checked one, matching the selectSort call
                // below.
                sortAdapter.setItems(sortItems, 0);
                if (sortItems.size() > 0) {
                    com.dalrivio.camera.model.ISortApi item = sortItems.get(0);
                    sortLoader.selectSort(item.getId(), item.getName());
                    for (int i1 = 1, count = sortItems.size(); i1 < count; i1++) {
                        com.dalrivio.camera.model.ISortApi item2 = sortItems.get(i1);
                        sortLoader.loadSort(item2.getId(), "specialeffects");
                    }
                }
            }

            @Override
            public void onDataLoaded(List dataList, String type) {
                // The newest list replaces any load message still waiting, and the handler then
                // merges it with local resources.
                DialogUtils.dismissLoading();
                // Records the category index this data belongs to, read back from the strip's
                // checked item.
                dataAdapter.setSourceTag(sortAdapter.getChecked());
                if (messageHandler != null) {
                    messageHandler.removeMessages(msgLoadEffects);
                    messageHandler.obtainMessage(msgLoadEffects, dataList).sendToTarget();
                }
            }

            @Override
            public void onFailed() {
                DialogUtils.dismissLoading();
            }

            @Override
            public void onSuccess(List dataList) {

            }
        }, typeUrl, paramUrl, "specialeffects");

        // 排序
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortListView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        sortListView.setAdapter(sortAdapter);
        sortAdapter.setListener((index, sort) -> onSortItemClick(index, sort));

        // 数据
        dataAdapter = new EffectsDataAdapter(getContext(), Glide.with(this));
        dataListView.setLayoutManager(new LinearLayoutManager(getContext()
                , LinearLayoutManager.HORIZONTAL, false));
        SimpleItemAnimator animator = (SimpleItemAnimator) dataListView.getItemAnimator();
        // 关闭item变化动画
        animator.setSupportsChangeAnimations(false);
        dataListView.setAdapter(dataAdapter);
        dataListView.setListener(new ParallaxRecyclerView.ParallaxScrollListener() {
            @Override
            public void onScrollStart() {
                // The category strip is hidden while the resource list scrolls and shown again
                // when scrolling ends.
                sortAdapter.hideSort();
            }

            @Override
            public void onScrollEnd() {
                sortAdapter.showSort();
            }

            @Override
            public void onScrolled(int oldState) {
            }
        });
        dataAdapter.setEnableRepeatClick(true);
        dataAdapter.setHost(new EffectsDataAdapter.PlayerHost() {

            @Override
            public VirtualVideoView getPlayerView() {
                return editorListener.getVideoView();
            }

            @Override
            public void onEffectSelected(EffectFilterInfo2 item) {
                // Taps count only while the add panel is visible. Tapping the resource that is
                // already pending cancels the preview: the editor gets an empty effect list and
                // playback resumes. Any other resource becomes pending and is previewed.
                if (addLayout != null && addLayout.getVisibility() == View.VISIBLE) {
                    if (pendingResource != null && TextUtils.equals(item.getUrl(), pendingResource.getUrl())) {
                        pendingResource = null;
                        dataAdapter.clearChecked();
                        editorListener.setEffects(new ArrayList<>());
                        player.start();
                    } else {
                        hasUnsavedChanges = true;
                        pendingResource = item;
                        applyEffectResource(item);
                    }
                } else {
                    Log.e(mTag, "onItemClick: give up add effect.. ");
                }
            }
        });
        // With either URL missing, nothing is loaded and an error toast is shown instead.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(paramUrl)) {
            DialogUtils.dismissLoading();
            onToast(R.string.net_url_error);
        } else {
            sortLoader.load();
        }
        // 已添加
        effectAdapter = new EffectsAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        effectListView.setLayoutManager(linearLayoutManager);
        effectListView.setAdapter(effectAdapter);
        // Turns scrolling of the added-effects list into a time position, which is passed to
        // onRecyclerScroll.
        scrollPager = new ScrollProgressHandler(effectListView,
                linearLayoutManager, effectAdapter,
                pos -> onRecyclerScroll(pos));
        scrollPager.attach();
        effectAdapter.setListener((ValueListener<com.alvaza.models.EffectInfo>) (index, item)
                -> onEffectItemClick(index, item));

    }

    /**
     * 播放监听
     */
    private final EditorHost.EditorListener playerListener = new EditorHost.EditorListener() {
        // Marks playback as finished and moves the timeline to its end. If the add button shows
        // the complete label, it rewinds to 0 and finishes the open range edit.
        @Override
        public void onEditorReady() {
            playbackEnded = true;
            onPlaybackPrepared();
            String btnText = addButton.getText().toString();
            if (btnText.equals(mContext.getString(R.string.complete))) {
                player.seekTo(0);
                syncTimelinePosition(0);
                confirmEdit();
            }
        }

        @Override
        public void onEditorDone() {
            // A layout rebuild asked for through pendingRelayout happens here, once, and the flag
            // is then reset.
            playbackEnded = false;
            if (pendingRelayout) {
                initThumbnailLines();
                pendingRelayout = false;
            }
        }

        @Override
        public void onEditorChange(int cur, int total) {
            playbackEnded = false;
            syncTimelinePosition(cur);
            if (!isRangeEditing && editingRange != null) {
                player.isPlaying();
            }
        }
    };

    /**
     * 播放结束
     */
    private void onPlaybackPrepared() {
        // Scrolls to the full thumb width, shows the full duration in the time label, and switches
        // the icon.
        int target = (int) thumbNailLines.getThumbWidth();
        scrollTimelineTo(target);
        seekToTime(videoDuration);
        playStateView.setImageResource(R.drawable.vepub_edit_music_play);
    }

    /**
     * 加载特效列表
     */
    private void loadEffectInfos() {
        // The list returned by editorListener.getEffects() is cleared and refilled in place from
        // EditHistory, so that list and effectInfos hold the same history effects.
        effectRanges.clear();
        effectInfos = editorListener.getEffects();
        effectInfos.clear();
        effectInfos.addAll(EditHistory.getInstance(getContext()).getEffects());

        initialEffects.clear();
        initialEffects.addAll(this.effectInfos);
        effectState = new EffectTimeState(getContext());

        // Each slow, repeat or reverse entry overwrites effectState, so the last one in list order
        // is the one kept.
        for (EffectInfo effectInfo : effectInfos) {
            float startTime = effectInfo.getStartTime();
            float endTime = effectInfo.getEndTime();
            EffectType type = effectInfo.getEffectType();
            if (type == EffectType.REPEAT || type == EffectType.REVERSE
                    || type == EffectType.SLOW) {
                effectState.setType(type);
                effectState.setStart(startTime);
                effectState.setEnd(endTime);
            }
        }
    }

    /**
     * 加载特效范围
     */
    private void loadEffectRanges() {
        // Only entries with a filter id other than -1 and an EffectsTag become ranges. The colour
        // comes from EffectManager2, or is red when the id is unknown.
        for (com.alvaza.models.EffectInfo effectInfo : this.effectInfos) {
            float startTime = effectInfo.getStartTime();
            float endTime = effectInfo.getEndTime();
            if (effectInfo.getFilterId() != -1) {
                EffectFilterInfo2 effect = EffectManager2.getInstance()
                        .findEffectByCoreId(effectInfo.getFilterId());
                int color = Color.RED;
                if (effect != null) {
                    color = effect.getColor();
                }
                Object tag = effectInfo.getTag();
                if (tag instanceof EffectsTag) {
                    EffectsTag et = (EffectsTag) tag;
                    FilterEffectItem item;
                    // A stored range of 0 to 0 means the whole video. With a 12000 ms video it
                    // becomes 0 s to toSeconds(12000).
                    if (startTime == endTime && startTime == 0) {
                        item = new FilterEffectItem(effectInfo.getFilterId(), et.getUrl()
                                , startTime, TimeUtils.toSeconds(videoDuration), color, et.getNId());
                    } else {
                        item = new FilterEffectItem(effectInfo.getFilterId(), et.getUrl()
                                , startTime, endTime, color, et.getNId());
                    }
                    item.setName(et.getName());
                    item.setEffectTypeName(et.getEffectType());
                    item.setEffectType(effectInfo.getEffectType());
                    effectRanges.add(item);
                }
            }
        }
    }

    /**
     * 初始化缩略图
     */
    private void initThumbnailLines() {
        // A duration of 0 from the player keeps the earlier value, so the scale in timeToPixel
        // does not become 0.
        videoDuration = player.getDuration() == 0 ? videoDuration : player.getDuration();
        // Half the screen width is passed as the timeline padding.
        int padding = CoreUtils.getMetrics().widthPixels / 2;
        initThumbTimeline(padding, thumbNailLines, videoDuration,
                timelineScrollView);
        thumbNailLines.setSceneList(this.sceneProvider.getSceneList());
        // needRefreshLines comes from BaseFragment. When it is set, the bars are redrawn at once
        // and the play icon is shown.
        if (needRefreshLines) {
            thumbNailLines.invalidate();
            playStateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageHandler.removeMessages(msgUpdateTimeline);
        if (thumbNailLines != null) {
            thumbNailLines.releaseResources(true);
            thumbNailLines = null;
        }
    }

    /**
     * Detaches everything this fragment registered: the player listener, the list pager, the
     * scroll and touch listeners, and every pending message, so that no deferred step runs against
     * the destroyed views.
     */
    @Override
    public void onDestroyView() {
        messageHandler.removeMessages(msgUpdateTimeline);
        player.removeEditorListener(playerListener);
        if (scrollPager != null) {
            scrollPager.detach();
        }
        super.onDestroyView();
        timelineScrollView.removeScrollListener(timelineScrollListener);
        timelineScrollView.setViewTouchListener(null);
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        // Only the icon is reset here; the player itself is not paused.
        super.onPause();
        showPlayIcon();
    }

    /**
     * 切换分类，获取数据
     */
    private void onSortItemClick(int index, Object sortId) {

        // The list is tagged with the tapped category index before its data arrives.
        if (dataAdapter != null) {
            dataAdapter.setSourceTag(index);
        }

        // The last category, when time effects are shown, gets two locally built resources, slow
        // and repeat, whose icons are drawable ids stored as strings. Repeat clicks are switched
        // off for them.
        if (showTimeEffects && index == sortAdapter.getItemCount() - 1) {
            remoteEffects = new ArrayList<>();
            EffectFilterInfo2 item = new EffectFilterInfo2(getString(R.string.effect_time_slow), null,
                    String.valueOf(R.drawable.vepub_effect_time_slow),
                    0L, effectTypeName);
            EffectFilterInfo2 item1 = new EffectFilterInfo2(getString(R.string.effect_time_repeat), null,
                    String.valueOf(R.drawable.vepub_effect_time_repeat),
                    0L, effectTypeName);
            remoteEffects.add(item);
            remoteEffects.add(item1);
            dataAdapter.setEnableRepeatClick(false);
            messageHandler.removeMessages(msgRefreshList);
            messageHandler.sendEmptyMessage(msgRefreshList);
        } else {
            String name = sortAdapter.getItem(index).getName().trim();
            // In English, the freeze-frame and transition category names are passed to the loader
            // as the Chinese names that this file uses as type names.
            if (ChangeLanguageHelper.isEn(getContext())) {
                if ("Freeze-Frame".equals(name)) {
                    name = "定格";
                } else if ("Transition".equals(name)) {
                    name = "转场";
                }
            }
            sortLoader.selectSort((String) sortId, name);
        }
    }

    /**
     * 高亮片段
     */
    private void highlightEffect(int currentTime, int pressedThumb) {
        // Enables add only where adding is allowed. It then highlights the effect found at
        // currentTime, using pressedThumb as a hint to findEffectAt, and enables edit and delete.
        // With no effect there, the selection is cleared.
        if (isThumbDragging)
            return;
        addButton.setEnabled(!canAddEffectAt(currentTime));

        List<com.alvaza.models.EffectInfo> effects = effectAdapter.getEffectInfos();
        EffectInfo lastEffectInfo = TimeUtils.findEffectAt(effects, currentTime, pressedThumb);
        if (lastEffectInfo != null) {
            // The adapter and the bars are updated only when the effect changed. The hash and the
            // buttons are refreshed on every call.
            if (lastEffectInfo.hashCode() != lastSelectedHash) {
                effectAdapter.highlight(lastEffectInfo);
                EffectsTag effectTag = (EffectsTag) lastEffectInfo.getTag();
                selectedIndex = effectTag.getIndex();
                thumbNailLines.selectSubInfo(effectTag.getNId());
                updateItemMoveFlags(lastEffectInfo, effectTag);
            }
            lastSelectedHash = lastEffectInfo.hashCode();
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            lastSelectedHash = -1;
            selectedIndex = -1;
            hideCurrentSelection();
        }
    }

    /**
     * 清除当前选中状态
     */
    private void hideCurrentSelection() {
        // Clears the bar highlight and the list check, and disables edit and delete; add is left
        // as it is.
        thumbNailLines.setShowCurrentFalse();
        effectAdapter.setChecked(-1);
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
    }

    /**
     * 设置时间轴上片段是否可移动
     */
    private void updateItemMoveFlags(com.alvaza.models.EffectInfo effectInfo,
                                     EffectsTag et) {
        // Time effects and freeze-frame or transition items are locked in place, and all other
        // types can be dragged. The overall range is shown in both cases.
        if (effectInfo.getEffectType() == EffectType.SLOW
                || effectInfo.getEffectType() == EffectType.REPEAT
                || effectInfo.getEffectType() == EffectType.REVERSE
                || "定格".equals(et.getEffectType()) || "转场".equals(et.getEffectType())) {
            thumbNailLines.setMoveItem(false);
            thumbNailLines.setNeedOverall(true);
        } else {
            thumbNailLines.setMoveItem(true);
            thumbNailLines.setNeedOverall(true);
        }
    }

    /**
     * 时间轴的像素
     *
     * @param i 特效时间戳
     * @return 具体像素
     */
    private int timeToPixel(long i) {
        // Scales a time in ms by thumb width over videoDuration. A 20000 px width over 10000 ms
        // maps 2500 ms to 5000 px.
        int totalWidth = 0;
        if (thumbNailLines != null) {
            totalWidth = (int) (i * (thumbNailLines.getThumbWidth() / videoDuration));
        }
        return totalWidth;
    }

    /**
     * 清除已添加特效列表的选中状态
     */
    private void clearSelection() {
        // updateEffects with index -1 also pushes the current effectInfos to the adapter.
        setCheckedIndex(-1);
    }

    /**
     * 编辑行为
     */
    private void onEditClick(View view) {
        // Snapshots the effects for cancel and remembers which effect is being edited. It opens
        // the add panel at the current playhead, checks the category of that effect, and 500 ms
        // later checks the resource with the same filter id.
        isEditExisting = true;
        snapshotEffects();
        editingIndex = selectedIndex;
        isEditingEffect = true;
        lastSelectedHash = -1;
        pausePlayback();
        pendingPosition = player.getCurrentPosition();
        updateButtonState(2);
        // The tapped list index is passed as the hint, so the edited effect is the one under the
        // playhead. If none is found there, no resource is preselected.
        EffectInfo lastEffectInfo = TimeUtils.findEffectAt(effectAdapter.getEffectInfos(), pendingPosition, selectedIndex);
        if (lastEffectInfo != null) {
            EffectsTag tag = (EffectsTag) lastEffectInfo.getTag();
            sortAdapter.selectType(tag.getEffectType());
            pendingFilterId = lastEffectInfo.getFilterId();
            messageHandler.removeMessages(msgSelectEffect);
            messageHandler.sendEmptyMessageDelayed(msgSelectEffect, 500);
        }
        if (toolbarController != null) {
            toolbarController.setMode(8);
        }
    }

    /**
     * 删除行为
     */
    private void onDeleteClick(View view) {
        deleteSelectedEffect();
    }

    /**
     * 播放按钮操作
     */
    private void onPlayButtonClick(View v) {
        togglePlayPause();
    }

    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    /**
     * 滚动已添加特效列表的回调
     */
    private void onRecyclerScroll(int scrollOffset) {
        // Scrolling the list seeks only while paused. isSeek is true, so updateTimeDisplay does
        // not scroll the list back to the current item.
        if (isPaused) {
            if (player != null) {
                player.seekTo(scrollOffset);
            }
            updateTimelinePosition(scrollOffset, true);
        }
    }

    /**
     * Seeks to 50 ms rather than 0, and places the timeline at the matching pixel.
     */
    private void onFastStartClick(View view) {
        if (player.isPlaying()) {
            player.pause();
            playStateView.setImageResource(R.drawable.vepub_btn_edit_play);
        }
        int offset = 50;
        player.seekTo(offset);
        int totalWidth = timeToPixel(offset);
        scrollTimelineTo(totalWidth);
        updateTimeDisplay(offset, false);
    }

    private void onFastEndClick(View view) {
        if (player.isPlaying()) {
            player.pause();
            playStateView.setImageResource(R.drawable.vepub_btn_edit_play);
        }
        // Seeks to 50 ms before the end but scrolls to the pixel of the full duration. With 10000
        // ms, for example, the player goes to 9950 ms and the timeline to the end.
        int offset = videoDuration - 50;
        player.seekTo(offset);
        int totalWidth = timeToPixel(videoDuration);
        scrollTimelineTo(totalWidth);
        updateTimeDisplay(offset, false);
    }

    /**
     * 更新时间戳
     */
    private void updateTimeDisplay(int time, boolean syncScroll) {
        // Negative times are shown as 0. The list follows the time only when syncScroll is false,
        // and it is shown only when more than one effect covers this time.
        if (time < 0) {
            time = 0;
        }
        addProgressText.setText(TimeFormatUtils.format(time, true, true));
        thumbNailLines.setDuration(time);
        int currentPos = effectAdapter.positionForTime(time);
        if (currentPos != lastScrollPosition) {
            if (!syncScroll) {
                scrollToPosition(currentPos, effectListView);
            }
            lastScrollPosition = currentPos;
        }
        int effectCount = effectAdapter.countAtTime(time);
        if (effectCount > 1) {
            effectListView.setVisibility(View.VISIBLE);
        } else {
            effectListView.setVisibility(View.GONE);
        }
    }

    /**
     * 滚动时间轴到指定位置
     */
    private void scrollTimelineTo(int scrollOffset) {
        // The false argument is passed through to scrollToX for every programmatic move.
        timelineScrollView.scrollToX(scrollOffset, false);
    }

    /**
     * Moves the timeline first, then highlights the effect under the new time.
     */
    private void syncTimelinePosition(int time) {
        updateTimelinePosition(time, false);
        updateSelectionForTime(time);
    }

    /**
     * 更新时间轴位置
     */
    private void updateTimelinePosition(int time, boolean isSeek) {
        // While a range is being edited, its bar is stretched so that it ends at the playhead.
        // Time 0 is skipped, which keeps a rewind from collapsing the bar.
        if (editingRange != null && isRangeEditing && time != 0) {
            thumbNailLines.updateSubInfo(editingRange.getFilterId(),
                    TimeUtils.toMillis(editingRange.getStartTime()), time);
        }
        int totalWidth = timeToPixel(time);
        scrollTimelineTo(totalWidth);
        updateTimeDisplay(time, isSeek);
    }

    /**
     * 时间轴滚动状态的设置
     */
    private final TimelineScrollListener timelineScrollListener = new TimelineScrollListener() {
        // Uses the player's position until the timeline has finished its first scroll, because the
        // progress value is not used before that.
        private int getCurrentProgress() {
            return isTimelineReady ? timelineScrollView.getProgress()
                    : player.getCurrentPosition();
        }

        @Override
        public void onScroll(View view, int scrollX, int scrollY, boolean isTouchScrolling) {
            // Responds to programmatic scrolls, and to drags of the bars while paused. The time is
            // clamped to 0 through duration, so -30 becomes 0 and 10200 on a 10000 ms video
            // becomes 10000.
            if (!isTouchScrolling || (thumbNailLines.isTouching() && !player.isPlaying())) {
                int progress = getCurrentProgress();
                int totalWidth = Math.max(0, Math.min(player.getDuration(), progress));
                player.seekTo(totalWidth);
                seekToTime(totalWidth);
                updateSelectionForTime(totalWidth);
            }
        }

        @Override
        public void onScrollEnd(View view, int scrollX, int scrollY, boolean isTouchScrolling) {
            if (!isTouchScrolling) {
                int progress = getCurrentProgress();
                int totalWidth = Math.max(0, Math.min(player.getDuration(), progress));
                // A stored pendingSeekPosition wins over the scrolled position once.
                if (pendingSeekPosition > 0) {
                    totalWidth = pendingSeekPosition;
                    pendingSeekPosition = 0;
                }
                player.seekTo(totalWidth);
                seekToTime(totalWidth);
                updateSelectionForTime(totalWidth);
            }
            // The first end of a scroll switches getCurrentProgress to reading the timeline.
            if (!isTimelineReady) {
                isTimelineReady = true;
            }
        }

        @Override
        public void onScrollStop(View view, int scrollX, int scrollY, boolean isTouchScrolling) {
            // A stop pauses playback before seeking, so that the player stays on the frame where
            // the timeline stopped.
            if (!isTouchScrolling || (thumbNailLines.isTouching() && !player.isPlaying())) {
                int progress = getCurrentProgress();
                pausePlayback();
                seekToTime(progress);
                player.seekTo(progress);
                updateSelectionForTime(progress);
            }
        }
    };

    /**
     * 更新时间显示
     */
    private void seekToTime(int totalWidth) {
        // Refreshes the label, the bars and the list only. Callers seek the player themselves.
        updateTimeDisplay(totalWidth, false);
    }

    /**
     * 高亮特效标识
     */
    private void updateSelectionForTime(int time) {
        // The -1 hint lets findEffectAt choose without a preferred index.
        highlightEffect(time, -1);
    }

    /**
     * True after pausePlayback. Starting playback and a touch-down set it to false.
     * onRecyclerScroll acts only while it is true.
     */
    private boolean isPaused = true; // 暂停/播放状态标识

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Always resets the icon, even if the player was already paused.
        isPaused = true;
        player.pause();
        showPlayIcon();
    }

    /**
     * 切换 暂停/播放
     */
    private void togglePlayPause() {
        // The choice follows the player's real state, not isPaused.
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    // 触摸事件
    private final TimelineTouchListener timelineTouchListener = new TimelineTouchListener() {
        // Runs 100 ms after touch-up. isPaused stays false through the drag, so list scrolls are
        // ignored until then.
        private void resetPaused() {
            isPaused = true;
        }

        @Override
        public void onActionDown() {
            // A touch first pauses. An open range edit is then finished; otherwise the player
            // seeks to where the timeline sits.
            pausePlayback();
            if (editingRange != null && isRangeEditing) {
                confirmEdit();
            } else {
                int progress = timelineScrollView.getProgress();
                player.seekTo(progress);
                seekToTime(progress);
                updateSelectionForTime(progress);
            }
            isPaused = false;
        }

        @Override
        public void onActionMove() {
            int progress = timelineScrollView.getProgress();
            int totalWidth = Math.max(0, Math.min(player.getDuration(), progress));
            player.seekTo(totalWidth);
            seekToTime(totalWidth);
            updateSelectionForTime(totalWidth);
        }

        @Override
        public void onActionUp() {
            // Only the display and the highlight are updated on release. The player was already
            // seeked during move.
            timelineScrollView.endDrag();
            int progress = timelineScrollView.getProgress();
            int totalWidth = Math.max(0, Math.min(player.getDuration(), progress));
            seekToTime(totalWidth);
            updateSelectionForTime(totalWidth);
            timelineScrollView.postDelayed(() -> resetPaused(), 100);
        }
    };

    /**
     * 把暂停状态改成播放
     */
    private void startPlayback() {
        // A selected effect that is not being stretched is closed before playback starts, so the
        // selection does not stay on during play.
        if (editingRange != null && !isRangeEditing) {
            confirmEdit();
        }
        isPaused = false;
        player.start();
        playStateView.setImageResource(R.drawable.vepub_btn_edit_pause);
    }

    /**
     * 显示播放图标
     */
    public void showPlayIcon() {
        // The null check covers calls that arrive before initView or after the view is gone.
        if (playStateView != null) {
            playStateView.setImageResource(R.drawable.vepub_btn_edit_play);
        }
    }

    /**
     * 同步特效到时间轴
     */
    private void syncSubtitleLines() {
        // Rebuilds every bar from effectInfos. Entries without an EffectsTag are removed from
        // effectInfos itself, and the i-- keeps the next entry from being skipped.
        ArrayList<SubInfo> infos = new ArrayList<>();
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectInfo info = effectInfos.get(i);
            if (info.getTag() instanceof EffectsTag) {
                EffectsTag et = (EffectsTag) info.getTag();
                infos.add(new SubInfo(TimeUtils.toMillis(info.getStartTime()), TimeUtils.toMillis(info.getEndTime()), et.getNId()));
            } else {
                effectInfos.remove(info);
                i--;
            }
        }
        if (thumbNailLines != null) {
            thumbNailLines.setSubInfos(infos);
        }
    }

    /**
     * 更新按钮状态
     */
    private void updateButtonState(int stateIndex) {
        // State 0 is the plain menu, 1 is the menu with an effect selected, 2 is the add panel,
        // and 3 is the menu with edit enabled only. States 0, 2 and 3 also tell toggleListener
        // whether the outer controls are on.
        if (stateIndex == 0) {
            if (toggleListener != null) {
                toggleListener.onToggled(true);
            }
            editButton.setEnabled(false);
            addButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            addButton.setText(getText(R.string.add_effect));
        } else if (stateIndex == 1) {
            editButton.setEnabled(true);
            addButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        } else if (stateIndex == 2) {
            if (toggleListener != null) {
                toggleListener.onToggled(false);
            }
            // The add panel opens only at a valid position. Otherwise a toast explains why, and
            // the layout stays as it was, although the toggle was already sent.
            if (isValidEffectPosition(pendingPosition, true)) {
                editButton.setEnabled(true);
                addButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(false);
                menuLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
            }
        } else if (stateIndex == 3) {
            if (toggleListener != null) {
                toggleListener.onToggled(false);
            }
            editButton.setEnabled(true);
            addButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // 特效资源操作
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 预览特效资源
     */
    private void applyEffectResource(EffectFilterInfo2 item) {
        // Preview only. Time effects are applied through addEffectAtTime. Filter effects are sent
        // to the editor alone, as a one-item list, from the stored position, and a delayed
        // msgStopPreview pauses playback again.
        if (pendingPosition == 0) {
            pendingPosition = player.getCurrentPosition();
        } else {
            player.seekTo(pendingPosition);
        }

        // An id of 0 means the resource is not registered, and then no filter preview runs.
        int filterId = EffectManager2.getInstance().findEffectId(item.getFile());
        if (effectTypeName.equals(item.getType())) {
            addEffectAtTime(item, pendingPosition, true);
            messageHandler.removeMessages(msgStopPreview);
            int duration = TimeUtils.toMillis(effectState.getDuration());
            messageHandler.sendEmptyMessageDelayed(msgStopPreview, duration);
        } else if (filterId != 0) {
            float startSeconds = TimeUtils.toSeconds(pendingPosition);
            float totalDuration = TimeUtils.toSeconds(player.getDuration());
            // A start at or after the end restarts the preview from 0 s.
            if (startSeconds >= totalDuration) {
                startSeconds = 0.0f;
            }
            if ("定格".equals(item.getType()) && item.getDuration() == 0) {
                item.setDuration(3f);
            }

            // A resource with no duration previews for 3 s, and the end is capped at the video
            // length. For example, a start of 8 s on a 10 s video gives 11 s, which is capped to
            // 10 s.
            float endTime = startSeconds + item.getDuration();
            if (item.getDuration() <= 0)
                endTime = endTime + 3f; // 无时长特效

            if (endTime > totalDuration) {
                endTime = totalDuration;
            }
            ArrayList<com.alvaza.models.EffectInfo> effectInfos = new ArrayList<>();
            isPaused = false;
            // A freeze frame with no duration was given 3 s above, so it takes this branch.
            if (item.getDuration() > 0) {
                com.alvaza.models.EffectInfo effectInfo = new com.alvaza.models.EffectInfo(filterId);
                effectInfo.setTimelineRange(startSeconds, endTime);
                effectInfos.add(effectInfo);
                editorListener.setEffects(effectInfos);
                player.start();
                messageHandler.removeMessages(msgStopPreview);
                // A freeze frame stops after exactly its duration, and other timed effects run 1 s
                // longer. Effects without a duration stop after 1000 ms.
                if ("定格".equals(item.getType())) {
                    messageHandler.sendEmptyMessageDelayed(msgStopPreview
                            , TimeUtils.toMillis(item.getDuration()));

                } else {
                    messageHandler.sendEmptyMessageDelayed(msgStopPreview
                            , TimeUtils.toMillis(item.getDuration() + 1));
                }
            } else {
                com.alvaza.models.EffectInfo effectInfo = new com.alvaza.models.EffectInfo(filterId);
                effectInfo.setTimelineRange(startSeconds, endTime);
                effectInfos.add(effectInfo);
                editorListener.setEffects(effectInfos);
                player.start();
                messageHandler.removeMessages(msgStopPreview);
                messageHandler.sendEmptyMessageDelayed(msgStopPreview, 1000);
            }
        }
    }

    /**
     * 添加时间特效
     */
    private void addEffectAtTime(EffectFilterInfo2 item, int position,
                                 boolean autoPlay) {
        // Only the slow and repeat names map to a type; any other name sets NONE, which removes
        // the time effect.
        EffectType type = EffectType.NONE;
        if (item.getName().equals(getString(R.string.effect_time_slow))) {
            type = EffectType.SLOW;
        } else if (item.getName().equals(getString(R.string.effect_time_repeat))) {
            type = EffectType.REPEAT;
        }
        effectState.setType(type);
        effectState.setStart(TimeUtils.toSeconds(position));
        // Seconds are used for the state; the editor gets the end converted back to ms.
        float totalSec = TimeUtils.toSeconds(player.getDuration());
        // The end is the new start plus 3 s, capped at the video length. For example,
        // a start of 4 s on a 6 s video gives 6 s.
        effectState.setEnd(Math.min(effectState.getStart() + 3.0f, totalSec));
        rebuildEffectInfos();
        // insertEffects receives the whole rebuilt list together with the end of the time effect.
        editorListener.insertEffects(effectInfos, TimeUtils.toMillis(effectState.getEnd()));
        if (autoPlay) {
            startPlayback();
        }
    }

    /**
     * 重建特效列表
     */
    private void rebuildEffectInfos() {
        // Replaces the list that effectInfos points to. Callers must pass the new list to
        // editorListener afterwards, or the editor keeps the old one.
        effectInfos = effectHelper.calculateRanges(effectRanges, effectState);
    }

    /**
     * 刷新时间轴与按钮状态
     */
    private void restoreSelection() {
        // Redraws the bars, forces the next highlight to run, and returns the buttons to the plain
        // menu.
        syncSubtitleLines();
        lastSelectedHash = -1;
        // 还原按钮状态
        updateButtonState(0);
    }

    /**
     * 已添加特效列表点击
     *
     * @param index 当前列表索引
     * @param item  当前特效
     */
    private void onEffectItemClick(int index, EffectInfo item) {
        // Selects the tapped effect and moves the playhead just inside it when it lies outside.
        // For example, an effect from 2 s to 4 s with the playhead at 1000 ms seeks to 2010 ms.
        selectedIndex = index;
        isRangeEditing = false;
        updateButtonState(1);
        pausePlayback();
        lastSelectedHash = item.hashCode();
        int currentPos = player.getCurrentPosition();
        if (TimeUtils.toMillis(item.getStartTime()) > currentPos) {
            int moveTime = TimeUtils.toMillis(item.getStartTime()) + 10;
            player.seekTo(moveTime);
            syncTimelinePosition(moveTime);
        } else if (TimeUtils.toMillis(item.getEndTime()) < currentPos) {
            int moveTime = TimeUtils.toMillis(item.getEndTime()) - 10;
            player.seekTo(moveTime);
            syncTimelinePosition(moveTime);
        }
        EffectsTag et = (EffectsTag) item.getTag();
        int nId = et.getNId();
        // The copy keeps the times and the nId. Its colour is 0, because only its times and id are
        // read later.
        editingRange = new FilterEffectItem(item.getFilterId(), et.getUrl(),
                item.getStartTime(), item.getEndTime(), 0, nId);
        updateItemMoveFlags(item, et);
        if ("转场".equals(et.getEffectType()))
            thumbNailLines.setNeedOverall(true);
        thumbNailLines.selectSubInfo(nId);
        thumbNailLines.selectSubInfo(et.getNId());
        updateItemMoveFlags(item, et);
    }

    /**
     * 设置已添加特效列表的选中项
     */
    private void setCheckedIndex(int index) {
        // Sends the current effectInfos to the adapter along with the index to check; -1 checks
        // nothing.
        effectAdapter.updateEffects(effectInfos, index);
    }

    /**
     * 添加资源行为
     */
    private void addResourceEffect(EffectFilterInfo2 item) {
        // A time effect is committed without autoplay, then the bars and the menu are reset.
        addEffectAtTime(item, pendingPosition, false);
        syncSubtitleLines();
        clearSelection();
        updateButtonState(0);
    }

    /**
     * Puts back the snapshot taken when the panel opened, sends it to the editor, and returns to
     * the menu.
     */
    private void discardChanges(DialogInterface dialog, int which) {
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        dialog.dismiss();
        effectInfos.clear();
        effectInfos.addAll(originalEffects);
        editorListener.setEffects(effectInfos);
        addLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
        isEditingEffect = false;
        hasUnsavedChanges = false;
    }

    /**
     * 确定编辑状态、添加状态的行为
     */
    private void onSureClick(View view) {
        // 取消选择
        if (pendingFilterId != -1 && pendingResource == null) {
            // Edit mode was opened but no new resource was picked, so confirm only returns to the
            // selected-effect menu.
            pendingFilterId = -1;
            updateButtonState(1);
            return;
        }
        // A checked resource with nothing pending means its download has not finished. Neither
        // case commits anything.
        if (dataAdapter.getChecked() >= 0 && pendingResource == null) {
            onToast(getString(R.string.dialog_download_ing));
            return;
        }
        if (pendingResource == null) {
            onToast(getString(R.string.toast_effects));
            return;
        }
        pausePlayback();
        player.seekTo(pendingPosition);
        int startMs = pendingPosition;
        // The start must lie at or after the music start, and no later than duration - 10 - trim.
        // For example, 10000 ms with no trim and no start gives a limit of 9990 ms.
        int minStartMs = TimelineStore.getInstance().getMusicStartTime();
        // The three position checks match isValidEffectPosition.
        if (startMs < minStartMs) {
            onToast(R.string.addeffects_video_head_failed);
            return;
        }

        int maxEndMs = TimelineStore.getInstance().getMusicTrimTime();
        int maxDurationMs = player.getDuration() - 10 - maxEndMs - minStartMs;
        if (startMs > minStartMs + maxDurationMs) {
            onToast(R.string.addeffects_video_end_failed);
            return;
        }

        // Keeps a tail of up to 500 ms free. With 10000 ms, no music start and no trim, the limit
        // is 9990, the margin is 499, and any start after 9491 ms is refused.
        int forbiddenMs = maxDurationMs - Math.min(maxDurationMs / 20, 500);
        if (startMs > (minStartMs + forbiddenMs)) {
            onToast(R.string.addeffects_video_between_failed);
            return;
        }

        if (messageHandler != null) {
            // Drops every pending message, the preview stop among them, so that a delayed pause
            // cannot fire after the commit.
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (effectTypeName.equals(pendingResource.getType())) {
            addResourceEffect(pendingResource);
        } else {
            int filterId = EffectManager2.getInstance().findEffectId(pendingResource.getFile());
            if (filterId != 0) {
                EffectInfo item = null;
                // When editing, the old range is found by the nId of the edited effect, and it and
                // its bar are removed before the replacement is added.
                if (isEditingEffect) {
                    item = effectAdapter.getEffectAt(editingIndex);
                    if (item != null) {
                        EffectsTag et = (EffectsTag) item.getTag();
                        int nId = et.getNId();
                        for (int i = 0; i < effectRanges.size(); i++) {
                            if (nId == effectRanges.get(i).getNId()) {
                                FilterEffectItem range = effectRanges.remove(i);
                                pendingStartTime = -1;
                                rebuildEffectInfos();
                                if (range != null) {
                                    thumbNailLines.removeSubInfo(range.getNId());
                                    resetEditState();
                                }
                                break;
                            }
                        }
                    }
                    pendingStartTime = -1;
                }
                editingIndex = -1;
                // item is null unless an effect was being edited. In that case addEffectToTimeline
                // keeps the old start and end.
                addEffectToTimeline(pendingResource, item);
                isEditingEffect = false;
                pendingResource = null;
                messageHandler.removeMessages(msgUpdateTimeline);
                // The bars are refreshed 1 s later through msgUpdateTimeline.
                messageHandler.sendEmptyMessageDelayed(msgUpdateTimeline, 1000);
                if (toolbarController != null) {
                    toolbarController.setMode(0);
                }
            } else {
                onToast(getString(R.string.dialog_download_ing));
            }
        }
        player.seekTo(pendingPosition);
        isEditingEffect = false;
        hasUnsavedChanges = false;
    }

    /**
     * 取消按钮
     */
    private void onCancelClick(View view) {
        // Pauses first. With unsaved preview changes it asks before discarding; otherwise it
        // returns straight to the menu.
        pausePlayback();
        if (hasUnsavedChanges) {
            showDiscardDialog();
        } else {
            // 返回特效编辑菜单
            addLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            if (toggleListener != null) {
                toggleListener.onToggled(true);
            }
            if (toolbarController != null) {
                toolbarController.setMode(0);
            }
        }
    }

    /**
     * 底部按钮操作
     */
    private void onNextClick(View view) {
        // An open range edit is finished first. Otherwise the full effect list is handed to the
        // editor and the player is seeked to its own position.
        if (editingRange != null) {
            confirmEdit();
        } else {
            editorListener.addEffects(effectInfos);
            player.seekTo(player.getCurrentPosition());
        }
        if (toolbarController != null) {
            toolbarController.onNextStep();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clearSelection();
        messageHandler.post(() -> restoreSelection());
    }

    /**
     * 备份当前特效列表，用于取消时还原
     */
    private void snapshotEffects() {
        // Copies the editor's current effects into originalEffects for discardChanges.
        ArrayList<com.alvaza.models.EffectInfo> initialEffects = editorListener.getEffects();
        originalEffects.clear();
        originalEffects.addAll(initialEffects);
    }

    /**
     * 完成当前片段编辑
     */
    private void confirmEdit() {
        // Does nothing without an open edit. While stretching, the range ends at the playhead, or
        // at the full duration when playback ended or when the playhead is before the start. Both
        // updates go to the last entry of effectRanges and effectInfos.
        if (editingRange == null) {
            return;
        }
        if (isRangeEditing) {
            pausePlayback();
            float endSeconds;
            if (playbackEnded) {
                endSeconds = TimeUtils.toSeconds(player.getDuration());
            } else {
                endSeconds = TimeUtils.toSeconds(player.getCurrentPosition());
            }
            int lastIndex = effectRanges.size() - 1;
            if (lastIndex >= 0) {
                // For example, a start of 3 s with the playhead at 2 s makes the range run to the
                // end of the video.
                if (editingRange.getStartTime() > endSeconds) {
                    endSeconds = TimeUtils.toSeconds(player.getDuration());
                }
                effectInfos.get(lastIndex).setTimelineRange(editingRange.getStartTime(), endSeconds);
                editorListener.setEffects(effectInfos);
            }
            if (lastIndex >= 0) {
                FilterEffectItem item = effectRanges.get(lastIndex);
                item.setStartTime(editingRange.getStartTime());
                item.setEndTime(endSeconds);
                thumbNailLines.updateSubInfo(item.getNId(),
                        MiscUtils.s2ms(item.getStartTime()),
                        MiscUtils.s2ms(item.getEndTime()));
            }
            thumbNailLines.setShowCurrentFalse();
            lastSelectedHash = -1;
        }
        editingRange = null;
        updateButtonState(0);
        updateSelectionAtProgress();
    }

    /**
     * 重置
     */
    private void resetEditState() {
        // Redraws the bars, clears the list check, returns to the menu, and reselects whatever
        // sits under the timeline.
        syncSubtitleLines();
        clearSelection();
        updateButtonState(0);
        updateSelectionAtProgress();
    }

    /**
     * 删除特效
     */
    private void deleteSelectedEffect() {
        // An active time effect is removed first, before any selected filter effect, and the
        // method then returns.
        if (effectState.getType() != EffectType.NONE) {
            effectState.setType(EffectType.NONE);
            rebuildEffectInfos();
            editorListener.insertEffects(effectInfos, player.getCurrentPosition());
            resetEditState();
            return;
        }
        int targetIndex = -1;
        // 优先使用缓存的选中索引
        if (selectedIndex >= 0 && selectedIndex < effectRanges.size()) {
            targetIndex = selectedIndex;
        } else {
            // 如果缓存无效则回退到适配器选中项
            targetIndex = effectAdapter.getChecked();
        }
        // 最终有效性验证
        if (targetIndex >= 0 && targetIndex < effectRanges.size()) {
            // The effect is removed from the history before the matching range is searched for by
            // nId.
            EffectInfo item = effectAdapter.getEffectAt(targetIndex);
            EditHistory.getInstance(getContext()).removeEffect(item);
            EffectsTag et = (EffectsTag) item.getTag();
            int nId = et.getNId();
            for (int i = 0; i < effectRanges.size(); i++) {
                if (nId == effectRanges.get(i).getNId()) {
                    FilterEffectItem range = effectRanges.remove(i);
                    if (!removedRanges.contains(range)) {
                        removedRanges.add(range);
                    }
                    pendingStartTime = -1;
                    rebuildEffectInfos();
                    editorListener.setEffects(effectInfos);
                    if (range != null) {
                        thumbNailLines.removeSubInfo(range.getNId());
                        editingRange = null;
                        resetEditState();
                    }
                    return;
                }
            }
            // When no range carries that nId, a reset still follows 100 ms later. pendingStartTime
            // is -1, so no ranges are shifted.
            pendingStartTime = -1;
            messageHandler.removeMessages(msgDelayedRemove);
            messageHandler.sendEmptyMessageDelayed(msgDelayedRemove, 100);
        }
    }

    /**
     * 获取当前进度下的选中索引
     */
    private void updateSelectionAtProgress() {
        // Reads the timeline position, checks the effect found there in the list, and highlights
        // it.
        int currentPos = timelineScrollView.getProgress();
        int index = -1;
        List<com.alvaza.models.EffectInfo> effects = effectAdapter.getEffectInfos();
        EffectInfo item = TimeUtils.findEffectAt(effects, currentPos, -1);
        if (item != null) {
            index = ((EffectsTag) item.getTag()).getIndex();
        }
        setCheckedIndex(index);
        highlightEffect(currentPos, index);
    }

    /**
     * 视频页面中添加特效
     */
    private void addEffectToTimeline(EffectFilterInfo2 item, EffectInfo info) {

        // An edited effect keeps its old start and end, while a new one starts at the playhead. A
        // start at or past the end becomes 0, a duration of 0 is set to 3 s on the resource, and
        // the end is capped at the video length.
        float startTime;
        if (isEditingEffect && info != null) {
            startTime = info.getStartTime();
        } else {
            startTime = TimeUtils.toSeconds(player.getCurrentPosition());
        }
        float videoDurationSec = TimeUtils.toSeconds(player.getDuration());
        // For example, with the playhead at 9 s on a 10 s video and no duration, the end is 9 + 3
        // = 12 s, which is capped to 10 s.
        if (startTime >= videoDurationSec) {
            startTime = 0.0f;
        }

        if (item.getDuration() == 0) {
            item.setDuration(3f);
        }
        float endTime = startTime + item.getDuration();
        if (isEditingEffect && info != null) {
            endTime = info.getEndTime();
        }
        if (endTime > videoDurationSec) {
            endTime = videoDurationSec;
        }
        // 创建新的特效范围
        int nId = TimeUtils.newId();
        // One new nId links the range, its bar and the EffectsTag of the new EffectInfo.
        FilterEffectItem newRange = new FilterEffectItem(item.getCoreFilterId(), item.getUrl(), startTime, endTime,
                item.getColor(), nId);
        newRange.setName(item.getName());
        newRange.setEffectTypeName(item.getType());
        effectRanges.add(newRange);

        thumbNailLines.addSubInfo(TimeUtils.toMillis(startTime),
                TimeUtils.toMillis(endTime), "", nId);

        com.alvaza.models.EffectInfo effectInfo = new com.alvaza.models.EffectInfo(item.getCoreFilterId());
        effectInfo.setTimelineRange(startTime, endTime);
        effectInfo.setTag(new EffectsTag(item.getFile(), item.getName(), item.getType(), nId));
        // With a time effect active, the new entry goes before the last one, so the current last
        // entry stays at the end. Math.max keeps the index at 0 for an empty list.
        if (effectState.getType() != EffectType.NONE) {
            effectInfos.add(Math.max(0, effectInfos.size() - 1), effectInfo);
        } else {
            effectInfos.add(effectInfo);
        }
        // Add records a new history entry, and edit updates the entry that carried the old nId.
        if (!isEditExisting) {
            EditHistory.getInstance(getContext()).addEffect(effectInfo);
        } else {
            if (info != null) {
                EditHistory.getInstance(getContext()).updateEffect(effectInfo, ((EffectsTag)info.getTag()).getNId());
            }
        }
        editorListener.setEffects(effectInfos);

        clearSelection();
        updateButtonState(0);
        // The highlight and the timeline follow the scene provider's position, not the player's.
        int currentPos = sceneProvider.getCurrentPosition();
        highlightEffect(currentPos, -1);
        syncTimelinePosition(currentPos);
    }

    /**
     * 特效菜单是否显示
     */
    public boolean isMenuVisible() {
        // True while the plain menu, rather than the add panel, is visible.
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 按当前播放状态切换 播放/暂停
     */
    public void setPlaybackActive(boolean active) {
        // Only true does anything. It then matches the icon and state to the player: a playing
        // player goes through startPlayback, and a stopped one through pausePlayback.
        if (active) {
            if (player.isPlaying()) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * 创建时间特效分类
     */
    private ISortApi createDefaultSortItem() {
        // Builds the extra category with a fixed id and the time-effect type name as its label.
        ISortApi sortApi = new ISortApi();
        sortApi.setId("555");
        sortApi.setName(effectTypeName);
        return sortApi;
    }

    /**
     * 更新时间轴上的特效资源
     */
    private void updateTimelineLines() {
        // Reloads the scene list into the bars and asks for a redraw from any thread through
        // postInvalidate.
        thumbNailLines.setSceneList(this.sceneProvider.getSceneList());
        if (needRefreshLines) {
            thumbNailLines.invalidate();
        }
        thumbNailLines.postInvalidate();
    }

    /**
     * 判断该位置能否添加特效
     */
    private boolean isValidEffectPosition(int position, boolean showToast) {
        // A negative position counts as 0. The start must be at or after the music start, the
        // position must be no later than duration - 10 - trim, and it must stay outside the last 5
        // % of that span, which is at most 500 ms.
        int totalWidth = Math.max(0, position);

        int minStartMs = TimelineStore.getInstance().getMusicStartTime();
        if (totalWidth < minStartMs) {
            if (showToast) {
                onToast(R.string.addeffects_video_head_failed);
            }
            return false;
        }

        int maxEndMs = TimelineStore.getInstance().getMusicTrimTime();
        int maxDurationMs = player.getDuration() - 10 - maxEndMs - minStartMs;
        if (totalWidth > minStartMs + maxDurationMs) {
            if (showToast) {
                onToast(R.string.addeffects_video_end_failed);
            }
            return false;
        }

        int forbiddenMs = maxDurationMs - Math.min(maxDurationMs / 20, 500);
        if (totalWidth > (minStartMs + forbiddenMs)) {
            if (showToast) {
                onToast(R.string.addeffects_video_between_failed);
            }
            return false;
        }

        return true;
    }

    /**
     * 判断当前位置是否无法添加特效
     *
     * @param position 时间戳
     * @return true 无法添加
     */
    private boolean canAddEffectAt(int position) {
        // Returns true only while the button shows the add-effect label and the position fails the
        // checks. highlightEffect uses it to disable add.
        return getString(R.string.add_effect).equals(addButton.getText().toString().trim())
                && !isValidEffectPosition(position, false);
    }

    /**
     * 消息回调
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        // Returning false also lets the Handler's own handleMessage run, which does nothing for a
        // plain Handler.
        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case msgLoadEffects: {
                    // Only a non-empty list is merged, and the merge is what sends the refresh, so
                    // an empty list leaves the shown resources unchanged.
                    if (dataAdapter != null && (msg.obj instanceof List)) {
                        remoteEffects = (ArrayList<EffectFilterInfo2>) msg.obj;
                        if (remoteEffects.size() > 0) {
                            mergeRemoteResources();
                        }
                    }

                }
                break;
                case msgRefreshList: {
                    dataAdapter.setEffects(remoteEffects);
                    // When the list belongs to the checked category and has a checked item, that
                    // item is scrolled into view; otherwise the list goes back to the start.
                    if (dataAdapter.getActiveTag() == sortAdapter.getChecked() && dataAdapter.getChecked() != -1) {
                        dataListView.scrollToPosition(dataAdapter.getChecked());
                    } else {
                        dataListView.scrollToPosition(0);
                    }
                    selectedIndex = -1;
                }
                break;
                case msgStopPreview: {
                    pausePlayback();
                } break;
                case msgDelayedRemove: {
                    // Each range starting after pendingStartTime moves 3 s earlier. With
                    // pendingStartTime at 2, a range from 5 to 8 s becomes 2 to 5 s.
                    if (pendingStartTime > -1) {
                        for (int i = 0; i < effectRanges.size(); i++) {
                            if (pendingStartTime < effectRanges.get(i).getStartTime()) {
                                FilterEffectItem item = effectRanges.get(i);
                                float start = item.getStartTime() - 3;
                                float end = item.getEndTime() - 3;
                                item.setStartTime(start);
                                item.setEndTime(end);
                                rebuildEffectInfos();
                                editorListener.setEffects(effectInfos);
                            }
                        }
                    }
                    editingRange = null;
                    resetEditState();

                } break;
                case msgUpdateTimeline:
                    updateTimelineLines();
                    break;
                // 特效
                case msgSelectEffect:
                    // Runs 500 ms after edit opens, and checks the resource whose id matches the
                    // edited effect.
                    dataAdapter.selectByFilterId(pendingFilterId);
                    dataListView.scrollToPosition(dataAdapter.getChecked());
                    break;
            }
            return false;
        }
    };

    /**
     * 合并本地已下载的特效资源
     */
    private void mergeRemoteResources() {
        // Fills in the remote list from resources already downloaded. A matching local file gets
        // its path, and then either the cached core id with its colour and duration, or a new
        // registration whose id is cached by file.
        List<EffectFilterInfo2> localItems = DraftTable.getInstance().getItems();
        for (int i = 0; i < remoteEffects.size(); i++) {
            EffectFilterInfo2 item = remoteEffects.get(i);
            CloudEffectInfo localItem = findResourceByFile(localItems, item.getFile());
            // 本地没有或本地已过期就跳过
            if (localItem == null || item.getUpdatetime() > localItem.getUpdatetime()) {
                // No local copy, or a remote entry newer than the local one, leaves that item
                // without a local path.
                continue;
            }
            item.setLocalPath(localItem.getLocalPath());
            int effectId = EffectManager2.getInstance().findEffectId(item.getFile());
            if (effectId != 0) {
                item.setCoreFilterId(effectId);
                EffectFilterInfo2 effect = EffectManager2.getInstance().findEffectByCoreId(effectId);
                if (effect != null) {
                    item.setColor(effect.getColor());
                    item.setDuration(effect.getDuration());
                }
            } else {
                if (EffectManager2.getInstance().registerEffect(getContext(), item)) {
                    EffectManager2.getInstance().putEffectId(item.getFile(), item.getCoreFilterId());
                }
            }
        }
        messageHandler.removeMessages(msgRefreshList);
        messageHandler.sendEmptyMessage(msgRefreshList);
    }

    /**
     * 該文件是否有對應的資源
     */
    private EffectFilterInfo2 findResourceByFile(List<EffectFilterInfo2> cachedItems, String filePath) {
        // Returns the first item whose file equals filePath. A null list or no match returns null.
        if (cachedItems != null) {
            int count = cachedItems.size();
            for (int i = 0; i < count; i++) {
                EffectFilterInfo2 item = cachedItems.get(i);
                if (item.getFile().equals(filePath)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 弹出对话框
     */
    private void showDiscardDialog() {
        // The cancel button only closes the dialog, and the confirm button discards the preview.
        DialogUtils.createConfirmDialog(getActivity(),
                mContext.getString(R.string.dialog_tips),
                mContext.getString(R.string.cancel_all_changed),
                mContext.getString(R.string.cancel),
                (dialog, which) -> {},
                mContext.getString(R.string.sure),
                (dialog, which) -> discardChanges(dialog, which)
                , false, null).show();
    }

    /**
     * 特效添加重置
     */
    private void onAddClick(View v) {
        // Add always records a new history entry, so edit mode is cleared, and the effects are
        // copied for cancel first.
        isEditExisting = false;
        snapshotEffects();
        onPrimaryButtonClick();
    }

    /**
     * 视频页面点击+
     */
    private void onPrimaryButtonClick() {
        // The button label chooses the action. The right label finishes an open edit, and the
        // add-effect label opens the add panel at the playhead with no resource checked. Any other
        // label does nothing.
        String actionLabel = addButton.getText().toString();
        if (actionLabel.equals(getString(R.string.right))) {
            confirmEdit();
        } else if (actionLabel.equals(getString(R.string.add_effect))) {
            lastSelectedHash = -1;
            pausePlayback();
            pendingPosition = player.getCurrentPosition();
            updateButtonState(2);
            dataAdapter.clearChecked();
            if (toolbarController != null) {
                toolbarController.setMode(8);
            }
        }
    }
}
