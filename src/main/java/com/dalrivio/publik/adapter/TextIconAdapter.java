/*
 * Shows a horizontal list of icon-and-label rows with one checked row, which is drawn highlighted
 * and with its own progress value. setItems and selectPosition choose the checked row;
 * updateProgress changes the single progress value that only the checked row displays. A tap
 * selects the row and then reports its position and label to the listener. checkedPosition and
 * listener are inherited fields that this class reads and writes.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.TextIconItem;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;

import java.util.ArrayList;

public class TextIconAdapter extends BaseRVAdapter<TextIconAdapter.TextIconHolder> {
    private Context context;
    private ArrayList<TextIconItem> items = new ArrayList<>();
    private boolean showText = true;
    /**
     * When true, each item's icon string is parsed as an integer resource id instead of being
     * treated as an image location.
     */
    private boolean iconIsResource = false;
    private final RequestManager glide;

    public TextIconAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty. selectedPosition is stored as given, with no
     * range check.
     */
    public void setItems(ArrayList<TextIconItem> list, int selectedPosition) {
        items.clear();
        if (list != null && list.size() > 0)
            items.addAll(list);
        checkedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TextIconHolder holder, final int position) {
        TextIconItem item = items.get(position);
        if (iconIsResource) {
            // Integer.parseInt throws NumberFormatException if the icon string is not a plain
            // integer.
            GlideUtils.loadResource(glide, holder.icon, Integer.parseInt(item.getIcon()));
        } else {
            GlideUtils.loadThumbnail(glide, holder.icon, item.getIcon());
        }
        if (showText) {
            holder.label.setVisibility(View.VISIBLE);
            // The checked row's label is white and the other labels are transparent white. Empty
            // labels are cleared so a recycled row does not keep an old name.
            if (!TextUtils.isEmpty(item.getLabel())) {
                holder.label.setText(item.getLabel());
                if (checkedPosition == position) {
                    holder.label.setTextColor(context.getResources()
                            .getColor(R.color.white));
                } else {
                    holder.label.setTextColor(context.getResources()
                            .getColor(R.color.transparent_white));
                }
            } else {
                holder.label.setText("");
            }
        } else {
            holder.label.setVisibility(View.GONE);
        }
        // The listener captures the position from this bind. selectPosition then redraws every
        // row, so the captured value is refreshed before it can go stale.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition(position);
                if (listener != null)
                    listener.onValueChanged(position, items.get(position).getLabel());
            }
        });
        if (checkedPosition == position) {
            holder.icon.setProgress(progress);
            holder.icon.setChecked(true);
        } else {
            // Only one progress value is kept, for the checked row; any other row shows full
            // progress.
            holder.icon.setProgress(100);
            holder.icon.setChecked(false);
        }
    }

    private int progress = 100;

    @Override
    public TextIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater
                .inflate(R.layout.vepub_item_text_icon, parent, false);
        return new TextIconHolder(v);
    }

    public void updateItem(int position, TextIconItem item) {
        // Out-of-range positions are ignored silently.
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * A newly checked row starts at full progress.
     */
    public void selectPosition(int position) {
        // Choosing the row that is already checked keeps its current progress. The full refresh is
        // needed because the previously checked row must also be redrawn as unchecked.
        if (checkedPosition != position)
            progress = 100;
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The position is used only for the range check and the redraw. The value is stored for
     * whichever row is checked, so updateProgress(3, 40) while row 1 is checked redraws row 3 at
     * 100 and row 1 shows 40 the next time it binds.
     */
    public void updateProgress(int position, int progress) {
        if (position >= 0 && position < items.size()) {
            this.progress = progress;
            notifyItemChanged(position);
        }
    }

    public void setIconIsResource(boolean iconIsResource) {
        this.iconIsResource = iconIsResource;
    }

    class TextIconHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView icon;
        ExtTextView label;

        public TextIconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sdv_src);
            label = itemView.findViewById(R.id.tv_name);
        }
    }
}
