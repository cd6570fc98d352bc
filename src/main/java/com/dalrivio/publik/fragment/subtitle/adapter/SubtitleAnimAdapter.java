/*
 * Shows subtitle animations in a RecyclerView, keeps one row checked, and downloads and unpacks an
 * animation's archive on request. downloadItem marks the position as downloading, and downloadAnim
 * fetches the zip. On finish, installAnim unzips it into the item's local path and marks the item
 * downloaded. Every download outcome ends in clearDownloading, which drops the position and
 * redraws the list. Positions are kept as strings in downloadingIds and failedIds, and the
 * download callbacks treat the download id as the item position. ItemClickListener reads
 * downloadingIds to block taps on rows that are still downloading.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class SubtitleAnimAdapter extends BaseRVAdapter<SubtitleAnimAdapter.AnimViewHolder> {

    /**
     * Backing list, replaced wholesale by setItems, so every stored position refers to whichever
     * list is current.
     */
    private final List<AnimInfo> animInfos = new ArrayList<>();
    /**
     * Positions, as strings, with a download in flight. It is package-visible so ItemClickListener
     * can ignore taps on them, and downloadItem caps it at 10 entries.
     */
    final ArrayList<String> downloadingIds = new ArrayList<>();

    /**
     * Positions whose last download or unzip failed. Each is added at most once and is removed
     * when an install starts.
     */
    private final ArrayList<String> failedIds = new ArrayList<>();

    private final Context context;
    private LayoutInflater inflater;
    private final int normalTextColor;
    private final int selectedTextColor;
    /**
     * Static, so it is shared by all instances and recomputed each time one is built: 4 dp
     * converted to pixels for this context.
     */
    private static int cornerRadius;

    private RequestManager glideManager;

    public SubtitleAnimAdapter(Context context, RequestManager glideManager) {
        this.context = context;
        Log.e(tag, "SubtitleAnimAdapter===》: " + checkedPosition);
        inflater = LayoutInflater.from(context);
        this.glideManager = glideManager;

        SubtitleAnimAdapter.cornerRadius = CoreUtils.dip2px(context, 4.0F);
        normalTextColor = ContextCompat.getColor(context, R.color.transparent_white);
        selectedTextColor = ContextCompat.getColor(context, R.color.white);
    }

    private void downloadAnim(final int position, String downloadUrl, String savePath) {
        // Captures the item now, so Finished can tell whether the same object still sits at that
        // position.
        final AnimInfo target = getItem(position);
        DownLoadUtils down = new DownLoadUtils(context, position, downloadUrl, savePath);
        down.setConfig(0, 50, 100);
        down.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {

            }

            @Override
            public void onFailed(long id, int errorCode) {
                String idStr = String.valueOf(id);
                if (!failedIds.contains(idStr)) {
                    failedIds.add(idStr);
                }
                // If the failed item was the checked one, the selection falls back to the first
                // row.
                if (checkedPosition == id) {
                    checkedPosition = 0;
                }
                clearDownloading((int) id);
            }

            @Override
            public void Finished(long id, String localPath) {
                // The list may have been replaced; only install into the item that was requested.
                if (getItem((int) id) != target) {
                    clearDownloading((int) id);
                    return;
                }
                installAnim((int) id, localPath);
            }

            @Override
            public void Canceled(long id) {
                clearDownloading((int) id);
            }
        });

    }

    private void installAnim(final int position, String localPath) {
        // 原始的 file 解压 到指定目录
        failedIds.remove(String.valueOf(position));
        // The position may be out of range once the list has changed; the downloading mark is
        // still cleared.
        if (position < 0 || position >= animInfos.size()) {
            clearDownloading(position);
            return;
        }
        AnimInfo item = animInfos.get(position);
        try {
            String outPath = item.getLocalPath();
            FileUtils.unzip(localPath, outPath);
            FileUtils.deleteAll(localPath);
            item.setDownloaded(true);
            // Only an item that is still checked is re-reported, so the listener can apply the
            // animation that is now on disk.
            if (checkedPosition == position) {
                listener.onValueChanged(position, item);
            }
        } catch (IOException e) {
            e.printStackTrace();
            String idStr = String.valueOf(position);
            if (!failedIds.contains(idStr)) {
                failedIds.add(idStr);
            }
            // On an unzip failure the downloaded archive is removed as well, so no partial archive
            // stays at that path.
            new File(localPath).delete();
        }
        clearDownloading(position);
    }

    /**
     * Every download outcome ends here. A full redraw refreshes the downloading state of all rows.
     */
    private void clearDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public void downloadItem(int position) {
        // The checks run in this order. No network shows a toast. A position that is already
        // downloading, out of range, or over the limit of 10 returns silently, as does a null or
        // already downloaded item.
        if (CoreUtils.checkNetworkInfo(context) == CoreUtils.UNCONNECTED) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }
        if (downloadingIds.contains(String.valueOf(position))) {
            return;
        }
        if (position < 0 || position >= animInfos.size()) {
            return;
        }
        if (downloadingIds.size() >= 10) {//避免同时下载任务过多
            return;
        }
        AnimInfo item = getItem(position);
        if (null == item) {
            return;
        }
        if (item.isDownloaded()) {
            return;
        }
        // Marked and redrawn before the download starts, so taps on this row are ignored from now
        // on.
        downloadingIds.add(String.valueOf(position));
        notifyDataSetChanged();
        // The archive name is the MD5 of the item name with a zip extension, so items with the
        // same name share one path.
        String fontLocalPath = PathManager.newDownloadPath(MD5.getMD5(item.getName()), "zip");

        downloadAnim(position, item.getUrl(), fontLocalPath);
    }


    @Override
    public int getItemCount() {
        return animInfos.size();
    }

    /**
     * Null or empty input leaves the list empty. Items are copied into the adapter's own list, so
     * later adds or removals on the caller's list don't show here.
     */
    public void setItems(List<AnimInfo> animInfos) {
        this.animInfos.clear();
        if (null != animInfos && animInfos.size() > 0) {
            this.animInfos.addAll(animInfos);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setChecked(int position) {
        // Setting the field alone would not redraw; the full refresh moves the highlight.
        this.checkedPosition = position;
        Log.e(tag, "checked===>: " + checkedPosition);
        notifyDataSetChanged();
    }

    public AnimInfo getItem(int position) {
        if (position < 0 || position >= animInfos.size()) {
            return null;
        }
        return animInfos.get(position);
    }

    /**
     * A linear scan that returns the first index whose anim id equals animId, or -1 when animId is
     * empty or nothing matches. For example, ids [a, b, b] with "b" give 1.
     */
    public int findPosition(String animId) {
        if (TextUtils.isEmpty(animId)) {
            return -1;
        }
        int position = -1;
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            AnimInfo item = getItem(i);
            if (animId.equals(item.getAnimId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onBindViewHolder(AnimViewHolder holder, int position) {
        // The click listener stored as the view's tag in onCreateViewHolder is moved to this
        // position, because recycled views move between rows.
        BaseItemClickListener tag = (BaseItemClickListener) holder.itemView.getTag();
        tag.setPosition(position);
        // A negative selection is treated as the first row.
        if (checkedPosition < 0) {
            checkedPosition = 0;
        }
        if (checkedPosition == position) {
            holder.borderView.setSelected(true);
            holder.nameView.setTextColor(selectedTextColor);
        } else {
            holder.borderView.setSelected(false);
            holder.nameView.setTextColor(normalTextColor);
        }
        AnimInfo item = animInfos.get(position);
        holder.nameView.setText(item.getName());
        if (!TextUtils.isEmpty(item.getIcon())) {
            // Row 0's icon string holds a drawable resource id; a value that doesn't parse is
            // logged and nothing is loaded. Other rows load the string as an animated GIF.
            if (position == 0) {
                try {
                    int resId = Integer.parseInt(item.getIcon());
                    GlideUtils.loadRoundedResource(glideManager, holder.iconView, resId, cornerRadius);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                GlideUtils.loadGif(glideManager, holder.iconView, item.getIcon(), cornerRadius);
            }
        }
        String positionStr = String.valueOf(position);
        if (!downloadingIds.contains(positionStr)) {
            failedIds.contains(positionStr);
        }
    }

    @NonNull
    @Override
    public AnimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vepub_item_subtitle_anim, parent, false);
        ItemClickListener itemClickListener = new ItemClickListener(this);
        view.setOnClickListener(itemClickListener);
        // Kept as the tag so onBindViewHolder can update this listener's position on every bind.
        view.setTag(itemClickListener);
        return new AnimViewHolder(view);
    }


    /**
     * Caches the row's icon, border and name views, looked up once per inflated row.
     */
    static class AnimViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final ExtListItemStyle borderView;
        private final TextView nameView;

        public AnimViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            borderView = itemView.findViewById(R.id.border);
            nameView = itemView.findViewById(R.id.tvName);
        }
    }

}
