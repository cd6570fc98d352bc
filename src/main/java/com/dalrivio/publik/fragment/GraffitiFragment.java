/*
 * Lets the user draw graffiti over a video, saves each drawing as a timed item on the editor
 * timeline, and keeps the list of items in step with the player position, the thumbnail strip and
 * the horizontal item list. Drawing happens on a PaintView supplied through setPaintView. When
 * confirmed, the drawing is saved to a temporary PNG, wrapped in a GraffitiInfo that starts at the
 * playhead, announced through CaptionListener, recorded in EditHistory and appended to
 * graffitiList. Selection, the pending flag, currentInfo and the add button's label are shared
 * state that every handler reads. The confirm button publishes the list to the mix factor provider
 * and EditHistory; back restores the copies taken in onAttach. setPaintView must be called before
 * the view is created, because hideEditPanel in onCreateView uses paintView without a null check.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tradplus.ads.EditHistory;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.adapter.GraffitiAdapter;
import com.dalrivio.publik.listener.PositionListener;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.listener.ValueListener;
import com.pelvovik.model.GraffitiInfo;
import com.dalrivio.publik.ui.ColorDragScrollView;
import com.dalrivio.publik.ui.PaintView;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.ProgressCallback;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.MixFactorProvider;
import com.dalrivio.publik.utils.ScrollProgressHandler;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.dalrivio.publik.widgets.TimelineScrollListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 *添加涂鸦
 */
public class GraffitiFragment extends BaseFragment  {
    /**
     * Activity seen as a SceneProvider; its scene list feeds the thumbnail strip in onCreateView.
     */
    protected SceneProvider host;

    /**
     * Milliseconds that selectGraffiti keeps between the playhead and a chosen item's start or
     * end, so the seek lands inside the item and not on its boundary.
     */
    private final int edgeMargin = 30;
    /**
     * Id of the highlighted graffiti, compared with GraffitiInfo.getId() and not with a list
     * index; -1 means nothing is selected.
     */
    private int selectedId = -1;
    /**
     * Editor duration in ms. It is read in onViewCreated and refreshed in onEditorDone, and it is
     * the divisor in timeToPixel, so it must be set before any timeline scroll.
     */
    private int duration;
    private TextView titleText;
    private LinearLayout bottomBar;
    private TextView alphaPercentText;
    private PaintView paintView;
    private SeekBar strokeSeekBar;
    private RecyclerView recyclerView;
    private GraffitiAdapter adapter;
    private EditorHost player;
    private Button addButton;
    private View deleteButton;
    private ScrollProgressHandler scrollSyncHelper;
    private int lastScrollPosition;
    private LinearLayout timeLayout;
    private TextView addProgressText;
    private View wordHintView;
    private TextView totalDurationText;
    private ImageView fastStartButton;
    private ImageView fastEndButton;
    private ImageView playStateIcon;
    private ColorDragScrollView colorPicker;
    private SeekBar alphaSeekBar;
    private ImageView defaultColorView;
    private View subtitleColorLayout;
    private View stickerAddLayout;
    private MixFactorProvider graffitiManager;
    private OSDThumbNailLines thumbNailLines;
    /**
     * True from createGraffitiAt until the item is saved or cancelled; while it is set, seekToTime
     * stretches the pending item's end on the strip to follow the playhead.
     */
    private boolean hasPendingGraffiti;
    /**
     * Working list loaded from EditHistory in onAttach. Add, delete and drag change it in place,
     * and it is sorted again after a drag; onSure publishes it.
     */
    private ArrayList<GraffitiInfo> graffitiList = new ArrayList<>();
    private GraffitiInfo currentInfo;
    /**
     * Copies made with copy() of the items present at attach time, or null when there were none.
     * onBackPressed compares against them and onCancelConfirmed restores them.
     */
    private ArrayList<GraffitiInfo> originalList = null;
    /**
     * Set after a save or a selection; while it is true, finishAdding runs before add mode is
     * entered again or before the edit is confirmed.
     */
    private boolean hasUnsavedChange;
    private int currentPosition;
    /**
     * Cleared in onViewCreated; when it is set and the list is unchanged, back leaves without the
     * cancel dialog.
     */
    private boolean discardWithoutConfirm;
    private EditPanelListener overlayHelper;
    private CaptionListener captionListener;

    /**
     * Caption 回调接口
     */
    public interface CaptionListener {
        /**
         * Called with a graffiti's lite object when the item is deleted or a pending item is
         * cancelled.
         */
        void onCaptionRemoved(CaptionLiteObject caption);

        /**
         * Called when an item is created, saved, or moved on the strip, so the editor picks up its
         * current times.
         */
        void onCaptionAdded(CaptionLiteObject caption);
    }

    /**
     * 播放按钮点击事件
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles playback. Pausing while a graffiti is pending fixes the pending item's end
            // at the pause position and shows the bottom bar again.
            if (player.isPlaying()) {
                pausePlayback();
                if (currentInfo != null && hasPendingGraffiti) {
                    saveCurrentGraffiti(player.getCurrentPosition());
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                int currentPos = player.getCurrentPosition();
                int totalDuration = player.getDuration();
                // Restarts from 0 when the playhead is within 300 ms of the end; for example,
                // position 19800 with duration 20000 gives a difference of 200, so playback starts
                // from 0.
                if (Math.abs(currentPos - totalDuration) < 300) {
                    player.seekTo(0);
                }
                playVideo();
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener strokeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (paintView != null && fromUser) {
                // Maps seek progress linearly onto a stroke width of 0 to 26: progress 50 gives
                // 13, the same default that onCreateView and onCancelClick set.
                paintView.setStrokeWidth((int) ((progress * 26) / 100f));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private SeekBar.OnSeekBarChangeListener alphaChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for programmatic changes too, not only for user drags, so setProgress calls in
            // initSubtitleControls and onCancelClick also update the paint alpha.
            setAlphaProgress(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Progress 10 becomes a paint alpha of 0.9 in setAlphaProgress.
     */
    private final int defaultAlphaProgress = 10;
    private PositionListener graffitiListener;
    /**
     * 是否在拖动字幕条
     */
    private boolean isTouchDragging = false;
    /**
     * Horizontal scroller under the thumbnail strip; its getProgress() is read as a timeline time
     * in ms by the scroll and touch listeners.
     */
    private TimelineHorizontalScrollView timelineView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement EditorHost and ConfigProvider and the activity must implement
        // SceneProvider; otherwise these casts throw ClassCastException at attach time.
        player = (EditorHost) context;
        host = (SceneProvider) getActivity();
        graffitiManager = ((ConfigProvider) context).getMixFactorProvider();
        graffitiList = EditHistory.getInstance(getContext()).getGraffiti();
        if (graffitiList == null) {
            graffitiList = new ArrayList<>();
        }
        // Copies are taken only for a non-empty list, so a fragment that starts empty keeps
        // originalList null, and later isEqual checks compare against null.
        if (graffitiList.size() > 0) {
            originalList = new ArrayList<>();
            for (GraffitiInfo item : graffitiList) {
                originalList.add(item.copy());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Cleared so that the scroll listener reads the player position until the first
        // onScrollProgress sets the flag again.
        scrollDriven = false;
        rootView = inflater.inflate(R.layout.vepub_fragment_graffiti, container, false);
        timeLayout = $(R.id.llTime);
        addProgressText = $(R.id.tvAddProgress);
        fastStartButton = $(R.id.btn_fast_start);
        fastEndButton = $(R.id.btn_fast_end);
        totalDurationText = $(R.id.tv_total_duration);
        playStateIcon = $(R.id.ivPlayerState);
        timelineView = $(R.id.priview_subtitle_line);
        thumbNailLines = $(R.id.subline_view);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setSceneList(host.getSceneList());
        // In small-function mode the strip shows a single frame and the play icon stays visible.
        if (smallFunction) {
            thumbNailLines.enableSingleFrame();
            playStateIcon.setVisibility(View.VISIBLE);
        }
        selectedId = -1;
        wordHintView = $(R.id.word_hint_view);
        titleText = $(R.id.tvTitle);
        bottomBar = $(R.id.tmpBar);
        titleText.setText("");

        // Restores the default stroke width of 13, which matches stroke progress 50.
        if (paintView != null) {
            paintView.setStrokeWidth(13);
            paintView.setVisibility(View.VISIBLE);
            paintView.setCanDraw(true);
        }
        stickerAddLayout = $(R.id.sticker_add_layout);
        subtitleColorLayout = $(R.id.subtitle_color_layout);

        //添加播放监听
        player.addEditorListener(playerListener);
        addButton = $(R.id.btn_add_item);
        $(R.id.btn_edit_item).setVisibility(View.GONE);
        $(R.id.btn_copy_item).setEnabled(false);
        deleteButton = $(R.id.btn_del_item);
        colorPicker = $(R.id.scrollColorPicker);

        addButton.setText(R.string.add_graffiti);
        // setCompoundDrawables uses the drawable's own bounds, so they are set from its minimum
        // size first; without them the icon would not be drawn.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.vepub_ic_graffiti);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addButton.setCompoundDrawables(null, drawable, null, null);

        // Starts in list mode with the drawing panel hidden and drawing disabled.
        hideEditPanel();
        hasPendingGraffiti = false;

        recyclerView = $(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
        adapter = new GraffitiAdapter(getContext(), com.bumptech.glide.Glide.with(GraffitiFragment.this));
        adapter.setOnItemClickListener(new ValueListener<GraffitiInfo>() {
            @Override
            public void onItemSelected(int position, GraffitiInfo graffitiInfo) {
                onItemClick(position, graffitiInfo);
            }
        });
        recyclerView.setAdapter(adapter);
        // When scrolling the item list produces a time, onSeek moves the player and the timeline
        // with preciseSeek true.
        scrollSyncHelper = new ScrollProgressHandler(this.recyclerView, layoutManager, this.adapter, new ScrollProgressHandler.ProgressListener() {
            @Override
            public void onProgressApplied(int progress) {
                onSeek(progress);
            }
        });
        // Paired with the detach call in onDestroyView.
        scrollSyncHelper.attach();
        refreshGraffitiList();

        thumbNailLines.setScrollView(timelineView);
        // Total duration label, formatted once from the player at view creation.
        totalDurationText.setText(TimeFormatUtils.formatTime(player.getDuration(), true, true));
        // 给播放按钮加监听
        fastStartButton.setOnClickListener(v -> onFastStartClick(v));
        fastEndButton.setOnClickListener(v -> onFastEndClick(v));
        $(R.id.btnCancel).setOnClickListener(v -> onCancelClick(v));
        $(R.id.btnSure).setOnClickListener(v -> onSureClick(v));
        return rootView;
    }

    /**
     * Packs the two flags into the argument Bundle under fixed keys.
     */
    public static GraffitiFragment newInstance(boolean gone_bottom_menu, boolean isSmall) {
        Bundle args = new Bundle();
        args.putBoolean("Small_function", isSmall);
        args.putBoolean("param_gone_bottom_menu", gone_bottom_menu);
        GraffitiFragment fragment = new GraffitiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the drawing panel for a new graffiti. If canAddAt rejects the playhead it shows its
     * toast and returns to the list panel, although the right button and the bar were already made
     * visible.
     */
    private void prepareAddMode() {
        $(R.id.btnRight).setVisibility(View.VISIBLE);
        $(R.id.tmpBar).setVisibility(View.VISIBLE);
        int currentPos = player.getCurrentPosition();
        if (!canAddAt(currentPos, true)) {
            hideEditPanel();
            return;
        }
        // A fresh drawing starts with no unsaved change and no checked item.
        hasUnsavedChange = false;
        adapter.setChecked(-1);
        titleText.setVisibility(View.VISIBLE);
        thumbNailLines.setShowCurrentFalse();
        subtitleColorLayout.setVisibility(View.VISIBLE);
        stickerAddLayout.setVisibility(View.GONE);
        // Red is set on both the picker and the paint so the two agree when drawing starts.
        colorPicker.setChecked(Color.RED);
        paintView.clear();
        paintView.setVisibility(View.VISIBLE);
        paintView.setCanDraw(true);
        paintView.setPaintColor(Color.RED);
    }

    /**
     * Requires currentInfo to be non-null. It sets the item's end to timelineTo, appends it
     * without sorting, clears the pending flag and currentInfo, and marks the edit unsaved.
     */
    private void saveCurrentGraffiti(int timelineTo) {
        currentInfo.setTimelineTo(timelineTo);
        graffitiList.add(currentInfo);
        hasPendingGraffiti = false;
        resetAddButton();
        refreshGraffitiList();
        if (captionListener != null) {
            captionListener.onCaptionAdded(currentInfo.getLiteObject());
        }
        currentInfo = null;
        // Tells the listener the add flow has ended; onAddButtonClick sends false when the flow
        // starts.
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        hasUnsavedChange = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Strip resources are released only when the fragment is destroyed, not when its view is
        // destroyed.
        if (thumbNailLines != null) {
            thumbNailLines.releaseResources(true);
        }
    }

    /**
     * Shows the empty-list title only when there are no items and the bottom menu is shown, then
     * reloads the adapter with nothing checked.
     */
    private void refreshGraffitiList() {
        if (graffitiList.size() > 0) {
            titleText.setVisibility(View.GONE);
        } else {
            deleteButton.setEnabled(false);
            if (goneBottomMenu) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }
        }
        adapter.setData(graffitiList, -1);
        // The play row is hidden and the right button shown unless the bottom menu is gone.
        if (!goneBottomMenu) {
            $(R.id.llPlay).setVisibility(View.GONE);
            $(R.id.btnRight).setVisibility(View.VISIBLE);
        } else {
            $(R.id.btnRight).setVisibility(View.GONE);
        }
    }

    /**
     * Pauses, then moves the playhead inside the item. With start 1000, end 4000 and edgeMargin
     * 30, position 500 seeks to 1030, 4500 seeks to 3970 and 2000 stays put. For an item shorter
     * than 60 ms the start branch wins.
     */
    private void selectGraffiti(GraffitiInfo graffitiInfo) {
        if (player.isPlaying()) {
            pausePlayback();
        }
        selectedId = graffitiInfo.getId();
        int currentPos = player.getCurrentPosition();
        int seekTo = currentPos;
        if (graffitiInfo.getStart() + edgeMargin > currentPos) {
            seekTo = graffitiInfo.getStart() + edgeMargin;
        } else if (graffitiInfo.getEnd() - edgeMargin < currentPos) {
            seekTo = graffitiInfo.getEnd() - edgeMargin;
        }
        // The player is seeked only when the time changed, but the UI is refreshed either way.
        if (currentPos != seekTo) {
            player.seekTo(seekTo);
        }
        seekAndRefresh(seekTo);
        currentInfo = graffitiInfo;
        hasUnsavedChange = true;
        thumbNailLines.selectSubInfo(graffitiInfo.getId());
        deleteButton.setEnabled(true);
    }

    /**
     * Saves the drawing before clearing the canvas; the reverse order would save an empty image.
     * currentInfo must already hold the start time. The item goes onto the strip and is selected,
     * and the pending flag is set.
     */
    private void createGraffitiAt(int markerTime) {
        String tempGraffitiPath = PathManager.tempFilePath("temp_graffiti_", "png");
        paintView.save(tempGraffitiPath);
        paintView.setCanDraw(false);
        paintView.setVisibility(View.GONE);
        paintView.clear();

        currentInfo.setTimelineTo(markerTime);
        currentInfo.setPath(tempGraffitiPath);
        currentInfo.createObject();
        captionListener.onCaptionAdded(currentInfo.getLiteObject());
        thumbNailLines.addSubInfo(currentInfo.getTimelineFrom(), currentInfo.getTimelineTo(), "", currentInfo.getId());
        thumbNailLines.selectSubInfo(currentInfo.getId());
        hasPendingGraffiti = true;
        deleteButton.setEnabled(true);
    }

    private void initScrollPadding() {
        // Half the screen width is used as the edge padding, so time 0 can sit at the centre of
        // the timeline.
        int edgeSpacing = CoreUtils.getMetrics().widthPixels / 2;

        //预留第一帧位置
        initTimelinePadding(edgeSpacing, thumbNailLines, duration, timelineView);
    }

    /**
     * Removes the pending item from the strip and notifies its removal. graffitiList is not
     * touched because a pending item has not been appended yet.
     */
    private void cancelCurrentGraffiti() {
        pausePlayback();
        thumbNailLines.deselect();
        thumbNailLines.removeSubInfo(currentInfo.getId());
        hasPendingGraffiti = false;
        captionListener.onCaptionRemoved(currentInfo.getLiteObject());
        currentInfo = null;
        resetAddButton();
        refreshGraffitiList();
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
    }

    /**
     * Drops the highlight on the strip and in the list and disables delete.
     */
    private void clearSelection() {
        selectedId = -1;
        thumbNailLines.setShowCurrentFalse();
        adapter.setChecked(-1);
        deleteButton.setEnabled(false);
    }

    /**
     * Throws away the drawing in progress without touching graffitiList and returns to the list
     * panel.
     */
    private void discardEdit() {
        currentInfo = null;
        hasPendingGraffiti = false;
        paintView.clear();
        hideEditPanel();
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts the play icon back whenever the fragment pauses.
        resetPlayIcon();
    }

    @Override
    public void onDestroyView() {
        // Unregisters what onCreateView and initSubtitleControls registered; each registration
        // there needs a matching removal here.
        scrollSyncHelper.detach();
        timelineView.removeScrollListener(scrollListener);
        timelineView.setViewTouchListener(null);
        player.removeEditorListener(playerListener);
        super.onDestroyView();
    }

    private void showPlayIcon() {
        playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    /**
     * 刷新播放状态
     */
    private void seekAndRefresh(int t) {
        // The selection is updated for time t before the strip, the timeline and the list are
        // moved to t.
        updateCurrentGraffiti(t);
        seekToTime(t, false);
    }

    /**
     * 结束新增操作
     */
    private void finishAdding() {
        // Clears the edit state and the delete button and restores the add label, but keeps the
        // adapter's checked item.
        resetEditState();
        deleteButton.setEnabled(false);
        addButton.setText(R.string.add_graffiti);
        adapter.setData(graffitiList, adapter.getChecked());
    }

    /**
     * 追踪播放时间
     */
    private EditorHost.EditorListener playerListener = new EditorHost.EditorListener() {
        @Override
        public void onEditorReady() {
            // If the editor reports ready while a graffiti is pending, the pending item is closed
            // at the full duration.
            if (hasPendingGraffiti) {
                saveCurrentGraffiti(duration);
                bottomBar.setVisibility(View.VISIBLE);
            }
            showPlayIcon();
        }

        @Override
        public void onEditorDone() {
            // Keeps duration current for timeToPixel and onFastEndClick.
            duration = player.getDuration();
        }

        @Override
        public void onEditorChange(int time, int clipIndex) {
            // Each position change from the player refreshes the selection and scrolls the
            // timeline.
            seekAndRefresh(time);
        }
    };

    private void seekToTime(int t, boolean preciseSeek) {
        // While pending, the strip item keeps its start and its end follows t.
        if (hasPendingGraffiti && currentInfo != null) {
            thumbNailLines.updateSubInfo(currentInfo.getId(), currentInfo.getTimelineFrom(), t);
        }
        scrollTimelineTo(timeToPixel(t));
        seekAndScroll(t, preciseSeek);
    }

    private void enableTouch() {
        thumbNailLines.setCantouch(true);
    }

    /**
     * The selected item's list index is passed as a start hint for the time lookup.
     */
    private void updateCurrentGraffiti(int time) {
        int id = findGraffitiIndex(selectedId);
        updateSelection(time, id);
    }

    /**
     * Enables add on every call, even during a drag. Selection is left alone while a strip item is
     * dragged or while the button reads complete; otherwise the item at time is highlighted, or
     * the selection is cleared when there is none.
     */
    private void updateSelection(int time, int startIndex) {
        if (!isAdded()) {
            return;
        }
        // Only the idle add label can be blocked by canAddAt; see isAddBlocked.
        addButton.setEnabled(!isAddBlocked(time));

        if (isTouchDragging || addButton.getText().toString().equals(getString(R.string.complete))) {
            return;
        }
        GraffitiInfo selection = (GraffitiInfo) TimeUtils.findAtTime(graffitiList, time, startIndex);
        if (selection == null) {
            clearSelection();
            return;
        }
        // The list and the strip are touched only when the item at this time differs from the
        // current selection.
        if (selection.getId() != selectedId) {
            adapter.setCheckedItem(selection);
            thumbNailLines.selectSubInfo(selection.getId());
            thumbNailLines.selectSubInfo(selection.getId());
            selectedId = selection.getId();
        }
        deleteButton.setEnabled(true);
    }

    private int findGraffitiIndex(int graffitiId) {
        return TimeUtils.indexOfId(graffitiList, graffitiId);
    }

    private int timeToPixel(long timeMs) {
        // Scales milliseconds to strip pixels by the strip width per unit of duration.
        return (int) (timeMs * (thumbNailLines.getThumbWidth() / duration));
    }

    private void scrollTimelineTo(int pixelOffset) {
        timelineView.scrollToX(pixelOffset, false);
    }

    /**
     * Each callback has a parameter named scrollDriven that hides the inherited field; inside the
     * callbacks the bare name is the parameter, and the field is reached through
     * GraffitiFragment.this.
     */
    private TimelineScrollListener scrollListener = new TimelineScrollListener() {

        private int getTimelinePosition() {
            // Reads the inherited field, not a parameter: timeline progress once scrolling has set
            // it, otherwise the player position.
            return scrollDriven ? timelineView.getProgress() : player.getCurrentPosition();
        }

        @Override
        public void onScrollBegin(View v, int scrollX, int cx, boolean scrollDriven) {
            // The player is seeked only when the parameter is false, or when the strip is being
            // touched while playback is paused; in other cases only the UI follows.
            if (!scrollDriven || (thumbNailLines.isTouching() && !player.isPlaying())) {
                int p = getTimelinePosition();
                // Keeps the time within 0 and the player duration before seeking.
                p = Math.max(0, Math.min(player.getDuration(), p));
                player.seekTo(p);

                updateCurrentGraffiti(p);
                seekTo(p);
            }
        }

        @Override
        public void onScrollProgress(View v, int scrollX, int cx, boolean scrollDriven) {

            int p = getTimelinePosition();
            p = Math.max(0, Math.min(player.getDuration(), p));
            if (!scrollDriven || (thumbNailLines.isTouching() && !player.isPlaying())) {
                player.seekTo(p);
                updateCurrentGraffiti(p);
            }
            // The time text and the list follow the scroll even when the player is not seeked.
            seekTo(p);
            // After the first progress event the field stays true, so getTimelinePosition then
            // reads the timeline.
            if (!GraffitiFragment.this.scrollDriven)
                GraffitiFragment.this.scrollDriven = true;
        }

        @Override
        public void onScrollEnd(View v, int scrollX, int cx, boolean scrollDriven) {
            if (!scrollDriven || (thumbNailLines.isTouching() && !player.isPlaying())) {
                // A qualifying scroll end pauses playback and settles the player, the UI and the
                // selection at the final position.
                pausePlayback();
                int p = getTimelinePosition();
                player.seekTo(p);

                seekAndScroll(p, false);
                updateCurrentGraffiti(p);
            }
        }
    };

    /**
     * Wires the drawing and timeline controls. It needs paintView and is called from onViewCreated
     * after the padding is set.
     */
    private void initSubtitleControls() {
        alphaSeekBar = $(R.id.sbSubtitleColorAlpha);
        alphaSeekBar.setOnSeekBarChangeListener(alphaChangeListener);
        strokeSeekBar = $(R.id.sbStrokeWdith);
        // Inverse of the stroke mapping: a width of 13 gives 13 * 100 / 26 = 50.
        strokeSeekBar.setProgress((int) (paintView.getStrokeWidth() * 100 / 26f));
        strokeSeekBar.setOnSeekBarChangeListener(strokeChangeListener);
        alphaPercentText = $(R.id.tvColorAlphaPercent);
        // The direct setAlphaProgress call also covers the case where the bar is already at 10,
        // because SeekBar does not report a change to the same value.
        alphaSeekBar.setProgress(defaultAlphaProgress);
        setAlphaProgress(defaultAlphaProgress);
        defaultColorView = $(R.id.ivColorDefault);
        defaultColorView.setSelected(false);
        defaultColorView.setOnClickListener(v -> onDefaultColorClick(v));
        colorPicker.setColorChangedListener((color, checked) -> onColorChanged(color, checked));
        playStateIcon.setOnClickListener(playClickListener);
        addButton.setOnClickListener(v -> onAddButtonClick(v));
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
        $(R.id.btnLeft).setOnClickListener(v -> onBackClick(v));
        $(R.id.btnRight).setOnClickListener(v -> onConfirmClick(v));
        //字幕条监听添加完字幕时修改时间会显示出最近的item
        thumbNailLines.setSubtitleThumbNailListener(new ProgressCallback() {
            // Drag state kept between calls: onStart applies the graffitiId, timelineFrom and
            // timelineTo recorded by the last onProgress.
            int graffitiId;
            int preDragTimeStamp;
            int timelineFrom;
            int timelineTo;
            boolean hasSeeked;

            @Override
            public void onProgress(int thumbId, int from, int to) {
                timeLayout.setVisibility(View.GONE);
                // Keeps the previous call's start so the corrected new start can be compared with
                // it to show the direction of the drag.
                preDragTimeStamp = timelineFrom;

                graffitiId = thumbId;
                timelineFrom = from;
                timelineTo = to;
                // Editor-corrected time for the new start, used only for the arrow comparison
                // below.
                int test = player.getEditor().getCorrectTimeStamp(from);
                hasSeeked = false;
                if (player != null) {
                    int p = timelineView.getProgress();
                    int hint = thumbNailLines.getPressedThumb();
                    // Hint 1 or 2 seeks without setting hasSeeked; 0 seeks and sets it; any other
                    // value only sets it. Every branch marks the drag as active.
                    if (hint == 1 || hint == 2) {
                        isTouchDragging = true;
                        player.seekTo(p);
                        updateTimeText(p);
                    } else {
                        isTouchDragging = true;
                        if (hint == 0) {
                            player.seekTo(p);
                            updateTimeText(p);
                        }
                        hasSeeked = true;
                    }
                }

                // The dragged item becomes currentInfo when its id is still in the list.
                int index = findGraffitiIndex(thumbId);
                if (index >= 0) {
                    GraffitiInfo graffitiInfo = graffitiList.get(index);
                    currentInfo = graffitiInfo;
                }

                // A start later than the previous one shows the right arrow and an earlier one the
                // left arrow; an equal start leaves the arrows unchanged.
                if (hasSeeked) {
                    if (test > preDragTimeStamp) {
                        $(R.id.arrow_left).setVisibility(View.GONE);
                        $(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (test < preDragTimeStamp) {
                        $(R.id.arrow_left).setVisibility(View.VISIBLE);
                        $(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish() {
                pausePlayback();
            }

            @Override
            public void onStart() {
                timeLayout.setVisibility(View.VISIBLE);
                // After a seeked drag, the player is settled at the timeline progress and both
                // arrows are hidden.
                if (hasSeeked) {
                    player.seekTo(timelineView.getProgress());
                    $(R.id.arrow_left).setVisibility(View.GONE);
                    $(R.id.arrow_right).setVisibility(View.GONE);
                }
                // Cleared before seekAndRefresh below, because updateSelection returns early while
                // a drag is active.
                isTouchDragging = false;
                int time = player.getCurrentPosition();
                int id = findGraffitiIndex(graffitiId);
                if (id >= 0) {
                    GraffitiInfo moved = graffitiList.get(id);
                    if (moved != null) {
                        if (graffitiId == moved.getId()) {
                            player.pause();
                            seekAndRefresh(time);
                            currentInfo = moved;
                            // The new times are written to the item and announced again through
                            // onCaptionAdded so the editor object matches them.
                            currentInfo.updateTimeline(timelineFrom, timelineTo);
                            captionListener.onCaptionAdded(currentInfo.getLiteObject());
                            graffitiList.set(id, moved);
                        }
                    }
                }

                // A moved item can be out of start order, so the list is sorted again;
                // GraffitiInfo must be Comparable.
                Collections.sort(graffitiList);

                int newSelectedId = -1;
                // Looked up again because sorting may have changed the item's index.
                int index = findGraffitiIndex(graffitiId);
                if (index >= 0) {
                    GraffitiInfo selected = graffitiList.get(index);
                    if (selected.getStart() <= time && time <= selected.getEnd()) {
                        // Holds a list index, not an id: it becomes the adapter's checked position
                        // and updateSelection's start hint. For example, an item moved to 5000 to
                        // 8000 with the playhead at 6000 gets checked.
                        newSelectedId = index;
                    }
                }
                adapter.setData(graffitiList, newSelectedId);
                // Cleared so that a later onStart without a new onProgress does not apply the same
                // drag again.
                graffitiId = 0;
                if (newSelectedId >= 0) {
                    updateSelection(time, newSelectedId);
                } else {
                    clearSelection();
                }
            }
        });
        timelineView.addScrollListener(scrollListener);
        timelineView.setViewTouchListener(new TimelineTouchListener() {
            @Override
            public void onActionDown() {
                // When the bottom bar is INVISIBLE, touching the timeline closes currentInfo at
                // the clamped playhead; currentInfo must be set in that state.
                if (bottomBar.getVisibility() == View.INVISIBLE) {
                    int p = player.getCurrentPosition();
                    p = Math.max(0, Math.min(player.getDuration(), p));
                    saveCurrentGraffiti(p);
                    bottomBar.setVisibility(View.VISIBLE);
                    updateCurrentGraffiti(p);
                }
            }

            @Override
            public void onActionMove() {
                // A move updates the UI and the selection from the timeline progress but does not
                // seek the player.
                int p = timelineView.getProgress();
                p = Math.max(0, Math.min(player.getDuration(), p));
                seekTo(p);
                updateCurrentGraffiti(p);
            }

            @Override
            public void onActionUp() {
                // The drag is ended before the final progress is read.
                timelineView.endDrag();
                int p = timelineView.getProgress();
                p = Math.max(0, Math.min(player.getDuration(), p));
                seekTo(p);
                updateCurrentGraffiti(p);
            }
        });

    }

    /**
     * Rejects positions before the music start, past musicStart + endSafePoint, or inside the last safeInterval
     * before musicStart + endSafePoint. A negative position is treated as 0 first. For example,
     * with a duration of 20000, musicStart 0 and trim 0, endSafePoint is 19990 and safeInterval is
     * min(999, 500) = 500, so 19490 is the last accepted position. Toasts are shown only when
     * showFeedback is true.
     */
    private boolean canAddAt(int position, boolean showFeedback) {
        position = Math.max(position, 0);
        int musicStart = TimelineStore.getInstance().getMusicStartTime();
        if (position < musicStart) {
            if (showFeedback)
                onToast(R.string.addgraffiti_video_head_failed);
            return false;
        }
        int musicTrimStart = TimelineStore.getInstance().getMusicTrimTime();
        int endSafePoint = player.getDuration() - 10 - musicTrimStart - musicStart;
        if (position > musicStart + endSafePoint) {
            if (showFeedback)
                onToast(R.string.addgraffiti_video_end_failed);
            return false;
        }
        int safeInterval = Math.min(endSafePoint / 20, 500);
        if (position > musicStart + endSafePoint - safeInterval) {
            if (showFeedback)
                onToast(R.string.addgraffiti_video_between_failed);
            return false;
        }
        return true;
    }

    /**
     * The drawing panel's visibility is the mode flag: prepareAddMode shows it and hideEditPanel
     * hides it.
     */
    private boolean isEditing() {
        return subtitleColorLayout.getVisibility() == View.VISIBLE;
    }

    private void playVideo() {
        player.start();
        // Starts playback and switches the icon to pause.
        playStateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
    }

    /**
     * A checked list item is deleted first. Otherwise a pending graffiti is cancelled, and
     * otherwise the item under the playhead is removed. Only the first path calls EditHistory.p.
     */
    private void onDeleteClick(View v) {
        // Index of the checked adapter row, or negative when none is checked.
        int checked = adapter.getCheckedIndex();
        addButton.setText(R.string.add_graffiti);
        if (checked >= 0) {
            // Removes by index and gets the removed item back, so the strip, the listener and
            // EditHistory are told about that exact item.
            GraffitiInfo deleted = graffitiList.remove(checked);
            if (deleted != null) {
                thumbNailLines.removeSubInfo(deleted.getId());
                refreshGraffitiList();
                deleteButton.setEnabled(false);
                if (captionListener != null) {
                    captionListener.onCaptionRemoved(deleted.getLiteObject());
                }
                seekAndRefresh(player.getCurrentPosition());
                EditHistory.getInstance(getContext()).removeGraffiti(deleted);
            }
        } else if (hasPendingGraffiti) {
            cancelCurrentGraffiti();
        } else {
            int playerTime = player.getCurrentPosition();
            // Finds the item under the playhead with no start hint (-1).
            GraffitiInfo current = (GraffitiInfo) TimeUtils.findAtTime(graffitiList, playerTime, -1);
            if (current != null) {
                graffitiList.remove(current);
                thumbNailLines.removeSubInfo(current.getId());
                refreshGraffitiList();
                deleteButton.setEnabled(false);
                if (captionListener != null)
                    captionListener.onCaptionRemoved(current.getLiteObject());
                seekAndRefresh(playerTime);
            }
        }
    }


    /**
     * Returns to list mode: the add layout is shown, the colour panel hidden, and drawing disabled
     * and hidden.
     */
    private void hideEditPanel() {
        stickerAddLayout.setVisibility(View.VISIBLE);
        subtitleColorLayout.setVisibility(View.GONE);
        paintView.setCanDraw(false);
        paintView.setVisibility(View.GONE);
        if (!goneBottomMenu) {
            $(R.id.btnRight).setVisibility(View.VISIBLE);
        } else {
            $(R.id.btnRight).setVisibility(View.GONE);
        }
    }

    private void resetAddButton() {
        addButton.setText(R.string.add_graffiti);
        deleteButton.setEnabled(false);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Rebuilds every strip item from graffitiList, replacing what the strip held, and reloads the
     * adapter with nothing checked.
     */
    private void syncGraffitiToTimeline() {
        ArrayList<SubInfo> subInfos = new ArrayList<>();

        for (int i = 0, size = graffitiList.size(); i < size; i++) {
            GraffitiInfo info = graffitiList.get(i);
            subInfos.add(new SubInfo(info.getTimelineFrom(), info.getTimelineTo(), info.getId()));
        }
        thumbNailLines.setSubInfos(subInfos);
        adapter.setData(graffitiList, -1);
    }

    private boolean isAddBlocked(int timelineFrom) {
        // Blocks only while the button reads add_graffiti and canAddAt rejects the time, without
        // toasts; while it reads complete, add is never blocked. With the canAddAt example, 19600
        // disables the button.
        return getString(R.string.add_graffiti).equals(addButton.getText().toString().trim()) && !canAddAt(timelineFrom, false);
    }

    private void resetEditState() {
        // Also turns strip touch back on and drops currentInfo.
        hasUnsavedChange = false;
        enableTouch();
        thumbNailLines.setShowCurrentFalse();
        currentInfo = null;
    }

    private void onConfirmClick(View v) {
        onActionButtonClick();
    }

    private void setAlphaProgress(int progress) {
        // Progress is a transparency percentage: 10 gives alpha 0.9 and 100 gives 0.
        alphaPercentText.setText(progress + "%");
        paintView.setAlpha(1 - progress / (float) 100);
    }


    private void onDefaultColorClick(View v) {
        // The default-colour view's selected state follows the boolean that undo returns.
        defaultColorView.setSelected(paintView.undo());
    }

    /**
     * Only the colour is used; the second argument is ignored.
     */
    private void onColorChanged(int color, int index) {
        paintView.setPaintColor(color);
    }

    public void resetPlayIcon() {
        if (playStateIcon != null)
            playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    /**
     * Does nothing when action is false; otherwise the icon is matched to the player state, and
     * playVideo calls start again on an already playing player.
     */
    public void syncPlayState(boolean action) {
        if (action) {
            if (player.isPlaying()) {
                playVideo();
            } else {
                pausePlayback();
            }
        }
    }

    public void pausePlayback() {
        player.pause();
        resetPlayIcon();
    }

    private void seekTo(int time) {
        seekAndScroll(time, false);
    }

    /**
     * The button label is the mode switch: add_graffiti enters drawing mode, and complete saves
     * currentInfo ending at the playhead.
     */
    private void onAddButtonClick(View view) {
        pausePlayback();
        String label = addButton.getText().toString();
        if (label.equals(getString(R.string.add_graffiti))) {
            selectedId = -1;
            // Any earlier unsaved selection is closed before a new drawing starts.
            if (hasUnsavedChange) {
                finishAdding();
            }
            if (toggleListener != null) {
                toggleListener.onToggled(false);
            }
            prepareAddMode();
            // Add and delete stay disabled while drawing; confirming or an updateSelection call
            // enables add again.
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            if (overlayHelper != null) {
                overlayHelper.setBottomMenuVisibility(View.GONE);
            }
        } else if (label.equals(getString(R.string.complete))) {
            saveCurrentGraffiti(player.getCurrentPosition());
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative times become 0. The time text and the strip always follow, but the list is scrolled
     * only when its target position changes and the seek is not precise; precise seeks come from
     * list scrolling through onSeek.
     */
    private void seekAndScroll(int time, boolean preciseSeek) {
        if (time < 0) {
            time = 0;
        }

        updateTimeText(time);
        thumbNailLines.setDuration(time);
        int position = adapter.getPositionByTime(time);
        if (position != lastScrollPosition) {

            if (!preciseSeek)
                scrollToPosition(position, recyclerView);
            // The position is recorded even when no scroll happened, so a later non-precise seek
            // to the same position does not scroll.
            lastScrollPosition = position;
        }
    }

    /**
     * The item list is shown only when more than one graffiti covers time t.
     */
    private void updateTimeText(int t) {
        addProgressText.setText(TimeFormatUtils.formatTime(t, true, true));
        if (adapter.getCountByTime(t) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void onItemClick(int i, GraffitiInfo graffitiInfo) {
        selectGraffiti(graffitiInfo);

    }

    /**
     * The cancel button does nothing in its handler; the confirm button runs onCancelConfirmed,
     * which discards all changes.
     */
    private void showCancelDialog() {
        DialogUtils.createAlertDialog(getActivity(), context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, context.getString(R.string.sure), (dialog, which) -> onCancelConfirmed(dialog, which), false, null).show();
    }

    /**
     * Handles times coming from list scrolling: the player is seeked, then the UI follows with
     * preciseSeek true so the list is not scrolled back.
     */
    private void onSeek(int currentTestPosition) {
        if (player != null) {
            player.seekTo(currentTestPosition);
        }

        seekToTime(currentTestPosition, true);
    }

    /**
     * Jumps to 50 ms, just after the start.
     */
    private void onFastStartClick(View v) {
        if (player.isPlaying()) {
            pausePlayback();
        }
        scrollTimelineTo(timeToPixel(50));
        seekTo(50);
    }

    /**
     * Jumps to 50 ms before the end.
     */
    private void onFastEndClick(View v) {
        if (player.isPlaying()) {
            pausePlayback();
        }
        scrollTimelineTo(timeToPixel(duration - 50));
        seekTo(duration - 50);
    }

    /**
     * Publishes the working list to the mix factor provider and to EditHistory, then tells the
     * host the edit was accepted.
     */
    private void onSure() {
        hasUnsavedChange = false;
        graffitiManager.setGraffitiList(graffitiList);
        EditHistory.getInstance(getContext()).setGraffiti(graffitiList);
        player.onSure();
    }

    private void onCancelClick(View v) {
        // Resets alpha to 10 and stroke to progress 50, which is width 13, before leaving.
        alphaSeekBar.setProgress(defaultAlphaProgress);
        setAlphaProgress(defaultAlphaProgress);
        strokeSeekBar.setProgress(50);
        paintView.setStrokeWidth(13);
        onBackPressed();
    }

    private void onSureClick(View v) {
        onActionButtonClick();
    }

    /**
     * Runs after layout, since it is posted from onViewCreated, so the strip can be filled from
     * graffitiList.
     */
    private void hideWordHint() {
        wordHintView.setVisibility(View.GONE);
        syncGraffitiToTimeline();
        selectedId = -1;
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Every current object is removed from the editor and the original copies are put back.
        // EditHistory gets an empty list when there were no originals.
        for (GraffitiInfo info : graffitiList) {
            player.getEditorVideo().deleteSubtitleObject(info.getLiteObject());
        }
        if (originalList != null) {
            for (GraffitiInfo info : originalList) {
                player.getEditorVideo().updateSubtitleObject(info.getLiteObject());
            }
        }
        graffitiManager.setGraffitiList(originalList);
        EditHistory.getInstance(getContext()).setGraffiti(originalList != null ? originalList : new ArrayList<>());
        if (graffitiListener != null) {
            // Notifies the position listener with 1 before leaving.
            graffitiListener.onPositionChanged(1);
        }
        player.onBack();
        if (overlayHelper != null) {
            overlayHelper.onEditFinished();
        }
    }

    /**
     * Has three outcomes: leave drawing mode when the canvas is empty, turn the drawing into a
     * timed graffiti, or, outside drawing mode, publish the list and finish.
     */
    public void onActionButtonClick() {
        pausePlayback();
        if (isEditing()) {
            if (paintView.isEmpty()) {
                if (hasUnsavedChange) {
                    finishAdding();
                }
                hideEditPanel();
                addButton.setEnabled(true);
                if (toggleListener != null) {
                    toggleListener.onToggled(true);
                }
                // With a -1 start hint, selection is recomputed at the playhead after leaving an
                // empty drawing.
                updateSelection(player.getCurrentPosition(), -1);
                if (overlayHelper != null) {
                    overlayHelper.setBottomMenuVisibility(View.VISIBLE);
                }
            } else {
                int currentPos = player.getCurrentPosition();
                // A new graffiti lasts 3000 ms by default, cut at the end of the video: with the
                // playhead at 5000 and duration 6500, timelineTo is min(8000, 6500) = 6500.
                int defaultDuration = 1500 * 2;
                int timelineTo = currentPos + defaultDuration;
                // When the start is rejected, the panel stays open and the drawing is kept.
                if (!canAddAt(currentPos, true)) {
                    return;
                }

                hideEditPanel();
                int editorDuration = player.getDuration();
                timelineTo = Math.min(timelineTo, editorDuration);
                // The item starts at the playhead and runs to the capped end.
                currentInfo = new GraffitiInfo(currentPos, timelineTo);
                // createGraffitiAt must run while currentInfo is still set. It saves the drawing
                // and builds the object, EditHistory.addGraffiti takes currentInfo, and saveCurrentGraffiti then
                // appends it and sets currentInfo to null.
                createGraffitiAt(timelineTo);
                EditHistory.getInstance(getContext()).addGraffiti(currentInfo);
                saveCurrentGraffiti(timelineTo);

                bottomBar.setVisibility(View.VISIBLE);
                // 10 ms past the start, so the selection lookup lands inside the new item rather
                // than on its first instant.
                updateCurrentGraffiti(currentPos + 10);
                if (overlayHelper != null) {
                    overlayHelper.setBottomMenuVisibility(View.VISIBLE);
                }
            }
        } else {
            // Outside drawing mode this button confirms the whole edit.
            if (hasUnsavedChange) {
                finishAdding();
            }
            onSure();
            if (overlayHelper != null) {
                overlayHelper.onEditFinished();
            }
        }
    }

    public void setGraffitiListener(PositionListener graffitiListener) {
        this.graffitiListener = graffitiListener;
    }

    public void hideCurrentThumb() {
        // Hides the strip's current marker and unchecks the list; it does nothing before the strip
        // exists.
        if (thumbNailLines != null) {
            thumbNailLines.setHideCurrent();
            adapter.setData(graffitiList, -1);
        }
    }

    public void setCaptionListener(CaptionListener captionListener) {
        this.captionListener = captionListener;
    }

    public void setPaintView(PaintView paintView) {
        this.paintView = paintView;
        // The default-colour view is selected whenever the reported path count is above zero.
        paintView.setOnMovePath(new PaintView.OnMovePathListener() {
            @Override
            public void onMovePath(int i) {
                defaultColorView.setSelected(i > 0);
            }
        });
    }

    @Override
    public int onBackPressed() {
        // A fast exit that needs both the flag and an unchanged list; it drops any drawing and
        // restores the originals.
        if (discardWithoutConfirm && TimeUtils.isEqual(originalList, graffitiList)) {
            discardEdit();
            graffitiManager.setGraffitiList(originalList);
            player.onBack();
            return super.onBackPressed();
        }
        // Outside drawing mode, a changed list asks for confirmation and returns -1; an unchanged
        // list restores the originals and leaves.
        if (!isEditing()) {
            if (!TimeUtils.isEqual(originalList, graffitiList)) {
                showCancelDialog();
                return -1;
            } else {
                graffitiManager.setGraffitiList(originalList);
                player.onBack();
                if (overlayHelper != null) {
                    overlayHelper.onEditFinished();
                }
                return super.onBackPressed();
            }
        } else {
            // In drawing mode, back only discards the drawing and stays in the fragment, returning
            // -1.
            discardEdit();
            refreshGraffitiList();
            selectedId = -1;
            seekAndRefresh(player.getCurrentPosition());

            if (overlayHelper != null) {
                overlayHelper.setBottomMenuVisibility(View.VISIBLE);
            }
            return -1;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before initScrollPadding and timeToPixel, which both need it.
        duration = player.getDuration();
        currentPosition = player.getCurrentPosition();

        initScrollPadding();
        // Starts the timeline at the player's current position.
        timelineView.setPreScrollX(timeToPixel(currentPosition));
        seekAndScroll(currentPosition, false);
        timelineView.post(() -> {
            hideWordHint();
        });
        // Registered after the padding and the first scroll are set, so the initial positioning
        // does not run through the scroll listener.
        initSubtitleControls();

        discardWithoutConfirm = false;
    }

}
