package com.dalrivio.publik.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.R;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitle panel's list: each text by its words, shown while the playhead is inside its time
 * (both ends included), the checked one in the theme colour. A tap on another row checks it and
 * tells the listener.
 */
public class SubtitleAdapter extends BaseScrollAdapter<WordInfoExt, SubtitleAdapter.SubtitleViewHolder> {
    private final RequestManager requestManager;
    private LayoutInflater inflater;

    public SubtitleAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list in the caller's order, with the row checked (-1: none).
     */
    public void setData(List<WordInfoExt> list, int checked) {
        items.clear();
        previousIndices.clear();
        if (list != null) {
            items.addAll(list);
        }
        checkedPosition = checked;
        notifyDataSetChanged();
    }

    /**
     * As setData, after a drag on the timeline moved or resized a text.
     */
    public void updateData(List<WordInfoExt> list, int checked) {
        setData(list, checked);
    }

    /**
     * Checks the row of this text (by id); nothing when it is checked already.
     */
    public void checkItem(WordInfoExt info) {
        int index = TimeUtils.indexOfId(items, info.getId());
        if (checkedPosition != index) {
            setChecked(index);
        }
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View itemView = inflater.inflate(R.layout.vepub_item_mo_layout, parent, false);
        SubtitleClickListener clickListener = new SubtitleClickListener();
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);
        return new SubtitleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubtitleViewHolder holder, int position) {
        ((SubtitleClickListener) holder.itemView.getTag()).setPosition(position);
        WordInfoExt info = getItem(position);
        holder.textView.setText(info.getText());
        holder.textView.setTextColor(position == checkedPosition
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.theme_color) : Color.WHITE);
        boolean covering = info.getStart() <= currentPosition && currentPosition <= info.getEnd();
        holder.itemView.setVisibility(covering ? View.VISIBLE : View.GONE);
    }

    class SubtitleClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            if (checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onValueChanged(position, getItem(position));
                }
            }
        }
    }

    static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        ExtTextView textView;

        SubtitleViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.ivItemImage).setVisibility(View.GONE);
            textView = itemView.findViewById(R.id.edText);
        }
    }
}
