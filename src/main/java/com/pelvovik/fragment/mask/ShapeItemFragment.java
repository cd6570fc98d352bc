/*
 * One page of the mask shape pager: fetches the shapes of one category through SortModelEx and
 * shows them in a four-column grid. When the local flag is set, an extra entry for picking a local
 * image is placed first. Its click goes to the host's onConfirm, while other clicks go to onSelect
 * if the shape file exists or back to the adapter otherwise. After data arrives, and whenever the
 * parent asks, the checked cell is matched to the host's current selection.
 */
package com.pelvovik.fragment.mask;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ShapeItemFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private SortModelEx sortModel;
    private ISortApi sortApi;
    /**
     * When true, grid position 0 is the local-image entry rather than a shape.
     */
    private boolean isLocal = false;

    private SortCategoryCallback selectionHost;
    private CustomLoadingView loadingView;
    /**
     * Stops at the first item the host accepts. If none is accepted, the check is cleared with -1.
     * Without a host (a page restored by the pager is given none), nothing is checked.
     */
    private void syncChecked() {
        if (selectionHost == null) {
            return;
        }
        List<ICategoryApi> list =adapter.getCategories();
        for (int i=0;i < list.size();i++){
            if (selectionHost.accept(sortApi,list.get(i))){
                adapter.setChecked(i);
                return;
            }
        }
        adapter.setChecked(-1);
    }

    /**
     * Order matters: the adapter must exist before data can arrive, and sortModel is created in
     * loadCategories before getCategory uses it with this page's category id.
     */
    private void initData() {
        loadingView=$(R.id.loading);
        loadingView.setHideCancel(true);
        initRecycler();
        loadCategories();
        sortModel.getCategory(sortApi.getId());
    }

    private void loadCategories() {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(getContext(), config.mResTypeUrl, config.mEffectUrl,
                "mask_shape", new SortModelEx.DataCallback() {
            @Override
            public void onDataLoaded(List list, String type) {
                // An empty list is reported through onFailed, leaving the loading view showing the
                // error.
                if (list.size() > 0) {
                    List<ICategoryApi> data = new ArrayList<>();
                    if (isLocal) {
                        // 本地图片入口
                        data.add(new ICategoryApi("100", R.drawable.ic_mask_local));
                    }
                    data.addAll(list);
                    // Set with nothing checked; syncChecked then checks whichever item the host
                    // accepts.
                    adapter.setCategories(data, -1);
                    loadingView.setVisibility(View.GONE);
                    syncChecked();
                } else {
                    onFailed(getString(R.string.data_null));
                }
            }

            @Override
            public void onFailed(String message) {
                loadingView.loadError(message);
            }
        });
    }
    private void initRecycler() {
        recyclerView=$(R.id.rvShape);
        CategoryConfig config=new CategoryConfig();
        config.backgroundColor= Color.parseColor("#282828");
        adapter =new CategoryAdapter(getContext(),config, Glide.with(this));
        adapter.setEnableRepeatClick(true);
        adapter.setOnItemClickListener((position, obj) -> onItemClick(position,obj));
        GridLayoutManager manager=new GridLayoutManager(getContext(),4,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null model is ignored. A shape whose local file exists goes to the host; one without a
     * file is passed to the adapter's selectItem instead, and the host is not told.
     */
    private void onItemClick(int position,Object obj) {
        ICategoryApi model = (ICategoryApi)obj;
        if (model == null) {
            return;
        }
        if (isLocal && position == 0) {
            if (selectionHost != null) {
                selectionHost.onConfirm();
            }
        } else  if(FileUtils.isExist(model.getLocalPath())) {
            if (selectionHost != null) {
                selectionHost.onSelect(sortApi,model);
            }
        }else {
            adapter.selectItem(position);
        }
    }

    public static ShapeItemFragment newInstance() {
        return new ShapeItemFragment();
    }

    /**
     * The flag is stored as isLocal and controls the local-image entry. ShapeFragment always
     * passes true. Both are kept in the arguments too, for a page the pager restores.
     */
    public void setArguments(ISortApi sort, boolean isMask) {
        this.sortApi = sort;
        this.isLocal = isMask;
        Bundle bundle = new Bundle();
        bundle.putParcelable("sort", sort);
        bundle.putBoolean("is_local", isMask);
        setArguments(bundle);
    }

    /**
     * Before the view is built the adapter is null and this does nothing.
     */
    public void refreshSelection() {
        if (adapter!=null){
            syncChecked();
        }
    }

    public void setSelectionHost(SortCategoryCallback findFragment) {
        selectionHost= findFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_edit_mask_shape_item,container,false);
        // A page the pager recreated has no sortApi set through setArguments, so the sort and the
        // flag are read back from the arguments bundle.
        if (sortApi == null && getArguments() != null) {
            sortApi = getArguments().getParcelable("sort");
            isLocal = getArguments().getBoolean("is_local");
        }
        initData();
        return rootView;
    }
}
