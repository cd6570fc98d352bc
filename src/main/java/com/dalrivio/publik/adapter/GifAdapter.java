/*
 * Shows the GIF tool's ordered picture list, one row per item with its number, formatted duration,
 * thumbnail, delete button and a frame on the selected row. setData fills the adapter's own list,
 * and the host reads it back with getData. Deleting a row or ending a drag changes that list first
 * and only then tells OnItemActionListener. Across deletes and moves, selectedIndex is adjusted so
 * it keeps pointing at the same item.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.ItemTouchListener;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.tradplus.ads.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The GIF tool's strip of pictures: one row per frame source with its number, shown duration and
 * delete button; a tap selects a row, a drag reorders (reported once, when the drag ends).
 */
public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifHolder> implements ItemTouchListener {
    private final LayoutInflater inflater;
    private final RequestManager requestManager;
    private final List<MediaObject> list = new ArrayList<>();
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;
    /**
     * Set when a drag starts and reset in onItemCleared, so onMove fires once per drag and not on
     * every swap.
     */
    private boolean moved = false;
    private OnItemActionListener listener;

    public GifAdapter(Context context, RequestManager requestManager) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
    }

    /**
     * The adapter keeps its own copy: the host edits its list and reads this one back after a move.
     */
    public void setData(List<MediaObject> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<MediaObject> getData() {
        return list;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void updateItem(int index, MediaObject media) {
        if (index >= 0 && index < list.size() && media != null) {
            list.set(index, media);
            notifyItemChanged(index);
        }
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public GifHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GifHolder(inflater.inflate(R.layout.vepub_item_media_checked_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GifHolder holder, int position) {
        MediaObject media = list.get(position);
        // Numbers count from 1; rows moved by a drag keep their old numbers until onItemCleared
        // redraws the list.
        holder.numberText.setText(Integer.toString(position + 1));
        holder.durationText.setText(TimeFormatUtils.formatFloatDuration(media.getDuration()));
        holder.selectedFrame.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        GlideUtils.loadImageFull(requestManager, holder.coverView, media.getMediaPath(), true, 150, 150, 2,
                R.drawable.vepub_ve_default);
        holder.itemView.setOnClickListener(v -> {
            // Reads the current position, not the bound one, because moves and removals shift rows
            // without rebinding them; NO_POSITION means the row is on its way out.
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemSelected(index);
            }
        });
        holder.deleteButton.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                remove(index);
            }
        });
    }

    /**
     * Example with 5 rows and row 3 selected: removing row 1 moves the selection to 2, the same
     * item. If row 4 is selected and removed, the clamp gives 3, the new last row. An empty list
     * gives -1.
     */
    private void remove(int index) {
        list.remove(index);
        if (index < selectedIndex) {
            selectedIndex--;
        }
        if (selectedIndex >= list.size()) {
            selectedIndex = list.size() - 1;
        }
        // A full redraw, because every row after the removed one gets a new number.
        notifyDataSetChanged();
        if (listener != null) {
            // Called after the list has already shrunk, so the index refers to the old order.
            listener.onDelete(index);
        }
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder, int state) {
        // 2 is ItemTouchHelper.ACTION_STATE_DRAG
        if (state == 2) {
            moved = true;
        }
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        // Swaps the two rows. The selection follows its item: with row 2 selected, a move from 2
        // to 3 selects 3, and a move from 1 to 2 selects 1.
        Collections.swap(list, fromPosition, toPosition);
        if (selectedIndex == fromPosition) {
            selectedIndex = toPosition;
        } else if (selectedIndex == toPosition) {
            selectedIndex = fromPosition;
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView parent) {
        if (moved) {
            moved = false;
            // notifyItemMoved doesn't rebind rows, so the numbers only get corrected here, once
            // the drag is over.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onMove();
            }
        }
    }

    @Override
    public boolean onItemSwiped(int position) {
        // Returning false, together with isSwipeEnabled, means a swipe never removes a row; rows
        // go only through the delete button.
        return false;
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    static class GifHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView numberText;
        final TextView durationText;
        final View deleteButton;
        final View selectedFrame;

        GifHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover);
            numberText = itemView.findViewById(R.id.tv_media_num);
            durationText = itemView.findViewById(R.id.item_duration);
            deleteButton = itemView.findViewById(R.id.part_delete);
            // The fl_drag view serves as the selection frame and is shown only on the selected
            // row.
            selectedFrame = itemView.findViewById(R.id.fl_drag);
        }
    }

    public interface OnItemActionListener {
        void onItemSelected(int index);

        /** index: the row's position before it was removed */
        void onDelete(int index);

        /** a drag has ended with the rows in a new order ({@link #getData()}) */
        void onMove();
    }
}
