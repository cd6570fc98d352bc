/*
 * Shows a grid of subtitle flower styles fetched through SortModelEx, with a local "none" entry
 * always placed first. The result of each tap goes to FlowerSelectListener: position 0 sends null,
 * and any other position sends that Flower. The chosen flower is kept in selectedFlower, so a
 * selection made before the list loads is applied once the data arrives. The loading view shows
 * load errors, and its reload action repeats the same getFlower("0") request.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.FlowerAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.SortModelEx;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

public class SubtitleFlowerFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FlowerAdapter adapter;
    private FlowerSelectListener listener;
    private String typeUrl;
    private String subUrl;
    private SortModelEx sortModel;
    private CustomLoadingView loadingView;
    private Flower selectedFlower;
    /**
     * Column count for the grid. onCreateView sets it to 5 on pads and 4 otherwise, and it must be
     * set before setupViews builds the GridLayoutManager.
     */
    private int spanCount = 4;

    public interface FlowerSelectListener {
        void onFlowerSelected(Flower flower);
    }

    public static SubtitleFlowerFragment newInstance(String typeUrl, String subUrl) {
        SubtitleFlowerFragment fragment = new SubtitleFlowerFragment();
        Bundle args = new Bundle();
        args.putString("param_typeUrl", typeUrl);
        args.putString("param_subUrl", subUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read on attach, so typeUrl and subUrl are filled before onCreateView
        // builds the SortModelEx that uses them.
        Bundle args = getArguments();
        if (args != null) {
            typeUrl = args.getString("param_typeUrl");
            subUrl = args.getString("param_subUrl");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        boolean isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            spanCount = 5;
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_flower, container, false);
        } else {
            spanCount = 4;
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_flower, container, false);
        }
        // Called after rootView is assigned, because the $ lookups in setupViews search the
        // inflated layout.
        setupViews();
        return rootView;
    }

    private void setupViews() {
        recyclerView = $(R.id.rv_flower_text);
        loadingView = $(R.id.loading);
        if (getContext()!=null) {
            loadingView.setBackground(ContextCompat.getColor(getContext(), R.color.fragment_bg));
        }
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Returns true only when a request was actually sent again.
                if (sortModel != null) {
                    sortModel.getFlower("0");
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {

            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false));
        adapter = new FlowerAdapter(context, Glide.with(this));
        recyclerView.setAdapter(adapter);
        
        adapter.setOnItemClickListener(this::onFlowerClicked);

        sortModel=new SortModelEx(getContext(),typeUrl,subUrl, "flower", new SortModelEx.DataCallback() {
            @Override
            public void onDataLoaded(List list, String sortId) {
                if (list != null) {
                    // A placeholder Flower built from a drawable is put at index 0, which shifts
                    // every server item down by one. For example, 12 loaded flowers become 13
                    // rows, with the placeholder at 0. onFlowerClicked and selectFlower both treat
                    // index 0 as "no flower".
                    ArrayList objects = new ArrayList<>();
                    objects.add(new Flower(R.drawable.vecamera_template_none_n));
                    objects.addAll(list);
                    adapter.setFlowers(objects, 0);
                    loadingView.setVisibility(View.GONE);
                    // Applies any selection that was requested while the list was still loading.
                    selectFlower(selectedFlower);
                }else{
                    // A null list shows the generic error, while onFailed passes the model's
                    // message through.
                    loadingView.loadError();
                }
            }

            @Override
            public void onFailed(String error) {
                loadingView.loadError(error);
            }
        });
        sortModel.getFlower("0");
    }

    /**
     * setListener must be called before the first click, because listener is used here without a
     * check.
     */
    private void onFlowerClicked(int position, Object item) {
        if (position == 0) {
            // Clear flower option
            listener.onFlowerSelected(null);
        } else {
            Flower flower = (Flower) item;
            listener.onFlowerSelected(flower);
        }
    }

    public void selectFlower(Flower flower) {
        // The flower is stored before the view check, so a call made before setupViews, or before
        // the data loads, is not lost and is applied later in onDataLoaded.
        this.selectedFlower = flower;
        if (adapter == null || recyclerView == null) return;

        if (flower == null) {
            // A null flower selects the placeholder row at index 0.
            adapter.setSelected(0);
        } else {
            adapter.selectById(flower.getId());
        }
        // Scrolls to whatever row the adapter marked as checked after the selection above.
        recyclerView.scrollToPosition(adapter.getChecked());
    }

    public void setListener(FlowerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Stops the adapter's pending downloads when the fragment is destroyed.
            adapter.cancelAllDownloads();
        }
    }

    @Override
    public int onBackPressed() {
        return -1;
    }
}
