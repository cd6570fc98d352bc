/*
 * Runs a collage editing panel: overlay clips are loaded from EditHistory into a CollageList and
 * shown on a scrollable thumbnail timeline and a horizontal RecyclerView, and a DragMediaView over
 * the preview stands for the clip under the playhead. Timeline scrolls, list scrolls, player
 * callbacks and button taps all lead to seekToTime/updateUi and refreshSelection, which find the
 * clip at the current time and rebuild the drag view when that clip changes. Trimming or moving a
 * clip goes through the thumbnail lines' ProgressCallback: onProgress follows the drag, and
 * onStart writes the final range to the SubInfo and MediaObject and then to CollagePipManager and
 * EditHistory. Subclasses supply playback, removal, completion, selection and gallery-item
 * handling through the abstract methods. Views are bound in onCreateView and listeners are wired
 * in onViewCreated, so initListeners needs those views to be found first.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.PreviewMenu;
import com.tradplus.ads.CollageList;
import com.tradplus.ads.PreviewListener;
import com.tradplus.ads.CollageEditListener;
import com.tradplus.ads.EditHistory;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.adapter.CollageAdapter;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.listener.ValueListener;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.model.ImageItem2;
import com.pelvovik.ui.DragBorderLineView;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.ScrollLayout;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.ProgressCallback;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.utils.CollagePipManager;
import com.dalrivio.publik.utils.ScrollProgressHandler;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.dalrivio.publik.widgets.TimelineScrollListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.List;

public abstract class CollageBaseFragment extends RBaseFragment  {
    protected View tmpBar;
    private Button addButton;
    private ExtButton deleteButton;
    private TextView titleText;
    protected EditorHost player;
    /**
     * Told to save from updateUi when a preview is running and no clip covers the playhead.
     */
    protected CollageFragment.CollageListener galleryListener;
    protected SceneProvider callback;
    /**
     * The one list of clips, built from EditHistory in onCreateView; the adapter is built from its
     * item list and the thumbnail lines are refilled from it by syncSubInfoList.
     */
    protected CollageList collageList;
    private TextView addedText;
    private GalleryFragment galleryFragment;
    /**
     * MediaObject of the clip being shown or edited; null when nothing is selected, and every menu
     * action is refused while it is null.
     */
    protected MediaObject mediaObject;
    protected ScrollLayout scrollLayout;
    protected DragBorderLineView borderLineView;
    /**
     * Rotation taken from the drag view with its sign flipped, because the drag view is built with
     * the negated media angle.
     */
    protected int showAngle;
    protected RectF showRectF;

    protected boolean isEditing = false;
    protected CollageEditListener editListener;
    /**
     * Project length in milliseconds; 1000 only until onViewCreated and onEditorDone read the
     * player's duration, and timeToPixel divides by it.
     */
    protected int maxDuration = 1000;
    protected ViewGroup fragmentParents;
    protected CollageAdapter adapter;
    /**
     * False until the first onEditorDone, which only sets it; later onEditorDone calls reposition
     * the playhead.
     */
    private boolean isInitialized = false;
    private View wordHintView;
    private TextView progressText;
    private LinearLayout timeLayout;
    private ImageView fastStartButton;
    private ImageView fastEndButton;
    private TextView totalDurationText;
    private ImageView playerStateIcon;
    protected TimelineHorizontalScrollView timelineScroll;
    private LinearLayout subtitleMediaLayout;
    protected OSDThumbNailLines thumbNailLines;
    protected ViewGroup addLayout;
    private RecyclerView recyclerView;
    private ScrollProgressHandler gestureHelper;
    protected CollageInfo currentInfo;
    /**
     * Holds the drag view over the preview; createDragView uses its width and height to turn the
     * clip's fractional rectangle into pixels.
     */
    protected FrameLayout dragContainer;
    protected DragMediaView dragMediaView;
    /**
     * Cleared by seekRunnable once the first post-layout sync has run.
     */
    protected boolean isSeekPending = false;
    /**
     * Set by prepareTouchAction when a menu action starts and cleared by resumeEditing; while
     * true, updateUi saves when the playhead leaves every clip.
     */
    protected boolean isPreviewing = false;
    /**
     * Height in pixels that onCreateView turns into a fraction of the parent's visible height for
     * the scroll layout.
     */
    private int defaultHeight = 500;
    private View mediaTypeLayout;
    private View recycleParent;
    private RadioGroup formatGroup;
    private RadioButton videoRadio;
    private RadioButton photoRadio;
    protected View clipPartMenu;
    /**
     * Fallback playhead position for onEditorDone when no clip is current; finishEditing resets it
     * to 0.
     */
    protected int startTime = 0;
    protected boolean isLoopPlaying = false;
    protected boolean hasSubInfo = false;
    /**
     * Each of these four flags, while true, makes updateSelection return at once so a running
     * gesture is not cut off by a selection change.
     */
    protected boolean isScrolling = false;
    protected boolean isAdding = false;
    protected boolean isSeeking = false;

    /**
     * Copies of every clip taken when the view is created, made with CollageInfo's copy
     * constructor so later edits to the live list leave them alone.
     */
    protected List<CollageInfo> collageCopies = new ArrayList<>();

    private TimelineScrollListener timelineListener = new TimelineScrollListener() {

        // Before the first scroll end the playhead comes from the player; onScrollEnd switches to
        // the scroll view's own position, and onCreateView switches back for each new view.
        private int getProgress() {
            return useScrollProgress ? timelineScroll.getProgress()
                    : player.getCurrentPosition();
        }

        @Override
        public void onScrollProgress(View scrollView, int leftMargin, int progress,
                                     boolean forward) {
            // Clamps to the project: with a duration of 8000 ms, a reading of 8200 becomes 8000
            // and -30 becomes 0.
            int progress2 = getProgress();
            progress2 = Math.max(0,
                    Math.min(player.getDuration(), progress2));
            // A forward scroll while the user holds the thumbnails or the player is running is
            // following playback, so the player is not sought again; the time label and list still
            // update.
            if (forward && (thumbNailLines.isTouching() || player.isPlaying())) {
            } else {
                player.seekTo(progress2);
                refreshSelection(progress2);
            }
            updateTimeline(progress2);
            // The overlay is shown only while the playhead, in seconds, lies within the clip's
            // timeline range: 2500 ms is 2.5 s, which is before a clip starting at 3.0 s, so the
            // view is hidden.
            if (mediaObject != null && dragMediaView != null) {
                if (TimeUtils.toSeconds(progress2) < mediaObject.getTimelineFrom()) {
                    dragMediaView.setVisibility(View.GONE);
                } else if (TimeUtils.toSeconds(progress2) > mediaObject.getTimelineTo()) {
                    dragMediaView.setVisibility(View.GONE);
                } else {
                    dragMediaView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onScrollEnd(View scrollView, int scrollX, int scrollY,
                                    boolean isAuto) {
            int progress = getProgress();
            progress = Math.max(0,
                    Math.min(player.getDuration(), progress));
            // Same rule as a forward scroll: an automatic scroll while a handle is pressed or the
            // player runs only updates the UI.
            if (isAuto && (thumbNailLines.getPressedThumb() != 0 || player.isPlaying())) {
            } else {
                player.seekTo(progress);
                refreshSelection(progress);
            }
            updateTimeline(progress);
            if (mediaObject != null && dragMediaView != null) {
                if (TimeUtils.toSeconds(progress) < mediaObject.getTimelineFrom()) {
                    dragMediaView.setVisibility(View.GONE);
                } else if (TimeUtils.toSeconds(progress) > mediaObject.getTimelineTo()) {
                    dragMediaView.setVisibility(View.GONE);
                } else {
                    dragMediaView.setVisibility(View.VISIBLE);
                }
            }
            // From here on, getProgress reads the scroll view, since the scroll position now
            // matches the playhead.
            if (!useScrollProgress) {
                useScrollProgress = true;
            }
            isSeeking = false;
        }

        @Override
        public void onScrollBegin(View scrollView, int start, int end,
                                      boolean oldEnable) {
            int progress = getProgress();
            // A user scroll that is not following playback seeks the player to the scroll position
            // and pauses it so playback does not drag the timeline away.
            if (oldEnable && (thumbNailLines.getPressedThumb() != 0 || player.isPlaying())) {
            } else {
                player.seekTo(progress);
                refreshSelection(progress);
                pausePlayback();
            }
            updateTimeline(progress);
        }
    };
    /**
     * Last list position the list was scrolled to; updateUi scrolls only when the highlighted
     * position differs from it.
     */
    private int lastPosition = 0;
    /**
     * Posted in onViewCreated so the thumbnails and adapter are rebuilt from the list after
     * layout; the id reset makes the next refreshSelection treat the clip under the playhead as a
     * new selection.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            syncSubInfoList();
            isSeekPending = false;
            currentInfoId = -1;
        }
    };
    /**
     * Added in onCreateView and removed in onDestroyView, so player events reach this panel only
     * while its view exists.
     */
    private EditorHost.EditorListener playerListener = new EditorHost.EditorListener() {

        @Override
        public void onEditorReady() {
            // With loop playback requested, playback starts from maxDuration before the timeline
            // returns to 0.
            if (hasSubInfo) {
                isLoopPlaying = true;
                playAt(true, maxDuration);
            }
            resetPlayback();
        }

        @Override
        public void onEditorDone() {
            // The duration is read again because edits can change the project length.
            maxDuration = player.getDuration();
            if (!isInitialized) {
                isInitialized = true;
            } else {
                if (currentInfo != null) {
                    // Returns the playhead to the start of the current clip, or to startTime when
                    // none is selected.
                    seekAndRefresh(currentInfo.getSubInfo().getTimelinefrom());
                } else {
                    seekAndRefresh(startTime);
                }
            }
        }

        @Override
        public void onEditorChange(int progress, int total) {
            seekAndRefresh(progress);
            // During loop playback of a selected clip, each progress event restarts playAt from
            // the current position, unless a menu preview is running.
            if (!isPreviewing && currentInfo != null && isLoopPlaying && player.isPlaying()) {
                updateEmptyState();
                playAt(true, player.getCurrentPosition());
                playerStateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
            }
        }
    };
    /**
     * Id of the selected clip, -1 for none; updateSelection compares it with the clip under the
     * playhead to decide whether to rebuild the drag view.
     */
    protected int currentInfoId = -1;
    protected CollageInfo selectedInfo = null;
    protected EditPanelListener bottomMenu;
    private PreviewMenu menuController;
    /**
     * True while a whole clip is being dragged on the thumbnails, which stops updateSelection;
     * onStart clears it.
     */
    private boolean isTouching = false;
    private boolean hasCollageAtPosition = false;
    /**
     * Gallery tab, 0 for videos and 1 for photos; kept across openings of the gallery so it
     * reopens on the same tab.
     */
    private int galleryTab;

    /**
     * Called at the end of onViewCreated; every view it touches was bound in onCreateView.
     */
    private void initListeners() {
        if (addButton != null) {
            addButton.setOnClickListener(this::onAddButtonClick);
        }
        thumbNailLines.setSubtitleThumbNailListener(new ProgressCallback() {
            // Trim state saved on the first event of a handle drag; onStart measures the drag from
            // these values, so they must hold the state from before the drag.
            private float originalFrom;
            private float originalTo;
            private float originalTrimStart;
            private float originalTrimEnd;
            private boolean rightDragStarted=false;
            private boolean leftDragStarted=false;
            // Clip id and its start and end in milliseconds from the latest drag event; prevStartX
            // is the start from the event before, used for the direction arrows.
            int index,startX,endX,prevStartX;
            boolean seeked=false;
            @Override
            public void onProgress(int index, int startX, int endX) {
                // The time bubble is hidden and playback paused for the whole drag.
                timeLayout.setVisibility(View.GONE);
                pausePlayback();
                prevStartX = this.startX;
                this.index=index;
                this.startX=startX;
                this.endX=endX;
                seeked=false;
                int progress = timelineScroll.getProgress();
                // Handle 2 moves the clip's end, handle 1 its start, and no handle means the whole
                // clip is moved; only video clips have source limits on their ends.
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    SubInfo subInfo = collageList.findById(index).getSubInfo();
                    if (thumbNailLines.getPressedThumb() == 2){
                        // On the first right-handle event the trim end is opened up to the
                        // source's full length, and timelineTo is set to the furthest point the
                        // clip could reach: from 2 s with trim 1–9 s at speed 2 gives 2 + 8 / 2 =
                        // 6 s, capped at the project length.
                        if (!rightDragStarted){
                            rightDragStarted=true;
                            originalFrom=mediaObject.getTimelineFrom();
                            originalTo=mediaObject.getTimelineTo();
                            originalTrimStart=mediaObject.getTrimStart();
                            originalTrimEnd=mediaObject.getTrimEnd();
                            mediaObject.setTimeRange(mediaObject.getTrimStart(),mediaObject.getIntrinsicDuration());
                            float timelineFrom = mediaObject.getTimelineFrom();
                            float timelineTo = Math.min(
                                    timelineFrom+(mediaObject.getTrimEnd() - mediaObject.getTrimStart()) / mediaObject.getSpeed(),
                                    TimeUtils.toSeconds(player.getDuration())
                            );
                            mediaObject.setTimelineRange(timelineFrom, timelineTo);
                            player.getEditorVideo().updatePIPMediaObject(mediaObject);
                        }
                        float timelineTo = mediaObject.getTimelineTo();
                        // Past that furthest point the end is held there and fast movement is
                        // turned off, so the handle cannot pull the clip past its source.
                        if (TimeUtils.toSeconds(endX) >= timelineTo){
                            this.endX= TimeUtils.toMillis(timelineTo);
                            thumbNailLines.setCanFastMove(false);
                            thumbNailLines.updateSubInfo(subInfo.getId(), subInfo.getTimelinefrom(), this.endX);
                        }else{
                            thumbNailLines.setCanFastMove(true);
                        }
                        player.seekTo(progress);
                    } else if (thumbNailLines.getPressedThumb() == 1){
                        // On the first left-handle event the trim start is moved back by as much
                        // as the clip sits after the timeline start, no lower than 0: trim start 3
                        // s with timelineFrom 1 s gives 2 s, and with timelineTo 5 s, trim end 6 s
                        // and speed 1, timelineFrom becomes 5 - 4 = 1 s.
                        if (!leftDragStarted){
                            leftDragStarted=true;
                            originalFrom=mediaObject.getTimelineFrom();
                            originalTo=mediaObject.getTimelineTo();
                            originalTrimStart=mediaObject.getTrimStart();
                            originalTrimEnd=mediaObject.getTrimEnd();
                            float trimStart = mediaObject.getTrimStart() - mediaObject.getTimelineFrom();
                            mediaObject.setTimeRange(
                                    Math.max(0, trimStart),
                                    mediaObject.getTrimEnd()
                            );
                            float timelineTo = mediaObject.getTimelineTo();
                            float timelineFrom = Math.max(
                                    0,
                                    (timelineTo - (mediaObject.getTrimEnd() - mediaObject.getTrimStart()) / mediaObject.getSpeed())
                            );
                            mediaObject.setTimelineRange(timelineFrom, timelineTo);
                            player.getEditorVideo().updatePIPMediaObject(mediaObject);
                        }
                        float timelineFrom = mediaObject.getTimelineFrom();
                        // Before the earliest allowed start the start is held there, the same
                        // limit as the right handle has at the end.
                        if (TimeUtils.toSeconds(startX) <= timelineFrom){
                            this.startX= TimeUtils.toMillis(timelineFrom);
                            thumbNailLines.setCanFastMove(false);
                            thumbNailLines.updateSubInfo(subInfo.getId(), this.startX,subInfo.getTimelineTo());
                        }else{
                            thumbNailLines.setCanFastMove(true);
                        }
                        player.seekTo(progress);
                    } else {
                        // Moving the whole clip scrubs the player to the scroll position and marks
                        // the move so onStart commits it as a shift instead of a trim.
                        isTouching = true;
                        player.seekTo(progress);
                        updateTimeline(progress);
                        seeked=true;
                        thumbNailLines.setCanFastMove(true);
                    }
                } else {
                    // Photo clips have no source length, so handle drags only scrub the player
                    // here.
                    if (thumbNailLines.getPressedThumb() == 2) {
                        player.seekTo(progress);
                    } else if (thumbNailLines.getPressedThumb() == 1) {
                        player.seekTo(progress);
                    } else {
                        isTouching = true;
                        player.seekTo(progress);
                        updateTimeline(progress);
                        seeked = true;
                    }
                }
                // The arrows show which way the clip is being moved, by comparing this start with
                // the one before.
                if (seeked){
                    if (startX > prevStartX) {
                        $(R.id.arrow_left).setVisibility(View.GONE);
                        $(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (startX < prevStartX) {
                        $(R.id.arrow_left).setVisibility(View.VISIBLE);
                        $(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onStart() {
                // Writes the dragged range back into the model: moves set both ranges, handle
                // drags work out a new trim for videos.
                timeLayout.setVisibility(View.VISIBLE);
                isTouching = false;
                pausePlayback();
                // The clip is looked up again by the id from the last drag event, since the drag
                // may have been on a clip other than the selected one.
                currentInfo = collageList.findById(index);
                mediaObject = currentInfo.getMediaObject();
                if (seeked){
                    // The start goes through the editor's getCorrectTimeStamp first; SubInfo takes
                    // milliseconds and the MediaObject seconds, so both are set from the same
                    // start and end.
                    startX = player.getEditor().getCorrectTimeStamp(startX);
                    player.seekTo(timelineScroll.getProgress());
                    $(R.id.arrow_left).setVisibility(View.GONE);
                    $(R.id.arrow_right).setVisibility(View.GONE);
                    currentInfo.getSubInfo().setTimeLine(startX, endX);
                    currentInfo.getMediaObject().setTimelineRange(TimeUtils.toSeconds( startX), TimeUtils.toSeconds(endX));
                }else{
                    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE){
                        // The end first goes back under the widened limit, then the change from
                        // the old end becomes source time at the clip's speed: old end 5 s, new
                        // end 6000 ms, old trim end 4 s and speed 2 give 4 + 1 × 2 = 6 s, kept
                        // between the trim start and the source length.
                        if (rightDragStarted){
                            endX=Math.min(TimeUtils.toMillis(mediaObject.getTimelineTo()),endX);
                            int offsetPx = endX - TimeUtils.toMillis(originalTo);
                            float newTrimEnd = originalTrimEnd + TimeUtils.toSeconds(offsetPx) * mediaObject.getSpeed();
                            mediaObject.setTimeRange(
                                    originalTrimStart,
                                    Math.min(mediaObject.getIntrinsicDuration(), Math.max(originalTrimStart, newTrimEnd))
                            );
                            float duration = (mediaObject.getTrimEnd() - mediaObject.getTrimStart()) / mediaObject.getSpeed();
                            // The timeline end is taken from the new trim length, but never past
                            // the limit set when the drag began, and endX follows it.
                            float timelineTo = Math.min(originalFrom + duration, mediaObject.getTimelineTo());
                            mediaObject.setTimelineRange(originalFrom, timelineTo);
                            endX=TimeUtils.toMillis(timelineTo);
                        }
                        if (leftDragStarted){
                            // Same for the start: old start 2 s, new start 1500 ms, old trim start
                            // 3 s and speed 1 give 3 - 0.5 = 2.5 s, kept at 0 or above, and the
                            // timeline start is the old end minus the new length, kept at or after
                            // the limit set when the drag began.
                            startX=Math.max(startX,TimeUtils.toMillis(mediaObject.getTimelineFrom()));
                            int offsetPx = startX - TimeUtils.toMillis(originalFrom);
                            float newTrimStart = originalTrimStart + TimeUtils.toSeconds(offsetPx) * mediaObject.getSpeed();
                            mediaObject.setTimeRange(
                                    Math.max(0, newTrimStart),
                                    originalTrimEnd
                            );
                            float duration = (mediaObject.getTrimEnd() - mediaObject.getTrimStart()) / mediaObject.getSpeed();
                            float timelineFrom = Math.max(
                                    0,
                                    Math.max(originalTo - duration, mediaObject.getTimelineFrom())
                            );
                            mediaObject.setTimelineRange(timelineFrom, originalTo);
                            startX=TimeUtils.toMillis(timelineFrom);
                        }
                        // Cleared so the next handle drag saves the model state again.
                        rightDragStarted=false;
                        leftDragStarted=false;
                    }
                    startX = player.getEditor().getCorrectTimeStamp(startX);
                    // Handle drags save their result through updateMixInfo, after the same
                    // timestamp step a move uses.
                    currentInfo.updateMixInfo(startX, endX);
                }
                SubInfo subInfo = currentInfo.getSubInfo();
                // Redraws the clip on the thumbnails from the saved SubInfo so it matches the
                // model after clamping.
                thumbNailLines.updateSubInfo(subInfo.getId(), subInfo.getTimelinefrom(),
                        subInfo.getTimelineTo());
                // The committed item is passed to CollagePipManager and EditHistory before the overlay and
                // playhead are refreshed.
                CollagePipManager.replacePip(currentInfo);
                EditHistory.getInstance(getContext()).putExtraCollage(currentInfo);
                // Overlay visibility is checked against the real playhead, which may no longer
                // fall inside the clip after the change.
                int playPos= player.getCurrentPosition();
                if (mediaObject != null && dragMediaView != null) {
                    if (TimeUtils.toSeconds(playPos) < mediaObject.getTimelineFrom()) {
                        dragMediaView.setVisibility(View.GONE);
                    } else if (TimeUtils.toSeconds(playPos) > mediaObject.getTimelineTo()) {
                        dragMediaView.setVisibility(View.GONE);
                    } else {
                        dragMediaView.setVisibility(View.VISIBLE);
                    }
                }
                seekAndRefresh(playPos);
            }
            @Override
            public void onFinish() {
                pausePlayback();
            }
        });
        // A tap in the list remembers that clip and passes its id to the subclass's selectCollage.
        adapter.setListener(new ValueListener<CollageInfo>() {
            @Override
            public void onValueChanged(int n, CollageInfo collageInfo) {
                selectedInfo = collageInfo;
                selectCollage(collageInfo.getId());
            }
        });
        playerStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayToggle();
            }
        });
        // After the subclass removes the clip, the list stays visible only if more than one clip
        // still overlaps the playhead.
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMedia(dragMediaView);
                    if (adapter.countItemsAt(player.getCurrentPosition()) > 1) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
        }
        timelineScroll.addScrollListener(timelineListener);
        // Finger moves and lifts on the timeline update the time label and selection from the
        // scroll position; the player is not sought here.
        timelineScroll.setViewTouchListener(new TimelineTouchListener() {

            @Override
            public void onActionMove() {
                int touchPos = timelineScroll.getProgress();
                touchPos = Math.max(0,
                        Math.min(player.getDuration(), touchPos));
                updateTimeline(touchPos);
                refreshSelection(touchPos);
            }

            @Override
            public void onActionDown() {
            }

            @Override
            public void onActionUp() {
                // The drag is ended before the position is read so the final scroll offset is
                // used.
                timelineScroll.endDrag();
                int touchPos = timelineScroll.getProgress();
                touchPos = Math.max(0,
                        Math.min(player.getDuration(), touchPos));
                updateTimeline(touchPos);
                refreshSelection(touchPos);
            }
        });
    }

    abstract void selectCollage(int colageID);

    /**
     * Required by every menu action: returns true only when a clip is selected and an edit
     * listener is set. When the overlay is hidden because the playhead is outside the clip, the
     * playhead first moves 10 ms into it, so a clip at 3.0–5.0 s with the playhead at 1200 ms
     * seeks to 3010.
     */
    private boolean prepareTouchAction() {
        if (mediaObject == null) {
            return false;
        }
        isPreviewing = true;
        if (dragMediaView != null && dragMediaView.getVisibility() == View.GONE) {
            int time = player.getCurrentPosition();
            if (time < TimeUtils.toMillis(mediaObject.getTimelineFrom()) || time > TimeUtils.toMillis(mediaObject.getTimelineTo())) {
                time = TimeUtils.toMillis(mediaObject.getTimelineFrom()) + 10;
                player.seekTo(time);
                seekToTime(time, false);
            }
        }
        if (editListener != null) {
            editListener.onPrepareEdit(mediaObject, currentInfo);
            return true;
        }
        return false;
    }

    /**
     * Decides whether a clip may start at startPos, with negatives treated as 0; a start inside
     * the head part fails first, and end is the room left after the head, the tail and a 10 ms
     * margin. With no head or tail and 20000 ms, end is 19990 and the margin is min(19990 / 20,
     * 500) = 500, so starts after 19490 are refused; a toast explains the refusal only when
     * showToast is set.
     */
    private boolean checkAddable(int startPos, boolean showToast) {
        int start = Math.max(startPos, 0);

        int videoHead = TimelineStore.getInstance().getHeadDuration();
        if (start < videoHead) {
            if (showToast) {
                onToast(R.string.addecollage_video_head_failed);
            }
            return false;
        }

        int videoTail = TimelineStore.getInstance().getTailDuration();
        int end = player.getDuration() - 10 - videoTail - videoHead;
        if (start > end) {
            if (showToast) {
                onToast(R.string.addcollage_video_end_failed);
            }
            return false;
        }

        int positive = Math.min(end / 20, 500);
        if (start > (videoHead + end - positive)) {
            if (showToast) {
                onToast(R.string.addcollage_video_between_failed);
            }
            return false;
        }
        return true;
    }

    /**
     * True when the angle, taken modulo 360, is within 45° of 90 or of 270: 100 gives |10| and
     * passes, 200 gives |110| and then |-70| and fails. The flip toggles use it to swap axes for
     * clips turned a quarter turn.
     */
    private boolean isAngleUpright() {
        int angle = mediaObject.getShowAngle() % 360;
        if (Math.abs(angle - 90) > 45) {
            angle = angle - 270;
            if (Math.abs(angle) > 45) {
                return false;
            }
        }
        return true;
    }

    /**
     * The button's label picks the action: in add mode the playhead goes to 0, the selection and
     * overlay are cleared and the gallery opens; in complete mode the edit is finished.
     */
    private void onAddButtonClick(View v) {
        String string = addButton.getText().toString();
        pausePlayback();
        if (string.equals(getString(R.string.add_collage)) || string.equals(getString(R.string.add))) {
            playAt(true, 0);
            selectedInfo = null;
            currentInfo = null;
            mediaObject = null;
            currentInfoId = -1;
            removeDragView();
            isAdding = true;
            showGallery();
        } else if (string.equals(getString(R.string.complete))) {
            onCompleteClick();
        }
    }

    private void setMenuVisible(boolean show) {
        updateMenu(show, null);
    }

    /**
     * Used by the list's scroll helper; it passes true so updateUi does not scroll the list back
     * while the user is scrolling it.
     */
    private void seekTo2(int ms) {
        if (player != null) {
            player.seekTo(ms);
        }
        seekToTime(ms, true);
    }

    /**
     * When showing, info must not be null; the menu is disabled for photo clips, and the button
     * label switches between adding a clip and adding to the selection.
     */
    private void updateMenu(boolean show, CollageInfo info) {
        ViewGroup menu = $(R.id.mMenuGroup);
        if (show) {
            menuController.setDisabled(info.getMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
            menu.setVisibility(View.VISIBLE);
            addButton.setText(getResources().getText(R.string.add));
        } else {
            menu.setVisibility(View.GONE);
            addButton.setText(getResources().getText(R.string.add_collage));
        }
    }

    private void onPreviousClick(View v) {
        if (player.isPlaying()) {
            player.pause();
        }
        // Jumps to 50 ms rather than 0 and shows that time; the next button does the same 50 ms
        // before the end.
        int posX  = timeToPixel(50L);
        scrollToTime(posX);
        updateTimeline(50);
    }

    private void updateTimeline(int time) {
        updateUi(time, false);
    }

    private void onNextClick(View v) {
        if (player.isPlaying()) {
            player.pause();
        }
        int posX = timeToPixel(maxDuration);
        scrollToTime(posX);
        updateTimeline(maxDuration - 50);
    }

    /**
     * While a preview runs it saves as soon as no clip strictly contains the time. The list is
     * scrolled to the highlighted clip unless the change came from the list's own scroll, and it
     * is shown only when more than one clip overlaps the time.
     */
    private void updateUi(int time, boolean fromScroll) {
        if (isPreviewing) {
            hasCollageAtPosition = false;
            for (int i = 0; i < collageList.getItems().size(); i++) {
                if (time < collageList.getItems().get(i).getEnd() &&
                        time > collageList.getItems().get(i).getStart()) {
                    hasCollageAtPosition = true;
                }
            }
            if (!hasCollageAtPosition && galleryListener != null) {
                galleryListener.onSave();
            }
        }
        if (time < 0) {
            time = 0;
        }
        progressText.setText(TimeFormatUtils.formatTime(time, true, true));
        thumbNailLines.setDuration(time);
        int scrollTo = adapter.refreshHighlight(time);
        if (scrollTo != lastPosition) {
            if (!fromScroll) {
                BaseFragment.scrollToPosition(scrollTo, recyclerView);
            }
            lastPosition = scrollTo;
        }
        if (adapter.countItemsAt(time) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void onLeftClickView(View v) {
        onLeftClick();
    }

    private void onRightClickView(View v) {
        onRightClick();
    }

    /**
     * Disables adding only in add mode and only where checkAddable refuses the time, with no
     * toast.
     */
    private boolean isAddDisabled(int time) {
        return getString(R.string.add_collage).equals(addButton.getText()
                .toString().trim())
                && !checkAddable(time, false);
    }

    private void hideHint() {
        wordHintView.setVisibility(View.GONE);
    }

    /**
     * Refuses to open at a playhead where no clip may be added, and then clears isAdding so
     * selection updates resume.
     */
    private void showGallery() {
        int cutPosition = player.getCurrentPosition();
        if (!checkAddable(cutPosition, true)) {
            isAdding = false;
            return;
        }
        if (toggleListener != null) {
            toggleListener.onToggled(false);
        }
        addLayout.setVisibility(View.GONE);
        fragmentParents.setVisibility(View.VISIBLE);
        // The radio buttons and the gallery's mode callback keep galleryTab and the checked button
        // in step in both directions.
        videoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryTab = 0;
                if (galleryFragment != null) {
                    galleryFragment.showVideos();
                }
            }
        });
        photoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryTab = 1;
                if (galleryFragment != null) {
                    galleryFragment.showPhotos();
                }
            }
        });
        // The gallery fragment is created once and reused; onDestroy and onDestroyView drop it.
        if (galleryFragment == null) {
            galleryFragment = GalleryFragment.newInstance();
        }
        formatGroup.check(galleryTab == 0 ? R.id.rbVideo : R.id.rbPhoto);
        galleryFragment.setVideoMode(galleryTab == 0);
        galleryFragment.setOnExpandListener(new GalleryFragment.OnExpandListener() {
            @Override
            public void onExpand() {
                scrollLayout.setEnableFullParent(!scrollLayout.isEnableFullParent());
            }
        });
        galleryFragment.setOnGalleryListener(new GalleryFragment.OnGalleryListener() {
            @Override
            public void onModeChanged(boolean z) {
                galleryTab = z ? 0 : 1;
                formatGroup.check(galleryTab == 0 ? R.id.rbVideo : R.id.rbPhoto);
            }

            @Override
            public void onVideoSelected(ImageItem2 img) {
                getVideoListener().onItemSelected(img);
            }

            @Override
            public void onPhotoSelected(ImageItem2 img) {
                getPhotoListener().onItemSelected(img);
            }
        });
        if (bottomMenu != null) {
            bottomMenu.setBottomMenuVisibility(View.GONE);
        }

        // The gallery replaces the clip list, so the list, title and bottom menu are hidden and
        // the media type bar shown.
        changeFragment(R.id.fragmentParent, galleryFragment);
        recycleParent.setVisibility(View.GONE);
        mediaTypeLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        $(R.id.tmpBar).setVisibility(View.VISIBLE);
    }

    private void initTimeline() {
        // Half the screen width is passed to the base class's initThumbTimeline along with
        // maxDuration, so maxDuration must already be set.
        int sreenWidth = CoreUtils.getMetrics().widthPixels;
        initThumbTimeline(sreenWidth / 2,
                thumbNailLines, maxDuration, timelineScroll);
    }

    /**
     * Leaves the panel in add mode with no clip highlighted and no overlay.
     */
    private void clearSelection() {
        selectedInfo = null;
        currentInfoId = -1;
        thumbNailLines.setShowCurrentFalse();
        adapter.setChecked(-1);
        setMenuVisible(false);
        removeDragView();
    }

    /**
     * Order: EditHistory, then the list, then the PiP, then the thumbnails and adapter, which are rebuilt
     * from the list.
     */
    private void addCollageInfo(CollageInfo info) {
        EditHistory.getInstance(getContext()).addCollageCopy(info);
        collageList.add(info);
        CollagePipManager.refreshPip(info);
        syncSubInfoList();
    }

    private void resetPlayback() {
        // Scrolls the timeline to 0 and shows the play icon; the player is not sought here.
        scrollToTime(0);
        updateTimeline(0);
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private int getCollageIndex(int id) {
        return TimeUtils.indexOfId(collageList.getItems(), id);
    }

    private void scrollToTime(int progress) {
        timelineScroll.scrollToX(progress, true);
    }

    /**
     * In loop mode the button restarts playback from the playhead instead of finishing.
     */
    private void onCompleteClick() {
        if (isLoopPlaying) {
            updateEmptyState();
            playAt(true, player.getCurrentPosition());
        } else {
            completeEdit();
        }
    }

    /**
     * The icon is changed with every pause so it matches the player state.
     */
    void pausePlayback() {
        player.pause();
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    void createDragView(CollageInfo info) {
        // Any old drag view is removed and recycled first, so only one is ever in the container.
        if (dragMediaView != null) {
            dragContainer.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
        // The clip's rectangle is held as fractions of the preview: a 1000×600 container with 0.1,
        // 0.2, 0.5, 0.7 gives a pixel rectangle of 100, 120, 500, 420.
        int[] size = {dragContainer.getWidth(), dragContainer.getHeight()};
        RectF rectF = mediaObject.getShowRectF();
        Rect rect = new Rect((int) (rectF.left * size[0]),
                (int) (rectF.top * size[1]),
                (int) (rectF.right * size[0]),
                (int) (rectF.bottom * size[1]));
        dragMediaView = new DragMediaView(dragContainer.getContext(),
                -mediaObject.getShowAngle(), size, rect,
                mediaObject.getFlipType());
        dragMediaView.setShowControl(true);
        dragMediaView.setControl(true);
        dragMediaView.setDelListener(new DragMediaView.OnDelListener() {
            @Override
            public void onDelete(DragMediaView dragMediaView) {
                removeMedia(dragMediaView);
            }
        });
        dragMediaView.setTouchListener(new DragMediaView.TouchListener() {
            // Snap distance of 10 dp: the centre lines show when the clip's centre comes this
            // close to the container's centre.
            private final int dis4LeftRight;
            private int mLastX = 0;
            private int mLastY;
            private long lastPushTime = 0;

            {
                dis4LeftRight = CoreUtils.dpToPixel(10);
            }
            @Override
            public void onRectChange() {
                if (dragMediaView != null) {
                    RectF showRectF = dragMediaView.getSrcRectF();
                    if (borderLineView != null) {
                        int containerWidth = dragContainer.getWidth();
                        Point center = dragMediaView.getCenter();
                        // left is true when the clip is centred across the width, right when it is
                        // centred down the height.
                        boolean left = Math
                                .abs(center.x - (containerWidth / 2)) < dis4LeftRight;
                        borderLineView.showVerticalLine(left);
                        int containerHeight = dragContainer.getHeight();
                        boolean right = Math.abs(center.y
                                - (containerHeight / 2)) < dis4LeftRight;

                        borderLineView.showHorizontalLine(right);
                        boolean visible = left || right;
                        // feedback at most once per second when snapping to a center line
                        if (visible) {
                            long now = System.currentTimeMillis();
                            // Vibrates when a guide shows, no more than once a second and only
                            // after the centre has moved past the snap distance since the last
                            // vibration.
                            if (now - lastPushTime > 1000
                                    && (Math.abs(mLastX - center.x) > dis4LeftRight
                                    || Math.abs(mLastY - center.y) > dis4LeftRight)) {
                                lastPushTime = now;
                                mLastX = center.x;
                                mLastY = center.y;
                                TimeUtils.vibrate(getActivity());
                            }
                        }
                    }
                    CollageBaseFragment.this.showRectF = showRectF;
                    showAngle = -dragMediaView.getRotateAngle();
                    mediaObject.setShowAngle(showAngle);
                    mediaObject.setShowRectF(showRectF);
                    if (player.isPlaying()) {
                        pausePlayback();
                    }
                    mediaObject.refresh();
                    player.getEditor().refresh();
                }
            }

            @Override
            public void onTouchUp() {
                if (borderLineView != null) {
                    borderLineView.showVerticalLine(false);
                    borderLineView.showHorizontalLine(false);
                }
            }
        });
        dragContainer.addView(dragMediaView);
        // The view takes the clip's SubInfo id, the same id the thumbnails and removal use.
        dragMediaView.setId(info.getSubInfo().getId());

    }

    void startPlayback() {
        player.start();
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
    }

    /**
     * Hides the gallery and restores the add bar; the empty-state check runs first so the list or
     * title shows correctly.
     */
    void exitEdit() {
        scrollLayout.setEnableFullParent(false);
        removeFragment(galleryFragment);
        updateEmptyState();
        mediaTypeLayout.setVisibility(View.GONE);
        fragmentParents.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
    }

    boolean isGalleryVisible() {
        return fragmentParents != null && fragmentParents.getVisibility() == View.VISIBLE;
    }

    public void hideMenuOverlay() {
        menuController.clearSelection();
    }

    void refreshMenuState() {
        // The empty state is set first; with the title bar hidden, the side buttons and title are
        // hidden, otherwise the play row is.
        updateEmptyState();
        if (hideTitleBar) {
            $(R.id.btnLeft).setVisibility(View.GONE);
            $(R.id.btnRight).setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            $(R.id.llPlay).setVisibility(View.GONE);
        }
    }

    public void rotateMedia() {
        if (dragMediaView != null && mediaObject != null) {
            // The drag view works in the negated angle, so a clip at 30° gets a view angle of -30
            // + 90 = 60, and the media's angle is read back from the view and negated again.
            dragMediaView.setAngle(-mediaObject.getShowAngle() + 90);
            mediaObject.setShowAngle(-dragMediaView.getRotateAngle());
            mediaObject.refresh();
            player.getEditor().refresh();
        }
    }

    public void setEditing(boolean isEditing2) {
        isEditing = isEditing2;
    }

    public void setDragControl(boolean control) {
        if (dragMediaView != null) {
            dragMediaView.setControl(control);
        }
    }

    public void setEditListener(CollageEditListener listener) {
        editListener = listener;
    }

    public void setDefaultHeight(int height) {
        defaultHeight = height;
    }


    /**
     * The old clip's state is saved to the PiP, EditHistory and its thumbnail range first; the new
     * clip is then added through addCollageInfo.
     */
    public void updateCollageInfo(CollageInfo oldInfo, CollageInfo newInfo) {
        CollagePipManager.replacePip(oldInfo);
        EditHistory.getInstance(getContext()).putExtraCollage(oldInfo);
        thumbNailLines.updateSubInfo(oldInfo.getId(),
                TimeUtils.toMillis(oldInfo.getMediaObject().getTimelineFrom()),
                TimeUtils.toMillis(oldInfo.getMediaObject().getTimelineTo()));
        addCollageInfo(newInfo);
    }

    public void syncSubInfoList() {
        // Rebuilds the thumbnail entries and the adapter from the list, so both show the same
        // clips in the same order.
        if (collageList != null) {
            ArrayList<SubInfo> subList = new ArrayList<>();
            int count = collageList.getItems().size();
            for (int i = 0; i < count; i++) {
                subList.add(collageList.getItems().get(i).getSubInfo());
            }
            thumbNailLines.setSubInfos(subList);
            adapter.setItems(collageList.getItems(), -1);
        }
    }

    public int getMenuMode() {
        return menuController.getSelectedId();
    }

    /**
     * The current item always leaves the list and the thumbnails. Only delete also removes it from
     * the PiP and EditHistory and refreshes the editor.
     */
    void finishEditing(boolean delete) {
        removeDragView();
        if (currentInfo != null) {
            collageList.remove(currentInfo);
            thumbNailLines.removeSubInfo(currentInfo.getSubInfo().getId());
            if (delete) {
                CollagePipManager.removePip(currentInfo);
                EditHistory.getInstance(getContext()).removeExtraCollage(currentInfo);
                player.getEditor().refresh();
            }
            currentInfo = null;
        }
        thumbNailLines.setShowCurrentFalse();
        startTime = 0;
        setEditing(false);
        resetEditState();
        exitEdit();
        isEditing = false;
        // Posted to the timeline's queue so the scroll to the playhead runs after the current UI
        // pass that exitEdit started.
        timelineScroll.post(new Runnable() {
            @Override
            public void run() {
                int scrollX = timeToPixel(player.getCurrentPosition());
                timelineScroll.scrollToX(scrollX, false);
            }
        });

    }

    /**
     * Recycles the overlay after removing it so nothing keeps a view for a clip no longer shown.
     */
    void removeDragView() {
        if (dragMediaView != null) {
            dragContainer.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
    }

    /**
     * Toggles one flip axis: for a quarter-turned clip it toggles the vertical bit (none to
     * vertical, horizontal to both), otherwise the horizontal bit; the result is copied to the
     * MediaObject and the editor refreshed.
     */
    public void toggleFlipX() {
        if (dragMediaView != null && mediaObject != null) {
            boolean isUpright = isAngleUpright();
            FlipType flipType = dragMediaView.getFlipType();
            if (isUpright) {
                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                }
            } else {
                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                }
            }
            mediaObject.setFlipType(dragMediaView.getFlipType());
            mediaObject.refresh();
            player.getEditor().refresh();
        }
    }

    /**
     * Toggles the other axis: for a quarter-turned clip the horizontal bit, otherwise the vertical
     * bit, so a quarter turn keeps the screen direction of the flip.
     */
    public void toggleFlipY() {
        if (dragMediaView != null && mediaObject != null) {
            boolean isUpright = isAngleUpright();
            FlipType flipType = dragMediaView.getFlipType();
            if (isUpright) {
                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                }
            } else {
                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                }
            }
            mediaObject.setFlipType(dragMediaView.getFlipType());
            mediaObject.refresh();
            player.getEditor().refresh();
        }
    }

    void startEditing(CollageInfo info, int id) {
        // The chosen clip is selected and its current mark hidden on the thumbnails, the menu
        // shows for it and the button becomes complete.
        thumbNailLines.selectSubInfo(id);
        thumbNailLines.setHideCurrent();
        updateMenu(true, info);
        addButton.setText(R.string.complete);
        if (toggleListener != null) {
            toggleListener.onToggled(false);
        }
    }

    public void pausePlayer() {
        pausePlayback();
    }

    /**
     * Back to add mode: menu hidden, add label set, host told via onToggled(true), and title and
     * list visibility refreshed.
     */
    void resetEditState() {
        setMenuVisible(false);
        addButton.setText(R.string.add_collage);
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        refreshMenuState();
    }

    abstract void onPlayToggle();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost and SceneProvider; otherwise these casts
        // throw ClassCastException.
        player = (EditorHost) context;
        callback = (SceneProvider) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Each new view starts by reading the playhead from the player until a scroll ends.
        useScrollProgress = false;
        collageList = new CollageList(EditHistory
                .getInstance(getContext()).getCollages());
        rootView = inflater.inflate(R.layout.vepub_fragment_collage_layout,
                container, false);

        menuController = new PreviewMenu(getContext(), rootView);
        // Every action first calls prepareTouchAction and reaches the edit listener only when it
        // returns true, so no action runs without a selected clip.
        menuController.setListener(new PreviewListener() {
            @Override
            public void onVolume() {
                if (prepareTouchAction()) {
                    editListener.onVolume();
                }
            }

            @Override
            public void onAlpha() {
                if (prepareTouchAction()) {
                    editListener.onAlpha();
                }
            }

            @Override
            public void onBeauty() {
                if (prepareTouchAction()) {
                    editListener.onBeauty();
                }
            }

            @Override
            public void onCopy() {
                if (prepareTouchAction()) {
                    editListener.onCopy();
                }
            }

            @Override
            public void onCutout() {
                if (prepareTouchAction()) {
                    editListener.onCutout();
                }
            }

            @Override
            public void onFilter() {
                if (prepareTouchAction()) {
                    editListener.onFilter();
                }
            }

            @Override
            public void onFlipHorizontal() {
                if (prepareTouchAction()) {
                    editListener.onFlipHorizontal();
                }
            }

            @Override
            public void onFlipVertical() {
                if (prepareTouchAction()) {
                    editListener.onFlipVertical();
                }
            }

            @Override
            public void onMask() {
                if (prepareTouchAction()) {
                    editListener.onMask();
                }
            }

            @Override
            public void onMixedMode() {
                if (prepareTouchAction()) {
                    editListener.onMixedMode();
                }
            }

            @Override
            public void onReplace() {
                if (prepareTouchAction()) {
                    editListener.onReplace();
                }
            }

            @Override
            public void onRotate() {
                if (prepareTouchAction()) {
                    editListener.onRotate();
                }
            }

            @Override
            public void onSpeed() {
                if (prepareTouchAction()) {
                    editListener.onSpeed();
                }
            }

            @Override
            public void onEdit() {
                if (prepareTouchAction()) {
                    editListener.onEdit();
                }
            }

            @Override
            public void onSplit() {
                if (prepareTouchAction()) {
                    editListener.onSplit();
                }
            }

            @Override
            public void onToning() {
                if (prepareTouchAction()) {
                    editListener.onToning();
                }
            }

            @Override
            public void onTrim() {
                if (prepareTouchAction()) {
                    editListener.onTrim();
                }
            }
        });
        clipPartMenu = $(R.id.clip_part_menu_layout);
        // No clip is selected when the view is created; the first refreshSelection picks one if
        // the playhead is on a clip.
        currentInfoId = -1;

        scrollLayout = (ScrollLayout) $(R.id.collageScrollLayout);
        // The scroll layout's default height is a fraction of the parent's visible height: 500 px
        // in a parent 1600 px tall gives 0.3125.
        Rect screenRect = new Rect();
        container.getGlobalVisibleRect(screenRect);
        Rect fullRect = new Rect();
        ViewGroup parent = (ViewGroup) container.getParent();
        parent.getGlobalVisibleRect(fullRect);
        scrollLayout.setDefaultHeight(defaultHeight / (fullRect.height() + 0.0f));
        addedText = $(R.id.tvAdded);
        addedText.setVisibility(View.GONE);
        isEditing = false;
        addLayout = $(R.id.add_layout);
        fragmentParents = $(R.id.fragmentParents);
        fragmentParents.setVisibility(View.GONE);
        isInitialized = false;
        wordHintView = $(R.id.word_hint_view);
        progressText = $(R.id.tvAddProgress);
        timeLayout = $(R.id.llTime);
        fastStartButton = $(R.id.btn_fast_start);
        fastEndButton = $(R.id.btn_fast_end);
        totalDurationText = $(R.id.tv_total_duration);
        playerStateIcon = $(R.id.ivPlayerState);
        timelineScroll = $(R.id.priview_subtitle_line);
        subtitleMediaLayout = $(R.id.subtitleline_media);
        thumbNailLines = $(R.id.subline_view);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setScrollView(timelineScroll);
        addButton = $(R.id.btn_add_item);
        deleteButton = $(R.id.btn_del_item);
        titleText = $(R.id.tvTitle);
        player.addEditorListener(playerListener);
        recyclerView = $(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter shows the list's own items, so list changes appear after setItems or a
        // refresh.
        adapter = new CollageAdapter(Glide.with(this), addedText, collageList.getItems());
        adapter.setEmptyView(titleText);
        recyclerView.setAdapter(adapter);
        // Scrolling the clip list seeks through seekTo2, which keeps updateUi from scrolling the
        // list back.
        gestureHelper = new ScrollProgressHandler(recyclerView, layoutManager, adapter, progress -> seekTo2(progress));
        gestureHelper.attach();
        mediaTypeLayout = $(R.id.mediaTypeLayout);
        recycleParent = $(R.id.recycleParent);
        formatGroup = $(R.id.rgFormat);
        videoRadio = $(R.id.rbVideo);
        photoRadio = $(R.id.rbPhoto);
        tmpBar = $(R.id.tmpBar);

        refreshMenuState();
        // Snapshot copies are taken once per view, after the list has been loaded.
        collageCopies.clear();
        for (CollageInfo item : collageList.getItems()) {
            collageCopies.add(new CollageInfo(item));
        }
        totalDurationText.setText(TimeFormatUtils.formatTime(player.getDuration(), true, true));
        fastStartButton.setOnClickListener(this::onPreviousClick);
        fastEndButton.setOnClickListener(this::onNextClick);
        $(R.id.btnCancel).setOnClickListener(this::onLeftClickView);
        $(R.id.btnSure).setOnClickListener(this::onRightClickView);
        // Picks the clip at the player's position at creation, before the timeline is laid out.
        refreshSelection(player.getCurrentPosition());
        return rootView;
    }

    abstract GalleryFragment.OnGalleryItemListener getPhotoListener();

    abstract GalleryFragment.OnGalleryItemListener getVideoListener();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped here and in onDestroyView so a later showGallery creates a new fragment.
        galleryFragment = null;
    }


    @Override
    public void onDestroyView() {
        // Reverses the registrations made in onCreateView and initListeners so the player and
        // timeline stop calling into this view.
        super.onDestroyView();
        gestureHelper.detach();
        player.removeEditorListener(playerListener);
        timelineScroll.removeScrollListener(timelineListener);
        thumbNailLines.setSubtitleThumbNailListener(null);
        galleryFragment = null;
        if (dragContainer != null) {
            dragContainer.removeAllViewsInLayout();
        }
        if (dragMediaView != null) {
            dragMediaView.recycle();
            dragMediaView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerStateIcon != null) {
            // The icon is reset to play when the fragment pauses; playback itself is not paused
            // here.
            playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuController.refresh();
        // maxDuration is read before initTimeline and timeToPixel, which both use it.
        maxDuration = player.getDuration();
        timelineScroll.setCanTouch(true);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setSceneList(callback.getSceneList());
        if (showPlayButton) {
            playerStateIcon.setVisibility(View.VISIBLE);
            thumbNailLines.enableSingleFrame();
        }
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("");
        initTimeline();
        int time = player.getCurrentPosition();
        int timeX = timeToPixel(time);
        timelineScroll.setPreScrollX(timeX);
        updateUi(time, false);
        // Posted so the hint hides and the first sync runs after the timeline has been laid out;
        // listeners are added last, once the timeline is set up.
        timelineScroll.post(() -> hideHint());
        timelineScroll.post(seekRunnable);
        initListeners();
    }

    void showEditMenu(CollageInfo info) {
        updateMenu(true, info);
        // Shows the menu for a clip while the button stays in add mode.
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.add_collage);
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
    }

    void resetAddButton() {
        addButton.setText(R.string.add_collage);
        setMenuVisible(false);
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
    }


    void updateEmptyState() {
        // The list shows when it has items and the title shows when it has none, never both.
        if (adapter.getItemCount() > 0) {
            recycleParent.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            recycleParent.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void addCollageAndSeek(CollageInfo info) {
        addCollageInfo(info);
        // The playhead goes 5 ms past the new clip's start so it falls inside it: a start of 2.4 s
        // seeks to 2405 ms.
        long pos = MiscUtils.s2ms(info.getMediaObject().getTimelineFrom());
        seekAndRefresh((int) pos + 5);
    }

    void seekAndRefresh(int progress) {
        // Moves the timeline and then reselects, so the selection matches where the timeline now
        // is.
        seekToTime(progress, false);
        refreshSelection(progress);
    }

    abstract void playAt(boolean forward, int start);

    abstract boolean removeMedia(DragMediaView dragMediaView);

    abstract void completeEdit();

    void seekToTime(int progress, boolean fromTouch) {
        // While a SubInfo is being recorded, the current clip's end follows the playhead on the
        // thumbnails.
        if (hasSubInfo && currentInfo != null) {
            SubInfo subInfo = currentInfo.getSubInfo();
            thumbNailLines.updateSubInfo(subInfo.getId(),
                    subInfo.getTimelinefrom(), progress);
        }
        scrollToTime(timeToPixel(progress));
        updateUi(progress, fromTouch);
    }

    /**
     * Ends a menu preview: the host is told via onToggled(true), playback pauses and the list and
     * selection are refreshed at the playhead.
     */
    public void resumeEditing() {
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        pausePlayback();
        isPreviewing = false;
        tmpBar.setVisibility(View.VISIBLE);
        if (adapter.countItemsAt(player.getCurrentPosition()) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        seekAndRefresh(player.getCurrentPosition());
    }

    public int getPanelState() {
        return menuController.hasSelection();
    }

    protected void refreshSelection(int time) {
        // The current clip's index is passed as a hint to the lookup, or whatever index -1 maps to
        // when nothing is selected.
        updateSelection(time, getCollageIndex(currentInfoId));
    }

    public CollageInfo getCurrentInfo() {
        return currentInfo;
    }


    protected void updateSelection(int time, int currentIndex) {
        // Skipped during a clip drag, a scroll, an open gallery or a seek so the selection does
        // not change mid-gesture.
        if (isTouching || isScrolling || isAdding || isSeeking) {
            return;
        }
        addButton.setEnabled(!isAddDisabled(time));
        // A different clip rebuilds the drag view; the same clip only shows or hides it, inclusive
        // at both ends; no clip clears the selection.
        CollageInfo selection = (CollageInfo) TimeUtils.findAtTime(collageList.getItems(), time, currentIndex);
        if (selection != null) {
            if (selection.getId() != currentInfoId) {
                adapter.selectItem(selection);
                thumbNailLines.selectSubInfo(selection.getId());
                currentInfoId = selection.getId();
                currentInfo = selection;
                mediaObject = selection.getMediaObject();
                createDragView(selection);
            } else {
                View dragView = dragMediaView;
                if (dragView != null) {
                    int visibility = dragView.getVisibility();
                    if (time >= selection.getStart() && time <= selection.getEnd()) {
                        if (visibility != View.VISIBLE) {
                            dragMediaView.setVisibility(View.VISIBLE);
                        }
                    } else if (visibility == View.VISIBLE) {
                        dragMediaView.setVisibility(View.GONE);
                    }
                }
            }
            updateMenu(true, selection);
        } else {
            currentInfoId = -1;
            clearSelection();
        }
    }

    /**
     * Maps a time in milliseconds to a timeline x offset scaled by thumb width over maxDuration;
     * gives 0 before the thumbnail lines are bound.
     */
    protected int timeToPixel(long time) {
        OSDThumbNailLines thumbLines = thumbNailLines;
        if (thumbLines == null) {
            return 0;
        }
        return (int) (time * (thumbLines.getThumbWidth() / maxDuration));
    }

}
