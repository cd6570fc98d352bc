/*
 * Shows a list of ISortApi entries as text rows and marks one of them as selected through the
 * inherited lastCheck index. Each row view carries one RVClickListener as both its click handler
 * and its tag. Binding writes the row's position into that listener, so a tap knows which entry it
 * belongs to. updateData replaces the list and the selection together, and selectItemById moves
 * the selection by entry id.
 */
package com.dalrivio.camera.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class RVSortAdapter extends BaseRVAdapter<RVSortAdapter.RVSortHolder> {

    final ArrayList<ISortApi> items = new ArrayList<>();

    @NonNull
    @Override
    public RVSortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_sort_layout_2, parent, false);
        RVClickListener clickListener = new RVClickListener(this);
        view.setOnClickListener(clickListener);
        // The tag lets onBindViewHolder find this same listener later and update its position when
        // the view is recycled for another row.
        view.setTag(clickListener);
        return new RVSortHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RVSortHolder holder, int position) {
        ItemClickListener itemClickListener = (ItemClickListener) holder.itemView.getTag();
        itemClickListener.setPosition(position);
        ISortApi sortApi = getItem(position);
        holder.nameView.setText(sortApi.getName());
        // 更新选中状态
        holder.nameView.setSelected(lastCheck == position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 更新数据
    @SuppressLint("NotifyDataSetChanged")
    public void updateData(List<ISortApi> sortApiList, int selectPos) {
        items.clear();
        if (sortApiList != null && sortApiList.size() > 0) {
            items.addAll(sortApiList);
        }
        // selectPos is stored as given, even when the list is empty or the value lies past the
        // end; rows only compare it with their own position, so such a value selects nothing.
        lastCheck = selectPos;
        notifyDataSetChanged();
    }

    public ISortApi getItemSafe(int position) {
        // Returns null instead of throwing for negative or past-the-end positions, unlike getItem.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public ISortApi getItem(int position) {
        return items.get(position);
    }

    static class RVSortHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        RVSortHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    // 设置选中状态
    @SuppressLint("NotifyDataSetChanged")
    public void selectItemById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    lastCheck = i;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
