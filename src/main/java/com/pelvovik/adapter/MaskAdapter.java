/*
 * Shows a strip of mask choices with one selected entry, each drawn as a rounded image with a name
 * and an orange stroke when selected. setItems resets the selection to the first entry, and
 * selectByCoreName moves it by core name. A tap selects the tapped entry, rebinds all rows and
 * reports it through the inherited listener. onCreateViewHolder computes a left margin that the
 * holder's constructor reads, so that field must be set before the holder is built.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class MaskAdapter extends BaseRVAdapter<MaskAdapter.MaskViewHolder> {

    private final ArrayList<MaskInfo> items = new ArrayList<>();

    private final RequestManager glideManager;
    private final Context context;

    public MaskAdapter(RequestManager glideManager, Context context) {
        this.glideManager = glideManager;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<MaskInfo> items) {
        this.items.clear();
        if (items != null && items.size() > 0)
            this.items.addAll(items);
        // A new list always starts with the first entry selected, even when the list is empty.
        this.checkedPosition = 0;
        notifyDataSetChanged();
    }

    public MaskInfo getItem(int position) {
        if (position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull MaskViewHolder holder, int position) {
        // The click listener is stored on the image view, not the row, and only the image receives
        // taps.
        IndexedListener listener = (IndexedListener) holder.imageView.getTag();
        listener.setPosition(position);
        MaskInfo info = items.get(position);
        holder.nameView.setText(info.getName());
        GlideImageLoader.loadRoundedResource(glideManager,holder.imageView, info.getDrawbleId(),CoreUtils.dip2px(context,4));
        holder.nameView.setSelected(checkedPosition == position);
        holder.imageView.setStrokeColor(AppCompatResources.getColorStateList(context, checkedPosition == position ? R.color.main_orange : R.color.transparent));
        // The edit badge appears only on the selected entry, and only when its core name is
        // "text".
        if ("text".equals(info.getCoreName())&&checkedPosition == position) {
            holder.editBadgeView.setVisibility(View.VISIBLE);
        } else {
            holder.editBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * onCreateViewHolder writes this and the MaskViewHolder constructor reads it. A value of 0
     * leaves the layout's own margins.
     */
    private int itemMarginLeft = 0;
    @NonNull
    @Override
    public MaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = SdkEntry.getSdkService().getUIConfig().isPad() ?
                LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_mask, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mask, parent, false);
        IndexedListener listener = new IndexedListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void onItemClick(View v) {
                // Without a listener a tap changes nothing, not even the highlight. Tapping the
                // selected entry again reports it again.
                if (MaskAdapter.this.listener != null) {
                    checkedPosition = position;
                    notifyDataSetChanged();
                    MaskAdapter.this.listener.onIndexed(position, getItem(checkedPosition));
                }
            }
        };
        // The margin is computed before the holder is created because the constructor applies it.
        // It is based on a 64dp item width.
        itemMarginLeft = TimeUtils.getItemMargin(CoreUtils.dip2px(parent.getContext(),64));
        MaskViewHolder holder = new MaskViewHolder(itemView);
        holder.imageView.setOnClickListener(listener);
        holder.imageView.setTag(listener);
        return holder;
    }

    public void selectByCoreName(String coreName) {
        int size = items.size();
        // -1 remains when no core name matches, so no entry is highlighted. The first match wins,
        // and TextUtils.equals treats two nulls as equal.
        checkedPosition = -1;
        for (int i = 0; i < size; i++) {
            MaskInfo info = getItem(i);
            if (TextUtils.equals(info.getCoreName(), coreName)) {
                checkedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The class is non-static so its constructor can read itemMarginLeft.
     */
    class MaskViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ShapeableImageView imageView;
        ImageView editBadgeView;
        public MaskViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            imageView = itemView.findViewById(R.id.iv_image);
            editBadgeView = itemView.findViewById(R.id.ivEdit);
            if(itemMarginLeft != 0) {
                // The row was inflated with the RecyclerView as parent, so it carries RecyclerView
                // layout params and the cast holds.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                lp.setMargins(itemMarginLeft, 0, 0, 0);
                itemView.setLayoutParams(lp);
            }
        }
    }
}
