/*
 * Lists stickers with an icon and a check view, where only stickers whose start..end span contains
 * the base class's currentPosition are visible. setStickers sorts and stores the items and a
 * checked position. Taps through StickerClickListener move the checked position and notify the
 * listener, and selectSticker selects by id through setChecked. items, checkedPosition,
 * currentPosition and listener come from the base classes.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.tradplus.ads.StickerStyleManager;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.publik.R;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.ui.CheckSimpleView;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerAdapter extends BaseScrollAdapter<StickerInfo, StickerAdapter.StickerViewHolder> {

    private final RequestManager glideManager;
    /**
     * Used only as the log tag for clicks.
     */
    private String logTag = "StickerAdapter";

    public StickerAdapter(Context context, RequestManager glideManager) {
        items = new ArrayList<>();
        this.glideManager = glideManager;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Collections.sort reorders the caller's own list by StickerInfo's natural order before its
     * references are copied, so the caller sees the new order too. selectedId is stored directly
     * as checkedPosition, so it acts as a position in the sorted list. Null or empty input gives
     * an empty list.
     */
    public void setStickers(List<StickerInfo> datas, int selectedId) {

        items.clear();
        if (datas != null && datas.size() > 0) {
            Collections.sort(datas);
            items.addAll(datas);
        }
        checkedPosition = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Returns a list position, not a sticker id.
     */
    public int getSelected() {
        return checkedPosition;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        ((StickerClickListener) holder.itemView.getTag()).setPosition(position);
        StickerInfo info = getItem(position);
        // A style registered in StickerStyleManager under the sticker's style id supplies the
        // icon; without one, the sticker's own icon is used.
        StyleInfo style = StickerStyleManager.getInstance().getStyle(info.getStyleId(), null);
        if (style != null)
            GlideUtils.loadImageDefault(glideManager, holder.icon, style.icon);
        else
            GlideUtils.loadImageDefault(glideManager, holder.icon, info.getIcon());
        // The check state is set for every row, including the hidden rows below.
        holder.checkView.setChecked(position == checkedPosition);
        // Only stickers covering the current position are shown
        if (info.getStart() <= currentPosition && info.getEnd() >= currentPosition) {
            // Both bounds are inclusive: with start 1000 and end 3000, a currentPosition of 3000
            // still shows the row and 3001 hides it.
            holder.checkView.setBelong(true);
            holder.checkView.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.checkView.setBelong(false);
        }
    }

    /**
     * Created lazily from the first parent's context and then reused for every row.
     */
    private LayoutInflater inflater;

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }

        View rootView = inflater.inflate(R.layout.vepub_item_mo_layout, viewGroup, false);

        // Kept as the view's tag so onBindViewHolder can give it the row's position.
        StickerClickListener clickListener = new StickerClickListener();
        rootView.setOnClickListener(clickListener);
        rootView.setTag(clickListener);
        return new StickerViewHolder(rootView);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is one view type.
        return 0;
    }

    /**
     * Inner class so it can use the adapter's checkedPosition, listener and getItem. Tapping the
     * row that is already checked is ignored, and any other tap refreshes every row.
     */
    class StickerClickListener extends BaseRVAdapter<StickerViewHolder>.BaseItemClickListener {

        @Override
        public void onClick(View v) {
            LogUtil.i(logTag, "onClick: >>" + position + " " + checkedPosition);
            if (checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onValueChanged(position, getItem(position));
                }
            }
        }
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        CheckSimpleView checkView;
        ImageView icon;
        ExtTextView editText;

        StickerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            checkView = itemView.findViewById(R.id.ivItemImage);
            // The shared item layout also has a text field, which is always hidden in this list.
            checkView.setIsDrawDots(true);
            editText = itemView.findViewById(R.id.edText);
            editText.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the sticker's position by id and calls setChecked only when it differs from the
     * current checked position.
     */
    public void selectSticker(StickerInfo sticker) {
        int position = TimeUtils.indexOfId(items, sticker.getId());
        if (checkedPosition != position) {
            setChecked(position);
        }
    }

}
