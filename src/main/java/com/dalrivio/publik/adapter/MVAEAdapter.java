/*
 * Lists TimelineClip entries with a cover, a caption and a download state, and tracks which entry
 * is checked. A clip with no local path counts as not downloaded. Its progress comes from the map
 * supplied by ProgressMapProvider, keyed by clip URL: a progress ring shows when the clip has an
 * entry, and a download icon shows otherwise. While that map is non-empty, the highlight stays on
 * lastChecked, the position that was checked before the last change. Each row reaches its click
 * handling through a listener kept in the view tag, and every full bind refreshes that listener's
 * position.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.TimelineClip;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MVAEAdapter extends BaseRVAdapter<MVAEAdapter.MVAEViewHolder> {
    private ArrayList<TimelineClip> items = new ArrayList<>();
    private boolean showNone = false;
    private int lastChecked;
    private final RequestManager requestManager;
    private ProgressMapProvider progressProvider;
 /**
  * Static, so one listener is shared by all instances of this adapter. It fires when the checked
  * clip, which has a local file, is clicked again while no download is in progress.
  */
 private static LocalItemListener localItemListener;
 public interface  LocalItemListener{
     void onLocalItemClick();
 }
    public static void setLocalItemListener(LocalItemListener localItemListener) {
        MVAEAdapter.localItemListener = localItemListener;
    }


    private int notFoundTextColor;
    private int negativeTextColor;

    /**
     * Position 1 starts out checked until setItems or a setter replaces it. Both caption colours
     * are read from resources once, here.
     */
    public MVAEAdapter(Context context, ProgressMapProvider progressProvider, RequestManager requestManager) {
        checkedPosition = 1;
        this.requestManager = requestManager;
        this.progressProvider = progressProvider;
        Resources res = context.getResources();
        notFoundTextColor = res.getColor(R.color.vepub_not_found_text_color);
        negativeTextColor = res.getColor(R.color.vepub_veliteuisdk_negativeColor);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * initPosition is stored as given and is not checked against the new list size. A null or
     * empty list clears the adapter.
     */
    public void setItems(List<TimelineClip> items, int initPosition) {
        this.checkedPosition = initPosition;
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for any index outside the list, and bindItem then stops without drawing that
     * row.
     */
    public TimelineClip getItem(int position) {
        if (position >= 0 && position < items.size())
            return items.get(position);
        return null;
    }

    public boolean isShowNone() {
        return showNone;
    }


    @Override
    public void onBindViewHolder(MVAEViewHolder holder, int position) {
        MVAEClickListener listener = (MVAEClickListener) holder.itemView.getTag();
        if (listener != null) {
            listener.setPosition(position);
        }
        bindItem(holder, position);
    }


    private void bindItem(MVAEViewHolder holder, int position) {
        if (showNone) {
            GlideUtils.loadResource(requestManager, holder.imageView, R.drawable.vepub_none);
            holder.captionView.setText("无");
        }
        TimelineClip item = getItem(position);
        if (item == null)
            return;
        holder.captionView.setText(item.getName());
        GlideUtils.loadImageDefault(requestManager, holder.imageView, item.getCover());

        // checkPosition starts as checkedPosition and is replaced by lastChecked below while any
        // download is running.
        int checkPosition = checkedPosition;
        // For a clip without a local path, a progress entry for its URL (for example 40) shows the
        // ring at 40 and hides the download icon. Without an entry, only the download icon shows.
        if (TextUtils.isEmpty(item.getLocalPath())) {
            if (progressProvider.getProgressMap().containsKey(item.getUrl())) {

                int progress = progressProvider.getProgressMap().get(item.getUrl());
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);

                holder.downIcon.setVisibility(View.GONE);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downIcon.setVisibility(View.VISIBLE);
            }
            // These unchecked settings are provisional, because the comparison below always sets
            // both the checked state and the caption colour again.
            holder.imageView.setChecked(false);

            holder.captionView.setTextColor(notFoundTextColor);

        } else {
            holder.progressLayout.setVisibility(View.GONE);
            holder.downIcon.setVisibility(View.GONE);
        }
        // While downloads are running, keep highlighting the previously checked item
        if (!progressProvider.getProgressMap().isEmpty()) {
            // Example: checkedPosition 3, lastChecked 1, and a download in the map. Row 1 stays
            // highlighted until the map becomes empty.
            checkPosition = lastChecked;
        }
        if (position == checkPosition) {
            holder.imageView.setChecked(true);
            holder.captionView.setTextColor(negativeTextColor);
        } else {
            holder.imageView.setChecked(false);
            holder.captionView.setTextColor(notFoundTextColor);
        }


    }

    /**
     * A non-empty payload, such as the one refreshItem sends, goes straight to bindItem and skips
     * the listener position update. An empty payload falls back to the normal full bind.
     */
    @Override
    public void onBindViewHolder(MVAEViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {

            bindItem(holder, position);

        }
    }

    @Override
    public MVAEViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        final View itemView = LayoutInflater.from(
                viewGroup.getContext()).inflate(
                R.layout.vepub_mv_ae_item, viewGroup, false);
        MVAEClickListener itemClickListener = new MVAEClickListener();
        itemView.setOnClickListener(itemClickListener);
        itemView.setTag(itemClickListener);
        MVAEViewHolder holder = new MVAEViewHolder(itemView);
        // The download icon shares the row's listener, so tapping it does the same as tapping the
        // row.
        holder.downIcon.setOnClickListener(itemClickListener);
        return holder;
    }

    class MVAEClickListener extends BaseItemClickListener {
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            if (checkedPosition != position) {
                // A click within 50 ms of the last accepted click is dropped. lastClickTime
                // belongs to each listener, so this applies per view holder.
                if ((System.currentTimeMillis() - lastClickTime) > 50) {
                    lastClickTime = System.currentTimeMillis();
                    // The listener is told about the new position and item only after the checked
                    // state has changed.
                    setCheckedKeepingLast(position);

                    if (listener != null)
                        listener.onValueChanged(position, getItem(position));
                }
            } else {
                // A click on the row that is already checked fires localItemListener only when no
                // download is running and the clip has a local path.
                if (progressProvider.getProgressMap().isEmpty() && !TextUtils.isEmpty(items.get(position).getLocalPath())) {
                    if (localItemListener != null) {
                        localItemListener.onLocalItemClick();
                    }
                }
            }
        }
    }

    class MVAEViewHolder extends RecyclerView.ViewHolder {

        TextView captionView;
        ExtRoundRectSimpleDraweeView imageView;
        RoundProgressBar progressBar;
        View downIcon;
        View progressLayout;

        public MVAEViewHolder(View itemView) {
            super(itemView);

            captionView = (TextView) TimeUtils.findView(itemView, R.id.tvItemCaption);
            imageView = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(itemView, R.id.ivItemImage);

            progressBar = (RoundProgressBar) TimeUtils.findView(itemView, R.id.progressBar);
            downIcon = TimeUtils.findView(itemView, R.id.ivDown);

            progressLayout = TimeUtils.findView(itemView, R.id.progressLayout);
        }


    }


    /**
     * lastChecked is overwritten only when the position actually changes. Example: with 1 checked,
     * choosing 3 gives lastChecked 1 and checkedPosition 3, and choosing 3 again keeps lastChecked
     * at 1. The list is redrawn in either case.
     */
    public void setCheckedKeepingLast(int position) {
        if (position != checkedPosition) {
            lastChecked = checkedPosition;
            checkedPosition = position;
        }

        notifyDataSetChanged();
    }

    public void refresh(int checked) {

        notifyDataSetChanged();

    }

    public void refreshItem(int position, int checked) {

        // Notifies a single item and passes the position string as the payload, so the payload
        // overload rebinds it through bindItem.
        notifyItemRangeChanged(position, 1, position + "");

    }

    /**
     * Moves the check without updating lastChecked, unlike setCheckedKeepingLast.
     */
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public interface ProgressMapProvider {

        HashMap<String, Integer> getProgressMap();
    }
}
