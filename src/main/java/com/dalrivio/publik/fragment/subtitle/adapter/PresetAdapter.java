/*
 * Shows preset subtitle styles as rounded preview images and reports a tapped preset, with its
 * position, to the listener. setPresets replaces the list and the stored checked position, and
 * getPreset guards every lookup so that an out-of-range position yields null.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.fragment.subtitle.bean.SubtitleLayoutInfo;

import java.util.ArrayList;

/**
 * 字幕预设样式
 */
public class PresetAdapter extends BaseRVAdapter<PresetAdapter.PresetViewHolder> {
    private final RequestManager glideManager;
    private final ArrayList<SubtitleLayoutInfo> presets = new ArrayList<>();


    @Override
    public int getItemCount() {
        return presets.size();
    }


    /**
     * Copies the data; null or an empty list clears the presets.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setPresets(ArrayList<SubtitleLayoutInfo> data, int checkedPos) {
        presets.clear();
        if (data != null && data.size() > 0) {
            presets.addAll(data);
        }
        checkedPosition = checkedPos;
        notifyDataSetChanged();
    }

    /**
     * Returns null outside 0..size-1; both onBindViewHolder and the click handler rely on this
     * instead of indexing directly.
     */
    public SubtitleLayoutInfo getPreset(int index) {
        if (index < 0 || index >= presets.size())
            return null;
        return presets.get(index);
    }

    public PresetAdapter(RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    @Override
    public void onBindViewHolder(final PresetAdapter.PresetViewHolder holder, final int position) {
        SubtitleLayoutInfo aPreset = getPreset(position);

        if (aPreset != null) {
            // getLeft() supplies the preview resource given to Glide; the final 1 is passed to
            // loadRoundedResource as it is.
            GlideUtils.loadRoundedResource(glideManager,
                    holder.image, aPreset.getLeft(), 1);
        }

        // getPreset is called again at click time, so if the list was replaced after binding, the
        // listener gets whatever preset is now at that position, or null.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onValueChanged(position, getPreset(position));
            }
        });
    }

    @NonNull
    @Override
    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_subtitle_item_preset, parent, false);
        return new PresetViewHolder(v);
    }

    static class PresetViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        PresetViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sdv_src);
        }
    }

}
