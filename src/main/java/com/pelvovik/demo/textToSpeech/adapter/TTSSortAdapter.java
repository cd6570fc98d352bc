/*
 * Shows the sort categories as a one-choice list where the inherited checkedPosition marks the
 * selected row. setSorts loads the categories and the starting selection; a tap moves the
 * selection, reports the tapped position to the listener, and redraws every row so only one row
 * looks selected.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class TTSSortAdapter extends BaseRVAdapter<TTSSortAdapter.SortHolder> {

    private ArrayList<ISortApi> sortItems = new ArrayList<>();

    /**
     * The context is accepted but not kept.
     */
    public TTSSortAdapter(Context context) {
    }

    public class SortHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameView;
        ImageView iconView;

        public SortHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_sort);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }


    @Override
    public int getItemCount() {
        return sortItems.size();
    }

    @Override
    public void setOnItemClickListener(GenericCallback itemClickListener) {
        // listener is an inherited field, the one the click handler in onBindViewHolder calls.
        this.listener = itemClickListener;
    }


    public void setSorts(ArrayList<ISortApi> sortItemList, int localSortIndex) {
        // Items are appended to any already present, so calling this twice repeats the categories.
        sortItems.addAll(sortItemList);
        // The index is stored as given, with no range check against the list.
        checkedPosition = localSortIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {


        ISortApi item = sortItems.get(position);
        holder.nameView.setText(item.getName());

        if (checkedPosition == position) {
            holder.nameView.setSelected(true);
            holder.iconView.setSelected(true);
            // Only the selected row shows its icon; INVISIBLE on the others keeps the icon's space
            // so row layouts stay aligned.
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setSelected(false);
            holder.iconView.setSelected(false);
            holder.iconView.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(v -> {
            // The selection changes before the listener runs, so the listener sees the new
            // checkedPosition.
            checkedPosition = position;
            if (null != listener) {
                // Sort rows pass no item, only the tapped position.
                listener.onIndexed(position, null);
            }
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tts_item_sort_layout, parent, false);
        return new SortHolder(view);
    }

}
