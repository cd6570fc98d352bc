/*
 * Shows a single-choice row of options, each an icon background and a label taken from two
 * parallel resource id lists. Tapping an icon marks it in the inherited checkedPosition, reports
 * the index to itemListener with a null item, and redraws. The redraw makes the icon's selected
 * state and the label color follow the choice.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;

import java.util.ArrayList;

/**
 * 比例
 */
public class ProportionAdapter extends BaseRVAdapter<ProportionAdapter.ViewHolder> {
    private ArrayList<Integer> backgroundIds = new ArrayList<>();
    private ArrayList<Integer> textIds = new ArrayList<>();
    private int normalColor;
    private int selectedColor;
    private GenericCallback itemListener;

    //构造
    public ProportionAdapter(Context context, ArrayList<Integer> backgroundIds, ArrayList<Integer> textIds) {
        // The caller's lists are kept as they are, not copied, so later changes to them appear at
        // the next refresh; the clears run on the empty initial lists.
        this.backgroundIds.clear();
        this.textIds.clear();
        this.backgroundIds = backgroundIds;
        this.textIds = textIds;
        normalColor = ContextCompat.getColor(context, R.color.pad_btn_text_color);
        selectedColor = ContextCompat.getColor(context, R.color.main_orange);
    }

    @Override
    public int getItemCount() {
        // The count comes from backgroundIds alone, so textIds needs at least as many entries.
        return backgroundIds.size();
    }

    /**
     * Clicks are reported through itemListener only.
     */
    public void setItemListener(GenericCallback itemListener) {
        this.itemListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proportion, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.iconView.setBackgroundResource(backgroundIds.get(position));
        holder.nameView.setText(textIds.get(position));
        holder.iconView.setSelected(checkedPosition == position);
        // The checked label uses main_orange and the others use pad_btn_text_color, both resolved
        // once in the constructor.
        holder.nameView.setTextColor(checkedPosition == position ? selectedColor :normalColor);
        holder.iconView.setOnClickListener(v -> {
            // The selection moves even when no listener is set, and a tap on the already checked
            // item reports it again.
            checkedPosition = position;
            if (itemListener != null) {
                itemListener.onIndexed(position,null);
            }
            notifyDataSetChanged();
        });
    }


    //视图容器
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
        }
    }

}
