/*
 * Runs a two-level font picker. A horizontal tab strip of font categories and a ViewPager2 of
 * matching pages both come from the same sortList and are kept in step in both directions. Index 0
 * is always a made-up favorites tab ("_collect_id"), followed by the categories loaded through
 * SortModelEx. Tapping a page item does one of three things: it opens the system document picker,
 * it clears the font, or it copies a downloaded font to its FontInfo path and reports it to
 * FontSelectListener. A font picked from storage gets a persisted read grant, is added to
 * favorites once, and is selected.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.CollectManager;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.FavoriteFontDao;
import com.tradplus.ads.AppFileUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.UriPathUtils;

import java.io.File;
import java.util.ArrayList;

public class SubtitleFontFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private ViewPager2 viewPager;
    private FontSelectListener listener;
    private FontInfo selectedFont;
    
    private SortModelEx sortModel;
    
    /**
     * Starts at 1, so the first page shown is the first loaded category and not the favorites tab
     * at index 0.
     */
    private int currentPage = 1;
    private String selectedSortId;
    private String typeUrl;
    private String dataUrl;
    private int minVersion;
    private CustomLoadingView loadingView;
    /**
     * Index i is both the tab at position i and the pager page i, and callers rely on the two
     * matching.
     */
    private ArrayList<ISortApi> sortList = new ArrayList<>();
    private ActivityResultLauncher<SafParams> documentLauncher;

    public interface FontSelectListener {
        void onFontSelected(FontInfo font);
    }

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            ISortApi sortApi = sortList.get(position);
            selectedSortId = sortApi.getId();
            sortAdapter.selectById(selectedSortId);
            recyclerView.smoothScrollToPosition(position);
            // getSelectedItem is read after selectById, so it already reflects the new page.
            if(currentPage==0&&"_collect_id".equals(sortAdapter.getSelectedItem().getId())){
                pageAdapter.setFragmentText(0,selectedFont!=null ? selectedFont.getCategoryApi().getId():null);
                $(R.id.rl_tips).setVisibility(View.VISIBLE);
            }else {
                $(R.id.rl_tips).setVisibility(View.GONE);
            }
        }
    };

    public static SubtitleFontFragment newInstance(String typeUrl, String dataUrl,int minVersion) {
        SubtitleFontFragment fragment = new SubtitleFontFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        args.putInt("param_min_ver", minVersion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            typeUrl = args.getString("type_url");
            dataUrl = args.getString("data_url");
            // Stored under "param_min_ver" and passed to every getApiSort request.
            minVersion = args.getInt("param_min_ver");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_subtitle_font, container, false);
        setupViews();
        // The launcher is used only from page item clicks, so it exists before any pick can
        // happen.
        documentLauncher = registerForActivityResult(new SAFContract(), this::onDocumentPicked);
        return rootView;
    }

    private void setupViews() {
        loadingView = $(R.id.loading);
        viewPager = $(R.id.vp_data);
        if (getContext()!=null) {
            loadingView.setBackground(ContextCompat.getColor(getContext(), R.color.fragment_bg));
        }
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {

            }
        });

        recyclerView = $(R.id.rv_font);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false));

        sortAdapter = new SortAdapter(context,Glide.with(this),true,false,getResources().getColor(R.color.vemultitrack_recorder_new_ffd500));
        sortAdapter.setOnItemClickListener(this::onSortSelected);
        recyclerView.setAdapter(sortAdapter);

        CategoryConfig categoryConfig = new CategoryConfig();
        categoryConfig.type = "font_family_2";
        categoryConfig.isNone = true;
        categoryConfig.sortApi = new ISortApi("0", "ttf");

        sortModel=new SortModelEx(getContext(), typeUrl, dataUrl, "font_family_2", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> arr) {
                // Clearing first stops a reload from adding the favorites tab and the categories a
                // second time.
                sortList.clear();
                ISortApi temp = new ISortApi();
                temp.setName(getResources().getString(R.string.vemultitrack_collect));
                temp.setId("_collect_id");
                sortList.add(temp);
                // Loaded categories start at index 1, after the favorites tab.
                sortList.addAll(arr);

                sortAdapter.setItems(sortList,1);
                if (sortList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                }else {
                    loadingView.setVisibility(View.GONE);
                    // The pager is built only after sortList is filled, because
                    // EditDataPageAdapter makes one page per entry.
                    setupPager();
                }
            }

            @Override
            public void onFailed(String error) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(error);
            }

        });
        sortModel.getApiSort(minVersion);
        $(R.id.ic_close).setOnClickListener(this::onCloseClicked);
    }

    private void setupPager() {
        // Fragments from an earlier load are cleared before a new adapter replaces them after a
        // reload.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        if (currentPage < 0) {
            currentPage = 1;
        }
        
        pageAdapter = new EditDataPageAdapter(this, sortList, dataUrl, "font_family_2", false, 4,
                new DataSelectionFragment.OnItemSelectListener() {
                    @Override
                    public void onItemClicked(int categoryId, Object item, ISortApi sortApi) {
                        ICategoryApi categoryApi = (ICategoryApi) item;
                        if (categoryId < 0 && item == null) {
                            if(currentPage==0){
                                pageAdapter.setFragmentText(0,selectedFont!=null?selectedFont.getCategoryApi().getId():null);
                            }
                            return;
                        }
                        if(categoryApi.getId()!=null&&categoryApi.getId().equals(getResources().getString(R.string.local))){
                            documentLauncher.launch(new SafParams(new String[]{"*/*"}, false));
                            return;
                        }
                        if(categoryApi.getId()!=null&& getString(R.string.default_ttf).equals(categoryApi.getId())) {
                            selectedFont=null;
                            listener.onFontSelected(null);
                            return;
                        }

                        if (StoragePaths.fileExists(categoryApi.getLocalPath())) {
                            selectedFont = new FontInfo(categoryApi);
                            // FontInfo has its own path; the file is copied there once if it is
                            // missing, and that copy is what the listener receives.
                            if (!StoragePaths.fileExists(selectedFont.getLocalPath())) {
                                FileUtils.syncCopyFile(new File(categoryApi.getLocalPath()), new File(selectedFont.getLocalPath()), null);
                            }
                            listener.onFontSelected(selectedFont);
                        }
                    }

                    @Override
                    public void onListChanged(int categoryId, ArrayList list) {

                    }
                });
        viewPager.setAdapter(pageAdapter);
        // The callback is registered after the first jump. Unregistering it first keeps only one
        // registration when setupPager runs again after a reload.
        viewPager.setCurrentItem(currentPage, false);
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private void onSortSelected(int position, Object item) {
        // Handles a tab tap. It scrolls the strip, moves the pager to match, and records the new
        // page.
        recyclerView.smoothScrollToPosition(position);
        selectedSortId = item.toString();
        
        // Read before moving the pager, because pageChangeCallback also writes currentPage when
        // the page changes.
        int previousPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        
        if (pageAdapter != null) {
            // switchPage receives the index held before the pager was moved.
            pageAdapter.switchPage(previousPage, position);
            pageAdapter.setFragmentPosition(position,0);
        }
        currentPage = position;
    }

    private void onCloseClicked(View view) {
        $(R.id.rl_tips).setVisibility(View.GONE);
    }

    private void onDocumentPicked(SafResult result) {
        // Only the first returned Uri is used.
        if (result != null) {
            Uri uri = (Uri) result.getUris().get(0);
            // Keeps only the read and write grant bits from the result.
            // takePersistableUriPermission then holds that access across restarts.
            int takeFlags = result.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.grantUriPermission(context.getPackageName(), uri, takeFlags);
            context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            ICategoryApi categoryApi = new ICategoryApi();
            // Resolves the Uri to a file path using "ttf" as the extension hint. The entry below
            // is built from that path and uses the local id.
            String path = UriPathUtils.queryFilePath(getContext(), uri,"ttf");
            categoryApi.setLocalPath(path);
            categoryApi.setFile(path);
            // The time of the pick, in milliseconds, stored as a string.
            categoryApi.setUpdatetime(System.currentTimeMillis() +"");
            categoryApi.setName(AppFileUtils.getBaseFileName(path));
            categoryApi.setId(getString(R.string.local));
            if (StoragePaths.fileExists(categoryApi.getLocalPath())) {
                selectedFont = new FontInfo(categoryApi);
                // The font is added to favorites (CollectManager and FavoriteFontDao) only once.
                // Page 0 is refreshed only when something was added.
                if(!CollectManager.isFontCollected(categoryApi)) {
                    CollectManager.addFont(categoryApi);
                    FavoriteFontDao.getInstance().save(categoryApi);
                    pageAdapter.setFragmentText(0,selectedFont!=null?selectedFont.getCategoryApi().getId():null);
                }
                if (!StoragePaths.fileExists(selectedFont.getLocalPath())) {
                    FileUtils.syncCopyFile(new File(categoryApi.getLocalPath()), new File(selectedFont.getLocalPath()), null);
                }
                listener.onFontSelected(selectedFont);
            }
        }
    }

    public void setListener(FontSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With sortModel cleared, the reload button and onHiddenChanged stop making requests for a
        // view that no longer exists.
        sortModel = null;
        rootView = null;
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again and no categories were loaded, for example after a
        // failed first request, it asks for them again.
        if (!hidden && sortModel != null && sortList.size() == 0) {
            sortModel.getApiSort(minVersion);
        }
    }

    /**
     * Only stores the font. The favorites page reads it the next time it is refreshed, and no view
     * is updated here.
     */
    public void setSelectedFont(FontInfo font) {
        this.selectedFont = font;
    }

    @Override
    public int onBackPressed() {
        return -1;
    }
}
