/*
 * Lists music categories with a name and a rounded icon, and passes taps on the icon to
 * mOnItemClickListener. setSorts replaces the whole list, records the checked index and refreshes
 * all rows; binding reads each category by its position.
 */
package com.dalrivio.camera.adapter;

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
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.utils.ImageLoadUtils;

import java.util.ArrayList;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.MusicSortViewHolder> {

    private final RequestManager glide;
    private final ArrayList<ISortApi> sorts = new ArrayList<>();
    private Context context;

    public MusicSortAdapter(RequestManager glide, Context context) {
        this.context = context;
        this.glide = glide;
    }

    @Override
    public int getItemCount() {
        return sorts.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSorts(ArrayList<ISortApi> sorts, int index) {
        this.sorts.clear();
        if (sorts != null && sorts.size() > 0)
            this.sorts.addAll(sorts);
        lastCheck = index;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MusicSortViewHolder holder, int position) {
        holder.nameView.setText(sorts.get(position).getName());
        // A corner value of 0 is passed to the rounded loader; any rounding comes from the
        // ShapeableImageView.
        ImageLoadUtils.loadUrlRounded(glide, holder.icon, sorts.get(position).getIcon(), 0);
        // Only the icon takes clicks, not the whole row. The lambda uses the position from bind
        // time and reads the category from the list when the click happens.
        holder.icon.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, sorts.get(position));
            }
        });


    }

    @NonNull
    @Override
    public MusicSortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vecamera_item_music_sort_layout, parent, false);
        return new MusicSortViewHolder(view);
    }

    static class MusicSortViewHolder extends RecyclerView.ViewHolder {
        private final ShapeableImageView icon;
        private final TextView nameView;

        MusicSortViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
