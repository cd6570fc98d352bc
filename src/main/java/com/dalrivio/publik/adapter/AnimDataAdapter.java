/*
 * Shows AnimInfo entries as captioned thumbnails whose styling depends on the checked position and
 * on each entry's download state. onCreateViewHolder gives every row view its own
 * ItemClickListener, kept in the view's tag, and each full bind updates that listener's position
 * before bindItem paints the row. A click skips disabled positions, moves the checked position
 * through setChecked and reports the item to the ValueListener. The downloading flag and progress
 * value drive the progress ring of the checked row.
 */
package com.dalrivio.publik.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.publik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimDataAdapter extends BaseRVAdapter<AnimDataAdapter.ItemViewHolder> {

    private LayoutInflater inflater;

    private List<AnimInfo> items = new ArrayList<>();
    private int selectedColor, unselectedColor, backgroundColor;
    private RequestManager requestManager;
    /**
     * Positions stored as strings and compared with String.valueOf(position) on click; a listed
     * row ignores clicks.
     */
    private ArrayList<String> disabledIds = new ArrayList<>();
    private boolean downloading;
    private int progress;

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Any position outside 0..getItemCount()-1 gives null, e.g. position 3 of a three-item list,
     * so bindItem and the click handler must handle null.
     */
    public AnimInfo getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return items.get(position);
    }

    private void bindItem(ItemViewHolder holder, int position) {
        AnimInfo item = getItem(position);
        if (null == item) {
            return;
        }
        holder.captionView.setText(item.getCaption());
        // Row 0 uses its icon string as a resource id and never shows the download icon or the
        // progress ring.
        if (position == 0) {
            holder.downIcon.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
            // A non-numeric icon makes parseInt throw; the trace is printed, no image is loaded,
            // and the selection styling below still runs.
            try {
                int extParams = Integer.parseInt(item.getIcon());
                GlideUtils.loadRoundedResource(requestManager, holder.imageView, extParams,5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (position == checkedPosition) {
                holder.imageView.setChecked(true);
                holder.captionView.setTextColor(selectedColor);
                holder.styleView.setSelected(true);
            } else {
                holder.imageView.setChecked(false);
                holder.captionView.setTextColor(unselectedColor);
                holder.styleView.setSelected(false);
            }
        } else {
            GlideUtils.loadRoundedImage(requestManager, holder.imageView, item.getIcon(),5);
            // A row not yet downloaded is always drawn unchecked, even at checkedPosition, so its
            // highlight appears only after the download finishes.
            if (!item.isDownloaded()) {
                // Only while downloading does the checked row swap its download icon for the ring
                // at the current progress.
                if (downloading && position == checkedPosition) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                    holder.downIcon.setVisibility(View.GONE);
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downIcon.setVisibility(View.VISIBLE);
                }

                holder.imageView.setChecked(false);
                holder.styleView.setSelected(false);
                holder.captionView.setTextColor(unselectedColor);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downIcon.setVisibility(View.GONE);
                if (position == checkedPosition) {
                    holder.imageView.setChecked(true);
                    holder.captionView.setTextColor(selectedColor);
                    holder.styleView.setSelected(true);
                } else {
                    holder.imageView.setChecked(false);
                    holder.captionView.setTextColor(unselectedColor);
                    holder.styleView.setSelected(false);
                }
            }
        }
    }

    /**
     * One listener follows its recycled view across positions, so each full bind tells it which
     * row the view now shows.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ((ItemClickListener) holder.itemView.getTag()).setPosition(position);

        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads fall through RecyclerView's default handling to the full bind above;
        // otherwise bindItem repaints without refreshing the listener's position.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // fresco_list_item
        View view = inflater.inflate(R.layout.vepub_fresco_list_item, parent, false);

        // Storing the listener as the view's tag lets onBindViewHolder reach it again on every
        // bind.
        ItemClickListener listener = new ItemClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView captionView;
        ExtRoundRectSimpleDraweeView imageView;
        View progressLayout, downIcon;
        RoundProgressBar progressBar;
        ExtListItemStyle styleView;

        ItemViewHolder(View itemView) {
            super(itemView);
            captionView = itemView.findViewById(R.id.tvItemCaption);
            // The caption background must be a GradientDrawable or this cast fails; its fill takes
            // backgroundColor when the holder is created.
            GradientDrawable drawable = (GradientDrawable) captionView.getBackground();
            drawable.setColor(backgroundColor);
            imageView = itemView.findViewById(R.id.ivItemImage2);
            progressBar = (RoundProgressBar) TimeUtils.findView(itemView, R.id.progressBar);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            downIcon = itemView.findViewById(R.id.ivDown);
            styleView = itemView.findViewById(R.id.extList);
        }

    }


    class ItemClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            String key = String.valueOf(position);
            if (disabledIds.contains(key)) {
                return;
            }
            // setChecked ignores an already-checked row, yet the listener below still fires, so
            // repeated clicks are reported.
            setChecked(position);
            if (null != listener) {
                listener.onValueChanged(position, getItem(position));

            }
        }
    }
}
