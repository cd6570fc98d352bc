/*
 * Shows a row of square pictures from a mixed list, with one cell checked. setData copies the list
 * and the checked index, then redraws. Binding turns each item into a picture path with coverOf
 * and loads it with Glide, or clears the cell when there is none. A tap checks the cell through
 * the base class's setChecked, then hands the index and item to the listener.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.listener.ItemClickListener;
import com.dalrivio.publik.model.StyleItem;
import com.pelvovik.model.EffectFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of pictures (backgrounds, stickers), one checked: a tap checks the cell and hands its
 * position and item to the click listener. A cell shows the item's cover (a StyleItem's or an
 * EffectFilterInfo's; a String is the picture's path itself).
 */
public class ImageAdapter extends BaseRVAdapter<ImageAdapter.ImageHolder> {
    private final Context context;
    /**
     * Own copy of the caller's list: setData clears it and adds the caller's elements, so later
     * changes to the caller's list show only after another setData.
     */
    private final List<Object> items = new ArrayList<>();

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ItemClickListener<? extends StyleItem> listener) {
        itemClickListener = listener;
    }

    /**
     * A null list gives an empty row. The checked index is stored as given and not checked against
     * the list size.
     */
    public void setData(List<?> list, int checked) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        checkedPosition = checked;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A String item is already its path. Items of any other type give null, and the cell is
     * cleared.
     */
    private static String coverOf(Object item) {
        if (item instanceof StyleItem) {
            return ((StyleItem) item).getCover();
        } else if (item instanceof EffectFilterInfo) {
            return ((EffectFilterInfo) item).getCover();
        }
        return item instanceof String ? (String) item : null;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 56 dp in pixels. At density 2 this is 112 px, with a margin of 11 px (112 / 10) and a
        // padding of 8 px (112 / 14). The padding leaves a strip of background colour as the
        // frame.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 10, size / 10, size / 10, size / 10);
        view.setLayoutParams(params);
        view.setPadding(size / 14, size / 14, size / 14, size / 14);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        Object item = items.get(position);
        // the checked cell is framed in orange, the others in dark grey
        holder.image.setBackgroundColor(position == checkedPosition ? Color.rgb(0xff, 0x98, 0x00) : Color.DKGRAY);
        String cover = coverOf(item);
        if (cover != null) {
            Glide.with(context).load(cover).into(holder.image);
        } else {
            // Without this, a reused holder would keep showing the picture of the item it was last
            // bound to.
            holder.image.setImageDrawable(null);
        }
        holder.image.setOnClickListener(v -> {
            // Reads the position at tap time, not at bind time, so the cell reports where it is
            // now. NO_POSITION means the holder has no position, so the tap is ignored.
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            setChecked(index);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(index, items.get(index));
            }
        });
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(ImageView view) {
            super(view);
            image = view;
        }
    }
}
