/*
 * Shows track names as plain text rows and reports taps. Each view holder's IndexedListener, kept
 * as the row's tag, receives the current position on bind; a tap calls the base class's setChecked
 * and then passes the name to the listener. This adapter's bind draws no checked highlight.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.alvaza.base.lib.ui.ExtTextView;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends BaseRVAdapter<TrackAdapter.TrackViewHolder> {
    private final ArrayList<String> items = new ArrayList<>();

    /**
     * The argument must not be null, since ArrayList.addAll throws NullPointerException on it; its
     * elements are copied into the adapter's list.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for any position outside the list, for example -1 or the item count.
     */
    public String getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder viewHolder, int i) {
        ((IndexedListener) viewHolder.itemView.getTag()).setPosition(i);
        String clip = items.get(i);
        viewHolder.label.setText(clip);
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TrackViewHolder viewHolder = new TrackViewHolder(
          LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_track, viewGroup, false));
        IndexedListener clickListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Every tap reports, including a repeated tap on the same row; the listener may be
                // null.
                setChecked(position);
                if (listener != null) {
                    listener.onIndexed(position, getItem(position));
                }
            }
        };
        viewHolder.itemView.setOnClickListener(clickListener);
        // The tag is how onBindViewHolder reaches this listener to update its position.
        viewHolder.itemView.setTag(clickListener);
        return viewHolder;
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        ExtTextView label;

        TrackViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_name);
        }
    }
}
