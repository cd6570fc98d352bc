/*
 * Runs the sticker editing screen of a video editor. It has a timeline strip of sticker ranges, a
 * category list with a style list, and an overlay where a SinglePointRotate view moves, scales and
 * rotates the chosen sticker. The working list itemList starts with the store's own StickerInfo
 * objects. secondaryList holds copies made with copy(), so a cancel can restore them; on confirm
 * the list is written back to TimelineStore and the edit history. Style data arrives
 * asynchronously: the category request leads to a style fetch, and its result goes through a
 * Handler that fills the style adapter and replays a deferred add or edit. Timeline scrolls,
 * player progress and thumb drags all pass through updateTime and updateSelectedSticker, which
 * keep the seek position, highlighted row and button states in step. setContainer must be called
 * before the view is created, because initControllers reads the container's size.
 */
package com.dalrivio.publik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.StickerStyleManager;
import com.tradplus.ads.EditHistory;
import com.tradplus.ads.StickerDatabase;
import com.tradplus.ads.StickerExportHandler;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.Log;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.PlaybackController;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.adapter.StickerAdapter;
import com.dalrivio.publik.adapter.StickerDataAdapter;
import com.dalrivio.publik.contracts.ReplaceMediaContract;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.PositionListener;
import com.dalrivio.publik.listener.ValueListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.model.TimeRange;
import com.dalrivio.publik.ui.CircleProgressBarView;
import com.dalrivio.publik.ui.CoverPanel;
import com.dalrivio.publik.ui.ParallaxRecyclerView;
import com.dalrivio.publik.ui.SinglePointRotate;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.ProgressCallback;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.PreviewController;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.vm.AppDataViewModel;
import com.dalrivio.publik.vm.ISortApiViewModel;
import com.dalrivio.publik.widgets.TimelineScrollListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerFragment extends SSBaseFragment {
    private FrameLayout stickerContainer;
    private ParallaxRecyclerView stickerRecycler;
    private RecyclerView sortRecycler;
    private StickerDataAdapter stickerDataAdapter;
    private RelativeLayout addLayout;
    private LinearLayout tmpBarLayout;
    private Handler handler;
    private SortAdapter sortAdapter;
    private View copyButton;
    private ISortApiViewModel sortViewModel;
    private AppDataViewModel appDataViewModel;
    private int videoDuration;
    private String typeUrl;
    private String dataUrl;
    private String dataCategory;
    private String selectedCategory;
    private String lastCategory;
    /**
     * The transform view for the sticker being previewed or edited, or null when there is none.
     * Overlay touches are routed to it, and syncRotateToSticker copies its geometry back into
     * currentItem.
     */
    private SinglePointRotate activeRotate;
    /**
     * Index of the chosen style in stickerDataAdapter; -1 after a new sticker is started or a
     * custom sticker is created, marking that no listed style is chosen.
     */
    private int stylePosition = 0;
    /**
     * Set when a timeline range drag happens; exit and hideSpecialMenu combine it with a list
     * comparison to decide whether leaving needs a discard dialog.
     */
    private boolean hasChanges = false;
    /**
     * True while the download broadcast reports style downloads in progress; confirm only shows a
     * toast while it is set.
     */
    private boolean bDowning = false;
    /**
     * True once a style list has been delivered and cleared whenever a new fetch starts; addItem
     * only creates a sticker while it is true.
     */
    private boolean bDataPrepared = false;
    /**
     * True from the moment addItem creates a new sticker until it is saved, finished or cancelled;
     * saveSticker uses it to record an add rather than a replace.
     */
    private boolean bAdding = false;
    /**
     * Set by showStickerTimeline and cleared in exitEditor and onDestroy. Until it is set, addItem
     * only records pendingAdd and scroll events do not seek.
     */
    private boolean timelineReady = false;
    /**
     * Set by editItem when the sticker's category must be fetched first; the next style-list
     * message then selects the sticker's style and opens the editor.
     */
    private boolean changLayoutState = false;
    /**
     * When set, the next addItem opens the edit menu itself and clears the flag.
     */
    private boolean isAutoAdd = false;
    /**
     * An add requested before the timeline was ready, replayed by showStickerTimeline.
     */
    private boolean pendingAdd = false;
    /**
     * An add requested before any style was loaded, replayed when a style list arrives.
     */
    private boolean pendingOpen = false;
    /**
     * True while a sticker is being added; it stops bindRotateView and openEditor from checking a
     * style in the list, so the user's pick is not overwritten.
     */
    private boolean isInEdit = false;
    private boolean receiverRegistered = false;
    /**
     * True while a range thumb of the timeline is being dragged; updateSelectedSticker ignores
     * calls meanwhile.
     */
    private boolean thumbTouching = false;
    /**
     * True during a range drag; the scroll listeners do not seek while it is set.
     */
    private boolean isModifyTime = false;
    private boolean isInsertMode = false;
    /**
     * Consumed by the next updateTimeDisplay call, which then skips the automatic preview
     * selection once.
     */
    private boolean skipNextSelect = false;
    /**
     * Set by confirm and cancel, so the next automatic selection takes the list's checked sticker
     * rather than the one under the time cursor.
     */
    private boolean isWaitNext = false;
    /**
     * Notified at the end of exitEditor when set.
     */
    private EditPanelListener adHelper;
    /**
     * When set, exitEditor returns at once without tearing anything down; discardChanges reports
     * position 1 to it.
     */
    private PositionListener stickerCallback;

    /**
     * Message codes handled in handleMessage; only their being distinct matters here.
     */
    private final int msgRefreshData = 568;
    private final int msgNotifyChanged = 569;
    private final int msgStyleList = 1565;
    private final int msgSeekCurrent = 1566;

    /**
     * Container size in pixels, refreshed in initControllers; it converts between absolute view
     * positions and the 0..1 fractions stored in each StickerInfo.
     */
    private int containerWidth = 1024;
    private int containerHeight = 1024;

    /**
     * Id of the sticker selected in the list; both -1 and 0 are assigned to mean no selection.
     * updateSelectionAt looks this id up to keep the same sticker selected when several overlap a
     * time.
     */
    private int selectedId = -1;
    /**
     * The list row last highlighted by updateTime, so the list scrolls only when that row changes.
     */
    private int lastSubPosition = 0;
    /**
     * Player position captured in initControllers; it sets the initial scroll offset and the first
     * selection pass.
     */
    private int currentTime = 0;

    /**
     * A preview shows a sticker's transform view without the edit menu. previewStickerId is -1
     * when none is shown, and candidateSticker is the sticker selectStickerAt works on.
     * candidateSticker stays set until clearPreview or a delete resets it.
     */
    private int previewStickerId = -1;
    private StickerInfo previewSticker = null;
    private boolean hasPreview = false;
    private StickerInfo candidateSticker = null;

    /**
     * Opens the media picker; the picked paths come back to createStickerFromMedia through the
     * launcher registered in onCreateView.
     */
    private void pickLocalMedia(View view) {
        mediaPickerLauncher.launch(new ReplaceMediaContract.Input(2, false));
    }

    /**
     * Only the first picked path is used, and a null or empty result does nothing. A path that
     * MediaObject rejects with InvalidArgumentException is only logged.
     */
    private void createStickerFromMedia(List paths) {
        if (paths != null && paths.size() > 0) {
            try {
                MediaObject mediaObject = new MediaObject((String) paths.get(0));
                // Building, saving and registering the custom style run in onBackground; onEnd
                // then applies the style built there, after a 100 ms post to the root view.
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    StyleInfo style = null;

                    @Override
                    public void onBackground() {
                        style = StickerStyleManager.getInstance().createCustomSticker(StickerFragment.this.getContext(), mediaObject,
                                new File(PathManager.getSpecialDir()));
                        style.icon = mediaObject.getMediaPath();
                        StickerDatabase.getInstance().save(style);
                        StickerStyleManager.getInstance().addRemoteStyle(style);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        // The custom style is not chosen from the list, so both the stored index
                        // and the adapter check are cleared before it is applied.
                        stylePosition = -1;
                        stickerDataAdapter.setChecked(-1);
                        rootView.postDelayed(() -> applyStyle(style), 100);
                    }
                });
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-enters addItem when run through the handler; stopPendingAdd removes any scheduled run.
     */
    private final Runnable autoAddRunnable = this::addItem;

    private ActivityResultLauncher mediaPickerLauncher;

    @Override
    StickerAdapter createAdapter() {
        return new StickerAdapter(getContext(), Glide.with(this));
    }

    public void setStickerListener(PositionListener stickerCallback) {
        this.stickerCallback = stickerCallback;
    }

    /**
     * Installs the overlay touch handler. Two-finger events go straight to the active view;
     * one-finger events drag its center by the finger's movement since the last event. For
     * example, a finger moving from (100,200) to (130,190) shifts the center by (+30,-10). It
     * returns true in every case, so the container consumes all touches even when no view is
     * active.
     */
    public void setContainer(FrameLayout container) {
        this.stickerContainer = container;
        container.setOnTouchListener(new View.OnTouchListener() {
            private PointF preF = new PointF();
            private Point accP = new Point(0, 0);
            private PointF nextF = new PointF();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() == 2) {
                    if (activeRotate != null) {
                        activeRotate.onTouchEvent(event);
                    }
                } else if (activeRotate != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            preF.set(event.getX(), event.getY());
                            // A drag starts from the view's current image center, so the
                            // accumulated deltas move the sticker relative to where it is, not to
                            // where the finger landed.
                            accP = activeRotate.getImageCenterPoint();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            nextF.set(event.getX(), event.getY());
                            accP.x += nextF.x - preF.x;
                            accP.y += nextF.y - preF.y;
                            activeRotate.setCenterPoint(accP);
                            activeRotate.updateLocation();
                            // preF becomes the last point, so each move adds only the step since
                            // the previous event.
                            preF.x = nextF.x;
                            preF.y = nextF.y;
                            break;
                        case MotionEvent.ACTION_UP:
                            activeRotate.updateLocation();
                            break;
                        default:
                            break;
                    }
                }
                Log.e("TAG", "onTouch: ===>");

                return true;
            }
        });
    }

    /**
     * Hides the timeline marker and relists the stickers with no row checked; nothing happens
     * before the timeline view exists.
     */
    public void clearTimelineSelection() {
        if (thumbNailLines != null) {
            thumbNailLines.setHideCurrent();
            ((StickerAdapter) adapter).setStickers(itemList, -1);
        }
    }

    void updateTime(int startTime) {
        updateTime(startTime, false);
    }

    /**
     * The central time update clamps negative times to 0, refreshes the label and preview
     * selection, moves the timeline marker and highlights the list row for that time. The list
     * scrolls to the row only when the highlighted position changed and changed is false, so
     * smooth updates leave the list where it is.
     */
    void updateTime(int startTime, boolean changed) {
        if (startTime < 0) {
            startTime = 0;
        }
        updateTimeDisplay(startTime);
        thumbNailLines.setDuration(startTime);
        int position = this.adapter.refreshHighlight(startTime);
        if (position != this.lastSubPosition) {
            if (!changed) {
                BaseFragment.scrollToPosition(position, this.recyclerView);
            }
            this.lastSubPosition = position;
        }
    }

    @Override
    boolean isAiEnabled() {
        return false;
    }

    /**
     * Handles the download-finished broadcast, acting only when the position is known (not -1) and
     * the edit menu is open. The current sticker takes the downloaded style. If the row at that
     * position still shows the same caption, it is selected through selectStyleAt, which now finds
     * it downloaded. Otherwise the style is applied directly.
     */
    void onDownloadSuccess(int position, StyleInfo info) {
        if (-1 != position && specialMenuLayout.getVisibility() == View.VISIBLE) {
            if (currentItem != null) {
                if (info != null) {
                    ((StickerInfo) currentItem).setStyleId(info.pid);
                    ((StickerInfo) currentItem).setCategory(info.category, info.icon);
                }
                bindRotateView();
                StyleInfo tmp = stickerDataAdapter.getStyle(position);
                if (tmp != null && TextUtils.equals(tmp.caption, info.caption)) {
                    selectStyleAt(position);
                } else {
                    changeStyle(info);
                }
            }
            // The row is refreshed even when no sticker is being edited, so its download indicator
            // updates.
            if (stickerDataAdapter != null) {
                stickerDataAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "StickerFragment";
        Bundle bundle = getArguments();
        typeUrl = bundle.getString("param_type_url");
        if (TextUtils.isEmpty(typeUrl)) {
            typeUrl = null;
        } else {
            typeUrl = typeUrl.trim();
        }
        dataUrl = bundle.getString("param_data_url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vepub_fragment_sticker_layout, container, false);
        rootView = view;
        thumbMode = false;
        selectedId = 0;
        // Both view models are scoped to this fragment's store. Their observers are tied to the
        // view lifecycle, so results are not delivered after the view is destroyed.
        sortViewModel = new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                .get(ISortApiViewModel.class);
        // A category list result fills the category list, and that triggers the style fetch whose
        // result reaches onStyleDataLoaded.
        sortViewModel.getResults().observe(getViewLifecycleOwner(), list -> updateSortList(list));
        appDataViewModel = new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                .get(AppDataViewModel.class);
        appDataViewModel.getResults().observe(getViewLifecycleOwner(), data -> onStyleDataLoaded(data));
        currentItem = null;
        initHandler();

        // The Activity Result API requires registration before the fragment is started, which is
        // why this happens during view creation.
        mediaPickerLauncher = registerForActivityResult(new ReplaceMediaContract(), paths -> {
            createStickerFromMedia(paths);
        });
        $(R.id.local_sticker).setOnClickListener(this::pickLocalMedia);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered only when a filter exists; receiverRegistered makes
        // unregistering run once even though both onDestroyView and onDestroy call it.
        IntentFilter filter = createFilter();
        receiverRegistered = false;
        if (filter != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        copyButton = $(R.id.btn_copy_item);
        copyButton.setEnabled(false);
        copyButton.setOnClickListener(this::onCopyClick);
        // initView must come first: it finds the recyclers and creates the list adapter that
        // initControllers then wires up and fills.
        initView();
        initControllers();
        specialMenuLayout.setVisibility(View.GONE);
        subtitleAddLayout.setVisibility(View.VISIBLE);

        addButton.setText(R.string.add_sticker);
        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set to
        // its minimum size first.
        Drawable drawableTop = ContextCompat.getDrawable(context, R.drawable.vepub_ic_sticker);
        drawableTop.setBounds(0, 0,
                drawableTop.getMinimumWidth(),
                drawableTop.getMinimumHeight());
        addButton.setCompoundDrawables(null, drawableTop, null, null);
        // The scroll offset is preset before layout, and onTimelineReady is posted so it runs
        // after the scroll view has been laid out.
        subtitleScrollView.setPreScrollX(timeToPixel(currentTime));
        subtitleScrollView.post(this::onTimelineReady);

    }

    /**
     * skipNextSelect makes the first time update after setup skip the automatic preview, so
     * opening the screen does not preview a sticker by itself.
     */
    private void onTimelineReady() {
        wordHintView.setVisibility(View.GONE);
        skipNextSelect = true;
        showStickerTimeline();
    }

    /**
     * Writes the style's id and category into currentItem, makes sure a transform view exists for
     * it and then applies the style visually; currentItem must not be null.
     */
    private void applyStyle(StyleInfo info) {
        ((StickerInfo) currentItem).setStyleId(info.pid);
        ((StickerInfo) currentItem).setCategory(info.category, info.icon);
        bindRotateView();
        changeStyle(info);
    }

    /**
     * The sticker list is visible only while some sticker covers the time. With one sticker on
     * 1000–4000 ms, it shows at 2500 and hides at 5000.
     */
    private void updateTimeDisplay(int timeMS) {
        int count = adapter.countItemsAt(timeMS);
        if (count > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        // A set skipNextSelect suppresses one selection pass and is cleared either way.
        if (!skipNextSelect) {
            selectStickerAt(timeMS, null);
        }
        skipNextSelect = false;

        addProgressText.setText(TimeFormatUtils.formatTime(timeMS, true, true));
    }

    /**
     * Applies the style at a list position to the sticker being edited when it is downloaded.
     * Otherwise it starts the download, and the download broadcast later routes back through
     * onDownloadSuccess.
     */
    private void selectStyleAt(int position) {
        pausePlayer();
        if (activeRotate != null)
            activeRotate.setVisibility(View.VISIBLE);
        stickerRecycler.scrollToPosition(position);
        StyleInfo info = stickerDataAdapter.getStyle(position);
        stylePosition = position;
        if (info != null && currentItem != null) {
            if (info.isdownloaded) {
                stickerDataAdapter.setSelected(position);
                applyStyle(info);
            } else {
                // The position is wrapped by the item count before the row lookup, so position 25
                // with 20 items looks up row 5. The download only starts if that row is laid out,
                // because its progress view is taken from it.
                int newPos = position % stickerDataAdapter.getItemCount();
                View tmp = stickerRecycler.getLayoutManager().findViewByPosition(newPos);
                if (null != tmp) {
                    CircleProgressBarView view = (CircleProgressBarView) TimeUtils.findView(tmp, R.id.ttf_pbar);
                    stickerDataAdapter.startDownload(position, view);
                }
            }
        } else {
            Log.e(logTag, "onStyleItem->info==null");
        }

    }

    /**
     * Re-renders a sticker, writes it back into itemList by id and selects it. The timeline label
     * uses the input text when present and the plain text otherwise. If the id is not in itemList,
     * the list and buttons stay unchanged, though currentItem still changes.
     */
    void updateSticker(StickerInfo item) {
        thumbNailLines.setSubInfoText(item.getId(), TextUtils.isEmpty(item.getInputText()) ? item.getText() : item.getInputText());
        renderSticker(item);
        thumbNailLines.selectSubInfo(item.getId());
        currentItem = item;
        int position = indexOfSticker(item.getId());
        if (position >= 0) {
            itemList.set(position, item);
            ((StickerAdapter) adapter).setStickers(itemList, position);
            updateButtonState(item);
        }
    }

    /**
     * Applies a style to currentItem and its transform view. After 150 ms it copies the view's
     * geometry back into the sticker and re-renders it.
     */
    private void changeStyle(StyleInfo info) {
        pausePlayer();
        selectedCategory = info.category;
        ((StickerInfo) currentItem).setStyleId(info.pid);
        ((StickerInfo) currentItem).setCategory(info.category, info.icon);
        // A scale of exactly 1.0 counts as not yet set. The style's own scale is used when the
        // style defines a width; otherwise sizeToDisf(20), about 0.747, is used.
        if (((StickerInfo) currentItem).getDisf() == 1.0F) {
            if (info.isSetSizeW()) {
                ((StickerInfo) currentItem).setDisf(info.disf);
            } else {
                ((StickerInfo) currentItem).setDisf(sizeToDisf(20));
            }
        }
        if (activeRotate != null) {
            // A sticker already in itemList keeps its own angle; a new one takes the style's
            // default angle.
            if (indexOfSticker(((StickerInfo) currentItem).getId()) >= 0) {
                activeRotate.setRotate(((StickerInfo) currentItem).getRotateAngle());
            } else {
                activeRotate.setRotate(info.rotateAngle);
            }

            // Frame animation is set up only for styles with frames, over the sticker's duration;
            // a sticker on 1000–4010 ms gives 3010 ms.
            if (info.frameArray.size() > 0) {
                activeRotate.setStyleInfo(true, info, ((StickerInfo) currentItem).getEnd() - ((StickerInfo) currentItem).getStart(), true, ((StickerInfo) currentItem).getDisf());
            }

            // Type 0 styles show their hint text; every other type clears the text.
            if (info.type == 0) {
                activeRotate.setInputText(info.getHint());
                activeRotate.setImageStyle(info);
            } else {
                activeRotate.setInputText("");
            }
        }

        stickerContainer.postDelayed(this::onStyleApplied, 150);

    }

    private void onStyleApplied() {
        applyRotateToSticker();
    }

    /**
     * Does nothing without a transform view. Otherwise it syncs the view into currentItem,
     * re-exports the sticker into the video and refreshes the preview.
     */
    private void applyRotateToSticker() {
        if (activeRotate != null) {
            syncRotateToSticker();
            renderSticker((StickerInfo) currentItem);
            selectionListener.getEditor().refresh();
        }
    }

    /**
     * Cancels a scheduled auto-add and pauses the player, showing the play icon.
     */
    private void stopPendingAdd() {
        handler.removeCallbacks(autoAddRunnable);
        pausePlayer();
    }

    /**
     * Ends a preview or edit session. The shown sticker is committed into itemList, appended if
     * new; then the menu is hidden, the transform view detached and recycled, and all preview
     * state reset. Nothing happens when no preview id is set.
     */
    private void clearPreview() {
        if (previewStickerId == -1) {
            return;
        }
        if (activeRotate != null) {
            // If currentItem was cleared in the meantime, the previewed sticker is committed
            // instead.
            if (currentItem == null && previewSticker != null) {
                currentItem = previewSticker;
            }
            if (currentItem != null) {
                commitEditing(false);
            }
            hideMenu();
            if (activeRotate != null) {
                stickerContainer.removeView(activeRotate);
                activeRotate.setControl(false);
                activeRotate.recycle();
                activeRotate = null;
            }
        }
        previewStickerId = -1;
        candidateSticker = null;
        previewSticker = null;
        currentItem = null;
        hasPreview = false;
        selectedId = -1;
    }

    /**
     * Decides which sticker to preview at a time; while playing, any preview is cleared and
     * nothing else happens. The candidate is, in order: the given sticker, the list's checked
     * sticker after confirm or cancel, or the sticker found at the time. An existing candidate is
     * kept. A new candidate id gets a preview, and reaching the already previewed id opens the
     * editor for it.
     */
    private void selectStickerAt(int timeMS, StickerInfo selectedItem) {
        if (editorHost.isPlaying()) {
            if (previewSticker != null) {
                clearPreview();
            }
            return;
        }
        if (selectedItem != null) {
            if (candidateSticker == null) {
                candidateSticker = selectedItem;
            }
        } else if (candidateSticker == null) {
            if (isWaitNext) {
                // After confirm or cancel, the wait lasts until the list has items and a checked
                // row.
                if (itemList.size() < 1 || adapter.getChecked() < 0) {
                    return;
                }
                candidateSticker = itemList.get(adapter.getChecked());
                isWaitNext = false;
            } else {
                candidateSticker = (StickerInfo) TimeUtils.findItemAt(itemList, timeMS, -1);
            }
        }

        if (candidateSticker != null) {
            // Leaving the previewed sticker's range clears the preview and stops here, even when
            // another sticker covers the time. For example, time 5000 with a preview on 1000–4000.
            if (previewSticker != null && (timeMS < previewSticker.getStart() || timeMS > previewSticker.getEnd())) {
                clearPreview();
                return;
            }
            if (candidateSticker.getId() != previewStickerId) {
                currentItem = candidateSticker;
                previewSticker = candidateSticker;
                bindRotateView();
                refreshRotate();
                hasPreview = true;
                previewStickerId = candidateSticker.getId();
            } else {
                currentItem = candidateSticker;
                openEditor(true);
            }
        } else {
            if (previewSticker != null && (timeMS < previewSticker.getStart() || timeMS > previewSticker.getEnd())) {
                clearPreview();
            }
        }
    }

    @Override
    public int onBackPressed() {
        isInEdit = false;
        if (addLayout != null) {
            addLayout.setVisibility(View.VISIBLE);
        }
        return super.onBackPressed();
    }

    /**
     * Selects in the list and timeline the sticker at a time, preferring the checked index when
     * several overlap, and enables edit and delete. When no sticker is found, the selection is
     * cleared. The list row is reselected only when the id changes, and calls are ignored while a
     * range thumb is dragged.
     */
    private void updateSelectedSticker(int timeMS, int checkedIndex) {
        if (thumbTouching) {
            return;
        }
        // The add button is disabled near the end of the video, where isTimeValid would reject a
        // new sticker.
        boolean isComplete = isAddBlocked(timeMS);

        addButton.setEnabled(!isComplete);

        StickerInfo selectedItem = (StickerInfo) TimeUtils.findItemAt(itemList, timeMS, checkedIndex);
        if (selectedItem != null) {
            if (selectedItem.getId() != this.selectedId) {
                ((StickerAdapter) adapter).selectSticker(selectedItem);
                thumbNailLines.selectSubInfo(selectedItem.getId());
            }
            selectedId = selectedItem.getId();
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            clearSelection();
        }
    }

    /**
     * Moves the player into the chosen sticker when getSeekTime returns a different time, updating
     * the timeline, then makes the sticker current and enables its buttons.
     */
    void selectSticker(int index, StickerInfo item) {
        selectedId = item.getId();
        int currentPosition = editorHost.getCurrentPosition();
        int newPosition = getSeekTime(currentPosition, item);
        if (newPosition != currentPosition) {
            editorHost.seekTo(newPosition);
            updateTimeline(newPosition);
        }
        currentItem = item;
        updateButtonState(item);
    }

    @Override
    void deleteItem() {
        stopPendingAdd();
        currentItem = getSelectedSticker();
        if (currentItem != null) {
            EditHistory.getInstance(getContext()).isStickerValid((StickerInfo) currentItem);
            ((StickerInfo) currentItem).removeListLiteObject(editorHost.getEditorVideo());
            ((StickerInfo) currentItem).recycle();
            View view = stickerContainer.findViewById(((StickerInfo) currentItem).getId());
            if (view != null) {
                stickerContainer.removeView(view);
                ((SinglePointRotate) view).recycle();
            }
            editorHost.getEditor().refresh();
            deleteStickerById(((StickerInfo) currentItem).getId());
        }
        updateSelectionControls();
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        selectedId = -1;
        updateSelectionAt(editorHost.getCurrentPosition());
        int count = adapter.countItemsAt(editorHost.getCurrentPosition());
        if (count > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The loading dialog is closed only when downloads have finished.
     */
    void setDownloading(boolean isDownloading) {
        bDowning = isDownloading;
        if (!isDownloading) {
            DialogUtils.cancelLoading();
        }
    }

    @Override
    void loadData() {
        subtitleScrollView.addScrollListener(thumbScrollListener);
        subtitleScrollView.setViewTouchListener(thumbTouchListener);
        thumbNailLines.setSubtitleThumbNailListener(new ProgressCallback() {
            StickerInfo item;
            int stickerId;
            int start;
            int end;
            int lastStart;
            boolean seekOnUp;
            boolean lineApplied = false;

            @Override
            public void onProgress(int id, int st, int et) {
                // isModifyTime and thumbTouching keep the scroll listeners and
                // updateSelectedSticker from reacting while the range is dragged.
                isModifyTime = true;
                timeLayout.setVisibility(View.GONE);
                lastStart = start;
                start = st;
                end = et;
                seekOnUp = false;
                hasChanges = true;
                int timeStamp = editorHost.getEditor().getCorrectTimeStamp(st);

                if (editorHost != null) {
                    int seekTime = subtitleScrollView.getProgress();
                    int pressedThumb = thumbNailLines.getPressedThumb();
                    // Thumbs 1 and 2 seek on every step. Any other thumb sets seekOnUp so onStart
                    // seeks later, and thumb 0 also seeks during the drag.
                    if (pressedThumb != 1 && pressedThumb != 2) {
                        thumbTouching = true;
                        if (pressedThumb == 0) {
                            editorHost.seekTo(seekTime);
                            addProgressText.setText(TimeFormatUtils.formatTime(seekTime, true, true));
                        }
                        seekOnUp = true;
                    } else {
                        thumbTouching = true;
                        editorHost.seekTo(seekTime);
                        addProgressText.setText(TimeFormatUtils.formatTime(seekTime, true, true));
                    }
                }
                stickerId = id;
                int position = indexOfSticker(id);
                item = null;
                if (position >= 0) {
                    StickerInfo sticker = itemList.get(position);
                    item = sticker;
                    // On the first step of a drag, the sticker's category styles are fetched and
                    // the sticker is applied over the whole video, from 0 to the duration;
                    // lineApplied limits this to once per drag.
                    if (sticker != null && id == sticker.getId() && !lineApplied) {
                        appDataViewModel.fetch(item.getCategory());
                        item.setTimelineRange((long) TimeUtils.convertTime(0), (long) TimeUtils.convertTime(editorHost.getDuration()));
                        item.applyLine(editorHost.getEditorVideo());
                        selectionListener.getEditor().refresh();
                        itemList.set(position, item);
                        lineApplied = true;
                    }
                }
                // The arrows show the drag direction by comparing the new start with the previous
                // step's start: a later start shows the right arrow, an earlier one the left, and
                // an equal one leaves them.
                if (seekOnUp) {
                    if (timeStamp > lastStart) { //向右移动
                        $(R.id.arrow_left).setVisibility(View.GONE);
                        $(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (timeStamp < lastStart) {
                        $(R.id.arrow_left).setVisibility(View.VISIBLE);
                        $(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onStart() {
                timeLayout.setVisibility(View.VISIBLE);
                if (seekOnUp) {
                    editorHost.seekTo(subtitleScrollView.getProgress());
                    $(R.id.arrow_left).setVisibility(View.GONE);
                    $(R.id.arrow_right).setVisibility(View.GONE);
                }
                thumbTouching = false;
                int time = editorHost.getCurrentPosition();
                int position = indexOfSticker(stickerId);
                if (item != null) {
                    item.setTimelineRange(start, end);
                    item.applyLine(editorHost.getEditorVideo());
                    selectionListener.getEditor().refresh();
                }
                thumbTouchListener.onActionUp();
                updateTimeline(editorHost.getCurrentPosition());
                // Sorting can move the sticker, so its index is looked up again after the sort.
                Collections.sort(itemList);
                position = indexOfSticker(stickerId);
                if (position >= 0) {
                    StickerInfo tmpItem = itemList.get(position);
                    if (tmpItem.getStart() > time || time > tmpItem.getEnd()) {
                        position = -1;
                    }
                }
                ((StickerAdapter) adapter).setStickers(itemList, position);
                // Resetting stickerId and lineApplied prepares the callback for the next drag.
                stickerId = 0;
                lineApplied = false;
                if (position >= 0) {
                    updateSelectedSticker(time, position);
                } else {
                    clearSelection();
                }
                isModifyTime = false;
            }

            @Override
            public void onFinish() {
                stopPendingAdd();
            }
        });
    }


    /**
     * Writes the transform view into currentItem and itemList only when a view exists; with
     * playAfterCommit the timeline is redrawn as well.
     */
    private void commitEditing(boolean playAfterCommit) {
        if (activeRotate != null) {
            commitCurrentSticker(playAfterCommit);
        }
        if (playAfterCommit) {
            thumbNailLines.invalidate();
        }
    }

    /**
     * currentItem must not be null. A sticker not yet in itemList is appended and checked at the
     * last index. With playAfterCommit, the player is paused and started again and the timeline
     * marker is hidden.
     */
    private void commitCurrentSticker(boolean playAfterCommit) {
        if (activeRotate != null) {
            syncRotateToSticker();
        }
        thumbNailLines.updateSubInfo(((StickerInfo) currentItem).getId(),
                ((StickerInfo) currentItem).getStart(),
                ((StickerInfo) currentItem).getEnd());
        int checkedIndex = indexOfSticker(((StickerInfo) currentItem).getId());
        if (checkedIndex > -1) {
            itemList.set(checkedIndex, (StickerInfo) currentItem);
        } else {
            itemList.add((StickerInfo) currentItem);
            checkedIndex = itemList.size() - 1;
        }
        ((StickerAdapter) adapter).setStickers(itemList, checkedIndex);
        updateButtonState((StickerInfo) currentItem);
        if (playAfterCommit) {
            if (editorHost != null) {
                editorHost.pause();
                editorHost.start();
                thumbNailLines.setHideCurrent();
            }
        }
    }

    public void showPlayIcon() {
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    /**
     * Finds the transform view whose id equals currentItem's id, or creates one and adds it to the
     * container after 100 ms. When the style is unknown, creation returns null and no listener is
     * attached. Outside add mode, the sticker's style is also checked in the style list.
     */
    private void bindRotateView() {
        if (currentItem != null) {
            SinglePointRotate rotate = (SinglePointRotate) TimeUtils.findView(stickerContainer, ((StickerInfo) currentItem).getId());
            activeRotate = rotate;
            if (rotate == null) {
                activeRotate = createRotateView((StickerInfo) currentItem);
                stickerContainer.postDelayed(this::attachRotateView, 100);
            } else {
                rotate.setVisibility(View.VISIBLE);
                activeRotate.restore();
            }
            if (!isInEdit) {
                selectStyleOf((StickerInfo) currentItem);
            }
            if (activeRotate != null) {
                activeRotate.setViewListener(new SinglePointRotate.ViewListener() {
                    @Override
                    public void onChanged(SinglePointRotate singlePointRotate) {
                        // Each move, scale or rotate copies the view into the sticker and turns
                        // its rectangle into container fractions; (108,192,540,960) in a 1080×1920
                        // container becomes (0.1,0.1,0.5,0.5). That rectangle and the negated
                        // angle go to every caption object of the sticker for a fast preview
                        // update.
                        if (currentItem != null) {
                            syncRotateToSticker();
                            StickerInfo sticker = (StickerInfo) currentItem;
                            int pw = containerWidth;
                            int ph = containerHeight;
                            Rect rect = sticker.getRectOriginal();
                            RectF rectF = new RectF(rect.left * 1.0f / pw, rect.top * 1.0f / ph
                                    , rect.right * 1.0f / pw, rect.bottom * 1.0f / ph);
                            for (CaptionLiteObject item : sticker.getList()) {
                                item.setShowRectF(new RectF(rectF));
                                item.setAngle(-(int) sticker.getRotateAngle());
                                selectionListener.getEditorVideo().fastCaptionLite(item);
                            }
                            selectionListener.getEditor().refresh();
                        }
                    }

                    @Override
                    public void onDelete(SinglePointRotate singlePoitRotate) {
                        ((StickerInfo) currentItem).removeListLiteObject(editorHost.getEditorVideo());
                        deleteStickerById(singlePoitRotate.getId());
                        stickerContainer.removeView(singlePoitRotate);
                        showBottomBar();
                        if (toggleListener != null) {
                            toggleListener.onToggled(true);
                        }
                        bAdding = false;
                        updateSelectionControls();
                    }
                });
                activeRotate.setControl(true);
            }
        }
    }

    /**
     * A view can have only one parent and addView throws if it already has one, so any earlier
     * parent is detached first.
     */
    private void attachRotateView() {
        if (activeRotate != null) {
            ViewParent parent = activeRotate.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(activeRotate);
            }
            stickerContainer.addView(activeRotate);
        }

    }

    /**
     * Stores the view's position in currentItem as fractions of the container, so it can be
     * redrawn at any size; a center at (540,960) in 1080×1920 is stored as (0.5,0.5). The
     * rectangle, angle and scale are stored as the view reports them.
     */
    private void syncRotateToSticker() {
        if (activeRotate != null) {
            Rect rect = activeRotate.getOriginalRect();
            ((StickerInfo) currentItem).setRectOriginal(rect);

            // Widening to double makes the divisions below fractional; with int operands, every
            // position inside the container would become 0.
            double width = containerWidth + 0d;
            double height = containerHeight + 0d;
            Double leftRatio = activeRotate.getLeft() / width;
            Double topRatio = activeRotate.getTop() / height;
            float centerXRatio = (float) (activeRotate.getCenter().x / width);
            float centerYRatio = (float) (activeRotate.getCenter().y / height);
            float[] centerxys = new float[]{centerXRatio, centerYRatio};
            ((StickerInfo) currentItem).setLeft(leftRatio);
            ((StickerInfo) currentItem).setTop(topRatio);
            ((StickerInfo) currentItem).setRotateAngle(activeRotate.getRotateAngle());
            ((StickerInfo) currentItem).setCenterxy(centerxys);
            ((StickerInfo) currentItem).setDisf(activeRotate.getDisf());
        }
    }

    private void refreshRotate() {
        if (activeRotate != null) {
            activeRotate.refresh();
        }
    }

    /**
     * Clears the list check, timeline marker and edit and delete buttons, with selectedId set back
     * to 0.
     */
    private void clearSelection() {
        selectedId = 0;
        thumbNailLines.setShowCurrentFalse();
        adapter.setChecked(-1);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    /**
     * Only a true argument is handled. If the host is actually playing, the playback UI starts;
     * otherwise a pending add is cancelled and the player paused.
     */
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            if (editorHost.isPlaying()) {
                startPlayback();
            } else {
                stopPendingAdd();
            }
        }
    }

    /**
     * Returns the sticker at the list adapter's selected index, or null when the list is empty or
     * nothing is selected.
     */
    private StickerInfo getSelectedSticker() {
        return !itemList.isEmpty() && ((StickerAdapter) adapter).getSelected() != -1 ?
                itemList.get(((StickerAdapter) adapter).getSelected()) : null;
    }

    @Override
    void addItem() {
        if (hasPreview) {
            clearPreview();
        }
        if (!this.timelineReady) {
            Log.e(logTag, "onBtnAddClick: recovering sticker data ...");
            pendingAdd = true;
            return;
        } else {
            pendingAdd = false;
        }
        isInEdit = true;
        PlaybackController player = editorHost;
        if (player != null && player.isPlaying()) {
            stopPendingAdd();
        }
        if (this.activeRotate != null) {
            thumbNailLines.invalidate();
            this.activeRotate.recycle();
            this.activeRotate = null;
        }
        CoverPanel.dismiss();
        // With no styles loaded, a reload starts. A toast appears when the network check returns
        // 0, a loading dialog otherwise.
        if (this.stickerDataAdapter.getItemCount() == 0) {
            pendingOpen = true;
            Context appctx = getContext();
            if (CoreUtils.checkNetworkInfo(appctx) == 0) {
                TimeUtils.showToast(appctx, R.string.please_check_network);
            } else {
                DialogUtils.showLoading(context, context.getString(R.string.isloading));
            }
            reloadStyles();
        } else {
            if (bDataPrepared) {
                if (this.toggleListener != null) {
                    this.toggleListener.onToggled(false);
                }
                int gotoProgress = this.editorHost.getCurrentPosition();
                if (!isTimeValid(gotoProgress, true)) {
                    hideMenu();
                    return;
                }
                if (this.isAutoAdd) {
                    this.isAutoAdd = false;
                    this.specialMenuLayout.setVisibility(View.VISIBLE);
                    this.subtitleAddLayout.setVisibility(View.GONE);
                }
                // startOffset cancels out, so the end is capped at getMaxTime() minus trimOffset.
                // Playhead 2000, duration 10010 and no trim give min(5010, 10000) = 5010; playhead
                // 8000 gives 10000.
                int startOffset = TimelineStore.getInstance().getMusicStartTime();
                int trimOffset = TimelineStore.getInstance().getMusicTrimTime();
                int relativeLimit = getMaxTime() - trimOffset - startOffset;
                bAdding = true;
                int limitedEnd = Math.min(gotoProgress + 3010, startOffset + relativeLimit);

                currentItem = new StickerInfo();
                ((StickerInfo) currentItem).setTimelineRange(gotoProgress, limitedEnd);
                ((StickerInfo) currentItem).setId(TimeUtils.newId());

                // The timeline gets an entry with empty text under the new id before any style is
                // chosen.
                thumbNailLines.addSubInfo(gotoProgress, limitedEnd, "", ((StickerInfo) currentItem).getId());
                this.stickerDataAdapter.clearChecked();
                this.stylePosition = -1;
                this.openEditor(false);
                // After 100 ms the sticker is rendered and its transform view hidden;
                // selectStyleAt makes the view visible again when a style is picked.
                thumbNailLines.postDelayed(() -> refreshAndHideRotate(), 100);
            } else {
                Log.e(logTag, "onBtnAddClick: bDataPrepared is " + bDataPrepared);
            }
            if (addLayout != null) {
                addLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The view is hidden only while the fragment's view is attached and the style adapter exists.
     */
    private void refreshAndHideRotate() {
        applyRotateToSticker();
        if (stickerDataAdapter != null && viewAttached) {
            View view = activeRotate;
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rejects times too close to the usable end, where the margin is a twentieth of getMaxTime
     * capped at 500 ms. Duration 10010 gives max 10000 and limit 9500, so 9600 fails; duration
     * 4010 gives max 4000, margin 200 and limit 3800. Negative times count as 0.
     */
    private boolean isTimeValid(int timeMs, boolean toastOnFailed) {
        int timeMax = getMaxTime();
        if (Math.max(timeMs, 0) > timeMax - Math.min(timeMax / 20, 500)) {
            if (toastOnFailed) {
                onToast(R.string.addsticker_video_between_failed);
            }
            return false;
        }
        return true;
    }

    /**
     * The usable end is 10 ms before the video duration.
     */
    private int getMaxTime() {
        return editorHost.getDuration() - 10;
    }

    @Override
    void exit() {
        previewStickerId = -1;
        stopPendingAdd();
        if (CommonStyleUtils.isSame(itemList, TimelineStore.getInstance().getStickerInfosAtCurrentTime()) && !hasChanges) {
            exitEditor(false);
            editorHost.onCancel();
        } else {
            showCancelDialog();
        }

    }

    /**
     * Blocks only while the add button shows the add label and the time fails isTimeValid; any
     * other label never blocks.
     */
    private boolean isAddBlocked(int timeMs) {
        String btnText = addButton.getText().toString().trim();
        String currentIcon = getString(R.string.add);
        return currentIcon.equals(btnText) && !isTimeValid(timeMs, false);
    }

    /**
     * Reads the duration and container size, loads stickers from the store, and sets up the
     * timeline, player listener and both recyclers. It then starts the data chain: a category
     * request whose result reaches updateSortList, which fetches styles for the checked category.
     * If either URL is missing, an error toast replaces the request.
     */
    private void initControllers() {
        bAdding = false;
        videoDuration = editorHost.getDuration();
        containerWidth = stickerContainer.getWidth();
        containerHeight = stickerContainer.getHeight();
        // loadStickers(true) also takes the copies that a cancel restores; it must run before the
        // list adapter is filled at the end of this method.
        loadStickers(true);
        currentTime = editorHost.getCurrentPosition();
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setEnableAnim(false);
        centerThumbLines();
        editorHost.addEditorListener(playerListener);
        editorHost.seekTo(currentTime);
        playerStateView.setOnClickListener(this::onPlayClick);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setup();
        sortAdapter.setOnItemClickListener((position, item) -> onSortItemClick(position, item));
        stickerRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        stickerDataAdapter = new StickerDataAdapter(context, Glide.with(this), !TextUtils.isEmpty(typeUrl));
        stickerRecycler.setAdapter(stickerDataAdapter);
        // Scrolling the style list beyond its ends moves the category selection to the next or
        // previous category.
        stickerRecycler.setListener(new ParallaxRecyclerView.ParallaxScrollListener() {
            @Override
            public void onScrolled(int dx) {
            }

            @Override
            public void onNext() {
                sortAdapter.selectNext();
            }

            @Override
            public void onPrevious() {
                sortAdapter.selectPrevious();
            }
        });

        stickerDataAdapter.setOnItemClickListener((position, item) -> onStyleClick(position, item));

        boolean result = hasItemAt(itemList, currentTime);

        // In insert mode with no sticker at the current time, isAutoAdd makes the next addItem
        // open the edit menu itself.
        if (isInsertMode && !result) {
            isAutoAdd = true;
        } else {
            specialMenuLayout.setVisibility(View.GONE);
            isInsertMode = false;
        }
        bDataPrepared = false;
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortViewModel.requestSort(typeUrl, "stickers");
        } else {
            dismissLoading();
            onToast(R.string.net_url_error);
        }
        // The style view model gets the data URL in every case; the actual fetch comes later from
        // reloadStyles or a category click.
        appDataViewModel.configure(dataUrl, "stickers");
        ((StickerAdapter) adapter).setStickers(itemList, -1);
        if (hasPlayer) {
            playerStateView.setVisibility(View.VISIBLE);
        }

    }

    private void centerThumbLines() {
        initThumbNail(CoreUtils.getMetrics().widthPixels / 2, thumbNailLines, videoDuration, subtitleScrollView);
    }

    /**
     * In add mode this finishes the new sticker, and while playing it pauses. Otherwise it starts
     * playback, first rewinding to 0 when within 300 ms of the end, as at position 9800 of 10000.
     */
    private void onPlayClick(View v) {
        if (bAdding) {
            addButton.setText(R.string.add_sticker);
            finishAddingSticker();
            thumbNailLines.invalidate();
        } else if (editorHost.isPlaying()) {
            stopPendingAdd();
        } else {
            if (Math.abs(editorHost.getCurrentPosition() - editorHost.getDuration()) < 300) {
                editorHost.seekTo(0);
            }
            selectedId = 0;

            startPlayback();
        }
    }

    /**
     * Choosing a category marks styles as not prepared and fetches that category; the result
     * arrives in onStyleDataLoaded.
     */
    private void onSortItemClick(int position, Object item) {
        bDataPrepared = false;
        appDataViewModel.fetch((String) item);
    }

    @Override
    void updatePosition(int timeMs, boolean smooth) {
        setThumbPosition(timeToPixel(timeMs));
        updateTime(timeMs, smooth);
    }

    private void setThumbPosition(int positionPx) {
        subtitleScrollView.scrollToX(positionPx, false);
    }

    /**
     * Tears down the editing session. A pending new sticker is finished when asked; then all
     * transform views are removed, the style adapter recycled, the player listener detached and
     * the style state reset. When a sticker callback is set, it returns at once and changes
     * nothing.
     */
    private void exitEditor(boolean finishAdding) {
        if (this.stickerCallback != null) {
            return;
        }
        hasChanges = false;

        if (bAdding) {
            if (finishAdding)
                finishAddingSticker();
        } else {
            if (this.activeRotate != null) {
                this.activeRotate.recycle();
                this.activeRotate = null;
            }
        }
        // A transform view whose sticker never reached itemList also has its timeline entry
        // removed.
        if (activeRotate != null && findStickerById(activeRotate.getId()) == null) {
            thumbNailLines.removeSubInfo(activeRotate.getId());
        }
        thumbNailLines.invalidate();
        this.stickerContainer.removeAllViews();
        if (stickerDataAdapter != null) {
            stickerDataAdapter.recycle();
        }
        editorHost.removeEditorListener(playerListener);
        // With timelineReady cleared, later scroll events are ignored and add requests are
        // deferred.
        timelineReady = false;
        this.selectedCategory = null;
        this.stylePosition = 0;

        if (adHelper != null) {
            adHelper.onEditFinished();
        }
    }

    /**
     * Maps timeline touches to the player. Each time is clamped to 0..duration before seeking, so
     * a progress of -40 becomes 0.
     */
    private TimelineTouchListener thumbTouchListener = new TimelineTouchListener() {
        @Override
        public void onActionUp() {
            subtitleScrollView.endDrag();
            int actionUpTime = Math.max(0, Math.min(editorHost.getDuration(), subtitleScrollView.getProgress()));
            updateTime(actionUpTime);
            updateSelectionAt(actionUpTime);
        }

        @Override
        public void onActionDown() {
            // Touching the timeline while adding finishes the new sticker instead of seeking.
            if (bAdding) {
                addButton.setText(R.string.add_sticker);
                finishAddingSticker();
                updateSelectionControls();
            } else {
                editorHost.pause();
                setPlayIcon(R.drawable.vepub_edit_music_play);
                int progress = subtitleScrollView.getProgress();
                int time = Math.max(0, Math.min(editorHost.getDuration(), progress));
                editorHost.seekTo(time);
                updateTime(time);
                updateSelectionAt(time);
            }
        }

        @Override
        public void onActionMove() {
            int progress = subtitleScrollView.getProgress();
            int time = Math.max(0, Math.min(editorHost.getDuration(), progress));
            editorHost.seekTo(time);
            updateTime(time);
            updateSelectionAt(time);
        }
    };

    /**
     * A linear search using equals; an empty list returns false.
     */
    private boolean containsSticker(StickerInfo sticker, ArrayList<StickerInfo> list) {
        int size = list.size();
        boolean found = false;
        for (int i = 0; i < size; ++i) {
            if (list.get(i).equals(sticker)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Fetches styles for the category checked in the category list; the result arrives in
     * onStyleDataLoaded.
     */
    private void reloadStyles() {
        bDataPrepared = false;
        this.appDataViewModel.fetch(this.sortAdapter.getCheckedCategory());
    }

    @Override
    void selectSticker(int timeMs, TimeRange item) {
        selectSticker(timeMs, (StickerInfo) item);
    }

    /**
     * The two actions match those tested in the receiver. A filter is always returned, so the
     * receiver is always registered.
     */
    IntentFilter createFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Sticker_download_success");
        intentFilter.addAction("at least 1 downloading");
        return intentFilter;
    }

    /**
     * Packs the arguments; of these keys, only the two URLs are read in this class, in onCreate.
     */
    public static StickerFragment newInstance(String typeUrl, String dataUrl, boolean hideMenu, boolean hideActions) {
        StickerFragment stickerFragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUrl);
        args.putString("param_data_url", dataUrl);
        args.putBoolean("param_gone_bottom_menu", hideMenu);
        args.putBoolean("Small_function", hideActions);
        stickerFragment.setArguments(args);
        return stickerFragment;
    }

    /**
     * Tapping a transform view pauses the player and opens the editor for the sticker with that
     * view's id; unknown ids are ignored.
     */
    private void onRotateClick(SinglePointRotate view) {
        PlaybackController player = this.editorHost;
        if (player != null) {
            player.pause();
        }
        int viewId = view.getId();
        StickerInfo tmp = getStickerById(viewId);
        if (tmp != null) {
            thumbNailLines.selectSubInfo(viewId);
            currentItem = tmp;
            openEditor(true);
        }
    }

    private StickerInfo getStickerById(int id) {
        int index = indexOfSticker(id);
        if (index != -1) {
            return itemList.get(index);
        }
        return null;
    }

    /**
     * Looks up the recyclers and menus and shows either the side buttons or the play button. It
     * also creates the sticker list adapter, feeds the timeline its scene list and shows the total
     * duration.
     */
    private void initView() {
        sortRecycler = (RecyclerView) $(R.id.sticker_sort);
        stickerRecycler = (ParallaxRecyclerView) $(R.id.sticker_data);
        tmpBarLayout = (LinearLayout) $(R.id.tmpBar);
        specialMenuLayout = $(R.id.special_menu_layout);
        if (hideSideButtons) {
            $(R.id.btnLeft).setVisibility(View.GONE);
            $(R.id.btnRight).setVisibility(View.GONE);
        } else {
            $(R.id.llPlay).setVisibility(View.GONE);

        }
        $(R.id.ivAddStickerSure).setOnClickListener(this::onConfirmClick);
        $(R.id.ivAddStickerCancel).setOnClickListener(this::onCancelClick);
        editButton.setText(R.string.edit);
        setPlayIcon(R.drawable.vepub_edit_music_play);

        adapter = new StickerAdapter(getContext(), Glide.with(this));
        adapter.setOnItemClickListener((ValueListener<StickerInfo>) (position, item) -> onStickerItemClick(position, item));
        recyclerView.setAdapter(adapter);
        thumbNailLines.setSceneList(selectionListener.getSceneList());
        if (hasPlayer) {
            thumbNailLines.enableSingleFrame();
        }
        totalDurationText.setText(TimeFormatUtils.formatTime(editorHost.getDuration(), true, true));
        fastStartButton.setOnClickListener(this::onSeekStartClick);
        fastEndButton.setOnClickListener(this::onSeekEndClick);

    }

    /**
     * Moves the timeline to 50 ms before the end, which is 9950 for a 10000 ms video.
     */
    private void onSeekEndClick(View view) {
        pausePlayer();
        setThumbPosition(timeToPixel(videoDuration - 50));
        updateTime(videoDuration - 50);
    }

    /**
     * Moves the timeline to 50 ms after the start.
     */
    private void onSeekStartClick(View view) {
        pausePlayer();
        setThumbPosition(timeToPixel(50L));
        updateTime(50);
    }

    /**
     * Tapping a list row pauses playback and drops any preview. It then selects that sticker at
     * the current time and hands it to selectStickerAt as the explicit candidate.
     */
    private void onStickerItemClick(int position, StickerInfo item) {
        if (editorHost.isPlaying()) {
            pausePlayer();
        }
        if (hasPreview) {
            clearPreview();
        }
        selectedId = -1;
        int timeMs = editorHost.getCurrentPosition();
        updateSelectedSticker(timeMs, indexOfSticker(item.getId()));
        selectStickerAt(timeMs, item);
    }

    /**
     * Ends add mode. The new sticker is committed into itemList, its timeline range and label
     * updated and its transform view recycled, and the timeline moves to the sticker's end.
     * Nothing happens without a current sticker.
     */
    private void finishAddingSticker() {
        if (currentItem == null) {
            return;
        }
        bAdding = false;
        stopPendingAdd();
        commitEditing(false);
        int showCurrent = ((StickerInfo) currentItem).getEnd();
        thumbNailLines.updateSubInfo(((StickerInfo) currentItem).getId(),
                ((StickerInfo) currentItem).getStart(),
                showCurrent);

        if (activeRotate != null) {
            // If the view's sticker is not in itemList, its timeline entry is removed instead of
            // being labelled.
            boolean tmp = findStickerById(activeRotate.getId()) != null;
            if (tmp) {
                thumbNailLines.setSubInfoText(((StickerInfo) currentItem).getId(),
                        ((StickerInfo) currentItem).getText());
            } else {
                thumbNailLines.removeSubInfo(activeRotate.getId());
                thumbNailLines.invalidate();
            }
            activeRotate.recycle();
            activeRotate = null;
        }
        updateTimeline(showCurrent);
    }

    private void initHandler() {
        // The callback returns false, so Handler's own handleMessage also runs, and the base
        // Handler does nothing there.
        handler = new Handler(mMSG -> handleMessage(mMSG));
    }

    /**
     * The cancel button only closes the dialog; the confirm button reverts all changes through
     * discardChanges.
     */
    private void showCancelDialog() {
        DialogUtils.createAlertDialog(getActivity(), context.getString(R.string.dialog_tips)
                , context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), (dialog, which) -> {
                }, context.getString(R.string.sure),
                (dialog, which) -> {
                    discardChanges(dialog, which);
                }, false, null).show();
    }

    private void onStyleClick(int position, Object item) {
        selectStyleAt(position);

    }

    /**
     * Removes the rendered objects of every working sticker, then reloads the list from the store
     * while keeping the saved copies. The copies are re-rendered and written back to the store,
     * and the editor exits.
     */
    private void discardChanges(DialogInterface dialog, int which) {
        for (int i = 0; i < itemList.size(); i++) {
            StickerInfo sticker = itemList.get(i);
            sticker.removeListLiteObject(editorHost.getEditorVideo());
            sticker.recycle();
        }
        loadStickers(false);
        for (int i = 0; i < secondaryList.size(); i++) {
            StickerInfo sticker = secondaryList.get(i);
            renderSticker(sticker);
        }
        TimelineStore.getInstance().setStickerInfos(secondaryList);
        if (stickerCallback != null) {
            stickerCallback.onPositionChanged(1);
        }

        exitEditor(false);
        dialog.dismiss();
        editorHost.onCancel();
    }

    /**
     * Marks styles as prepared and records the category of the first loaded style. Three messages
     * are queued in order: the style list, a list refresh and a style adapter refresh. A
     * still-queued style list is dropped first, so only the newest is applied. Nothing is queued
     * while the view is detached, but the loading dialog closes either way.
     */
    private void onStyleDataLoaded(Object data) {
        List<StyleInfo> styles = (List<StyleInfo>) data;
        bDataPrepared = true;
        if (styles != null && styles.size() > 0) {
            lastCategory = dataCategory = styles.get(0).category;
        }
        if (handler != null && viewAttached) {
            handler.removeMessages(msgStyleList);
            handler.obtainMessage(msgStyleList, styles).sendToTarget();
            handler.sendEmptyMessage(msgNotifyChanged);
            handler.obtainMessage(msgRefreshData).sendToTarget();
        }
        DialogUtils.cancelLoading();
    }

    /**
     * Shows the edit menu unless this is a preview and optionally binds the transform view.
     * Outside add mode it checks the sticker's style in the style list; with no current sticker,
     * the check is cleared.
     */
    private void openEditor(boolean isBind) {
        if (editorHost != null && !hasPreview) {
            editorHost.pause();
        }
        if (!hasPreview) {
            specialMenuLayout.setVisibility(View.VISIBLE);
            subtitleAddLayout.setVisibility(View.GONE);
            if (toggleListener != null) {
                toggleListener.onToggled(false);
            }
        }
        if (isBind) {
            bindRotateView();
            refreshRotate();
        }
        if (currentItem != null) {
            int position = stickerDataAdapter.findPositionById(((StickerInfo) currentItem).getStyleId());
            if (!isInEdit) {
                stickerDataAdapter.setSelected(position);
            }
        } else {
            stickerDataAdapter.setSelected(-1);
        }
    }

    @Override
    public void onRightClicked() {
        String currentIcon = context.getString(R.string.right);
        String btnText = addButton.getText().toString();
        if (currentIcon.equals(btnText)) {
            addItem();
        } else {
            stopPendingAdd();
            clearPreview();
            if (adapter.getChecked() >= 0) {
                if (bAdding) {
                    finishAddingSticker();
                }
                updateSelectionControls();
            }

            onSure();
            updateSelectionControls();
            editorHost.onSure();

        }
    }

    @Override
    void editItem() {
        if (hasPreview) {
            clearPreview();
        }
        hasPreview = false;
        bAdding = false;
        StickerInfo sticker = getSelectedSticker();
        if (sticker != null) {
            currentItem = sticker;
            selectedItem = sticker.copy();
        }
        if (currentItem != null) {
            String category = ((StickerInfo) currentItem).getCategory();
            if (!TextUtils.isEmpty(category)) {

                if (!category.equals(lastCategory) && !category.equals("custom_")) {
                    DialogUtils.showLoading(getContext(), getString(R.string.loading));
                    changLayoutState = true;
                    this.sortAdapter.setCheckedCategory(category);
                    this.appDataViewModel.fetch(category);
                } else {
                    openEditor(true);
                }
            }
        }
        if (addLayout != null) {
            addLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    void hideSpecialMenu() {
        if (isInsertMode && !hasChanges
                && CommonStyleUtils.isSame(itemList, TimelineStore.getInstance().getStickerInfosAtCurrentTime())
        ) {
            this.exitEditor(false);
            editorHost.onCancel();
        } else {
            if (currentItem != null) {
                ((StickerInfo) currentItem).removeListLiteObject(selectionListener.getEditorVideo());
            }
            if (activeRotate != null) {
                if (findStickerById(activeRotate.getId()) == null) {
                    thumbNailLines.removeSubInfo(activeRotate.getId());
                }
                activeRotate.recycle();
                activeRotate = null;
                stickerContainer.removeAllViews();
            }
            hideMenu();
            if (bAdding) {
                thumbNailLines.setShowCurrentFalse();
                if (currentItem != null) {
                    thumbNailLines.removeSubInfo(((StickerInfo) currentItem).getId());
                }
                selectedId = -1;
                updateSelectionAt(editorHost.getCurrentPosition());
            } else if (selectedItem != null) {
                updateSticker((StickerInfo) selectedItem);
            }
            selectionListener.getEditor().refresh();
            if (stickerDataAdapter != null) {
                stickerDataAdapter.restoreChecked();
            }
            bAdding = false;
        }
    }

    /**
     * Resets to no selection: no current sticker, edit and delete disabled, the add label restored
     * and no list row checked.
     */
    void updateSelectionControls() {
        thumbNailLines.setShowCurrentFalse();

        currentItem = null;
        selectedId = 0;
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        addButton.setText(R.string.add_sticker);
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        tmpBarLayout.setVisibility(View.VISIBLE);
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        ((StickerAdapter) adapter).setStickers(itemList, -1);
    }

    /**
     * The bottom bar returns only when the edit menu was actually visible.
     */
    private void hideMenu() {
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            specialMenuLayout.setVisibility(View.GONE);
            showBottomBar();
        }
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
    }

    /**
     * Skipped before any style is loaded and for custom stickers, which have no row in the style
     * list.
     */
    private void selectStyleOf(StickerInfo item) {
        if (this.stickerDataAdapter.getItemCount() > 0 && !TextUtils.equals(item.getCategory(), "custom_")) {
            stickerDataAdapter.setSelected(stickerDataAdapter.findPositionById(item.getStyleId()));
        }
    }

    /**
     * Saves the edited sticker only if its style is known and downloaded; while downloads run, it
     * only shows a toast. isWaitNext and skipNextSelect are set in every case, so the next
     * selection pass follows the list check.
     */
    private void onConfirmClick(View view) {
        isWaitNext = true;
        skipNextSelect = true;
        if (bDowning) {
            DialogUtils.showToast(getContext(), R.string.isloading);
        } else {
            if (currentItem != null) {
                int currentStyle = ((StickerInfo) currentItem).getStyleId();
                selectedId = ((StickerInfo) currentItem).getId();
                StyleInfo styleInfo = StickerStyleManager.getInstance().getStyle(currentStyle, null);
                if (styleInfo != null && styleInfo.isdownloaded) {
                    DialogUtils.cancelLoading();
                    saveSticker();

                    if (editorHost.isPlaying()) {
                        thumbNailLines.setHideCurrent();
                    }
                    if (addLayout != null) {
                        addLayout.setVisibility(View.VISIBLE);
                    }
                    isInEdit = false;
                } else {
                    Toast.makeText(requireActivity(),
                            getString(R.string.null_stickers),
                            Toast.LENGTH_SHORT).show();
                    Log.e(logTag, "onSaveListener : error " + styleInfo);
                }
            } else {
                Log.e(logTag, "onSaveListener is null ");
            }
            copyButton.setEnabled(true);
        }
    }

    /**
     * Cancel leaves add mode and shows the add layout again after the edit menu is dismissed.
     */
    private void onCancelClick(View view) {
        isWaitNext = true;

        hideSpecialMenu();
        if (addLayout != null) {
            addLayout.setVisibility(View.VISIBLE);
        }
        isInEdit = false;
    }

    private void showBottomBar() {
        if (subtitleAddLayout.getVisibility() != View.VISIBLE) {
            subtitleAddLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (activeRotate != null) {
            activeRotate.pause();
        }
        showPlayIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRotate();
    }

    void updateTimeline(int timeMs) {
        updateSelectionAt(timeMs);
        updatePosition(timeMs, false);
    }

    /**
     * A null sticker disables edit and delete and hides the timeline marker.
     */
    private void updateButtonState(StickerInfo sticker) {
        if (sticker != null) {
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
            thumbNailLines.selectSubInfo(sticker.getId());
        } else {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            thumbNailLines.setShowCurrentFalse();
        }
    }

    /**
     * Rebuilds the timeline from the list, one entry per sticker, in list order.
     */
    private void updateThumbnailList(List<StickerInfo> list) {
        ArrayList<SubInfo> subInfos = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            subInfos.add(new SubInfo(list.get(i)));
        }
        thumbNailLines.setSubInfos(subInfos);
    }

    /**
     * Fills the timeline and shows the drag guide only while the guide state allows it; in insert
     * mode the guide is just marked as shown. It then marks the timeline ready, runs a selection
     * pass and replays an add requested earlier.
     */
    private void showStickerTimeline() {
        updateThumbnailList(itemList);
        if (currentItem != null) {
            thumbNailLines.selectSubInfo(((StickerInfo) currentItem).getId());
        }
        if (PreviewController.shouldShowGuide() && !isInsertMode) {
            CoverPanel.show(thumbNailLines, true, true, 120, true, thumbNailLines.getpadding(), () -> PreviewController.markGuideShown(), R.string.drag_thumb_for_insert_sticker, 0.5);
        } else if (isInsertMode) {
            PreviewController.markGuideShown();
        }
        timelineReady = true;
        updateSelectionAt(currentTime);
        if (pendingAdd) {
            addItem();
        }
    }

    /**
     * Keeps the sticker with selectedId selected as long as it still covers the time.
     */
    private void updateSelectionAt(int timeMs) {
        updateSelectedSticker(timeMs, indexOfSticker(selectedId));
    }

    private TimelineScrollListener thumbScrollListener = new TimelineScrollListener() {
        // Before the first scroll step the player position is used, and after it the scroll view's
        // progress.
        private int getPlayerPosition() {
            return thumbMode ? subtitleScrollView.getProgress() : editorHost.getCurrentPosition();
        }

        @Override
        public void onScrollBegin(View view, int scrollX, int scrollY, boolean fromUser) {
            if (timelineReady) {
                int time = getPlayerPosition();
                time = Math.max(0, Math.min(editorHost.getDuration(), time));
                // Seeks only for scrolls not made by the user, or for touch scrolls while paused,
                // and never during a range drag.
                if ((!fromUser || (thumbNailLines.isTouching() && !editorHost.isPlaying()))
                        && !isModifyTime) {
                    editorHost.seekTo(time);
                    updateTime(time);
                    updateSelectionAt(time);
                }
            }
        }

        @Override
        public void onScrollProgress(View view, int scrollX, int scrollY, boolean fromUser) {
            int time = getPlayerPosition();
            time = Math.max(0, Math.min(editorHost.getDuration(), time));
            if (timelineReady && !isModifyTime) {
                // User scrolls seek only while the middle thumb is pressed and the player is
                // paused; the time label updates in any case.
                if (!fromUser || (thumbNailLines.getPressedThumb() == 0 && !editorHost.isPlaying())) {
                    editorHost.seekTo(time);
                    updateSelectionAt(time);
                }
                updateTime(time);
            }
            if (!thumbMode) {
                thumbMode = true;
            }
        }

        @Override
        public void onScrollEnd(View view, int scrollX, int scrollY, boolean fromUser) {
            int time = getPlayerPosition();
            time = Math.max(0, Math.min(editorHost.getDuration(), time));
            if (timelineReady) {
                if (!isModifyTime && (!fromUser
                        || (thumbNailLines.getPressedThumb() == 0 && !editorHost.isPlaying()))) {
                    stopPendingAdd();
                    editorHost.seekTo(time);
                    updateSelectionAt(time);
                }
                updateTime(time);
            }
        }
    };

    private EditorHost.EditorListener playerListener = new EditorHost.EditorListener() {
        @Override
        public void onPrepared() {
            EditorHost host = editorHost;
            if (host != null) {
                host.refresh();
            }
            // If the player prepares before the timeline is set up, the selection and timeline are
            // initialised here.
            if (!timelineReady) {
                resetSelection();
            }
        }

        @Override
        public void onProgress(int currentPosition, int totalDuration) {
            updateTimeline(currentPosition);
        }

        @Override
        public void onCompleted() {
            resetTimelineView();
            if (bAdding) {
                addButton.setText(R.string.add_sticker);
                finishAddingSticker();
                updateSelectionControls();
            }
        }
    };

    /**
     * Places the time label and thumb at the end of the video and shows the play icon.
     */
    private void resetTimelineView() {
        updateTime(videoDuration);
        setThumbPosition((int) thumbNailLines.getThumbWidth());
        playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void setPlayIcon(@DrawableRes int res) {
        if (playerStateView != null) {
            playerStateView.setImageResource(res);
        }
    }

    /**
     * Starting playback clears the selection unless a sticker is being added.
     */
    private void startPlayback() {
        if (!bAdding && currentItem != null) {
            addButton.setText(R.string.add_sticker);
            updateSelectionControls();
        }
        startPlayer();
        ((StickerAdapter) adapter).setStickers(itemList, adapter.getChecked());
    }

    private void pausePlayer() {
        editorHost.pause();
        showPlayIcon();
    }

    private void resetSelection() {
        selectedId = -1;
        updatePosition(currentTime, false);
        showStickerTimeline();
    }

    private void startPlayer() {
        editorHost.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
    }

    /**
     * itemList holds the store's own objects with their change flags reset. On the first call,
     * copies are also kept in secondaryList for a later cancel.
     */
    private void loadStickers(boolean isFirstTime) {
        itemList.clear();
        if (isFirstTime) {
            secondaryList.clear();
        }
        for (StickerInfo model : TimelineStore.getInstance().getStickerInfos()) {
            model.resetChanged();
            itemList.add(model);
            if (isFirstTime)
                secondaryList.add(model.copy());
        }
    }

    /**
     * Synchronized on the fragment; callers treat a negative result as an id missing from
     * itemList.
     */
    private synchronized int indexOfSticker(int id) {
        return TimeUtils.indexOfId(itemList, id);
    }

    /**
     * Builds the transform view from the sticker and its style. It falls back to the style's hint
     * when the sticker has no text and to the default color when the color is -1. The center is
     * scaled from stored fractions, so (0.5,0.25) in 1080×1920 gives (540,480). The view takes the
     * sticker's id so bindRotateView can find it, and an unknown style returns null.
     */
    private SinglePointRotate createRotateView(StickerInfo item) {
        StyleInfo styleInfo = StickerStyleManager.getInstance().getStyle(item.getStyleId(), null);
        if (styleInfo == null) {
            Log.e(logTag, "initItemWord: styleInfo is null");
            return null;
        } else {
            String rotateTxt = TextUtils.isEmpty(item.getText()) ? styleInfo.getHint() : item.getText();
            int rotateTxtColor = item.getTextColor() == -1 ? styleInfo.getTextDefaultColor() : item.getTextColor();
            // Only the first frame supplies the border image; styles without frames get none.
            String strBorderPath = styleInfo.frameArray.size() > 0 ? styleInfo.frameArray.valueAt(0).path : null;
            int centerx = (int) (item.getCenterxy()[0] * containerWidth);
            int centery = (int) (item.getCenterxy()[1] * containerHeight);
            SinglePointRotate view = new SinglePointRotate(this.stickerContainer.getContext(),
                    item.getRotateAngle(), rotateTxt, rotateTxtColor,
                    item.getTtfLocalPath(), item.getDisf(), new Point(containerWidth, containerHeight),
                    new Point(centerx, centery), item.getTextSize()
                    , item.getShadowColor(), styleInfo, strBorderPath);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            // A hardware layer is used for drawing, with an antialiased black paint.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            view.setOnClickListener((SinglePointRotate.OnRotateClickListener) rotate -> onRotateClick(rotate));
            Double width = containerWidth * item.getLeft();
            Double height = containerHeight * item.getTop();
            width.intValue();
            height.intValue();
            view.setId(item.getId());
            // The view covers the whole container, so its own drawing places the sticker.
            view.layout(0, 0, containerWidth, containerHeight);
            return view;
        }
    }

    /**
     * Maps a size clamped to 16..35 linearly onto a scale of 0.2..2.8. 16 gives 0.2, 35 gives 2.8,
     * and 20 gives 2.6*4/19+0.2, about 0.747.
     */
    private float sizeToDisf(int size) {
        return 2.6f * (Math.min(35, Math.max(16, size)) - 16f) / 19f + 0.2f;
    }

    /**
     * Returns the index that was removed, or a negative index when the id is absent.
     */
    private int removeStickerById(int id) {
        final int idx = indexOfSticker(id);
        if (idx > -1 && idx <= itemList.size() - 1) {
            itemList.remove(idx);
        }
        return idx;
    }

    private StickerInfo findStickerById(int id) {
        for (StickerInfo stickerInfo : itemList) {
            if (stickerInfo.getId() == id) {
                return stickerInfo;
            }
        }
        return null;
    }

    /**
     * Removes the sticker from the timeline and list and hides the edit menu. It also clears the
     * current sticker, the transform view reference and the candidate.
     */
    private void deleteStickerById(int id) {
        thumbNailLines.removeSubInfo(id);
        thumbNailLines.invalidate();
        editorHost.getEditor().refresh();
        removeStickerById(id);

        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            specialMenuLayout.setVisibility(View.GONE);
        }
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        currentItem = null;
        activeRotate = null;
        candidateSticker = null;
        ((StickerAdapter) adapter).setStickers(itemList, -1);
    }

    /**
     * Re-exports a sticker into the editor video at the container's current size, removing its old
     * objects first so it is not drawn twice. The preview aspect is width over height: 1080/1920 =
     * 0.5625.
     */
    private void renderSticker(StickerInfo sticker) {
        if (sticker == null) {
            return;
        }
        int width = stickerContainer.getWidth();
        int height = stickerContainer.getHeight();
        float parentWidth = width;
        float parentHeight = height;
        sticker.setPreviewAsp(parentWidth / (0.0f + parentHeight));
        sticker.setParent(parentWidth, parentHeight);
        VirtualVideo video = editorHost.getEditorVideo();
        sticker.removeListLiteObject(video);
        new StickerExportHandler(context, sticker, width, height).export(video);
    }

    /**
     * Commits the edited sticker and removes its transform view. It records an add in add mode,
     * and otherwise a replacement of the copy taken in editItem. With no view or no sticker, it
     * behaves as a cancel.
     */
    private void saveSticker() {
        if (activeRotate == null || currentItem == null) {
            hideSpecialMenu();
            return;
        }

        stopPendingAdd();
        syncRotateToSticker();
        commitEditing(false);
        hideMenu();
        if (activeRotate != null) {
            stickerContainer.removeView(activeRotate);
            activeRotate.recycle();
            activeRotate = null;
        }
        if (activeRotate != null) {
            activeRotate.setControl(false);
        }
        if (bAdding) {
            EditHistory.getInstance(getContext()).addStickerOp((StickerInfo) currentItem);
        } else {
            EditHistory.getInstance(getContext()).replaceSticker(((StickerInfo) currentItem), (StickerInfo) selectedItem);
        }

        bAdding = false;
        thumbNailLines.updateSubInfo(((StickerInfo) currentItem).getId(),
                ((StickerInfo) currentItem).getStart(),
                ((StickerInfo) currentItem).getEnd());
        if (activeRotate != null) {
            boolean isChanged = findStickerById(activeRotate.getId()) != null;
            if (isChanged) {
                thumbNailLines.setSubInfoText(((StickerInfo) currentItem).getId(),
                        ((StickerInfo) currentItem).getText());
            } else {
                thumbNailLines.removeSubInfo(activeRotate.getId());
                thumbNailLines.invalidate();
            }
            activeRotate.recycle();
            activeRotate = null;
        }
        // The timeline and selection follow the player's current position after saving.
        updateTimeline(editorHost.getCurrentPosition());
    }


    /**
     * Saves like confirm does, but without the download guard, the toast or the selection flags.
     */
    private void onCopyClick(View v) {

        if (currentItem != null) {
            int style = ((StickerInfo) currentItem).getStyleId();
            StyleInfo info = StickerStyleManager.getInstance().getStyle(style, null);
            if (info != null && info.isdownloaded) {
                DialogUtils.cancelLoading();
                saveSticker();
                if (this.editorHost.isPlaying()) {
                    this.thumbNailLines.setHideCurrent();
                }
            } else {
                Log.e(logTag, "onSaveListener : error " + info);
            }
        } else {
            Log.e(logTag, "onSaveListener is null ");
        }

    }

    private void applyCurrentStyle() {
        selectStyleAt(stickerDataAdapter.getSelected());
    }

    /**
     * Fills the category list and, when it has entries, fetches the styles of the checked
     * category.
     */
    private void updateSortList(ArrayList<ISortApi> items) {
        sortAdapter.addAll(items, 0);
        if (items != null && items.size() > 0) {
            reloadStyles();
        }
    }


    /**
     * Exits the editor, finishing any new sticker, then decides whether to store itemList. Two
     * unchanged stickers are not written; an emptied list or one with a new sticker is. The edit
     * history receives the list in every case.
     */
    private void onSure() {
        boolean bool = true;
        this.exitEditor(true);
        ArrayList<StickerInfo> list = TimelineStore.getInstance().getStickerInfos();
        if (list != null) {
            int size = list.size();
            int count = itemList.size();
            // an unchanged, non-empty list is not stored again
            if (count == size) {
                boolean allContained = true;
                for (int i = 0; i < count; i++) {
                    if (!this.containsSticker(itemList.get(i), list)) {
                        allContained = false;
                        break;
                    }
                }
                if (allContained && count > 0) {
                    bool = false;
                }
            }
        }
        if (bool) {
            TimelineStore.getInstance().setStickerInfos(itemList);
        }
        EditHistory.getInstance(getContext()).setStickers((ArrayList) itemList);
    }

    /**
     * Scales time by timeline pixels per millisecond: 2500 ms on a 2000 px strip for a 10000 ms
     * video gives 500 px.
     */
    private int timeToPixel(long timeMs) {
        return (int) (timeMs * (this.thumbNailLines.getThumbWidth() / videoDuration));
    }

    private boolean handleMessage(Message mMSG) {
        switch (mMSG.what) {
            case msgSeekCurrent:
                selectStickerAt(editorHost.getCurrentPosition(), null);
                break;
            case msgRefreshData:
                if (viewAttached) {
                    if (stickerDataAdapter != null)
                        stickerDataAdapter.refresh();
                }
                break;
            case msgStyleList: {
                if (stickerDataAdapter != null) {
                    ArrayList<StyleInfo> list = (ArrayList<StyleInfo>) mMSG.obj;
                    if (null != list && list.size() > 0) {
                        // dataCategory was just set to this list's category. A list for a
                        // different category than the last applied style replaces the data and
                        // scrolls to the top; the same category updates in place and keeps the
                        // chosen position.
                        if (!TextUtils.isEmpty(selectedCategory)
                                && !selectedCategory.equals(dataCategory)) {
                            stickerDataAdapter.replaceData(list);
                            stickerRecycler.scrollToPosition(0);
                        } else {
                            stickerDataAdapter.updateData(list, stylePosition);
                            stickerRecycler.scrollToPosition(stylePosition);
                        }
                        // A deferred edit checks the sticker's style, opens the editor, and
                        // applies the checked style again 100 ms later.
                        if (changLayoutState) {
                            selectStyleAt(stickerDataAdapter.findPositionById(((StickerInfo) currentItem).getStyleId()));
                            openEditor(true);
                            thumbNailLines.postDelayed(this::applyCurrentStyle, 100);
                            changLayoutState = false;
                        }
                    }

                    // A deferred add runs once styles exist, and the add layout stays hidden.
                    if (pendingOpen) {
                        addItem();
                        if (addLayout != null) {
                            addLayout.setVisibility(View.INVISIBLE);
                        }
                        pendingOpen = false;
                    }
                }
                break;
            }
            case msgNotifyChanged:
                if (viewAttached) {
                    RecyclerView.Adapter rvAdapter = adapter;
                    if (rvAdapter != null)
                        rvAdapter.notifyDataSetChanged();
                }
                break;
        }
        return false;
    }

    private void dismissLoading() {
        if (viewAttached) {
            bDataPrepared = false;
            DialogUtils.cancelLoading();
        }
    }

    /**
     * Ignored while the view is detached. The downloading extra defaults to true and the position
     * to -1, which onDownloadSuccess ignores.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (viewAttached) {
                if (TextUtils.equals(action, "at least 1 downloading")) {
                    setDownloading(intent.getBooleanExtra("item_is_downloading", true));
                } else if (TextUtils.equals("Sticker_download_success", action)) {
                    StyleInfo info = (StyleInfo) intent.getSerializableExtra("_group_item");
                    int position = intent.getIntExtra("downloaded_item_position", -1);
                    onDownloadSuccess(position, info);
                }
            }
        }
    };

    private void unregisterDownloadReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
        timelineReady = false;
        if (stickerDataAdapter != null) {
            stickerDataAdapter.recycle();
            stickerDataAdapter = null;
        }
        if (thumbNailLines != null) {
            thumbNailLines.releaseResources(true);
            thumbNailLines.releaseResources(true);
            thumbNailLines.setSubtitleThumbNailListener(null);
        }
        handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterDownloadReceiver();
        subtitleScrollView.removeScrollListener(thumbScrollListener);
        subtitleScrollView.setViewTouchListener(null);
    }

}
