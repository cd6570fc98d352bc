/*
 * Shows a single-choice list of TypeBean names, marking the row at checkedPosition as selected and
 * bold. setItems replaces the rows and the checked row together, then redraws everything. Each
 * row's click handler is a SortItemClickListener kept in the row view's tag, so that binding can
 * point it at the row's current position as holders are recycled.
 */
package com.dalrivio.lite.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.bean.TypeBean;

import java.util.ArrayList;

public class SortAdapter extends BaseRVAdapter<SortAdapter.SortViewHolder> {

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen. A null or empty list leaves zero rows, and checkedPosition is stored without a
     * range check.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<TypeBean> items, int checkedPosition) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    // 数据项集合
    private final ArrayList<TypeBean> items = new ArrayList<>();

    public TypeBean getItemAt(int position) {
        return items.get(position);
    }


    /**
     * Points the row's click listener at this position before drawing, since a recycled holder may
     * have shown another row.
     */
    @Override
    public void onBindViewHolder(SortViewHolder holder, final int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.nameView.setText(getItemAt(position).getName());
        // The selected state styles the row's views, and the typeface is swapped by hand; a null
        // typeface restores the default.
        holder.nameView.setSelected(checkedPosition == position);
        if (checkedPosition == position) {
            holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.nameView.setTextSize(14);
        } else {
            holder.nameView.setTypeface(null);
            holder.nameView.setTextSize(14);
        }
    }

    @NonNull
    @Override
    public SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contentView = inflater.inflate(R.layout.velite_item_sort_layout, parent, false);
        SortItemClickListener itemClickListener = new SortItemClickListener(this);

        contentView.setOnClickListener(itemClickListener);
        contentView.setTag(itemClickListener);
        return new SortViewHolder(contentView);
    }

    static class SortViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        SortViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }


}
