/*
 * Shows sort entry names as a single-choice text list. Each holder gets one IndexedListener,
 * stored as the item view's tag and repositioned on every bind. A click on a new position updates
 * the inherited checkedPosition, redraws, then reports the index to the inherited listener with a
 * null item. The checked name is drawn bold and marked selected.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 合辑适配器
 */
public class RVSortAdapter extends BaseRVAdapter<RVSortAdapter.RVSortHolder> {
    private final ArrayList<ISortApi> items = new ArrayList<>();//数据

    /**
     * Replaces the contents with a copy of the argument, which must not be null because addAll is
     * called on it directly. checkedPosition keeps its previous value.
     */
    public void setItems(List<ISortApi> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ISortApi getItem(int position) {
        // An out-of-range position throws from ArrayList.get.
        return items.get(position);
    }

    @NonNull
    @Override
    public RVSortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_sort_layout, parent, false);
        IndexedListener listener = new IndexedListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void onItemClick(View v) {
                // Clicking the already checked item does nothing, so repeat taps never report
                // again.
                if (checkedPosition != position) {
                    checkedPosition = position;
                    // The redraw happens before the callback, so the listener already sees the new
                    // checkedPosition.
                    notifyDataSetChanged();
                    if (RVSortAdapter.this.listener != null) {
                        RVSortAdapter.this.listener.onIndexed(position, null);
                    }
                }
            }
        };
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);
        return new RVSortHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RVSortHolder holder, int position) {
        IndexedListener listener = (IndexedListener) holder.itemView.getTag();
        listener.setPosition(position);
        holder.nameView.setText(getItem(position).getName());
        holder.nameView.setSelected(checkedPosition == position);
        // Both branches reset typeface and size, so a recycled view never keeps the bold style of
        // an earlier checked row.
        if (checkedPosition == position) {
            holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.nameView.setTextSize(14);
        } else {
            holder.nameView.setTypeface(null);
            holder.nameView.setTextSize(14);
        }
    }

    //视图容器
    static class RVSortHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        RVSortHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
