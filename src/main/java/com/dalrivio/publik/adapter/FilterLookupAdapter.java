/*
 * Shows filters in a RecyclerView with one checked position and at most one loading position,
 * whose progress is drawn on its row. Selection comes from a user click or from the owner calling
 * setSelectedPosition, selectPosition, selectWithoutLoading, startLoading and setLoadingProgress
 * as a filter loads. A click is ignored while a load runs and is reported through the inherited
 * listener. Most row refreshes pass a payload, which goes to bindItem without resetting the click
 * listener.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.ValueListener;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.FilterViewHolder> {

    private final RequestManager requestManager;
    /**
     * Both sizes go to loadRoundedResource for resource covers; since getItemViewType always
     * returns 0, only largeCoverSize is used.
     */
    private final int largeCoverSize;
    private final int smallCoverSize;
    private String logTag = "FilterLookupAdapter";

    private LayoutInflater inflater;
    private List<WebFilterInfo> items = new ArrayList<>();

    private int normalTextColor;
    private int selectedTextColor;
    /**
     * Position whose filter is loading, or -1 when none; while it is not -1, clicks are ignored.
     */
    private int loadingPosition = -1;
    /**
     * Progress drawn on the loading row's RoundProgressBar.
     */
    private int loadingProgress = 0;

    /**
     * Uses white for both normal and selected caption text.
     */
    public FilterLookupAdapter(Context context, RequestManager requestManager) {
        this(context, ContextCompat.getColor(context, R.color.white), requestManager);
    }

    public FilterLookupAdapter(Context context, int selectedTextColor, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.normalTextColor = ContextCompat.getColor(context, R.color.white);
        this.selectedTextColor = selectedTextColor;

        this.largeCoverSize = CoreUtils.dpToPixel(56f) / 2;
        this.smallCoverSize = CoreUtils.dpToPixel(35f) / 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The caption's background must be a GradientDrawable, since it is cast and tinted with the
     * filter's sortColor.
     */
    private void bindItem(FilterViewHolder holder, int position) {
        WebFilterInfo webFilterInfo = items.get(position);
        if (webFilterInfo == null) return;

        GradientDrawable gradientDrawable = (GradientDrawable) holder.caption.getBackground();
        gradientDrawable.setColor(webFilterInfo.sortColor);

        holder.caption.setText(webFilterInfo.getName());

        // A filter with no cover URL uses its drawable resource id; otherwise the cover is loaded
        // with a corner value of 4.
        if (TextUtils.isEmpty(webFilterInfo.getCover())) {
            int coverSize = getItemViewType(position) == 0 ? largeCoverSize : smallCoverSize;
            GlideUtils.loadRoundedResource(requestManager, holder.cover, webFilterInfo.getResId(), coverSize);
        } else {
            GlideUtils.loadRoundedImage(requestManager, holder.cover, webFilterInfo.getCover(), 4);
        }

        // Without a local file a row is never drawn as selected; it shows the progress ring if it
        // is the loading position, else the download icon. After startLoading(2), for example, row
        // 2 shows progress 1 until setLoadingProgress changes it.
        if (TextUtils.isEmpty(webFilterInfo.getLocalPath())) {
            if (loadingPosition == position) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(loadingProgress);
                holder.downIcon.setVisibility(View.GONE);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downIcon.setVisibility(View.VISIBLE);
            }
            holder.cover.setChecked(false);
            holder.listStyle.setSelected(false);
            holder.caption.setTextColor(normalTextColor);
        } else {
            // With a local file, neither icon nor progress shows; only listStyle and the caption
            // color mark the checked row, and cover.setChecked stays false in both branches.
            holder.progressLayout.setVisibility(View.GONE);
            holder.downIcon.setVisibility(View.GONE);
            if (position == checkedPosition) {
                // 选中的效果
                holder.cover.setChecked(false);
                holder.listStyle.setSelected(true);
                holder.caption.setTextColor(selectedTextColor);
            } else {
                // 本地存在 -》 未选中
                holder.cover.setChecked(false);
                holder.caption.setTextColor(normalTextColor);
                holder.listStyle.setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets the checked position directly with no range check; loadingProgress is reset but
     * loadingPosition is kept.
     */
    public void setItems(List<WebFilterInfo> source, int checked) {
        items.clear();
        if (source != null && source.size() > 0) items.addAll(source);
        checkedPosition = checked;
        loadingProgress = 0;
        notifyDataSetChanged();
    }

    /**
     * Returns null outside 0..size-1.
     */
    public WebFilterInfo getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        // A new listener is set on each full bind so it captures this position; payload binds skip
        // this and keep the earlier one.
        holder.itemView.setOnClickListener(v -> {
            // A click on a new position, or on the same one when repeat clicks are enabled, moves
            // the check, redraws both rows with a payload and reports position and item to the
            // listener.
            if (loadingPosition == -1) {
                int savePosition = checkedPosition;
                if (savePosition != position || repeatClickEnabled) {
                    // A negative saved position means nothing was checked, so there is no old row
                    // to redraw.
                    if (savePosition >= 0) notifyItemChanged(savePosition, "1");
                    checkedPosition = position;
                    notifyItemChanged(position, "1");
                    ValueListener valueListener = listener;
                    if (valueListener != null) {
                        valueListener.onValueChanged(position, getItem(position));
                    }
                }
            }
        });
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
        // Without payloads, the base adapter routes to the two-argument onBindViewHolder, which
        // also resets the click listener; with payloads only the row contents are redrawn.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.vepub_fresco_list_item, parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(view);
        return viewHolder;
    }

    /**
     * Sets the check without touching the loading state and redraws every row.
     */
    public void setSelectedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Ends loading but keeps loadingProgress, then checks the position and redraws every row.
     */
    public void selectWithoutLoading(int position) {
        loadingPosition = -1;
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Ends loading and resets progress. If the position is already checked, only that row is
     * redrawn with a payload; otherwise the whole list is redrawn so the old check is cleared.
     */
    public void selectPosition(int position) {
        loadingPosition = -1;
        loadingProgress = 0;
        if (checkedPosition == position) {
            notifyItemRangeChanged(position, 1, position + "");
        } else {
            checkedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the position as both loading and checked and redraws only that row;
     * setLoadingProgress(3, 40) makes row 3 show 40 if it has no local file. A previously checked
     * row is not redrawn here.
     */
    public void setLoadingProgress(int position, int progress) {
        loadingPosition = checkedPosition = position;
        loadingProgress = progress;
        notifyItemRangeChanged(position, 1, position + "");
    }

    /**
     * Starts loading at progress 1. If the position is already checked, only its row is redrawn;
     * otherwise the whole list is, so the old check is cleared.
     */
    public void startLoading(int position) {
        loadingPosition = position;
        loadingProgress = 1;
        if (checkedPosition == position) {
            notifyItemRangeChanged(position, 1, position + "");
        } else {
            checkedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Views of one filter row from vepub_fresco_list_item.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView caption;
        ExtRoundRectSimpleDraweeView cover;
        RoundProgressBar progressBar;
        View progressLayout;
        View downIcon;
        ExtListItemStyle listStyle;

        FilterViewHolder(View itemView) {
            super(itemView);
            caption = itemView.findViewById(R.id.tvItemCaption);
            cover = itemView.findViewById(R.id.ivItemImage2);
            progressBar = (RoundProgressBar) TimeUtils.findView(itemView, R.id.progressBar);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            downIcon = itemView.findViewById(R.id.ivDown);
            listStyle = itemView.findViewById(R.id.extList);
        }
    }

}
