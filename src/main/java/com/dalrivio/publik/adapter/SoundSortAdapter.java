/*
 * Shows a row of music menu names with one highlighted entry. A tap on another entry moves the
 * highlight and reports that entry's position to itemClickListener.
 */
package com.dalrivio.publik.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.IMusicApi;

import java.util.ArrayList;

public class SoundSortAdapter extends BaseRVAdapter<RecyclerView.ViewHolder> {

    private ArrayList<IMusicApi> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder tHolder = (MenuViewHolder) holder;
        bindHolder(tHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The selection resets to 0 every time. A null or empty list clears the old items.
     */
    public void setItems(ArrayList<IMusicApi> items) {
        this.items.clear();
        this.checkedPosition = 0;
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * No range check; a position outside the list highlights nothing.
     */
    public void setSelectedPosition(int position) {
        this.checkedPosition = position;
        notifyDataSetChanged();
    }

    public MenuViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.vepub_item_sound_sort_layout, parent, false);
        return new MenuViewHolder(view);
    }

    /**
     * The selected entry's text uses the first color literal and every other entry the second.
     */
    public void bindHolder(MenuViewHolder holder, final int position) {
        holder.menuText.setText(items.get(position).getMenu());
        if (position == checkedPosition) {
            holder.menuText.setTextColor(Color.parseColor("#ffd500"));
        } else {
            holder.menuText.setTextColor(Color.parseColor("#ffffff"));
        }

        // A new listener is made on each bind so that it captures this bind's position. Without an
        // itemClickListener, taps change nothing, not even the highlight.
        holder.menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != checkedPosition && itemClickListener != null) {
                    checkedPosition = position;

                    // The second argument is always null, so only the position identifies the
                    // menu.
                    itemClickListener.onItemClick(position, null);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        private TextView menuText;

        public MenuViewHolder(View itemView) {
            super(itemView);
            menuText = itemView.findViewById(R.id.tv_name);
        }
    }
}
