/*
 * Lists sort entries, each as a rounded icon with a name, and reports an icon tap with its
 * position and entry through the inherited listener. The row layout is chosen per holder from
 * isPad2(context). setItems replaces the whole list and stores the selected index in the inherited
 * checkedPosition.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.ISortApi;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;

/**
 * 合辑适配器
 */
public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.MusicSortHolder> {

    private final RequestManager glideManager;
    private Context context;
    /**
     * The adapter owns this list; setItems copies entries in, so later changes to the caller's
     * list are not seen.
     */
    private final ArrayList<ISortApi> items = new ArrayList<>();//数据

    //构造
    public MusicSortAdapter(RequestManager glideManager, Context context) {
        this.context=context;
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 设置数据
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<ISortApi> items, int selectedIndex) {
        // A null or empty argument leaves the adapter empty; selectedIndex is stored as given.
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.checkedPosition = selectedIndex;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MusicSortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the pad row when isPad2 returns true and the music row otherwise; both layouts
        // must provide the icon and tv_name views.
        View itemView = isPad2(context)?LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pad_sort_layout, parent, false)
                :LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_sort_layout, parent, false);
        return new MusicSortHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MusicSortHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
        GlideImageLoader.loadRoundedImage(glideManager, holder.iconView, items.get(position).getIcon(), 0);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks; the reported position is the bind-time index.
        holder.iconView.setOnClickListener(v -> {
            GenericCallback listener = this.listener;
            if (listener != null) {
                listener.onIndexed(position, items.get(position));
            }
        });
    }


    static class MusicSortHolder extends RecyclerView.ViewHolder {
        private final ShapeableImageView iconView;
        private final TextView nameView;

        MusicSortHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
