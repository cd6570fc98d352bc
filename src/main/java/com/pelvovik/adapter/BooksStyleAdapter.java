/*
 * Shows image thumbnails with a selectable border and downloads an item's file when it is tapped
 * and not yet on disk. Each row's clicks go through an IndexedListener stored as the row's tag,
 * and onBindViewHolder points it at the current position. Tapping a downloaded item reports it
 * through listener.onIndexed; otherwise startDownload runs. Download state is kept per position as
 * string keys in loadingKeys and failedKeys, which drive the loading and retry overlays. The
 * download callbacks clear these keys and report the item if it is still the checked one.
 * setImages does not clear the keys.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.ImageBean;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class BooksStyleAdapter extends BaseRVAdapter<BooksStyleAdapter.ItemViewHolder> {
    private final Context context;

    private final RequestManager glide;

    private final ArrayList<ImageBean> images = new ArrayList<>();

    /**
     * Positions of downloads in progress, as strings; startDownload refuses to start more than 10
     * at once.
     */
    private final ArrayList<String> loadingKeys = new ArrayList<>();
    /**
     * Positions whose last download failed; onFailed adds each position once, and a later
     * successful download removes it.
     */
    private final ArrayList<String> failedKeys = new ArrayList<>();

    public BooksStyleAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    public void startDownload(int index) {
        //无网络
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }

        //防止重复点击
        if (!loadingKeys.contains(String.valueOf(index)) && index >= 0 && index < images.size()) {
            // With 10 downloads in progress, a further request is dropped silently, not queued.
            if (loadingKeys.size() >= 10) {
                return;
            }
            loadingKeys.add(String.valueOf(index));
            // Rebinds before the download starts so the loading overlay appears at once.
            notifyDataSetChanged();

            ImageBean item = getImage(index);
            if (item == null) return;

            // The local file name is the MD5 of the file URL, so the same URL always maps to the
            // same local path.
            String localPath = StoragePaths.getDownloadThumbnailPath(MD5.getMD5(item.getFileUrl()));

            downloadImage(index, item.getFileUrl(), localPath);
        }
    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * A null or empty list leaves the adapter empty; selected becomes the checked position without
     * a range check.
     */
    public void setImages(ArrayList<ImageBean> resources, int selected) {
        int index = selected;
        images.clear();
        if (resources != null && resources.size() > 0) {
            images.addAll(resources);
        }
        this.checkedPosition = index;
        notifyDataSetChanged();
    }

    /**
     * Hides the loading overlays on the next bind and asks DownLoadUtils to cancel all downloads.
     */
    public void cancelDownloads() {
        loadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }

    public ImageBean getImage(int position) {
        return images.get(position);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // The click listener was attached once in onCreateViewHolder; updating its position here
        // makes a recycled row report the item it now shows.
        IndexedListener indexedListener = (IndexedListener) holder.itemView.getTag();
        indexedListener.setPosition(position);

        holder.itemBorder.setSelected(checkedPosition == position);

        ImageBean item = images.get(position);
        // A nonzero cover id loads a bundled resource; otherwise the thumbnail comes from the
        // cover path.
        if (item.getCoverId() != 0) {
            GlideImageLoader.loadResource(glide, holder.icon, item.getCoverId());
        } else {
            GlideImageLoader.loadThumbnail(glide, holder.icon, item.getCoverPath());
        }

        String key = String.valueOf(position);
        // Loading takes priority: a position that is both loading and marked failed shows only the
        // loading overlay.
        if (loadingKeys.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedKeys.contains(key)) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Partial rebind: payload 101 refreshes only the border selection without reloading the image,
     * and any other payload leaves the row unchanged. The first payload must be an Integer, or the
     * cast throws.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int flag = (int) payloads.get(0);
            if (flag == 101) {
                holder.itemBorder.setSelected(checkedPosition == position);
            }
        }

    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        ItemViewHolder vh;
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_books, parent, false);
        IndexedListener indexedListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Without a listener nothing is downloaded or reported, but the tapped row still
                // becomes the checked one.
                if (listener != null) {
                    ImageBean bg = getImage(position);
                    if (!FileUtils.isExist(bg.getLocalPath())) {
                        startDownload(position);
                    } else {
                        listener.onIndexed(position, bg);
                    }
                }
                // The checked position moves to the tapped row even while its download runs, so
                // onImageDownloaded can report the item when it finishes.
                checkedPosition = position;
                notifyDataSetChanged();
            }
        };
        itemView.setOnClickListener(indexedListener);
        itemView.setTag(indexedListener);

        vh = new ItemViewHolder(itemView);
        return vh;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle itemBorder;
        ImageView icon;
        LoadingView loadingView;
        ImageView failIcon;


        ItemViewHolder(View itemView) {
            super(itemView);
            itemBorder = itemView.findViewById(R.id.item_border);
            icon = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            failIcon = (ImageView) TimeUtils.findView(itemView, R.id.iv_fail_again);

            // Rounds the border, loading view and retry icon with the same radius of 3.
            itemBorder.setRoundRadius(3);
            itemBorder.setBackColor(ContextCompat.getColor(context, R.color.bg_gray));
            GlideImageLoader.loadRoundedResource(glide, failIcon, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3f);
        }
    }


    private void downloadImage(int index, String cover, String localPath) {
        // The position goes in as the download's tag, and every callback casts it back to find the
        // row.
        DownLoadUtils downloading = new DownLoadUtils(context, index, cover, localPath);
        final int interval = 0;
        downloading.setConfig(interval, 50, 100);
        downloading.DownFile(new IDownListener() {
            @Override
            public void Canceled(long fileTag) {
                // A cancel only clears the loading key; the position is not marked failed, so no
                // retry icon appears.
                onDownloadDone((int) fileTag);
            }

            @Override
            public void Finished(long fileTag, String filePath) {
                onImageDownloaded((int) fileTag, filePath);
            }

            @Override
            public void onFailed(long fileTag, int code) {
                // Marks the position failed, without duplicates, before clearing its loading key,
                // so the rebind shows the retry icon.
                String key = String.valueOf(fileTag);
                if (!failedKeys.contains(key)) {
                    failedKeys.add(key);
                }
                onDownloadDone((int) fileTag);
            }

            @Override
            public void onProgress(long fileTag, int per) {

            }
        });
    }

    private void onDownloadDone(int id) {
        loadingKeys.remove(String.valueOf(id));
        notifyDataSetChanged();
    }

    /**
     * Stores the path on the item so later taps find the file on disk. The item is reported only
     * if it is still checked, so tapping another item meanwhile stops a late switch. An
     * out-of-range position still has its loading key cleared.
     */
    private void onImageDownloaded(int position, String filePath) {
        failedKeys.remove(String.valueOf(position));
        if (position >= 0 && position < images.size()) {
            ImageBean image = getImage(position);
            image.setLocalPath(filePath);
            if (checkedPosition == position) {
                if (listener != null) {
                    listener.onIndexed(position, image);
                }
            }
            onDownloadDone(position);
        } else {
            onDownloadDone(position);
        }
    }

}
