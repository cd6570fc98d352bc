/*
 * Lists MOInfo items as style thumbnails, resolving each item's style id through the StyleResolver
 * passed to setStyleResolver; that resolver must be set before the first bind. An item is visible
 * and marked as belonging only while the inherited currentPosition lies within its start-end
 * range. Clicking an item moves checkedPosition, rebinds every row and reports the item to the
 * listener.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.dalrivio.lite.R;
import com.dalrivio.publik.ui.CheckSimpleView;
import com.dalrivio.publik.adapter.BaseScrollAdapter;
import com.pelvovik.model.MOInfo;

import java.util.ArrayList;

public class OSDMOAdapter extends BaseScrollAdapter<MOInfo, OSDMOAdapter.MOViewHolder> {
    private String logTag = "MOAdapter";
    private LayoutInflater inflater;
    private final com.bumptech.glide.RequestManager requestManager;
    private StyleResolver styleResolver;

    public OSDMOAdapter(Context context, com.bumptech.glide.RequestManager requestManager) {
        // Creates the inherited items list; the context argument is not stored.
        items = new ArrayList<>();
        this.requestManager = requestManager;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * moInfos must be non-null, since addAll rejects null; the inherited previousIndices is
     * cleared along with the old items.
     */
    public void setMOs(ArrayList<MOInfo> moInfos, int selectedPosition) {
        this.items.clear();
        this.previousIndices.clear();
        this.items.addAll(moInfos);
        this.checkedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MOViewHolder holder, int position) {

        // The listener is the one stored as the row's tag in onCreateViewHolder; its position is
        // updated because the holder may be reused.
        MOClickListener listener = (MOClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        MOInfo info = getItem(position);
        // styleResolver is called without a null check.
        GlideUtils.loadResource(requestManager, holder.checkView, styleResolver.resolveStyle(info.getStyleId()));
        holder.checkView.setChecked(position == checkedPosition);
        // Both ends are inclusive: with start 1000 and end 3000, a currentPosition of 1000 or 3000
        // shows the item, while 3001 hides it.
        if (info.getStart() <= currentPosition && info.getEnd() >= currentPosition) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkView.setBelong(true);
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.checkView.setBelong(false);
        }
    }

    @Override
    public MOViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == inflater)
            inflater = LayoutInflater.from(parent.getContext());
        // Inflating against the parent without attaching keeps the XML layout parameters.
        View view = inflater.inflate(R.layout.veliteuisdk_item_mo_tool_layout, parent, false);
        MOClickListener listener = new MOClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new MOViewHolder(view);
    }

    public void setStyleResolver(StyleResolver styleResolver) {
        this.styleResolver = styleResolver;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same single view type.
        return 0;
    }

    class MOClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Clicking the already checked item does nothing; otherwise the selection moves, all
            // rows rebind to update the check state, and the listener receives the position and
            // item.
            int oldPosition = checkedPosition;
            if (oldPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (null != listener) {
                    listener.onValueChanged(position, getItem(position));
                }
            }
        }
    }

    class MOViewHolder extends RecyclerView.ViewHolder {
        CheckSimpleView checkView;
        ExtTextView textView;

        MOViewHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.ivItemImage);
            textView = itemView.findViewById(R.id.edText);
            // The text field is hidden on every row, so only the style image shows.
            textView.setVisibility(View.GONE);

        }
    }

    /**
     * Maps an MOInfo style id to the int that onBindViewHolder passes to GlideUtils.loadResource.
     */
    public interface StyleResolver {
        int resolveStyle(int styleId);
    }
}
