/*
 * Binds a list of ZishuoItem titles into rows, marks the row at checkedPosition as selected and
 * reports a tap on a row to the ItemClickListener with its position and item. The adapter never
 * moves the checked row by itself; the caller does that with setCheckedPosition, which rebinds
 * every row.
 */
package com.dalrivio.lite.demo.zishuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.zishuo.ZishuoItem;
import com.dalrivio.publik.listener.ItemClickListener;

import java.util.List;

/**
 * The text animation styles by title, one checked; a tap reports the item.
 */
public class ZishuoStyleAdapter extends RecyclerView.Adapter<ZishuoStyleAdapter.StyleHolder> {
    private final List<ZishuoItem> items;
    private final LayoutInflater inflater;
    private ItemClickListener listener;
    /**
     * -1 leaves no row selected until setCheckedPosition is called.
     */
    private int checkedPosition = -1;

    public ZishuoStyleAdapter(List<ZishuoItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StyleHolder(inflater.inflate(R.layout.veliteuisdk_item_zishuo_style, parent, false));
    }

    @Override
    public void onBindViewHolder(StyleHolder holder, int position) {
        ZishuoItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.titleView.setSelected(position == checkedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the row is tapped rather than captured at bind time, since
            // rows may have moved since then. NO_POSITION means the holder is no longer tied to an
            // item, and such a tap is dropped.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onItemClick(at, items.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class StyleHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        StyleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }
}
