/*
 * Shows music categories as a thumbnail and a name, with the image loaded through GlideUtils and
 * the given RequestManager. Tapping a thumbnail reports its position and item to the inherited
 * listener. setItems replaces the whole list and stores a checked position, then rebinds every
 * row.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.IMusicApi;

import java.util.ArrayList;
import java.util.List;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.SortViewHolder> {
    private ArrayList<IMusicApi> items = new ArrayList<>();
    private final RequestManager imageLoader;
    private Context context;

    public MusicSortAdapter(Context context, RequestManager imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }

    private IMusicApi getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty. The checked position is stored as given.
     */
    public void setItems(ArrayList<IMusicApi> list, int checkedPosition) {
        items.clear();
        if (list != null && list.size() > 0)
            items.addAll(list);
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, final int position) {

        final IMusicApi musicApi = getItem(position);
        GlideUtils.loadThumbnail(imageLoader, holder.iconView, musicApi.getIcon());
        holder.nameView.setText(musicApi.getMenu());
        // Only the icon is clickable. The item is looked up again at click time by the position
        // captured at bind.
        holder.iconView.setOnClickListener(v -> {
            if (listener != null)
                listener.onValueChanged(position, getItem(position));
        });
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new SortViewHolder(inflater.inflate(R.layout.vepub_music_sort_layout, parent, false));
    }

    class SortViewHolder extends RecyclerView.ViewHolder {
        private ShapeableImageView iconView;
        private TextView nameView;

        public SortViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
