/*
 * Displays MaskInfo2 entries as an icon and a name, and marks one selected row through the
 * selected state of its border and name views. setItems replaces the list and sets the selection.
 * A tap stores the new selectedPosition, tells the OnItemClickListener, then redraws every row so
 * the old selection clears. The selection starts at -1, which matches no row.
 */
package com.dalrivio.publik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.MaskInfo2;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;

public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.ViewHolder> {

    private ArrayList<MaskInfo2> items = new ArrayList<>();
    private final RequestManager requestManager;
    private int selectedPosition=-1;

    private OnItemClickListener itemClickListener;

    public MaskAdapter(RequestManager glideRequestManager) {

        requestManager = glideRequestManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * checkedIndex is kept exactly as given. A value of -1, or an index past the end, leaves no
     * row selected. A null or empty list simply empties the adapter.
     */
    public void setItems(ArrayList<MaskInfo2> items, int checkedIndex) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

        this.selectedPosition = checkedIndex;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MaskInfo2 item = items.get(position);
        holder.nameView.setText(item.getName());
        // A zero resource id loads no icon, and clears the one a reused holder still shows.
        if(item.getIconRes()!=0)
            GlideUtils.loadResource(requestManager,holder.icon,item.getIconRes());
        else {
            requestManager.clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }
        // The lambda captures the position from this bind and replaces the previous lambda each
        // time the row is bound, so a recycled row reports its current index.
        // setOnItemClickListener must be called before the first tap, because the listener is
        // called without a null check and before the redraw.
        holder.layout.setOnClickListener(v -> {
            selectedPosition = position;
            itemClickListener.onItemClick(position);
            notifyDataSetChanged();

        });


        // Both the border and the name are switched together, so a reused holder never keeps the
        // selected look from another row.
        if (selectedPosition == position) {
            holder.borderView.setSelected(true);
            holder.nameView.setSelected(true);
        } else {
            holder.borderView.setSelected(false);
            holder.nameView.setSelected(false);

        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.vepub_item_mask_sort_layout, viewGroup, false);


        return new ViewHolder(itemView);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ExtListItemStyle borderView;
        private ImageView icon;
        private TextView nameView;
        private LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            layout=itemView.findViewById(R.id.llMaskItem);
            borderView = itemView.findViewById(R.id.item_border);
            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.tvName);

        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
