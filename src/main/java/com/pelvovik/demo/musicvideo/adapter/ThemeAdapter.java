/*
 * Lists MusicVideoItem themes, each with a rounded background image and cover image loaded through
 * the given Glide RequestManager. Tapping a cover stores its index in the checkedPosition
 * inherited from BaseRVAdapter, sends the index and item to the GenericCallback and rebinds every
 * row so that only the checked cover gets the main_orange stroke. setThemes copies the given items
 * into the adapter's own list, so the caller's list is not kept.
 */
package com.pelvovik.demo.musicvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.demo.musicvideo.mode.MusicVideoItem;
import com.pelvovik.listener.GenericCallback;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;

public class ThemeAdapter extends BaseRVAdapter<ThemeAdapter.ViewHolder> {
    private String TAG = "ThemeAdapter";
    private int defaultIndex = -1;
    private ArrayList<MusicVideoItem> themes = new ArrayList<>();
    private View itemLayout;
    private RequestManager glideManager;
    private GenericCallback itemClickListener;
    private Context context;

    public ThemeAdapter(Context context, RequestManager manager) {
        this.glideManager = manager;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView backgroundImage;
        ShapeableImageView iconImage;
        TextView nameText;

        public ViewHolder(View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.iv_bg);
            iconImage = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void setOnItemClickListener(GenericCallback clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Clears and refills the adapter's own list rather than keeping the caller's list, then
     * redraws all rows.
     */
    public void setThemes(ArrayList<MusicVideoItem> themes) {
        this.themes.clear();
        this.themes.addAll(themes);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MusicVideoItem themeItem = themes.get(position);
        GlideImageLoader.loadRoundedImage(glideManager, holder.backgroundImage, themeItem.getBgUrl(), 4);
        GlideImageLoader.loadRoundedImage(glideManager, holder.iconImage, themeItem.getCoverUrl(), 4);
        // The stroke marks the checked theme; every other row uses a transparent stroke, so a
        // recycled holder does not keep an old highlight.
        holder.iconImage.setStrokeColor(AppCompatResources.getColorStateList(context, checkedPosition == position ? R.color.main_orange : R.color.transparent));
        holder.iconImage.setOnClickListener(v -> {
            // The index is stored even when no listener is set, but the rows are redrawn only
            // inside the listener branch; without a listener the new highlight shows only after
            // some later rebind.
            checkedPosition = position;
            if (itemClickListener != null) {
                itemClickListener.onIndexed(position, themes.get(position));
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_layout, parent, false);
        return new ViewHolder(itemLayout);
    }
}
