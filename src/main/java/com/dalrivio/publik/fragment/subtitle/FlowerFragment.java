/*
 * Lists caption flower styles: a "none" entry at position 0, followed by sixteen styles bundled as
 * app assets. When the view is built it reads the current flower from the listener, fills the
 * adapter, then marks that flower and scrolls to it. setSelectedFlower can also be called later
 * and applies once the list exists. A pick at position 0 is reported as null.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.subtitle.adapter.FlowerAdapter;
import com.dalrivio.publik.model.flower.Flower;

import java.util.ArrayList;

/**
 * Picker fragment for flower caption stickers.
 */
public class FlowerFragment extends BaseFragment {
    private FlowerListener listener;
    private RecyclerView recyclerView;
    private FlowerAdapter adapter;

    /**
     * Kept so that a selection set before the view exists is applied when the list is loaded.
     */
    private Flower selectedFlower;

    public interface FlowerListener {
        Flower getSelectedFlower();

        void onFlowerSelected(Flower flower);
    }

    private void loadFlowers() {
        ArrayList<Flower> flowerList = new ArrayList<>();
        flowerList.add(new Flower(R.drawable.vepub_none_transparent));
        for (int i = 1; i < 17; i++) {
            flowerList.add(new Flower("asset://sub_flower/flower" + i + ".zip",
                    "file:///android_asset/sub_flower/flower_" + i + ".png", "0",
                    String.valueOf(i)));
        }

        adapter.setFlowers(flowerList, 0);
        // The adapter first checks position 0, then the stored selection overrides it.
        setSelectedFlower(selectedFlower);
    }

    private void setupRecycler() {
        recyclerView = $(R.id.rvData);
        adapter = new FlowerAdapter(getContext(), Glide.with(this));
        adapter.setListener((position, item) -> onFlowerPicked(position, item));
        recyclerView.setAdapter(adapter);
        if (listener != null) {
            // Read before loadFlowers so that its final setSelectedFlower call marks the
            // listener's current flower.
            selectedFlower = listener.getSelectedFlower();
        }
        loadFlowers();
    }

    private void onFlowerPicked(int position, Object item) {
        if (listener != null) {
            // Position 0 is the transparent "none" entry, reported as no flower.
            if (position == 0) {
                listener.onFlowerSelected(null);
            } else {
                listener.onFlowerSelected((Flower) item);
            }
        }
    }

    public static FlowerFragment newInstance() {
        return new FlowerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_flower, container, false);
        setupRecycler();
        return rootView;
    }

    /**
     * The value is always stored, but the adapter is updated only once both the adapter and the
     * RecyclerView exist. Null checks position 0, any other value is matched by id, and the list
     * scrolls to whatever ends up checked.
     */
    public void setSelectedFlower(Flower flower) {
        this.selectedFlower = flower;
        if (adapter != null && recyclerView != null) {
            if (flower == null) {
                adapter.setSelectedPosition(0);
            } else {
                adapter.selectById(flower.getId());
            }
            recyclerView.scrollToPosition(adapter.getChecked());
        }
    }

    public void setListener(FlowerListener flowerListener) {
        listener = flowerListener;
    }
}
