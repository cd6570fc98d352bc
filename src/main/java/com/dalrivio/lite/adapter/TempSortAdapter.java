/*
 * Shows a row of sort names where the item at checkedPosition has its name view selected and its
 * line button visible. Each item view gets one SortClickListener at creation, kept in the view's
 * tag; binding updates that listener's position so a recycled view reports the item it now shows.
 * A click on a different item moves checkedPosition, redraws all items and calls the item-click
 * listener with null data.
 */
package com.dalrivio.lite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class TempSortAdapter extends BaseRVAdapter {


    private ArrayList<ISortApi> sortApis = new ArrayList<>();

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemView((SortHolder) holder, position);
    }

    public SortHolder createItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.veliteuisdk_item_temp_sort_layout, parent, false);
        SortClickListener clickLis = new SortClickListener();
        itemView.setOnClickListener(clickLis);
        itemView.setTag(clickLis);
        return new SortHolder(itemView);
    }

    public void bindItemView(SortHolder holder, int position) {
        ((SortClickListener) holder.itemView.getTag()).setPosition(position);
        ISortApi sort = sortApis.get(position);
        // Names are trimmed before display, so getName must not return null.
        String name = sort.getName().trim();
        holder.nameView.setText(name);
        if (checkedPosition==position){
            holder.nameView.setSelected(true);
            holder.lineButton.setVisibility(View.VISIBLE);
        }else {
            holder.nameView.setSelected(false);
            holder.lineButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return sortApis.size();
    }

    /**
     * Replaces the list, with null or empty input clearing it, and sets the checked item directly
     * without calling the item-click listener.
     */
    public void setSortApis(ArrayList<ISortApi> sortApis, int position) {
        this.sortApis.clear();
        if (sortApis != null && sortApis.size() > 0)
            this.sortApis.addAll(sortApis);
        checkedPosition=position;
        notifyDataSetChanged();
    }

    /**
     * Redraws all items even when the position is unchanged, and unlike a click it never calls the
     * listener.
     */
    public void selectItem(int position) {
        if (checkedPosition!=position){
            checkedPosition=position;
        }
        notifyDataSetChanged();
    }

    class SortClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // Clicking the already-checked item does nothing.
            if (checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, null);
                }
            }
        }
    }

    class SortHolder extends RecyclerView.ViewHolder {

        private Button lineButton;
        private TextView nameView;

        SortHolder(View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.tv_name);
            lineButton=itemView.findViewById(R.id.line);
        }
    }
}
