/*
 * Lets the user choose an entry, exit or repeating animation for the current scene's first media
 * object, or apply one to every scene. Categories come from a SortModelEx and feed two views that
 * share an index: a horizontal tab list (sortAdapter) and a ViewPager2 of item pages
 * (pageAdapter), whose per-page item lists are cached in animCache. The chosen animations are kept
 * in inAnimInfo, outAnimInfo and groupAnimInfo and are written into each MediaObject's VideoOb tag
 * and animation by setMediaAnim, which lets refreshFromScene read them back later. Items not yet
 * on disk are downloaded as zips and unzipped, then passed to collectAndApply, which waits for
 * pendingCount results before applying. The host activity supplies scenes, playback control and
 * closing through SceneCallback.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.SceneCallback;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 转场列表
 */
public class AnimFragment extends BaseFragment {


    /**
     * Set in onAttach from the host context. It is the only route to the scenes, playback pause,
     * looping and closing the panel.
     */
    private SceneCallback editCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting activity must implement SceneCallback, otherwise this cast throws ClassCastException.
        editCallback = (SceneCallback) context;
    }

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;

    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private ViewPager2.OnPageChangeCallback pageCallback;

    //拖拽条
    private DoubleHeadedDragBar timeBar;
    private ExtSeekBar2 cycleSeekBar;
    private ExtTextView randomButton;

    /**
     * True after the random button is pressed and false again after any item click. In apply-all
     * it makes each scene get its own random pick instead of the current animation.
     */
    private boolean randomMode = false;
    /**
     * Categories shown both as tabs and as pages, so a position here is both a tab position and a
     * page index.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();

    /**
     * Id kept across a category reload so onSortsLoaded can reselect it. Random mode also uses it
     * to mark the list.
     */
    private String lastSelectedId;
    /**
     * Id of the category the user is on now. Tab clicks, page swipes and list callbacks all
     * rewrite it.
     */
    private String selectedId;

    /**
     * Current page index. It keys animCache and decides which controls updateDragBars shows: 0 for
     * entry, 1 for exit, 2 for repeat.
     */
    private int tabIndex = 0;
    /**
     * 1 is entry, 2 is exit and 3 is repeat. The value is parsed from the category type set in
     * onSortsLoaded.
     */
    private int animType;


    /**
     * Entry and exit animations can both be set. Setting a repeat animation clears both, and
     * setting either one clears the repeat animation (see applyAnim).
     */
    private AnimInfo inAnimInfo;
    private AnimInfo outAnimInfo;
    private AnimInfo groupAnimInfo;

    /**
     * Created in loadSortModels and recycled in onDestroy.
     */
    private SortModelEx sortModel;
    private CustomLoadingView loadingView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_anim;
    }

    /**
     * Views are wired before categories load, and refreshFromScene runs last because it needs
     * timeBar and cycleSeekBar.
     */
    @Override
    public void bindViews(View view) {
        TextView textView = $(R.id.tvTitle);
        textView.setText(getText(R.string.transition));
        $(R.id.btnSure).setOnClickListener(this::onSureClicked);
        // Order matters: initView finds sortRecycler, initSortList creates sortAdapter on it, and
        // loadSortModels then fills that adapter.
        initView();
        initSortList();
        loadSortModels();
        refreshFromScene();
    }

    /**
     * The back key, the confirm button and the loading view's cancel all end here, which tells the
     * host to accept the current edits.
     */
    @Override
    public int onBackPressed() {
        editCallback.onSure();
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    /**
     * Position of the chosen item inside its page. Position 0 is the "none" entry, and applyAnim
     * turns it into clearing the animation slot.
     */
    private int selectedIndex;
    /**
     * Lower bound of the time bar. applyAnim also treats a handle at or below this value as unset
     * and uses 1 instead.
     */
    private final float minDuration = 0.1f;
    /**
     * Value the cycle seek bar reaches at its maximum. refreshFromScene caps it at the smaller of
     * 5 and the media duration.
     */
    private float maxCycleDuration = 5f;

    /**
     * 缓存列表
     */
    private final HashMap<Integer, ArrayList<AnimInfo>> animCache = new HashMap<>();
    /**
     * Keyed by the id given to DownLoadUtils, so the listener callbacks can find the item for each
     * download id.
     */
    private final HashMap<Long, AnimInfo> downloadingAnims = new HashMap<>();
    /**
     * Results gathered for a multi-scene apply: downloaded items, ready items and "none"
     * placeholders for failures.
     */
    private final ArrayList<AnimInfo> pendingAnims = new ArrayList<>();
    /**
     * Number of results collectAndApply waits for. It is 1 for a single random pick and the scene
     * count for a random apply-all.
     */
    private int pendingCount = 0;
    /**
     * Items for which TemplateUtils.registeredAnim returned true. findRegisteredCopy hands out
     * copies of them.
     */
    private final ArrayList<AnimInfo> registeredAnims = new ArrayList<>();

    private void initView() {
        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // A reload is possible only once sortModel exists. The return value reports
                // whether a reload was started.
                if (sortModel != null) {
                    UIConfiguration mUiConfig = SdkEntry.getSdkService().getUIConfig();
                    sortModel.getApiSort(mUiConfig.mMinVerTransition);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });

        sortRecycler = $(R.id.sort_transition);
        viewPager = $(R.id.viewpager);
        randomButton = $(R.id.btn_random);
        randomButton.setOnClickListener(view -> onRandomClicked(view));
        $(R.id.btnApplyAll).setOnClickListener(view -> onApplyAllClicked(view));
        //时间范围拖拽
        timeBar = $(R.id.bar_time);
        timeBar.setPoint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_left), BitmapFactory
                .decodeResource(getResources(), R.drawable.ic_double_bar_right), 20);
        // The left handle holds the entry duration and the right handle holds the exit duration.
        timeBar.addDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Remembers which handle moved last, so onUp re-applies only that animation.
            boolean leftDragged = false;
            @Override
            public void onDown() {
                // Playback pauses as soon as a handle is touched, so the preview does not run
                // while a duration is changing.
                editCallback.onVideoPause();
            }

            @Override
            public void onLeft(float newValue) {
                leftDragged = true;
                if (inAnimInfo != null) {
                    inAnimInfo.setAnimDuration(newValue);
                }
            }

            @Override
            public void onRight(float newValue) {
                leftDragged = false;
                if (outAnimInfo != null) {
                    outAnimInfo.setAnimDuration(newValue);
                }
            }

            @Override
            public void onUp() {
                // If the left handle was not the last one moved, the exit animation is the one
                // applied.
                if (leftDragged) {
                    if (inAnimInfo != null) {
                        applyAnim(inAnimInfo, 1);
                    }
                } else if (outAnimInfo != null) {
                    applyAnim(outAnimInfo, 2);
                }
            }
        });
        //循环时长
        cycleSeekBar = $(R.id.bar_cycle_duration);
        cycleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float cycleDuration;
                // Only user drags change the value. Calls to setProgress from updateDragBars and
                // refreshFromScene leave groupAnimInfo alone.
                if (fromUser) {
                    // For example, with a bar maximum of 100 and maxCycleDuration 5, progress 40
                    // gives 40/100*5 = 2.0.
                    cycleDuration = progress * 1.0f / cycleSeekBar.getMax() * maxCycleDuration;
                    // Progress 0 would give a zero cycle, so 0.01 is used instead.
                    if (cycleDuration <= 0) {
                        cycleDuration = 0.01f;
                    }
                    if (groupAnimInfo != null) {
                        groupAnimInfo.setCycleDuration(cycleDuration);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The repeat animation is applied once, when the drag ends, rather than on every
            // progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (groupAnimInfo != null) {
                    applyAnim(groupAnimInfo, 3);
                }
            }
        });
    }

    private void loadSortModels() {
        // A "none" category with id "0" is shown until the network list arrives. The call at 237
        // then drops it.
        sortList.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p),
                Integer.toString(R.drawable.none_n)));

        sortAdapter.setItems(sortList, 1);
        UIConfiguration mUiConfig = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(getContext(), mUiConfig.mResTypeUrl,
                mUiConfig.transitionUrl, "animate2", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                // The loaded list replaces everything, including the placeholder. A null result is
                // treated as empty and reported through onFailed.
                sortList.clear();
                if (sorts != null) {
                    sortList.addAll(sorts);
                }
                // Categories are matched by their localized names and given an animation type: in
                // becomes 1, out becomes 2, group becomes 3. Any other name also gets 1.
                for (ISortApi sort : sortList) {
                    if (getString(R.string.edit_menu_in).equals(sort.getName())) {
                        sort.setName(getString(R.string.edit_menu_anim_in));
                        sort.setType(String.valueOf(1));
                    } else if (getString(R.string.edit_menu_out).equals(sort.getName())) {
                        sort.setName(getString(R.string.edit_menu_anim_out));
                        sort.setType(String.valueOf(2));
                    } else if (getString(R.string.edit_menu_group).equals(sort.getName())) {
                        sort.setName(getString(R.string.edit_menu_anim_repeat));
                        sort.setType(String.valueOf(3));
                    } else {
                        sort.setType(String.valueOf(1));
                    }
                }
                sortAdapter.setItems(sortList, 0);
                sortAdapter.selectById(lastSelectedId);
                // An empty list shows the error state; otherwise the pager is rebuilt for the new
                // categories.
                if (sortList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    initPager();
                }
            }

            @Override
            public void onFailed(String message) {
                // The error state's reload calls reloadLoading in initView, which asks sortModel
                // for the list again.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(message);
            }
        });
        sortModel.getApiSort();
    }

    private void initSortList() {
        sortRecycler.setLayoutManager(
                new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,
                        false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setAdapter(sortAdapter);
        // A tab click passes its position and the category id to onSortSelected.
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (position, item) ->
                onSortSelected(position, item));
    }

    private void initPager() {
        // On a reload, the old adapter's fragments are cleared before a new adapter is built.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        if (tabIndex < 0) {
            tabIndex = 0;
        }
        UIConfiguration mUiConfig = SdkEntry.getSdkService().getUIConfig();
        pageAdapter = new EditDataPageAdapter(this, sortList,
                mUiConfig.transitionUrl, "animate2", true, 1,
                new DataSelectionFragment.OnItemSelectListener() {
                    @Override
                    public void onListChanged(int typeIndex,
                                              ArrayList dataList) {
                        // Every page caches its list, but only the visible page hides the loading
                        // view and resets the selection.
                        animCache.put(typeIndex, dataList);
                        if (typeIndex == tabIndex) {
                            loadingView.setVisibility(View.GONE);
                            selectedId = sortList.get(typeIndex).getId();
                            resetSelection();
                        }
                    }

                    @Override
                    public void onItemClicked(int typeIndex, Object data, ISortApi api) {
                        // A repeated click on the same item of the same category is ignored while
                        // that item is in paint mode.
                        if (selectedId == api.getId() && typeIndex == selectedIndex
                                && ((AnimInfo) pageAdapter.getFragmentValue(tabIndex, selectedIndex)).isPaintMode()) {
                            return;
                        }
                        // The click leaves random mode, marks the item in the page, and takes
                        // animType from the category type before applying.
                        pageAdapter.findSelected(api.getId(), typeIndex);
                        selectedId = lastSelectedId = api.getId();
                        selectedIndex = typeIndex;
                        randomMode = false;
                        randomButton.setSelected(false);
                        animType = Integer.parseInt(api.getType());
                        refreshCurrentAnim();
                    }
                });
        // The pager always starts again on the first page after a rebuild.
        tabIndex = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(tabIndex, false);
        viewPager.setOffscreenPageLimit(1);
        // The old callback is removed first so that rebuilt pagers do not stack page listeners.
        if (pageCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps tabIndex, selectedId and the highlighted tab in step with the
                // visible page.
                tabIndex = position;
                selectedId = sortList.get(position).getId();
                sortAdapter.selectById(selectedId);
                if (position <= 1)
                    sortRecycler.scrollToPosition(position);
                else
                    sortRecycler.scrollToPosition(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.registerOnPageChangeCallback(pageCallback);
    }

    /**
     * An item is applied right away if it is "none" (position 0) or already downloaded. Otherwise
     * the position is handed back to the page adapter without applying anything.
     */
    private void refreshCurrentAnim() {
        sortAdapter.selectById(selectedId);
        AnimInfo api = (AnimInfo) pageAdapter.getFragmentValue(tabIndex, selectedIndex);
        if (api == null) {
            return;
        }
        if (selectedIndex == 0 || api.isDownloaded()) {
            applyAnim(api, animType);
        } else {
            pageAdapter.setFragmentValue(tabIndex, selectedIndex);
        }
    }

    /**
     * The page change also fires onPageSelected, which overwrites tabIndex and selectedId.
     */
    private void onSortSelected(int position, String item) {
        selectedId = item;

        // Kept before setCurrentItem, whose page callback overwrites tabIndex.
        int oldTab = tabIndex;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchPage(oldTab, position);
            pageAdapter.setFragmentPosition(position, 0);
        }
        // Set here as well, because no page callback fires when the pager is already on this
        // position.
        tabIndex = position;
        animType = Integer.parseInt(sortAdapter.getItem(position).getType());
        updateDragBars();
    }

    private void onSureClicked(View v) {
        onBackPressed();
    }

    private void onRandomClicked(View v) {
        randomButton.setSelected(true);
        randomMode = true;
        // The -1 index is passed along with lastSelectedId to findSelected before a random item is
        // applied to the current scene.
        pageAdapter.findSelected(lastSelectedId, -1);
        applyRandomAnim();
    }

    //应用到全部
    private void onApplyAllClicked(View v) {
        applyAnimToScenes();
    }

    /**
     * In random mode every scene gets its own pick, and the picks complete asynchronously through
     * collectAndApply. Otherwise the current animation of the active type is written to all scenes
     * at once. An empty or missing cache for the tab does nothing.
     */
    private void applyAnimToScenes() {
        ArrayList<AnimInfo> animList = animCache.get(tabIndex);
        if (animList != null && animList.size() > 0) {
            // One result is expected per scene, so collectAndApply waits until all of them have
            // arrived.
            pendingCount = editCallback.getSceneList().size();
            pendingAnims.clear();
            AnimInfo animInfo = null;
            if (randomMode) {
                for (int i = 0; i < pendingCount; i++) {
                    // Picks a page position in 1..size, skipping the "none" entry at 0, which the
                    // cached list does not hold. For example, with size 5, random*5 truncates to
                    // 0..4, which becomes 1..5. This also overwrites selectedIndex for later calls.
                    selectedIndex = (int) (Math.random() * animList.size()) + 1;
                    AnimInfo info = animList.get(selectedIndex - 1);
                    if (info.isDownloaded()) {
                        collectAndApply(info);
                    } else {
                        downloadAnim(info);
                    }
                }
            } else {
                // If no animation of this type is set, animInfo stays null and setMediaAnim clears
                // that slot on every scene.
                if (animType == 1) {
                    animInfo = inAnimInfo;
                } else if (animType == 2) {
                    animInfo = outAnimInfo;
                } else if (animType == 3) {
                    animInfo = groupAnimInfo;
                }
                for (Scene scene : editCallback.getSceneList()) {
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    setMediaAnim(mediaObject, animInfo, animType);
                }
                // Looping is turned on after an apply-all; a single apply in applyAnim turns it
                // off.
                editCallback.setLooping(true);
            }
        }
    }

    //应用到全部
    private void collectAndApply(AnimInfo animInfo) {
        if (pendingCount == 1) {
            DialogToastUtils.dismissProgress();
            applyAnim(animInfo, animType);
            pageAdapter.setFragmentMark(tabIndex, animInfo.getResourceId());
        } else {
            // Results are stored in arrival order, so scene i gets whichever result arrived i-th,
            // not necessarily the i-th pick.
            pendingAnims.add(animInfo);
            if (pendingAnims.size() >= pendingCount) {
                ArrayList<Scene> scenes = editCallback.getSceneList();
                // Bounded by the scene count in case the scene list changed size since
                // pendingCount was set.
                int c = Math.min(scenes.size(), pendingCount);
                for (int i = 0; i < c; i++) {
                    Scene scene = scenes.get(i);
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    AnimInfo animInfo1 = pendingAnims.get(i);
                    // An anim id of -1 means the item is not registered yet. It is registered
                    // first, and the scene is left unchanged if registration fails.
                    if (animInfo1.getAnimId() == -1) {
                        if (!registerAnim(animInfo1)) setMediaAnim(mediaObject, animInfo1, animType);
                    } else {
                        setMediaAnim(mediaObject, animInfo1, animType);
                    }
                }
                editCallback.setLooping(true);
                DialogToastUtils.dismissProgress();
            }
        }
    }

    /**
     * Fallback for a failed or duplicate download. A single pick shows a download-failed toast. In
     * a batch, a "none" placeholder marked as downloaded still counts toward pendingCount, so the
     * batch can finish.
     */
    private void applyNoneAnim() {
        if (pendingCount == 1) {
            onToast(getString(R.string.download_failed));
            DialogToastUtils.dismissProgress();
        } else {
            AnimInfo animInfo = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
            animInfo.setDownloaded(true);
            collectAndApply(animInfo);
        }
    }

    /**
     * 单个素材转场
     */
    private void applyAnim(AnimInfo animInfo, int animType) {
        AnimInfo animInfo1 = null;
        // If a registered entry has the same code, a copy of it is used so that duration edits do
        // not change the shared entry.
        animInfo = findRegisteredCopy(animInfo);
        animInfo.setAnimType(animType);
        if (selectedIndex != 0 && animInfo.getAnimId() == -1) {
            if (registerAnim(animInfo)) {//未注册
                return;
            }
            pageAdapter.notifyDataSetChanged();
        }
        if (animType == 1) {
            // The duration comes from the drag bar, not from the item. For example, a left handle
            // at 0.05 is at or below 0.1 and gives 1, while 0.8 stays 0.8.
            animInfo.setAnimDuration(timeBar.getLeftProgress() <= minDuration ? 1f : timeBar.getLeftProgress());
            animInfo1 = animInfo;
            if (selectedIndex == 0) {//无
                animInfo1 = null;
            }
            this.inAnimInfo = animInfo1;
            this.groupAnimInfo = null;
        } else if (animType == 2) {
            animInfo.setAnimDuration(timeBar.getRightProgress() <= minDuration ? 1f : timeBar.getRightProgress());
            animInfo1 = animInfo;
            if (selectedIndex == 0) {
                animInfo1 = null;
            }
            this.outAnimInfo = animInfo1;
            this.groupAnimInfo = null;
        } else if (animType == 3) {
            this.inAnimInfo = null;
            this.outAnimInfo = null;
            animInfo1 = animInfo;
            if (selectedIndex == 0) {
                animInfo1 = null;
            }
            this.groupAnimInfo = animInfo1;
        }
        MediaObject mediaObject = editCallback.getScene().getAllMedia().get(0);
        setMediaAnim(mediaObject, animInfo1, animType);
        // Looping is off after a single-scene apply. applyAnimToScenes and collectAndApply turn it
        // on after a batch.
        editCallback.setLooping(false);
        updateDragBars();
    }

    //随机动画
    private void applyRandomAnim() {
        ArrayList<AnimInfo> animList = animCache.get(tabIndex);
        if (animList != null && animList.size() > 0) {
            pendingCount = 1;
            // Picks 1..size so that selectedIndex stays nonzero; position 0 would mean "none" in
            // applyAnim.
            selectedIndex = (int) (Math.random() * animList.size()) + 1;
            AnimInfo animInfo = animList.get(selectedIndex - 1);
            if (animInfo.isDownloaded()) {
                collectAndApply(animInfo);
            } else {
                downloadAnim(animInfo);
            }
        }
    }

    private void downloadAnim(AnimInfo animInfo) {
        // An item that is already downloading counts as a failure here, rather than starting a
        // second download.
        if (downloadingAnims.containsValue(animInfo)) {
            applyNoneAnim(); // data duplicate
            return;
        }
        DialogToastUtils.showLoading(getContext(), getString(R.string.loading));
        // The int hash code widened to long is the key used both in downloadingAnims and in the
        // listener callbacks.
        long id = animInfo.hashCode();
        downloadingAnims.put(id, animInfo);
        // The zip file name is the MD5 of the item name, so items with the same name share one zip
        // path.
        String downloadZipPath = StoragePaths.getDownloadZipPath(MD5.getMD5(animInfo.getName()));
        DownLoadUtils downloadUtils = new DownLoadUtils(getContext(), id,
                animInfo.getInternetFile(), downloadZipPath);
        downloadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Canceled(long id) {
                // A cancelled or failed download is removed from the map and counted as a "none"
                // result.
                downloadingAnims.remove(id);
                applyNoneAnim();
            }

            @Override
            public void Finished(long id, String fullFile) {
                // Removing the entry also ends its in-progress state. An unknown id is handled as
                // a failure.
                AnimInfo d = downloadingAnims.remove(id);
                if (d == null) {// data null
                    applyNoneAnim();
                } else {
                    unzipAnim(d, fullFile);
                }
            }

            @Override
            public void onFailed(long id, int errorCode) {
                downloadingAnims.remove(id);
                applyNoneAnim();
            }
        });
    }

    /**
     * Unzips into the item's local path and deletes the zip only after the unzip succeeds. An
     * IOException turns the result into "none" and leaves the item not downloaded.
     */
    private void unzipAnim(AnimInfo animInfo, String fullFile) {
        try {
            String unzipPath = animInfo.getLocalFilePath();
            FileUtils.unzip(fullFile, unzipPath);
            FileUtils.deleteAll(fullFile);
        } catch (IOException e) {
            applyNoneAnim();
            return;
        }
        animInfo.setDownloaded(true);
        collectAndApply(animInfo);
    }

    /**
     * Creates a VideoOb tag from the trim bounds when the media object has none. It then stores
     * the item in that tag, which refreshFromScene later reads, and pushes the anim id and
     * duration to the media object. A null item clears the slot with id 0 and duration 0. Repeat
     * animations use slot 1, just like entry.
     */
    private void setMediaAnim(MediaObject mediaObject, final AnimInfo animInfo, final int type) {
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) {
            videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                    0, null, 1);
            mediaObject.setTag(videoOb);
        }
        // Entry or exit clears the stored repeat animation, and repeat clears both entry and exit,
        // matching the fields in applyAnim.
        if (type == 1) {
            videoOb.setGroupAnimInfo(null);
            videoOb.setInAnimInfo(animInfo);
            if (animInfo == null)
                mediaObject.setAnimation(1, 0, 0);
            else
                mediaObject.setAnimation(1, animInfo.getAnimId(), animInfo.getAnimDuration());
        } else if (type == 2) {
            videoOb.setGroupAnimInfo(null);
            videoOb.setOutAnimInfo(animInfo);
            if (animInfo == null)
                mediaObject.setAnimation(2, 0, 0);
            else
                mediaObject.setAnimation(2, animInfo.getAnimId(), animInfo.getAnimDuration());
        } else if (type == 3) {
            videoOb.setInAnimInfo(null);
            videoOb.setOutAnimInfo(null);
            videoOb.setGroupAnimInfo(animInfo);
            if (animInfo == null)
                mediaObject.setAnimation(1, 0, 0);
            else
                mediaObject.setAnimation(1, animInfo.getAnimId(), animInfo.getAnimDuration());
        }
        // The media object is refreshed last, after its animation has been set.
        mediaObject.refresh();
    }

    /**
     * The return value is inverted: true means registration failed. Callers stop or skip when it
     * returns true.
     */
    private boolean registerAnim(AnimInfo animInfo) {
        boolean registered = TemplateUtils.registeredAnim(animInfo);
        if (registered) {
            registeredAnims.add(animInfo);
        }
        return !registered;
    }

    /**
     * Matches on code. A match returns a copy of the registered entry; no match returns the
     * original item.
     */
    private AnimInfo findRegisteredCopy(AnimInfo src) {
        for (AnimInfo animInfo : registeredAnims) {
            if (animInfo.getCode() == src.getCode()) {
                return animInfo.copy();
            }
        }
        return src;
    }

    /**
     * Returns to the first tab and page with animType 1, and remembers the first category id. The
     * page then marks the current entry animation by resource id, or marks by category id with -1
     * when no entry animation is set.
     */
    private void resetSelection() {
        if (sortRecycler != null && pageAdapter != null) {
            final int position = 0;
            sortAdapter.selectPosition(position);
            pageAdapter.switchPage(tabIndex, position);
            String itemId = sortAdapter.getItem(position).getId();
            lastSelectedId = itemId;
            tabIndex = position;
            animType = 1;
            if (inAnimInfo == null) {
                pageAdapter.findSelected(itemId, -1);
            } else {
                pageAdapter.setFragmentMark(0, inAnimInfo.getResourceId());
            }
        }
        updateDragBars();
    }

    /**
     * Puts the handles at the current durations and hides any handle with no animation. The
     * visible bar depends on the tab: tabs 0 and 1 show the time bar when an entry or exit
     * animation exists, and tab 2 shows only the cycle bar, and only when a repeat animation is
     * set. Other tab values leave visibility unchanged.
     */
    private void updateDragBars() {
        if (timeBar == null) return;
        if (inAnimInfo != null) timeBar.setLeftProgress(inAnimInfo.getAnimDuration());
        else timeBar.setIsDrawLeft(false);
        if (outAnimInfo != null) timeBar.setRightProgress(outAnimInfo.getAnimDuration());
        else timeBar.setIsDrawRight(false);

        if (tabIndex == 0) {
            cycleSeekBar.setVisibility(View.GONE);
            if (inAnimInfo == null) timeBar.setVisibility(outAnimInfo == null ? View.GONE : View.VISIBLE);
            else timeBar.setVisibility(View.VISIBLE);
        }  else if (tabIndex == 1) {
            cycleSeekBar.setVisibility(View.GONE);
            if (outAnimInfo == null) timeBar.setVisibility(inAnimInfo == null ? View.GONE : View.VISIBLE);
            else timeBar.setVisibility(View.VISIBLE);
        }  else if (tabIndex == 2) {
            timeBar.setVisibility(View.GONE);
            if (groupAnimInfo == null) {
                cycleSeekBar.setVisibility(View.GONE);
            } else {
                cycleSeekBar.setVisibility(View.VISIBLE);
                float duration = groupAnimInfo.getCycleDuration();
                // A cycle duration of about zero is shown as 1. For example, 2 with
                // maxCycleDuration 5 and a bar maximum of 100 gives progress 40.
                if (duration <= 0.0001f) duration = 1f;
                int progress = (int) (duration / maxCycleDuration * cycleSeekBar.getMax());
                cycleSeekBar.setProgress(progress);
            }
        }
    }

    public static AnimFragment newInstance() {
        return new AnimFragment();
    }

    /**
     * Shows a short toast with an empty title.
     */
    private void onToast(String message) {
        DialogToastUtils.showToast(getContext(), "", message, Toast.LENGTH_SHORT);
    }

    /**
     * Reloads the panel from the current scene: it reads the stored animations from the first
     * media object's VideoOb, creating an empty one if needed. It then sets the bar ranges and
     * resets the selection. Nothing happens before the host callback is set or while the fragment
     * is not added.
     */
    public void refreshFromScene() {
        if (editCallback != null && isAdded()) {
            MediaObject mediaObject = editCallback.getScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                        mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                        mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                        0, null, 1);
                mediaObject.setTag(videoOb);
                inAnimInfo = null;
                outAnimInfo = null;
                groupAnimInfo = null;
            } else {
                inAnimInfo = videoOb.getInAnimInfo();
                outAnimInfo = videoOb.getOutAnimInfo();
                groupAnimInfo = videoOb.getGroupAnimInfo();
            }
            final float duration = mediaObject.getDuration();
            // For example, a 3-unit media gives a cycle range of 3, and an 8-unit media gives 5.
            maxCycleDuration = Math.min(5f, duration);
            // Handle durations can range from minDuration up to the full media duration.
            timeBar.setMinValue(minDuration);
            timeBar.setMaxValue(duration);
            if (inAnimInfo == null) timeBar.setIsDrawLeft(false);
            else timeBar.setLeftProgress(inAnimInfo.getAnimDuration());
            if (outAnimInfo == null) timeBar.setIsDrawRight(false);
            else timeBar.setRightProgress(outAnimInfo.getAnimDuration());
            if (groupAnimInfo != null) {
                cycleSeekBar.setProgress((int) (groupAnimInfo.getCycleDuration() / maxCycleDuration * cycleSeekBar.getMax()));
            } else {
                // With no repeat animation, the cycle bar shows a default of 1. For example, with
                // maxCycleDuration 5 and a bar maximum of 100, that is progress 20.
                cycleSeekBar.setProgress((int) (1f / maxCycleDuration * cycleSeekBar.getMax()));
            }
            resetSelection();
        }
    }
}
