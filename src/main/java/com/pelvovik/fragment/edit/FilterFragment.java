/*
 * Loads the filter categories with SortModelEx and builds one ViewPager2 page per category through
 * EditDataPageAdapter. The category strip has a "none" row at 0 and one row per page, so strip row
 * = page + 1, and the pager and the strip are kept in step both ways. A tap on a downloaded filter
 * builds a VisualFilterConfig with LookupFilterFactory at the strength bar's level and passes it
 * to applyLookup, which routes it by the editor's step. On a clip only the config is stored on the
 * media, so the category, resource and index are kept in fields here; on a segment (step 7) they
 * live on the FilterInfo. The first change in a session saves one undo step, and onBackPressed
 * clears the session and leaves editing.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.bumptech.glide.Glide;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.utils.CloudApi;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.LookupFilterFactory;
import com.tradplus.ads.MediaToningHelper;

import java.util.ArrayList;

/**
 * The editor's filter panel: the filter categories and their lookup filters from the list server
 * (as the recorder's filter picker lists them), a strength bar, and the toning button that hands
 * over to the toning panel. The chosen filter goes where the editor's step says, as the toning
 * panel places its values: 5 the picture-in-picture's media, 7 a filter segment on the timeline
 * (the one being edited, or a new one of 3 s at the playhead), else the current scene's clip.
 */
public class FilterFragment extends BaseFragment {

    public interface FilterSelectListener {
        void onFilterSelected(FilterInfo filterInfo);

        void onToningSelected(FilterInfo filterInfo);
    }

    private static final String ARG_TYPE_URL = "param_type_url";
    private static final String ARG_DATA_URL = "param_data_url";
    private static final String ARG_MIN_VERSION = "param_min_ver";

    private EditorHost editor;
    private FilterSelectListener selectListener;
    private MediaObject mediaObject;
    private FilterInfo filterInfo;
    /**
     * True once saveStep has run for the panel's current session; onBackPressed resets it, so each
     * opening saves at most one step.
     */
    private boolean stepSaved;
    /** The lookup's category, resource and place in its page on a clip (steps other than 7). */
    private String mediaCategory;
    private String mediaResource;
    /**
     * -1 means no lookup is marked.
     */
    private int mediaIndex = -1;

    private String typeUrl;
    private String dataUrl;
    private int minVersion;

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private SortModelEx sortModel;
    private CustomLoadingView loadingView;
    private ExtSeekBar2 strengthBar;
    /**
     * Index into pageItems; the matching strip row is currentPage + 1.
     */
    private int currentPage;

    /**
     * sortItems holds the "none" row at 0 followed by the categories, and pageItems holds only the
     * categories, so sortItems.get(i + 1) is pageItems.get(i).
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private final ArrayList<ISortApi> pageItems = new ArrayList<>();

    public static FilterFragment newInstance(String resTypeUrl, String filterUrl, int minVer) {
        FilterFragment fragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TYPE_URL, resTypeUrl);
        bundle.putString(ARG_DATA_URL, filterUrl);
        bundle.putInt(ARG_MIN_VERSION, minVer);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSelectListener(FilterSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * The picture-in-picture the filter goes on (step 5).
     */
    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * The filter segment being edited (step 7); null makes a new one.
     */
    public void setFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    /**
     * Opens on the given filter's category and marks it (the toning panel's filter button hands
     * over the segment it works on).
     */
    public void selectFilter(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
        // Before the pages exist this only stores the filter; it is marked once the current page
        // reports its list.
        if (pageAdapter != null) {
            refreshSelection();
        }
    }

    /**
     * Closes the panel (the menu's filter button pressed again while it is up).
     */
    public void hidePanel() {
        // Goes through onBackPressed, whose isActive guard makes a second close do nothing.
        onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost, or the cast throws.
        editor = (EditorHost) context;
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeUrl = bundle.getString(ARG_TYPE_URL);
            dataUrl = bundle.getString(ARG_DATA_URL);
            minVersion = bundle.getInt(ARG_MIN_VERSION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_filter, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_filter);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        $(R.id.btnToning).setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onToningSelected(filterInfo);
            }
        });
        sortRecycler = $(R.id.filter_sort);
        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);
        strengthBar = $(R.id.sb_strength);
        // The bar stays disabled until a filter is on and starts at its maximum, so a first filter
        // gets strength 1.0.
        strengthBar.setEnabled(false);
        strengthBar.setProgress(strengthBar.getMax());
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The strength is applied only when the drag ends, once per drag: progress 50 of
                // max 100 sets 0.5 on the current config and re-applies it with the current
                // category, resource and index.
                VisualFilterConfig config = currentLookup();
                if (config != null) {
                    config.setDefaultValue(seekBar.getProgress() * 1f / seekBar.getMax());
                    applyLookup(config, currentCategory(), currentResource(), currentIndex());
                }
            }
        });
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // Before a model exists (missing URLs) there is nothing to retry, so the loading
                // view is told false.
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        });
        initSortList();
        // Marks the panel open, so onBackPressed will act.
        isActive = true;
        return rootView;
    }

    private void initSortList() {
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecycler.setAdapter(sortAdapter);
        sortItems.clear();
        // row 0 is "none": the filter taken off
        sortItems.add(new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
        sortAdapter.setItems(sortItems, 1);
        sortAdapter.setFirstItemLocked(true);
        sortAdapter.setOnItemClickListener((GenericCallback<String>) this::onSortItemSelected);

        // Missing URLs show an error with false as the second argument and create no model, so
        // reloadLoading later returns false.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, CloudApi.getFilterCubeType(), new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sortArray) {
                sortItems.clear();
                pageItems.clear();
                // The list was cleared above, so the "none" row is added again first.
                sortItems.add(new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
                if (sortArray != null) {
                    sortItems.addAll(sortArray);
                    pageItems.addAll(sortArray);
                }
                sortAdapter.setItems(sortItems, 1);
                // An empty category list is reported as a failure and no pages are built.
                if (pageItems.isEmpty()) {
                    onFailed(getString(R.string.data_null));
                } else {
                    initViewPager();
                }
            }

            @Override
            public void onFailed(String error) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(error);
            }
        });
        sortModel.getApiSort(minVersion);
    }

    private void initViewPager() {
        // The old page adapter's fragments are cleared before a reload replaces it.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        pageAdapter = new EditDataPageAdapter(this, pageItems, dataUrl, CloudApi.getFilterCubeType(), true, 1, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onListChanged(int index, ArrayList list) {
                // Only the page on screen hides the loading view and re-marks the selection; the
                // other pages load offscreen.
                if (index == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    refreshSelection();
                }
            }

            @Override
            public void onItemClicked(int index, Object value, ISortApi sortApi) {
                // the list reports a tap by its position (no item): the item is read back from the
                // page on screen, as the effect panel does
                Object item = value != null ? value : pageAdapter.getFragmentValue(currentPage, index);
                // Marks the tapped item in its category before the filter is applied.
                pageAdapter.findSelected(sortApi.getId(), index);
                onFilterClicked(index, (WebFilterInfo) item, sortApi.getId());
            }
        });
        currentPage = 0;
        viewPager.setAdapter(pageAdapter);
        // Keeps every page alive, so each one loads and getFragmentValue can reach it; pageItems
        // is non-empty here, which matters because ViewPager2 rejects a limit of 0.
        viewPager.setOffscreenPageLimit(pageItems.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                sortAdapter.selectById(pageItems.get(position).getId());
                // Plus one skips the "none" row.
                sortRecycler.scrollToPosition(position + 1);
            }
        });
    }

    /**
     * Row 0 takes the filter off; row n shows page n - 1.
     */
    private void onSortItemSelected(int index, String id) {
        if (index == 0) {
            sortAdapter.setFirstItemChecked(true);
            if (pageAdapter != null) {
                // Passes index -1 with the "none" row's id.
                pageAdapter.findSelected(id, -1);
            }
            strengthBar.setEnabled(false);
            // A null config removes the lookup; on step 7 with no segment, applyLookup does
            // nothing.
            applyLookup(null, null, null, -1);
        } else if (pageAdapter != null) {
            int page = index - 1;
            if (viewPager.getCurrentItem() != page) {
                viewPager.setCurrentItem(page, true);
            }
            // Set directly as well, because the page callback does not fire when the pager is
            // already on that page.
            currentPage = page;
        }
    }

    private void onFilterClicked(int index, WebFilterInfo info, String category) {
        if (info == null) {
            return;
        }
        if (!FileUtils.isExist(info.getLocalPath())) {
            // not downloaded yet: the page downloads it and reports the click again
            pageAdapter.setFragmentValue(currentPage, index);
            return;
        }
        VisualFilterConfig config = LookupFilterFactory.create(info);
        // A new filter takes the bar's current level, so the strength carries over from filter to
        // filter.
        config.setDefaultValue(strengthBar.getProgress() * 1f / strengthBar.getMax());
        sortAdapter.setFirstItemChecked(false);
        strengthBar.setEnabled(true);
        applyLookup(config, category, info.getNetworkId(), index);
    }

    /**
     * Marks the current filter's category and item, or "none".
     */
    private void refreshSelection() {
        VisualFilterConfig config = currentLookup();
        String category = currentCategory();
        // With no lookup or no known category the strip shows "none" and the bar is disabled.
        if (config == null || category == null) {
            sortAdapter.setFirstItemChecked(true);
            strengthBar.setEnabled(false);
            return;
        }
        sortAdapter.setFirstItemChecked(false);
        sortAdapter.selectById(category);
        // The checked strip row minus one is the page, for example row 3 gives page 2; a checked
        // row of 0 would give -1, which is raised to page 0.
        int page = Math.max(0, sortAdapter.getChecked() - 1);
        if (page < pageItems.size()) {
            currentPage = page;
            viewPager.setCurrentItem(page, false);
            pageAdapter.setFragmentMark(page, currentResource());
        }
        // A NaN strength leaves the bar where it is.
        if (!Float.isNaN(config.getDefaultValue())) {
            strengthBar.setProgress((int) (config.getDefaultValue() * strengthBar.getMax()));
        }
        strengthBar.setEnabled(true);
    }

    private IMediaParamImp paramsOf(MediaObject media) {
        // A VideoOb with an IMediaParamImp is attached to the media's tag on first use, so later
        // calls get the same params; a tag of any other type is replaced.
        Object tag = media.getTag();
        VideoOb videoOb;
        if (tag instanceof VideoOb) {
            videoOb = (VideoOb) tag;
        } else {
            videoOb = new VideoOb(media);
            media.setTag(videoOb);
        }
        if (videoOb.getMediaParamImp() == null) {
            videoOb.setMediaParamImp(new IMediaParamImp());
        }
        return videoOb.getMediaParamImp();
    }

    private MediaObject targetMedia() {
        int step = editor.getParamHandler().getStep();
        // Step 5 targets the given picture-in-picture, step 7 has no media, and any other step
        // targets the current scene's first media, or null when there is none.
        if (step == 5) {
            return mediaObject;
        }
        if (step == 7) {
            return null;
        }
        Scene scene = editor.getCurrentScene();
        return scene == null || scene.getAllMedia().isEmpty() ? null : scene.getAllMedia().get(0);
    }

    private VisualFilterConfig currentLookup() {
        if (editor.getParamHandler().getStep() == 7) {
            return filterInfo == null ? null : filterInfo.getLookupConfig();
        }
        MediaObject media = targetMedia();
        return media == null ? null : paramsOf(media).getLookupConfig();
    }

    private boolean onSegment() {
        return editor.getParamHandler().getStep() == 7;
    }

    private String currentCategory() {
        if (!onSegment()) {
            return mediaCategory;
        }
        return filterInfo == null ? null : filterInfo.getCategory();
    }

    private String currentResource() {
        if (!onSegment()) {
            return mediaResource;
        }
        return filterInfo == null ? null : filterInfo.getResourceId();
    }

    private int currentIndex() {
        if (!onSegment()) {
            return mediaIndex;
        }
        return filterInfo == null ? -1 : filterInfo.getLookupIndex();
    }

    /**
     * Puts the lookup (null: none) on the target of the editor's step.
     */
    private void applyLookup(VisualFilterConfig config, String category, String resourceId, int index) {
        int step = editor.getParamHandler().getStep();
        // The undo step is saved before the first change of the session, with the step that is
        // current then.
        if (!stepSaved) {
            stepSaved = true;
            editor.getParamHandler().saveStep(getString(R.string.prompt_adjust_filter), step);
        }
        if (step == 7) {
            if (filterInfo == null) {
                // Choosing "none" with no segment has nothing to remove.
                if (config == null) {
                    return;
                }
                int start = editor.getCurrentPosition();
                // The new segment runs 3 s from the playhead, cut at the video's end: playhead
                // 10000 ms with duration 11500 gives 10000..11500.
                int end = Math.min(start + 3000, editor.getDuration());
                filterInfo = new FilterInfo(config, index, category);
                filterInfo.setLineTime(start, end);
                filterInfo.setNetworkId(category, resourceId);
                IPip under = editor.getParamHandler().addFilterPip(filterInfo, true);
                // The pip returned by addFilterPip, when there is one, is passed as the reference
                // for adding the new segment's pip.
                editor.getEditorVideo().addPip(filterInfo.getPip(), under == null ? null : under.getPip());
            } else {
                filterInfo.setLookupConfig(config);
                filterInfo.setLookupIndex(index);
                // The id becomes "0" when the lookup is removed, and the category otherwise.
                filterInfo.setLookupID(config == null ? "0" : category);
                filterInfo.setNetworkId(category, resourceId);
                filterInfo.updateConfig();
                editor.getEditorVideo().updatePip(filterInfo.getEffectMultiple());
            }
            return;
        }
        MediaObject media = targetMedia();
        if (media == null) {
            return;
        }
        IMediaParamImp params = paramsOf(media);
        params.setLookupConfig(config);
        // Stores the config in the media's params and passes both to MediaToningHelper.apply.
        MediaToningHelper.apply(media, params);
        mediaCategory = category;
        mediaResource = resourceId;
        mediaIndex = index;
        // The scene is refreshed only for clip steps; the picture-in-picture on step 5 is not part
        // of the scene refresh.
        if (step != 5) {
            TimeUtils.refreshScene(editor.getCurrentScene());
        }
    }

    @Override
    public int onBackPressed() {
        // A second close, for example from hidePanel, does nothing.
        if (!isActive) {
            return -1;
        }
        isActive = false;
        stepSaved = false;
        editor.setEditing(false);
        // Selects the edited segment again on step 7 before its reference is cleared below.
        if (editor.getParamHandler().getStep() == 7 && filterInfo != null) {
            editor.selectById(filterInfo.getId());
        }
        filterInfo = null;
        mediaObject = null;
        mediaCategory = null;
        mediaResource = null;
        mediaIndex = -1;
        editor.exitEdit(false);
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the panel again reopens the session and re-marks the target's current filter.
        if (!hidden) {
            isActive = true;
            if (pageAdapter != null) {
                refreshSelection();
            }
        }
    }
}
