/*
 * Lets the user pick in, out and loop animations for a caption and tune their timing and colour. A
 * view model, shared through the parent fragment's store under animKey, loads the categories.
 * onSortItemsLoaded relabels them and builds a ViewPager with one page of AnimInfo items per
 * category, plus a SortAdapter tab row kept in step with the pager. A pick goes through
 * onItemSelected into applyAnim, which finds or registers the item, fills the inAnim, outAnim or
 * repeatAnim slot, and reports all three slots through AnimCallback. The two-handed bar edits in
 * and out timing and the seek bar edits the loop cycle. updateViews redraws both from the slots
 * and currentPage.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.DataPageAdapter;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.DataSelectionFragment;
import com.dalrivio.publik.listener.ValueListener;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.ExtViewPager;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.publik.vm.ISortApiViewModel;

import java.util.ArrayList;

/**
 * @类说明: 编辑花字-动画
 */
public class SubtitleAnimFragment extends BaseFragment {

    /**
     * Id of the category the pager last settled on; only the page listener writes it.
     */
    private String currentId = null;
    private RecyclerView sortList;
    /**
     * Category and item URLs from the SDK UI config, read in onCreate; if either is empty, nothing
     * is requested and an error view is shown.
     */
    private String resTypeUrl = null;
    private String subUrl = null;
    /**
     * Categories in pager order: index i is page i of dataPager, and onDataChanged and the page
     * listener index it directly.
     */
    private ArrayList<ISortApi> sortItems = new ArrayList<>();
    private ISortApiViewModel viewModel;


    public static SubtitleAnimFragment newInstance() {
        return new SubtitleAnimFragment();
    }

    private ExtViewPager dataPager;
    private DataPageAdapter dataAdapter;
    private SortAdapter sortAdapter;
    private DoubleHeadedDragBar timeBar;
    private ColorDragView colorView;

    /**
     * Position picked within the current page. Position 0 is the entry that empties a slot:
     * applyAnim stores null for it and never downloads it.
     */
    private int selectedIndex;
    /**
     * Slot that the next applyAnim fills: 1 in, 2 out, 3 loop. It is parsed from the category type
     * set in onSortItemsLoaded, or restored by refreshSelection.
     */
    private int animType;
    private String selectedId;

    private CustomLoadingView loadingView;
    private FrameLayout colorContainer;
    private ExtSeekBar2 cycleSeekBar;
    /**
     * Cycle length that maps to the seek bar's max; with a max of 100, a cycle of 1.0 shows as
     * progress 20.
     */
    private float maxCycleDuration = 5.0f;

    /**
     * Current slots sent to the callback. In/out and loop exclude each other, because applyAnim
     * clears the other side when one is set.
     */
    private AnimInfo inAnim;
    private AnimInfo outAnim;
    private AnimInfo repeatAnim;

    /**
     * Animations handed in by setPresetInfos; they are checked again on their fixed pages 0, 1 and
     * 2 whenever a page reports new data.
     */
    private AnimInfo presetInAnim;
    private AnimInfo presetOutAnim;
    private AnimInfo presetRepeatAnim;

    /**
     * Items already registered, so findExistingInfo can reuse their state instead of registering
     * them again.
     */
    private final ArrayList<AnimInfo> animInfos = new ArrayList<>();
    /**
     * Range of the two-handed bar. In applyAnim, a handle at or below minTime counts as unset and
     * is replaced by 1.
     */
    private float maxTime = 10.0f;
    private final float minTime = 0.1f;
    private final String animKey = "ani_subtitle";
    private int currentColor = Color.BLUE;
    //当前显示的是哪个页面，0是进场，1是出场，2是连续
    private int currentPage = 0;


    /**
     * notifyAnimChanged, onDown and applyAnim call this without a null check, so setListener must
     * run before the user interacts.
     */
    private AnimCallback listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resTypeUrl = BaseSdkEntry.getSdkService().getUIConfig().mResTypeUrl;
        subUrl = BaseSdkEntry.getSdkService().getUIConfig().subUrl;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_anim, container, false);

        // With the same store and key, the provider returns the same instance each time the view
        // is rebuilt, so a finished request survives this fragment's view. Without a parent, the
        // fragment's own store is used.
        if (getParentFragment() != null) {
            viewModel = new ViewModelProvider(
                    getParentFragment().getViewModelStore(),
                    new ViewModelProvider.AndroidViewModelFactory(
                            getActivity().getApplication()
                    )).get(animKey, ISortApiViewModel.class);
        } else {
            viewModel = new ViewModelProvider(
                    getViewModelStore(),
                    new ViewModelProvider.AndroidViewModelFactory(
                            getActivity().getApplication()
                    )).get(animKey, ISortApiViewModel.class);
        }

        // Bound to the view lifecycle. Each delivery rebuilds the category list and, on the first
        // one, the pager.
        viewModel.getResults().observe(
                getViewLifecycleOwner(),
                (results) -> onSortItemsLoaded(results)
        );
        // The tab row adapter must exist before results arrive, because onSortItemsLoaded fills
        // it.
        initSortList();
        initAnimControls();
        loadingView = $(R.id.loading);
        // Without both URLs nothing is requested, and the error view stays up.
        if (TextUtils.isEmpty(resTypeUrl) || TextUtils.isEmpty(subUrl)) {
            showToastRes(R.string.net_url_error);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.vepub_url_null));
        } else {
            viewModel.requestSort(resTypeUrl, animKey);
        }

        return rootView;
    }

    private void initSortList() {
        sortList = $(R.id.rv_sort);
        sortAdapter = new SortAdapter();
        sortList.setAdapter(sortAdapter);
    }

    /**
     * Builds the two-handed bar, the loop seek bar and the colour picker from the slots as they
     * are now. Presets set before the view is created show at once; later changes show through
     * updateViews.
     */
    private void initAnimControls() {
        timeBar = $(R.id.bar_time);
        timeBar.setPoint(
                BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_double_bar_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_double_bar_right),
                20);

        timeBar.setMinValue(minTime);
        timeBar.setMaxValue(maxTime);
        // The left handle is drawn only for a plain in-animation; an effect one or an empty slot
        // hides it. The right handle follows the same rule for out.
        if (inAnim != null && !inAnim.isEffect()) {
            timeBar.setLeftProgress(inAnim.getDuration());
        } else {
            timeBar.setIsDrawLeft(false);
        }
        if (outAnim != null && !outAnim.isEffect()) {
            timeBar.setRightProgress(outAnim.getDuration());
        } else {
            timeBar.setIsDrawRight(false);
        }
        // 设置拖动条事件监听
        timeBar.addDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Which handle moved last and whether it drove a cycle; onUp reads both to pick the
            // callback type.
            boolean isLeft = false;
            boolean useCycle = false;

            @Override
            public void onLeft(float progress) {
                isLeft = true;
                useCycle = false;
                if (inAnim != null) {
                    // The assignment inside the condition records the effect flag. For an effect
                    // animation the handle sets the cycle and the full length becomes maxTime;
                    // otherwise the handle sets the length.
                    if (useCycle = inAnim.isEffect()) {
                        inAnim.setCycleDuration(progress);
                        inAnim.setDuration(maxTime);
                    } else {
                        inAnim.setDuration(progress);
                    }
                }
            }

            @Override
            public void onDown() {
                // Pauses playback as soon as a handle is touched.
                listener.onVideoPause();
            }

            @Override
            public void onRight(float progress) {
                isLeft = false;
                useCycle = false;
                if (outAnim != null) {
                    if (useCycle = outAnim.isEffect()) {
                        outAnim.setCycleDuration(progress);
                        outAnim.setDuration(maxTime);
                    } else {
                        outAnim.setDuration(progress);
                    }
                }
            }

            @Override
            public void onUp() {
                // Sends type 3 after an effect drag, otherwise 1 for the left handle and 2 for the
                // right. For example, dragging a plain out-animation sends 2.
                notifyAnimChanged(useCycle ? 3 : isLeft ? 1 : 2);
            }
        });

        cycleSeekBar = $(R.id.bar_cycle_duration);
        // Starts at the loop's cycle, or at 1.0 when there is no loop; with a max of 100 that is
        // progress 20.
        if (repeatAnim != null) {
            cycleSeekBar.setProgress((int) (repeatAnim.getCycleDuration() / maxCycleDuration * cycleSeekBar.getMax()));
        } else {
            cycleSeekBar.setProgress((int) (1.0f / maxCycleDuration * cycleSeekBar.getMax()));
        }
        cycleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores progress set from code, such as by updateViews, so only user drags
                // change a cycle.
                if (!fromUser) {
                    return;
                }
                // Maps progress back to a cycle: with a max of 100, progress 40 gives 40/100*5 =
                // 2.0. Progress 0 becomes 0.01, so the cycle is never zero.
                float progress2 = progress * 1.0f / cycleSeekBar.getMax() * maxCycleDuration;
                progress2 = progress2 <= 0 ? 0.01f : progress2;
                // On the in or out page, only an effect animation takes the cycle; a plain one is
                // timed by the two-handed bar.
                if (currentPage == 0) {//进场
                    if (inAnim != null && inAnim.isEffect()) {
                        inAnim.setCycleDuration(progress2);
                    }
                } else if (currentPage == 1) {//出场
                    if (outAnim != null && outAnim.isEffect()) {
                        outAnim.setCycleDuration(progress2);
                    }
                } else if (currentPage == 2) {//连续
                    if (repeatAnim != null) {
                        repeatAnim.setCycleDuration(progress2);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports once per drag, as type 3, under the same conditions that let
                // onProgressChanged write a cycle.
                if (currentPage == 0) {//进场
                    if (inAnim != null && inAnim.isEffect()) {
                        notifyAnimChanged(3);
                    }
                } else if (currentPage == 1) {//出场
                    if (outAnim != null && outAnim.isEffect()) {
                        notifyAnimChanged(3);
                    }
                } else if (currentPage == 2) {//连续
                    if (repeatAnim != null) {
                        notifyAnimChanged(3);
                    }
                }
            }
        });
        colorContainer = $(R.id.fl_color);
        colorView = $(R.id.color);
        // Colour picks are kept in currentColor and forwarded at once.
        colorView.setColorChangedListener((selectCanvasColor, rgbValue) -> onColorChanged(selectCanvasColor, rgbValue));
        colorView.setSelectColor(currentColor);
    }

    /**
     * switchPage receives the old page, taken before setCurrentItem's page listener overwrites
     * currentPage.
     */
    private void onDataSelected(int index, String id) {
        // Called from the tab row. Moves the pager and the pages' selection to the tapped
        // category, then sets currentPage, which the page listener may already have set.
        selectedId = id;
        int oldPage = currentPage;
        if (dataPager.getCurrentItem() != index)
            dataPager.setCurrentItem(index, true);
        if (dataAdapter != null) {
            dataAdapter.switchPage(oldPage, index);
            dataAdapter.scrollToPosition(index, 0);
        }
        currentPage = index;
        updateViews();
    }

    /**
     * The kept colour is sent again whenever applyAnim fills a slot with an effect animation.
     */
    private void onColorChanged(int selectCanvasColor, int rgbValue) {
        currentColor = selectCanvasColor;
        if (listener != null) {
            listener.onColorSelected(selectCanvasColor);
        }
    }

    /**
     * 回调接口
     */
    public interface AnimCallback {
        /**
         * Also sent right after each effect pick, with the current colour.
         */
        void onColorSelected(int color);

        /**
         * type is 1, 2 or 3. All three slots always travel together, and any of them may be null.
         */
        void onAnimChanged(int type, AnimInfo in, AnimInfo out, AnimInfo cycle);

        void onVideoPause();
    }

    /**
     * The caption's in, out and loop animations: checked in the lists, and the page's current ones
     * (the time bars and a later pick start from them, so a new out keeps the in).
     */
    public void setPresetInfos(AnimInfo inInfo, AnimInfo outInfo, AnimInfo repeatInfo) {
        // Slots and presets start as the same objects; applyAnim later replaces the slots with
        // copy() results and leaves the presets as they are.
        this.presetInAnim = inInfo;
        this.presetOutAnim = outInfo;
        this.presetRepeatAnim = repeatInfo;
        inAnim = inInfo;
        outAnim = outInfo;
        repeatAnim = repeatInfo;
    }

    public void setListener(AnimCallback listener) {
        this.listener = listener;
    }

    /**
     * Turns a picked item into a slot value and reports it.
     */
    private void applyAnim(AnimInfo info) {
        // Does nothing unless the base class's active flag is set.
        if (!active)
            return;
        // The category tab is highlighted before the null check, so a pick with no item still
        // moves the tab.
        sortAdapter.selectById(selectedId);
        if (info == null)
            return;
        AnimInfo animCopy = info.copy();
        // An item that is not downloaded starts its download and stops here; position 0 never
        // downloads.
        if (selectedIndex != 0 && !animCopy.isDownloaded()) {
            dataAdapter.download(currentPage, selectedIndex);
            return;
        }

        // If an item with the same id was registered before, a copy of that one is used, keeping
        // its state.
        animCopy = findExistingInfo(animCopy);
        animCopy.setType(animType);
        // Items that AnimRegistry cannot register are dropped without any change.
        if (selectedIndex != 0 && animCopy.getState() == -1) {//从来没有用过，需要去检查一下是不是可以使用
            if (!tryAddInfo(animCopy))
                return;
        }
        // In slot: the left handle gives the value, and a handle at or below minTime gives 1, so
        // 0.1 becomes 1 while 0.5 stays. An effect animation takes the value as its cycle.
        if (animType == 1) {
            float value = timeBar.getLeftProgress() <= minTime ? 1f : timeBar.getLeftProgress();
            if (animCopy.isEffect()) {
                animCopy.setCycleDuration(value);
            } else {
                animCopy.setDuration(value);
            }
            // Position 0 empties the slot, and any in or out choice drops the loop.
            this.inAnim = selectedIndex == 0 ? null : animCopy;
            repeatAnim = null;
        } else if (animType == 2) {
            float value = timeBar.getRightProgress() <= minTime ? 1f : timeBar.getRightProgress();
            if (animCopy.isEffect()) {
                animCopy.setCycleDuration(value);
            } else {
                animCopy.setDuration(value);
            }
            this.outAnim = selectedIndex == 0 ? null : animCopy;
            repeatAnim = null;
        } else if (animType == 3) {
            // A loop replaces both in and out.
            inAnim = null;
            outAnim = null;
            repeatAnim = selectedIndex == 0 ? null : animCopy;
        }
        if (animCopy.isEffect()) { //如果是特效动画，同时回调当前颜色
            // Effect animations always report as type 3, whichever slot they fill.
            notifyAnimChanged(3);
            listener.onColorSelected(currentColor);
        } else {
            notifyAnimChanged(animType);
        }
    }

    /**
     * Rebuilds the categories from a result. A null or empty result leaves the list empty and
     * shows an error instead.
     */
    private void onSortItemsLoaded(ArrayList<ISortApi> results) {
        sortItems.clear();
        if (results != null && results.size() > 0) {
            sortItems.addAll(results);
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.vepub_data_null));
        }
        for (ISortApi sortApi : sortItems) {
            // Server names in, out and repeat get localized titles and types 1, 2 and 3, which
            // onItemSelected parses into animType. Other categories keep their own type.
            if ("in".equals(sortApi.getName())) {
                sortApi.setName(getString(R.string.edit_menu_anim_in));
                sortApi.setType(String.valueOf(1));
            } else if ("out".equals(sortApi.getName())) {
                sortApi.setName(getString(R.string.edit_menu_anim_out));
                sortApi.setType(String.valueOf(2));
            } else if ("repeat".equals(sortApi.getName())) {
                sortApi.setName(getString(R.string.edit_menu_anim_repeat));
                sortApi.setType(String.valueOf(3));
            }
        }
        sortAdapter.setItems(sortItems, 0);
        // Runs on every result delivery. The pager adapter is built only the first time, on the
        // field list (never null: a failed load leaves it empty).
        initDataPager(sortItems);
    }

    /**
     * Registers an unused item with AnimRegistry and keeps it in animInfos only if that succeeds;
     * applyAnim goes on only when the result is true.
     */
    private boolean tryAddInfo(AnimInfo info) {
        boolean result = AnimRegistry.registerAnim(info);
        if (result)
            addAnimInfo(info);
        return result;
    }

    /**
     * 刷新默认选择
     */
    private void refreshSelection() {
        // Waits for the pager adapter, which initDataPager builds on the first delivery.
        if (dataAdapter == null)
            return;
        // The in slot wins, then out, then loop: with both in and out set, the in page is shown.
        AnimInfo info = inAnim != null ? inAnim : outAnim != null ? outAnim : repeatAnim;

        // No animation: back to the first page and its first item, with animType 1 so that a pick
        // there fills the in slot.
        if (info == null) {
            sortAdapter.setChecked(0);
            sortList.scrollToPosition(0);
            int oldPage = currentPage;
            dataPager.setCurrentItem(0, true);
            dataAdapter.switchPage(oldPage, 0);
            this.selectedId = sortAdapter.getSelectedId();
            dataAdapter.setSelected(selectedId, 0);
            dataAdapter.scrollToPosition(0, 0);
            currentPage = 0;
            animType = 1;
        } else {
            // Type 1, 2 or 3 checks tab 0, 1 or 2. Any other type leaves the current check, and a
            // negative check falls back to tab 0.
            animType = info.getType();
            if (animType == 1) {
                sortAdapter.setChecked(0);
            } else if (animType == 2) {
                sortAdapter.setChecked(1);
            } else if (animType == 3) {
                sortAdapter.setChecked(2);
            }
            int checked = sortAdapter.getChecked();
            if (checked < 0) {
                checked = 0;
            }
            dataAdapter.switchPage(currentPage, checked);
            currentPage = checked;
            sortList.scrollToPosition(currentPage);
            dataPager.setCurrentItem(currentPage, false);
            // Restores selectedIndex from the item's key on that page, so applyAnim sees the right
            // position on the next pick.
            selectedIndex = dataAdapter.getPosition(currentPage, info.getKey());
            dataAdapter.setChecked(currentPage, info.getKey());
        }

        if (colorContainer != null) {
            colorView.setSelectColor(currentColor);
        }
        updateViews();
    }

    /**
     * Every change report goes through here: it sends all three slots and then redraws the bars.
     */
    private void notifyAnimChanged(int type) {
        listener.onAnimChanged(type, inAnim, outAnim, repeatAnim);
        updateViews();
    }

    private void addAnimInfo(AnimInfo info) {
        if (info == null)
            return;
        animInfos.add(info);
    }

    /**
     * Returns early until initAnimControls has created the bars.
     */
    private void updateViews() {
        if (timeBar == null)
            return;
        // Effect animations show their cycle on the handle; plain ones show their length.
        if (inAnim != null) {
            timeBar.setLeftProgress(inAnim.isEffect() ? inAnim.getCycleDuration() : inAnim.getDuration());
        } else {
            timeBar.setIsDrawLeft(false);
        }
        if (outAnim != null) {
            timeBar.setRightProgress(outAnim.isEffect() ? outAnim.getCycleDuration() : outAnim.getDuration());
        } else {
            timeBar.setIsDrawRight(false);
        }
        // In and out pages: the two-handed bar carries both handles, so it stays visible while
        // either slot is set. The colour picker shows only for an effect animation on this page's
        // slot.
        if (currentPage == 0) {//进场
            cycleSeekBar.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            if (inAnim != null) {
                timeBar.setVisibility(View.VISIBLE);
                if (inAnim.isEffect()) {//是特效
                    colorContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (outAnim == null)
                    timeBar.setVisibility(View.GONE);
                else timeBar.setVisibility(View.VISIBLE);
            }
        } else if (currentPage == 1) {//出场
            cycleSeekBar.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            if (outAnim != null) {
                timeBar.setVisibility(View.VISIBLE);
                if (outAnim.isEffect()) {//是特效
                    colorContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (inAnim == null)
                    timeBar.setVisibility(View.GONE);
                else timeBar.setVisibility(View.VISIBLE);
            }

        } else if (currentPage == 2) {//连续
            // Loop page: only the cycle bar, placed from the loop's cycle. A cycle at or below
            // 0.0001 shows as 1, for example progress 20 of 100.
            timeBar.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            if (repeatAnim != null) {
                if (repeatAnim.isEffect()) {//是特效
                    colorContainer.setVisibility(View.VISIBLE);
                }
                cycleSeekBar.setVisibility(View.VISIBLE);
                float duration = repeatAnim.getCycleDuration();
                duration = duration <= 0.0001f ? 1f : duration;
                int process = (int) (duration / maxCycleDuration * cycleSeekBar.getMax());
                cycleSeekBar.setProgress(process);
            } else {
                cycleSeekBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Linear search by getId. Returns a copy of the stored item, or the argument itself when
     * nothing matches.
     */
    private AnimInfo findExistingInfo(AnimInfo animInfo) {
        for (AnimInfo info : animInfos) {
            if (info.getId() == animInfo.getId()) {
                return info.copy();
            }
        }
        return animInfo;
    }


    /**
     * 数据区的页
     */
    private void initDataPager(ArrayList<ISortApi> list) {
        // The pager is looked up on every call, but the adapter, the pager's adapter and its page
        // listener are each set only once.
        dataPager = $(R.id.vp_data);
        ExtViewPager.setNoScroll(true);
        // 设置Adapter
        if (dataAdapter == null) {
            // Receives the sortItems object itself, which later deliveries clear and refill in
            // place.
            dataAdapter = new DataPageAdapter(getChildFragmentManager(),
                    list, subUrl, animKey, new DataSelectionFragment.OnSelectionListener<AnimInfo>() {

                @Override
                public void onDataChanged(int index, ArrayList data) {
                    // Selection is refreshed only for the page on screen; each preset is checked
                    // on its own page.
                    if (index == currentPage) {
                        // selectedId takes the category's id before refreshSelection reselects
                        // from the slots.
                        selectedId = sortItems.get(index).getId();
                        refreshSelection();
                    }

                    if (presetInAnim != null) {
                        dataAdapter.setChecked(0, presetInAnim.getKey());
                    }
                    if (presetOutAnim != null) {
                        dataAdapter.setChecked(1, presetOutAnim.getKey());
                    }
                    if (presetRepeatAnim != null) {
                        dataAdapter.setChecked(2, presetRepeatAnim.getKey());
                    }
                }

                @Override
                public void onItemSelected(int panelIndex, AnimInfo info, ISortApi model) {
                    // Highlights the item, records the category type and position, then leaves the
                    // rest to applyAnim.
                    dataAdapter.setSelected(model.getId(), panelIndex);
                    selectedId = model.getId();
                    animType = Integer.parseInt(model.getType());
                    selectedIndex = panelIndex;
                    applyAnim(info);
                }
            });
        }
        if (dataPager.getAdapter() == null) {
            dataPager.setAdapter(dataAdapter);
            // Keeps every page alive, so each page's list and checks survive paging.
            dataPager.setOffscreenPageLimit(list.size());
            // 设置界面上ViewPager改变的监听事件
            dataPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int selectedPosition) {
                    // Keeps currentPage, the tab row and the neighbouring pages in step with
                    // swipes and setCurrentItem calls.
                    currentPage = selectedPosition;
                    currentId = sortItems.get(currentPage).getId();
                    sortAdapter.selectById(currentId);
                    sortList.scrollToPosition(selectedPosition);
                    dataAdapter.preparePrevious(selectedPosition - 1);
                    dataAdapter.prepareNext(selectedPosition + 1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
        }

        // Set on every delivery, replacing the previous listener.
        sortAdapter.setListener((ValueListener<String>) (position, data) -> onDataSelected(position, data));
    }
}
