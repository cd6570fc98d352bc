/*
 * Shows the media items of one sort page as a grid of icons, marks the checked one with an orange
 * stroke, and downloads an item's file when it is picked and not yet on disk. A row click goes
 * through setChecked, which moves the stroke with payload-only updates and calls startDownload,
 * and the item is also reported to the listener at once. startDownload marks the position as
 * loading and hands it to DownLoadUtils with the position as the download id. The download
 * callbacks map that id back to a position, update the loading and failed sets, and report the
 * item again once its file exists and it is still checked.
 */
package com.pelvovik.demo.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.demo.live.VideoItem;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class MediaDataAdapter extends BaseRVAdapter<MediaDataAdapter.ItemViewHolder> {

    /**
     * Positions are kept as decimal strings, so every lookup goes through
     * String.valueOf(position), and remove(...) takes the object overload instead of treating the
     * position as a list index.
     */
    private final ArrayList<VideoItem> mediaItems = new ArrayList<>();
    private final ArrayList<String> loadingPositions = new ArrayList<>();
    /**
     * Positions whose last download failed. They show the retry icon until a later download of the
     * same position finishes.
     */
    private final ArrayList<String> failedPositions = new ArrayList<>();
    private final RequestManager requestManager;
    private final Context context;

    public MediaDataAdapter(Context context, RequestManager requestManager){
        // Starts with the first row checked; setData overrides this with its own value.
        checkedPosition = 0;
        this.context = context;
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_layout, parent, false);
        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // A click on the row that is already checked is ignored unless repeat clicks are
                // enabled.
                if (enableRepeatClick || checkedPosition != position){
                    setChecked(position);
                    if (MediaDataAdapter.this.listener != null){
                        MediaDataAdapter.this.listener.onIndexed(position, getMediaItem(position));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ItemViewHolder(view);
    }

    public VideoItem getMediaItem(int position) {
        if (position >= 0 && position < mediaItems.size()){
            return mediaItems.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaDataAdapter.ItemViewHolder holder, int position) {
        // The icon's own handler captures the bound position. An item with index -1 whose file is
        // missing starts a download; any other item is reported to the listener. In both cases the
        // row becomes checked and the whole list is redrawn.
        holder.icon.setOnClickListener(v -> {
            VideoItem object = getMediaItem(position);
            if (!FileUtils.isExist(object.getFileName()) && object.getIndex()==-1) {
                startDownload(position);
            }else {
                if (MediaDataAdapter.this.listener != null){
                    MediaDataAdapter.this.listener.onIndexed(position, object);
                }
            }
            checkedPosition = position;
            notifyDataSetChanged();
        });
        holder.icon.setStrokeColor(AppCompatResources.getColorStateList(context,checkedPosition == position? R.color.main_orange :R.color.transparent));
        VideoItem object = mediaItems.get(position);
        if (object != null) {
            // Items with an index are drawn from that resource, and items with index -1 get a
            // thumbnail loaded from their path.
            if (object.getIndex() != -1) {
                GlideImageLoader.loadResource(requestManager,holder.icon, object.getIndex());
            } else {
                GlideImageLoader.loadThumbnail(requestManager,holder.icon, object.getPath());
            }
        }
        // Loading takes precedence over failure: a position that is downloading again hides its
        // retry icon even while it is still in the failed set.
        if (loadingPositions.contains(String.valueOf(position))) {
            holder.loading.setVisibility(View.VISIBLE);
            holder.retryIcon.setVisibility(View.GONE);
        } else {
            holder.loading.setVisibility(View.GONE);
            if (failedPositions.contains(String.valueOf(position))) {
                holder.retryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.retryIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MediaDataAdapter.ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position);
        } else {
            // Payload 101 comes from setChecked and only repaints the stroke, leaving the image
            // and the loading state untouched; any other payload value changes nothing.
            int key = (int)payloads.get(0);
            if (key == 101) {
                holder.icon.setStrokeColor(AppCompatResources.getColorStateList(context,checkedPosition == position? R.color.main_orange :R.color.transparent));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView icon;
        LoadingView loading;
        ImageView retryIcon;
        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            loading = itemView.findViewById(R.id.loading);
            retryIcon = TimeUtils.findView(itemView, R.id.iv_fail_again);
            GlideImageLoader.loadRoundedResource(requestManager,retryIcon, R.drawable.ic_fail_again,3);
            loading.setRound(3);
        }
    }

    @Override
    public void setChecked(int checked) {
        // Only the old and new rows are refreshed, with payload 101. For example, moving from 1 to
        // 4 updates rows 1 and 4.
        if (checked != checkedPosition){
            int oldChecked = checkedPosition;
            checkedPosition = checked;
            notifyItemChanged(oldChecked,101);
            notifyItemChanged(checkedPosition,101);
        }
        // This runs even when the checked row did not change, and startDownload makes its own
        // checks for network, an existing download and a file already on disk. Passing -1 clears
        // the stroke but fails this range check, so no download starts.
        if (checkedPosition >= 0 && checkedPosition < mediaItems.size()){
            startDownload(checked);
        }
    }

    public void setData(ArrayList<VideoItem> items,int checked){
        // The list and the checked row are replaced together, and a null or empty list leaves the
        // adapter empty. The loading and failed sets are kept.
        checkedPosition = checked;
        mediaItems.clear();
        if (items != null && items.size() > 0){
            mediaItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    private void removeLoadingPosition(int position) {
        loadingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public void startDownload(int position) {
        // With no network a toast is shown and nothing else changes.
        if (CoreUtils.checkNetworkInfo(context) == 0){
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }
        if (loadingPositions.contains(String.valueOf(position))) {
            return;
        }
        if (position < 0 || position >= mediaItems.size()) {
            return;
        }
        // at most 10 downloads at the same time
        if (loadingPositions.size() >= 10) {
            return;
        }
        VideoItem object = getMediaItem(position);
        if (object != null && !FileUtils.isExist(object.getFileName())) {
            // The position is marked as loading before the download starts, so repeated taps stop
            // at the check above.
            loadingPositions.add(String.valueOf(position));
            notifyDataSetChanged();
            downloadFile(position,object.getName(),object.getFileName());
        }
    }

    private void downloadFile(int position,String url,String path) {
        // The position is passed as the download id, and each callback below casts that id back to
        // an int position.
        DownLoadUtils loadUtils = new DownLoadUtils(context, position,url,path);
        loadUtils.setConfig(0, 50, 100);
        loadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                removeLoadingPosition((int) id);
            }

            @Override
            public void Finished(long id, String filePath) {
                onDownloadFinished((int) id, filePath);
            }

            @Override
            public void onFailed(long id, int result) {
                String key = String.valueOf(id);
                if (!failedPositions.contains(key)) {
                    failedPositions.add(key);
                }
                // A failed download also drops the checked row when the failing row was the
                // checked one.
                if (checkedPosition == id) {
                    checkedPosition = -1;
                }
                removeLoadingPosition((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
            }
        });
    }

    private void onDownloadFinished(int position, String path) {
        // A successful finish clears any earlier failure for the position. The listener is told
        // only if the file now exists and the row is still checked, so a selection that moved
        // elsewhere during the download is not overridden.
        failedPositions.remove(String.valueOf(position));
        if (position < 0 || position >= mediaItems.size()) {
            removeLoadingPosition(position);
            return;
        }
        VideoItem object = mediaItems.get(position);
        if (FileUtils.isExist(path)) {
            if (position == checkedPosition) {
                if (MediaDataAdapter.this.listener != null){
                    MediaDataAdapter.this.listener.onIndexed(position, object);
                }
            }
        }
        removeLoadingPosition(position);
    }

    public void cancelAllDownloads() {
        // Only the loading set is cleared here; failed positions stay marked.
        loadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

}
