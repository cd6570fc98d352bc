/*
 * Lets the user pick an effect from categorized pages and apply it over a time range of the video
 * owned by the host EditorHost. initSortList asks the activity-scoped view model to load
 * categories and effects from the argument URLs. onDataChanged receives the result, fills the
 * category strip and, through setupPages, builds one ViewPager2 page per category. An item click
 * records the category and position and calls applySelectedEffect, which creates or updates
 * currentEffect on the player; clicking the same adjustable item again opens an AdjustFragment
 * instead. setEffect starts editing an existing effect, restoreSelection reselects it when the
 * fragment is shown again, and onBackPressed reports and clears the selection state.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.vm.EffectFragmentViewModel;
import com.tradplus.ads.EffectAdjustController;
import com.tradplus.ads.EffectTagHelper;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class EffectsFragment extends BaseFragment {
    /**
     * Filled from the fragment arguments in onAttach; loading starts in initSortList only when
     * typeUrl and dataUrl are both non-empty.
     */
    private String typeUrl;
    private String dataUrl;
    private int minVersion;
    /**
     * Host activity cast in onAttach; every playback, timeline and effect operation of this
     * fragment goes through it.
     */
    protected EditorHost player;
    private RecyclerView sortList;
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    private EditDataPageAdapter pageAdapter;
    private FrameLayout fragmentContainer;

    protected ImageView noneButton;

    /**
     * 从0开始
     */
    private int currentPage = 1;
    /**
     * 该页的选中item。从0开始
     */
    private int selectedPosition = -1;
    /**
     * Holds a category id, taken from ISortApi.getId of a category, and is kept in step with the
     * page shown.
     */
    private String selectedId;
    private EffectFilterInfo selectedFilter;
    private ExtEffectInfo currentEffect;
    private String currentCategory;
    private CustomLoadingView loadingView;
    private EffectFragmentViewModel viewModel;
    /**
     * Filter id the edited effect had when restoreSelection ran, or -1; stopPreview compares
     * against it to see whether the user kept the original filter.
     */
    private int originalFilterId = -1;
    /**
     * true编辑模式
     */
    private boolean isEditingExisting = false;
    //平板
    private boolean isPad = false;

    /**
     * Confirm goes through onBackPressed, so the effect is reported and the state cleared the same
     * way as with the back key.
     */
    private void onSureClick(View view) {
        onBackPressed();
    }

    private void onDataChanged(String result) {
        if (result == null) return;
        // Resets the LiveData so a later observer, such as one attached after the view is
        // recreated, does not handle the same result twice; the null this delivers is dropped by
        // the check above.
        viewModel.getResultLiveData().postValue(null);
        //成功
        if ("_success".equals(result)) {
            sortAdapter.setItems(viewModel.getEffects(), 1);
            // An empty list counts as an error, so setupPages never runs with zero categories;
            // ViewPager2 rejects an offscreen limit of 0, which setupPages would otherwise pass.
            if (viewModel.getEffects().size() > 0) {
                setupPages();
            } else {
                showError(getString(R.string.data_null));
            }
        } else {
            // Any string other than the "_success" marker is shown as the error text itself.
            showError(result);
        }
    }

    /**
     * The bundle keys must match those read back in onAttach.
     */
    public static EffectsFragment newInstance(String uiConfig, String data, int minVer) {
        EffectsFragment fragment = new EffectsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", uiConfig);
        bundle.putString("data_url", data);
        bundle.putInt("param_min_ver", minVer);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The loading view doubles as the error panel; its reload callback, set in initView, calls
     * viewModel.reloadEffects.
     */
    private void showError(String message) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.loadError(message);
    }

    /**
     * Handler for the none button: clears the page highlight and forgets the picked filter. When
     * an effect exists, it also removes that effect from the player's parameters and leaves
     * editing mode. The button stays disabled until another effect is applied or restored.
     */
    private void clearSelection() {
        if (pageAdapter != null) {
            pageAdapter.findSelected(selectedId, -1);
        }
        selectedFilter = null;
        if (currentEffect != null) {
            player.getParamHandler().removeEffect(currentEffect, false);
            currentEffect = null;
            isEditingExisting = false;
        }
        noneButton.setEnabled(false);
    }

    /**
     * Turns the item at (currentPage, selectedPosition) into currentEffect on the player. Returns
     * early when no filter is found or the fragment is inactive; a registration result of 0 shows
     * only the download toast.
     */
    private void applySelectedEffect() {
        player.onVideoPause();
        sortAdapter.selectById(selectedId);
        selectedFilter = (EffectFilterInfo) pageAdapter.getFragmentValue(currentPage, selectedPosition);
        if (selectedFilter == null || !isActive)
            return;

        Log.e(fragmentId, "onSelectedEffect: " + isActive);
        int registered = EffectManager.getInstance().getRegistered(selectedFilter.getFile());
        if (registered != 0) {
            float startTime;
            float endTime;
            //在编辑模式，使用原始时间
            if (isEditingExisting && currentEffect != null) {
                startTime = currentEffect.getStartTime();
                endTime = currentEffect.getEndTime();
            } else {
                //非编辑模式
                if (currentEffect != null) {
                    startTime = currentEffect.getStartTime();
                } else {
                    startTime = TimeUtils.msToS(player.getCurrentPosition());
                }
                //总时长
                float duration = TimeUtils.msToS(player.getDuration() - player.getParamHandler().getNoneIndex());
                // Example: with 10 s usable and the playhead at 9.9 s, the start moves to 9.8 s so
                // at least 0.2 s remains.
                if (startTime >= duration) {
                    startTime = duration - 0.2f;
                }
                endTime = startTime + selectedFilter.getDuration();
                // A filter with no positive duration gets 3 s: start 9.8 s and duration 0 give an
                // end of 12.8 s, which the next clamp cuts to 10 s.
                if (selectedFilter.getDuration() <= 0) {
                    endTime += TimeUtils.msToS(3000);
                }
                //修正结束时间
                endTime = Math.min(endTime, duration);
            }

            // Only a newly created effect gets this timeline range; an existing one keeps its own
            // range and only takes the new filter id.
            boolean isNew = false;
            if (currentEffect == null) {
                isNew = true;
                currentEffect = new ExtEffectInfo(registered);
                currentEffect.setTimelineRange(startTime, endTime);
            } else {
                currentEffect.setFilterId(registered);
            }

            // Duration, uniform parameters and repeats are set from the filter on every pick, so a
            // swapped filter replaces the previous filter's settings.
            currentEffect.setDuration(selectedFilter.getDuration());
            currentEffect.setUniformParamList(selectedFilter.getAllParamList());
            currentEffect.setEffectRepeats(selectedFilter.getEffectRepeats());

            // 设置Tag
            EffectTagHelper.setTag(currentEffect, currentCategory, selectedFilter);

            Log.e(fragmentId, "onSelectedEffect: " + this);

            // An effect already held by the param handler only has its pip updated; otherwise it
            // is added and saved, and its pip, possibly null, is handed to the editor video.
            if (player.getParamHandler().getEffects().contains(currentEffect)) {
                player.getEditorVideo().updatePip(currentEffect, false);
            } else {
                IPip pip = player.getParamHandler().addEffectWithSave(currentEffect, true);
                player.getEditorVideo().addPip(currentEffect, pip != null ? pip.getPip() : null);
            }
            // Previews from the effect's start up to its stored end time, in milliseconds.
            player.playRange(
                    TimeUtils.sToMs(startTime),
                    TimeUtils.sToMs(startTime),
                    TimeUtils.sToMs(currentEffect.getEndTime())
            );

            noneButton.setEnabled(true);
            // selectEffect is called only for an effect created by this call.
            if (isNew) {
                selectEffect(currentEffect);
            }
        } else {
            onToast(getString(R.string.dialog_download_ing));
        }
    }

    private void hideFragmentContainer() {
        fragmentContainer.setVisibility(View.GONE);
    }

    private void initView() {
        sortList = $(R.id.rv_sort);
        viewPager = $(R.id.viewpager);
        fragmentContainer = $(R.id.fragment);
        loadingView = $(R.id.loading);
        // Cancel leaves through onBackPressed; reload returns true only when a view model exists
        // to repeat the load.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (viewModel != null) {
                    viewModel.reloadEffects();
                    return true;
                } else
                    return false;
            }
        });
    }

    /**
     * Replaces whatever panel is in the child container. commitAllowingStateLoss lets the
     * transaction run even after state was saved, at the cost that it can be lost if the fragment
     * is restored.
     */
    private void showFragment(BaseFragment fragment) {
        if (fragment == null)
            return;

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment, fragment)
                .commitAllowingStateLoss();
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Needs isPad and viewModel already set by onCreateView; a category click goes to
     * onSortSelected.
     */
    private void initSortList() {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortList.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, isPad));
        sortList.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, id) -> onSortSelected(position, (String) id));
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            viewModel.loadEffects(typeUrl, dataUrl, minVersion);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * Rebuilds all category pages after each successful load. The start page is the category
     * stored in currentEffect's tag when the sort adapter finds it, else page 1.
     */
    private void setupPages() {
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        currentPage = 1;
        if (currentEffect != null) {
            EffectsTag tag = (EffectsTag) currentEffect.getTag();
            if (tag != null && !TextUtils.isEmpty(tag.getCategory())) {
                currentCategory = tag.getCategory();
                sortAdapter.selectById(currentCategory);
                if (sortAdapter.getChecked() >= 0) {
                    currentPage = sortAdapter.getChecked();
                    sortList.scrollToPosition(currentPage);
                }
            }
        }
        if (currentPage < 0) {
            currentPage = 1;
        }

        pageAdapter = new EditDataPageAdapter(this, viewModel.getEffects(), dataUrl, "specialeffects", false, 4,
                new DataSelectionFragment.OnItemSelectListener() {
                    @Override
                    public void onListChanged(int position, ArrayList datas) {
                        if (position == currentPage) {
                            loadingView.setVisibility(View.GONE);
                            selectedId = ((ISortApi) viewModel.getEffects().get(position)).getId();
                        }
                    }

                    @Override
                    public void onItemClicked(int pos, Object value, ISortApi category) {
                        //无选中
                        if (pos < 0 && value == null) {
                            // In the favorites category, an empty click refreshes the favorites
                            // state using the picked filter's file, or null when none is picked.
                            if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                                //设置收藏状态
                                pageAdapter.setFragmentText(currentPage, selectedFilter != null ? "" + selectedFilter.getFile() : null);
                            }
                            return;
                        }
                        // Clicks only take effect while the playhead is at a position the player
                        // accepts.
                        if (player.isPositionValid(player.getCurrentPosition())) {
                            // A repeat click on the item already applied, in the same category and
                            // for an adjustable effect, opens the adjust panel instead of
                            // reapplying.
                            boolean isAdjust = category.getId().equals(currentCategory) && selectedPosition == pos && currentEffect != null
                                    && currentEffect.isAdjust();
                            //显示调节面板
                            if (isAdjust) {
                                player.onVideoPause();
                                // Opens the panel only if it is not already shown.
                                if (fragmentContainer.getVisibility() == View.GONE) {
                                    AdjustFragment fragment = AdjustFragment.newInstance(false);
                                    fragment.setOnAdjustListener(new AdjustFragment.OnAdjustListener() {
                                        @Override
                                        public ArrayList<AdjustMenu> getMenus() {
                                            // Builds a fresh list per call; it is empty once
                                            // currentEffect has been cleared.
                                            ArrayList<AdjustMenu> list = new ArrayList<>();
                                            if (currentEffect != null) {
                                                list.addAll(EffectManager.getAdjustMenuList(context, currentEffect));
                                            }
                                            return list;
                                        }

                                        @Override
                                        public void onMenuChanged(AdjustMenu menu, boolean isTag) {
                                            player.onVideoPause();
                                            if (currentEffect != null) {
                                                // Each change is written into the effect and pushed
                                                // to the editor video at once, so the preview
                                                // follows the panel.
                                                EffectAdjustController.applyMenu(menu, currentEffect);
                                                player.getEditorVideo().updatePip(currentEffect);
                                            }
                                        }

                                        @Override
                                        public void onSure() {
                                            hideFragmentContainer();
                                        }

                                        @Override
                                        public void onReset() {
                                            if (currentEffect != null) {
                                                EffectAdjustController.resetEffect(currentEffect);
                                                player.getEditorVideo().updatePip(currentEffect);
                                            }
                                        }
                                    });
                                    showFragment(fragment);
                                }
                            } else {
                                hideFragmentContainer();
                                if (currentCategory != null && !TextUtils.equals(currentCategory, category.getId())) {
                                    pageAdapter.selectByKey(currentCategory);
                                }

                                // Category and position are stored before applySelectedEffect,
                                // which reads them to find the filter.
                                selectedId = category.getId();
                                currentCategory = selectedId;
                                selectedPosition = pos;
                                applySelectedEffect();
                            }
                        } else {
                            pageAdapter.selectByKey(category.getId());
                        }
                    }
                });
        pageAdapter.bindPlayer(player.getEditor(), player.getEditorVideo());
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Keeps every category page alive; the count is at least 1 because onDataChanged only
        // calls this for a non-empty list.
        viewPager.setOffscreenPageLimit(viewModel.getEffects().size());
        // Keeps currentPage, selectedId and the sort strip in step with swipes; setCurrentItem
        // calls elsewhere in this class also fire it.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectedId = ((ISortApi) viewModel.getEffects().get(position)).getId();
                sortAdapter.selectById(selectedId);
                sortList.smoothScrollToPosition(position);
                if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                    //设置收藏状态
                    pageAdapter.setFragmentText(currentPage, selectedFilter != null ? "" + selectedFilter.getFile() : null);
                }
            }

        });
    }

    private void onSortSelected(int pos, String categoryId) {
        sortList.smoothScrollToPosition(pos);
        selectedId = categoryId;
        // Saved first because setCurrentItem can fire onPageSelected, which overwrites
        // currentPage.
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != pos) {
            viewPager.setCurrentItem(pos, true);
        }
        if (pageAdapter != null) {
            // switchPage receives the page that was current before setCurrentItem.
            pageAdapter.switchPage(oldPage, pos);
            pageAdapter.setFragmentPosition(pos, 0);
        }
        // Set again here for the case where the pager was already on pos and no page callback ran.
        currentPage = pos;
        if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
            //设置收藏状态
            pageAdapter.setFragmentText(currentPage, selectedFilter != null ? "" + selectedFilter.getFile() : null);
        }
    }

    /**
     * Ends the preview of the picked effect on the effect being edited (the menu calls it before
     * the effect's role panel opens). This relies on currentEffect being non-null whenever
     * isEditingExisting is true.
     */
    public void stopPreview() {
        if (isEditingExisting) {
            // 原始滤镜ID没变
            if (currentEffect.getFilterId() == originalFilterId) {
                player.getParamHandler().refreshEditor();
            }
            // Rewrites the tag from the picked filter, without a category.
            EffectTagHelper.setTag(currentEffect, selectedFilter);
        }
    }

    /**
     * // 还原滤镜
     */
    public void restoreSelection() {
        // Both are reset first so values from a previous effect do not survive when the current
        // one has no categorized tag.
        originalFilterId = -1;
        currentCategory = null;
        if (currentEffect != null) {
            EffectsTag tag = (EffectsTag) currentEffect.getTag();
            if (tag != null && !TextUtils.isEmpty(tag.getCategory())) {
                //还原选中
                originalFilterId = currentEffect.getFilterId();
                currentCategory = tag.getCategory();
                //选中sort
                sortAdapter.selectById(currentCategory);
                //选中sort下的item
                currentPage = 1;
                if (sortAdapter.getChecked() >= 0) {
                    currentPage = sortAdapter.getChecked();
                    if (currentPage < 0) {
                        currentPage = 1;
                    }
                    pageAdapter.switchPage(currentPage, sortAdapter.getChecked());
                    sortList.scrollToPosition(currentPage);
                }

                viewPager.setCurrentItem(currentPage, false);

                // Finds the tagged resource on its category page; this becomes the item that a
                // second click opens the adjust panel for.
                selectedPosition = pageAdapter.indexOfItem(currentPage, tag.getResourceId());
                pageAdapter.findSelected(tag.getCategory(), selectedPosition);
                //启用none
                noneButton.setEnabled(true);
            } else {
                noneButton.setEnabled(false);
            }
        } else {
            noneButton.setEnabled(false);

            // With no effect, the selection resets to category 1. switchPage receives the page
            // that was current before setCurrentItem.
            int oldPage = currentPage;
            sortAdapter.selectPosition(1);
            sortList.scrollToPosition(1);
            viewPager.setCurrentItem(1, true);
            pageAdapter.switchPage(oldPage, 1);
            selectedId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(selectedId, -1);
            pageAdapter.setFragmentPosition(1, 0);
            currentPage = 1;
        }
    }

    /**
     * Call before the fragment is shown: restoreSelection and applySelectedEffect read the effect
     * and the editing flag set here.
     */
    public void setEffect(ExtEffectInfo effectInfo) {
        currentEffect = effectInfo;
        isEditingExisting = effectInfo != null;
    }

    /**
     * Only logs; applySelectedEffect calls it for each newly created effect.
     */
    public void selectEffect(ExtEffectInfo info) {
        Log.e(fragmentId, "selectItem: " + info);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost, or this cast throws ClassCastException.
        player = (EditorHost) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
            minVersion = getArguments().getInt("param_min_ver");
        }
    }

    @Override
    public int onBackPressed() {
        // Back first closes an open adjust panel and stays in this fragment; every path returns
        // -1.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            hideFragmentContainer();
            return -1;
        }

        int currentPosition = player.getCurrentPosition();
        // Reporting happens only on phones with a picked filter; otherwise the host leaves editing
        // without it.
        if (selectedFilter != null && !isPad) {
            float duration = TimeUtils.msToS(player.getDuration() - player.getParamHandler().getNoneIndex());
            float time = TimeUtils.msToS(currentPosition);
            // Less than 0.2 s after the playhead counts as failure: with 10 s usable and the
            // playhead at 9.85 s, 0.15 s remains, so the add_failed toast shows and nothing is
            // reported.
            if (duration - time < 0.2f) {
                onToast(getString(R.string.add_failed));
                player.exitEdit(false);
                return -1;
            }

            if (currentEffect != null) {
                player.onEffectAdded(currentEffect.getFilterId(), selectedFilter.getName());
            }
            player.exitEdit(false);
            if (currentEffect != null) {
                EffectsTag tag = (EffectsTag) currentEffect.getTag();
                if (tag != null && !isPad) {
                    player.onMaterialUsed(tag.getNId());
                }
            }
        } else {
            player.exitEdit(false);
        }
        // Seeks back to the position read before leaving, only when an effect exists.
        if (currentEffect != null) {
            player.onSeekTo(currentPosition, true);
        }
        // Clears the session so the next setEffect or pick starts fresh.
        isEditingExisting = false;
        currentEffect = null;
        selectedFilter = null;
        return -1;
    }

    /**
     * isPad must be set before this is used, which onCreateView does before inflating.
     */
    public int getLayoutId() {
        return isPad ? R.layout.fragment_edit_pad_effects : R.layout.fragment_edit_effects;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so the loaded effects and the result LiveData outlive this
        // fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(EffectFragmentViewModel.class);

        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        rootView = inflater.inflate(getLayoutId(), container, false);

        noneButton = $(R.id.sort_none);
        noneButton.setOnClickListener(view -> clearSelection());

        $(R.id.btnSure).setOnClickListener(this::onSureClick);
        // An empty listener makes the container clickable, so taps on the panel are consumed
        // instead of reaching views underneath.
        $(R.id.fragment).setOnClickListener(view -> {
        });
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_picture_effects);
        // initView must precede initSortList, which can show errors on the loading view that
        // initView finds.
        initView();
        initSortList();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageAdapter != null) {
            // Deferred with post so the selection is restored on a later pass of the main loop,
            // after the fragment is visible; skipped until the first load has built pageAdapter.
            viewPager.post(this::restoreSelection);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle so the observer is removed with the view; a result posted
        // earlier is delivered on observe, which is why onDataChanged clears it.
        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), this::onDataChanged);
    }
}
