/*
 * Lets the user pick a transition for the current scene, or for every scene, and set its length.
 * bindViews builds the views, fills the horizontal sort strip with a leading "none" entry, and
 * starts SortModelEx loading the categories; onSortsLoaded then builds the ViewPager2 pages, one
 * per loaded category. Sort item i+1 always maps to page i, because sortItems carries the extra
 * "none" item at index 0 and allItems does not. Picks and seek-bar changes go through
 * applyTransition to the TransitionHost Activity. The random button and "apply all" instead go
 * through TransitionLoader, whose results arrive in applyTransitions.
 */
package com.pelvovik.demo.beats;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.DialogToastUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.util.ArrayList;

/**
 * 转场选择界面
 * 
 * 使用ViewPager2展示分类
 */
public class TransitionFragment extends BaseFragment {
    
    // ==================== 常量 ====================
    
    private final float minDuration = 0.1f;
    /**
     * Upper bound added on top of minDuration by the seek bar, so the longest length is
     * minDuration + maxDuration; refreshFromScene resets it to the host's maximum minus
     * minDuration.
     */
    private float maxDuration = 1.9f;
    
    // ==================== 组件 ====================
    
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    private EditDataPageAdapter pageAdapter;
    
    /**
     * Host Activity, set in onAttach; it owns the scene list, the playing video and the looping
     * flag.
     */
    private TransitionHost sceneEditor;
    private SortModelEx sortModel;
    /**
     * Created at the end of setupSortModel; its callback delivers a list of generated transitions
     * to applyTransitions.
     */
    private TransitionLoader transitionLoader;
    
    // ==================== 数据 ====================
    
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    /**
     * Categories without the "none" entry; index i is ViewPager2 page i, which is sortItems index
     * i+1.
     */
    private final ArrayList<ISortApi> allItems = new ArrayList<>();
    
    // ==================== 状态 ====================
    
    private Transition currentTransition;
    /**
     * Id of the category the user is on; the page callback, item clicks and restoreSelection all
     * overwrite it.
     */
    private String transitionId;
    /**
     * Category id to highlight again once categories or page contents load; set on item clicks and
     * by restoreSelection.
     */
    private String pendingSortId;
    private RecyclerView sortRecycler;
    private CustomLoadingView loadingView;
    /**
     * Item position inside the current page, read by loadTransitionInfo to fetch that item.
     */
    private int position;
    /**
     * Current ViewPager2 page, which is the sort index minus one.
     */
    private int pageIndex = 0;
    private ExtTextView randomButton; // 随机按钮
    private SeekBar timeSeekBar;
    /**
     * Length in seconds given to every transition this screen applies; changed only by user drags
     * on the seek bar and by refreshFromScene.
     */
    private float duration = 1.0f; // 转场时长
    /**
     * True after the random button, until a normal item is clicked; switches "apply all" to
     * generated transitions.
     */
    private boolean randomMode = false;

    // ==================== 初始化 ====================

    private void setupSortList() {
        // The first sort item is the locked "none" entry, handled apart from the pages in
        // onSortSelected.
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortAdapter.setFirstItemLocked(true);
        sortRecycler.setAdapter(sortAdapter);
        
        sortAdapter.setOnItemClickListener((GenericCallback<String>) this::onSortSelected);
    }
    
    /**
     * Needs allItems filled, so it runs only from onSortsLoaded when at least one category
     * arrived.
     */
    private void setupPager() {
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        // A transition that carries a TransitionTagInfo remembers its category, so the strip is
        // pointed back at it; with the "none" entry at 0, checked index k means page k-1.
        if (currentTransition != null) {
            Object tag = currentTransition.getTag();
            if (tag instanceof TransitionTagInfo) {
                transitionId = ((TransitionTagInfo) tag).getSortId();
                sortAdapter.selectById(transitionId);
                pageIndex = sortAdapter.getChecked() - 1;
            }
        }
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Each page is built from allItems; the listener hears both when a page's list has loaded
        // and when an item in it is tapped.
        pageAdapter = new EditDataPageAdapter(
            this,
            allItems,
            uiConfig.transitionUrl,
            "transition",
            false,
            5,
            new DataSelectionFragment.OnItemSelectListener() {

                @Override
                public void onListChanged(int sortIndex, ArrayList list) {
                    // Only the visible page's load hides the loading view and restores the
                    // highlight; pages loaded offscreen are ignored here.
                    if (sortIndex == pageIndex) {
                        loadingView.setVisibility(View.GONE);
                        transitionId = allItems.get(sortIndex).getId();
                        restoreSelection();
                    }
                }

                @Override
                public void onItemClicked(int viewPagerPosition, Object data, ISortApi sortInfo) {
                    // Tapping an item drops random mode and applies that one transition to the
                    // current scene only.
                    pageAdapter.findSelected(sortInfo.getId(), viewPagerPosition);
                    transitionId = sortInfo.getId();
                    pendingSortId = transitionId;
                    position = viewPagerPosition;
                    randomMode = false;
                    randomButton.setSelected(false);
                    sortAdapter.selectById(transitionId);
                    Transition transitionInfo = loadTransitionInfo();
                    if (transitionInfo != null) {
                        currentTransition = transitionInfo;
                        applyTransition(false);
                    } else {
                        // A null result means the item could not be turned into a transition here;
                        // with no network a toast is shown, otherwise the page and position go
                        // back to the adapter.
                        if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                            onToast(getString(R.string.please_check_network));
                        } else {
                            pageAdapter.setFragmentValue(pageIndex, position);
                        }
                    }
                }
            });
        // The pager always opens on page 0; restoreSelection moves it to the remembered category
        // once that page's list loads.
        pageIndex = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(pageIndex, false);
        viewPager.setOffscreenPageLimit(1);
        
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip in step with swipes: page p highlights sort item p+1.
                pageIndex = position;
                transitionId = allItems.get(position).getId();
                sortAdapter.selectById(transitionId);
                // For the first two pages the strip scrolls to index position, later ones to
                // position + 1, so the page's own sort item at p+1 is brought in.
                if (position <= 1) {
                    sortRecycler.scrollToPosition(position);
                } else {
                    sortRecycler.scrollToPosition(position + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    
    // ==================== 转场应用 ====================

    private void applyTransitions(ArrayList list) {
        // Apply-all in random mode shows the loading until its batch comes.
        DialogToastUtils.dismissProgress();
        // More than one result means "apply all" in random mode: result i goes on scene i, for as
        // many as both lists hold. Its length is a third of scene i's length, and also at most a
        // third of scene i+1's, except for the last pair. Example: scenes of 6 s and 3 s give the
        // first transition min(2, 1) = 1 s.
        if (list.size()>1) {
            ArrayList<Scene> sceneList = sceneEditor.getSceneList();
            int min = Math.min(list.size(), sceneList.size());
            for (int i = 0; i < min; i++) {
                Scene previous = sceneList.get(i);
                Object info = list.get(i);
                if (info != null) {
                    Transition transition = (Transition) info;
                    float duration = previous.getDuration()/3.0f;
                    if (i < min - 1) {
                        Scene next = sceneList.get(i + 1);
                        duration = Math.min(next.getDuration()/3.0f, duration);
                    }
                    transition.setDuration(duration);
                    previous.setTransition(transition);
                    sceneEditor.getVirtualVideo().updateScene(previous);
                }
            }
            // After a batch the whole video loops, as in applyTransition(true).
            sceneEditor.setLooping(true);
            return;
        }
        // One result is the single random pick from the random button; it is applied to the
        // current scene like a normal tap.
        if (list.size() == 1) {
            currentTransition = (Transition) list.get(0);
            applyTransition(false);
            restoreSelection();
        }
    }

    /**
     * Sort index 0 is the "none" entry: it clears the highlight in the pages and applies an empty
     * transition to the current scene. Other indexes open page sortIndex - 1.
     */
    private void onSortSelected(int sortIndex, String transitionId) {
        if (sortIndex == 0) {
            sortAdapter.setFirstItemChecked(true);
            if (pageAdapter != null) {
                pageAdapter.findSelected(this.transitionId, -1);
            }
            setNoneTransition();
            applyTransition(false);
            return;
        }
        this.transitionId = transitionId;
        int targetPage = sortIndex - 1;
        
        // Kept before setCurrentItem, whose page callback overwrites pageIndex.
        int oldPage = pageIndex;
        // 先更新ViewPager位置
        if (viewPager.getCurrentItem() != targetPage) {
            // Smooth scroll; onPageSelected will then set pageIndex and transitionId again.
            viewPager.setCurrentItem(targetPage, true);
        }

        if (this.pageAdapter != null) {
            // Tells the adapter which page was left and which is shown, then puts the target
            // page's position back to its first item.
            pageAdapter.switchPage(oldPage, targetPage);
            pageAdapter.setFragmentPosition(targetPage, 0);
        }

        pageIndex = targetPage;
    }
    
    // ==================== 按钮事件 ====================
    
    private void onBackClicked(View v) {
        onBackPressed();
    }
    
    /**
     * Asks the loader for one transition; it comes back through applyTransitions.
     */
    private void onRandomClicked(View v) {
        // 随机选择转场
        randomButton.setSelected(true);
        randomMode = true;
        transitionLoader.generateTransitions(1);
    }

    private void onApplyAllClicked(View v) {
        if (randomMode) {
            DialogToastUtils.showLoading(getContext(), getString(R.string.loading));
            // One generated transition per scene; the loading dialog shown here is dismissed in
            // applyTransitions.
            transitionLoader.generateTransitions(sceneEditor.getSceneList().size());
        } else {
            // Without random mode, the currently chosen transition is copied to every scene.
            applyTransition(true);
        }
    }


    public static TransitionFragment newInstance() {
        return new TransitionFragment();
    }

    /**
     * 同步当前转场选中态并刷新分页。
     */
    private void restoreSelection() {
        // Does nothing beyond the "none" check until both the strip and the pages exist, so early
        // calls from refreshFromScene are harmless.
        updateNoneState();
        if (sortRecycler == null || pageAdapter == null) {
            return;
        }
        // With no category known, such as "none" or an untagged transition, sort item 1, the first
        // real category, is highlighted.
        if (currentTransition == null || !(currentTransition.getTag() instanceof TransitionTagInfo)) {
            sortAdapter.selectPosition(1);
            pageAdapter.findSelected(pendingSortId, -1);
            return;
        }
        TransitionTagInfo tag = (TransitionTagInfo) currentTransition.getTag();
        String sortId = tag.getSortId();
        transitionId = sortId;
        pendingSortId = sortId;
        sortAdapter.selectById(sortId);

        // Same mapping as in setupPager: checked sort index k means page k-1, with 0 as the floor
        // when nothing matched.
        pageIndex = sortAdapter.getChecked() - 1;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        viewPager.setCurrentItem(pageIndex, true);
        // Passing the same page twice refreshes it in place before its item is marked by resource
        // id.
        pageAdapter.switchPage(pageIndex, pageIndex);
        pageAdapter.setFragmentMark(pageIndex, tag.getResourceId());
    }

    /**
     * 根据当前转场状态切换“无转场”选中项。
     */
    private void updateNoneState() {
        if (viewPager == null) {
            return;
        }
        // The "none" entry is checked both when no transition is set and when the set one is the
        // empty type.
        boolean checked = currentTransition == null || currentTransition.getType() == TransitionType.TRANSITION_NULL;
        sortAdapter.setFirstItemChecked(checked);
    }

    /**
     * 将当前选中转场应用到单场景或全部场景。
     */
    private void applyTransition(boolean applyToAll) {
        // A null transition becomes the "none" placeholder first, so both branches below have an
        // object to apply.
        if (currentTransition == null) {
            setNoneTransition();
        }
        // For all scenes each scene gets its own copy() of the transition; for one scene the same
        // object is set on it.
        if (applyToAll) {
            currentTransition.setDuration(duration);
            ArrayList<Scene> sceneList = sceneEditor.getSceneList();
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                scene.setTransition(currentTransition.copy());
                sceneEditor.getVirtualVideo().updateScene(scene);
            }
        } else {
            Scene scene = sceneEditor.getScene();
            if (scene != null && currentTransition != null) {
                currentTransition.setDuration(duration);
                scene.setTransition(currentTransition);
                sceneEditor.getVirtualVideo().updateScene(scene);
            }
        }
        // The video loops after "apply all" and stops looping after a single-scene change.
        sceneEditor.setLooping(applyToAll);
        updateNoneState();
    }

    /**
     * 创建“无转场”占位对象。
     */
    private void setNoneTransition() {
        // The placeholder's tag gets a path but no sort id, so restoreSelection finds no category
        // for it.
        Transition none = new Transition(TransitionType.TRANSITION_NULL);
        none.setTitle(getString(R.string.vemultitrack_none));
        TransitionTagInfo tagInfo = new TransitionTagInfo();
        tagInfo.setPath(none.getTitle());
        none.setTag(tagInfo);
        currentTransition = none;
    }

    private void initView() {
        loadingView = $(R.id.loading);

        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            // Retry from the error view restarts the category load, which is possible only once
            // setupSortModel has created sortModel.
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(SdkEntry.getSdkService().getUIConfig().mMinVerTransition);
                    return true;
                }
                return false;
            }
        });

        sortRecycler = $(R.id.sort_transition);
        viewPager = $(R.id.viewpager);
        
        randomButton = $(R.id.btn_random);
        randomButton.setOnClickListener(this::onRandomClicked);

        // 按钮事件
        $(R.id.btnApplyAll).setOnClickListener(this::onApplyAllClicked);

        timeSeekBar = $(R.id.sbTransitionTime);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change duration; progress set from code leaves it alone.
                // Example: if the bar's max were 100, progress 50 with maxDuration 1.9 gives 1.9 ×
                // 0.5 + 0.1 = 1.05 s.
                if (fromUser) {
                    double value = (maxDuration * (progress / (seekBar.getMax() + 0.0f)) +minDuration);
                    duration = (float) value;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A new length is applied to the current scene only when the finger lifts, not
                // while dragging.
                applyTransition(false);
            }
        });
        // 初始值
        timeSeekBar.setProgress((int) ((duration - minDuration) * timeSeekBar.getMax() / maxDuration));
    }

    private void onToast(String text) {
        DialogToastUtils.showToast(getContext(), "", text,Toast.LENGTH_SHORT);
    }

    /**
     * Converts a downloaded or built-in item with TransitionManager; a result marked as error
     * shows a toast and becomes null.
     */
    private Transition fixTransition2(TransitionInfo item) {
        Transition transition = TransitionManager.getInstance().fixTransition(getContext(), item, item.getId());
        if (transition.isError()) {
            onToast(getString(R.string.error_format));
            transition = null;
        }
        return transition;
    }

    private Transition loadTransitionInfo() {
        // Reads the item at pageIndex and position from the page adapter; both fields must already
        // point at the tapped item.
        TransitionInfo item = (TransitionInfo) pageAdapter.getFragmentValue(pageIndex, position);
        if (item == null) {
            return null;
        }
        // Items with no type are used only when their file is present on the device or they are
        // built in; typed items are converted at once.
        if (item.getType() == null) {
            if (item.isExistFile(getContext()) || item.isBuiltIn()) {
                return fixTransition2(item);
            }
            return null;
        }
        return fixTransition2(item);
    }

    private void setupSortModel() {
        // The first run starts from an empty "none" transition of 1 s; refreshFromScene replaces
        // it with the scene's own transition if it has one.
        if (currentTransition == null) {
            currentTransition = new Transition(TransitionType.TRANSITION_NULL);
            currentTransition.setDuration(1.0f);
        }
        
        if (TextUtils.isEmpty(currentTransition.getTitle())) {
            currentTransition.setTitle(getString(R.string.vemultitrack_none));
        }

        // Before loading, the strip shows only the "none" entry, checked and locked.
        addNoneSort();
        sortAdapter.setItems(sortItems, 1);
        sortAdapter.setFirstItemLocked(true);
        sortAdapter.setFirstItemChecked(true);

        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(getContext(), uiConfig.mResTypeUrl, uiConfig.transitionUrl, "transition", new SortModelEx.SortCallback() {

            @Override
            public void onSortsLoaded(ArrayList<ISortApi> apiData) {
                // A reload rebuilds both lists from scratch, so the "none" entry is added once and
                // categories do not pile up.
                sortItems.clear();
                allItems.clear();
                addNoneSort();
                if (apiData != null) {
                    sortItems.addAll(apiData);
                    allItems.addAll(apiData);
                }
                sortAdapter.setItems(sortItems, 0);
                sortAdapter.selectById(pendingSortId);
                // An empty result is treated as a failure and shows the retry view.
                if (allItems.size() > 0) {
                    setupPager();
                } else {
                    onFailed(getString(R.string.data_null));
                }
            }

            @Override
            public void onFailed(String e) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(e);
            }
        });
        sortModel.getApiSort(uiConfig.mMinVerTransition);
        transitionLoader = new TransitionLoader(getContext(),list -> applyTransitions(list));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_transition;
    }

    @Override
    public void bindViews(View view) {
        // The confirm button and back both finish through the host's onSure.
        $(R.id.btnSure).setOnClickListener(v -> onBackClicked(v));
        initView();
        setupSortList();
        setupSortModel();
        // Must run after setupSortModel, which it relies on for sortAdapter and the placeholder
        // transition.
        refreshFromScene();
    }

    /**
     * 根据编辑器当前状态刷新时长与转场选中态。
     */
    public void refreshFromScene() {
        // Callable by the host at any time; it does nothing before attach or after the fragment is
        // removed.
        if (sceneEditor == null || !isAdded()) {
            return;
        }
        Transition parcelableExtra = sceneEditor.getScene().getTransition();
        if (parcelableExtra != null) {
            currentTransition = parcelableExtra;
            duration = parcelableExtra.getDuration();
        }
        float maxTransiTime = sceneEditor.getMaxTransitionDuration();
        // Sets the seek bar's top so its end equals the host's maximum; a stored duration above
        // that maximum is cut down to it.
        maxDuration = maxTransiTime - minDuration;
        duration = Math.min(duration, maxTransiTime);
        if (timeSeekBar != null) {
            timeSeekBar.setProgress((int) ((duration - minDuration) * timeSeekBar.getMax() / maxDuration));
        }
        restoreSelection();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host Activity must implement TransitionHost; any other host throws ClassCastException here.
        sceneEditor = (TransitionHost) context;
    }

    @Override
    public int onBackPressed() {
        // Back always hands control to the host and reports RESULT_OK, whatever the state of the
        // picker.
        sceneEditor.onSure();
        return Activity.RESULT_OK;
    }

    private void addNoneSort() {
        // Inserted at index 0 with id "0"; callers clear sortItems first except on the very first
        // setup.
        sortItems.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortModel != null) {
            sortModel.recycle();
        }
    }
}
