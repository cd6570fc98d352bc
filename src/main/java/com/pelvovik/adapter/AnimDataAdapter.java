/*
 * Lists animation entries as cover thumbnails, tracks the selected one, and downloads and unpacks
 * each entry's zip on demand. Selecting an item by click, setChecked or selectByResourceId leads
 * to downloadItem, which marks the position as downloading and starts a DownLoadUtils transfer.
 * Its callbacks unzip into the entry's local path, mark it downloaded and tell the listener if the
 * entry is still selected. Downloading and failed positions are kept as strings and drive the
 * loading and retry icons in onBindViewHolder. Replacing the list cancels all transfers, since
 * their positions would no longer match.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class AnimDataAdapter extends BaseRVAdapter<AnimDataAdapter.AnimViewHolder> {
    private final ArrayList<AnimInfo> animList = new ArrayList<>();
    /**
     * Positions are stored as decimal strings; downloadItem refuses to add more than 10.
     */
    private final ArrayList<String> downloadingPositions = new ArrayList<>();
    /**
     * Positions whose last download failed, so the bind step shows the retry icon; a later
     * successful finish removes the entry.
     */
    private final ArrayList<String> failedPositions = new ArrayList<>();

    /**
     * Static, so all instances share it and each constructor overwrites it with 4dp converted to
     * pixels for its context.
     */
    private static int cornerRadius;
    private final RequestManager requestManager;
    private final Context context;
    private final ColorStateList checkedColor, uncheckedColor;

    public AnimDataAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        cornerRadius = CoreUtils.dip2px(context, 4f);
        checkedColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        uncheckedColor = AppCompatResources.getColorStateList(context, R.color.transparent);
    }

    private void startDownload(final int position, String url, String md5Path) {
        // The position doubles as the download id, which is why each callback casts id back to int
        // and uses it as a list index.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, md5Path);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void onProgress(long id, int progress) {

            }

            @Override
            public void Canceled(long id) {
                finishDownloading((int) id);
            }

            @Override
            public void Finished(long id, String fileName) {
                onDownloadFinished((int) id, fileName);
            }

            @Override
            public void onFailed(long id, int errorCode) {
                final String _pos = String.valueOf(id);
                // Added only once, so repeated failures do not create duplicate entries.
                if (!failedPositions.contains(_pos))
                    failedPositions.add(_pos);
                // A failed selected item moves the selection back to row 0, which the bind step
                // draws with a fixed placeholder instead of a remote cover.
                if (checkedPosition == id)
                    checkedPosition = 0;
                finishDownloading((int) id);
            }
        });
    }

    private void onDownloadFinished(final int position, String localFile) {
        // Cleared before the range check so a failure mark never outlives a successful transfer.
        failedPositions.remove(String.valueOf(position));
        // The list may have been replaced while the transfer ran; the downloading mark is still
        // cleared but nothing is unzipped.
        if (position < 0 || position >= animList.size()) {
            finishDownloading(position);
            return;
        }
        final AnimInfo animInfo = animList.get(position);
        try {
            // Extracts to the entry's local file path and then deletes the zip; if unzip throws,
            // the entry stays not downloaded and is not marked failed, but its downloading mark is
            // still cleared below.
            FileUtils.unzip(localFile, animInfo.getLocalFilePath());
            FileUtils.deleteAll(localFile);
            animInfo.setDownloaded(true);
            // The listener hears only about the item that is still selected, so a download
            // finishing in the background does not change the selection.
            if (checkedPosition == position)
                listener.onIndexed(position, animInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finishDownloading(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void finishDownloading(final int position) {
        downloadingPositions.remove(String.valueOf(position));
        // A full refresh, because the loading and fail icons of any row may have changed.
        notifyDataSetChanged();
    }

    @Override
    public @NonNull
    AnimDataAdapter.AnimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Tablets get a different item layout; both layouts must contain the views looked up in
        // AnimViewHolder.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pad_anim, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_anim, parent, false);
        }
        // The position is not known yet; the listener is stored as the view's tag, and
        // onBindViewHolder sets its position on every bind.
        IndexedListener indexedListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Clicks on a row that is still downloading are ignored; the paint button listener
                // below has no such check.
                if (downloadingPositions.contains(String.valueOf(position)))
                    return;
                setChecked(position);
                if (listener != null)
                    listener.onIndexed(position, getAnimInfo(position));
            }
        };
        view.setOnClickListener(indexedListener);
        view.setTag(indexedListener);
        final AnimDataAdapter.AnimViewHolder holder = new AnimViewHolder(view);
        indexedListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                setChecked(position);
                if (listener != null)
                    listener.onIndexed(position, getAnimInfo(position));
            }
        };
        holder.paintButton.setOnClickListener(indexedListener);
        holder.paintButton.setTag(indexedListener);
        return holder;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId))
            return;
        for (int i = 0; i < animList.size(); i++) {
            // Stops at the first entry with the same resource id and refreshes only if the
            // selection actually changed.
            if (!resourceId.equals(animList.get(i).getResourceId()))
                continue;
            if (i != checkedPosition) {
                checkedPosition = i;
                notifyDataSetChanged();
            }
            break;
        }
        // Runs even when no entry matched, so the current selection is still downloaded if it
        // needs to be.
        downloadItem(checkedPosition);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void downloadItem(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            // Only a toast is shown; the checks below still run and the download may still start.
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        // Skips positions already downloading and positions outside the list, e.g. position 3
        // already in the set returns at once.
        if (downloadingPositions.contains(String.valueOf(position))
                || position < 0 || position >= animList.size()) {
            return;
        }

        if (downloadingPositions.size() >= 10)
            return;

        AnimInfo animInfo = getAnimInfo(position);
        if (animInfo == null)
            return;
        // Entries already unpacked, or with no remote file, need no transfer.
        if (animInfo.isDownloaded() || TextUtils.isEmpty(animInfo.getInternetFile()))
            return;

        downloadingPositions.add(String.valueOf(position));
        // Refreshes before starting so the row shows its loading view right away.
        notifyDataSetChanged();
        //下载后的md5文件
        String md5File = StoragePaths.getDownloadZipPath(MD5.getMD5(animInfo.getName()));
        startDownload(position, animInfo.getInternetFile(), md5File);
    }

    public void updateAnimParams(String folder, int animId, boolean exclusive, boolean enablePaint, int type) {
        int index = indexOfResourceId(folder);
        if (index >= 0) {
            AnimInfo animInfo = getAnimInfo(index);
            animInfo.setAnimId(animId, exclusive);
            animInfo.setPaintMode(enablePaint);
            animInfo.setWriteMode(type);
            // Passing a payload lets RecyclerView rebind just this row instead of doing a full
            // refresh.
            notifyItemChanged(index, "" + index);
        }
    }

    @Override
    public int getItemCount() {
        return animList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setAnimList(ArrayList<AnimInfo> animList) {
        // Downloads are keyed by position, so they are cancelled before the list changes, which
        // keeps results from landing on new entries; the selection is reset to the first row.
        cancelAllDownloads();
        checkedPosition = 0;
        this.animList.clear();
        if (animList != null && animList.size() > 0)
            this.animList.addAll(animList);
        notifyDataSetChanged();
    }

    @Override
    public void setChecked(int position) {
        // After the base class updates checkedPosition, the newly selected entry is downloaded if
        // it lies in range.
        super.setChecked(position);
        if (checkedPosition >= 0 && checkedPosition < animList.size())
            downloadItem(checkedPosition);
    }

    public void cancelAllDownloads() {
        // Both trackers are emptied so no row keeps a loading or fail icon for a cancelled
        // transfer.
        downloadingPositions.clear();
        failedPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

    public AnimInfo getAnimInfo(int position) {
        if (position >= 0 && position < animList.size())
            return animList.get(position);
        return null;
    }

    public int indexOfResourceId(String resourceId) {
        // Returns the index of the first entry with an equal resource id, or -1 for an empty id or
        // no match.
        if (TextUtils.isEmpty(resourceId))
            return -1;
        int result = -1;
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (resourceId.equals(getAnimInfo(i).getResourceId())) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(final AnimViewHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        holder.cover.setStrokeColor(checkedPosition == position ? checkedColor : uncheckedColor);
        holder.title.setSelected(checkedPosition == position);
        ((IndexedListener) holder.paintButton.getTag()).setPosition(position);
        AnimInfo animInfo = animList.get(position);
        if (animInfo != null) {
            // The paint button appears only on the selected row, and only when its entry has paint
            // mode on.
            holder.paintButton.setVisibility(checkedPosition == position && animInfo.isPaintMode() ? View.VISIBLE : View.GONE);
            holder.title.setText(animInfo.getName());
            if (position == 0) {
                GlideImageLoader.loadRoundedResource(requestManager, holder.cover, R.drawable.none_gray, cornerRadius);
            } else {
                GlideImageLoader.loadGif(requestManager, holder.cover, animInfo.getCover(), cornerRadius);
            }
        }
        String pos = String.valueOf(position);
        // A running download takes precedence: the loading view is shown and the fail icon hidden
        // even if the position also failed before.
        if (downloadingPositions.contains(pos)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedPositions.contains(pos)) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-static so it can use the adapter's request manager; the retry icon is loaded once when
     * the holder is built, not on each bind.
     */
    class AnimViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ShapeableImageView cover;
        LoadingView loadingView;
        ImageView failIcon;
        TextView paintButton;

        AnimViewHolder(View view) {
            super(view);
            title = (TextView) TimeUtils.findView(view, R.id.tvItemCaption);
            cover = (ShapeableImageView) TimeUtils.findView(view, R.id.iv_icon);
            loadingView = (LoadingView) TimeUtils.findView(view, R.id.loading);
            failIcon = (ImageView) TimeUtils.findView(view, R.id.iv_fail_again);
            paintButton = (TextView) TimeUtils.findView(view, R.id.tvChangePaint);
            GlideImageLoader.loadRoundedResource(requestManager, failIcon, R.drawable.ic_fail_again, cornerRadius);
        }
    }

}
