/*
 * Drives an editor panel that chooses and tunes the entry, exit and looping animations of one
 * sticker. Category tabs are fetched from the two argument URLs and relabelled in, out and repeat
 * with types 1, 2 and 3, and each category is a ViewPager2 page of animation items. Picking an
 * item, or receiving a custom paint, copies and registers the animation and stores it in the in,
 * out or group slot for its type. commitAnim then writes all three slots back to the sticker and
 * loops a preview range on the host. A double-headed drag bar sets in and out durations and a seek
 * bar sets the loop cycle, and both commit on release.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AnimPaintUtils;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.PaintCallback;
import com.tradplus.ads.AnimInfoListener;
import com.pelvovik.model.SortModelEx;
import com.alvaza.base.lib.ui.ExtTextView;

import java.util.ArrayList;

public class StickerAnimFragment extends BaseFragment implements PaintCallback {
    /**
     * Column span handed to the page adapter: 4 in the pad layout and 1 in the phone layout.
     */
    private int pageSpan;
    private boolean phoneLayout;
    private EditorHost editorHost;
    private CustomLoadingView loadingView;
    private RecyclerView sortList;
    private ViewPager2 viewPager;
    private EditDataPageAdapter pageAdapter;
    private SortAdapter sortAdapter;
    /**
     * Category list shared with both adapters; each load clears and refills it in place, so the
     * adapters keep the same list reference.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private String typeUrl;
    private String dataUrl;
    private SortModelEx apiSortLoader;
    private StickerInfo stickerInfo;
    private DoubleHeadedDragBar timeBar;
    private ExtTextView timeText;
    private ExtSeekBar2 cycleSeekBar;
    /**
     * Index of the visible pager page, which is also the index of the selected category tab.
     */
    private int currentPage = 0;
    private String selectedId;
    /**
     * Index of the chosen item within the current page; 0 is the entry that clears the slot,
     * because applyAnimInfo stores null for it.
     */
    private int selectedIndex;
    /**
     * Slot being edited: 1 in, 2 out, 3 repeat (group), matching the types set on the loaded
     * categories.
     */
    private int animType;

    public StickerAnimFragment() {
    }

    public void setAnimListener(AnimInfoListener listener) {
        animListener = listener;
    }

    private AnimInfoListener animListener;

    /**
     * Makes the sticker's three animation slots the working state, and takes maxDuration from the
     * sticker duration via TimeUtils.toSeconds. The bars are only synced once the view exists
     * (timeBar non-null). A missing in or out slot hides that head of the drag bar.
     */
    public void setStickerInfo(StickerInfo stickerInfo) {
        this.stickerInfo = stickerInfo;
        if (null != stickerInfo) {
            inAnimInfo = stickerInfo.getInAnimInfo();
            outAnimInfo = this.stickerInfo.getOutAnimInfo();
            groupAnimInfo = this.stickerInfo.getGroupAnimInfo();
            maxDuration = TimeUtils.toSeconds(stickerInfo.getDuration());
            if (timeBar != null) {
                timeBar.setMaxValue(maxDuration);
                timeBar.setMinValue(minValue);
                if (inAnimInfo == null) {
                    timeBar.setIsDrawLeft(false);
                } else {
                    timeBar.setLeftProgress(inAnimInfo.getAnimDuration());
                }
                if (outAnimInfo == null) {
                    timeBar.setIsDrawRight(false);
                } else {
                    timeBar.setRightProgress(outAnimInfo.getAnimDuration());
                }
                if (groupAnimInfo != null) {
                    // The cycle duration is scaled from 0..3 onto the seek bar range, so a cycle
                    // of 1.5 with a max of 100 gives progress 50.
                    cycleSeekBar.setProgress((int) (groupAnimInfo.getCycleDuration() / 3 * cycleSeekBar.getMax()));
                } else {
                    // Without a group animation the bar starts at one third of its range, the
                    // position of a cycle of 1 on the 0..3 scale (33 for a max of 100).
                    cycleSeekBar.setProgress((int) (cycleSeekBar.getMax() * .3333333433f));
                }
            }
        }
    }

    private boolean phoneOrPad;
    private boolean paramHinted;

    /**
     * Hides the panel and, in the phone layout, reselects the sticker on the host. Dropping the
     * sticker reference makes later calls to onPaintResult, applyCurrentAnim and
     * updateControlsVisibility do nothing until a sticker is set again.
     */
    @Override
    public int onBackPressed() {
        editorHost.setPanelVisible(false);
        if (null != stickerInfo && !phoneOrPad) {
            editorHost.selectById(stickerInfo.getId());
        }
        this.stickerInfo = null;

        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting Activity must implement EditorHost, or this cast throws ClassCastException.
        this.editorHost = (EditorHost) context;
        if (null != getArguments()) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    /**
     * The first argument is stored as "type_url" and the second as "data_url". loadSortList only
     * fetches when both are non-empty.
     */
    public static StickerAnimFragment newInstance(String dataUrl, String url) {
        StickerAnimFragment fragment = new StickerAnimFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", dataUrl);
        bundle.putString("data_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A pad configuration picks the pad layout with four-column pages; otherwise the phone
        // layout uses one column.
        phoneOrPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (phoneOrPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_sticker_anim, container, false);
            phoneLayout = false;
            pageSpan = 4;
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_sticker_anim, container, false);
            phoneLayout = true;
            pageSpan = 1;
        }
        // The confirm button runs the same close logic as the back key.
        $(R.id.btnSure).setOnClickListener((v) -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_sticker_anim);
        initView();
        // Must run after initView, because it uses sortList and loadingView.
        loadSortList();
        return rootView;
    }

    /**
     * Lower bound of the drag bar; applyAnimInfo treats a head at or below it as unset and uses a
     * duration of 1 instead.
     */
    private final float minValue = .1f;
    /**
     * Upper bound of the drag bar until setStickerInfo replaces it with the sticker's length.
     */
    private float maxDuration = 10f;

    private void initView() {
        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (null != apiSortLoader) {
                    apiSortLoader.getApiSort();
                    return true;
                }
                return false;
            }
        });
        sortList = $(R.id.rv_sort);
        viewPager = $(R.id.viewpager);
        timeBar = $(R.id.dbar_time);
        timeText = $(R.id.tvTime);
        timeBar.setPoint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_right),
                20);
        timeBar.setMinValue(minValue);
        timeBar.setMaxValue(maxDuration);
        if (inAnimInfo == null) {
            timeBar.setIsDrawLeft(false);
        } else {
            timeBar.setLeftProgress(inAnimInfo.getAnimDuration());
        }
        if (outAnimInfo == null) {
            timeBar.setIsDrawRight(false);
        } else {
            timeBar.setRightProgress(outAnimInfo.getAnimDuration());
        }
        timeBar.addDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Remembers which head moved last, so onUp commits type 1 for the left head and type 2
            // for the right.
            boolean IsLeft = false;

            @Override
            public void onLeft(float leftProgress) {
                IsLeft = true;
                if (null != inAnimInfo) {
                    inAnimInfo.setAnimDuration(leftProgress);
                }
            }

            @Override
            public void onRight(float rightProgress) {
                IsLeft = false;
                if (null != outAnimInfo) {
                    outAnimInfo.setAnimDuration(rightProgress);
                }
            }

            @Override
            public void onDown() {
                editorHost.onVideoPause();
                // paramHinted makes saveStep run at most once per showing of the panel;
                // onHiddenChanged resets it.
                if (!paramHinted) {
                    paramHinted = true;
                    editorHost.getParamHandler().saveStep(context.getString(R.string.edit_menu_anim), 31);
                }
            }

            @Override
            public void onUp() {
                commitAnim(IsLeft ? 1 : 2);
            }
        });
        cycleSeekBar = $(R.id.bar_cycle_duration);
        // Proportion is 100 divided by the sticker length in seconds, so 5000 ms gives 20.
        // stickerInfo must already be set here.
        cycleSeekBar.setProportion(100 / (stickerInfo.getDuration() / 1000f));
        cycleSeekBar.setHideBackground(false);
        if (null != groupAnimInfo) {
            cycleSeekBar.setProgress((int) (groupAnimInfo.getCycleDuration() / 3 * cycleSeekBar.getMax()));
        } else {
            cycleSeekBar.setProgress((int) (cycleSeekBar.getMax() * .3333333433f));
        }
        cycleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (null == groupAnimInfo) {
                    return;
                }
                if (fromUser) {
                    // The seek bar range maps onto a cycle duration of 0..3
                    float d = (progress * 1f / cycleSeekBar.getMax()) * 3;
                    // A zero result is clamped to 0.01 so the cycle never becomes zero; progress
                    // 25 of max 100 gives 0.75.
                    groupAnimInfo.setCycleDuration(d > 0 ? d : 0.01f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release commits type 3, which previews the whole sticker.
                if (null != groupAnimInfo) {
                    commitAnim(3);
                }
            }
        });
    }

    /**
     * Animations that registered successfully; copyRegisteredAnim matches on code so a reused
     * animation is copied instead of registered again.
     */
    private final ArrayList<AnimInfo> usedAnims = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the category loader when the fragment is destroyed.
        if (null != apiSortLoader)
            apiSortLoader.recycle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each reshow the step hint is re-armed and the tabs and pages are re-synced to the
        // sticker's slots. The proportion is recomputed from the current sticker duration.
        if (!hidden) {
            paramHinted = false;
            syncSelection();
            if (stickerInfo != null) {
                cycleSeekBar.setProportion(100 / (stickerInfo.getDuration() / 1000f));
                editorHost.selectById(stickerInfo.getId());
            }
        }
    }

    private void loadSortList() {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortList.setAdapter(sortAdapter);
        // A tab tap moves the pager and updates the controls through onSortSelected.
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (position, currentId) -> onSortSelected(position, currentId));
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            apiSortLoader = new SortModelEx(getContext(), typeUrl, dataUrl, "ani_sticker", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> response) {
                    sortItems.clear();
                    sortItems.addAll(response);
                    // The server names "in", "out" and "repeat" are replaced by localized labels
                    // and types 1, 2 and 3. Other entries keep their own name and type, which
                    // onItemClicked and onPageSelected parse with Integer.parseInt.
                    for (ISortApi item : sortItems) {
                        if ("in".equals(item.getName())) {
                            item.setName(getString(R.string.edit_menu_anim_in));
                            item.setType(String.valueOf(1));
                        } else if ("out".equals(item.getName())) {
                            item.setName(getString(R.string.edit_menu_anim_out));
                            item.setType(String.valueOf(2));
                        } else if ("repeat".equals(item.getName())) {
                            item.setName(getString(R.string.edit_menu_anim_repeat));
                            item.setType(String.valueOf(3));
                        }
                    }
                    sortAdapter.setItems(sortItems, 0);
                    // An empty response is reported through onFailed, so the loading view shows
                    // the no-data message instead of an empty pager.
                    if (sortItems != null && sortItems.size() > 0)
                        setupPager();
                    else
                        onFailed(getString(R.string.data_null));
                }

                @Override
                public void onFailed(String error) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(error);
                }
            });
            apiSortLoader.getApiSort();
        } else {
            // Missing URLs show an error; the second argument, false, is passed to loadError here
            // but not in onFailed.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
        if (null != stickerInfo) {
            editorHost.selectById(stickerInfo.getId());
        }
    }

    private void setupPager() {
        // The tab strip is hidden when there is at most one category.
        sortList.setVisibility(sortItems.size() <= 1 ? View.GONE : View.VISIBLE);
        if (null != pageAdapter) {
            // A reload clears the fragments of the previous adapter before it is replaced.
            pageAdapter.clearFragments();
        }
        pageAdapter = new EditDataPageAdapter(StickerAnimFragment.this, sortItems, dataUrl, "ani_sticker", phoneLayout, pageSpan, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onItemClicked(int page, Object data, ISortApi api) {
                // Clicking the item that is already selected reapplies nothing when it is the
                // current in animation in paint mode. The current slot, or the item itself, is
                // passed to animListener instead.
                if (selectedIndex == page && TextUtils.equals(selectedId, api.getId())) {
                    AnimInfo animInfo = (AnimInfo) pageAdapter.getFragmentValue(currentPage, selectedIndex);
                    if (animType == 1 && (null != inAnimInfo && TextUtils.equals(inAnimInfo.getResourceId(), animInfo.getResourceId()))
                            && animInfo.isPaintMode()) {
                        if (animListener != null) {
                            AnimInfo info = getCurrentAnimInfo();
                            animListener.onAnimInfoChanged(info != null ? info : animInfo);
                        }
                        return;
                    }
                }
                // Any other click marks the item, records its category type and index, and applies
                // it.
                pageAdapter.findSelected(api.getId(), page);
                selectedId = api.getId();
                animType = Integer.parseInt(api.getType());
                selectedIndex = page;
                applyCurrentAnim();
            }

            @Override
            public void onListChanged(int type, ArrayList data) {
                // Only the visible page hides the loading view and re-syncs the selection when its
                // list arrives, so late pages do not move the selection.
                if (type == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    selectedId = sortItems.get(type).getId();
                    syncSelection();
                }
            }
        });
        currentPage = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // The offscreen limit equals the category count, so every category page is kept attached.
        viewPager.setOffscreenPageLimit(sortItems.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // A swipe moves the tab selection with the page. The slot for the page's type is
                // reread from the sticker, and its item is marked.
                selectedId = sortItems.get(position).getId();
                sortAdapter.selectById(selectedId);
                sortList.scrollToPosition(position);
                ISortApi item = sortAdapter.getSelectedItem();
                if (null != item) {
                    int type = Integer.parseInt(item.getType());
                    AnimInfo animInfo = null;
                    if (type == 1) {
                        inAnimInfo = stickerInfo.getInAnimInfo();
                        animInfo = inAnimInfo;
                    } else if (type == 2) {
                        outAnimInfo = stickerInfo.getOutAnimInfo();
                        animInfo = outAnimInfo;
                    } else if (type == 3) {
                        groupAnimInfo = stickerInfo.getGroupAnimInfo();
                        animInfo = groupAnimInfo;
                    }
                    if (animInfo != null) {
                        // When the slot is empty, findSelected marks index 0 on the page, the
                        // entry that clears the slot.
                        selectedIndex = pageAdapter.indexOfItem(currentPage, animInfo.getResourceId());
                        pageAdapter.setFragmentMark(currentPage, animInfo.getResourceId());
                    } else {
                        pageAdapter.findSelected(selectedId, 0);
                    }
                }
                updateControlsVisibility();
            }
        });
    }

    /**
     * Handles a tab tap by moving the pager, switching the adapter's active page and resetting
     * that page's position to 0. Position 2 is taken as the repeat tab, the same order
     * syncSelection uses. It shows the cycle bar only when a group animation exists. Other tabs
     * show the drag bar when an in or out animation exists.
     */
    private void onSortSelected(int position, String currentId) {
        selectedId = currentId;
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (null != pageAdapter) {
            pageAdapter.switchPage(oldPage, position);
            pageAdapter.setFragmentPosition(position, 0);
        }
        currentPage = position;
        if (position == 2) {
            timeBar.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            if (null == groupAnimInfo) {
                cycleSeekBar.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            } else {
                cycleSeekBar.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            }
        } else {
            cycleSeekBar.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            if (null == inAnimInfo && null == outAnimInfo) {
                timeBar.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            } else {
                timeBar.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPaintResult(AnimPaint paint) {
        if (null == stickerInfo) {
            return;
        }
        AnimInfo model = (AnimInfo) pageAdapter.getFragmentValue(currentPage, selectedIndex);
        if (null == model) {
            return;
        }
        model = model.copy();
        model.setAnimType(animType);
        AnimInfo info = null;
        if (paint != null) {
            info = AnimPaintUtils.createAnimInfo(getContext(), paint, model, 0x65);
            if (!tryRegisterAnim(info)) {
                return;
            }
            model.setCustomPaint(info);
        } else {
            model.setCustomPaint(null);
        }
        applyAnimInfo(model);
        commitAnim(animType);
    }


    /**
     * Puts the model into the slot for animType. In and out take their duration from the matching
     * drag bar head, so a head at 0.1 yields 1 while 2.5 stays 2.5. Index 0 clears the slot. An in
     * or out animation clears the group slot, and a group animation clears both in and out and
     * hides both heads, so the two kinds never coexist.
     */
    private void applyAnimInfo(AnimInfo model) {
        if (animType == 1) {
            model.setAnimDuration(timeBar.getLeftProgress() <= minValue ? 1f : timeBar.getLeftProgress());
            inAnimInfo = selectedIndex == 0 ? null : model;
            groupAnimInfo = null;
            if (null != inAnimInfo) {
                timeBar.setLeftProgress(inAnimInfo.getAnimDuration());
            } else {
                timeBar.setIsDrawLeft(false);
            }
        } else if (animType == 2) {
            model.setAnimDuration(timeBar.getRightProgress() <= minValue ? 1f : timeBar.getRightProgress());
            outAnimInfo = selectedIndex == 0 ? null : model;
            groupAnimInfo = null;
            if (null != outAnimInfo) {
                timeBar.setRightProgress(outAnimInfo.getAnimDuration());
            } else {
                timeBar.setIsDrawRight(false);
            }
        } else if (animType == 3) {
            inAnimInfo = null;
            outAnimInfo = null;
            timeBar.setIsDrawLeft(false);
            timeBar.setIsDrawRight(false);
            groupAnimInfo = selectedIndex == 0 ? null : model;
        }
    }

    /**
     * Returns the slot matching animType, or null for any other type.
     */
    private AnimInfo getCurrentAnimInfo() {
        if (animType == 1) {
            return inAnimInfo;
        }
        if (animType == 2) {
            return outAnimInfo;
        }
        if (animType == 3) {
            return groupAnimInfo;
        }
        return null;
    }

    /**
     * Applies the clicked item. An item other than index 0 that is not yet downloaded is handed
     * back to the page adapter through setFragmentValue and left unapplied. Otherwise the undo
     * step is recorded once, a registered copy is reused when one exists, and an item that is not
     * index 0 with anim id -1 is registered first. A failed registration aborts before any slot
     * changes.
     */
    private void applyCurrentAnim() {
        if (null == stickerInfo || !isActive)
            return;
        sortAdapter.selectById(selectedId);
        AnimInfo model = (AnimInfo) pageAdapter.getFragmentValue(currentPage, selectedIndex);
        if (null == model) {
            return;
        }
        if (selectedIndex != 0 && !model.isDownloaded()) {
            pageAdapter.setFragmentValue(currentPage, selectedIndex);
            return;
        }
        if (!paramHinted) {
            paramHinted = true;
            editorHost.getParamHandler().saveStep(context.getString(R.string.edit_menu_anim), 31);
        }
        model = copyRegisteredAnim(model);
        model.setAnimType(animType);
        if (selectedIndex != 0) {
            if (model.getAnimId() == -1) {
                if (!tryRegisterAnim(model)) {
                    return;
                }
            }
        }
        applyAnimInfo(model);
        commitAnim(animType);
    }

    /**
     * A match by code returns a copy, so the stored slot never shares an instance with the entry
     * in usedAnims. Without a match the argument itself is returned.
     */
    private AnimInfo copyRegisteredAnim(AnimInfo animInfo) {
        for (AnimInfo item : usedAnims) {
            if (item.getCode() == animInfo.getCode()) {
                return item.copy();
            }
        }
        return animInfo;
    }

    /**
     * Registers through TemplateUtils and remembers only successful registrations for reuse.
     */
    private boolean tryRegisterAnim(AnimInfo animInfo) {
        boolean res = TemplateUtils.registeredAnim(animInfo);
        if (res) {
            addUsedAnim(animInfo);
        }
        return res;
    }

    /**
     * Chooses the first non-null slot in the order in, out, group. With none, it resets to the
     * first tab, item 0 and type 1. Otherwise it selects tab 0, 1 or 2 for types 1, 2 or 3 and
     * takes the page from the adapter's checked position, clamped to 0 when negative. It then
     * marks the animation's item and pushes its state to that page fragment.
     */
    private void syncSelection() {
        AnimInfo animInfo = inAnimInfo;
        if (animInfo == null)
            animInfo = outAnimInfo;
        if (animInfo == null)
            animInfo = groupAnimInfo;
        if (animInfo == null) {
            sortAdapter.selectPosition(0);
            sortList.scrollToPosition(0);
            int oldPage = currentPage;
            viewPager.setCurrentItem(0, true);
            pageAdapter.switchPage(oldPage, 0);
            selectedId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(selectedId, 0);
            pageAdapter.setFragmentPosition(0, 0);
            currentPage = 0;
            animType = 1;
            selectedIndex = 0;
        } else {
            animType = animInfo.getAnimType();
            if (animType == 1) {
                sortAdapter.selectPosition(0);
            } else if (animType == 2) {
                sortAdapter.selectPosition(1);
            } else if (animType == 3) {
                sortAdapter.selectPosition(2);
            }
            currentPage = sortAdapter.getChecked();
            if (currentPage < 0)
                currentPage = 0;
            pageAdapter.switchPage(currentPage, sortAdapter.getChecked());
            sortList.scrollToPosition(currentPage);
            viewPager.setCurrentItem(currentPage, false);
            selectedIndex = pageAdapter.indexOfItem(currentPage, animInfo.getResourceId());
            pageAdapter.setFragmentMark(currentPage, animInfo.getResourceId());
            pageAdapter.updateFragment(currentPage, animInfo.getResourceId(), animInfo.getAnimId(), animInfo.isKok(), animInfo.isPaintMode(), animInfo.getWriteMode());
        }
        updateControlsVisibility();
    }

    /**
     * Writes all three slots back to the sticker and computes the preview range in milliseconds.
     * If toMillis gives 500 for the in duration, a start of 2000 gives 2000..2450. For out, an end
     * of 8000 and 1000 ms gives 6950..7950. Type 3 previews the whole sticker less 50 at the end.
     * Any other type leaves start and end at the playhead. stickerInfo must be non-null here.
     */
    private void commitAnim(int type) {
        stickerInfo.setInAnimInfo(inAnimInfo);
        stickerInfo.setOutAnimInfo(outAnimInfo);
        stickerInfo.setGroupAnimInfo(groupAnimInfo);
        stickerInfo.animInfoAll();
        // Range of the sticker that is previewed for the edited animation
        int pos = editorHost.getCurrentPosition();
        int start = pos;
        int end = pos;
        if (type == 1) {
            start = stickerInfo.getStart();
            if (inAnimInfo == null) {
                end = start - 50;
            } else {
                end = start + TimeUtils.toMillis(inAnimInfo.getAnimDuration()) - 50;
            }
        } else if (type == 2) {
            end = stickerInfo.getEnd() - 50;
            if (outAnimInfo == null) {
                start = stickerInfo.getStart() + 50;
            } else {
                start = end - TimeUtils.toMillis(outAnimInfo.getAnimDuration());
            }
        } else if (type == 3) {
            start = stickerInfo.getStart();
            end = stickerInfo.getEnd() - 50;
        }
        // Loop playback is switched on before the range is played, so the preview repeats.
        editorHost.setLoopPlay(true);
        editorHost.playRange(-1, start, end);
        updateControlsVisibility();
    }

    /**
     * Null is ignored, so usedAnims never holds null for copyRegisteredAnim to read.
     */
    private void addUsedAnim(AnimInfo inuseAnim) {
        if (null == inuseAnim) {
            return;
        }
        usedAnims.add(inuseAnim);
    }

    /**
     * Does nothing before the view exists. With a group animation, the cycle bar and time label
     * show and the drag bar hides. Otherwise the drag bar shows only when an in or out animation
     * exists.
     */
    private void updateControlsVisibility() {
        if (null == timeBar) {
            return;
        }

        if (null == stickerInfo) {
            timeBar.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            return;
        }
        if (null == groupAnimInfo) {
            if (null != inAnimInfo || null != outAnimInfo) {
                timeBar.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            } else {
                timeBar.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            }
            cycleSeekBar.setVisibility(View.GONE);
        } else {
            timeBar.setVisibility(View.GONE);
            cycleSeekBar.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Working slots that commitAnim copies back to the sticker. applyAnimInfo keeps the group slot
     * exclusive with in and out.
     */
    private AnimInfo inAnimInfo;
    private AnimInfo outAnimInfo;
    private AnimInfo groupAnimInfo;

}
