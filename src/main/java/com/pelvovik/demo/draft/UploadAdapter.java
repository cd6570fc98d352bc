/*
 * Shows upload and backup rows for drafts in a RecyclerView; each DraftItem holds a
 * ShortVideoInfoImp, a numeric state and a path. setItems replaces the whole list and redraws it.
 * onBindViewHolder picks the status icon, prompt text and click action from the state, and two of
 * those actions change the list itself: the icon click in state 3 sets state 4, and the icon click
 * in state 0 removes the row and calls the OnRefreshListener. Images load through the
 * RequestManager given to the constructor.
 */
package com.pelvovik.demo.draft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.TimeFormatter;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UploadAdapter extends BaseRVAdapter<UploadAdapter.UploadViewHolder> {
    private final Context context;
    /**
     * setItems replaces this list's contents, and getItems returns this same list, so edits made
     * through it show on the next notify.
     */
    private final ArrayList<DraftItem> items = new ArrayList<>();
    private OnRefreshListener refreshListener;
    private RequestManager imageManager;

    public UploadAdapter(Context context, RequestManager imageManager) {
        this.context = context;
        this.imageManager = imageManager;
    }

    private String formatUpdateTime(long date) {
        long delta = System.currentTimeMillis() - date;
        // 5 * 60 * 60 * 1000 is 18,000,000 ms. Entries older than that, and a date of 0, show the
        // absolute date.
        if (delta > 5 * 60 * 60 * 1000 || date == 0) {// Older than 5 hours or unknown;
            return context.getString(R.string.vemultitrack_update_time, TimeFormatter.formatDate(date));
        }
        // min is whole minutes and second is min % 60. For a delta of 150 minutes, hour is 2 and
        // the hour string is used; for 45 minutes, second is 45; under one minute, the "now"
        // string is shown.
        long min = delta / 1000 / 60;
        int second = (int) (min % 60);
        int hour = (int) (min / 60);
        if (hour > 0) {
            return context.getString(R.string.vemultitrack_update_time_hour, hour);
        }
        if (second >= 1) {
            return context.getString(R.string.vemultitrack_update_time_seconds, second);
        }
        return context.getString(R.string.vemultitrack_update_time_now);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<DraftItem> items) {
        this.items.clear();
        // Null or empty input leaves an empty list.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public ArrayList<DraftItem> getItems() {
        return items;
    }

    public DraftItem getItem(int position) {
        // Returns null for out-of-range positions instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    private void onRetryClick(DraftItem item, View view) {
        // Sets state 4 and redraws, after which bind shows the ic_draft_again icon.
        item.setState(4);
        notifyDataSetChanged();
    }


    /**
     * The draft's status when uploading.
     */
    @Override
    public void onBindViewHolder(@NonNull UploadViewHolder holder, int position) {
        DraftItem item = items.get(position);
        ShortVideoInfoImp draft = item.getInfo();
        GlideImageLoader.loadThumbnail(imageManager, holder.coverView, draft.getCover());
        holder.nameView.setText(draft.getName());
        // Converts bytes to whole MiB, truncated, so 3,500,000 bytes gives 3. Anything under 1 MiB
        // gives 0, and the size view is hidden but keeps its space.
        int draftSize = (int) (draft.getDraftSize() / (1024f * 1024f));
        if (draftSize > 0) {
            String size = context.getString(R.string.vemultitrack_draft_size, draftSize);
            holder.sizeView.setText(size);
            holder.sizeView.setVisibility(View.VISIBLE);
        } else {
            holder.sizeView.setVisibility(View.INVISIBLE);
        }
        String prompt;
        int state = item.getState();
        // State 5 shows a fixed prompt; every other state shows the update time.
        if (state == 5) {
            prompt = context.getString(R.string.vemultitrack_unmodifieds);
        } else {
            prompt = formatUpdateTime(draft.getUpdateTime());
        }
        holder.promptView.setText(prompt);
        // Clears any listener left by a recycled holder; only states 3 and 0 set a new one.
        holder.statusView.setOnClickListener(null);
        if (state == 1) {
            GlideImageLoader.loadGifResource(imageManager, holder.statusView, R.drawable.animated, 0);
        } else if (state == 2 || state == 5) {
            GlideImageLoader.loadRoundedResource(imageManager, holder.statusView, R.drawable.ic_draft_success, 0);
        } else if (state == 4) {
            GlideImageLoader.loadRoundedResource(imageManager, holder.statusView, R.drawable.ic_draft_again, 0);
        } else if (state == 3) {
            if (item.getPath() != null) {
                // In state 3 the prompt is replaced with the item's path text when one is set.
                holder.promptView.setText(String.format(Locale.CHINA, "error:%s", item.getPath()));
            }
            GlideImageLoader.loadRoundedResource(imageManager, holder.statusView, R.drawable.ic_draft_fail, 0);
            holder.statusView.setOnClickListener(v -> onRetryClick(item, v));
        } else if (state == 0) {
            GlideImageLoader.loadRoundedResource(imageManager, holder.statusView, R.drawable.ic_draft_cancel, 0);
            holder.statusView.setOnClickListener(v -> {
                // Removes the item at the position it was bound at, then notifies the listener and
                // redraws every row.
                items.remove(position);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                notifyDataSetChanged();
            });
        } else {
            // Any other state loads resource 0 through a request manager taken from the context
            // instead of imageManager.
            GlideImageLoader.loadRoundedResource(Glide.with(context), holder.statusView, 0, 0);
        }
    }

    @NonNull
    @Override
    public UploadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_backup, parent, false);
        return new UploadViewHolder(view);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    static class UploadViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView nameView;
        TextView sizeView;
        ImageView statusView;
        TextView promptView;

        public UploadViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            statusView = itemView.findViewById(R.id.iv_statue);
            promptView = itemView.findViewById(R.id.tv_prompt);
        }
    }
}
