/*
 * Shows a row of shape icons loaded from resource ids and outlines the one at the inherited
 * checkedPosition. setShapes replaces the list and selects the first entry. Each row view carries
 * an IndexedListener as both click handler and tag. Binding updates that listener's position, and
 * a click on a different row moves checkedPosition, reports the shape through onIndexed and
 * redraws all rows.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.doodle.ShapeInfo;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;

public class ShapeAdapter extends BaseRVAdapter<ShapeAdapter.ShapeViewHolder> {
    /**
     * Used only to resolve the stroke colors during binding.
     */
    private final Context context;
    private final RequestManager requestManager;
    private final ArrayList<ShapeInfo> shapeList;

    static class ShapeViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView iconView;

        ShapeViewHolder(View itemView) {
            super(itemView);
            iconView = (ShapeableImageView) TimeUtils.findView(itemView, R.id.iv_icon);
        }
    }

    public ShapeAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        shapeList = new ArrayList<>();
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return shapeList.size();
    }

    /**
     * checkedPosition is reset to 0, so after every replacement the first shape shows as selected
     * without any click being reported; an empty list has no row to show it.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setShapes(ArrayList<ShapeInfo> list) {
        shapeList.clear();
        checkedPosition = 0;
        if (list != null && list.size() > 0) {
            shapeList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ShapeViewHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        ShapeInfo info = shapeList.get(position);
        GlideImageLoader.loadResource(requestManager, holder.iconView, info.getIcon());
        // The checked icon gets a main_orange stroke; others get transparent, which clears an
        // outline a recycled view may still carry.
        holder.iconView.setStrokeColor(checkedPosition == position ?
                AppCompatResources.getColorStateList(context, R.color.main_orange)
                : AppCompatResources.getColorStateList(context, R.color.transparent));
    }

    /**
     * The listener stored as the row's tag is what onBindViewHolder reaches to update the position
     * a click reports.
     */
    @NonNull
    @Override
    public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shape, viewGroup, false);
        ShapeViewHolder holder = new ShapeViewHolder(view);
        IndexedListener itemClickListener = new IndexedListener() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            protected void onSingleClick(View v) {
                // A click on the already checked row is neither reported nor redrawn.
                if (checkedPosition != position) {
                    checkedPosition = position;
                    listener.onIndexed(position, shapeList.get(position));
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setTag(itemClickListener);
        return holder;
    }
}
