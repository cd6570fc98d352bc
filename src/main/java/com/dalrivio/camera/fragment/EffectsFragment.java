/*
 * Hosts the effect categories: a horizontal sort strip kept in step with a ViewPager2 whose pages
 * are EffectsDataFragment instances, one per sort. loadSortData fetches the sorts, puts a
 * favourites sort first when viewModel.queryFilters returns entries, drops the freeze-frame sort,
 * publishes the list to the view model and builds the pager. Choosing an effect on any page goes
 * through SortPagerAdapter.onEffectChanged, which removes the previous effect from RecorderCore,
 * records the new one and tells every page which file is selected. The activity-scoped view model
 * drives the like and none buttons through getFilterInfo, and refreshPages adds or removes the
 * favourites page as getFilterList changes.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alvaza.models.EffectInfo;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.RVSortAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.viewmodel.EffectsViewModel;

import java.util.ArrayList;
import java.util.List;

public class EffectsFragment extends BaseFragment {
    private ImageView noneView;
    private View likeContainer;
    private RecyclerView sortRecycler;
    private RVSortAdapter sortAdapter;
    /**
     * Effect last chosen on any page; RecorderCore.removeFilterEffect is called with it before a
     * new choice is recorded and when the effect is cleared.
     */
    private EffectInfo currentEffect;
    private String typeUrl;
    /**
     * Passed to every page as that page's type url.
     */
    private String dataUrl;
    private ViewPager2 viewPager;
    private SortModel sortLoader;
    /**
     * Rebuilt in onSortsLoaded; this same instance is published to the view model and read by
     * SortPagerAdapter's constructor.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private SortPagerAdapter pagerAdapter;
    private EffectsViewModel viewModel;
    private ImageView likeImage;
    private TextView likeText;
    public OnSureListener onSureListener;
    /**
     * Keeps the sort strip on the page being shown; it is registered only 500 ms after setupPager.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            sortAdapter.setChecked(position);
            sortRecycler.scrollToPosition(position);
        }
    };

    /**
     * The favourites page, when present, is always page 0, because addPage inserts it there and
     * loadSortData lists it first. Unliking the last favourite gives an empty list, so the sort
     * and page 0 are removed; with favourites still present page 0 just reloads.
     */
    private void refreshPages() {
        if (viewModel.isLikeSelected()) {
            if (viewModel.getFilterList().getValue().size() == 0) {
                viewModel.removeLikeSort();
                removePage();
            } else {
                EffectsDataFragment fragment = pagerAdapter.fragments.get(0);
                fragment.loadData();
            }
        } else {
            if (viewModel.getFilterList().getValue().size() > 0) {
                viewModel.addLikeSort();
                addPage();
            }
        }
    }

    private void removePage() {
        // Removing page 0 moves every later page one place left, so current page 3 becomes 2; a
        // current page of 0 stays clamped at 0.
        int pos = Math.max(0, viewPager.getCurrentItem() - 1);
        sortAdapter.updateData(viewModel.getSortListLive().getValue(), pos);
        pagerAdapter.fragments.remove(0);
        pagerAdapter.notifyDataSetChanged();
        // Item ids follow the fragment instances, so shifting the list keeps each page on its own
        // fragment. Setting the adapter again rebinds the pages.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pos);
        updateOffscreenLimit();
    }

    private void addPage() {
        // Inserting page 0 moves every page one place right, so current page 2 becomes 3.
        int pos = viewPager.getCurrentItem() + 1;
        sortAdapter.updateData(viewModel.getSortListLive().getValue(), pos);
        // Built for entry 0 of the view model's sort list, where addLikeSort is expected to have
        // put the favourites sort.
        pagerAdapter.fragments.add(0, pagerAdapter.createDataFragment(viewModel.getSortListLive().getValue().get(0)));
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pos);
        updateOffscreenLimit();
    }

    private void updateOffscreenLimit() {
        // At most three pages are kept off screen and never more than there are pages, so two
        // pages give a limit of 2.
        viewPager.setOffscreenPageLimit(Math.min(3, pagerAdapter.getItemCount()));
    }

    private void loadSortData() {
        sortLoader = new SortModel(new SortModel.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                sortList.clear();
                // A null or empty result leaves sortList cleared and the pager not set up.
                if (sorts != null && sorts.size() > 0) {

                    // 检查是否需要展示 我的 收藏项
                    int likePageOffset = 0;
                    List<EffectFilterInfo> list = viewModel.queryFilters();
                    if (list != null && list.size() > 0) {
                        ISortApi likeSort = viewModel.createLikeSort();
                        sortList.add(likeSort);
                        // With favourites present the offset is 1, so the first real sort, not the
                        // favourites page, opens first.
                        likePageOffset++;
                    }

                    // skip the freeze-frame sort
                    for (int i = 0; i < sorts.size(); i++) {
                        ISortApi sort = sorts.get(i);
                        // The freeze-frame sort is matched by either of its two names after
                        // trimming.
                        if (!"Freeze-Frame".equals(sort.getName().trim()) && !"定格".equals(sort.getName().trim()))
                            sortList.add(sort);
                    }

                    viewModel.getSortListLive().setValue(sortList);
                    setupPager(likePageOffset);
                }
            }

            @Override
            public void onItemsLoaded(List datas, String sortId) {
            }

            @Override
            public void onSuccess(List datas) {

            }

            @Override
            public void onFailed() {

            }
        }, typeUrl, dataUrl, "specialeffects2");
        sortLoader.loadSorts();
    }

    private void setupPager(int likePageOffset) {
        sortAdapter.updateData(viewModel.getSortListLive().getValue(), likePageOffset);
        // The adapter makes one page per entry of sortList as it stands now.
        pagerAdapter = new SortPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Unregistering first keeps a repeated setup from adding the callback twice; until the
        // delayed registration runs, page changes do not update the strip.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.postDelayed(() -> registerPageCallback(), 500);
        viewPager.setCurrentItem(likePageOffset, false);
        updateOffscreenLimit();
    }

    private void onLikeClicked(View v) {
        // Whether the effect is liked is read from the label text that setLikeState writes.
        if (likeText.getText().toString().equals(getString(R.string.vecamera_like_p))) {
            EffectFilterInfo info = viewModel.getFilterInfo().getValue();
            if (info != null) {
                viewModel.removeFilter(info.getFile());
            }
            setLikeState(false);
        } else {
            setLikeState(true);
            EffectFilterInfo info = viewModel.getFilterInfo().getValue();
            if (info != null) {
                viewModel.addFilter(info);
            }
        }
    }

    private void initView() {
        likeContainer = $(R.id.likeView);
        likeImage = $(R.id.ivLike);
        likeText = $(R.id.tvLike);
        likeContainer.setOnClickListener(v -> onLikeClicked(v));
        $(R.id.btnTempClose).setOnClickListener(v -> onCloseClicked(v));
        noneView = $(R.id.sort_none);
        noneView.setOnClickListener(v -> onNoneClicked(v));
        // A no-op listener makes this view consume taps so they don't reach views behind it.
        $(R.id.fragment).setOnClickListener(v -> {
        });
        sortRecycler = $(R.id.rv_sort);
        viewPager = $(R.id.viewpager);
        sortAdapter = new RVSortAdapter();
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, false));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((postion, item) -> {
            onSortItemClick(postion, item);
        });
    }

    private void onCloseClicked(View v) {
        if (onSureListener != null) {
            onSureListener.onSure();
        }
    }

    private void onNoneClicked(View v) {
        clearEffect();
    }

    /**
     * Tapping a sort moves both the strip and the pager; the page callback then marks that sort as
     * checked.
     */
    private void onSortItemClick(int pos, Object item) {
        sortRecycler.smoothScrollToPosition(pos);
        viewPager.setCurrentItem(pos);
    }

    private void registerPageCallback() {
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * With no current effect the like control is hidden and the none button shows its unselected
     * drawable; otherwise the like state comes from viewModel.hasFilter for the effect's file.
     */
    private void onCurrentEffectChanged(EffectFilterInfo info) {
        if (info == null) {
            likeContainer.setVisibility(View.GONE);
            noneView.setBackgroundResource(R.drawable.vecamera_template_none_n);
        } else {
            noneView.setBackgroundResource(R.drawable.vecamera_template_none_p);
            setLikeState(viewModel.hasFilter(info.getFile()));
            likeContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setLikeState(boolean like) {
        likeImage.setImageResource(like ? R.drawable.vecamera_like_p : R.drawable.vecamera_like_n);
        likeText.setText(like ? R.string.vecamera_like_p : R.string.vecamera_like);
    }

    public static EffectsFragment newInstance(String typeUrl, String dataUrl) {
        EffectsFragment fragment = new EffectsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clearing the shared filter info runs onCurrentEffectChanged through the observer; the none
     * button stays disabled until onEffectChanged enables it again, and every page clears its
     * selection.
     */
    private void clearEffect() {
        RecorderCore.removeFilterEffect(currentEffect);
        viewModel.getFilterInfo().setValue(null);
        noneView.setEnabled(false);
        noneView.setBackgroundResource(R.drawable.vecamera_template_none_n);
        if (pagerAdapter != null) {
            pagerAdapter.notifySelection(null);
        }
    }

    /**
     * Owns the page fragments itself: page i is fragments.get(i), and addPage and removePage edit
     * this list directly.
     */
    private class SortPagerAdapter extends FragmentStateAdapter {
        public ArrayList<EffectsDataFragment> fragments = new ArrayList<>();

        public SortPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
            for (int i = 0; i < sortList.size(); i++) {
                fragments.add(createDataFragment(sortList.get(i)));
            }
        }

        private void onEffectChanged(EffectInfo info, String file) {
            // The previous effect is removed even when the new info is null.
            RecorderCore.removeFilterEffect(currentEffect);
            if (info != null) {
                noneView.setEnabled(true);
                viewModel.getEffectInfo().setValue(info);
                noneView.setBackgroundResource(R.drawable.vecamera_template_none_p);
            }
            currentEffect = info;
            notifySelection(file);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * Ids come from the fragment instance, so after page 0 is inserted or removed each
         * remaining page keeps its id and its fragment.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }

        /**
         * Must agree with getItemId; FragmentStateAdapter uses it to decide which fragments to
         * drop after the data changes.
         */
        @Override
        public boolean containsItem(long itemId) {
            for (EffectsDataFragment f : fragments) {
                if (System.identityHashCode(f) == itemId) {
                    return true;
                }
            }
            return false;
        }

        public void notifySelection(String file) {
            for (EffectsDataFragment f : fragments) {
                f.updateSelection(file);
            }
        }

        /**
         * Each page gets dataUrl as its type url and the sort's id, and reports choices back to
         * onEffectChanged.
         */
        public EffectsDataFragment createDataFragment(ISortApi api) {
            EffectsDataFragment fragment = EffectsDataFragment.newInstance(dataUrl, api.getId());
            fragment.setOnEffectSelectedListener((info, file) -> {
                onEffectChanged(info, file);
            });
            return fragment;
        }
    }

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    @Override
    public void onAttach(Context context) {
        // The arguments must be read here, before onCreateView starts the sort load that uses
        // them.
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeUrl = bundle.getString("type_url");
            dataUrl = bundle.getString("data_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_effects, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(EffectsViewModel.class);
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed.
        viewModel.getFilterInfo().observe(getViewLifecycleOwner(), (info) -> {
            onCurrentEffectChanged(info);
        });
        viewModel.getFilterList().observe(getViewLifecycleOwner(), (list) -> {
            refreshPages();
        });
        initView();
        loadSortData();
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a sort load that is still pending when the fragment is destroyed.
        if (sortLoader != null) {
            sortLoader.cancel();
        }
    }

    public interface OnSureListener {
        void onSure();
    }
}
