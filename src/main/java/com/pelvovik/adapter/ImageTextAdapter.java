/*
 * Shows covers with an optional caption and outlines the checked one in orange. Position 0 always
 * shows a fixed gray drawable instead of its path. Clicks on the image or anywhere on the row go
 * through one debounced handler, which checks the row and passes the index to the listener with a
 * null item.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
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
import com.pelvovik.model.CoverInfo;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;

/*图片+标题列表*/
public class ImageTextAdapter extends BaseRVAdapter<ImageTextAdapter.ImageTextHolder> {
    private final ArrayList<CoverInfo> covers = new ArrayList<>();
    private boolean hideCaptions = false;
    private final ColorStateList checkedColor;
    private final ColorStateList uncheckedColor;
    private RequestManager requestManager;
    /**
     * Time in milliseconds of the last accepted click, used to drop clicks that come within 600
     * ms.
     */
    private long lastClickTime = 0;

    public ImageTextAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        checkedColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        uncheckedColor = AppCompatResources.getColorStateList(context, R.color.transparent);
    }

    private void onItemClicked(int position) {
        // Clicks are ignored when there is no listener, or when they come within 600 ms of the
        // last accepted one. For accepted taps at 1000 ms, a tap at 1400 ms is dropped and a tap
        // at 1700 ms passes.
        if (listener != null && System.currentTimeMillis() - lastClickTime > 600) {
            setChecked(position);
            // The listener receives null as the item, so callers look the cover up by index.
            listener.onIndexed(position, null);
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    public void setCovers(ArrayList<CoverInfo> coverInfos, int selectedIndex) {
        covers.clear();
        if (coverInfos != null && coverInfos.size() > 0) covers.addAll(coverInfos);
        checkedPosition = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImageTextHolder holder, int position) {
        CoverInfo item = covers.get(position);
        holder.imageView.setStrokeColor(checkedPosition == position ? checkedColor : uncheckedColor);
        // Index 0 is drawn from a fixed resource with a corner value of 0, regardless of its path.
        if (position == 0) {
            GlideImageLoader.loadRoundedResource(requestManager, holder.imageView, R.drawable.none_gray, 0);
        } else {
            GlideImageLoader.loadThumbnail(requestManager, holder.imageView, item.getPath());
        }
        holder.imageView.setOnClickListener(view -> onItemClicked(position));
        // hideCaptions is never set in this class, so a caption shows whenever the name is
        // nonempty.
        if (!hideCaptions && !TextUtils.isEmpty(item.getName())) {
            holder.captionView.setVisibility(View.VISIBLE);
            holder.captionView.setText(item.getName());
        } else {
            holder.captionView.setVisibility(View.GONE);
        }
        holder.captionView.setSelected(checkedPosition == position);
        holder.itemView.setOnClickListener(view -> onItemClicked(position));
    }

    @NonNull
    @Override
    public ImageTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_text, parent, false);
        return new ImageTextHolder(view);
    }

    @Override
    public void setChecked(int index) {
        // Overrides the base version to store the index and redraw every row.
        checkedPosition = index;
        notifyDataSetChanged();
    }

    class ImageTextHolder extends RecyclerView.ViewHolder {
        TextView captionView;
        ShapeableImageView imageView;

        public ImageTextHolder(View itemView) {
            super(itemView);
            captionView = itemView.findViewById(R.id.tvItemCaption);
            imageView = itemView.findViewById(R.id.ivItemImage2);
        }
    }
}
