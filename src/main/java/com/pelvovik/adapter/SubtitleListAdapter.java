/*
 * Shows a list of strings as one-character labels (the first character, or the 1-based index when
 * the string is empty), highlights the checked row and reports clicks. Each view holder gets one
 * IndexedListener, stored as the item view's tag, and onBindViewHolder gives it the row's current
 * position so a recycled row reports its new index. A click on a different row moves
 * checkedPosition, passes the string to the listener and redraws every row; updateCurrentItem
 * replaces the text of the checked row.
 */
package com.pelvovik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;

import java.util.ArrayList;

public class SubtitleListAdapter extends BaseRVAdapter<SubtitleListAdapter.SubtitleListViewHolder> {
    private final ArrayList<String> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list is copied into the adapter's own storage; null or empty input leaves the adapter
     * empty.
     */
    public void setItems(ArrayList<String> value) {
        items.clear();
        if (value != null && value.size() > 0)
            items.addAll(value);
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no row is checked or the checked index is past the end, for example after
     * setItems shrank the list.
     */
    public void updateCurrentItem(String value) {
        if (checkedPosition < 0 || checkedPosition >= items.size())
            return;
        items.set(checkedPosition, value);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SubtitleListViewHolder viewHolder, int i) {
        ((IndexedListener) viewHolder.itemView.getTag()).setPosition(i);
        String clip = items.get(i);
        // For example, an empty string at index 2 shows "3", while "Hello" shows "H".
        if (TextUtils.isEmpty(clip))
            viewHolder.label.setText(String.valueOf(i + 1));
        else
            viewHolder.label.setText(clip.substring(0, 1));
        viewHolder.label.setSelected(i == checkedPosition);
    }

    @NonNull
    @Override
    public SubtitleListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        SubtitleListViewHolder viewHolder = new SubtitleListViewHolder(
          LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_subtitle_list, viewGroup, false));
        IndexedListener clickListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Clicking the row that is already checked does nothing: no callback and no
                // redraw.
                if (checkedPosition != position) {
                    checkedPosition = position;
                    listener.onIndexed(position, items.get(position));
                    notifyDataSetChanged();
                }
            }
        };
        viewHolder.itemView.setOnClickListener(clickListener);
        // The tag is how onBindViewHolder reaches this listener to update its position.
        viewHolder.itemView.setTag(clickListener);

        return viewHolder;
    }

    static class SubtitleListViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        public SubtitleListViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_name);
        }
    }
}
