/*
 * Shows splice modes as asset thumbnails with one checked mode. The checked row loads the mode's
 * selected image with a highlight stroke, and the others load the normal image with a transparent
 * stroke. A tap on an unchecked row moves the check, redraws all rows and reports the new position
 * and mode to the listener. The given list is kept by reference, not copied.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.SpliceMode;
import com.dalrivio.publik.adapter.BaseRVAdapter;

import java.util.List;

public class SpliceModeAdapter extends BaseRVAdapter<SpliceModeAdapter.ModeViewHolder> {

    private List<SpliceMode> modes;
    private Context context;
    private LayoutInflater inflater;
    private final RequestManager imageLoader;

    /**
     * checkedPosition is taken as given; a value outside the list leaves every row unchecked.
     */
    public SpliceModeAdapter(List<SpliceMode> list, int checkedPosition, RequestManager imageLoader, Context context) {
        this.context = context;
        modes = list;
        this.checkedPosition = checkedPosition;
        this.imageLoader = imageLoader;
    }

    private SpliceMode getMode(int position) {
        return modes.get(position);
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }

    /**
     * Points the row's click listener at this position first, since recycled holders keep the
     * listener made in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(ModeViewHolder holder, int position) {
        ((ModeClickListener) holder.itemView.getTag()).setPosition(position);
        SpliceMode mode = getMode(position);
        holder.imageView.setStrokeColor(AppCompatResources.getColorStateList(context, checkedPosition == position ? R.color.vepub_main_hl_color : R.color.transparent));
        String path;
        if (position == checkedPosition) {
            path = mode.getSelectedPath();
        } else {
            path = mode.getNormalPath();
        }

        // The stored paths are relative to the app's assets, so the asset URI prefix lets the
        // loader read them from there.
        GlideUtils.loadThumbnail(imageLoader, holder.imageView, "file:///android_asset/" + path);
    }

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created from the first parent's context and reused for later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View contentView = inflater.inflate(R.layout.veliteuisdk_item_splice_mode_layout, parent, false);
        ModeClickListener itemClickListener = new ModeClickListener();
        contentView.setOnClickListener(itemClickListener);
        contentView.setTag(itemClickListener);
        return new ModeViewHolder(contentView);
    }

    class ModeViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView imageView;

        ModeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivItemImage);
        }
    }

    /**
     * As an inner class it reads and writes the adapter's checkedPosition and listener directly; a
     * tap on the already checked row does nothing.
     */
    class ModeClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            if (checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onValueChanged(position, getMode(position));
                }
            }
        }
    }

    /**
     * Every row uses the same view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
