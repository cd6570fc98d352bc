/*
 * Shows one category's media as a five-column grid backed by MediaDataAdapter, loading the items
 * through SortModelEx for the sort id and data URL received as arguments. Each time the view is
 * created, the previous downloads and model are discarded and a new adapter and model are set up.
 * Results go to the owner through Callback2: item clicks carry this page's sort, and the load
 * result arrives as a null error on success or as the error text on failure.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.demo.live.VideoItem;
import com.pelvovik.demo.live.adapter.MediaDataAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaItemFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private MediaDataAdapter adapter;
    private SortModelEx sortModel;
    private String dataUrl;
    private ISortApi sortApi;
    private Callback2 callback;

    @Override
    public void onAttach(Context context) {
        removeIfNoContainer = false;
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null){
            dataUrl = bundle.getString("data_url");
            // sortApi has to be present in the arguments, because setupMediaList reads its id
            // directly.
            sortApi = bundle.getParcelable("sort_api");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_data_selection, container, false);
        initRecycler();
        return rootView;
    }

    private void initRecycler() {
        recyclerView = $(R.id.rv_data);
        setupMediaList();
    }

    private void dispatchItemClick(int position, Object data){
        if (callback != null){
            callback.onItemClick(position,data,sortApi);
        }
    }

    private void setupMediaList() {
        // When the view is recreated, the earlier adapter's downloads are cancelled and the
        // earlier model is recycled before replacements are made.
        if (adapter != null){
            adapter.cancelAllDownloads();
        }
        if (sortModel != null){
            sortModel.recycle();
        }
        sortModel = new SortModelEx(getContext(), null, dataUrl, "bg_matting", new SortModelEx.DataCallback() {
            @Override
            public void onDataLoaded(List data, String nextUrl) {
                // Closes any progress dialog before the list is shown.
                DialogToastUtils.dismissProgress();
                ArrayList<VideoItem> list = new ArrayList<>();
                if (data != null && data.size() > 0){
                    list.addAll(data);
                }
                // the first item is the local media entry
                list.add(0,new VideoItem(R.drawable.vemultitrack_local_sticker));
                // Checked position 1 is the first fetched item, just after the local entry at
                // position 0.
                adapter.setData(list,1);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(String error) {
                if (callback != null) {
                    callback.onSuccess(error);
                }
            }
        });
        // The adapter is created before the request is sent, so it exists by the time onDataLoaded
        // calls setData.
        adapter = new MediaDataAdapter(context, Glide.with(this));
        adapter.setOnItemClickListener((position,data) -> dispatchItemClick(position,data));
        sortModel.getMediaList(sortApi.getId());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    public static MediaItemFragment newInstance(String data, ISortApi sortApi) {
        MediaItemFragment fragment = new MediaItemFragment();
        Bundle args = new Bundle();
        args.putString("data_url", data);
        args.putParcelable("sort_api", sortApi);
        fragment.setArguments(args);
        return fragment;
    }

    public void clearSelection(){
        if (adapter != null){
            // Passing -1 removes the stroke, and setChecked's range check then keeps it from
            // starting a download.
            adapter.setChecked(-1);
        }
    }

    public void scrollToPosition(int position){
        if (recyclerView != null){
            recyclerView.scrollToPosition(position);
        }
    }

    public void scrollToLast(){
        // The last index is the adapter's item count minus one.
        scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null){
            // Downloads are cancelled and the model recycled when the fragment itself is
            // destroyed, or when a recreated view replaces them.
            adapter.cancelAllDownloads();
        }
        if (sortModel != null){
            sortModel.recycle();
        }
    }

    public void setCallback(Callback2 callback){
        this.callback = callback;
    }

    /**
     * Implemented by the page owner. onSuccess receives null when the list loaded and the error
     * text when it failed.
     */
    public interface Callback2 {
        void onItemClick(int index,Object data,ISortApi sortApi);
        void onSuccess(String error);
    }

}
