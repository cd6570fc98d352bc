/*
 * Shows a list of MOInfo items as icons and keeps one of them checked. updateData sorts the
 * incoming list and replaces the adapter's items. Each view holder keeps its click listener in the
 * item view's tag, and binding refreshes that listener's position, so a click reports the row's
 * current index. A row's icon is visible only while currentPosition from BaseScrollAdapter falls
 * inside the item's start to end range. setStyleProvider must be called before the first bind,
 * because every bind asks the provider for the icon resource.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.publik.R;
import com.pelvovik.model.MOInfo;
import com.dalrivio.publik.ui.CheckSimpleView;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;

public class MOAdapter extends BaseScrollAdapter<MOInfo, MOAdapter.MOViewHolder> {
    private LayoutInflater inflater;
    private String logTag = "MOAdapter";
    private final RequestManager requestManager;
    private StyleIconProvider styleProvider;


    public MOAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Collections.sort uses MOInfo's natural order and sorts in place, so the caller's list is
     * reordered as well. previousIndices is emptied along with items. A null or empty list leaves
     * the adapter empty, but checkedItem is still stored.
     */
    public void updateData(ArrayList<MOInfo> infos, int checkedItem) {

        items.clear();
        previousIndices.clear();
        if (infos != null && infos.size() > 0) {
            Collections.sort(infos);
            items.addAll(infos);
        }

        this.checkedPosition = checkedItem;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }


    /**
     * The tag listener's position is updated first so that a recycled row reports this position
     * when clicked. The row is then drawn checked only when position equals checkedPosition.
     */
    @Override
    public void onBindViewHolder(MOViewHolder holder, int position) {

        ((MOClickListener) holder.itemView.getTag()).setPosition(position);
        MOInfo item = getItem(position);

        GlideUtils.loadResource(requestManager, holder.checkView
                ,styleProvider.getIconRes(item.getStyleId()));
        holder.checkView.setChecked(position == checkedPosition);

        // Both ends of the range are inclusive. With start 1000 and end 2000, a currentPosition of
        // 2000 still shows the icon, while 2001 hides it with GONE so the row takes no space.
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
    public MOAdapter.MOViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // One inflater is created from the first parent's context and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        final View itemView = inflater.inflate(
                R.layout.vepub_item_mo_layout, viewGroup, false);
        final MOClickListener itemClickListener = new MOClickListener();
        itemView.setOnClickListener(itemClickListener);
        // The listener is stored as the view tag so onBindViewHolder can find it again and set its
        // position on each rebind.
        itemView.setTag(itemClickListener);

        final MOAdapter.MOViewHolder holder = new MOAdapter.MOViewHolder(itemView);

        return holder;
    }


    /**
     * Finds the index of the item with ob's id and passes it to setChecked only when it differs
     * from checkedPosition, so reselecting the checked item does nothing.
     */
    public void selectById(MOInfo ob) {
        int index = TimeUtils.indexOfId(items, ob.getId());
        if (checkedPosition != index) {
            setChecked(index);
        }
    }

    class MOClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            LogUtil.i(logTag, "onClick: >>" + position + " " + checkedPosition);
            // A click on the row that is already checked is ignored. Otherwise the whole list is
            // redrawn so the old row loses its check, and the listener receives the new position
            // and its item.
            if (checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (listener != null)
                    listener.onValueChanged(position, getItem(position));
            }
        }
    }

    class MOViewHolder extends RecyclerView.ViewHolder {

        CheckSimpleView checkView;
        ExtTextView textView;

        MOViewHolder(final View itemView) {
            super(itemView);
            checkView = itemView
                    .findViewById(R.id.ivItemImage);
            textView = itemView.findViewById(R.id.edText);
            // The text view is hidden on every row, so only the icon is visible.
            textView.setVisibility(View.GONE);

        }
    }

    public void setStyleProvider(StyleIconProvider styleProvider) {
        this.styleProvider = styleProvider;
    }

    public interface StyleIconProvider {
        int getIconRes(int styleId);
    }
}
