/*
 * Shows one category of network-loaded items, selected by config.type, in a RecyclerView and
 * reports list changes and item clicks to an OnItemSelectListener. The CategoryConfig stored in
 * the fragment arguments decides three things: the layout manager, which single adapter field is
 * created, and whether dataList is filled by a SortModelEx request or by a locally collected list.
 * Setup runs from onCreateView in a fixed order: layout manager, SortModelEx with its callback,
 * adapter, then the first load. Load results land in the shared dataList and reach the active
 * adapter through a handler message, which copies the list into the adapter's element type and
 * then notifies the listener. Public methods let a host check, scroll to, download or look up
 * items by position or resource id. Posting a new title value to the view model rebuilds collected
 * lists.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.adapter.BooksStyleAdapter;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.adapter.CategoryNameAdapter;
import com.pelvovik.adapter.CoverTemplateAdapter;
import com.pelvovik.adapter.EffectsDataAdapter;
import com.pelvovik.adapter.FilterLookupAdapter;
import com.pelvovik.adapter.FontNewAdapter;
import com.pelvovik.adapter.MaterialLibraryAdapter;
import com.pelvovik.adapter.StickerDataAdapter;
import com.pelvovik.adapter.SubtitleAdapter;
import com.pelvovik.adapter.SubtitleTemplateAdapter;
import com.pelvovik.adapter.TransitionAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.RegisteredInfo;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.CollectManager;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.vm.DataSelectionFragmentViewModel;
import com.tradplus.ads.FavoriteFontDao;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.model.WebFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于根据CategoryConfig显示网络获取的数据列表
 */
public class DataSelectionFragment extends BaseFragment {

    /**
     * Read from the "config" argument in onAttach. When it is null, setupRecyclerView,
     * setupAdapter, loadData, refreshCollectionData, clearSelectionById and updateSelection all
     * return early, so nothing is shown or loaded.
     */
    private CategoryConfig config;
    /**
     * Created by initSortModel before setupAdapter and loadData run. The remote branches of
     * loadData call it without a null check, so loadData must not run before setupRecyclerView has
     * created it. It is recycled in onDestroy.
     */
    private SortModelEx sortModel;
    /**
     * Assigned only in setupRecyclerView. highlightItem and the click handlers use it without a
     * null check, which is safe because an adapter exists only after this field is set.
     */
    private RecyclerView recyclerView;

    /**
     * At most one of these adapter fields is non-null per instance, chosen by config.type in
     * setupAdapter. Every dispatch method (handler refresh, setCheckedIndex, highlightItem,
     * getCheckedItem and the rest) tests them in a fixed if/else order and acts on the first
     * non-null one.
     */
    private SubtitleAdapter subtitleAdapter;
    private FilterLookupAdapter filterAdapter;
    private EffectsDataAdapter effectsAdapter;
    private StickerDataAdapter stickerAdapter;
    /**
     * Same adapter class as stickerAdapter but a separate field. This lets the handler and
     * highlightItem treat face-block lists differently: the audio icon is always hidden and manage
     * mode is turned off once at creation.
     */
    private StickerDataAdapter effectFaceAdapter;
    private TransitionAdapter transitionAdapter;
    private AnimDataAdapter animStickerAdapter;
    private SubtitleTemplateAdapter subtitleTemplateAdapter;
    private AnimDataAdapter animSubtitleAdapter;
    private AnimDataAdapter animAdapter;
    private BooksStyleAdapter booksAdapter;
    private MaterialLibraryAdapter materialAdapter;
    private CategoryAdapter categoryAdapter;
    private CategoryNameAdapter categoryNameAdapter;
    private FontNewAdapter fontAdapter;

    /**
     * Used for the "templatecover" type. It is the only adapter that receives dataList itself
     * rather than a typed copy.
     */
    private CoverTemplateAdapter coverAdapter;

    /**
     * Raw list shared by the SortModelEx callback, the local branches of loadData,
     * refreshCollectionData and the handler. Its element type depends on config.type, and the
     * handler casts each element to the active adapter's type. Each load clears it before
     * refilling it, and the listener receives this same object.
     */
    private final ArrayList dataList = new ArrayList<>();
    /**
     * Set to true when a load starts and back to false in both SortModelEx callbacks and in the
     * local load branches. onResume reloads only when this is false and dataList is empty, so a
     * failed load, which leaves the list empty, is retried on the next resume.
     */
    private boolean isLoading = false;

    /**
     * The handler acts only on messages whose what equals this value. Every refresh in this class
     * is posted with it.
     */
    private final int refreshMessageWhat = 20;
    /**
     * Supplied by the host through setVideoViews. The effects adapter reads these through its
     * PlayerProvider at call time rather than at construction, so views set after setup are still
     * seen, and null is returned if they were never set.
     */
    private VirtualVideoView videoView;
    private VirtualVideo virtualVideo;
    /**
     * May be null. Every call site checks it, so list-change and click events are dropped until
     * setListener is called.
     */
    private OnItemSelectListener listener;

    /**
     * Created in onCreateView with this fragment as owner and set to null in onDestroy. The
     * history branches and postSearchKeyword check for null before using it.
     */
    private DataSelectionFragmentViewModel viewModel;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, so a
     * refresh posted from the SortModelEx callback is applied on that thread. A refresh posted
     * from the same thread still runs later, after the current message finishes.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Each branch below copies dataList into a list of its adapter's element type by
            // casting element by element. A dataList whose elements do not match the active
            // adapter's type would fail the cast. After the adapter is updated, the listener is
            // told about the change.
            if (msg.what == refreshMessageWhat) {
                if (subtitleAdapter != null) {
                    ArrayList<StyleInfo> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((StyleInfo) dataList.get(i));
                    }
                    subtitleAdapter.setData(list, -1);
                } else if (fontAdapter != null) {
                    ArrayList<ICategoryApi> list = new ArrayList<>();
                    // When the category name equals this literal, a default-font entry is put
                    // first, with both id and name taken from the default_ttf string. For example,
                    // three fonts in dataList give the adapter four items, with the default entry
                    // at position 0.
                    if (config.sortApi.getName().equals("基础")) {
                        ICategoryApi api = new ICategoryApi();
                        api.setId(getString(R.string.default_ttf));
                        api.setName(getString(R.string.default_ttf));
                        list.add(api);
                    }

                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((ICategoryApi) dataList.get(i));
                    }
                    fontAdapter.setData(list, -1);
                } else if (coverAdapter != null) {
                    // Passes the shared list itself instead of a typed copy, unlike every other
                    // branch.
                    coverAdapter.setData(dataList, -1);
                } else if (filterAdapter != null) {
                    ArrayList<WebFilterInfo> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((WebFilterInfo) dataList.get(i));
                    }
                    filterAdapter.setData(list, -1);
                } else if (effectsAdapter != null) {
                    ArrayList<EffectFilterInfo> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((EffectFilterInfo) dataList.get(i));
                    }
                    effectsAdapter.setEffects(list, -1);
                } else if (stickerAdapter != null) {
                    ArrayList<StyleInfo> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((StyleInfo) dataList.get(i));
                    }
                    // msg.obj is the string sent with the message: the callback's type for remote
                    // loads, or the sort api id for local loads. The audio icon is shown only when
                    // it equals the fixed id compared here.
                    String type = (String) msg.obj;
                    stickerAdapter.setAudioIconVisible("54119054".equals(type));

                    // Only the history list is shown with manage mode off. Every other sticker
                    // list, including the collected list, turns it on.
                    if ("_history_id".equals(type)) {
                        stickerAdapter.setManageMode(false);
                    } else {
                        stickerAdapter.setManageMode(true);
                    }
                    stickerAdapter.setData(list, -1);
                } else if (effectFaceAdapter != null) {
                    ArrayList<StyleInfo> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((StyleInfo) dataList.get(i));
                    }
                    // Face-block lists never show the audio icon, whatever type arrives in
                    // msg.obj.
                    effectFaceAdapter.setAudioIconVisible(false);
                    effectFaceAdapter.setData(list, -1);
                } else if (transitionAdapter != null) {
                    ArrayList<TransitionInfo> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((TransitionInfo) dataList.get(i));
                    }
                    transitionAdapter.setData(list, -1);
                } else if (animStickerAdapter != null) {
                    ArrayList<AnimInfo> list = new ArrayList<>();
                    // Each animation list gets a "none" entry at position 0, built from the
                    // anim_none string and the drawable id converted to a string. As a result,
                    // adapter positions run one ahead of dataList indices: dataList index 0 shows
                    // at adapter position 1.
                    list.add(new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((AnimInfo) dataList.get(i));
                    }
                    animStickerAdapter.setAnimList(list);
                } else if (subtitleTemplateAdapter != null) {
                    ArrayList<WordTemplateInfo> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((WordTemplateInfo) dataList.get(i));
                    }
                    subtitleTemplateAdapter.setTemplates(list, -1);
                } else if (animSubtitleAdapter != null) {
                    ArrayList<AnimInfo> list = new ArrayList<>();
                    list.add(new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
                    for (int i = 0; i < dataList.size(); i++) {
                        AnimInfo anim = (AnimInfo) dataList.get(i);
                        // Names that config.hideName(String) reports are skipped, so positions no
                        // longer map one-to-one to dataList plus one. For example, with dataList
                        // [A, B, C] and B hidden, the adapter gets [none, A, C], and C sits at
                        // position 2 instead of 3.
                        if (config.hideName(anim.getName()))//隐藏不用展示的动画
                            continue;
                        // For animations that are already downloaded, the registered id, the kok
                        // flag and the paint mode are copied onto the AnimInfo. This changes the
                        // same object that dataList holds, not a copy.
                        if (anim.isDownloaded()) {
                            RegisteredInfo registeredInfo = TemplateUtils.getRegisteredAnim(anim);
                            if (registeredInfo != null) {
                                anim.setAnimId(registeredInfo.getRegisterId(), registeredInfo.isKok());
                                anim.setPaintMode(registeredInfo.isPaintMode());
                            }
                        }
                        list.add(anim);
                    }
                    animSubtitleAdapter.setAnimList(list);
                } else if (animAdapter != null) {
                    ArrayList<AnimInfo> list = new ArrayList<>();
                    list.add(new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((AnimInfo) dataList.get(i));
                    }
                    animAdapter.setAnimList(list);
                } else if (booksAdapter != null) {
                    ArrayList<ImageBean> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((ImageBean) dataList.get(i));
                    }
                    booksAdapter.setImages(list, -1);
                } else if (materialAdapter != null) {
                    ArrayList<MaterialLibrary> list = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((MaterialLibrary) dataList.get(i));
                    }
                    materialAdapter.setLibraries(list);
                } else if (categoryAdapter != null) {
                    ArrayList<ICategoryApi> list = new ArrayList<>();
                    // When config.isNone is set, a "none" entry with id "-1" is put first and
                    // index 0 is pre-checked. Otherwise -1 is passed, so nothing is checked. The
                    // same rule applies to the category-name branch below.
                    if (config.isNone) {
                        ICategoryApi api = new ICategoryApi("", "", getString(R.string.vemultitrack_none));
                        api.setId("-1");
                        list.add(api);
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((ICategoryApi) dataList.get(i));
                    }
                    categoryAdapter.setCategories(list, config.isNone ? 0 : -1);
                } else if (categoryNameAdapter != null) {
                    ArrayList<ICategoryApi> list = new ArrayList<>();
                    if (config.isNone) {
                        ICategoryApi api = new ICategoryApi("", "", getString(R.string.vemultitrack_none));
                        api.setId("-1");
                        list.add(api);
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        list.add((ICategoryApi) dataList.get(i));
                    }
                    categoryNameAdapter.setItems(list, config.isNone ? 0 : -1);
                }

                // Runs after every refresh, whichever branch matched, and receives the raw
                // dataList. That list never includes the synthetic "none", default-font or import
                // entries that the branches above add.
                if (null != listener) {
                    listener.onListChanged(config.currentIndex, dataList);
                }
            }
            // Returning false lets Handler.handleMessage also run, and the base Handler leaves
            // that method empty.
            return false;
        }
    });

    private void setupRecyclerView() {
        // Order matters here: layout manager, then sortModel, then adapter, then the first load.
        // loadData needs sortModel for remote requests, and the handler refresh finds nothing to
        // update until an adapter field is set.
        if (config == null) {
            return;
        }
        recyclerView = $(R.id.rv_data);

        // 根据水平/垂直方向设置LayoutManager
        if (config.isHorizontal) {
            // These three types get CenterLayoutManager. The category and animation click handlers
            // check for that manager, and scrollToIndex uses it to choose smooth scrolling.
            if ("ani_subtitle".equals(config.type) || "ani_sticker".equals(config.type) || "doodleeffect".equals(config.type)) {
                recyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            } else if ("filter".equals(config.type)) {
                LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                manager.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(manager);
            } else {
                // In a horizontal grid, spanCount is the number of rows. newInstanceSimple passes
                // 1, which gives a single scrolling row.
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), config.spanCount, RecyclerView.HORIZONTAL, false));
            }

        } else {
            // In a vertical grid, spanCount is the number of columns. These three types also get
            // auto-measure enabled, while every other vertical type gets a plain grid.
            boolean fixedSize = "stickers".equals(config.type)
                    || "specialeffects".equals(config.type)
                    || "font_family_2".equals(config.type);
            if (fixedSize) {
                GridLayoutManager manager = new GridLayoutManager(getContext(), config.spanCount, RecyclerView.VERTICAL, false);
                manager.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(manager);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), config.spanCount, RecyclerView.VERTICAL, false));
            }

        }

        // initSortModel reads config.type and config.sortApi without a null check. It relies on
        // the config check at the top of this method.
        initSortModel();
        setupAdapter();
        //  异步加载数据， 等初始化布局之后再执行
        loadData();
    }

    /**
     * Creates exactly one adapter, matched on config.type. Each click lambda captures the sortApi
     * read here, so clicks always report this fragment's category even if config.sortApi changes
     * later.
     */
    private void setupAdapter() {
        if (config == null) {
            return;
        }
        String type = config.type;
        ISortApi sortApi = config.sortApi;

        // 开始加载数据
        isLoading = true;

        if ("sub_title".equals(type)) {
            subtitleAdapter = new SubtitleAdapter(context, true, Glide.with(this));
            subtitleAdapter.setOnItemClickListener((position, item) -> onSubtitleClick(sortApi, position, item));
            recyclerView.setAdapter(subtitleAdapter);
        } else if ("filter2".equals(type) || "filter_cube".equals(type)) {
            // With no context attached, the method returns without creating an adapter. No handler
            // branch then matches, so a later refresh only notifies the listener. The
            // "specialeffects" branch behaves the same way.
            if (getContext() == null) {
                return;
            }
            filterAdapter = new FilterLookupAdapter(getContext(), Glide.with(this));
            filterAdapter.setEnableRepeatClick(true);
            // The title background colour is applied only when the category defines one and the UI
            // config does not report a pad layout.
            if (!TextUtils.isEmpty(sortApi.getBgColor()) && !SdkEntry.getSdkService().getUIConfig().isPad()) {
                filterAdapter.setTitleBgColor(sortApi.getBgColorValue());
            }
            filterAdapter.setOnItemClickListener((position, item) -> onFilterClick(sortApi, position, item));
            recyclerView.setAdapter(filterAdapter);
        } else if ("specialeffects".equals(type)) {
            if (getContext() == null) {
                return;
            }
            effectsAdapter = new EffectsDataAdapter(getContext(), Glide.with(this));
            // selectEffect forwards the adapter's string ve as the clicked item, so for effects
            // the listener's item is a String rather than a list element.
            effectsAdapter.setPlayerProvider(new EffectsDataAdapter.PlayerProvider() {
                @Override
                public VirtualVideoView getPlayerView() {
                    return videoView;
                }

                @Override
                public VirtualVideo getVirtualVideo() {
                    return virtualVideo;
                }

                @Override
                public void selectEffect(int position, String ve) {
                    if (null != listener) {
                        listener.onItemClicked(position, ve, sortApi);
                    }
                }
            });
            // 点击同一个允许重新下载
            effectsAdapter.setEnableRepeatClick(true);
            recyclerView.setAdapter(effectsAdapter);
        } else if ("stickers".equals(type)) {
            stickerAdapter = new StickerDataAdapter(context, true, Glide.with(this));
            stickerAdapter.setOnItemClickListener((position, item) -> onStickerClick(sortApi, position, item));
            recyclerView.setAdapter(stickerAdapter);
        } else if ("effect_faceblock".equals(type)) {
            effectFaceAdapter = new StickerDataAdapter(context, true, Glide.with(this));
            effectFaceAdapter.setManageMode(false);
            effectFaceAdapter.setOnItemClickListener((position, item) -> onFaceBlockClick(sortApi, position, item));
            recyclerView.setAdapter(effectFaceAdapter);
        } else if ("templatecover".equals(type)) {
            coverAdapter = new CoverTemplateAdapter(context, Glide.with(this));
            coverAdapter.setOnItemClickListener((position, item) -> onCoverClick(sortApi, position, item));
            recyclerView.setAdapter(coverAdapter);
        } else if ("ani_sticker".equals(type)) {
            animStickerAdapter = new AnimDataAdapter(context, Glide.with(this));
            animStickerAdapter.setOnItemClickListener((position, item) -> onAnimStickerClick(sortApi, position, item));
            recyclerView.setAdapter(animStickerAdapter);
        } else if ("transition".equals(type)) {
            transitionAdapter = new TransitionAdapter(getContext(), Glide.with(this));
            transitionAdapter.setOnItemClickListener((position, item) -> onTransitionClick(sortApi, position, item));
            recyclerView.setAdapter(transitionAdapter);
        } else if ("text_template".equals(type)) {
            subtitleTemplateAdapter = new SubtitleTemplateAdapter(getContext(), Glide.with(this));
            subtitleTemplateAdapter.setOnItemClickListener((position, item) -> onTextTemplateClick(sortApi, position, item));
            recyclerView.setAdapter(subtitleTemplateAdapter);
        } else if ("ani_subtitle".equals(type)) {
            animSubtitleAdapter = new AnimDataAdapter(context, Glide.with(this));
            animSubtitleAdapter.setOnItemClickListener((position, item) -> onAnimSubtitleClick(sortApi, position, item));
            recyclerView.setAdapter(animSubtitleAdapter);
        } else if ("animate2".equals(type)) {
            animAdapter = new AnimDataAdapter(context, Glide.with(this));
            animAdapter.setOnItemClickListener((position, item) -> onAnimateClick(sortApi, position, item));
            recyclerView.setAdapter(animAdapter);
        } else if ("books_style".equals(type)) {
            booksAdapter = new BooksStyleAdapter(getContext(), Glide.with(this));
            booksAdapter.setOnItemClickListener((position, item) -> onBooksStyleClick(sortApi, position, item));
            recyclerView.setAdapter(booksAdapter);
        } else if ("cloud_video".equals(type)) {
            materialAdapter = new MaterialLibraryAdapter(getContext(), Glide.with(this));
            materialAdapter.setOnItemClickListener((position, item) -> onCloudVideoClick(sortApi, position, item));
            recyclerView.setAdapter(materialAdapter);
        } else if ("font_family_2".equals(type)) {
            fontAdapter = new FontNewAdapter(context, config, Glide.with(this));
            fontAdapter.setOnItemClickListener((position, item) -> onFontClick(sortApi, position, item));
            recyclerView.setAdapter(fontAdapter);
        } else if (config.hideName) {
            categoryAdapter = new CategoryAdapter(getContext(), config, Glide.with(this));
            categoryAdapter.setEnableRepeatClick(true);
            categoryAdapter.setOnItemClickListener((position, item) -> onCategoryClick(sortApi, position, item));
            recyclerView.setAdapter(categoryAdapter);
        } else {
            categoryNameAdapter = new CategoryNameAdapter(getContext(), config, Glide.with(this));
            categoryNameAdapter.setEnableRepeatClick(true);
            categoryNameAdapter.setOnItemClickListener((position, item) -> onCategoryNameClick(sortApi, position, item));
            recyclerView.setAdapter(categoryNameAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view model must exist before setupRecyclerView, because loadData's history branch
        // fills dataList through it. isLoading is cleared first so that onResume's reload check
        // starts fresh when the view is recreated.
        rootView = inflater.inflate(R.layout.fragment_edit_data_selection, container, false);
        viewModel = new ViewModelProvider(this).get(DataSelectionFragmentViewModel.class);
        // 重置加载标志，确保可以重新加载
        isLoading = false;

        setupRecyclerView();

        return rootView;
    }

    /**
     * Runs once per fragment, not per view. Pending refresh messages are removed so that a queued
     * refresh cannot touch adapters after destroy. Then whichever adapter exists cancels its
     * downloads, and sortModel is recycled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
        // With the view model gone, postSearchKeyword becomes a no-op, and the history branches
        // leave dataList empty.
        viewModel = null;
        // 清理handler回调和消息
        handler.removeCallbacksAndMessages(null);
        // Each adapter exposes a differently named cancel or clear method, so each one is called
        // by name. Only one of these fields is expected to be set.
        if (transitionAdapter != null) {
            transitionAdapter.cancelDownloads();
        }
        if (stickerAdapter != null) {
            stickerAdapter.clearDownloading();
        }
        if (effectFaceAdapter != null) {
            effectFaceAdapter.clearDownloading();
        }
        if (animStickerAdapter != null) {
            animStickerAdapter.cancelAllDownloads();
        }
        if (effectsAdapter != null) {
            effectsAdapter.cancelAllDownloads();
        }
        if (subtitleTemplateAdapter != null) {
            subtitleTemplateAdapter.cancelDownloads();
        }
        if (animSubtitleAdapter != null) {
            animSubtitleAdapter.cancelAllDownloads();
        }
        if (animAdapter != null) {
            animAdapter.cancelAllDownloads();
        }
        if (booksAdapter != null) {
            booksAdapter.cancelDownloads();
        }
        if (materialAdapter != null) {
            materialAdapter.cancelAllDownloads();
        }
        if (categoryAdapter != null) {
            categoryAdapter.cancelDownloads();
        }
        if (categoryNameAdapter != null) {
            categoryNameAdapter.clearDownloads();
        }
        if (subtitleAdapter != null) {
            subtitleAdapter.clearDownloading();
        }
        if (filterAdapter != null) {
            filterAdapter.cancelAllDownloads();
        }
        if (coverAdapter != null) {
            coverAdapter.clearLoading();
        }
        //  清理sortModel资源
        if (sortModel != null) {
            // sortModel is null only when config was null during setup.
            sortModel.recycle();
        }
    }

    @Override
    public void onResume() {
        // Reloads when no load is running and the list is empty, for example after onFailed, which
        // leaves the list untouched. Otherwise only the effects, sticker, font and filter adapters
        // are redrawn, checked in that order.
        super.onResume();
        // 未在加载且没有数据时，重新获取数据
        if (!isLoading && dataList.size() == 0) {
            loadData();
        } else {
            if (effectsAdapter != null) {
                effectsAdapter.notifyDataSetChanged();
            } else if (stickerAdapter != null) {
                stickerAdapter.notifyDataSetChanged();
            } else if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            } else if (filterAdapter != null) {
                filterAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observes with the view's lifecycle owner, so values are delivered only while the view is
        // started. Each posted value is handed to refreshCollectionData as the path or id to
        // select.
        viewModel.getTitleLiveData().observe(getViewLifecycleOwner(), title -> {
            onViewModelValue(title);
        });
    }

    /**
     * Starts a download or a selection at an adapter position in the active adapter. Sticker and
     * face-block adapters act only when the layout manager currently has a view at that position,
     * so off-screen positions are ignored. The font adapter has no branch here.
     */
    public void highlightItem(int position) {
        if (subtitleAdapter != null) {
            subtitleAdapter.startDownloadAt(position);
        } else if (filterAdapter != null) {
            filterAdapter.startDownloadAt(position);
        } else if (stickerAdapter != null) {
            if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().findViewByPosition(position) != null) {
                stickerAdapter.startDownloadAt(position);
            }
        } else if (effectFaceAdapter != null) {
            if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().findViewByPosition(position) != null) {
                effectFaceAdapter.startDownloadAt(position);
            }
        } else if (animStickerAdapter != null) {
            animStickerAdapter.downloadItem(position);
        } else if (transitionAdapter != null) {
            transitionAdapter.startDownload(position);
        } else if (effectsAdapter != null) {
            effectsAdapter.downloadEffect(position);
        } else if (subtitleTemplateAdapter != null) {
            subtitleTemplateAdapter.startDownload(position);
        } else if (animSubtitleAdapter != null) {
            animSubtitleAdapter.downloadItem(position);
        } else if (animAdapter != null) {
            animAdapter.downloadItem(position);
        } else if (booksAdapter != null) {
            booksAdapter.startDownload(position);
        } else if (materialAdapter != null) {
            materialAdapter.startDownload(position);
        } else if (categoryAdapter != null) {
            categoryAdapter.selectItem(position);
        } else if (categoryNameAdapter != null) {
            categoryNameAdapter.downloadItem(position);
        } else if (coverAdapter != null) {
            coverAdapter.startDownload(position);
        }
    }

    /**
     * Returns true and clears the check only when id equals this fragment's sort api id.
     * TextUtils.equals also matches when both are null.
     */
    public boolean clearSelectionById(String id) {
        if (config == null) {
            return false;
        }

        if (!TextUtils.equals(id, config.sortApi.getId())) {
            return false;
        }

        setCheckedIndex(-1);
        return true;
    }

    /**
     * postValue can be called from any thread. The observer registered in onViewCreated then
     * rebuilds the collected list and selects the posted value.
     */
    public void postSearchKeyword(String word) {
        if (viewModel != null) {
            viewModel.getTitleLiveData().postValue(word);
        }
    }

    // ==================== Fragment生命周期方法 ====================

    @Override
    public void onAttach(Context context) {
        // Set before the base attach runs. config is then read from the same "config" key that
        // newInstance writes, and with no arguments it stays null.
        removeIfNoContainer = false;
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            config = args.getParcelable("config");
        }
    }

    // ==================== 初始化方法 ====================

    private void initSortModel() {
        String type = config.type;
        ISortApi sortApi = config.sortApi;

        // onDataLoaded replaces the contents of dataList (null or empty input leaves it empty),
        // updates the search views, clears isLoading, and posts a refresh whose obj is the
        // callback's type. onFailed clears isLoading and, for search only, shows the not-found
        // view. It posts no refresh, so the adapter keeps its old items.
        sortModel = new SortModelEx(getContext(), config.typeUrl, config.dataUrl, type, new SortModelEx.DataCallback() {
            @Override
            public void onDataLoaded(List list, String type) {
                // Any progress dialog is dismissed on every successful result. onFailed does not
                // do this.
                DialogToastUtils.dismissProgress();
                dataList.clear();
                if (null != list && list.size() > 0) {
                    dataList.addAll(list);
                }
                // Only the "search" category switches between the not-found view and the data
                // view. showNotFound also notifies the listener, so an empty search result reaches
                // the listener twice: once here and once after the handler refresh.
                if ("search".equals(sortApi.getId())) {
                    if (null != list && list.size() != 0) {
                        $(R.id.relSearchNotFound).setVisibility(View.GONE);
                        $(R.id.nestData).setVisibility(View.VISIBLE);
                    } else {
                        showNotFound();
                    }
                }
                //  重置加载状态
                isLoading = false;
                // 发送刷新消息
                handler.obtainMessage(refreshMessageWhat, type).sendToTarget();
            }

            @Override
            public void onFailed(String type) {
                if ("search".equals(sortApi.getId())) {
                    showNotFound();
                }
                //  重置加载状态
                isLoading = false;
            }
        });
    }

    /**
     * Hides the data view and tells the listener about the current dataList. After an empty search
     * result, that list is already cleared.
     */
    private void showNotFound() {
        $(R.id.relSearchNotFound).setVisibility(View.VISIBLE);
        $(R.id.nestData).setVisibility(View.GONE);
        if (null != listener) {
            listener.onListChanged(config.currentIndex, dataList);
        }
    }

    // ==================== 点击事件处理 ====================

    private void setCheckedIndex(int index) {
        // Checks the index in the active adapter, then scrolls to the index that adapter reports
        // back as checked, rather than to the requested one. The font adapter has no branch, so
        // font lists are left unchanged.
        if (subtitleAdapter != null) {
            subtitleAdapter.setChecked(index);
            scrollToIndex(subtitleAdapter.getChecked());
        } else if (filterAdapter != null) {
            filterAdapter.setChecked(index);
            scrollToIndex(filterAdapter.getChecked());
        } else if (effectsAdapter != null) {
            effectsAdapter.setChecked(index);
            scrollToIndex(effectsAdapter.getChecked());
        } else if (stickerAdapter != null) {
            stickerAdapter.setChecked(index);
            scrollToIndex(stickerAdapter.getChecked());
        } else if (effectFaceAdapter != null) {
            effectFaceAdapter.setChecked(index);
            scrollToIndex(effectFaceAdapter.getChecked());
        } else if (transitionAdapter != null) {
            transitionAdapter.setChecked(index);
            scrollToIndex(transitionAdapter.getChecked());
        } else if (animStickerAdapter != null) {
            animStickerAdapter.setChecked(index);
            scrollToIndex(animStickerAdapter.getChecked());
        } else if (subtitleTemplateAdapter != null) {
            subtitleTemplateAdapter.setChecked(index);
            scrollToIndex(subtitleTemplateAdapter.getChecked());
        } else if (animSubtitleAdapter != null) {
            animSubtitleAdapter.setChecked(index);
            scrollToIndex(animSubtitleAdapter.getChecked());
        } else if (animAdapter != null) {
            animAdapter.setChecked(index);
            scrollToIndex(animAdapter.getChecked());
        } else if (booksAdapter != null) {
            booksAdapter.setChecked(index);
            scrollToIndex(booksAdapter.getChecked());
        } else if (materialAdapter != null) {
            materialAdapter.setChecked(index);
            scrollToIndex(materialAdapter.getChecked());
        } else if (categoryAdapter != null) {
            categoryAdapter.selectItem(index);
            scrollToIndex(categoryAdapter.getChecked());
        } else if (categoryNameAdapter != null) {
            categoryNameAdapter.setChecked(index);
            scrollToIndex(categoryNameAdapter.getChecked());
        } else if (coverAdapter != null) {
            coverAdapter.setChecked(index);
            scrollToIndex(coverAdapter.getChecked());
        }
    }

    /**
     * The click handlers below forward the position, the item and the captured sortApi to the
     * listener when one is set. A few of them also scroll or filter first.
     */
    private void onSubtitleClick(ISortApi sortApi, int position, Object item) {
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onAnimateClick(ISortApi sortApi, int position, Object item) {
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onBooksStyleClick(ISortApi sortApi, int position, Object item) {
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onCloudVideoClick(ISortApi sortApi, int position, Object item) {
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onFontClick(ISortApi sortApi, int position, Object item) {
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onCategoryClick(ISortApi sortApi, int position, Object item) {
        // Category lists get CenterLayoutManager only through the "doodleeffect" type, which
        // reaches this adapter. For that type the clicked item is scrolled smoothly; other layouts
        // do not scroll.
        if (recyclerView.getLayoutManager() instanceof CenterLayoutManager) {
            recyclerView.smoothScrollToPosition(position);
        }
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onCategoryNameClick(ISortApi sortApi, int position, Object item) {
        if (recyclerView.getLayoutManager() instanceof CenterLayoutManager) {
            recyclerView.smoothScrollToPosition(position);
        }
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onFilterClick(ISortApi sortApi, int position, Object item) {
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onStickerClick(ISortApi sortApi, int position, Object item) {
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }

    }

    private void onFaceBlockClick(ISortApi sortApi, int position, Object item) {
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onCoverClick(ISortApi sortApi, int position, Object item) {
        // 封面模板点击事件
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onAnimStickerClick(ISortApi sortApi, int position, Object item) {
        // Scrolls even when no listener is set. Here the layout is CenterLayoutManager, since
        // "ani_sticker" gets one in setupRecyclerView.
        recyclerView.smoothScrollToPosition(position);
        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onTransitionClick(ISortApi sortApi, int position, Object item) {
        // Position -1 is not forwarded, so a click the adapter reports without a valid position
        // reaches no one. onTextTemplateClick applies the same rule.
        if (position != -1 && null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onTextTemplateClick(ISortApi sortApi, int position, Object item) {
        if (position != -1 && null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    private void onAnimSubtitleClick(ISortApi sortApi, int position, Object item) {
        // Scrolls before notifying, so the list moves even when no listener is set.
        recyclerView.smoothScrollToPosition(position);

        if (null != listener) {
            listener.onItemClicked(position, item, sortApi);
        }
    }

    /**
     * Receives each title value from the view model observer.
     */
    private void onViewModelValue(String title) {
        refreshCollectionData(title);
    }

    // ==================== 数据加载方法 ====================

    /**
     * 数据加载核心逻辑
     */
    private void loadData() {
        // Branches on type. The collect and history branches fill dataList synchronously, clear
        // isLoading themselves and post a refresh whose obj is the sort api id. The remote
        // branches start a SortModelEx request whose callback does the same work later. Unmatched
        // types call getCategory with the whole sortApi.
        if (config == null) {
            return;
        }

        String type = config.type;
        ISortApi sortApi = config.sortApi;

        // 开始加载数据
        isLoading = true;

        if ("sub_title".equals(type)) {
            sortModel.getSubtitle(sortApi.getId());
        } else if ("font_family_2".equals(type)) {
            // The favorite fonts are added first, and the import entry is then inserted at index
            // 0. Two favorites give [import, f1, f2]. If the category name also matches the
            // handler's literal, a default-font entry goes in front of that.
            if ("_collect_id".equals(sortApi.getId())) {
                DialogToastUtils.dismissProgress();
                dataList.clear();
                ICategoryApi api = new ICategoryApi();
                api.setId(getString(R.string.local));
                api.setName(getString(R.string.vemultitrack_import_ttf));
                dataList.addAll(FavoriteFontDao.getInstance().queryAll());
                dataList.add(0, api);
                isLoading = false;
                // sendToTarget queues the message, so the adapter updates after this method
                // returns, not inside it.
                handler.obtainMessage(refreshMessageWhat, sortApi.getId()).sendToTarget();
            } else {
                sortModel.getCategory(sortApi.getId());
            }
        } else if ("filter2".equals(type) || "filter_cube".equals(type)) {
            if ("_collect_id".equals(sortApi.getId())) {
                DialogToastUtils.dismissProgress();
                dataList.clear();
                dataList.addAll(CollectManager.getCollectedFilters());
                isLoading = false;
                handler.obtainMessage(refreshMessageWhat, sortApi.getId()).sendToTarget();
            } else {
                // Filters are requested with the category's type, id and name. The other remote
                // calls pass only the id, or the id and the name.
                sortModel.getFilterData(sortApi.getType(), sortApi.getId(), sortApi.getName());
            }
        } else if ("specialeffects".equals(type)) {
            if ("_collect_id".equals(sortApi.getId())) {
                DialogToastUtils.dismissProgress();
                dataList.clear();
                dataList.addAll(CollectManager.getCollectedEffects());
                isLoading = false;
                handler.obtainMessage(refreshMessageWhat, sortApi.getId()).sendToTarget();
            } else {
                sortModel.getEffectsData(sortApi.getId(), sortApi.getName());
            }
        } else if ("stickers".equals(type)) {
            if ("_collect_id".equals(sortApi.getId())) {
                DialogToastUtils.dismissProgress();
                dataList.clear();
                dataList.addAll(CollectManager.getCollectedStyles());
                isLoading = false;
                handler.obtainMessage(refreshMessageWhat, sortApi.getId()).sendToTarget();
            } else if ("_history_id".equals(sortApi.getId())) {
                DialogToastUtils.dismissProgress();
                dataList.clear();
                if (null != viewModel) {
                    viewModel.addStyles(dataList);
                }
                isLoading = false;
                handler.obtainMessage(refreshMessageWhat, sortApi.getId()).sendToTarget();
            } else {
                sortModel.getStickerData(sortApi.getId());
            }
        } else if ("effect_faceblock".equals(type)) {
            sortModel.getShelterFromData(sortApi.getId());
        } else if ("templatecover".equals(type)) {
            sortModel.getCoverTemplate(sortApi.getId());
        } else if ("ani_sticker".equals(type)) {
            sortModel.getStickerAnim(sortApi.getId(), sortApi.getName());
        } else if ("transition".equals(type)) {
            sortModel.getTransition(getContext(), sortApi.getId());
        } else if ("text_template".equals(type)) {
            sortModel.getSubtitleTemplate(sortApi.getId());
        } else if ("ani_subtitle".equals(type)) {
            sortModel.getWordAnim(sortApi.getId(), sortApi.getName());
        } else if ("animate2".equals(type)) {
            // The category's type string is parsed as an int, so a non-numeric type throws
            // NumberFormatException here.
            sortModel.getNewAnim(sortApi.getId(), Integer.parseInt(sortApi.getType()));
        } else if ("books_style".equals(type)) {
            sortModel.getBooksStyle(sortApi.getId());
        } else if ("cloud_video".equals(type)) {
            // For search the category name is passed as the query with flag true. Otherwise the id
            // is passed with flag false.
            if ("search".equals(sortApi.getId())) {
                sortModel.getMaterial(true, sortApi.getName());
            } else {
                sortModel.getMaterial(false, sortApi.getId());
            }
        } else {
            // 默认分类处理
            sortModel.getCategory(sortApi);
        }
    }

    /**
     * Called for every posted title value, and acts only on locally held lists. The
     * sticker-collect, filter-collect, effects-collect and font branches update the adapter
     * directly and select filePath, which skips the handler and the listener notification. The
     * sticker-history branch goes through the handler instead. Other adapters and remote
     * categories are left unchanged.
     */
    private void refreshCollectionData(String filePath) {
        if (config == null) {
            return;
        }

        if (stickerAdapter != null) {
            // Only the collect and history sticker lists are rebuilt. Any other sticker category
            // ignores the posted value.
            if ("_collect_id".equals(config.sortApi.getId())) {
                DialogToastUtils.dismissProgress();
                dataList.clear();
                dataList.addAll(CollectManager.getCollectedStyles());
                ArrayList<StyleInfo> list = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    list.add((StyleInfo) dataList.get(i));
                }
                stickerAdapter.setData(list, -1);
                stickerAdapter.selectByIconPath(filePath);
            } else if ("_history_id".equals(config.sortApi.getId())) {
                DialogToastUtils.dismissProgress();
                dataList.clear();
                if (null != viewModel) {
                    viewModel.addStyles(dataList);
                }
                // Unlike the collect branch, no selection by path is made here. The refreshed list
                // is shown with nothing checked.
                handler.obtainMessage(refreshMessageWhat, config.sortApi.getId()).sendToTarget();
            }
        } else if (filterAdapter != null) {
            if ("_collect_id".equals(config.sortApi.getId())) {
                dataList.clear();
                dataList.addAll(CollectManager.getCollectedFilters());
                ArrayList<WebFilterInfo> list = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    list.add((WebFilterInfo) dataList.get(i));
                }
                filterAdapter.setData(list, -1);
                filterAdapter.selectByFile(filePath);
            }
        } else if (effectsAdapter != null) {
            if ("_collect_id".equals(config.sortApi.getId())) {
                dataList.clear();
                dataList.addAll(CollectManager.getCollectedEffects());
                ArrayList<EffectFilterInfo> list = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    list.add((EffectFilterInfo) dataList.get(i));
                }
                effectsAdapter.setEffects(list, -1);
                effectsAdapter.selectEffectByFile(filePath);
            }
        } else if (fontAdapter != null) {
            // Runs whatever the category id is, so posting a value while a remote font category is
            // shown replaces it with the favorites list. The import entry goes first, which
            // matches the order in loadData.
            dataList.clear();
            ICategoryApi api = new ICategoryApi();
            api.setName(getString(R.string.vemultitrack_import_ttf));
            api.setId(getString(R.string.local));
            dataList.add(api);
            dataList.addAll(FavoriteFontDao.getInstance().queryAll());
            ArrayList<ICategoryApi> list1 = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                list1.add((ICategoryApi) dataList.get(i));
            }
            fontAdapter.setData(list1, -1);
            fontAdapter.setSelectedId(filePath);
        }
    }

    // ==================== 公共接口方法 ====================

    /**
     * 根据配置创建Fragment实例
     *
     * @param config 分类配置
     * @return DataSelectionFragment实例
     */
    public static DataSelectionFragment newInstance(CategoryConfig config) {
        // Stores config under the "config" key that onAttach reads back.
        DataSelectionFragment fragment = new DataSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("config", config);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 向外提供默认水平滚动展示，单行网格布局
     *
     * @return DataSelectionFragment实例
     */
    public static DataSelectionFragment newInstanceSimple(String type, String dataUrl, ISortApi sortApi, int currentIndex) {
        // Horizontal with span 1, which gives a single row for the grid types. Animation and
        // doodle types use CenterLayoutManager instead of a grid.
        return newInstanceFull(type, dataUrl, sortApi, currentIndex, true, 1);
    }

    /**
     * 创建完整参数的DataSelectionFragment实例，由外部传入参数
     *
     * @param type         数据类型
     * @param dataUrl      数据URL
     * @param sortApi      排序API
     * @param currentIndex 当前索引
     * @param isHorizontal 是否水平滚动
     * @param spanCount    网格列数
     * @return DataSelectionFragment实例
     */
    public static DataSelectionFragment newInstanceFull(String type, String dataUrl, ISortApi sortApi, int currentIndex, boolean isHorizontal, int spanCount) {
        // Only these six fields are set. typeUrl and the other CategoryConfig fields keep their
        // defaults.
        CategoryConfig config = new CategoryConfig();
        config.type = type;
        config.dataUrl = dataUrl;
        config.sortApi = sortApi;
        config.currentIndex = currentIndex;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;
        return newInstance(config);
    }

    /**
     * 根据索引选中当前项，并返回该项数据
     */
    public Object getCheckedItem(int index) {
        // Scrolls before checking, then returns the item at that adapter position from the active
        // adapter. For animation lists, position 0 is the "none" entry. It returns null when no
        // listed adapter exists, as with font lists.
        scrollToIndex(index);
        int position = index;
        if (subtitleAdapter != null) {
            subtitleAdapter.setChecked(position);
            return subtitleAdapter.getItem(position);
        } else if (filterAdapter != null) {
            filterAdapter.setChecked(position);
            return filterAdapter.getItemAt(position);
        } else if (effectsAdapter != null) {
            effectsAdapter.setChecked(position);
            return effectsAdapter.getItem(position);
        } else if (stickerAdapter != null) {
            stickerAdapter.setChecked(position);
            return stickerAdapter.getItem(position);
        } else if (effectFaceAdapter != null) {
            effectFaceAdapter.setChecked(position);
            return effectFaceAdapter.getItem(position);
        } else if (transitionAdapter != null) {
            transitionAdapter.setChecked(position);
            return transitionAdapter.getItem(position);
        } else if (animStickerAdapter != null) {
            animStickerAdapter.setChecked(position);
            return animStickerAdapter.getAnimInfo(position);
        } else if (subtitleTemplateAdapter != null) {
            subtitleTemplateAdapter.setChecked(position);
            return subtitleTemplateAdapter.getTemplate(position);
        } else if (animSubtitleAdapter != null) {
            animSubtitleAdapter.setChecked(position);
            return animSubtitleAdapter.getAnimInfo(position);
        } else if (animAdapter != null) {
            animAdapter.setChecked(position);
            return animAdapter.getAnimInfo(position);
        } else if (booksAdapter != null) {
            booksAdapter.setChecked(position);
            return booksAdapter.getImage(position);
        } else if (materialAdapter != null) {
            materialAdapter.setChecked(position);
            return materialAdapter.getLibrary(position);
        } else if (categoryAdapter != null) {
            categoryAdapter.setChecked(position);
            return categoryAdapter.getItem(position);
        } else if (categoryNameAdapter != null) {
            categoryNameAdapter.setChecked(position);
            return categoryNameAdapter.getItem(position);
        } else if (coverAdapter != null) {
            coverAdapter.setChecked(position);
            return coverAdapter.getTemplate(position);
        }
        return null;
    }

    public void scrollToIndex(int position) {
        // 滚动到指定位置
        if (recyclerView != null) {
            // Smooth scrolling is used only with CenterLayoutManager and a position above 0.
            // Position 0 and negative values, such as -1 from a cleared selection, take the
            // immediate scrollToPosition path.
            if (recyclerView.getLayoutManager() instanceof CenterLayoutManager && position > 0) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * Returns -1 when no adapter in this chain exists. That covers the books, material, category,
     * category-name and font lists, even where those hold the id.
     */
    public int findPositionById(String id) {
        // 根据类型找到对应的适配器并查找位置
        if (subtitleAdapter != null) {
            return subtitleAdapter.findPositionByResourceId(id);
        } else if (filterAdapter != null) {
            return filterAdapter.indexOfResourceId(id);
        } else if (effectsAdapter != null) {
            return effectsAdapter.indexOfResourceId(id);
        } else if (stickerAdapter != null) {
            return stickerAdapter.findPositionByResourceId(id);
        } else if (effectFaceAdapter != null) {
            return effectFaceAdapter.findPositionByResourceId(id);
        } else if (transitionAdapter != null) {
            return transitionAdapter.indexOfResourceId(id);
        } else if (animStickerAdapter != null) {
            return animStickerAdapter.indexOfResourceId(id);
        } else if (subtitleTemplateAdapter != null) {
            return subtitleTemplateAdapter.indexOfResourceId(id);
        } else if (animSubtitleAdapter != null) {
            return animSubtitleAdapter.indexOfResourceId(id);
        } else if (animAdapter != null) {
            return animAdapter.indexOfResourceId(id);
        } else if (coverAdapter != null) {
            return coverAdapter.indexOfId(id);
        }
        return -1;
    }

    public void scrollToLast() {
        // The index comes from dataList, not from the adapter. An empty list gives -1, which
        // scrollToIndex then passes to scrollToPosition.
        scrollToIndex(dataList.size() - 1);
    }

    /**
     * Looks up the position in the active adapter, checks it, and scrolls to the index the adapter
     * reports. Unlike findPositionById this also covers the category adapters. Books, material and
     * font lists are left unchanged.
     */
    public void setCheckedById(String id) {
        if (subtitleAdapter != null) {
            subtitleAdapter.setChecked(subtitleAdapter.findPositionByResourceId(id));
            scrollToIndex(subtitleAdapter.getChecked());
        } else if (filterAdapter != null) {
            filterAdapter.setChecked(filterAdapter.indexOfResourceId(id));
            scrollToIndex(filterAdapter.getChecked());
        } else if (effectsAdapter != null) {
            effectsAdapter.setChecked(effectsAdapter.indexOfResourceId(id));
            scrollToIndex(effectsAdapter.getChecked());
        } else if (stickerAdapter != null) {
            stickerAdapter.setChecked(stickerAdapter.findPositionByResourceId(id));
            scrollToIndex(stickerAdapter.getChecked());
        } else if (effectFaceAdapter != null) {
            effectFaceAdapter.setChecked(effectFaceAdapter.findPositionByResourceId(id));
            scrollToIndex(effectFaceAdapter.getChecked());
        } else if (transitionAdapter != null) {
            transitionAdapter.setChecked(transitionAdapter.indexOfResourceId(id));
            scrollToIndex(transitionAdapter.getChecked());
        } else if (animStickerAdapter != null) {
            animStickerAdapter.setChecked(animStickerAdapter.indexOfResourceId(id));
            scrollToIndex(animStickerAdapter.getChecked());
        } else if (subtitleTemplateAdapter != null) {
            subtitleTemplateAdapter.setChecked(subtitleTemplateAdapter.indexOfResourceId(id));
            scrollToIndex(subtitleTemplateAdapter.getChecked());
        } else if (animSubtitleAdapter != null) {
            animSubtitleAdapter.setChecked(animSubtitleAdapter.indexOfResourceId(id));
            scrollToIndex(animSubtitleAdapter.getChecked());
        } else if (animAdapter != null) {
            animAdapter.setChecked(animAdapter.indexOfResourceId(id));
            scrollToIndex(animAdapter.getChecked());
        } else if (coverAdapter != null) {
            coverAdapter.setChecked(coverAdapter.indexOfId(id));
            scrollToIndex(coverAdapter.getChecked());
        } else if (categoryAdapter != null) {
            categoryAdapter.setChecked(categoryAdapter.indexOfId(id));
            scrollToIndex(categoryAdapter.getChecked());
        } else if (categoryNameAdapter != null) {
            categoryNameAdapter.setChecked(categoryNameAdapter.indexOfId(id));
            scrollToIndex(categoryNameAdapter.getChecked());
        }
    }

    public boolean updateSelection(String type, int index) {
        if (config == null) {
            return false;
        }

        // The index is applied only when type equals this fragment's sort api id, and -1 is used
        // otherwise. The return value says whether it matched. With id "12", ("12", 3) checks 3
        // and returns true, ("7", 3) clears the check and returns false, and a null type also
        // clears and returns false.
        ISortApi sortApi = config.sortApi;

        // 只更新显示状态，不重新获取数据
        int currentIndex = (type != null && type.equals(sortApi.getId())) ? index : -1;
        setCheckedIndex(currentIndex);
        return type != null && type.equals(sortApi.getId());
    }

    public void setListener(OnItemSelectListener listener) {
        // Setting this before the first refresh is handled ensures the first onListChanged is
        // received. Refreshes handled earlier are not replayed.
        this.listener = listener;
    }

    public void setVideoViews(VirtualVideoView videoView, VirtualVideo virtualVideo) {
        // Both values may be null. The effects adapter's PlayerProvider then returns null.
        this.videoView = videoView;
        this.virtualVideo = virtualVideo;
    }

    public void updateAnimState(String webPath, int storeId, boolean isKok, boolean isPaintMode, int fromType) {
        // Only animation adapters are updated, checked in this order: subtitle, animate, sticker.
        // Any other list type ignores the call.
        if (animSubtitleAdapter != null) {
            animSubtitleAdapter.updateAnimParams(webPath, storeId, isKok, isPaintMode, fromType);
        } else if (animAdapter != null) {
            animAdapter.updateAnimParams(webPath, storeId, isKok, isPaintMode, fromType);
        } else if (animStickerAdapter != null) {
            animStickerAdapter.updateAnimParams(webPath, storeId, isKok, isPaintMode, fromType);
        }
    }

    /**
     * onListChanged receives config.currentIndex and the raw dataList after each refresh and on a
     * not-found search result. onItemClicked receives the adapter position, the clicked item (a
     * String for effects) and this fragment's sortApi.
     */
    public interface OnItemSelectListener {
        void onListChanged(int currentIndex, ArrayList list);

        void onItemClicked(int position, Object item, ISortApi sortApi);
    }
}
