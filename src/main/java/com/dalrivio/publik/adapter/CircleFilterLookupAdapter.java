/*
 * Lists WebFilterInfo filters with a caption and either a circular or a rounded-rectangle image,
 * chosen by roundStyle. Each row view carries its own ItemClickListener in its tag, refreshed with
 * the bound position. A click sets checkedPosition, picks a progress value from whether the
 * filter's local file exists, redraws the list and notifies the ValueListener with a null value.
 * updateItem then paints the checked row with selectedColor and that progress, and every other row
 * with progress 0.
 */
package com.dalrivio.publik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.ExtCircleSimpleDraweeView;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;

import java.util.List;

public class CircleFilterLookupAdapter extends BaseRVAdapter<CircleFilterLookupAdapter.ItemViewHolder> {
    private LayoutInflater inflater;
    private List<WebFilterInfo> items;
    private int normalSize;
    private int selectedSize;
    private int unselectedColor;
    private int selectedColor;
    private RequestManager requestManager;
    /**
     * Shown only on the checked row: 100 for row 0 or for a filter whose local file exists, 1
     * otherwise, as set in the click handler.
     */
    private int progress;

    private boolean roundStyle;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before items are set.
        return items == null ? 0 : items.size();
    }

    public WebFilterInfo getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Both image views get the checked state and progress although only one is visible; only the
     * circle view also gets a border color.
     */
    private void updateItem(ItemViewHolder holder, int position) {
        if (position == checkedPosition) {
            holder.circleImage.setBorderColor(selectedColor);
            holder.circleImage.setProgress(progress);
            holder.circleImage.setChecked(true);

            holder.roundImage.setProgress(progress);
            holder.roundImage.setChecked(true);

            holder.caption.setTextColor(selectedColor);
        } else {
            holder.circleImage.setProgress(0);
            holder.circleImage.setChecked(false);

            holder.roundImage.setProgress(0);
            holder.roundImage.setChecked(false);

            holder.caption.setTextColor(unselectedColor);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ((ItemClickListener) holder.itemView.getTag()).setPosition(position);

        // Unlike getItem, this reads the list directly, so the position must be in range.
        WebFilterInfo item = items.get(position);
        updateItem(holder, position);

        if (roundStyle) {
            holder.circleImage.setVisibility(View.GONE);

            holder.roundImage.setVisibility(View.VISIBLE);
            String cover = item.getCover();
            if (!TextUtils.isEmpty(cover)) {
                GlideUtils.loadRoundedImage(requestManager, holder.roundImage, cover,5);
            } else {
                GlideUtils.loadRoundedResource(requestManager, holder.roundImage, item.getResId(), 5);

            }
        } else {
            holder.circleImage.setVisibility(View.VISIBLE);

            holder.roundImage.setVisibility(View.GONE);
            // In circle style row 0 treats its cover as a resource id; a cover that is not a
            // number falls back to the default effect drawable.
            if (position == 0) {
                try {
                    int extParams = Integer.parseInt(item.getCover());
                    holder.circleImage.setImageResource(extParams);
                } catch (Exception e) {
                    holder.circleImage.setImageResource(R.drawable.vepub_camera_effect_0);
                }
            } else {
                // getItemViewType always returns 0 here, so imageSize is always normalSize.
                int imageSize = getItemViewType(position) == 0 ? normalSize : selectedSize;
                String cover = item.getCover();
                if (!TextUtils.isEmpty(cover)) {
                    GlideUtils.loadRoundedImage(requestManager, holder.circleImage, cover, imageSize);
                } else {
                    GlideUtils.loadRoundedResource(requestManager, holder.circleImage, item.getResId(), imageSize);
                }
            }
        }
        holder.caption.setText(item.getName());
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // Without payloads the full bind runs; with payloads only the selection state and progress
        // are repainted, leaving images and caption as they were.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateItem(holder, position);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(R.layout.vepub_item_list_layout, parent, false);

        ItemClickListener listener = new ItemClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView caption;
        ExtCircleSimpleDraweeView circleImage;
        ExtRoundRectSimpleDraweeView roundImage;

        ItemViewHolder(View itemView) {
            super(itemView);
            caption = itemView.findViewById(R.id.tvItemCaption);

            roundImage = itemView.findViewById(R.id.ivItemImage2);
            circleImage = itemView.findViewById(R.id.ivItemImage);
        }
    }

    class ItemClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // A click acts only on a new row unless repeatClickEnabled is set; checkedPosition is
            // assigned directly, bypassing setChecked's same-position check.
            if (checkedPosition != position || repeatClickEnabled) {
                WebFilterInfo info = getItem(position);
                if (null != info) {
                    // Example: clicking row 3 whose local path names an existing file sets
                    // progress to 100; an empty path or a missing file sets 1. If getItem returns
                    // null, progress keeps its old value.
                    if (position >= 1) {
                        if (!TextUtils.isEmpty(info.getLocalPath())
                                && FileUtils.isExist(info.getLocalPath())) {
                            progress = 100;
                        } else {
                            progress = 1;
                        }
                    } else {
                        progress = 100;
                    }
                }
                checkedPosition = position;
                notifyDataSetChanged();
                if (null != listener) {
                    // The listener receives only the position; its value argument is always null
                    // here.
                    listener.onValueChanged(position, null);
                }
            }
        }
    }

}
