/*
 * Shows CollageInfo entries as thumbnails whose visibility follows a playback position. The
 * adapter keeps its own copy of the items; setItems replaces them in sorted order and toggles the
 * content and empty views. refreshHighlight from BaseScrollAdapter sets currentPosition and
 * redraws when the covering set changes. Binding shows only the items whose range covers
 * currentPosition and marks the checked one, while clicks update checkedPosition and pass the item
 * to the ValueListener.
 */
package com.dalrivio.publik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.publik.R;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.ui.CheckSimpleView;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollageAdapter extends BaseScrollAdapter<CollageInfo, CollageAdapter.ItemViewHolder> {

    private String logTag = "CollageAdapter";
    private LayoutInflater inflater;

    private TextView contentView, emptyView;
    private RequestManager requestManager;

    public CollageAdapter(RequestManager requestManager, TextView contentView, List<CollageInfo> items) {
        this.contentView = contentView;
        this.requestManager = requestManager;

        // The passed list is copied, so later changes to it do not reach the adapter.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<CollageInfo> items, int checkedPosition) {
        this.items.clear();
        previousIndices.clear();
        if (null != items && items.size() > 0) {
            // Collections.sort reorders the caller's list in place by CollageInfo's natural
            // ordering before it is copied.
            Collections.sort(items);
            this.contentView.setVisibility(View.VISIBLE);
            if (null != emptyView) {
                emptyView.setVisibility(View.GONE);
            }

            this.items.addAll(items);
        } else {
            this.contentView.setVisibility(View.GONE);
            if (null != emptyView) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // The checked position is applied for both empty and non-empty input, and the whole list
        // redraws.
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ((ItemClickListener) holder.itemView.getTag()).setPosition(position);

        CollageInfo item = getItem(position);
        // Each item must have a media object, whose media path feeds the thumbnail.
        GlideUtils.loadThumbnail(requestManager, holder.checkView, item.getMediaObject().getMediaPath());

        holder.checkView.setChecked(position == checkedPosition);
        // Example: with currentPosition 15, an item spanning 10..20 is shown and marked as
        // belonging, while one spanning 21..30 is set to GONE but still keeps its adapter
        // position.
        if (item.getStart() <= currentPosition
                && item.getEnd() >= currentPosition) {
            holder.checkView.setBelong(true);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setBelong(false);
            holder.checkView.setVisibility(View.GONE);
        }
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(R.layout.vepub_item_mo_layout, parent, false);

        ItemClickListener listener = new ItemClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void setChecked(int checkedPosition) {
        // Like BaseScrollAdapter's version, this always redraws, even for an unchanged position.
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    /**
     * 挑选MO信息
     *
     * @param moInfo 参数，挑选的MOInfo信息
     */
    public void selectItem(CollageInfo moInfo) {
        int position;
        position = TimeUtils.indexOfId(items, moInfo.getId());
        // The selection changes only when the index found by id differs from the current one,
        // which spares a redraw.
        if (checkedPosition != position) {
            setChecked(position);
        }
    }

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckSimpleView checkView;


        ItemViewHolder(View itemView) {
            super(itemView);
            checkView = $(itemView, R.id.ivItemImage);
            View textView = $(itemView, R.id.edText);
            // The layout's text view is hidden, so each row shows only its image.
            textView.setVisibility(View.GONE);
        }

    }


    class ItemClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            LogUtil.i(logTag, "onClick: >>" + position + " " + checkedPosition);
            // A new row, or any row when repeatClickEnabled is set, becomes checked and is
            // reported with its item; other clicks only log.
            if (repeatClickEnabled || checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (null != listener) {
                    listener.onValueChanged(position, getItem(position));
                }
            }
        }
    }

}
