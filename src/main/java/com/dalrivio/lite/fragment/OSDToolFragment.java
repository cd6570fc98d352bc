/*
 * Edits a list of rectangular mask items laid over a video preview, keeping a timeline scroll
 * view, a strip of per-item time ranges, a horizontal item list and a crop overlay in step with
 * the player. Items are loaded from the TimelineStore singleton into infoList, with copies kept in
 * initialInfos so a cancel can restore them. Edits go to currentInfo and are written back through
 * saveInfo. Confirming writes infoList back to the store. Scroll and touch callbacks seek the
 * player, then refresh the progress text, the list highlight and the overlay's visibility.
 * onAttach must supply the player and host before onCreateView, which runs initView before
 * initData, and onViewCreated then starts adding a new item straight away.
 */
package com.dalrivio.lite.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.ActionCallback;
import com.tradplus.ads.MaskStyleProvider;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.OSDMOAdapter;
import com.dalrivio.lite.crop.OSDCropView;
import com.dalrivio.lite.demo.RemovewatermarkActivity;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.PlaybackController;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.RBaseFragment;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.listener.ResultListener;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.listener.ToggleListener;
import com.dalrivio.publik.model.ICommon;
import com.pelvovik.model.MOInfo;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.ProgressCallback;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.ScrollProgressHandler;
import com.dalrivio.publik.utils.StringUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.dalrivio.publik.widgets.TimelineScrollListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OSDToolFragment extends RBaseFragment {
    private ImageView addItemButton;
    private TextView progressText;
    private TextView totalDurationText;
    /**
     * Item being added, edited or selected; most methods read it, and it is null when nothing is
     * selected.
     */
    private MOInfo currentInfo;
    private ActionCallback finishCallback;
    private TextView titleView;
    /** Set once the user has scrolled the timeline since the view was made. */
    private boolean userScrolled;
    private RecyclerView recyclerView;
    private LinearLayout addOsdButton;
    private OSDMOAdapter adapter;
    private ScrollProgressHandler scrollHelper;
    private RelativeLayout osdBarLayout;
    private ImageView blurIcon;
    private ImageView pixelIcon;
    private ImageView osdIcon;
    private SeekBar strengthSeekBar;
    private TextView strengthText;
    private Button cancelButton;
    private Button sureButton;
    /**
     * Style id and item id captured in onItemSelected; lastInfoId lets the cancel and sure buttons
     * reselect the same item, and lastStyleId indexes styleOptions in clearSelection.
     */
    private int lastStyleId;
    private int lastInfoId;
    /**
     * Last time passed to setCurrentTime; selectAt uses it to decide which items are visible at
     * the touch.
     */
    private int currentTime;
    /**
     * Last range-edge time that caused a seek while an edge is dragged, compared against
     * minInterval to limit seeks.
     */
    private int dragTime;
    private EditorHost player;
    private SceneProvider host;
    private VirtualVideo virtualVideo;
    /**
     * List row last highlighted by updateProgress, so the list is only re-centred when the
     * highlighted row changes.
     */
    private int lastListPosition;
    private View addLayout;
    private View menuLayout;
    private ImageView playerStateIcon;
    private TimelineHorizontalScrollView timelineScrollView;
    private OSDThumbNailLines thumbNailLines;
    private FrameLayout containerLayout;
    private VirtualVideoView videoView;
    private ResultListener resultListener;
    private OSDCropView cropView;
    /**
     * Replaced in onCreateView by the styles from MaskStyleProvider; the code indexes entries 0, 1
     * and 2, so the add and edit paths refuse to run with fewer than three.
     */
    private List<MaskStyleProvider.MaskStyle> styleOptions = new ArrayList<>();
    private final int minGap;
    /**
     * Live items (the store's own objects after loadData), the copies used to cancel everything,
     * and the copies taken when edit mode is entered so the cancel button can revert just that
     * edit.
     */
    private ArrayList<MOInfo> infoList;
    private ArrayList<MOInfo> initialInfos;
    private ArrayList<MOInfo> backupInfos;
    /**
     * Set by any range drag, save or commit; onBackPressed treats a clean single new item
     * differently from a changed list.
     */
    private boolean isDirty;
    /**
     * Pixel size of the preview container, 1024 until initData reads it; used to scale the items'
     * normalized rects into overlay coordinates.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Milliseconds by which range-edge seeks are offset and throttled.
     */
    private int minInterval;
    /**
     * When true, showCrop checks list row 0; the add button clears it so the new item's own row is
     * checked.
     */
    private boolean selectFirst;
    /**
     * Set once an item is picked; updateCropView only reveals the overlay while it is true.
     */
    private boolean hasSelection;
    /**
     * Whether the last touch-down in selectAt landed within 50 px of an item visible at
     * currentTime; a touch-up with no hit clears the selection.
     */
    private boolean touchHit;
    /**
     * True while a strip range is being dragged; updateCropView does nothing while it is set.
     */
    private boolean isDragging;
    private View.OnClickListener styleClickListener;
    private TimelineTouchListener timelineTouchListener;
    private ProgressCallback thumbNailListener;
    private int videoDuration;
    private EditorHost.EditorListener playerListener;
    /**
     * Guards thumbRunnable from being posted again until exit or onDestroy resets it.
     */
    private boolean isThumbReady;
    private Runnable thumbRunnable;
    private TimelineScrollListener scrollListener;
    /**
     * True between addItem and the end of that add; blocks overlay updates and lets playback
     * extend the new item's range.
     */
    private boolean isAdding;
    /**
     * True while the edit menu or an add is open; decides whether onRightClick commits the edit or
     * leaves the fragment.
     */
    private boolean isEditingMode;
    private View.OnClickListener addClickListener;
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener sureClickListener;
    private View.OnClickListener playClickListener;
    /**
     * Rect captured when an item is selected, so checkCurrent writes the overlay back only if the
     * user moved it.
     */
    private RectF lastCropRect;
    private Handler handler;
    /**
     * Id of the selected item, or -1 for none; updateCropView resolves it to an index every time.
     */
    private int selectedId;
    /**
     * Marks a session for one new item; with a clean list, back then removes that item and reports
     * 1.
     */
    private boolean isSingleNew;
    private boolean useMosaicStyle;
    private RemovewatermarkActivity activity;

    /**
     * Sets defaults and builds every listener; the listeners read fields through the outer
     * instance when they fire, because no views exist yet.
     */
    public OSDToolFragment() {
        minGap = 30;
        infoList = new ArrayList<>();
        initialInfos = new ArrayList<>();
        backupInfos = new ArrayList<>();
        isDirty = false;
        viewWidth = 1024;
        viewHeight = 1024;
        minInterval = 50;
        selectFirst = true;
        hasSelection = false;
        touchHit = false;
        isDragging = false;
        // Blur, pixel and osd icons share this listener; the clicked view's id chooses the style.
        styleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                OSDToolFragment.this.onStyleClick(id);
            }
        };
        timelineTouchListener = new TimelineTouchListener() {
            @Override
            public void onActionDown() {
                OSDToolFragment.this.pauseVideo();
                // While an item is being added, a touch-down only pauses and leaves the position
                // alone.
                if (!OSDToolFragment.this.isAdding) {
                    int progress = OSDToolFragment.this.timelineScrollView.getProgress();
                    OSDToolFragment.this.player.seekTo(progress);
                    OSDToolFragment.this.updateProgress(progress);
                    OSDToolFragment.this.updateCropView(progress);
                }
            }

            @Override
            public void onActionMove() {
                int progress = OSDToolFragment.this.timelineScrollView.getProgress();
                // Clamps the scroll progress into 0..duration, e.g. 12500 with a 12000 ms video
                // gives 12000 and -20 gives 0.
                int max = Math.max(0, Math.min(OSDToolFragment.this.player.getDuration(), progress));
                OSDToolFragment.this.player.seekTo(max);
                OSDToolFragment.this.updateProgress(max);
                OSDToolFragment.this.updateCropView(max);
                // Looks up the item covering the clamped time; with none found, currentInfo is
                // cleared below.
                MOInfo info = (MOInfo) TimeUtils.findByTime(OSDToolFragment.this.infoList, max, -1);
                if (info != null) {
                    // With the overlay hidden, the item found becomes current and the player is
                    // kept 30 ms inside its range: for 1000–5000, a position of 4990 seeks to 4970
                    // and 1010 seeks to 1030.
                    if (OSDToolFragment.this.cropView.getVisibility() == View.GONE) {
                        OSDToolFragment.this.currentInfo = info;
                        int currentPosition = OSDToolFragment.this.player.getCurrentPosition();
                        int lastTime = OSDToolFragment.this.currentInfo.getEnd() - 30;
                        if (currentPosition > lastTime) {
                            OSDToolFragment.this.player.seekTo(lastTime);
                        } else if (currentPosition < OSDToolFragment.this.currentInfo.getStart() + 30) {
                            OSDToolFragment.this.player.seekTo(OSDToolFragment.this.currentInfo.getStart() + 30);
                        }
                    }
                } else {
                    OSDToolFragment.this.currentInfo = null;
                }
            }

            @Override
            public void onActionUp() {
                // Ends the drag and refreshes progress and overlay without seeking, since move
                // already positioned the player.
                OSDToolFragment.this.timelineScrollView.endDrag();
                int progress = OSDToolFragment.this.timelineScrollView.getProgress();
                int max = Math.max(0, Math.min(OSDToolFragment.this.player.getDuration(), progress));
                OSDToolFragment.this.updateProgress(max);
                OSDToolFragment.this.updateCropView(max);
            }
        };
        thumbNailListener = new ProgressCallback() {
            // Range and id from the latest onProgress call; onStart reads them to apply the new
            // range to that item, then clears id to 0.
            private int start;
            private int end;
            boolean isSeek;
            private int id;

            @Override
            public void onProgress(int itemId, int startTime, int endTime) {
                id = itemId;
                isSeek = false;
                // Any range change marks the session dirty.
                OSDToolFragment.this.isDirty = true;
                start = startTime;
                end = endTime;
                int correctTimeStamp = OSDToolFragment.this.player.getEditor().getCorrectTimeStamp(startTime);
                if (OSDToolFragment.this.player != null) {
                    int progress = OSDToolFragment.this.timelineScrollView.getProgress();
                    int pressedThumb = OSDToolFragment.this.thumbNailLines.getPressedThumb();
                    // Pressed thumb 1 is handled with the range start and 2 with the range end;
                    // any other value moves the whole range, and only 0 also seeks to the scroll
                    // progress.
                    if (pressedThumb != 1 && pressedThumb != 2) {
                        OSDToolFragment.this.isDragging = true;
                        if (pressedThumb == 0) {
                            OSDToolFragment.this.player.seekTo(progress);
                            OSDToolFragment.this.setCurrentTime(progress);
                        }
                        isSeek = true;
                    } else {
                        OSDToolFragment.this.isDragging = true;
                        OSDToolFragment.this.setCurrentTime(progress);
                        // Seeks only when the start differs from dragTime by at least minInterval:
                        // with dragTime 1000, a start of 1030 gives no seek, while 1060 seeks to
                        // the corrected start plus 50 ms, keeping the preview frame inside the
                        // range.
                        if (Math.abs(OSDToolFragment.this.dragTime - start) >= OSDToolFragment.this.minInterval
                                && pressedThumb == 1) {
                            OSDToolFragment.this.dragTime = correctTimeStamp;
                            OSDToolFragment.this.player.seekTo(OSDToolFragment.this.dragTime
                                    + OSDToolFragment.this.minInterval);
                        }
                        // Same throttle for the end edge, seeking 50 ms before the end so the
                        // frame shown still belongs to the item.
                        if (Math.abs(OSDToolFragment.this.dragTime - end) >= OSDToolFragment.this.minInterval
                                && pressedThumb == 2) {
                            OSDToolFragment.this.dragTime = endTime;
                            OSDToolFragment.this.player.seekTo(OSDToolFragment.this.dragTime
                                    - OSDToolFragment.this.minInterval);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                OSDToolFragment.this.pauseVideo();
                if (OSDToolFragment.this.activity != null) {
                    OSDToolFragment.this.activity.dottedTips.dismissQuietly();
                }
            }

            @Override
            public void onStart() {
                // Parks the player half of minInterval inside the dragged edge, e.g. a start of
                // 2000 seeks to 2025.
                int pressedThumb = OSDToolFragment.this.thumbNailLines.getPressedThumb();
                if (pressedThumb == 1) {
                    OSDToolFragment.this.player.seekTo(start + OSDToolFragment.this.minInterval / 2);
                } else if (pressedThumb == 2) {
                    OSDToolFragment.this.player.seekTo(end - OSDToolFragment.this.minInterval / 2);
                }
                // Clears the drag flag first so the updatePosition call below can update the
                // overlay.
                OSDToolFragment.this.isDragging = false;
                int currentPosition = OSDToolFragment.this.player.getCurrentPosition();
                int index = OSDToolFragment.this.getIndex(id);
                if (index >= 0) {
                    MOInfo info = OSDToolFragment.this.infoList.get(index);
                    OSDToolFragment.this.currentInfo = info;
                    // Only when the index still maps to the same id; the object is re-attached and
                    // given the new range in seconds, then the preview is redrawn.
                    if (info != null && id == info.getId()) {
                        if (OSDToolFragment.this.player != null && OSDToolFragment.this.player.isPlaying()) {
                            OSDToolFragment.this.pauseVideo();
                        }
                        OSDToolFragment.this.updatePosition(currentPosition);
                        try {
                            info.getObject().setVirtualVideo(OSDToolFragment.this.virtualVideo,
                                    OSDToolFragment.this.videoView);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        info.getObject().setTimelineRange(TimeUtils.msToSecond(start), TimeUtils.msToSecond(end));
                        OSDToolFragment.this.videoView.refresh();
                        OSDToolFragment.this.infoList.set(index, info);
                    }
                }
                // The overlay stays visible only if the player position lies within the item's
                // range, both ends included.
                int newIndex = OSDToolFragment.this.getIndex(id);
                if (newIndex >= 0) {
                    MOInfo info = OSDToolFragment.this.infoList.get(newIndex);
                    if (info.getStart() <= currentPosition && currentPosition <= info.getEnd()) {
                        OSDToolFragment.this.cropView.setVisibility(View.VISIBLE);
                    } else {
                        OSDToolFragment.this.cropView.setVisibility(View.GONE);
                    }
                }
                id = 0;
            }
        };
        videoDuration = 1000;
        playerListener = new EditorHost.EditorListener() {
            @Override
            public void onEditorReady() {
                // While the fragment is active, this rewinds through onPlayCompletion.
                if (OSDToolFragment.this.active) {
                    OSDToolFragment.this.onPlayCompletion();
                }
            }

            @Override
            public void onEditorDone() {
                if (OSDToolFragment.this.player != null) {
                    OSDToolFragment.this.player.onPlayerPrepared();
                }
            }

            @Override
            public void onEditorChange(int position, int duration) {
                OSDToolFragment.this.updatePosition(position);
                // While adding, playback grows the new item's strip range from its start to the
                // current position, so the range follows the video as it plays.
                if (OSDToolFragment.this.isAdding && OSDToolFragment.this.currentInfo != null
                        && OSDToolFragment.this.currentInfo.getStart() < position) {
                    OSDToolFragment.this.thumbNailLines.updateSubInfo(OSDToolFragment.this.currentInfo.getId(),
                            OSDToolFragment.this.currentInfo.getStart(), position);
                }
            }
        };
        isThumbReady = false;
        thumbRunnable = new Runnable() {
            @Override
            public void run() {
                // Rebuilds the strip from infoList; initData posts it after 100 ms when the strip
                // is not ready.
                ArrayList<SubInfo> list = new ArrayList<>();
                int size = OSDToolFragment.this.infoList.size();
                for (int i = 0; i < size; i++) {
                    list.add(new SubInfo((ICommon) OSDToolFragment.this.infoList.get(i)));
                }
                OSDToolFragment.this.thumbNailLines.setSubInfos(list);
                OSDToolFragment.this.isThumbReady = true;
            }
        };
        scrollListener = new TimelineScrollListener() {
            private int getScrollPosition() {
                // Until userScrolled is set, the player's position is used instead of the scroll
                // view's progress.
                return OSDToolFragment.this.userScrolled ? OSDToolFragment.this.timelineScrollView.getProgress()
                        : OSDToolFragment.this.player.getCurrentPosition();
            }

            @Override
            public void onScrollBegin(View view, int scrollX, int oldScrollX, boolean appScroll) {
                // && binds tighter than ||: user scrolls always seek, while app scrolls seek only
                // when the strip is being touched and the player is paused.
                if (!appScroll || OSDToolFragment.this.thumbNailLines.isTouching()
                        && !OSDToolFragment.this.player.isPlaying()) {
                    int position = getScrollPosition();
                    OSDToolFragment.this.player.seekTo(position);
                    OSDToolFragment.this.updateProgress(position, false);
                    OSDToolFragment.this.updateCropView(position);
                }
            }

            @Override
            public void onScrollProgress(View view, int scrollX, int oldScrollX, boolean appScroll) {
                int position = getScrollPosition();
                int max = Math.max(0, Math.min(OSDToolFragment.this.player.getDuration(), position));
                // User scrolls, or app scrolls with thumb 0 while paused, move the player; other
                // app scrolls only update progress below.
                if (!appScroll || OSDToolFragment.this.thumbNailLines.getPressedThumb() == 0
                        && !OSDToolFragment.this.player.isPlaying()) {
                    OSDToolFragment.this.player.seekTo(max);
                    OSDToolFragment.this.updateCropView(max);
                }
                OSDToolFragment.this.updateProgress(max);
                // Set on the first progress event of any kind, so later positions come from the
                // scroll view.
                if (!OSDToolFragment.this.userScrolled) {
                    OSDToolFragment.this.userScrolled = true;
                }
            }

            @Override
            public void onScrollEnd(View view, int scrollX, int oldScrollX, boolean appScroll) {
                int position = getScrollPosition();
                int max = Math.max(0, Math.min(OSDToolFragment.this.player.getDuration(), position));
                if (!appScroll || OSDToolFragment.this.thumbNailLines.getPressedThumb() == 0
                        && !OSDToolFragment.this.player.isPlaying()) {
                    OSDToolFragment.this.pauseVideo();
                    OSDToolFragment.this.player.seekTo(max);
                    OSDToolFragment.this.updateProgress(max, false);
                    OSDToolFragment.this.updateCropView(max);
                    // A scroll that ends during an add closes it at the video view's position,
                    // which finishAdding takes in seconds.
                    if (OSDToolFragment.this.isAdding && OSDToolFragment.this.currentInfo != null) {
                        OSDToolFragment.this.finishAdding(OSDToolFragment.this.videoView.getCurrentPosition());
                    }
                }
            }
        };
        isAdding = false;
        isEditingMode = false;
        addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fewer than three styles would make the fixed style indexes fail, so the add is
                // refused.
                if (OSDToolFragment.this.styleOptions.size() < 3) {
                    Log.e(OSDToolFragment.this.tag, "onAddListener: recovering sub data ...");
                    return;
                }
                // At most four items; a fifth add shows a toast instead.
                if (OSDToolFragment.this.infoList.size() >= 4) {
                    OSDToolFragment.this.showToastRes(R.string.veliteuisdk_maxadd_4);
                    return;
                }
                if (OSDToolFragment.this.player != null && OSDToolFragment.this.player.isPlaying()) {
                    OSDToolFragment.this.pauseVideo();
                }
                // Makes showCrop check the new item's own row rather than row 0.
                OSDToolFragment.this.selectFirst = false;
                OSDToolFragment.this.addItem();
            }
        };
        cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverts items changed since edit mode was entered and reselects the lastInfoId
                // item.
                OSDToolFragment.this.restoreBackup(false);
            }
        };
        sureClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits the edit, then reselects the item that was current when the menu opened.
                OSDToolFragment.this.saveEdit();
                OSDToolFragment.this.onItemSelected(OSDToolFragment.this.infoList.get(OSDToolFragment.this.getIndex(OSDToolFragment.this.lastInfoId)));
            }
        };
        playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OSDToolFragment.this.player.isPlaying()) {
                    OSDToolFragment.this.pauseVideo();
                } else {
                    // restart from the beginning when playback has reached the end
                    if (Math.abs(OSDToolFragment.this.player.getCurrentPosition()
                            - OSDToolFragment.this.player.getDuration()) < 300) {
                        OSDToolFragment.this.player.seekTo(0);
                    }
                    if (OSDToolFragment.this.activity != null) {
                        OSDToolFragment.this.activity.dottedTips.dismissQuietly();
                    }
                    OSDToolFragment.this.playVideo();
                }
            }
        };
        lastCropRect = null;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });
        selectedId = -1;
        isSingleNew = false;
        useMosaicStyle = true;
        activity = null;
    }

    /**
     * Linear scan by id; endAdding uses it to decide whether the new item survives on the strip.
     */
    private boolean containsId(int id) {
        boolean contains = false;
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getId() == id) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Tells the inherited toggleListener to show its menu; nothing happens when none is set.
     */
    private void showMenu() {
        ToggleListener menuListener = this.toggleListener;
        if (menuListener != null) {
            menuListener.onToggled(true);
        }
    }

    /**
     * The title hides when items exist and nothing is being edited; otherwise it shows while
     * editing or when the bottom menu is kept. For example, no items, not editing and
     * goneBottomMenu set leaves it gone.
     */
    private void updateTitleVisibility() {
        int size = infoList.size();
        int gone = View.GONE;
        if (size > 0 && !isEditingMode) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(isEditingMode || !goneBottomMenu ? View.VISIBLE : gone);
            if (!goneBottomMenu) {
                setViewVisible(R.id.tmpBar, true);
            }
        }
    }

    /**
     * Saves with the video's full length in ms as the end, then clears the selection and list
     * check and marks the session dirty.
     */
    private void saveEdit() {
        saveWithLoading(TimeUtils.secondToMs(videoView.getDuration()), false);
        currentInfo = null;
        showMenu();
        updateTitleVisibility();
        adapter.setMOs(infoList, -1);
        isDirty = true;
        selectedId = -1;
    }

    /**
     * Stores copy() of each item in list order; restoreBackup compares by index, so the backup
     * must stay aligned with infoList.
     */
    private void backupList(ArrayList<MOInfo> list) {
        backupInfos.clear();
        for (int i = 0; i < list.size(); i++) {
            backupInfos.add(list.get(i).copy());
        }
    }

    /**
     * Leaves the object's edit mode, hides the overlay, restarts playback if asked, and writes
     * currentInfo back into the list.
     */
    private void quitEdit(boolean play) {
        MOInfo info = currentInfo;
        if (info != null) {
            info.getObject().quitEditCaptionMode(true);
            hideCropView();
            if (play) {
                PlaybackController controller = this.player;
                if (controller != null) {
                    controller.start();
                }
            }
            saveInfo(currentInfo);
        }
    }

    /**
     * Removes the first item with this id and returns it, or null when none matches; the object is
     * re-attached to the current video before remove() so the removal reaches the preview.
     */
    private MOInfo removeById(int id) {
        int size = infoList.size();
        int i = 0;
        MOInfo info;
        while (true) {
            if (i >= size) {
                info = null;
                break;
            }
            if (infoList.get(i).getId() != id) {
                i++;
                continue;
            }
            info = infoList.remove(i);
            try {
                info.getObject().setVirtualVideo(virtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            break;
        }
        if (info != null) {
            thumbNailLines.removeSubInfo(info.getId());
            info.getObject().remove();
            videoView.refresh();
        }
        updateTitleVisibility();
        hideCropView();
        // An empty list hides the row list and stretches the add button to full width, the reverse
        // of what finishAdding sets.
        if (infoList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = addOsdButton.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            addOsdButton.setLayoutParams(layoutParams);
        }
        return info;
    }

    /**
     * Replaces the item with the same id in place, otherwise inserts it at index 0; addItem relies
     * on this when it selects infoList.get(0).
     */
    private void saveInfo(MOInfo info) {
        int index = getIndex(info.getId());
        if (index > -1) {
            infoList.set(index, info);
        } else {
            infoList.add(0, info);
        }
    }

    private void applyStyleSelection() {
        int styleId = currentInfo.getStyleId();
        // Style ids 0, 1 and 2 map to the blur, pixel and osd icons; any other id maps to 0, which
        // matches no icon, so all three are cleared.
        onStyleClick(styleId == 0 ? R.id.rb_blur : styleId == 1 ? R.id.rb_pixl : styleId == 2 ? R.id.rb_osd : 0);
    }

    private void onStyleClick(int id) {
        // Needs a non-null currentInfo; the old rendering is removed first, and applyStyle redraws
        // it through showCrop.
        currentInfo.getObject().remove();
        // Strength as a percentage, rounded down: a value of 0.437 shows 43.
        int strength = (int) Math.floor(currentInfo.getValue() * 100.0F);
        if (id == R.id.rb_blur) {
            blurIcon.setImageResource(R.drawable.veliteuisdk_qsy_bg_select);
            applyStyle(styleOptions.get(0));
            osdBarLayout.setVisibility(View.VISIBLE);
            strengthSeekBar.setProgress(strength);
            strengthText.setText("" + strength);
        } else {
            blurIcon.setImageDrawable(null);
        }
        if (id == R.id.rb_pixl) {
            pixelIcon.setImageResource(R.drawable.veliteuisdk_qsy_bg_select);
            applyStyle(styleOptions.get(1));
            osdBarLayout.setVisibility(View.VISIBLE);
            strengthSeekBar.setProgress(strength);
            strengthText.setText("" + strength);
        } else {
            pixelIcon.setImageDrawable(null);
        }
        // The osd style has no strength, so its bar becomes INVISIBLE and keeps its layout space.
        if (id == R.id.rb_osd) {
            osdIcon.setImageResource(R.drawable.veliteuisdk_qsy_bg_select);
            applyStyle(styleOptions.get(2));
            osdBarLayout.setVisibility(View.INVISIBLE);
        } else {
            osdIcon.setImageDrawable(null);
        }
        MOInfo info = currentInfo;
        if (info != null) {
            info.getObject().quitEditCaptionMode(true);
        }
    }

    /**
     * Flushes any pending overlay change of the previous item, then makes the selectedId item
     * current; selectedId must be in the list.
     */
    private void enterEditMode() {
        if (currentInfo != null) {
            checkCurrent();
        }
        currentInfo = infoList.get(getIndex(selectedId));
        showEditMenu();
        currentInfo.getObject().quitEditCaptionMode(true);
        videoView.refresh();
        saveInfo(currentInfo);
    }

    /**
     * Callers treat a negative index as not found.
     */
    private int getIndex(int id) {
        return TimeUtils.indexOfId(infoList, id);
    }

    /**
     * Matches each style's type ordinal against styleId and falls back to styleOptions.get(0) when
     * none matches.
     */
    private MaskStyleProvider.MaskStyle getStyle(int styleId) {
        int size = styleOptions.size();
        int i = 0;
        while (true) {
            MaskStyleProvider.MaskStyle style;
            if (i < size) {
                style = styleOptions.get(i);
                if (style.getType().ordinal() != styleId) {
                    i++;
                    continue;
                }
            } else {
                style = null;
            }
            return style == null ? styleOptions.get(0) : style;
        }
    }

    /**
     * Icon used by the list adapter for a style id: mosaic, blur, or the osd icon for any other
     * type.
     */
    private int getStyleIcon(int styleId) {
        MaskStyleProvider.MaskStyle style = getStyle(styleId);
        if (style != null) {
            if (style.getType() == DewatermarkObject.Type.mosaic) {
                return R.drawable.veliteuisdk_icon_mask;
            }
            if (style.getType() == DewatermarkObject.Type.blur) {
                return R.drawable.veliteuisdk_icon_ls;
            }
            return R.drawable.veliteuisdk_icon_qushuiyin;
        }
        return R.drawable.veliteuisdk_icon_mask;
    }

    /**
     * Converts a time in ms to a horizontal scroll offset using the strip's thumb width over
     * videoDuration.
     */
    private int getScrollX(long time) {
        return (int) (time * (thumbNailLines.getThumbWidth() / videoDuration));
    }

    private void updateProgress(int position) {
        updateProgress(position, false);
    }

    /**
     * Needs the views from initView and the player from onAttach; it reads the container size for
     * rect scaling and puts the crop overlay on top of the host's preview container.
     */
    private void initData() {
        virtualVideo = player.getEditorVideo();
        videoView = player.getEditor();
        videoDuration = player.getDuration();
        isAdding = false;
        viewWidth = containerLayout.getWidth();
        viewHeight = containerLayout.getHeight();
        (this.cropView = new OSDCropView(context)).setOverlayShadowColor(0);
        this.cropView.setEnableDrawSelectionFrame(false);
        this.cropView.setVisibility(View.GONE);
        // Moves and touch-ups both write the overlay rect back into the current item; a touch-down
        // pauses playback first so the frame under the rect stays fixed.
        this.cropView.setTouchListener(new OSDCropView.TouchListener() {
            @Override
            public void onMove() {
                OSDToolFragment.this.onCropChanged();
            }

            @Override
            public void onTouchDown() {
                if (OSDToolFragment.this.player != null && OSDToolFragment.this.player.isPlaying()) {
                    OSDToolFragment.this.pauseVideo();
                }
                if (OSDToolFragment.this.activity != null) {
                    OSDToolFragment.this.activity.dottedTips.dismissQuietly();
                }
            }

            @Override
            public void onTouchUp() {
                OSDToolFragment.this.onCropChanged();
            }
        });
        this.cropView.setEdgeListener(new OSDCropView.EdgeListener() {
            @Override
            public void onEdit() {
                // Same three-style check as the add button, because edit mode reapplies styles by
                // index.
                if (OSDToolFragment.this.styleOptions.size() < 3) {
                    Log.e(OSDToolFragment.this.tag, "onAddListener: recovering sub data ...");
                    return;
                }
                if (OSDToolFragment.this.player != null && OSDToolFragment.this.player.isPlaying()) {
                    OSDToolFragment.this.pauseVideo();
                }
                // Backs up the list before editing so the cancel button can revert only this edit.
                OSDToolFragment.this.backupList(OSDToolFragment.this.infoList);
                OSDToolFragment.this.enterEditMode();
            }

            @Override
            public void onDelete() {
                OSDToolFragment.this.pauseVideo();
                if (OSDToolFragment.this.currentInfo != null) {
                    // If removeById returned some other item, or none, currentInfo's rendering is
                    // removed on its own so it does not stay on the preview.
                    if (OSDToolFragment.this.removeById(OSDToolFragment.this.currentInfo.getId()) != OSDToolFragment.this.currentInfo) {
                        OSDToolFragment.this.currentInfo.getObject().remove();
                        OSDToolFragment.this.videoView.refresh();
                    }
                    OSDToolFragment.this.currentInfo = null;
                }
                OSDToolFragment.this.videoView.refresh();
                OSDToolFragment.this.adapter.setMOs(OSDToolFragment.this.infoList, -1);
                OSDToolFragment.this.thumbNailLines.setShowCurrentFalse();
                OSDToolFragment.this.hasSelection = false;
                // When deleting from the edit menu, the menu closes and the backups are narrowed
                // to ids still present, in infoList order, so restoreBackup's index comparison
                // lines up; true skips reselecting the deleted item.
                if (OSDToolFragment.this.menuLayout.getVisibility() == View.VISIBLE) {
                    OSDToolFragment.this.menuLayout.setVisibility(View.GONE);
                    OSDToolFragment.this.addLayout.setVisibility(View.VISIBLE);
                    OSDToolFragment.this.cropView.controlDrawables.get(1).setAlpha(255);
                    // keep only the backups of items that still exist
                    ArrayList<MOInfo> list = new ArrayList<>();
                    for (int i = 0; i < OSDToolFragment.this.infoList.size(); i++) {
                        for (int j = 0; j < OSDToolFragment.this.backupInfos.size(); j++) {
                            if (OSDToolFragment.this.infoList.get(i).getId()
                                    == OSDToolFragment.this.backupInfos.get(j).getId()) {
                                list.add(OSDToolFragment.this.backupInfos.get(j));
                            }
                        }
                    }
                    OSDToolFragment.this.backupList(list);
                    OSDToolFragment.this.restoreBackup(true);
                }
            }
        });
        this.cropView.setisOSDListener(new OSDCropView.OSDListener() {
            @Override
            public void onDown(float x, float y) {
                // Hit-tests the touch against items visible at currentTime.
                OSDToolFragment.this.selectAt(x, y);
            }

            @Override
            public void onUp(float x, float y) {
                // A touch-up after a touch-down that hit nothing drops the selection.
                if (!OSDToolFragment.this.touchHit) {
                    OSDToolFragment.this.clearSelection();
                }
            }
        });
        containerLayout.addView(this.cropView);
        menuLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        // True also captures copies into initialInfos for a later cancel.
        loadData(true);
        initTimeline();
        setPlayStateIcon(R.drawable.veliteuisdk_tool_edit_music_play);
        player.addEditorListener(playerListener);
        if (!isThumbReady) {
            handler.postDelayed(thumbRunnable, 100L);
        }
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        int currentPosition = player.getCurrentPosition();
        boolean hasItem = hasItems(infoList, currentPosition);
        // The edit menu stays hidden unless this is a single-new session with no item at the
        // current position.
        if (!isSingleNew || hasItem) {
            menuLayout.setVisibility(View.GONE);
            isSingleNew = false;
        }
    }

    private void updateProgress(int position, boolean fromList) {
        // Negative positions clamp to 0 before the text, strip and list highlight update.
        int max = Math.max(0, position);
        setCurrentTime(max);
        thumbNailLines.setDuration(max);
        int index = adapter.refreshHighlight(max);
        if (index != lastListPosition) {
            // Skips re-centring when the list itself drove the change, so the list is not scrolled
            // against the user's own scroll.
            if (!fromList) {
                BaseFragment.scrollToCenter(index, recyclerView);
            }
            lastListPosition = index;
        }
    }

    private void setCurrentTime(int time) {
        currentTime = time;
        progressText.setText(TimeFormatUtils.formatTime(time, true, true));
    }

    /**
     * Refuses positions near the end: end = duration - 10 and the margin is min(end/20, 500). A
     * 4010 ms video gives end 4000 and margin 200, so positions above 3800 fail; a 20010 ms video
     * rejects positions above 19500.
     */
    private boolean canAdd(int position, boolean showToast) {
        int max = Math.max(position, 0);
        int end = player.getDuration() - 10;
        if (max > end - Math.min(end / 20, 500)) {
            if (showToast) {
                showToastRes(R.string.addosd_video_between_failed);
            }
            return false;
        }
        return true;
    }

    /**
     * Copies the overlay rect into the current item, re-renders it and refreshes the list while
     * keeping the checked row.
     */
    private void onCropChanged() {
        if (currentInfo != null) {
            PlaybackController controller = this.player;
            if (controller != null && controller.isPlaying()) {
                pauseVideo();
            }
            currentInfo.setShowRectF(cropView.getCropF());
            currentInfo.getObject().quitEditCaptionMode(true);
            saveInfo(currentInfo);
            OSDMOAdapter adapter = this.adapter;
            adapter.setMOs(infoList, adapter.getChecked());
        }
    }

    /**
     * Puts both flags into the arguments bundle under the keys shown.
     */
    public static OSDToolFragment newInstance(boolean goneBottomMenu, boolean smallFunction) {
        OSDToolFragment fragment = new OSDToolFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Small_function", smallFunction);
        bundle.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The object's string form without the mType and isApplyEd fields; restoreBackup treats items
     * that differ only in those fields as unchanged.
     */
    private String getCompareString(MOInfo info) {
        return StringUtils.removeFields(info.getObject().toString(), "mType", "isApplyEd");
    }

    private void exit(boolean save) {
        // With a result listener, only the player is confirmed or cancelled, and the resets below
        // are skipped.
        if (resultListener != null) {
            if (save) {
                exitEdit(true);
                MOInfo info = currentInfo;
                if (info != null) {
                    info.getObject().quitEditCaptionMode(true);
                }
                player.onSure();
            } else {
                player.cancel();
            }
            return;
        }
        isDirty = false;
        if (save) {
            exitEdit(true);
            MOInfo info = currentInfo;
            if (info != null) {
                info.getObject().quitEditCaptionMode(true);
            }
            player.onSure();
        } else {
            hideCropView();
            MOInfo info = currentInfo;
            if (info != null) {
                info.getObject().quitEditCaptionMode(false);
            }
            int size = infoList.size();
            // Cancelling copies the initial snapshots back into the live items by position, up to
            // the shorter of the two lists.
            for (int i = 0; i < size && i < initialInfos.size(); i++) {
                infoList.get(i).set(initialInfos.get(i));
            }
            player.cancel();
        }
        OSDThumbNailLines lines = thumbNailLines;
        if (lines != null) {
            lines.deselect();
        }
        // Clearing the flag lets the next initData post thumbRunnable again.
        isThumbReady = false;
        clearSelection();
    }

    private void hideCropView() {
        cropView.setVisibility(View.GONE);
    }

    /**
     * Takes the end in seconds; the end is set only while adding, and a range with no length is
     * dropped from the strip instead of saved.
     */
    private void finishAdding(float position) {
        if (currentInfo != null) {
            pauseVideo();
            if (isAdding) {
                currentInfo.setEnd(TimeUtils.secondToMs(position));
            }
            if (currentInfo.getStart() < currentInfo.getEnd()) {
                thumbNailLines.updateSubInfo(currentInfo.getId(), currentInfo.getStart(), currentInfo.getEnd());
                saveInfo(currentInfo);
            } else {
                thumbNailLines.removeSubInfo(currentInfo.getId());
            }
            updateTitleVisibility();
            adapter.setMOs(infoList, -1);
            currentInfo = null;
        }
        isAdding = false;
        cropView.setVisibility(View.GONE);
        // Restores the list and a wrap-content add button, the reverse of the empty-list layout in
        // removeById.
        recyclerView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = addOsdButton.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        addOsdButton.setLayoutParams(layoutParams);
        showMenu();
    }

    /**
     * Needs a non-null currentInfo. If the strip still holds the item, the overlay rect is copied
     * in only when it differs from the rect captured at selection; otherwise any add state is
     * abandoned and currentInfo is cleared.
     */
    private void checkCurrent() {
        if (thumbNailLines.getSubInfoBounds(currentInfo.getId()) != null) {
            RectF cropF = cropView.getCropF();
            if (cropF != null) {
                RectF lastCropRect = this.lastCropRect;
                if (lastCropRect != null && !cropF.equals(lastCropRect)) {
                    currentInfo.setShowRectF(new RectF(cropF));
                }
            }
            this.lastCropRect = null;
        } else {
            isAdding = false;
            showMenu();
            thumbNailLines.setShowCurrentFalse();
            currentInfo = null;
        }
    }

    /**
     * Null is ignored. The item is re-attached to the video, its rect is remembered for
     * checkCurrent, and the overlay is shown for it.
     */
    private void selectInfo(MOInfo info) {
        if (info != null) {
            isAdding = false;
            currentInfo = info;
            thumbNailLines.selectSubInfo(info.getId());
            try {
                currentInfo.getObject().setVirtualVideo(virtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            lastCropRect = currentInfo.getShowRectF();
            showCrop(currentInfo);
            updateTitleVisibility();
            currentInfo.getObject().quitEditCaptionMode(true);
            addItemButton.setEnabled(true);
            hasSelection = true;
        }
    }

    private void initTimeline() {
        // Passes half the screen width less the dp_73 dimension as the strip's offset, together
        // with the scroll view and duration.
        setupOSDThumbNailLines(CoreUtils.getMetrics().widthPixels / 2 - (int) getResources().getDimension(R.dimen.dp_73),
                thumbNailLines, videoDuration, timelineScrollView);
    }

    /**
     * Keeps the overlay's rect when it is not empty, so changing style keeps the region; an empty
     * rect lets showCrop fall back to the style's default rect.
     */
    private void applyStyle(MaskStyleProvider.MaskStyle style) {
        ICommon common = currentInfo;
        if (common != null && style != null) {
            currentInfo.setStyleId(style.getType().ordinal());
            RectF cropF = cropView.getCropF();
            if (!cropF.isEmpty()) {
                currentInfo.setShowRectF(cropF);
            }
            showCrop(currentInfo);
        }
    }

    /**
     * Reapplies a backed-up style and rect straight to the item, leaves its edit mode and
     * refreshes the list.
     */
    private void restoreStyle(MaskStyleProvider.MaskStyle style, RectF rectF, MOInfo info) {
        if (info != null && style != null) {
            info.setStyleId(style.getType().ordinal());
            info.setShowRectF(rectF);
            info.getObject().quitEditCaptionMode(true);
            OSDMOAdapter adapter = this.adapter;
            adapter.setMOs(infoList, adapter.getChecked());
        }
    }

    private void loadData(boolean keepInitial) {
        if (keepInitial) {
            initialInfos.clear();
        }
        // The store's own item objects become the live list after their changed state is reset;
        // initialInfos receives copies only when keepInitial is true.
        ArrayList<MOInfo> list = TimelineStore.getInstance().getMoInfos();
        infoList.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            MOInfo info = list.get(i);
            info.resetChanged();
            infoList.add(info);
            if (keepInitial) {
                initialInfos.add(info.copy());
            }
        }
    }

    /**
     * Removes the current item from the strip, the preview and the list, then syncs progress as a
     * touch-up would and returns to the add layout.
     */
    private void deleteCurrent() {
        ICommon common = currentInfo;
        if (common != null) {
            thumbNailLines.removeSubInfo(common.getId());
            currentInfo.getObject().remove();
            int index = getIndex(currentInfo.getId());
            if (index >= 0) {
                MOInfo info = infoList.remove(index);
                // Removes a different object found under the same id as well, so neither stays on
                // the preview.
                if (info != currentInfo) {
                    info.getObject().remove();
                }
            }
            currentInfo = null;
            videoView.refresh();
        }
        showAddLayout();
        timelineTouchListener.onActionUp();
        hideCropView();
    }

    private void showAddLayout() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        }
        if (addLayout.getVisibility() != View.VISIBLE) {
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading dialog is shown and dismissed within the same call, since save runs
     * synchronously and closes it at its end.
     */
    private void saveWithLoading(int end, boolean keepEnd) {
        DialogUtils.showLoading(context, R.string.veliteuisdk_isloading);
        save(end, keepEnd);
    }

    /**
     * Needs a non-null currentInfo; the overlay rect is stored before either branch.
     */
    private void save(int end, boolean keepEnd) {
        currentInfo.setShowRectF(this.cropView.getCropF());
        if (isAdding) {
            hideCropView();
            int start = currentInfo.getStart();
            endAdding(end, keepEnd);
            videoView.refresh();
            // After an add, the player goes back to the item's start so the preview shows where it
            // begins.
            player.seekTo(start);
        } else {
            thumbNailLines.setShowCurrentFalse();
            exitEdit(false);
            videoView.refresh();
        }
        showAddLayout();
        isEditingMode = false;
        DialogUtils.dismissLoading();
    }

    /**
     * A true flag restarts playback in quitEdit and has the strip save its current item.
     */
    private void exitEdit(boolean save) {
        hideCropView();
        quitEdit(save);
        if (save) {
            thumbNailLines.saveCurrent();
        }
    }

    private void initView() {
        titleView = $(R.id.tvTitles);
        recyclerView = $(R.id.recyclerView);
        addOsdButton = $(R.id.add_osd_btn);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        (adapter = new OSDMOAdapter(getContext(), Glide.with(this))).setListener(
                new ValueListener<MOInfo>() {
            // Same steps as onItemSelected, except the player is first moved to a time inside the
            // item's range, which the inherited getTimelinePosition returns.
            @Override
            public void onValueChanged(int position, MOInfo info) {
                if (OSDToolFragment.this.menuLayout.getVisibility() == View.GONE) {
                    OSDToolFragment.this.cropView.controlDrawables.get(1).setAlpha(255);
                }
                if (OSDToolFragment.this.player.isPlaying()) {
                    OSDToolFragment.this.pauseVideo();
                }
                OSDToolFragment.this.selectedId = info.getId();
                int currentPosition = OSDToolFragment.this.player.getCurrentPosition();
                int timelinePosition = OSDToolFragment.this.getTimelinePosition(currentPosition, info);
                if (currentPosition != timelinePosition) {
                    OSDToolFragment.this.player.seekTo(timelinePosition);
                }
                OSDToolFragment.this.updatePosition(timelinePosition);
                OSDToolFragment.this.selectInfo(info);
                OSDToolFragment.this.lastStyleId = OSDToolFragment.this.currentInfo.getStyleId();
                OSDToolFragment.this.lastInfoId = OSDToolFragment.this.currentInfo.getId();
            }
        });
        (scrollHelper = new ScrollProgressHandler(recyclerView, manager, adapter, new ScrollProgressHandler.ProgressListener() {
            // List scrolling drives the player and the timeline; true keeps updateProgress from
            // re-centring the list it came from.
            @Override
            public void onProgress(int progress) {
                if (OSDToolFragment.this.player != null) {
                    OSDToolFragment.this.player.seekTo(progress);
                }
                OSDToolFragment.this.seekThumb(progress, true);
            }
        })).attach();
        adapter.setStyleResolver(new OSDMOAdapter.StyleResolver() {
            @Override
            public int resolveStyle(int styleId) {
                return OSDToolFragment.this.getStyleIcon(styleId);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.GONE);
        addItemButton = $(R.id.btn_add_item);
        progressText = $(R.id.tvAddProgress);
        totalDurationText = $(R.id.tv_total_duration);
        addLayout = $(R.id.add_layout_tool);
        menuLayout = $(R.id.osd_menu_layout_tool);
        playerStateIcon = $(R.id.ivPlayerState);
        (cancelButton = (Button) $(R.id.btnCancel)).setOnClickListener(cancelClickListener);
        (sureButton = (Button) $(R.id.btnSure)).setOnClickListener(sureClickListener);
        addItemButton.setOnClickListener(addClickListener);
        (timelineScrollView = (TimelineHorizontalScrollView) $(R.id.priview_subtitle_line)).setCanTouch(true);
        (thumbNailLines = (OSDThumbNailLines) $(R.id.subline_view)).setEnableRepeat(true);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setScrollView(timelineScrollView);
        thumbNailLines.setNeedOverall(true);
        // host comes from onAttach, so initView must run after attachment.
        thumbNailLines.setSceneList(host.getSceneList());
        if (smallFunction) {
            thumbNailLines.enableSingleFrame();
            playerStateIcon.setVisibility(View.VISIBLE);
        }
        thumbNailLines.setSubtitleThumbNailListener(thumbNailListener);
        blurIcon = $(R.id.rb_blur);
        pixelIcon = $(R.id.rb_pixl);
        osdIcon = $(R.id.rb_osd);
        blurIcon.setOnClickListener(styleClickListener);
        pixelIcon.setOnClickListener(styleClickListener);
        osdIcon.setOnClickListener(styleClickListener);
        playerStateIcon.setOnClickListener(playClickListener);
        timelineScrollView.addScrollListener(scrollListener);
        timelineScrollView.setViewTouchListener(timelineTouchListener);
        totalDurationText.setText(TimeFormatUtils.formatTime(player.getDuration(), true, true));
        Drawable deleteDrawable = ContextCompat.getDrawable(context, R.drawable.veliteuisdk_ic_watermark_delete);
        deleteDrawable.setBounds(0, 0, deleteDrawable.getMinimumWidth(), deleteDrawable.getMinimumHeight());
    }

    /**
     * Rewinds the player, timeline and list highlight to 10 and shows the play icon.
     */
    private void onPlayCompletion() {
        player.seekTo(10);
        scrollTimeline(10);
        updateProgress(10);
        playerStateIcon.setImageResource(R.drawable.veliteuisdk_tool_edit_music_play);
        adapter.refreshHighlight(10);
    }

    /**
     * Updates the overlay for the time first, then scrolls the timeline and updates the progress
     * display.
     */
    private void updatePosition(int position) {
        updateCropView(position);
        seekThumb(position, false);
    }

    private void seekThumb(int position, boolean fromList) {
        scrollTimeline(getScrollX(position));
        updateProgress(position, fromList);
    }

    private void updateCropView(int position) {
        updateCropView(position, getIndex(selectedId));
    }

    /**
     * Does nothing during drags or adds. A selected item shows the overlay only while paused; any
     * item whose range excludes the position hides it, e.g. an item spanning 2000–5000 at 5200.
     */
    private void updateCropView(int position, int index) {
        if (!isDragging && !isAdding) {
            MOInfo info = null;
            if (index != -1) {
                info = infoList.get(index);
            }
            if (info != null) {
                if (hasSelection) {
                    thumbNailLines.hasSelection = true;
                    currentInfo = info;
                    if (videoView.isPlaying()) {
                        cropView.setVisibility(View.GONE);
                    } else {
                        cropView.setVisibility(View.VISIBLE);
                    }
                }
                if (info.getStart() > position || position > info.getEnd()) {
                    cropView.setVisibility(View.GONE);
                }
            } else {
                cropView.setVisibility(View.GONE);
            }
        }
    }

    private void scrollTimeline(int scrollX) {
        timelineScrollView.scrollToX(scrollX, false);
    }

    private void showCancelDialog() {
        Context ctx = context;
        DialogUtils.showAlertDialog(ctx, ctx.getString(R.string.veliteuisdk_dialog_tips),
                context.getString(R.string.veliteuisdk_cancel_all_changed),
                context.getString(R.string.veliteuisdk_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }, context.getString(R.string.veliteuisdk_sure), new DialogInterface.OnClickListener() {
            // Confirming removes every live rendering, re-attaches the initial snapshots, writes
            // them to the store, reports 1 to the result listener and leaves; finishCallback must
            // be set by then.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OSDToolFragment.this.currentInfo = null;
                for (Iterator<MOInfo> iterator = OSDToolFragment.this.infoList.iterator(); iterator.hasNext();) {
                    MOInfo info = iterator.next();
                    info.getObject().remove();
                }
                for (MOInfo info : OSDToolFragment.this.initialInfos) {
                    try {
                        info.getObject().setVirtualVideo(OSDToolFragment.this.virtualVideo,
                                OSDToolFragment.this.videoView);
                        info.getObject().quitEditCaptionMode(true);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                TimelineStore.getInstance().setMoInfos(OSDToolFragment.this.initialInfos);
                if (OSDToolFragment.this.resultListener != null) {
                    OSDToolFragment.this.resultListener.onResult(1);
                }
                OSDToolFragment.this.exit(false);
                dialog.dismiss();
                OSDToolFragment.this.finishCallback.onAction();
            }
        }, false, null).show();
    }

    /**
     * Switches to the edit menu for currentInfo and highlights its style icon through
     * applyStyleSelection.
     */
    private void showEditMenu() {
        isEditingMode = true;
        addLayout.setVisibility(View.GONE);
        ToggleListener menuListener = this.toggleListener;
        if (menuListener != null) {
            menuListener.onToggled(true);
        }
        menuLayout.setVisibility(View.VISIBLE);
        showCrop(currentInfo);
        updateTitleVisibility();
        applyStyleSelection();
    }

    /**
     * Marks edit mode, which makes the onRightClick call in addItem take its commit branch.
     */
    private void prepareAdding() {
        isEditingMode = true;
        PlaybackController controller = this.player;
        if (controller != null && controller.isPlaying()) {
            pauseVideo();
        }
        showCrop(currentInfo);
    }

    private void endAdding(int end, boolean keepEnd) {
        if (currentInfo == null) {
            return;
        }
        pauseVideo();
        // An end of -1 takes the range from the strip; other negative ends use the player
        // position; any other value is used as given.
        if (-1 == end) {
            int[] range = thumbNailLines.getSubInfoBounds(currentInfo.getId());
            if (range != null) {
                currentInfo.setTimelineRange(range[0], range[1], false);
            }
        } else {
            currentInfo.setEnd(end < 0 ? player.getCurrentPosition() : end, false);
        }
        exitEdit(false);
        int start = currentInfo.getStart();
        // Without keepEnd the strip shows only a 10 ms range from the start; an id absent from the
        // list is dropped from the strip.
        thumbNailLines.updateSubInfo(currentInfo.getId(), start, keepEnd ? currentInfo.getEnd() : start + 10);
        if (containsId(currentInfo.getId())) {
            thumbNailLines.setSubInfoText(currentInfo.getId(), "");
        } else {
            thumbNailLines.removeSubInfo(currentInfo.getId());
        }
    }

    private void addItem() {
        // Flushes the previous item's overlay before a new one takes its place.
        if (currentInfo != null) {
            checkCurrent();
        }
        int currentPosition = player.getCurrentPosition();
        if (!canAdd(currentPosition, true)) {
            return;
        }
        isAdding = true;
        MOInfo info = currentInfo = new MOInfo();
        try {
            info.getObject().setVirtualVideo(virtualVideo, videoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        currentInfo.setId(TimeUtils.createId());
        // Starts 10 ms before the playhead when that is positive: 3000 gives 2990, while 5 stays
        // 5.
        int start = currentPosition - 10;
        if (start > 0) {
            currentPosition = start;
        }
        // The new item runs to the end of the video, and the strip first shows a 10 ms placeholder
        // range.
        currentInfo.setTimelineRange(currentPosition, TimeUtils.secondToMs(videoView.getDuration()), false);
        thumbNailLines.addSubInfo(currentPosition, currentPosition + 10, "", currentInfo.getId());
        MaskStyleProvider.MaskStyle style;
        // Mosaic uses style index 1 and disables the strength bar; otherwise index 2 is used.
        if (useMosaicStyle) {
            style = styleOptions.get(1);
            strengthSeekBar.setEnabled(false);
        } else {
            style = styleOptions.get(2);
        }
        currentInfo.setStyleId(style.getType().ordinal());
        prepareAdding();
        currentInfo.getObject().quitEditCaptionMode(true);
        videoView.refresh();
        saveInfo(currentInfo);
        // prepareAdding set edit mode, so this commits the new item through the save path;
        // saveInfo put it at index 0, so it is then selected.
        onRightClick();
        onItemSelected(infoList.get(0));
        cropView.controlDrawables.get(1).setAlpha(255);
    }

    private void pauseVideo() {
        player.pause();
        resetPlayIcon();
    }

    private void playVideo() {
        player.start();
        setPlayStateIcon(R.drawable.veliteuisdk_tool_edit_music_pause);
    }

    /**
     * Compares each item with the backup at the same index, so backupInfos must be at least as
     * long as infoList; changed items lose their rendering and are swapped for the backup, with
     * styleOptions indexed by its style id.
     */
    private void restoreBackup(boolean afterDelete) {
        for (int i = 0; i < infoList.size(); i++) {
            if (!getCompareString(infoList.get(i)).equals(getCompareString(backupInfos.get(i)))) {
                infoList.get(i).getObject().remove();
                infoList.set(i, backupInfos.get(i));
                MOInfo info = backupInfos.get(i);
                RectF showRectF = backupInfos.get(i).getShowRectF();
                restoreStyle(styleOptions.get(info.getStyleId()), showRectF, info);
            }
        }
        this.cropView.controlDrawables.get(1).setAlpha(255);
        isAdding = false;
        this.cropView.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        videoView.refresh();
        // After a delete, the item to reselect may be gone, so reselection is skipped.
        if (!afterDelete) {
            onItemSelected(infoList.get(getIndex(lastInfoId)));
        }
    }

    public void setFinishCallback(ActionCallback callback) {
        finishCallback = callback;
    }

    /**
     * Scales a normalized rect into view pixels in place: (0.1, 0.2, 0.5, 0.6) in a 1080×608 view
     * becomes (108, 121.6, 540, 364.8).
     */
    public void toViewRect(RectF rectF) {
        float left = rectF.left;
        int width = viewWidth;
        rectF.left = left * width;
        float top = rectF.top;
        int height = viewHeight;
        rectF.top = top * height;
        rectF.right *= (float) width;
        rectF.bottom *= (float) height;
    }

    public void setPlayStateIcon(int resId) {
        ImageView icon = playerStateIcon;
        if (icon != null) {
            icon.setImageResource(resId);
        }
    }

    public void setUseMosaicStyle(boolean useMosaic) {
        useMosaicStyle = useMosaic;
    }

    /**
     * An empty stored rect takes the style's default rect and pushes it to the object with the
     * style type; otherwise only the type is set. A copy is scaled so the stored rect stays
     * normalized.
     */
    public void showCrop(MOInfo info) {
        MaskStyleProvider.MaskStyle style = getStyle(info.getStyleId());
        RectF showRectF = info.getShowRectF();
        RectF rectF;
        if (showRectF.isEmpty()) {
            rectF = new RectF(style.getRectF());
            try {
                info.getObject().setMORectF(style.getType(), style.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                info.getObject().setMOType(style.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            rectF = new RectF(showRectF);
        }
        toViewRect(rectF);
        cropView.initCrop(rectF, new RectF(0.0F, 0.0F, viewWidth, viewHeight), 0);
        cropView.setVisibility(View.VISIBLE);
        if (selectFirst) {
            adapter.setChecked(0);
        } else {
            adapter.setChecked(getIndex(info.getId()));
        }
    }

    public void setActivity(RemovewatermarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            isEditingMode = false;
        }
        // Only a result of 1, the clean single-new case, closes the fragment here.
        if (onBackPressed() == 1) {
            videoView.refresh();
            cropView.setVisibility(View.GONE);
            finishCallback.onAction();
        }
    }

    @Override
    public void onRightClick() {
        // In edit mode this commits the edit and stays; otherwise it flushes the selection,
        // confirms, writes infoList to the store and finishes.
        if (isEditingMode) {
            saveWithLoading(TimeUtils.secondToMs(videoView.getDuration()), false);
            if (isAdding) {
                ICommon common = currentInfo;
                if (common != null) {
                    thumbNailLines.selectSubInfo(common.getId());
                    long start = currentInfo.getStart();
                    thumbNailLines.updateSubInfoTime(currentInfo.getId(), start, currentInfo.getEnd());
                    addItemButton.setEnabled(true);
                    // The end is passed in seconds, as finishAdding expects.
                    finishAdding(currentInfo.getEnd() / 1000.0F);
                }
            } else {
                currentInfo = null;
                showMenu();
                updateTitleVisibility();
                adapter.setMOs(infoList, -1);
            }
            isDirty = true;
        } else {
            if (currentInfo != null) {
                checkCurrent();
                currentInfo = null;
            }
            cropView.setVisibility(View.GONE);
            exit(true);
            TimelineStore.getInstance().setMoInfos(infoList);
            finishCallback.onAction();
        }
        selectedId = -1;
    }

    /**
     * Selects the item under the touch point that is visible at the current time,
     * preferring the smallest one when several overlap.
     */
    public boolean selectAt(float x, float y) {
        int index = 0;
        touchHit = false;
        new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        ArrayList<MOInfo> list = this.infoList;
        if (list.size() <= 0) {
            return touchHit;
        }
        // First pass counts items hit by the touch that are visible at currentTime; the second
        // pass uses the count to choose between overlapping items.
        int hitCount = 0;
        for (int i = 0; i < list.size(); i++) {
            RectF showRectF = list.get(i).getShowRectF();
            float left = showRectF.left;
            int width = viewWidth;
            float top = showRectF.top;
            int height = viewHeight;
            float right = showRectF.right * width;
            float bottom = showRectF.bottom * height;
            if (left * width <= x && x <= right && top * height <= y && bottom >= y) {
                int start = list.get(i).getStart();
                int time = currentTime;
                if (start <= time && time <= list.get(i).getEnd()) {
                    hitCount++;
                }
            }
        }
        float minArea = 983040.0F;
        int selected = -1;
        for (; index < list.size(); index++) {
            RectF showRectF = list.get(index).getShowRectF();
            float left = showRectF.left;
            int width = viewWidth;
            float viewLeft = left * width;
            float top = showRectF.top;
            int height = viewHeight;
            float viewTop = top * height;
            float viewRight = showRectF.right * width;
            float viewBottom = showRectF.bottom * height;
            if (viewLeft <= x && x <= viewRight && viewTop <= y && viewBottom >= y) {
                int start = list.get(index).getStart();
                int time = currentTime;
                if (start <= time && time <= list.get(index).getEnd()) {
                    // With two or more hits the smallest rect wins, e.g. areas 0.30 and 0.12
                    // select the 0.12 item; with one hit that item is taken.
                    if (hitCount >= 2) {
                        float area = list.get(index).getShowRectF().width() * list.get(index).getShowRectF().height();
                        if (area < minArea) {
                            selected = index;
                            minArea = area;
                        }
                    } else {
                        selected = index;
                    }
                }
            }
            // A 50 px margin around each visible item counts as a hit for touchHit, so touches
            // just outside a rect keep the selection on touch-up.
            if (viewLeft - 50.0F <= x && x <= viewRight + 50.0F && viewTop - 50.0F <= y && viewBottom + 50.0F >= y) {
                int start = list.get(index).getStart();
                int time = currentTime;
                if (start <= time && time <= list.get(index).getEnd()) {
                    touchHit = true;
                }
            }
        }
        if (selected != -1) {
            onItemSelected(list.get(selected));
            applyStyleSelection();
        }
        return touchHit;
    }

    /**
     * Does nothing while the edit menu is open; otherwise it leaves edit mode on the current item
     * and resets the selection, overlay and play icon.
     */
    public void clearSelection() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        MOInfo info = currentInfo;
        if (info != null) {
            info.getObject().quitEditCaptionMode(true);
            if (menuLayout.getVisibility() == View.VISIBLE) {
                isAdding = false;
                menuLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
                applyStyle(styleOptions.get(lastStyleId));
                currentInfo.getObject().quitEditCaptionMode(true);
            }
            currentInfo = null;
        }
        selectedId = -1;
        thumbNailLines.setShowCurrentFalse();
        adapter.setChecked(-1);
        cropView.setVisibility(View.GONE);
        hasSelection = false;
        isEditingMode = false;
        setPlayStateIcon(R.drawable.veliteuisdk_tool_edit_music_play);
    }

    public void resetPlayIcon() {
        setPlayStateIcon(R.drawable.veliteuisdk_tool_edit_music_play);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement both SceneProvider and EditorHost, or these casts
        // throw ClassCastException.
        host = (SceneProvider) getActivity();
        player = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Results: 1 removes an unchanged single new item for the caller to close; -1 while
        // editing drops the current item and stays; otherwise the cancel dialog opens, returning
        // -1 for an unchanged list and 0, after pausing, for a changed one.
        if (isSingleNew && infoList.size() == 1 && !isDirty) {
            infoList.get(0).getObject().remove();
            return 1;
        }
        if (isEditingMode) {
            deleteCurrent();
            isEditingMode = false;
            adapter.setMOs(infoList, -1);
            showMenu();
            updateTitleVisibility();
            isAdding = false;
            selectedId = -1;
            updatePosition(player.getCurrentPosition());
            return -1;
        }
        if (CommonStyleUtils.isSameList(infoList, TimelineStore.getInstance().getMoInfos()) && !isDirty) {
            showCancelDialog();
            return -1;
        }
        pauseVideo();
        showCancelDialog();
        return 0;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        tag = "OSDToolFragment";
        title = "";
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        userScrolled = false;
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_osd_layout_tool, container, false);
        strengthSeekBar = $(R.id.sbarStrength);
        strengthText = $(R.id.sbarText);
        osdBarLayout = $(R.id.osdBarLayout);
        // The mask styles are sized from the host's preview container.
        FrameLayout layout = containerLayout = player.getPreviewContainer();
        styleOptions = new MaskStyleProvider(layout.getWidth(), containerLayout.getHeight()).getStyles(getContext());
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean fromUser = false;
            private int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean user) {
                fromUser = user;
                if (user) {
                    // Writes the strength only when it moves by more than 5 from the last written
                    // value, e.g. 40 to 44 is skipped and 40 to 46 is stored as 0.46 on a 100 max.
                    if (OSDToolFragment.this.currentInfo != null && Math.abs(lastProgress - progress) > 5) {
                        lastProgress = progress;
                        OSDToolFragment.this.currentInfo.setValue(
                                progress / (OSDToolFragment.this.strengthSeekBar.getMax() + 0.0F));
                    }
                    OSDToolFragment.this.strengthText.setText("" + progress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // On release, the exact final position is written, including changes the throttle
                // skipped.
                if (fromUser && OSDToolFragment.this.currentInfo != null) {
                    OSDToolFragment.this.currentInfo.setValue(
                            bar.getProgress() / (OSDToolFragment.this.strengthSeekBar.getMax() + 0.0F));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}
        });
        // initView must come first because initData uses the views and the adapter it creates.
        initView();
        initData();
        timelineScrollView.setCaller("osdtool");
        int currentPosition = player.getCurrentPosition();
        // Pre-scrolls the timeline to the player's current time before the view is shown.
        timelineScrollView.setPreScrollX(getScrollX(currentPosition));
        updateProgress(currentPosition, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isThumbReady = false;
        // Cancels a pending thumbRunnable so it cannot run after the fragment is destroyed.
        handler.removeCallbacks(thumbRunnable);
        OSDThumbNailLines lines = thumbNailLines;
        if (lines != null) {
            lines.releaseResources(true);
        }
        styleOptions.clear();
    }

    @Override
    public void onDestroyView() {
        player.removeEditorListener(playerListener);
        thumbNailLines.setSubtitleThumbNailListener(null);
        timelineScrollView.removeScrollListener(scrollListener);
        timelineScrollView.setViewTouchListener(null);
        // The overlay was added to the host's container, so it is removed here rather than with
        // this fragment's own view.
        if (containerLayout != null && cropView != null) {
            containerLayout.removeView(cropView);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetPlayIcon();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        updateTitleVisibility();
        adapter.setMOs(infoList, -1);
        // Opening the fragment starts adding a new item immediately.
        addItem();
    }

    public void onPlayStateChanged(boolean changed) {
        // Mirrors the player's state onto the play icon when the caller reports a change.
        if (changed) {
            if (player.isPlaying()) {
                playVideo();
            } else {
                pauseVideo();
            }
        }
    }

    public void onItemSelected(MOInfo info) {
        if (menuLayout.getVisibility() == View.GONE) {
            cropView.controlDrawables.get(1).setAlpha(255);
        }
        if (player.isPlaying()) {
            pauseVideo();
        }
        // selectInfo sets currentInfo for a non-null info; the last style and id are read from it
        // afterwards.
        selectedId = info.getId();
        selectInfo(info);
        updateCropView(player.getCurrentPosition(), getIndex(selectedId));
        lastStyleId = currentInfo.getStyleId();
        lastInfoId = currentInfo.getId();
    }
}
