/*
 * Shows a picker of paints fetched through the view model from the UI config's subtitle URL and
 * reports the user's choice to the host through AnimPaintListener. Loaded paints get an empty
 * entry prepended at position 0, which stands for "no paint", and the row matching the parent's
 * custom paint is preselected. Clicking row 0 selects null, clicking a downloaded paint selects
 * it, and clicking any other paint asks the adapter to download it. Both the confirm button and
 * back press end in listener.onSure().
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimPaintAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.vm.AnimPaintViewModel;

import java.util.ArrayList;
import java.util.List;

public class AnimPaintFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private CustomLoadingView loadingView;

    private AnimPaintListener listener;
    private AnimPaintAdapter adapter;
    private AnimPaintViewModel viewModel;

    /**
     * Returns the first index whose id equals the given id, or -1 when nothing matches. An empty
     * or null id returns -1 at once, so it never matches the empty placeholder at position 0.
     */
    private int indexOfId(String id, List<AnimPaint> paints) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }

        int i = -1;
        for (int index = 0, size = paints.size(); index < size; index++) {
            if (TextUtils.equals(id, paints.get(index).getId())) {
                i = index;
                break;
            }
        }

        return i;
    }

    /**
     * Does nothing while no listener is set or the fragment is not active. The paint is read back
     * from the adapter by position. A second click after a download finishes is what selects the
     * paint.
     */
    private void onItemClicked(int position, AnimPaint animPaint) {
        if (listener != null && isActive) {
            if (position == 0) {
                listener.onPaintSelected(null);
            } else {
                AnimPaint paint = adapter.getPaint(position);

                if (paint.isDownload()) {
                    listener.onPaintSelected(paint);
                } else {
                    adapter.downloadPaint(position);
                }
            }
        }
    }

    public static AnimPaintFragment newInstance() {

        Bundle args = new Bundle();

        AnimPaintFragment fragment = new AnimPaintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty list keeps the loading view showing and leaves the adapter's current list
     * untouched.
     */
    private void onPaintsLoaded(List<AnimPaint> paints) {
        if (paints != null && paints.size() > 0) {
            loadingView.setVisibility(View.GONE);
            List<AnimPaint> newPaints = new ArrayList<>();
            // Empty entry at position 0 stands for "no paint"
            newPaints.add(new AnimPaint("", "", ""));
            newPaints.addAll(paints);
            // Stays 0, the "no paint" row, when there is no listener, parent or custom paint. If a
            // custom paint exists but its resource id is not in the list, indexOfId returns -1 and
            // that value is passed to the adapter.
            int i = 0;
            if (listener != null) {
                AnimInfo parent = listener.getParent();
                if (parent != null) {
                    AnimInfo customPaint = parent.getCustomPaint();

                    if (customPaint != null) {
                        i = indexOfId(customPaint.getResourceId(), newPaints);
                    }
                }
            }
            adapter.setPaints(newPaints, i);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void onSure() {
        if (listener != null) {
            listener.onSure();
        }
    }

    public void setListener(AnimPaintListener listener) {
        this.listener = listener;
    }

    @Override
    public int onBackPressed() {
        // Back press confirms just like the confirm button, and then returns -1 instead of
        // deferring to the base class.
        onSure();
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_paint_layout, container, false);

        loadingView = $(R.id.loading);

        viewModel = new ViewModelProvider(this).get(AnimPaintViewModel.class);
        // The observer is bound to the view lifecycle, so results arriving after onDestroyView are
        // not delivered to the destroyed views.
        viewModel.getPaintsLiveData().observe(getViewLifecycleOwner(), this::onPaintsLoaded);

        recyclerView = $(R.id.rvPaint);
        // The adapter is created here, and its click listener is attached in onViewCreated, which
        // runs after this method returns.
        adapter = new AnimPaintAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);

        UIConfiguration uIConfiguration = SdkEntry.getSdkService().getUIConfig();
        viewModel.fetchPaints(uIConfiguration.subUrl);

        $(R.id.paint_sure).setOnClickListener(v -> onSure());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter.setOnItemClickListener((GenericCallback<AnimPaint>) this::onItemClicked);
    }

    public interface AnimPaintListener {

        void onPaintSelected(AnimPaint animPaint);

        void onSure();

        AnimInfo getParent();
    }
}
